/*
 * Lazily created process-wide holder of the relogin flag. getInstance is synchronized so only one
 * instance is created.
 */
package com.obletec.bplusc.presenter.parser;

/**
 * 会话状态：是否需要重新登录
 */
public final class SessionState {

	private static SessionState instance;

	// 会话失效、需要重新登录
	public boolean reloginRequired = false;

	public static synchronized SessionState getInstance() {
		if (instance == null) {
			instance = new SessionState();
		}
		return instance;
	}
}
