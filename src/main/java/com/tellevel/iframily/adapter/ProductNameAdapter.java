/*
 * Fills list rows with the name of each Product in the given list, one row per product.
 */
package com.tellevel.iframily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.Product;

import java.util.List;

/**
 * The names of the products a group can be created for.
 */
public class ProductNameAdapter extends BaseAdapter {
	private Context context;
	private List<Product> list;
	private LayoutInflater mInflater;

	public ProductNameAdapter(Context context, List<Product> list) {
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

	/**
	 * The position is the id, so ids are not stable when the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as is; otherwise the item layout is inflated without a parent.
		if (null == view)
			view = mInflater.inflate(R.layout.product_name_item, null);

		TextView tv_pname = (TextView) view.findViewById(R.id.product_name_pname);
		// Only the name is shown; getItem still gives the whole Product.
		tv_pname.setText(list.get(position).getProductName());

		return view;
	}
}
