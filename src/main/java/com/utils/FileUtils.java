package com.utils;

/**
 * Where the app keeps its own files: photos taken for the avatar, cropped avatars and other cached
 * files. ShareApplication sets it when the application starts.
 */
public class FileUtils {
	public static String sdPath;
}
