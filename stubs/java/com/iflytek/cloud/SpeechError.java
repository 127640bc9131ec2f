/*
 * Stand-in for the speech SDK's error (com.iflytek.cloud, not on any registry): an error code and
 * its description, handed to SynthesizerListener.onCompleted.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	/** 无网络 */
	public static final int ERROR_NO_NETWORK = 20001;

	private final int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return getMessage();
	}
}
