package com.bysf.client.httpservice.aidl;

import android.os.Bundle;

/**
 * 下载服务回调给调用方的接口
 */
public interface ICallBack {

	/**
	 * 回报请求的处理结果
	 * @param code "0" 表示已受理
	 * @param data 结果数据，"download" 下为请求本身
	 */
	void onResult(String code, Bundle data);
}
