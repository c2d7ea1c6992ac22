/*
 * Stand-in for Umeng feedback's ConversationActivity (com.umeng.fb): a screen where the user writes
 * feedback; "send" keeps the text in memory (there is no feedback server) and closes the screen.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tellevel.iframily.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConversationActivity extends Activity
{
	/** the feedback sent, oldest first */
	public static final List<String> replies = new CopyOnWriteArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_conversation);
		final EditText content = (EditText) findViewById(R.id.umeng_fb_reply_content);
		Button send = (Button) findViewById(R.id.umeng_fb_send);
		send.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				replies.add(content.getText().toString());
				finish();
			}
		});
	}
}
