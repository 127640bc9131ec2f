/*
 * Handler bound to the main looper that leaves every message unhandled.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Looper;

/**
 * 不处理任何消息的Handler
 */
final class EmptyHandler extends Handler {

	EmptyHandler(LocalMainActivity activity) {
		super(Looper.getMainLooper());
	}
}
