/*
 * Holds one row's name and delete flag; this class only reads them and has no setters.
 */
package com.tellevel.iframily.util.listview;

/**
 * One row of MyListViewAdapter: a name, and delete == 0 when the row shows its delete text.
 */
public class MyInformation {
	private String name;
	private int delete;

	public String getName() {
		return name;
	}

	public int getDelete() {
		return delete;
	}
}
