/*
 * Creates orders straight through the API with addOrder, then drives MeOrdersActivity2 under
 * Robolectric. It opens the list, a row's detail, the swipe-to-delete gesture and a reload. A
 * final reload goes through an unusable proxy, so the list can only come from the cache. The
 * second test checks the empty-orders message on MeOrdersActivity2 and on the older
 * MeOrdersActivity.
 */
package com.tellevel.iframily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtilsSimple;
import com.tellevel.iframily.activity.MeOrdersActivity;
import com.tellevel.iframily.activity.MeOrdersActivity2;
import com.tellevel.iframily.activity.MeOrdersDetailActivity;
import com.tellevel.iframily.bean.UserInfo;
import com.tellevel.iframily.util.listview.MyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import javax.net.ssl.SSLContext;

/** Job 6: my orders (MeOrdersActivity2), its delete gesture and the order detail. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/** Posts an order to Order/AddOrder as ProductDetailActivity does; returns its OID. */
	static String addOrder(UserInfo u, String product) throws Exception {
		String params = "{\"PID\":1,\"ProductName\":\"" + product + "\",\"UID\":" + u.getUID() + ",\"Address\":\"广州\",\"Amount\":30.0,\"GID\":0,\"Name\":\"张三\",\"Phone\":\"8613780000601\"}";
		String json = HttpUtilsSimple.executeHttpPostJSONSSL("https://203.0.113.10/app_api/Order/AddOrder", params, SSLContext.getDefault().getSocketFactory());
		// The response's Msg object holds the new order. Its OID is returned as a string, to be
		// matched against list and detail text.
		return new Gson().fromJson(json, JsonObject.class).getAsJsonObject("Msg").get("OID").getAsString();
	}

	// Job 6: the list, a row's detail, the delete gesture, and the list from the cache without network.
	@Test
	public void ordersListDetailDeleteAndCache() throws Exception {
		UserInfo u = TestApp.login("13780000601");
		// The test expects the first-added order in the list's first row and the second one in the
		// second row.
		String keep = addOrder(u, "流量直充卡"), gone = addOrder(u, "亲友团购机");
		Activity a = Robolectric.buildActivity(MeOrdersActivity2.class).setup().get();
		TestApp.waitFor(() -> TestApp.texts(a).contains("订单号：" + gone));
		assertTrue(TestApp.texts(a).contains("购买商品：流量直充卡\n待付款"));

		// tap the first row (after the pull header): the order's detail
		MyListView lv = (MyListView) a.findViewById(R.id.me_orderslv);
		// Child 0 is the pull-to-refresh header, so the first order is child and position 1.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(MeOrdersDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(keep, detail.getStringExtra("OID"));
		Activity d = Robolectric.buildActivity(MeOrdersDetailActivity.class, detail).setup().get();
		TestApp.waitFor(() -> TestApp.texts(d).contains("流量直充卡"));
		for (String shown : new String[] { "收货人\n张三", "8613780000601", "广州", "数量\n1", "总价\n30.0", "订单号\n" + keep, "订单状态\n待付款" })
			assertTrue(shown, TestApp.texts(d).contains(shown));

		// swipe the second row sideways: it shows 删除; tapping that deletes the order
		View row = lv.getChildAt(2);
		// The vertical centre of the row, so all three touch events stay on that row.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down at x=300, a move to 150, then up at 20 with the same y make a leftward swipe of 280
		// px within 100 ms, which opens the row's delete button.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, y, 0));
		TestApp.waitFor(() -> TestApp.texts(a).contains("待付款\n删除"));
		// The row is looked up again after the swipe, and its tv_row_listview_age view is the
		// delete button clicked here.
		lv.getChildAt(2).findViewById(R.id.tv_row_listview_age).performClick();
		TestApp.waitFor(() -> TestApp.texts(a).contains("删除成功"));
		assertFalse(TestApp.texts(a).contains(gone));

		// reopened: the server's list lacks it; reopened without network: the cached list shows
		Activity b = Robolectric.buildActivity(MeOrdersActivity2.class).setup().get();
		TestApp.waitFor(() -> TestApp.texts(b).contains("订单号：" + keep));
		assertFalse(TestApp.texts(b).contains(gone));
		// This order is on the server but not in the cache written by b, so its absence from c
		// proves c showed the cached list.
		addOrder(u, "现金红包");
		ProxySelector online = ProxySelector.getDefault();
		// Every URI is routed through an HTTP proxy on the loopback host that nothing is expected
		// to serve, so the screen's requests fail as if offline.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) { return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1))); }
			public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
		});
		try {
			Activity c = Robolectric.buildActivity(MeOrdersActivity2.class).setup().get();
			TestApp.waitFor(() -> TestApp.texts(c).contains("订单号：" + keep));
			assertFalse(TestApp.texts(c).contains("现金红包"));
		} finally {
			// Restoring in finally keeps later tests online even when the wait or the assertion
			// above fails.
			ProxySelector.setDefault(online);
		}
	}

	// Job 6: a user without orders is told so; the earlier list (MeOrdersActivity) opens with its own layout.
	@Test
	public void ordersNoneAndEarlierList() throws Exception {
		TestApp.login("13780000602");
		Activity a = Robolectric.buildActivity(MeOrdersActivity2.class).setup().get();
		TestApp.waitFor(() -> TestApp.texts(a).contains("该用户没有订单信息"));
		Activity old = Robolectric.buildActivity(MeOrdersActivity.class).setup().get();
		// The older screen uses XListView under the same id where MeOrdersActivity2 uses
		// MyListView.
		assertTrue(old.findViewById(R.id.me_orderslv) instanceof com.markmao.pulltorefresh.widget.XListView);
		TestApp.waitFor(() -> TestApp.texts(old).contains("该用户没有订单信息"));
	}
}
