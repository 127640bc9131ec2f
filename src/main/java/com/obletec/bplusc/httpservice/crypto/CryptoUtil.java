/*
 * AES helpers in ECB mode with PKCS5 padding that exchange UTF-8 text as Base64 without line
 * breaks; encrypt takes the caller's key, while decrypt derives its key from a fixed string.
 */
package com.obletec.bplusc.httpservice.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具：AES（16字节密钥），密文为Base64文本。
 * 不带密钥的decrypt用于服务器下发的令牌，密钥为客户端包名的MD5。
 */
public final class CryptoUtil {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * The key must have a valid AES length or init throws; every failure propagates to the caller.
	 */
	public static String encrypt(String plain, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * 解密令牌，空或无法解密时返回""
	 */
	public static String decrypt(String encrypted) {
		if (encrypted == null || encrypted.length() == 0) {
			return "";
		}
		try {
			// An MD5 digest is 16 bytes, which is exactly an AES-128 key.
			byte[] key = MessageDigest.getInstance("MD5").digest("com.bysf.client".getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
