/*
 * Lists the product's models from the comma-separated "detail_model" extra, one name per row. A
 * tap writes that model into ProductDetailActivity.product_models and closes the screen. A null or
 * empty extra leaves the list empty.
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

@ContentView(R.layout.product_detail_models)
public class ProductDetailModelActivity extends Activity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.product_detail_modelslv)
	ListView detail_modelslv;
	Intent intent;

	private String[] models;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);

		init();

		detail_modelslv.setOnItemClickListener(this);

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < models.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("models", models[i]);
			listItems.add(listItem);
		}

		// The view id array has one entry, so SimpleAdapter binds only "models" to check_name; the
		// rows carry no "imagesIds" value.
		SimpleAdapter mAdapter = new SimpleAdapter(this, listItems,
				R.layout.check_item, new String[] { "models", "imagesIds" },
				new int[] { R.id.check_name });
		detail_modelslv.setAdapter(mAdapter);

	}

	private void init() {
		// Sent from the detail screen as product_parameter.getModels(). Example: "M1,M2" gives two
		// rows.
		String model = getIntent().getStringExtra("detail_model");
		if(model != null && !model.equals(""))
			models = model.split(",");
		else
			models = new String[0];
	}

	@OnClick(R.id.model_back)
	public void modelBackClick(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Rows match models one-to-one, so the list position is a direct index.
		ProductDetailActivity.product_models.setText(models[position]);
		finish();
	}
}
