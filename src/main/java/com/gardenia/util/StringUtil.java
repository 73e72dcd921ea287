/*
 * Compares two strings, treating two nulls as equal and one null as different.
 */
package com.gardenia.util;

public final class StringUtil {

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
