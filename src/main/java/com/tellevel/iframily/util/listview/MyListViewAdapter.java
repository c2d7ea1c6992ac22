/*
 * Binds a list of MyInformation entries to rows inflated from row_listview, showing each name plus
 * a delete label that appears only when the entry's delete flag is 0. Tapping that label reports
 * the row's position to the single registered DeleteNow listener. Each row view carries a
 * ViewWwapper as its tag, so recycled rows reuse the inflated layout and cached TextViews. setData
 * swaps the list that getCount, getItem and getView read.
 */
package com.tellevel.iframily.util.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellevel.iframily.R;

import java.util.ArrayList;

public class MyListViewAdapter extends BaseAdapter {
	
	//重要的两个，ArrayList装载信息，LayoutInflater载入布局
	private ArrayList<MyInformation> cArrayList;
	private LayoutInflater cLayoutInflater;
	
	
	//指示是否执行了删除操作的接口函数
	private DeleteNow cDeleteNow;
	
	
	/*
	 * 我的构造函数，构造时就指定了内容信息ArrayList和listview所在的Context.
	 */
	public MyListViewAdapter(ArrayList<MyInformation> arrayList,Context acontext) {
		// Keeps the caller's list by reference, so later changes to it are seen by getCount and
		// getView.
		cArrayList = arrayList;
		cLayoutInflater = LayoutInflater.from(acontext);
	}
	
	public void setData(ArrayList<MyInformation> arrayList)
	{
		// Only swaps the reference; nothing here asks the ListView to redraw.
		cArrayList=arrayList;
	}
	
	/*
	 * the count of listviewitem
	 */
	@Override
	public int getCount() {
		return cArrayList.size();
	}

	
	
	/*
	 * the item in position position
	 */
	@Override
	public Object getItem(int position) {
		return cArrayList.get(position);
	}

	/*
	 * the id of item in position position 
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are
		// removed.
		return position;
	}

	/*
	 * the ListView 
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//定义变量，convertView是用来适配，这和ListView效率有关，复用已有的convertView
		//加快ListView适配。
		ViewWwapper cViewWwapper;
		// A fresh row inflates its layout and stores the wrapper as its tag, so a recycled row can
		// skip inflation.
		if (convertView == null) {
			cViewWwapper = new ViewWwapper();
			convertView = cViewWwapper.getView();
			convertView.setTag(cViewWwapper);
		} else {
			cViewWwapper = (ViewWwapper) convertView.getTag();
		}
		cViewWwapper.getTextViewName().setText(cArrayList.get(position).getName());
		// Visibility is set in both branches because a recycled row keeps the state of the item it
		// showed before.
		if (cArrayList.get(position).getDelete()==0)
		{
			cViewWwapper.getTextViewDelete().setVisibility(android.view.View.VISIBLE);	
			cViewWwapper.getTextViewDelete().setText("删除");
		}
		else
		{
			cViewWwapper.getTextViewDelete().setVisibility(android.view.View.GONE);
		}
		
		// Position is captured per bind, so a recycled view reports its current item; cDeleteNow
		// is read at click time, so a listener set later still gets calls.
		cViewWwapper.getTextViewDelete().setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (cDeleteNow!=null)
				{
					cDeleteNow.delete(position);
				}
			}
			
		});

		return convertView;
	}
	
	
	/*
	 * 当有删除时，这将告诉调用本adapter函数的活动或者碎片
	 */
	public static interface DeleteNow
	{
		public void delete(int position);	
	}
	public void setDeleteNowListener(DeleteNow adeleteNow) {  
		// Holds one listener; a new call replaces the old one, and null stops delete callbacks.
		cDeleteNow=adeleteNow;
   }  
	
	
	//用来加快适配ListView的内部类，view用来存放LAYOUT布局，名称在其他类中可减少出现findviewbyid的次数，就不用一直找控件
	private class ViewWwapper {

		View cView;
		TextView cTextViewName;
		TextView cTextViewDelete;

		private ViewWwapper() {
		}

		private View getView() {
			if (cView == null) {
				// With a null parent, the layout_* attributes on the row's root element are not
				// applied.
				cView = cLayoutInflater.inflate(R.layout.row_listview, null);
			}
			return cView;
		}

		private TextView getTextViewName() {
			if (cTextViewName == null) {
				// Looked up once and cached, so later binds of this row skip the tree search.
				cTextViewName = (TextView) getView().findViewById(
						R.id.tv_row_listview_name);
			}
			return cTextViewName;
		}

		/**
		 * Lazily finds tv_row_listview_age, cached in cTextViewDelete; this adapter uses it as the
		 * delete control.
		 */
		private TextView getTextViewDelete()
		{
			if (cTextViewDelete == null) {
				cTextViewDelete = (TextView) getView().findViewById(
						R.id.tv_row_listview_age);
			}
			return cTextViewDelete;
		}
		
	}
}
