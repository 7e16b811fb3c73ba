/*
 * Hashes a string's default-charset bytes with a named MessageDigest algorithm, or SHA-256 when
 * none is given, and renders the digest as lowercase hex through bytes2Hex.
 */
package com.pelrofen.sdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringEncrypt {

	/**
	 * 计算字符串摘要
	 * 
	 * @param strSrc
	 *            原字符串
	 * @param method
	 *            摘要算法名称，参考MessageDigest标准JAVA算法名称，为空时使用SHA-256
	 * @return 摘要的十六进制字符串，算法不存在时返回null
	 */
	public static String Encrypt(String strSrc, String method) {
		MessageDigest md = null;
		String strDes = null;

		byte[] bt = strSrc.getBytes();
		try {
			if (method == null || method.equals("")) {
				md = MessageDigest.getInstance("SHA-256");//默认使用
			} else {
				md = MessageDigest.getInstance(method);
			}
			md.update(bt);
			strDes = bytes2Hex(md.digest()); // to HexString
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		return strDes;
	}

	public static String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			// Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff"; a
			// single-digit result like "a" gets a leading "0", so every byte takes two characters.
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}
}
