/*
 * Shows contacts as list rows with a checkbox, a photo or the name's last character, the name, and
 * the chosen phone numbers. Rows are bound from the caller's map and id array. The first time a
 * contact is bound, getView marks it as read and asks ContactRequest for its photo and numbers,
 * passing a Handler. When the reply comes, the Handler stores the returned contact under that
 * row's id, finds the row's views in the ListView by tag, and updates them. Both handlers call
 * updateContact on the RemoveContactCallBack with no null check, so setRemoveInterface must be
 * called before any reply arrives.
 */
package com.tellevel.iframily.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.ContactItemData;
import com.tellevel.iframily.connection.ContactRequest;
import com.tellevel.iframily.connection.FusionCode;
import com.tellevel.iframily.util.GlobalMethod;

import java.util.Map;

/**
 * Rows follow the order of the id array, and each entry is the key of that row's contact in
 * the map. Both must stay in step while photo or phone requests are running.
 */
public class ContactAdapter extends BaseAdapter {
	private Activity 					context;
	/**
	 * Holds the caller's map and id array themselves, not copies, so the handlers' replacements
	 * are seen by the caller too.
	 */
	private Map<String, ContactItemData> map		 = null;;		
	private String[] 						contactIds;
	private ListView mLv;
	
	RemoveContactCallBack mRemoveImpl;
	
	public ContactAdapter(Activity context, ListView lv, Map<String, ContactItemData> map, String[] contactIds){
		this.context = context;
		this.mLv = lv;
		this.map = map;
		this.contactIds = contactIds;
		
	}

	@Override
	public int getCount() {
		// A null id array gives an empty list rather than a crash.
		return contactIds == null ? 0 :contactIds.length;
	}

	@Override
	public Object getItem(int i) {
	    // Returns null when the id has no entry in the map.
	    return map.get(contactIds[i]);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so row ids cannot tell contacts apart.
		return 0;
	}
	
	 public void setRemoveInterface( RemoveContactCallBack RemoveiImpl ){
		 
		 this.mRemoveImpl = RemoveiImpl ;
	 }
	 
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		//获取缓冲 过来的控件 子项
		try {
			// The contact is looked up again on every bind, so entries the handlers replaced are
			// picked up when the row is redrawn.
			final ContactItemData cit = map.get(contactIds[position]);
		
			ViewHolder holder = null;
		
			if(view == null ){	
				//创建子项的布局文件 
				view = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			}
			 // The holder is still null here only when a recycled view was passed in; its holder
			 // was stored as the tag when it was first inflated.
			 if( holder == null )
				 holder = (ViewHolder) view.getTag();   
			// This key, plus the "tv" and "btn" prefixes, lets a handler find this row's views
			// later with findViewWithTag. A recycled view is retagged for its new contact, so a
			// late reply for the old contact finds no view.
			String id = cit.getContactId()+cit.getName();
			
			holder.iv_icon.setTag(id);
			holder.tv_phone.setTag("tv"+id);		
			holder.btn_photo.setTag("btn"+id);
			
			//添加头像
			holder.btn_photo.setVisibility(View.VISIBLE);
			// Shows the last character of the name as a placeholder photo, for example "Alice"
			// gives "e". An empty name throws, and the catch below returns the view only partly
			// bound.
			holder.btn_photo.setText(cit.name.substring(cit.name.length()-1));
			
			// readPhoto means a photo request was already sent; while icon is still null, the
			// placeholder button stays shown.
			if( cit.readPhoto ){
			
				if( cit.getIcon() == null ){
				
					holder.iv_icon.setVisibility(View.GONE);
				}else{

					holder.iv_icon.setImageBitmap(cit.icon);
					holder.iv_icon.setVisibility(View.VISIBLE);
					holder.btn_photo.setVisibility(View.GONE);
				}
			}else {
			
				// Set before the request so the row does not send the request again each time it
				// is rebound while the reply is pending.
				cit.readPhoto = true;
				
				holder.iv_icon.setVisibility(View.GONE);
				ContactRequest.requestContactPhoto( 
					new ContactPhoneHandler(mLv, id, position), context, cit);
			}

			if( cit.readPhone ){
			
				// Until numbers arrive the loading text stays. After that the text is built from
				// selectPhones rather than phonenums, one number per line, with the trailing
				// newline trimmed.
				if( cit.phonenums == null || cit.phonenums.equals("") ){
					
					holder.tv_phone.setText("号码读取中请稍候......");
				}else{
					
					StringBuffer sb = new StringBuffer();
					
					for(String str : cit.selectPhones){
						
						sb.append(str).append("\n");
					}
					holder.tv_phone.setText(sb.toString().trim());
				}
			}else{
			
				// Same as for the photo: the flag stops repeat requests on rebind.
				cit.readPhone = true;
				ContactRequest.requestContactPhone(
						new PhoneHandler(mLv, id, position), context, cit);
				
				holder.tv_phone.setText("号码读取中请稍候......");
			}
			
			//  初始化内容  
			
			holder.tv_name.setText( cit.name );		
			
			//进行电话的监听选择
			holder.cb_select.setOnCheckedChangeListener(new ContactSelectListener(cit));
			// Both listeners are replaced on every bind so a recycled checkbox acts on the contact
			// it now shows.
			holder.cb_select.setOnClickListener(new ContactClickListener(cit));
			
			// The checked listener is attached first, so setChecked calls it with the contact's
			// own value and writes that same value back.
			if( cit.isCheck() )
				holder.cb_select.setChecked(true);
			else{
				holder.cb_select.setChecked(false);
			}

		} catch (Exception e) {
			// Any binding error is only printed, and the view is returned as far as it got.
			e.printStackTrace();
		}

