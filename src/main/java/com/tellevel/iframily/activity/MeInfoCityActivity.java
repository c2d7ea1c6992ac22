/*
 * Province and city picker opened with the current "Province" and "City" extras, which it
 * preselects when found. On confirm it writes the choice straight into MeInfoActivity's static
 * provincetv and citytv text views and finishes. CITY_ITEMS maps a province index to its city
 * array resource, and MeInfoAddressAddCityActivity uses it too.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.tellevel.iframily.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Arrays;

/**
 * 省市 选择
 *
 */
@ContentView(R.layout.me_info_city)
public class MeInfoCityActivity extends Activity {
	/**各省的城市数组，与province_item的顺序一致*/
	static final int[] CITY_ITEMS = { R.array.beijin_province_item, R.array.tianjin_province_item,
			R.array.heibei_province_item, R.array.shanxi1_province_item, R.array.neimenggu_province_item,
			R.array.liaoning_province_item, R.array.jilin_province_item, R.array.heilongjiang_province_item,
			R.array.shanghai_province_item, R.array.jiangsu_province_item, R.array.zhejiang_province_item,
			R.array.anhui_province_item, R.array.fujian_province_item, R.array.jiangxi_province_item,
			R.array.shandong_province_item, R.array.henan_province_item, R.array.hubei_province_item,
			R.array.hunan_province_item, R.array.guangdong_province_item, R.array.guangxi_province_item,
			R.array.hainan_province_item, R.array.chongqing_province_item, R.array.sichuan_province_item,
			R.array.guizhou_province_item, R.array.yunnan_province_item, R.array.xizang_province_item,
			R.array.shanxi2_province_item, R.array.gansu_province_item, R.array.qinghai_province_item,
			R.array.linxia_province_item, R.array.xinjiang_province_item, R.array.hongkong_province_item,
			R.array.aomen_province_item, R.array.taiwan_province_item };

	@ViewInject(R.id.province_spinner)
	Spinner province;
	@ViewInject(R.id.city_spinner)
	Spinner city;

	Intent intent;
	/**
	 * Kept from the intent so that showCity can try to reselect it every time the city list is
	 * rebuilt.
	 */
	String City;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		init();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		intent = getIntent();
		String Province = intent.getStringExtra("Province");
		City = intent.getStringExtra("City");
		String[] provinces = getResources().getStringArray(R.array.province_item);
		province.setAdapter(new ArrayAdapter<String>(this, R.layout.me_info_city_spinneritem, provinces));
		// indexOf gives -1 when the extra is absent or not in the list, and the spinner then stays
		// on its first province.
		int position = Arrays.asList(provinces).indexOf(Province);
		if (position >= 0) {
			province.setSelection(position);
		}
		// getSelectedItemPosition already reflects the setSelection above, so the first city list
		// matches the preselected province.
		showCity(province.getSelectedItemPosition());
		// Registered after the first fill; when the spinner later reports its selection, showCity
		// runs again for the same position.
		province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showCity(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**显示所选省的城市*/
	private void showCity(int position) {
		String[] cities = getResources().getStringArray(CITY_ITEMS[position]);
		city.setAdapter(new ArrayAdapter<String>(this, R.layout.me_info_city_spinneritem, cities));
		// Reselects the incoming city in any rebuilt list that contains that name; otherwise the
		// first city shows.
		int cityPosition = Arrays.asList(cities).indexOf(City);
		if (cityPosition >= 0) {
			city.setSelection(cityPosition);
		}
	}

	/**返回MeInfoActivity*/
	@OnClick(R.id.meinfo_cityback)
	public void meinfo_cityback(View v) {
		finish();
	}

	/**确认*/
	@OnClick(R.id.meinfo_citysure)
	public void meinfo_citysure(View v) {
		// MeInfoActivity's static text views must already be set when confirm is pressed, as they
		// are dereferenced directly.
		MeInfoActivity.provincetv.setText(province.getSelectedItem().toString());
		MeInfoActivity.citytv.setText(city.getSelectedItem().toString());
		finish();
	}
}
