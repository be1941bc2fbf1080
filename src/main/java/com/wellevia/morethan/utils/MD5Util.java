/*
 * Computes MD5 digests of byte arrays and renders them as hex text; makeMD5 yields the 16-byte
 * digest, which formatMD5toHexString turns into 32 hex characters.
 */
package com.wellevia.morethan.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 生成MD5的工具类
 * 
 */
public class MD5Util {
	/**
	 * 获取字节数据的MD5值
	 * 
	 * @param byteStr
	 *            生成的字节数组
	 * @return MD5字节数组
	 */
	public static byte[] makeMD5(byte[] byteStr) {
		byte[] md5Byte = null;
		try {
			// Null or empty input skips hashing, so the method returns null rather than the digest
			// of zero bytes.
			if (null != byteStr && byteStr.length != 0) {
				MessageDigest messageDigest = null;
				try {
					messageDigest = MessageDigest.getInstance("MD5");
					md5Byte = messageDigest.digest(byteStr);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
		} finally {
		}
		return md5Byte;
	}

	/**
	 * MD5字节数组转换为HEX字符串
	 * 
	 * @param md5Byte
	 * @return
	 */
	public static String formatMD5toHexString(byte[] md5Byte, boolean isUpperCase) {
		String resultStr = "";
		if (null != md5Byte && md5Byte.length != 0) {
			StringBuffer sb = new StringBuffer();
			for (byte b : md5Byte) {
				// For a negative Byte, the formatter adds 256 under %x, so 0xAB prints as "ab",
				// not "ffffffab".
				sb.append(String.format("%02x", b));
			}
			if (isUpperCase) {
				resultStr = sb.toString().toUpperCase();
			} else
				resultStr = sb.toString();
		}
		return resultStr;
	}
}
