/*
 * Both entry points go through doFinal, which builds a new Cipher on each call from the hex key
 * and turns any failure into null.
 */
package com.lansavio.codec.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB加解密，秘钥为16进制字符串（32位即16字节秘钥）
 */
public class AESUtil {

	/**
	 * 解密，不去除填充（调用方按明文前2字节的长度截取）；无法解密时返回null
	 */
	public static byte[] decrypt(byte[] data, String key) {
		return doFinal(Cipher.DECRYPT_MODE, "AES/ECB/NoPadding", data, key);
	}

	/**
	 * PKCS7填充后加密；无法加密时返回null
	 */
	public static byte[] encryptPKCS7(byte[] data, String key) {
		// AES的块长16字节，PKCS5与PKCS7填充相同
		return doFinal(Cipher.ENCRYPT_MODE, "AES/ECB/PKCS5Padding", data, key);
	}

	private static byte[] doFinal(int mode, String transformation, byte[] data, String key) {
		// Any exception is swallowed and reported as null, such as a key that does not decode to
		// 16, 24 or 32 bytes, or decrypt input that is not a multiple of 16 bytes.
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(mode, new SecretKeySpec(ByteUtils.hexStrToBytes(key), "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
