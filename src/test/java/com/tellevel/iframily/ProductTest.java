/*
 * Covers the product screens under Robolectric, with SystemClock.sleep shadowed so banner loops do
 * not block the main thread. The first test seeds an address, a group and the cached product list
 * through the API. It then opens ProductDetailActivity, picks colour, model, package, area and
 * address through pick, and submits an order that must appear in the orders list. The others check
 * ProductInfoActivity's text and banner, banners of two and six images, and the colours picker
 * before any data is loaded.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtilsSimple;
import com.lidroid.xutils.cache.ACache;
import com.tellevel.iframily.activity.MeOrdersActivity2;
import com.tellevel.iframily.activity.ProductDetailActivity;
import com.tellevel.iframily.activity.ProductInfoActivity;
import com.tellevel.iframily.bean.APIResult;
import com.tellevel.iframily.bean.Product;
import com.tellevel.iframily.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import javax.net.ssl.SSLContext;

/** Product detail with its pickers and order and product info. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProductTest.DeviceSleep.class)
public class ProductTest {

	/** SystemClock.sleep blocks off the main thread, as on a device: the banners' loops then turn every 2-3 s instead of flooding the main looper. */
	@Implements(SystemClock.class)
	public static class DeviceSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			// On the main looper the fake clock is advanced instead of blocking, so code that
			// sleeps there moves time on without stalling the test; other threads really sleep.
			if (Looper.myLooper() == Looper.getMainLooper())
				ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
			else
				try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		}
	}

	private static String post(String api, String json) throws Exception {
		return HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/" + api, json, SSLContext.getDefault().getSocketFactory());
	}

	/** Clicks the detail screen's row, opens the screen it starts, and picks the list's item at position. */
	private static Activity pick(Activity detail, int row, int list, int position) throws Exception {
		detail.findViewById(row).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		// The picker class comes from the started intent, so one helper serves every row, and
		// building with that intent passes the extras on.
		Activity picker = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		ListView lv = (ListView) picker.findViewById(list);
		// Items arrive asynchronously; the wait ends once the adapter holds the wanted position.
		TestApp.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > position);
		// A fresh item view is taken from the adapter, so the clicked item need not be laid out on
		// screen.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		assertTrue(picker.isFinishing());
		return picker;
	}

	// Job 8: product detail from GroupMembersActivity's cache: banner, price, the four pickers, the address, the order.
	@Test
	public void productDetailPickersAddressAndOrder() throws Exception {
		UserInfo user = TestApp.login("13720000010");
		// This address becomes the address picker's entry at position 0.
		post("User/AddUserAddressInfo", "{\"UID\":" + user.getUID() + ",\"Province\":\"广东省\",\"City\":\"广州市\",\"Area\":\"天河路1号\",\"Code\":\"510000\",\"Name\":\"王五\",\"Phone\":\"13720000010\"}");
		// The GID from the response's Msg is passed to the detail screen so the order is placed
		// for this group.
		int gid = JsonParser.parseString(post("Group/AddGroup", "{\"PID\":2,\"UID\":" + user.getUID() + ",\"GroupName\":\"王五的团\",\"Describe\":\"\",\"UserName\":\"王五\"}"))
				.getAsJsonObject().getAsJsonObject("Msg").get("GID").getAsInt();
		// the cache entry as GroupMembersActivity writes it (its keys renamed, kept 6 hours)
		String info = post("Product/GetProductInfo", "{\"PID\":2}").replaceFirst("颜色", "colors").replaceFirst("套餐", "taocan").replaceFirst("机型", "models").replace("地区", "country");
		// 21600 seconds is six hours.
		ACache.get(RuntimeEnvironment.getApplication()).put("cache.productlist", info, 21600);
		String imageURLs = new Gson().<APIResult<Product>>fromJson(info, new TypeToken<APIResult<Product>>() {}.getType()).getMsg().getProductImgs();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("imageURLs", imageURLs).putExtra("qytprice", 1799.0).putExtra("PID", 2).putExtra("GID", gid);
		ActivityController<ProductDetailActivity> screen = Robolectric.buildActivity(ProductDetailActivity.class, open).setup();
		ProductDetailActivity detail = screen.get();
		TestApp.waitFor(() -> TestApp.texts(detail).contains("亲友团购机"));
		// The product's list price and the 1799.0 group price passed as qytprice must both be
		// shown.
		assertTrue(TestApp.texts(detail).contains("￥1999.0\n") && TestApp.texts(detail).contains("￥1799.0\n"));
		LinearLayout dots = (LinearLayout) detail.findViewById(R.id.ll_point_group);
		assertEquals(5, dots.getChildCount());
		int lit = 0;
		// Counts the enabled dots: exactly one, the current picture's, must be lit.
		for (int i = 0; i < 5; i++) lit += dots.getChildAt(i).isEnabled() ? 1 : 0;
		assertEquals(1, lit);

		// The positions picked here decide the texts checked after the address pick, so both must
		// change together.
		pick(detail, R.id.basic_colors, R.id.product_detail_colorslv, 1);
		pick(detail, R.id.basic_models, R.id.product_detail_modelslv, 1);
		pick(detail, R.id.basic_packages, R.id.product_detail_packageslv, 0);
		pick(detail, R.id.basic_areas, R.id.product_detail_areaslv, 2);
		Activity addresses = pick(detail, R.id.basic_address, R.id.product_detail_addresslv, 0);
		assertTrue(TestApp.texts(addresses).contains("王五\n13720000010\n广东省\n广州市\n天河路1号"));
		String shown = TestApp.texts(detail);
		assertTrue(shown, shown.contains("广东省广州市天河路1号\n") && shown.contains("黑色\n") && shown.contains("32G\n")
				&& shown.contains("58元套餐\n") && shown.contains("南宁\n"));

		detail.findViewById(R.id.shoppingcart_submit).performClick();
		// Order success is shown only as a toast, so the latest toast text is polled.
		TestApp.waitFor(() -> "订单已生成".equals(ShadowToast.getTextOfLatestToast()));
		// the order is on the user's order list
		MeOrdersActivity2 orders = Robolectric.buildActivity(MeOrdersActivity2.class).setup().get();
		TestApp.waitFor(() -> TestApp.texts(orders).contains("购买商品：亲友团购机"));
		// Destroying the controller ends the detail screen before the next test runs.
		screen.destroy();
	}

	// Job 9: product info opened with a product: name, description, price, image banner with dots; back.
	@Test
	public void productInfoShowsProduct() throws Exception {
		TestApp.backend();
		APIResult<Product> r = new Gson().fromJson(post("Product/GetProductInfo", "{\"PID\":1}"), new TypeToken<APIResult<Product>>() {}.getType());
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductInfoActivity.class).putExtra("product", r.getMsg());
		ActivityController<ProductInfoActivity> screen = Robolectric.buildActivity(ProductInfoActivity.class, open).setup();
		ProductInfoActivity info = screen.get();
		String shown = TestApp.texts(info);
		assertTrue(shown, shown.contains("流量直充卡\n") && shown.contains("30.0元\n") && shown.contains("　　全国通用流量直充，即充即到。\n"));
		assertEquals(5, ((ViewGroup) info.findViewById(R.id.ll_point_group)).getChildCount());
		assertTrue(((ViewPager) info.findViewById(R.id.vp_product)).getChildCount() > 0);
		info.findViewById(R.id.product_back).performClick();
		assertTrue(info.isFinishing());
		screen.destroy();
	}

	// Job 8: banners of two or six pictures open and turn through them; before the product's data is there, 颜色 opens an empty list
	@Test
	public void productBannersOfAnyCountAndPickerBeforeData() throws Exception {
		TestApp.backend();
		String img = "http://203.0.113.10/img/product1";
		// The regex replaces the whole quoted ProductImgs value with two URLs, giving a two-image
		// banner.
		APIResult<Product> r = new Gson().fromJson(post("Product/GetProductInfo", "{\"PID\":1}").replaceFirst("\"ProductImgs\":\"[^\"]*\"", "\"ProductImgs\":\"" + img + "a.png," + img + "b.png\""),
				new TypeToken<APIResult<Product>>() {}.getType());
		ActivityController<ProductInfoActivity> info = Robolectric.buildActivity(ProductInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductInfoActivity.class).putExtra("product", r.getMsg())).setup();
		assertEquals(2, ((ViewGroup) info.get().findViewById(R.id.ll_point_group)).getChildCount());
		ViewPager pictures = (ViewPager) info.get().findViewById(R.id.vp_product);
		pictures.setCurrentItem(pictures.getCurrentItem() + 1); // as the banner turns
		// After one turn the pager is expected to hold three child views, although only two
		// pictures are given.
		assertEquals(3, pictures.getChildCount());
		info.get().finish();
		info.destroy();

		for (String urls : new String[] { img + "a.png," + img + "b.png", img + "a.png," + img + "b.png," + img + "c.png," + img + "d.png," + img + "e.png," + img + "f.png" }) {
			Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("imageURLs", urls).putExtra("qytprice", 28.0);
			ActivityController<ProductDetailActivity> screen = Robolectric.buildActivity(ProductDetailActivity.class, open).setup();
			ProductDetailActivity detail = screen.get();
			ViewPager banner = (ViewPager) detail.findViewById(R.id.viewpager);
			LinearLayout dots = (LinearLayout) detail.findViewById(R.id.ll_point_group);
			// One dot per comma-separated URL: the two lists give 2 and 6.
			int count = urls.split(",").length;
			assertEquals(count, dots.getChildCount());
			// count - 1 turns reach the last picture, whose dot must then be enabled.
			for (int i = 1; i < count; i++)
				banner.setCurrentItem(banner.getCurrentItem() + 1);
			assertTrue(dots.getChildAt(count - 1).isEnabled());
			// No PID or GID and no seeded cache: the colours picker opened now must list zero
			// items.
			detail.findViewById(R.id.basic_colors).performClick();
			Intent colors = shadowOf(detail).getNextStartedActivity();
			Activity picker = Robolectric.buildActivity(Class.forName(colors.getComponent().getClassName()).asSubclass(Activity.class), colors).setup().get();
			assertEquals(0, ((ListView) picker.findViewById(R.id.product_detail_colorslv)).getAdapter().getCount());
			detail.finish();
			screen.destroy();
		}
	}

	/**
	 * Searches depth first and returns the first TextView whose whole text equals text, or null if
	 * there is none.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}
}
