/*
 * Lists the products from the cached card list that can have groups, and records the user's pick
 * for GroupCreateActivity. onCreate reads the cache string, parses it with Gson and hands the
 * product list to the handler as message 1. The handler filters for IfGroup "1" and builds the
 * adapter once. A tap writes the product name into GroupCreateActivity's static label, saves its
 * PID under "pid" and closes the page.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.adapter.ProductNameAdapter;
import com.tellevel.iframily.bean.APIResultProduct;
import com.tellevel.iframily.bean.Product;
import com.tellevel.iframily.util.GlobalMethod;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.cache.ACache;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/** 
 * GroupCreatePnameAcivity lists the products a group can be created for
 */
@ContentView(R.layout.groupcreate_pname)
public class GroupCreatePnameActivity extends Activity implements AdapterView.OnItemClickListener{
	@ViewInject(R.id.groupcreate_pname_lv)
	ListView pname_lv;
	ACache aCache;
	private List<Product> pList;
	List<Product> groupProducts;
	
	private ProductNameAdapter pAdapter;
	
	/**
	 * Messages are posted to the main looper, so the one sent during onCreate is handled after
	 * onCreate returns.
	 */
	Handler handler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){
				case 0:
					GlobalMethod.alertMsg(GroupCreatePnameActivity.this, (String)msg.obj);
				break;
				// On the first message, products whose getIfGroup is "1" are copied into
				// groupProducts, which backs the adapter. Later messages only replace pList and
				// notify, so groupProducts is not filtered again.
				case 1:
					pList= (List<Product>)msg.obj;
					if(pAdapter!=null)
						pAdapter.notifyDataSetChanged();
					else {
						for(Product bean:pList){
							if(bean.getIfGroup().equals("1")){
								groupProducts.add(bean);
							}
						}
						pAdapter= new ProductNameAdapter(getApplication(), groupProducts);
						pname_lv.setAdapter(pAdapter);
					}
				break;
				default:
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		aCache=ACache.get(getApplication());
		pList=new ArrayList<Product>();
		groupProducts=new ArrayList<Product>();
		getCardFromCache();//get product names from cache
		pname_lv.setOnItemClickListener(this);
	}
	/**
	 * go back to GroupCreateActivity
	 * @param v
	 */
	@OnClick(R.id.gcpname_back)
	public void gcpnameBackOnclick(View v){
		finish();
	}
	private void getCardFromCache(){
		// If the entry is missing, Gson returns null for null input and the getState call throws.
		// That exception is only printed, which leaves the list empty.
		String resultString=aCache.getAsString("cache.cardlist");
		Gson gson=new Gson();
		  try {  
			 APIResultProduct result = gson.fromJson(resultString,APIResultProduct.class);
			if(result.getState().equals("success")){
				Message msg=new Message();
				msg.what=1;
				msg.obj=result.getMsg();
				handler.sendMessage(msg);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
  }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// position indexes groupProducts, the filtered list the adapter shows, not pList.
			Product pbean=groupProducts.get(position);
			String pdname= pbean.getProductName();
			GroupCreateActivity.group_activity.setText(pdname);
			SharedPreferences preferences = getSharedPreferences("com.tellevel.supergroup", Context.MODE_PRIVATE);			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("pid",pbean.getPID());
			// commit writes synchronously, so pid is stored before GroupCreateActivity reads it on
			// the create click.
			editor.commit();
			finish();//finish the activity after the product type is set
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
