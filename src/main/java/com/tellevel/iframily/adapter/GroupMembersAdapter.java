/*
 * Shows group members in a list. Each row has the member's photo bitmap when there is one, the
 * user name, and the join time followed by a "joined" suffix.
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
import com.tellevel.iframily.bean.GroupMemberBean;

import java.util.List;

public class GroupMembersAdapter extends BaseAdapter {
	
	private Context context;
	private List<GroupMemberBean> list;
	private LayoutInflater mInfalter;
	public GroupMembersAdapter(Context context, List<GroupMemberBean> list) {
		this.context = context;
		this.list = list;
		mInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The list position is used as the row id.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A row layout is inflated only when no recycled view is passed in. Its child views are
		// looked up again on every call.
		if( null == view)
			view = mInfalter.inflate(R.layout.group_members_item, null);
		
		GroupMemberBean bean = list.get(position);
		
		ImageView iv_photo = (ImageView) view.findViewById(R.id.group_members_icon);
		TextView tv_name = (TextView) view.findViewById(R.id.group_members_username);
		TextView tv_attendtime = (TextView) view.findViewById(R.id.group_members_attendtime);
		
		// The image is cleared first, so a recycled row does not keep the previous member's photo
		// when this member has no bitmap.
		iv_photo.setImageDrawable(null);
		if(bean.getBm()!=null){
			iv_photo.setImageBitmap(bean.getBm());
		}
		
		tv_name.setText(bean.getUserName());
		tv_attendtime.setText(bean.getAttendTime()+"加入");

		return view;
	}

}
