/*
 * Turns a server reply string into a service list: it returns null when the input is null, is not
 * valid JSON or has no "Msg" array, and otherwise returns a new empty list.
 */
package com.tellevel.iframily.download;

import com.tellevel.iframily.bean.SerCardListBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 返回数据解析类
 */
public class JsonDataParse {

	public static List<SerCardListBean>  getServiceList(String str){
		List<SerCardListBean> serlist = null;
		if(str!=null){
			try {
				JSONObject json = new JSONObject(str);
				// only checks that the "Msg" array is present; its items are not read
				json.getJSONArray("Msg");
				if (serlist == null) {
					serlist = new ArrayList<SerCardListBean>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return serlist;
		
	}
	
	
	
}
