package com.utils;

public class Urls {
	/** BaseFragment's default list address, for lists that fetch no other. */
	public static String list_url = "http://api.events.example/api/list/";
}
