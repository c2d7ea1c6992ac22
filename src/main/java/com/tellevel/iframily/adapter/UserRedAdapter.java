/*
 * Fills red-packet rows from UserRed items with an icon, name and description. A status line says
 * "used", "expired", or the date the packet is valid until. The status is picked in that order,
 * comparing the effect time in seconds against the current time.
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
import com.tellevel.iframily.bean.UserRed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The user's red packets: icon (once loaded into bm), name, description, and whether it is used,
 * expired, or until when it can be used.
 */
public class UserRedAdapter extends BaseAdapter {
	private Context context;
	private List<UserRed> list;
	private LayoutInflater mInflater;

	public UserRedAdapter(Context context, List<UserRed> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (null == view)
			view = mInflater.inflate(R.layout.me_redbag_item, null);

		UserRed bean = list.get(position);

		ImageView iv_icon = (ImageView) view.findViewById(R.id.me_redbag_icon);
		TextView tv_name = (TextView) view.findViewById(R.id.me_userred_name);
		TextView tv_disc = (TextView) view.findViewById(R.id.me_redbag_disc);
		TextView tv_used = (TextView) view.findViewById(R.id.me_redbag_used);

		// The image is set only when getBm() is non-null; otherwise the row keeps whatever image
		// its view already had.
		if (bean.getBm() != null) {
			iv_icon.setImageBitmap(bean.getBm());
		}
		tv_name.setText(bean.getRedName());
		tv_disc.setText(bean.getRedDes());
		// Type -1 is checked first, so a used packet reads "used" even after it expires.
		if (bean.getRedType() == -1) {
			tv_used.setText("已使用");
		} else if (bean.getRedEffectTime() * 1000 < new Date().getTime()) {
			tv_used.setText("已过期");
		} else {
			// The pattern is formatted in the default locale and time zone, with a new formatter
			// for each row.
			tv_used.setText("有效期至" + new SimpleDateFormat("yyyy年MM月dd日")
					.format(new Date(bean.getRedEffectTime() * 1000)));
		}

		return view;
	}
}
