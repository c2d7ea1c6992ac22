/*
 * Lists services with an icon and a name taken from SerCardListBean, reusing recycled rows. The
 * icon bitmap must already be on the bean, since this adapter loads no images itself.
 */
package com.tellevel.iframily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.SerCardListBean;

import java.util.List;

public class ServiceCardListAdapter extends BaseAdapter {
	private Context context;
	private List<SerCardListBean> cardlist;
	private LayoutInflater mInflater;

	public ServiceCardListAdapter(Context context, List<SerCardListBean> cardlist) {
		this.context = context;
		this.cardlist = cardlist;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return cardlist.size();
	}

	public Object getItem(int position) {
		return cardlist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View cView;
		if (convertView != null) {
			cView = convertView;
		} else {
			cView = mInflater.inflate(R.layout.service_fragement_item, null);
		}
		// The row's views are looked up again on each bind because no holder is stored in the row.
		SerCardListBean bean = cardlist.get(position);
		ImageView iv = (ImageView) cView.findViewById(R.id.service_icon);
		TextView name = (TextView) cView.findViewById(R.id.service_name);
		name.setText(bean.getService_name());
		// The bitmap is read from the bean as it is; a bean without one shows no icon.
		if (bean.getBm() != null) {
			iv.setImageBitmap(bean.getBm());
		} else { // 复用的行不留上一项的图标
			iv.setImageDrawable(null);
		}
		return cView;
	}
}
