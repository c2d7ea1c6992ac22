/*
 * Shows a read-only list of user addresses, filling each row's name, phone, province, city and
 * area from a UserAddressBean. A recycled row is reused as is and its five TextViews are looked up
 * again on every bind.
 */
package com.tellevel.iframily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.UserAddressBean;

import java.util.List;

public class ProductDetailAdressAdapter extends BaseAdapter {
	private Context context;
	private List<UserAddressBean> list;
	private LayoutInflater mInflater;

	public ProductDetailAdressAdapter(Context context, List<UserAddressBean> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View cView;
		if (convertView != null) {
			cView = convertView;
		} else {
			cView = mInflater.inflate(R.layout.product_detail_address_item, null);
		}
		// No holder is kept, so findViewById runs for all five fields each time a row is bound.
		UserAddressBean bean = list.get(position);
		TextView name = (TextView) cView.findViewById(R.id.prodetail_addr_name);
		TextView phone = (TextView) cView.findViewById(R.id.prodetail_addr_tel);
		TextView province = (TextView) cView.findViewById(R.id.prodetail_addr_province);
		TextView city = (TextView) cView.findViewById(R.id.prodetail_addr_city);
		TextView area = (TextView) cView.findViewById(R.id.prodetail_addr_area);
		name.setText(bean.getName());
		// Appending an empty string turns the numeric phone into a CharSequence for setText.
		phone.setText(bean.getPhone() + "");
		province.setText(bean.getProvince());
		city.setText(bean.getCity());
		area.setText(bean.getArea());
		return cView;
	}
}
