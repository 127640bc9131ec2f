/*
 * Base for server requests. sendRequest cancels any earlier request, encodes the Bundle as a form
 * body, and runs an HttpResponseTask on a new thread against the base url plus getRequestName. A
 * PresenterHandler on the main looper calls onPart for each saved response part and onFinish at
 * the end. onPart fills the shared result, with XML into node and other parts into files. onFinish
 * settles the result code and calls the subclass's onResult.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obletec.bplusc.httpservice.config.HttpServiceConfig;
import com.obletec.bplusc.httpservice.download.HttpResponseTask;
import com.obletec.bplusc.presenter.model.ResponseNode;
import com.obletec.bplusc.presenter.result.ResultData;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 所有请求Presenter的基类：把参数发到服务器上的getRequestName()，应答解析后在主线程交给onResult
 */
public abstract class AbsPresenter {

	// 退出程序时关闭，之后的请求不再发出，未到的应答也不再交付
	static boolean enabled = true;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	// 调用方接收结果的Handler
	protected final Handler handler;
	HttpResponseTask task;
	ResultData result;

	protected AbsPresenter(Handler handler) {
		this.handler = handler;
	}

	/** 服务器上的请求名（路径），如"auth" */
	protected abstract String getRequestName();

	/** 应答到达或请求失败时在主线程调用，子类把结果发给handler */
	protected abstract void onResult(ResultData result);

	/**
	 * 发出请求。bundle的每个值作为表单参数（ArrayList为同名的多个参数），
	 * "headers"下的HashMap作为HTTP请求头。之前未完成的请求被取消。
	 */
	public void sendRequest(Bundle bundle) {
		if (!enabled) {
			return;
		}
		// The earlier task is cancelled before result is replaced below, so only the new request
		// fills the new ResultData.
		destroy();
		StringBuilder body = new StringBuilder();
		HashMap<String, String> headers = null;
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				if ("headers".equals(key)) {
					// The headers entry is not sent as a form parameter; its value must be a
					// HashMap<String, String> for this cast.
					headers = (HashMap<String, String>) value;
				} else if (value instanceof ArrayList) {
					// Example: key id with the list [a, b] adds id=a&id=b.
					for (Object item : (ArrayList) value) {
						appendParam(body, key, item);
					}
				} else {
					appendParam(body, key, value);
				}
			}
		}
		result = new ResultData();
		// The main looper makes the part and finish callbacks, and so onResult, run on the UI
		// thread, whichever thread the task runs on.
		PresenterHandler resultHandler = new PresenterHandler(this, Looper.getMainLooper());
		task = new HttpResponseTask(HttpServiceConfig.getBaseUrl() + "/" + getRequestName(), body.toString(),
				headers, resultHandler);
		resultHandler.task = task;
		new Thread(task).start();
	}

	private static void appendParam(StringBuilder body, String key, Object value) {
		try {
			// The separator goes only between parameters: x=1 and y=2 give x=1&y=2, in the
			// Bundle's key order.
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 always exists
		}
	}

	/** 取消未完成的请求，其结果不再交付 */
	public void destroy() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/** 一个应答部分已保存为文件 */
	final void onPart(Bundle part) {
		String path = part.getString("filename");
		if (part.getBoolean("isXML")) {
			try {
				result.node = new ResponseNode(XmlNode.parse(path));
			} catch (Exception e) {
				// 无法解析的XML当作网络错误
				result.resultCode = "-1";
			}
		} else {
			// Non-XML parts are listed in arrival order; LoginMessageHandler takes the first as
			// the authentication body.
			result.files.add(path);
		}
	}

	/** 请求结束：code为应答的结果码，失败时为"-1" */
	final void onFinish(String code) {
		task = null;
		// 无法解析的XML已记为"-1"
		if (result.resultCode == null) {
			result.resultCode = code;
		}
		onResult(result);
	}
}
