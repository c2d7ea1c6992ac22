/*
 * Shows one Product passed in the launching Intent under "product": its name, description and
 * price as text, and its comma-separated image URLs as a swipeable carousel. The ViewPager reports
 * a near-endless page count, and the adapter maps each page to an image by taking the position
 * modulo the image count, so swiping wraps around in both directions. A background thread steps
 * forward one page every three seconds until onDestroy sets isStop. onPageSelected keeps exactly
 * one indicator dot enabled to match the image on screen.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.bean.Product;
import com.tellevel.iframily.image.SmartImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.product_policy_detail)
public class ProductInfoActivity extends Activity implements ViewPager.OnPageChangeListener {
	
	@ViewInject(R.id.vp_product)
	private ViewPager mViewPager;
	
	/**
	 * Image URLs from splitting getProductImgs on commas; instantiateItem reads them again when it
	 * has to build a replacement view.
	 */
	private String[] imgs;
	private Product product;
	/**
	 * One view per URL, in the same order as imgs and the dots in llPointGroup; instantiateItem
	 * may swap an entry for a fresh view.
	 */
	private List<ImageView> imageViewList;
	/**
	 * Index of the dot that is currently enabled; it starts at 0 because PrepareData enables dot
	 * 0.
	 */
	private int previousPosition=0;
	/**
	 * The auto-play thread reads this on every loop; volatile so that the write from onDestroy on
	 * the UI thread is seen by that thread.
	 */
	private volatile boolean isStop=false;

	@ViewInject(R.id.product_policy_name) private TextView product_policy_name;
	@ViewInject(R.id.product_policy_dec) private TextView product_policy_dec;
	@ViewInject(R.id.product_policy_price) private TextView product_policy_price;
	@ViewInject(R.id.ll_point_group) private LinearLayout llPointGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		product =(Product)getIntent().getSerializableExtra("product");
		initData();
		
		//自动播放图片
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(!isStop){
					System.out.println("正在切换页面");
					SystemClock.sleep(3000);
					// ViewPager may only be changed on the UI thread, so the page step is posted
					// there.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// 指向下一个条目
							int position = mViewPager.getCurrentItem();
							// The start item is 1073741820 out of Integer.MAX_VALUE pages, so
							// about 1.07 billion forward steps remain before the last page.
							mViewPager.setCurrentItem(position+1);
						}
					});
				}
			}
		}).start();
	}

	//初始化数据
	private void initData() {
		product_policy_name.setText(product.getProductName());
		product_policy_dec.setText("　　"+product.getDescribes());
		product_policy_price.setText(product.getPrice()+"元");
		PrepareData();
	}
	
	@Override
	protected void onDestroy() {
		this.isStop=true;
		super.onDestroy();
	}
	
	private void PrepareData(){
		// Each comma-separated piece becomes one page and one dot, so "a,b,c" yields three images
		// and three dots.
		imgs = product.getProductImgs().split(",");
		imageViewList = new ArrayList<ImageView>();
		for(int i = 0;i<imgs.length;i++){
			SmartImageView iv = new SmartImageView(this);
			iv.setImageUrl(imgs[i]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViewList.add(iv);
			//每张图片添加一个指示点
			View view = new View(this);
			view.setBackgroundResource(R.drawable.point_background);
			// LinearLayout.LayoutParams takes raw pixels, so both the 5 by 5 size and the margin
			// of 10 are pixel values.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(5, 5);
			//设置左边距
			params.leftMargin = 10;
			view.setLayoutParams(params);
			// Only the dot for the current image is enabled; all the others stay disabled.
			view.setEnabled(false);
			llPointGroup.addView(view);
		}
		
		//设置viewpager适配器,设置监听事件
		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setOnPageChangeListener(this);	
		//高亮第0个点
		llPointGroup.getChildAt(0).setEnabled(true);
		//初始化currentItem，从中间开始以便左右循环滑动
		int position = Integer.MAX_VALUE/2 ;
		// 1073741823 - 3 = 1073741820, which divides evenly by 2, 3, 4, 5 and 6. With up to six
		// images, position % size is therefore 0, so the first image shows and matches the dot
		// enabled above.
		position = position - 3;
		System.out.println("position = "+position);
		mViewPager.setCurrentItem(position);
	}
	
	class MyPagerAdapter extends PagerAdapter{
		
		@Override
		public int getCount() {
			// Reports Integer.MAX_VALUE pages so the pager never reaches an edge; the modulo in
			// instantiateItem picks the real image.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the view from mViewPager, so the same view can be added again when its page
			// comes back.
			mViewPager.removeView((View) object);
		}

		//将imageView装入ViewPager
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int newPosition = position % imageViewList.size();
			// The pager keeps neighbouring pages alive, and a View can have only one parent.
			// Example: with two images, while page 11 is shown, pages 10 and 12 both map to index
			// 0. The second of them therefore gets a new view built from imgs, which replaces the
			// list entry.
			if (imageViewList.get(newPosition).getParent() != null) { // 不足三张图时相邻页面对应同一张图：换一个新的视图
				SmartImageView iv = new SmartImageView(ProductInfoActivity.this);
				iv.setImageUrl(imgs[newPosition]);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				imageViewList.set(newPosition, iv);
			}
			mViewPager.addView(imageViewList.get(newPosition));
			// The returned view is the key that isViewFromObject compares against.
			return imageViewList.get(newPosition);
		}
	}
		
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Maps the huge pager position back into 0..size-1; for example, 1073741821 with three
		// images gives 1.
		int newPosition = position % imageViewList.size();
		//把之前的背景设置为false
		llPointGroup.getChildAt(this.previousPosition).setEnabled(false);
		//高亮显示当前的点
		llPointGroup.getChildAt(newPosition).setEnabled(true);
		// Kept so that the next selection can disable this dot.
		this.previousPosition = newPosition;
	}
	
	@OnClick(R.id.product_back)
	public void productBackClick(View v){
		// Closes the screen; onDestroy then stops the auto-play loop.
		finish();
	}

}
