/*
 * Lets the user pick a province and then one of its cities from two spinners. On save it hands the
 * choice out through the static strProvince and strCity fields and finishes. The city lists come
 * from MeInfoCityActivity.CITY_ITEMS, indexed by the province's position.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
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

/**
 * 地址 省市 选择
 *
 */
@ContentView(R.layout.me_info_address_addcity)
public class MeInfoAddressAddCityActivity extends Activity {
	/**
	 * Static, so another screen can read the choice after this one finishes. The last saved value
	 * stays across instances, and back leaves it untouched.
	 */
	public static String strProvince;
	public static String strCity;

	@ViewInject(R.id.meiaacity_province_spinner)
	Spinner province;
	@ViewInject(R.id.meiaacity_city_spinner)
	Spinner city;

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
		String[] provinces = getResources().getStringArray(R.array.province_item);
		province.setAdapter(new ArrayAdapter<String>(this, R.layout.me_info_city_spinneritem, provinces));
		// Fills the city spinner before any selection event arrives, so it is never empty at
		// start. The listener's first call for the initial selection fills the same list again.
		showCity(0);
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
		// The province position indexes CITY_ITEMS directly, so province_item and CITY_ITEMS must
		// have the same order and length.
		String[] cities = getResources().getStringArray(MeInfoCityActivity.CITY_ITEMS[position]);
		city.setAdapter(new ArrayAdapter<String>(this, R.layout.me_info_city_spinneritem, cities));
	}

	/**返回*/
	@OnClick(R.id.meinfo_addcityback)
	public void meinfo_addcityback(View v) {
		finish();
	}

	/**保存*/
	@OnClick(R.id.meinfo_addcitysave)
	public void meinfo_addcitysave(View v) {
		// Both spinners always have an adapter with items by now, so the selected items are the
		// displayed strings.
		strProvince = province.getSelectedItem().toString();
		strCity = city.getSelectedItem().toString();
		finish();
	}
}
