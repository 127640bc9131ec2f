/*
 * Stand-in for the device-management SDK's ObleTecManager (outside code, not on any registry): it keeps the reader id
 * the app hands it, which is all the app asks of it.
 */
package com.ophone.dm.android;

import android.content.Context;

public final class ObleTecManager {

	private static ObleTecManager instance;

	// 当前阅读者ID
	private String userId;

	public static synchronized ObleTecManager getInstance(Context context) {
		if (instance == null) {
			instance = new ObleTecManager();
		}
		return instance;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
