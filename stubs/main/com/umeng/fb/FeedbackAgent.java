/*
 * Stand-in for Umeng feedback's FeedbackAgent (com.umeng.fb): there is no feedback server, so there
 * are no replies to fetch and sync() does nothing. The feedback itself is written in
 * ConversationActivity.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent
{
	public FeedbackAgent(Context context)
	{
	}

	public void sync()
	{
	}
}
