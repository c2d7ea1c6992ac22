/*
 * Lists bank cards for the user to choose from, showing each card's image, its type label and a
 * masked card number. Rows are reused, and the image is cleared before each bind.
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
import com.tellevel.iframily.bean.BankCardBean;

import java.util.List;

public class UserChooseCardAdapter extends BaseAdapter {
	private Context context;
	private List<BankCardBean> list;
	private LayoutInflater mInflater;

	public UserChooseCardAdapter(Context context, List<BankCardBean> list) {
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
			cView = mInflater.inflate(R.layout.me_account_tocash_choose_item, null);
		}
		BankCardBean bean = list.get(position);
		ImageView cardimg = (ImageView) cView.findViewById(R.id.meacc_tocash_choose_cardimg);
		TextView cardtype = (TextView) cView.findViewById(R.id.meacc_tocash_choose_cardtype);
		TextView cardnum = (TextView) cView.findViewById(R.id.meacc_tocash_choose_cardnum);
		// The number is masked as the first three characters, then "***", then everything from
		// index 13, so "1234567890123456" shows as "123***456". A number shorter than 13
		// characters makes substring(13) throw.
		try {
			cardnum.setText(bean.getCard_number().substring(0, 3) + "***"
					+ bean.getCard_number().substring(13));
		} catch (Exception e) {
			// The fallback keeps everything from index 5, so "1234567890" shows as "123***67890".
			// This path needs at least five characters.
			cardnum.setText(bean.getCard_number().substring(0, 3) + "***"
					+ bean.getCard_number().substring(5));
		}
		cardimg.setImageDrawable(null);
		if (bean.getBm() != null) {
			cardimg.setImageBitmap(bean.getBm());
		}
		// Types 0, 1 and 2 map to the debit, credit and unknown labels.
		switch (bean.getCard_type()) {
		case 0:
			cardtype.setText("借记卡");
			break;
		case 1:
			cardtype.setText("信用卡");
			break;
		case 2:
			cardtype.setText("未知卡");
			break;
		}
		return cView;
	}
}
