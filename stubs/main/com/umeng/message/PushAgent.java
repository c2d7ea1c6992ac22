/*
 * Stand-in for Umeng push's PushAgent (com.umeng.message): there is no push service, so the agent
 * only keeps, in memory, whether push is on and the alias registered under each alias type.
 */
package com.umeng.message;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushAgent
{
	private static PushAgent instance;

	public boolean enabled;
	/** alias type -> alias */
	public final Map<String, String> aliases = new ConcurrentHashMap<String, String>();

	public static synchronized PushAgent getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable()
	{
		enabled = true;
	}

	public boolean addAlias(String alias, String aliasType) throws Exception
	{
		aliases.put(aliasType, alias);
		return true;
	}

	public boolean removeAlias(String alias, String aliasType) throws Exception
	{
		return aliases.remove(aliasType, alias);
	}
}
