/*
 * Hosts two red-packet tabs, recharge and other, and swaps the matching fragment into
 * R.id.fragment_place. onCreate only wires the views and the back button, so no fragment is shown
 * until selectFrag runs. Each fragment is created on its first selection and reused afterwards.
 * The chosen tab is coloured lightorange and the other white.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.tellevel.iframily.R;
import com.tellevel.iframily.fragment.MeRedBagFragmentOne;
import com.tellevel.iframily.fragment.MeRedBagFragmentTwo;

public class MeRedbagActivity2 extends Activity {
	
	private RelativeLayout recharge_redbag;
	private RelativeLayout other_redbag;
	private RelativeLayout redbag_back;
	
	private MeRedBagFragmentOne fOne; //充值红包
	private MeRedBagFragmentTwo fTwo; //其它红包
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_redbag2_main);
        
        recharge_redbag = (RelativeLayout) findViewById(R.id.recharge_redbag);
        other_redbag = (RelativeLayout) findViewById(R.id.other_redbag);
        
        redbag_back = (RelativeLayout) findViewById(R.id.meredbag_back_main);
		redbag_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	
    }
	
	/**
	 * Any view other than other_redbag is treated as the recharge tab.
	 */
	public void selectFrag(View view) {
        Fragment fr;
        if(view == findViewById(R.id.other_redbag)) {//“其它类型”被点击
            other_redbag.setBackgroundColor(getResources().getColor(R.color.lightorange));
            recharge_redbag.setBackgroundColor(getResources().getColor(R.color.white));
            if(fTwo != null) {
                fr = fTwo;
            } else {
                // 初始化FragmentF2
                fTwo = new MeRedBagFragmentTwo();
                fr = fTwo;
            }
        } else{//“充值类型”被点击
        	recharge_redbag.setBackgroundColor(getResources().getColor(R.color.lightorange));
        	other_redbag.setBackgroundColor(getResources().getColor(R.color.white));
            if(fOne != null) {
                fr = fOne;
            } else {
                // 初始化FragmentF1
                fOne = new MeRedBagFragmentOne();
                fr = fOne;
            }
        }
        FragmentManager fm = getFragmentManager();
        // 开启Fragment事务
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // 替换位于fragment_place容器中的Fragment
        fragmentTransaction.replace(R.id.fragment_place, fr);
        // 提交修改
        fragmentTransaction.commit();
    }
}
