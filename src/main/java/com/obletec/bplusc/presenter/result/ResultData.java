package com.obletec.bplusc.presenter.result;

import com.obletec.bplusc.presenter.model.ResponseNode;

import java.util.ArrayList;

/**
 * 一次请求的结果：结果码、XML应答和随应答下载的文件
 */
public class ResultData {

	// "0"成功，"-1"网络错误，其它为服务器返回的错误码
	public String resultCode;
	// XML应答，没有XML部分时为null
	public ResponseNode node;
	// 非XML部分（如图片）保存后的文件路径
	public ArrayList<String> files = new ArrayList<String>();
}
