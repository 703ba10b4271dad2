package com.talmezo.common;

/**
 * Texts that the code asks for by key. An unknown key is returned as it is.
 */
public class L {

	public static String getText(String key) {
		if ("failedtoconnectgoogle".equals(key)) {
			return "Failed to connect to Google Play. Please try again later.";
		}
		return key;
	}
}
