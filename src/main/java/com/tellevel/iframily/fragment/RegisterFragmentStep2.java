/*
 * Runs the second registration step: it checks the typed code against "reg_temp_code", which
 * RegisterFragmentStep1 saved, and on a match hides step_content_2 and shows step_content_3.
 * Navigation runs through the activity's shared tv_gomain view. initBackButton makes it return
 * from step 3 to step 2 and then calls initBack. initBack rebinds it to return from step 2 to step
 * 1 and clear the code field. Each click therefore sets up the back action for the next step back.
 */
package com.tellevel.iframily.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tellevel.iframily.R;
import com.tellevel.iframily.helper.SharedPreferencesHelper;
import com.tellevel.iframily.widget.AppMsg;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterFragmentStep2 extends Fragment {
	
	@ViewInject(R.id.code) private EditText tv_code;
	
	@OnClick(R.id.send_code_txt)
	public void onButtonClick(View v) {
		
		String code = tv_code.getText().toString();
		// The default "" applies when step 1 never stored a code; the empty check below then makes
		// every non-empty input a mismatch.
		String code_temp = SharedPreferencesHelper.getInstance(getActivity()).getString("reg_temp_code", "");
		// Checked before the comparison so that an empty field gets its own prompt rather than the
		// error message.
		if (code == null || code.equals("")) {
			AppMsg appMsg = AppMsg.makeText(getActivity(), getString(R.string.resgister2_tips_code),AppMsg.STYLE_INFO) ;
			appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			appMsg.setDuration(2500);
			appMsg.show();
			setFocus(tv_code);
			return;
		}
		else if (!code.equals(code_temp)) {
			AppMsg appMsg = AppMsg.makeText(getActivity(), getString(R.string.resgister2_tips_error),AppMsg.STYLE_INFO) ;
			appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			appMsg.setDuration(2500);
			appMsg.show();
			setFocus(tv_code);
			return;
		}
		else{
			AppMsg appMsg = AppMsg.makeText(getActivity(), getString(R.string.resgister2_tips_success),AppMsg.STYLE_INFO) ;
			appMsg.setAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			appMsg.setDuration(1000);
			appMsg.show();
			getActivity().findViewById(R.id.step_content_2).setVisibility(View.GONE);
			getActivity().findViewById(R.id.step_content_3).setVisibility(View.VISIBLE);
			initBackButton();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.register_fragment_step2,
				container, false);
		
		ViewUtils.inject(this, rootView);
		
		return rootView;
	}
	
	/**
	 * Installed only from initBackButton's listener; clearing tv_code means a return to step 2
	 * starts with an empty field.
	 */
	private void initBack(){
		TextView back = (TextView)getActivity().findViewById(R.id.tv_gomain);
		back.setText(getString(R.string.resgister_prestep));
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().findViewById(R.id.step_content_2).setVisibility(View.GONE);
				getActivity().findViewById(R.id.step_content_1).setVisibility(View.VISIBLE);
				tv_code.setText("");
			}
		});
	}
	
	/**
	 * Replaces the back action that step 1 set, so the view now goes from step 3 to step 2.
	 */
	private void initBackButton(){
		TextView back = (TextView)getActivity().findViewById(R.id.tv_gomain);
		back.setText(getString(R.string.resgister_prestep));
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().findViewById(R.id.step_content_3).setVisibility(View.GONE);
				getActivity().findViewById(R.id.step_content_2).setVisibility(View.VISIBLE);
				initBack();
			}
		});
	}
	
	/**
	 * Shows the keyboard once, 998 ms after focusing, and then cancels the timer so its thread
	 * ends.
	 */
	private void setFocus(final EditText editText){
		editText.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
			InputMethodManager inputManager = (InputMethodManager) editText.getContext()  
	                    .getSystemService(Context.INPUT_METHOD_SERVICE);  
			inputManager.showSoftInput(editText, 0);
			timer.cancel();
			}
		}, 998);
	}

}
