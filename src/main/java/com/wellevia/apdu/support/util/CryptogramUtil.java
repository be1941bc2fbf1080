/*
 * Encrypts or decrypts byte arrays with single DES or triple DES through the javax.crypto Cipher,
 * in ECB or CBC mode, with PKCS5 padding or none. Each method builds a SecretKeySpec from the
 * caller's key and picks a transformation string such as "DESede/CBC/NoPadding". It then
 * initialises the cipher, logs the input and output lengths and runs one doFinal. The triple-DES
 * methods widen the key to 24 bytes first, while the single-DES ones keep only its first 8 bytes;
 * cipher failures are printed and returned as null.
 */
package com.wellevia.apdu.support.util;

import com.wellevia.apdu.support.util.ArgumentDescriber;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptogramUtil {
	private static final String logTag =Util.class.getSimpleName();
	public static final String ALGORITHM_DES = "DES";
	public static final String ALGORITHM_3DES = "DESede";

	/**
	 * Shared by every CBC call that passes a null iv; the public array is used as is, so writing
	 * into it changes that default for all such calls.
	 */
	public static final byte[] DEFAULT_CBC_IV = { 0, 0, 0, 0, 0, 0, 0, 0 };
	
	
	
	
	public static byte[] des3ECB(boolean isEncode, byte[] src, byte[] keyValue,boolean isPadding) {

		if (src == null || keyValue == null)
			return null;

		byte[] key = new byte[24];

		// 8 or 16 byte keys are expanded to a 24 byte key (K1 K2 K1)
		switch (keyValue.length) {
		case 8:
			System.arraycopy(keyValue, 0, key, 0, 8);
			System.arraycopy(keyValue, 0, key, 16, 8);
			break;

		case 16:
			System.arraycopy(keyValue, 0, key, 0, 16);
			System.arraycopy(keyValue, 0, key, 16, 8);
			break;

		default:
			// Other lengths are used unchanged, so only a 24-byte key passes the check below; a
			// 12- or 32-byte key makes the method return null.
			key = keyValue;
			break;
		}

		if (key.length != 24)
			return null;

		SecretKey deskey = new SecretKeySpec(key, 0, key.length,
				ALGORITHM_3DES);

		try {
			// With NoPadding the input length must be a multiple of 8, otherwise doFinal throws
			// and null is returned; with PKCS5Padding, encrypting 10 bytes yields 16 and
			// encrypting 16 yields 24.
			Cipher cipher = Cipher.getInstance(ALGORITHM_3DES + "/ECB"+(isPadding? "/PKCS5Padding":"/NoPadding" ));

			cipher.init((isEncode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE),
					deskey);
			ArgumentDescriber.log(logTag, " src[" + src.length + "]");
			byte[] retByte =cipher.doFinal(src);
			ArgumentDescriber.log(logTag, " retByte[" + retByte.length + "]");
			return retByte;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null result here and a null from the early returns look the same, so the caller cannot
		// tell which step failed.
		return null;

	}

	
	
	

	/**
	 * 3DES CBC 加解密数据操作
	 * 
	 * @param isEncode
	 *            true: 数据加密 false: 数据解密
	 * @param src
	 *            原始数据
	 * @param keyValue
	 *            秘钥 8字节 16字节 或24字节均可
	 * @param iv
	 *            CBC vector 传null时，使用 DEFAULT_CBC_IV
	 * @return 3des CBC 加解密后的数据
	 */
	public static byte[] des3CBC(boolean isEncode, byte[] src, byte[] keyValue,
			byte[] iv,boolean isPadding) {

		if (src == null || keyValue == null)
			return null;

		byte[] key = new byte[24];

		switch (keyValue.length) {
		case 8:
			System.arraycopy(keyValue, 0, key, 0, 8);
			System.arraycopy(keyValue, 0, key, 16, 8);
			break;

		case 16:
			System.arraycopy(keyValue, 0, key, 0, 16);
			System.arraycopy(keyValue, 0, key, 16, 8);
			break;

		default:
			key = keyValue;
			break;
		}

		if (key.length != 24)
			return null;

		SecretKey deskey = new SecretKeySpec(key, 0, key.length, ALGORITHM_3DES);

		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM_3DES + "/CBC"+(isPadding? "/PKCS5Padding":"/NoPadding" ));

			// A supplied iv must be 8 bytes, the DES block size, or init throws and null is
			// returned.
			IvParameterSpec ips = new IvParameterSpec(iv == null ? DEFAULT_CBC_IV
					: iv);

			cipher.init((isEncode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE),
					deskey, ips);
			
			ArgumentDescriber.log(logTag, " src[" + src.length + "]");
			byte[] retByte =cipher.doFinal(src);
			ArgumentDescriber.log(logTag, " retByte[" + retByte.length + "]");
			return retByte;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * 单DES CBC 加解密数据操作
	 * 
	 * @param isEncode
	 *            true: 数据加密 false: 数据解密
	 * @param src
	 *            原始数据
	 * @param keyValue
	 *            秘钥 至少8字节，只使用前8字节
	 * @param iv
	 *            CBC vector 传null时，使用 DEFAULT_CBC_IV
	 * @return des CBC 加解密后的数据
	 */
	public static byte[] desCBC(boolean isEncode, byte[] src, byte[] keyValue,
			byte[] iv,boolean isPadding) {

		byte[] copyKey = new byte[8];
		// This copy runs outside the try block, so a null key or one shorter than 8 bytes throws
		// to the caller instead of giving null; bytes after the eighth are ignored.
		System.arraycopy(keyValue, 0, copyKey, 0, 8);

		try {
			SecretKey deskey = new SecretKeySpec(copyKey, ALGORITHM_DES);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES + "/CBC"+(isPadding? "/PKCS5Padding":"/NoPadding" ));

			IvParameterSpec ips = new IvParameterSpec(iv == null ? DEFAULT_CBC_IV
					: iv);

			if (isEncode)
				cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
			else
				cipher.init(Cipher.DECRYPT_MODE, deskey, ips);

			
			ArgumentDescriber.log(logTag, " src[" + src.length + "]");
			
			byte[] retByte =cipher.doFinal(src);
			
			ArgumentDescriber.log(logTag, " retByte[" + retByte.length + "]");
			
			return retByte;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	

	/**
	 * 单DES ECB 加解密数据操作
	 * 
	 * @param isEncode
	 *            true: 数据加密 false: 数据解密
	 * @param src
	 *            原始数据
	 * @param keyValue
	 *            秘钥 至少8字节，只使用前8字节
	 * @return des ECB 加解密后的数据
	 */
	public static byte[] desECB(boolean isEncode, byte[] src, byte[] keyValue,boolean isPadding) {

		byte[] copyKey = new byte[8];
		// Same key handling as desCBC: only the first 8 bytes are used, and a short or null key
		// throws to the caller.
		System.arraycopy(keyValue, 0, copyKey, 0, 8);

		try {
			SecretKey deskey = new SecretKeySpec(copyKey, ALGORITHM_DES);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES + "/ECB"+(isPadding? "/PKCS5Padding":"/NoPadding" ));

			if (isEncode)
				cipher.init(Cipher.ENCRYPT_MODE, deskey);
			else
				cipher.init(Cipher.DECRYPT_MODE, deskey);
			
			ArgumentDescriber.log(logTag, " src[" + src.length + "]");
			byte[] retByte =cipher.doFinal(src);
			ArgumentDescriber.log(logTag, " retByte[" + retByte.length + "]");
			return retByte;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}
	

}
