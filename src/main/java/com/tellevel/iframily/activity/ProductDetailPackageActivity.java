/*
 * Lists the product's packages from the comma-separated "detail_Taocan" extra. Tapping a row
 * writes that package into ProductDetailActivity.product_packages and finishes, so no result is
 * returned through an Intent. A null or empty extra shows an empty list.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.tellevel.iframily.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.product_detail_packages)
public class ProductDetailPackageActivity extends Activity implements
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.product_detail_packageslv)
	ListView taocan_lv;
	Intent intent;

	private String[] taocans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);

		init();
		taocan_lv.setOnItemClickListener(this);

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < taocans.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("taocans", taocans[i]);
			listItems.add(listItem);
		}

		SimpleAdapter tcAdapter = new SimpleAdapter(this, listItems,
				R.layout.check_item, new String[] { "taocans" },
				new int[] { R.id.check_name });
		taocan_lv.setAdapter(tcAdapter);
	}

	private void init() {
		// The key's capital T must match the extra name the detail screen uses when it starts this
		// activity.
		String taocan = getIntent().getStringExtra("detail_Taocan");
		if(taocan != null && !taocan.equals(""))
			taocans = taocan.split(",");
		else
			taocans = new String[0];
	}

	@OnClick(R.id.tcbackage_back)
	public void packageBackClick(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Rows follow the order of taocans, so position selects the tapped package.
		ProductDetailActivity.product_packages.setText(taocans[position]);
		finish();
	}
}
