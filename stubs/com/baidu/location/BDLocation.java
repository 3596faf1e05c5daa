package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's result type, which no registry serves: the address and
 * city of a position fix. The app's GpsUtils fills it from Android's own LocationManager and
 * Geocoder.
 */
public class BDLocation {
	String addrStr;
	String city;

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
