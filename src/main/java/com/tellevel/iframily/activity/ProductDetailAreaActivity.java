/*
 * Shows the product's delivery areas as a list built from the comma-separated "detail_area" extra.
 * Tapping a row writes that area into ProductDetailActivity.product_areas and closes the screen,
 * so the choice appears without any result Intent. A null or empty extra gives an empty list.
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

@ContentView(R.layout.product_detail_area)
public class ProductDetailAreaActivity extends Activity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.product_detail_areaslv)
	ListView areas_lv;
	Intent intent;
	private String[] areas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);

		init();
		areas_lv.setOnItemClickListener(this);

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < areas.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("areas", areas[i]);
			listItems.add(listItem);
		}

		SimpleAdapter aAdapter = new SimpleAdapter(this, listItems,
				R.layout.check_item, new String[] { "areas" },
				new int[] { R.id.check_name });
		areas_lv.setAdapter(aAdapter);
	}

	private void init() {
		// Comes from product_parameter.getCountry() in the detail screen. Example: "A,B" gives two
		// rows.
		String area = getIntent().getStringExtra("detail_area");
		if(area != null && !area.equals(""))
			areas = area.split(",");
		else
			areas = new String[0];
	}

	@OnClick(R.id.area_back)
	public void areaBackClick(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Rows are built in the same order as areas, so the list position indexes the array
		// directly.
		ProductDetailActivity.product_areas.setText(areas[position]);
		finish();
	}
}