		return view;
	}
	
	/**
	 * Sets only the flags; rows show the change after the data set is next redrawn. An id missing
	 * from the map throws.
	 */
	public void selectAll(){
		
		for( int i = 0; i < contactIds.length; i ++ ){
			
			map.get( contactIds[i] ).setCheck( true );
		}
	}
	
	public void cancelAll(){
		
		for( int i = 0; i < contactIds.length; i ++ ){
			
			map.get( contactIds[i] ).setCheck( false );
		}
	}
	/**
	 * Caches the row's child views in the view tag so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder{
		
		CheckBox cb_select ;
		ImageView iv_icon ;
		Button btn_photo;
		TextView tv_name ;
		TextView tv_phone ;
		
		public ViewHolder(View v){
			
			this.cb_select = (CheckBox)v.findViewById(R.id.contact_cb);
			this.iv_icon = (ImageView)v.findViewById(R.id.contact_icon);
			this.tv_name = (TextView) v.findViewById(R.id.contact_name);
			this.tv_phone = (TextView) v.findViewById(R.id.contact_phone);
			this.btn_photo = (Button) v.findViewById(R.id.photo_btn);
		}
	}
	
	/**
	 * This handler runs on the looper of the thread that built it, the one calling getView. Only
	 * what == 2 (the photo) is handled.
	 */
	class ContactPhoneHandler extends Handler{
		
		ListView lv;
		String tag;
		int index ;
		/**
		 * tag is the row key built in getView, and index is the row position when the request was
		 * made.
		 */
		public ContactPhoneHandler(ListView lv, String tag, int index ){
			
			 this.lv = lv;
			 this.tag = tag;
			 this.index = index;
		}
		
		public void dispatchMessage (Message msg){
			
			super.dispatchMessage(msg);
			
			switch( msg.what ){
				
				case FusionCode.RETURN_CONTACT_PHOTO:
				
					ContactItemData cit = (ContactItemData)msg.obj;
					mRemoveImpl.updateContact(cit);
					cit.readPhoto = true;
					map.remove(contactIds[index]);
					map.put(contactIds[index], cit);
					
					// If the row has scrolled away or now shows another contact, no view matches
					// the tag, and only the map is updated; getView then shows the photo on the
					// next bind.
					ImageView iv_icon = (ImageView) lv.findViewWithTag(tag);
					Button btn_photo = (Button) lv.findViewWithTag("btn"+tag);
					
					if (iv_icon != null && cit.icon != null) {
						iv_icon.setImageBitmap(cit.icon);
						iv_icon.setVisibility(View.VISIBLE);
						btn_photo.setVisibility(View.GONE);
					}
					mRemoveImpl.updateContact(cit);
					break;
					
				default:
			}	
		}
		
	}
	
	
	public interface RemoveContactCallBack{
		public void removeContact(ContactItemData cid );
		public void updateContact(ContactItemData cid );
		
	}
	
	class PhoneHandler extends Handler{
		
		ListView lv;
		String tag;
		int index;
		
		public PhoneHandler(ListView lv, String tag, int index ){
			
			 this.lv = lv;
			 this.tag = tag;
			 this.index = index;
		}
		
		public void dispatchMessage (Message msg){
			
			super.dispatchMessage(msg);
			
			switch( msg.what ){
				
				case FusionCode.RETURN_CONTACT_PHONE:
					
					ContactItemData cit = (ContactItemData)msg.obj;
					mRemoveImpl.updateContact(cit);
					
					// A contact with no numbers is passed to removeContact. The adapter's own map
					// and ids are left untouched.
					if( cit.phonenums == null ) {
						if( mRemoveImpl != null  ) {
							mRemoveImpl.removeContact(cit);
						}
					}else if( cit.phonenums.size() == 0 ) {
						if( mRemoveImpl != null  ) {
							mRemoveImpl.removeContact(cit);
						}
					}else{
						// Stores the reply under the row's id and refreshes the number text only
						// if the row is still on screen.
						map.remove(contactIds[index]);
						map.put(contactIds[index], cit);
						
						TextView tv_phone = (TextView) lv.findViewWithTag("tv"+tag);
						if( tv_phone != null ){
							StringBuffer sb = new StringBuffer();
							
							for(String str : cit.selectPhones){
								
								sb.append(str).append("\n");
							}
							tv_phone.setText(sb.toString().trim());
						}
					}
					break;
				default:
			}	
		}	
	}
	
	class ContactClickListener implements View.OnClickListener{

		private ContactItemData cit;
		
		public ContactClickListener( ContactItemData cit ){
			
			this.cit = cit;
		}
		@Override
		public void onClick(View v) {
			// CompoundButton toggles, and ContactSelectListener updates the flag, before the click
			// listener runs. So the dialog opens when this click has just checked the box.
			if(cit.isCheck()){
				
				// With one number there is nothing to choose, so nothing happens.
				if(cit == null || cit.phonenums == null || cit.phonenums.size() < 1 )
					return;
				if( cit.phonenums.size() > 1 ){
					
					String[] phones  = cit.phonenums.toArray(new String[0]);
					
					//建立数组  
					final boolean[] selected = new boolean[phones.length];
					for(int i = 0; i < selected.length; i ++ )
						selected[i] = true;
					
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);		
					
					dialog.setTitle( context.getString(R.string.dialog_title_selectphone) )
						.setMultiChoiceItems(phones, 
								selected, new DialogInterface.OnMultiChoiceClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which, boolean isChecked) {
										selected[which] = isChecked;
									}
								})
						.setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								String[] ss = new String[selected.length];
								
								int temp = 0;
								
								for( boolean f : selected ){
									
									if( f )
										temp ++;
									
								}
								
								// Keeping no number shows a message and leaves selectPhones
								// unchanged.
								if( temp == 0 ){
										
									GlobalMethod.alertMsg(context, "请至少保留一个号码，谢谢！");
									return ;
								}
								
								// For example, with phonenums [A,B,C], selectPhones [C] and A and
								// C kept: i=0 inserts A at min(0,1)=0, giving [A,C]; B and C need
								// no change.
								for( int i = 0 ; i < selected.length ; i ++ ){
									
									if( selected[i] ){
										
										// keep the phone order, but never insert past the end of the list
										if(!cit.selectPhones.contains(cit.phonenums.get(i)))
											cit.selectPhones.add( Math.min(i, cit.selectPhones.size()), cit.phonenums.get( i ) );
									}else{
										
										if(cit.selectPhones.contains(cit.phonenums.get(i)))
											cit.selectPhones.remove(cit.phonenums.get( i ));
									}
								}
								// Redraws the rows so the new number list shows.
								notifyDataSetChanged();
							}
						}).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
				}
			}
		}
	}
	
	/**
	 *  uitem 的选择监听 类      
	 */
	class ContactSelectListener implements CompoundButton.OnCheckedChangeListener{
		
		private ContactItemData cit;
		
		public ContactSelectListener( ContactItemData cit ){
		
			this.cit = cit;
		}
	
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
			cit.setCheck(isChecked);
		}
	}
}
