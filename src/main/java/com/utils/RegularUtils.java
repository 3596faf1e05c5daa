package com.utils;

import java.util.regex.Pattern;

public class RegularUtils {
	/**
	 * An 11-digit mainland mobile number, starting 13 to 19.
	 */
	public static boolean checkPhone(String phone) {
		return Pattern.matches("1[3-9]\\d{9}", phone);
	}

	public static boolean checkEmail(String email) {
		return Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email);
	}
}
