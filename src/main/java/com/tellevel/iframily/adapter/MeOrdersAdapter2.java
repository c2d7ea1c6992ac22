/*
 * Supplies order rows to a list view, showing each OrderInfoBean's order number, product name and
 * status text, plus a delete label only for orders whose PID is -1. Rows are built once and reused
 * through a ViewWwapper holder stored as the row's tag, which inflates the layout and finds its
 * TextViews lazily. A caller registers a DeleteNow listener through setDeleteNowListener, and
 * tapping the delete label passes the row position to it; the adapter never removes items itself.
 * setData only swaps the list reference, so the caller has to trigger notifyDataSetChanged
 * afterwards.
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

public class MeOrdersAdapter2 extends BaseAdapter {
	private Context context;
	private List<OrderInfoBean> list;
	private DeleteNow cDeleteNow;

	public void setData(List<OrderInfoBean> arrayList) {
		this.list = arrayList;
	}

	private LayoutInflater mInflater;

	public MeOrdersAdapter2(Context context, List<OrderInfoBean> list) {
		this.context = context;
		this.list = list;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	/**
	 * On first use a new holder inflates the row and is stored as its tag, so a recycled row gets
	 * its cached TextViews back from getTag instead of calling findViewById again.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewWwapper cViewWwapper;
		if (convertView == null) {
			cViewWwapper = new ViewWwapper();
			convertView = cViewWwapper.getView();
			convertView.setTag(cViewWwapper);
		} else {
			cViewWwapper = (ViewWwapper) convertView.getTag();
		}
		cViewWwapper.getTextViewNum().setText("订单号：" + list.get(position).getOID());
		cViewWwapper.getTextViewName().setText("购买商品：" + list.get(position).getProductName());
		
		cViewWwapper.getTextViewStatue().setText(list.get(position).getOrderStatue());
		// A PID of -1 marks the order as deletable. The GONE branch must be set explicitly,
		// because a recycled row may still show the label from an earlier deletable order.
		if(list.get(position).getPID()==-1){
			cViewWwapper.getTextViewDelete().setVisibility(View.VISIBLE);
			cViewWwapper.getTextViewDelete().setText("删除");
			
		}else{
			cViewWwapper.getTextViewDelete().setVisibility(View.GONE);
		}
		// The listener is replaced on every bind so a click reports the position this row now
		// shows; with no DeleteNow registered the click does nothing.
		cViewWwapper.getTextViewDelete().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cDeleteNow!=null){
					cDeleteNow.delete(position);
				}
			}
		});
		return convertView;
	}
   public void setDeleteNowListener(DeleteNow mDeleteNow){
	   this.cDeleteNow=mDeleteNow;
   }
	public  interface DeleteNow {
		public abstract void delete(int index);

	}

	/**
	 * Each getter creates its object on first call and then returns the cached one, so the
	 * TextView getters always look inside the same inflated row.
	 */
	private class ViewWwapper {
		View cView;
		TextView cTextViewNum;
		TextView cTextViewDelete;
		TextView cTextViewName;
		TextView cTextViewStatue;

		private View getView() {
			if (cView == null) {
				cView = mInflater.inflate(R.layout.me_order_item, null);
			}
			return cView;
		}

		private TextView getTextViewNum() {
			if (cTextViewNum == null) {
				cTextViewNum = (TextView) getView().findViewById(R.id.me_order_num);
			}
			return cTextViewNum;
		}
		private TextView getTextViewName() {
			if (cTextViewName == null) {
				cTextViewName = (TextView) getView().findViewById(R.id.me_order_name);
			}
			return cTextViewName;
		}
		private TextView getTextViewStatue() {
			if (cTextViewStatue == null) {
				cTextViewStatue = (TextView) getView().findViewById(R.id.me_order_statue);
			}
			return cTextViewStatue;
		}
		private TextView getTextViewDelete() {
			if (cTextViewDelete == null) {
				cTextViewDelete = (TextView) getView().findViewById(R.id.tv_row_listview_age);
			}
			return cTextViewDelete;
		}
	}
}
