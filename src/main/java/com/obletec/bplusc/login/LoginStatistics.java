/*
 * Collects SMS-login statistics in four named records held by one lazily created instance. Callers
 * fill a Record through its setters, in any order, then call save or commit. save appends the
 * fields as one XML line to the pending file in SmsAckStore.ackDir. clear replaces the login,
 * token and result records but keeps the timer record; SmsAckStore.clearPending calls it.
 */
package com.obletec.bplusc.login;

import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 短信登录统计：登录记录、令牌记录、结果记录和计时记录。
 * 保存的记录追加到待确认文件smsDirectloginAck001.xml，经SmsAckStore确认后上报。
 */
final class LoginStatistics {

	/**
	 * Created on the first getInstance call; that method is synchronized, so two threads cannot
	 * each create an instance.
	 */
	private static LoginStatistics instance;

	private Record loginRecord = new Record("LoginRecord");
	private Record tokenRecord = new Record("TokenRecord");
	private Record resultRecord = new Record("ResultRecord");
	private Record timerRecord = new Record("TimerRecord");

	static synchronized LoginStatistics getInstance() {
		if (instance == null) {
			instance = new LoginStatistics();
		}
		return instance;
	}

	/**
	 * 当前时间yyyyMMddHHmmss，最后两位为秒
	 */
	static String currentTime() {
		// A new formatter per call because SimpleDateFormat is not thread-safe; the time is in the
		// default time zone, e.g. 14:05:09 ends the string with 140509.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	Record getLoginRecord() {
		return loginRecord;
	}

	Record getTokenRecord() {
		return tokenRecord;
	}

	Record getResultRecord() {
		return resultRecord;
	}

	Record getTimerRecord() {
		return timerRecord;
	}

	/**
	 * 开始新的统计，丢弃未保存的记录
	 */
	void clear() {
		// timerRecord is not replaced, so a start time saved with recordTime survives clear.
		loginRecord = new Record("LoginRecord");
		tokenRecord = new Record("TokenRecord");
		resultRecord = new Record("ResultRecord");
	}

	/**
	 * 一条统计记录：按设置的先后保存各字段
	 */
	static final class Record {
		private final String name;
		/**
		 * LinkedHashMap keeps the order in which each key was first put, so elements are written
		 * in that order; setting a key again replaces its value in place.
		 */
		private final Map<String, String> fields = new LinkedHashMap<String, String>();

		Record(String name) {
			this.name = name;
		}

		void setStep(String step) {
			fields.put("step", step);
		}

		void setResult(String result) {
			fields.put("result", result);
		}

		void setResultCode(String resultCode) {
			fields.put("resultCode", resultCode);
		}

		void setLoginType(String loginType) {
			fields.put("loginType", loginType);
		}

		void setRandom(String random) {
			fields.put("random", random);
		}

		void setImsi(String imsi) {
			fields.put("imsi", imsi);
		}

		void setSendFlag(String flag) {
			fields.put("sendFlag", flag);
		}

		void setReceiveFlag(String flag) {
			fields.put("receiveFlag", flag);
		}

		void setCode(String code) {
			fields.put("code", code);
		}

		void setType(String type) {
			fields.put("type", type);
		}

		void setErrorCode(String errorCode) {
			fields.put("errorCode", errorCode);
		}

		void setEndTime() {
			fields.put("endTime", currentTime());
		}

		/** 记下当前时间 */
		void recordTime() {
			fields.put("time", currentTime());
		}

		/** recordTime记下的时间 */
		String getStartTime() {
			return fields.get("time");
		}

		/** 追加到待确认文件 */
		void save() {
			// Example: a record named LoginRecord with step=1 becomes
			// <LoginRecord><step>1</step></LoginRecord> plus a newline; a null value is appended
			// as the text null.
			StringBuilder xml = new StringBuilder("<").append(name).append('>');
			for (Map.Entry<String, String> field : fields.entrySet()) {
				xml.append('<').append(field.getKey()).append('>').append(field.getValue())
						.append("</").append(field.getKey()).append('>');
			}
			xml.append("</").append(name).append(">\n");
			// Creates the directory before the writer opens the file; it does nothing when the
			// directory already exists.
			new File(SmsAckStore.ackDir).mkdirs();
			try {
				// The true argument opens the file for appending, so each saved record adds one
				// line; on IOException only a log entry is written and the fields stay in memory.
				FileWriter writer = new FileWriter(SmsAckStore.ackDir + "smsDirectloginAck001.xml", true);
				writer.write(xml.toString());
				writer.close();
			} catch (IOException e) {
				Logger.error("LoginStatistics", "save " + name + " failed: " + e);
			}
		}

		/** 保存后清空，开始下一条 */
		void commit() {
			save();
			// save alone keeps the fields, so a later save would write them again in full; commit
			// empties them for the next record.
			fields.clear();
		}
	}
}
