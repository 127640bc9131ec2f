/*
 * Pulls a numeric verification code out of SMS messages carried in a received broadcast Bundle
 * under the "pdus" key. Only messages whose sender string equals serverNumber are used. For each
 * such message, the body is kept in lastSmsBody, body and separator are both converted to
 * half-width, and the first run of digits after the first separator becomes the code. Example:
 * "code：4821 ok" becomes "code:4821 ok", ':' is found at index 4, and "4821" is returned.
 */
package com.obletec.bplusc.util;

import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码解析工具类 (包含判断短信发送方号码是否与服务器端验证一致)
 */
public final class SmsCodeParser {

    public static String lastSmsBody;

    /**
     * 取出短信验证码，
     * 
     * @param bundle
     * @param serverNumber
     *            服务器端设置的号码
     * @param splitString
     *            验证码前面的分隔字符串，为null时使用全角冒号
     * @return
     */
    public static String extractIdentifyingCode(Bundle bundle, String serverNumber,
	    String splitString) {
	Object[] pduArray = (Object[]) bundle.get("pdus");
	if (pduArray != null) {
	    SmsMessage[] messages = new SmsMessage[pduArray.length];
	    for (int i = 0; i < messages.length; i++) {
		messages[i] = SmsMessage.createFromPdu((byte[]) pduArray[i]);
	    }
	    String content;
	    String splitValue = "";
	    String identifyingCode = "";
	    // Every message is checked; a later matching message replaces the code only when digits
	    // follow its separator.
	    for (SmsMessage message : messages) {

		// 获取发送方号码
		String sender = message.getOriginatingAddress();
		Logger.debug("xr", "[SMSInterceptProUtil] getIdentifyingCode sender = " + sender);
		if (sender != null) {
		    // 判断发送号码是否是服务器端设置的号码
		    if (sender.equals(serverNumber)) {
			// 接收短信内容
			content = message.getMessageBody();
			lastSmsBody = content;
			// A matching message with a null body ends the search with "", dropping any code
			// already found.
			if (lastSmsBody == null) {
			    return "";
			}
			// The default full-width colon is converted along with the body, so either colon form
			// in the message matches.
			if (splitString == null) {
			    splitValue = "：";
			} else {
			    splitValue = splitString;
			}
			Logger.debug("xr", "[SMSInterceptProUtil] getIdentifyingCode content length = "
				+ content.length());
			Logger.debug("xr", "[SMSInterceptProUtil] getIdentifyingCode featureStr = "
				+ splitValue);

			/**
			 * 在此匹配内容 -- 抓取验证码
			 */
			// 转换 全角-->半角 (字符)
			content = toHalfWidth(content);
			splitValue = toHalfWidth(splitValue);

			String splitSequence = splitValue;
			int splitLocation = -1;

			splitLocation = content.indexOf(splitSequence);

			// 如果 splitLocation 有效
			if (-1 != splitLocation) {

			    // 取出 splitSequence 之后的子字符串
			    String remainContent = content.substring(splitLocation
				    + splitSequence.length());
			    Logger.debug("xr", "[SMSInterceptProUtil] getIdentifyingCode subContent length = "
				    + remainContent.length());
			    // 使用正则表达式获取验证码
			    Matcher matcher = Pattern.compile("[0-9]+").matcher(remainContent);
			    if (matcher.find()) {
				identifyingCode = matcher.group(0);
			    }
			    Logger.debug("xr", "[SMSInterceptProUtil] getIdentifyingCode identifyingCode length = "
				    + identifyingCode.length());
			}

		    }
		}
	    }
	    return identifyingCode;
	} else {
	    return "";
	}
    }

    /**
     * 切换为半角
     * 
     * @param input
     * @return
     */
    private static String toHalfWidth(String input) {
	char c[] = input.toCharArray();
	for (int i = 0; i < c.length; i++) {
	    if (c[i] == '\u3000') {
		c[i] = ' ';
	    } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
		// Code points strictly between U+FF00 and U+FF5F shift down by 65248, so '：' (65306)
		// becomes ':' (58); the full-width space U+3000 becomes ' '.
		c[i] = (char) (c[i] - 65248);
	    }
	}
	return new String(c);
    }

    public static String getLastSmsBody() {
	return lastSmsBody == null ? "" : lastSmsBody;

    }

}
