/*
 * Computes once and then caches an MD5 digest over every signature of the installed package,
 * encoded as lowercase hex and returned as the bytes of that text. getClientHash is synchronized,
 * so concurrent first callers share one computation.
 */
package com.obletec.bplusc.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.obletec.bplusc.util.AppContext;

import java.security.MessageDigest;

/**
 * 客户端摘要：安装包签名的MD5（十六进制文本），随鉴权请求发给服务器
 */
public final class ClientHashProvider {

	private static ClientHashProvider instance;
	private static byte[] clientHash;

	public static synchronized ClientHashProvider getInstance() {
		if (instance == null) {
			instance = new ClientHashProvider();
		}
		return instance;
	}

	public static synchronized byte[] getClientHash() {
		// An empty cached array also triggers recomputation: if the lookup throws before any digit
		// is appended, hex stays empty and the next call tries again.
		if (clientHash == null || clientHash.length == 0) {
			StringBuilder hex = new StringBuilder();
			try {
				Context context = AppContext.getContext();
				MessageDigest md = MessageDigest.getInstance("MD5");
				Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
						PackageManager.GET_SIGNATURES).signatures;
				if (signatures != null) {
					for (Signature signature : signatures) {
						md.update(signature.toByteArray());
					}
				}
				for (byte b : md.digest()) {
					// The format %02x writes each byte as two lowercase hex digits, so the 16-byte
					// MD5 digest becomes 32 characters.
					hex.append(String.format("%02x", b));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			clientHash = hex.toString().getBytes();
		}
		return clientHash;
	}
}
