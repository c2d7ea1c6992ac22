/*
 * Shows a message in one shared dialog that closes itself. getInstance creates or reuses the
 * static instance, and setMsg fills it from the toast layout and schedules hide. hide then
 * dismisses the dialog and clears the static state, so the next getInstance builds a fresh one.
 */
package com.tellevel.iframily.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tellevel.iframily.R;

public class AtxToast extends Dialog {
	static AtxToast toast=null;
	private static Context context = null;
	private TextView tv_msg=null;
	private static String msg="";
	public AtxToast(Context context) {
		super(context);	
		AtxToast.context=context;
	}

	public AtxToast(Context context, int theme) {
		super(context, theme);
	}

	public static AtxToast getInstance(Context contexts)
	{     
		if(toast == null)toast = new AtxToast(contexts, R.style.dialog_notransparent);
		context = toast.getContext();
		return toast;
	}

	public AtxToast setMsg(String msg)
	{
		// Inflates with the static context, so getInstance must run first. The Handler binds to
		// the calling thread's looper, so call this on the UI thread.
		View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
		tv_msg = (TextView)view.findViewById(R.id.toast_msg);
		if(tv_msg != null) tv_msg.setText(msg);
		
		setContentView(view);
	     Handler handler = new Handler();    
	     // close automatically after 30 seconds
	     handler.postDelayed(new Runnable() {    
	          public void run() {    
	        	  hide();
	          }    
	     }, 30000);  
		return toast;
	}
	public void hide()
	{
		// A delayed hide from an instance that was already replaced or hidden does nothing,
		// because toast no longer equals this.
		if(toast == this){
			dismiss();
			toast = null;
			context = null;
		}
	}

}
