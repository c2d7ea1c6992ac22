/*
 * Shows the user's orders in a list. Each row has the order number and product name, both with a
 * label in front, and the order status.
 */
package com.tellevel.iframily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.OrderInfoBean;

import java.util.List;

public class MeOrdersAdapter extends BaseAdapter {

	private Context context;
	private List<OrderInfoBean> list;
	private LayoutInflater mInflater;

	public MeOrdersAdapter(Context context, List<OrderInfoBean> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// A recycled view is reused as it is. A new row layout is inflated only when none is
		// given.
		if (view != null) {

		} else {
			view = mInflater.inflate(R.layout.me_order_item, null);
		}
		
		OrderInfoBean bean = list.get(position);
		
		// The child views are looked up on every call, because no holder is kept in the view tag.
		TextView tv_num    = (TextView) view.findViewById(R.id.me_order_num);
		TextView tv_name   = (TextView) view.findViewById(R.id.me_order_name);
		TextView tv_statue = (TextView) view.findViewById(R.id.me_order_statue);
		
		tv_num.setText("订单号："+ bean.getOID());
		tv_name.setText("购买商品："+ bean.getProductName());
		// The status text is shown as the bean returns it, with no label.
		tv_statue.setText(bean.getOrderStatue());

		return view;
	}

}
