package com.pelrofen.base;

public class AppKeyUtil
{
	/**
	 * A key of 26 or more characters ends with its expiry date as yyyyMMdd; returns it as
	 * yyyy-MM-dd, e.g. "...20261231" gives "2026-12-31".
	 */
	public static String getExpireDate(String appKey)
	{
		String date = appKey.substring(appKey.length() - 8);
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
	}
}
