/*
 * Fills list rows from InviteInfoBean items, each showing the inviter's name with the invitation
 * phrase appended and the group name.
 */
package com.tellevel.iframily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.InviteInfoBean;

import java.util.List;

/**
 * The invitations to join a group: who invites, and to which group.
 */
public class GroupInviteAdaper extends BaseAdapter {
	private Context context;
	private List<InviteInfoBean> list;
	private LayoutInflater mInflater;

	public GroupInviteAdaper(Context context, List<InviteInfoBean> list) {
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
		// The position is the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as is; a new one is inflated without a parent, so its root's
		// layout_ attributes do not become layout params.
		if (null == view)
			view = mInflater.inflate(R.layout.group_invite_item, null);

		InviteInfoBean bean = list.get(position);

		TextView tv_name = (TextView) view.findViewById(R.id.group_invite_name);
		TextView tv_groupname = (TextView) view.findViewById(R.id.group_invite_groupname);

		// The phrase is appended directly after the user name, with no space.
		tv_name.setText(bean.getUserName() + "邀请你加入");
		tv_groupname.setText(bean.getGroupName());

		return view;
	}
}
