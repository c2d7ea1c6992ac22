/*
 * Shows the load-more row in three states: "查看更多", "正在加载..." with its progress bar, or hidden.
 * MyListView calls these and attaches its click listener to the content view.
 */
package com.tellevel.iframily.util.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevel.iframily.R;

/**
 * The last row of MyListView: "查看更多"; a click on it asks for more rows.
 */
public class MyListViewFooter extends LinearLayout {
	private View cContentView;
	private TextView cHintView;
	private View cProgressBar;

	public MyListViewFooter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.refresh_footer, this);
		cHintView = (TextView) findViewById(R.id.mylistview_footer_hint);
		cProgressBar = findViewById(R.id.mylistview_footer_progressbar);
		// The first child of the inflated layout is what gets hidden, so the footer row itself
		// stays in the list.
		cContentView = getChildAt(0);
	}

	/**
	 * Package-private, because MyListView sets the load-more click on this view.
	 */
	View getContentView() {
		return cContentView;
	}

	/** 正在加载更多 */
	void setLoading() {
		cContentView.setVisibility(View.VISIBLE);
		cHintView.setText("正在加载...");
		cProgressBar.setVisibility(View.VISIBLE);
	}

	/** 显示“查看更多” */
	void showLoadMore() {
		cContentView.setVisibility(View.VISIBLE);
		cHintView.setText("查看更多");
		cProgressBar.setVisibility(View.GONE);
	}

	/** 隐藏“查看更多” */
	public void hideLoadMore() {
		cContentView.setVisibility(View.GONE);
	}
}
