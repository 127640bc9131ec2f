/*
 * Immutable pair of a rate type and its URL, built by PlayUrlParser from one PlayUrl element.
 */
package com.obletec.bplusc.presenter.parser;

/**
 * 视频的一个播放地址：码率类型（"1"、"2"、"3"）和 URL 编码的地址
 */
public class PlayUrlEntry {

	private final String rateType;
	private final String url;

	public PlayUrlEntry(String rateType, String url) {
		this.rateType = rateType;
		this.url = url;
	}

	public String getRateType() {
		return rateType;
	}

	public String getUrl() {
		return url;
	}
}
