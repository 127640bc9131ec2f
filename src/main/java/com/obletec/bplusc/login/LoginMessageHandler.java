/*
 * Dispatches answers to the login requests by message code, handing each ResultData to the
 * matching LoginModel step. The authentication answer (101) can also open the upgrade prompt. The
 * user-info answer (104) stores the phone number in AccountPrefs, and a successful bookmark upload
 * (105) calls sendBookmarkUpdate. Code 107 passes on the arg1 flag that SmsAckStore.register
 * sends: 0 when records are pending, -1 when not. Other codes are dropped.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.preferences.AccountPrefs;
import com.obletec.bplusc.presenter.result.ResultData;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;

/**
 * 登录相关请求的应答：鉴权101、配置102、令牌103、用户信息104、书签上传105、短信确认107
 */
final class LoginMessageHandler extends Handler {

	LoginMessageHandler(LoginModel loginModel) {
		model = loginModel;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
			case 101: {
				ResultData result = (ResultData) message.obj;
				// Kept to see whether handleAuthenticateResult produced a new AuthResult; the
				// upgrade prompt below is shown only when the object changed, so an unchanged
				// result does not prompt again.
				AuthResult previous = model.authResult;
				// 应答正文保存在文件中
				String filePath = result.files.isEmpty() ? null : result.files.get(0);
				LoginModel.handleAuthenticateResult(model, result.resultCode, filePath);
				AuthResult authResult = model.authResult;
				// 服务器有新版本：强制升级或未被忽略的可选升级
				if (authResult != previous && "0".equals(result.resultCode) && authResult.hasNewVersion()
						&& (AppConfig.isMandatoryUpdate() || !AppConfig.isUpgradeIgnored())) {
					// Mode 2 is passed for a mandatory update and 3 for an optional one.
					LoginModel.showUpgrade(model, AppConfig.isMandatoryUpdate() ? 2 : 3, authResult.getUpgradeUrl());
				}
				break;
			}
			case 102: {
				ResultData result = (ResultData) message.obj;
				LoginModel.handleGetDescription(model, result.resultCode, result.node);
				break;
			}
			case 103: {
				ResultData result = (ResultData) message.obj;
				LoginModel.handleGetToken(model, result.resultCode, result.node);
				break;
			}
			case 104: {
				// 用户信息：保存手机号
				ResultData result = (ResultData) message.obj;
				if ("0".equals(result.resultCode) && result.node != null) {
					ArrayList<XmlNode> msisdn = result.node.getNodes("Response.UserInfoRsp.msisdn");
					// The saved number is replaced only when the first msisdn node exists and has
					// a non-null value.
					if (!msisdn.isEmpty() && msisdn.get(0).getValue() != null) {
						AccountPrefs.setMsisdn(msisdn.get(0).getValue());
					}
				}
				break;
			}
			case 105: {
				// 本地书签已上传到新用户的云端，刷新书架
				ResultData result = (ResultData) message.obj;
				if ("0".equals(result.resultCode)) {
					model.sendBookmarkUpdate();
				}
				break;
			}
			case 107:
				LoginModel.handleSmsAckResult(message.arg1);
				break;
			default:
				break;
		}
	}

	final LoginModel model;
}
