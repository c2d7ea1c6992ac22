/*
 * Lists the product's colours from the comma-separated "detail_color" extra, each row showing the
 * colour name beside one fixed check image. A tap copies the chosen colour into
 * ProductDetailActivity.product_colors and finishes. init must run before the row loop, since it
 * sizes imageIds to match colors.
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

@ContentView(R.layout.product_detail_colors)
public class ProductDetailColorActivity extends Activity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.product_detail_colorslv)
	ListView colors_lv;
	Intent intent;
	String color;
	private String[] colors;
	private int[] imageIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		init();
		colors_lv.setOnItemClickListener(this);

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < colors.length; i++) {
			// Every row uses the same drawable; SimpleAdapter treats the int as a resource id for
			// the ImageView check_img.
			imageIds[i] = R.drawable.me_info_sexok;
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("colors", colors[i]);
			listItem.put("imagesIds", imageIds[i]);
			listItems.add(listItem);
		}

		SimpleAdapter cAdapter = new SimpleAdapter(this, listItems,
				R.layout.check_item,
				new String[] { "colors", "imagesIds" },
				new int[] { R.id.check_name, R.id.check_img });
		colors_lv.setAdapter(cAdapter);
	}

	private void init() {
		color = getIntent().getStringExtra("detail_color");
		if(color != null && !color.equals(""))
			colors = color.split(",");
		else
			colors = new String[0];
		// Sized after the split so that imageIds[i] exists for every colour; with no colours both
		// arrays are empty and the list is blank.
		imageIds = new int[colors.length];
	}

	@OnClick(R.id.color_back)
	public void colorBackClick(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Rows follow the order of colors, so position picks the tapped colour.
		ProductDetailActivity.product_colors.setText(colors[position]);
		finish();
	}
}
