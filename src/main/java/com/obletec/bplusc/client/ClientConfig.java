/*
 * Process-wide holder for the authenticated user ID, public and settable by any caller.
 */
package com.obletec.bplusc.client;

/**
 * 客户端身份：鉴权成功后的用户ID
 */
public final class ClientConfig {
	public static String userId;
}
