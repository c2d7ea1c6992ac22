/*
 * Names the keys under which cached data is stored, one per list or value, each starting with
 * cache. Every key must stay distinct, or two kinds of data would overwrite each other in the same
 * cache.
 */
package com.tellevel.iframily.helper;

public class ConfigCache {

	public static final String CACHE_KEY_GROUPLIST = "cache.grouplist";
	public static final String CACHE_KEY_REDINFOLIST = "cache.redinfolist";
	public static final String CACHE_KEY_TOTALSCORE = "cache.totalscore";
	public static final String CACHE_KEY_GROUPINVITE = "cache.groupinvite";
	public static final String CACHE_KEY_MEMBERSBYGIDLIST = "cache.membersbygid";
	public static final String CACHE_KEY_REDCOUNT = "cache.redcount";
	public static final String CACHE_KEY_REDLIST = "cache.redlist";
	public static final String CACHE_KEY_PRODUCTLIST = "cache.productlist";
	public static final String CACHE_KEY_ORDERLIST = "cache.orderlist";
	public static final String CACHE_KEY_CARDLIST = "cache.cardlist";
	
}
