/*
 * Gives a FragmentPagerAdapter a fixed list of MainViewPagerFragment pages; list order is page
 * order.
 */
package com.tellevel.iframily.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tellevel.iframily.fragment.MainViewPagerFragment;

import java.util.List;

/**
 * The product cards of the discover page, one MainViewPagerFragment per page.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {
	private List<MainViewPagerFragment> list;

	public MainViewPagerAdapter(FragmentManager fm, List<MainViewPagerFragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment for the position is attached yet,
		// and returns the same list entry each time.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
