/*
 * Builds SMS deliveries the way the platform hands them to a receiver, a Bundle whose "pdus" extra
 * is an array of raw PDUs, and checks that SmsCodeParser takes the verification code from messages
 * sent by the server number. pdu encodes one GSM SMS-DELIVER message with a UCS-2 body, and sms
 * wraps one or more of these in a Bundle. The code is whatever follows the separator: the given
 * one, or a full-width or half-width colon when none is given.
 */
package com.obletec.bplusc.util;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsCodeParserTest {

	private static final String SERVER = "10658000";

	/** A GSM SMS-DELIVER PDU from sender, its body in UCS-2. */
	private static byte[] pdu(String sender, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no SMSC
		out.write(0x04); // SMS-DELIVER
		// The address length is counted in digits, not bytes, and 0x81 is the type-of-address byte
		// written before them.
		out.write(sender.length());
		out.write(0x81);
		// Digits are packed two per byte, low nibble first: "10658000" becomes the bytes 0x01,
		// 0x56, 0x08, 0x00. An odd-length number is padded with F so the last pair is complete.
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		out.write(0x00); // protocol id
		out.write(0x08); // UCS-2
		byte[] stamp = { 0x62, 0x21, 0x61, 0x41, 0x00, 0x00, 0x00 };
		out.write(stamp, 0, stamp.length);
		// With UCS-2 the user-data length is the byte count, two per character, written as a
		// single byte, so a body can hold at most 127 characters.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		out.write(text.length);
		out.write(text, 0, text.length);
		return out.toByteArray();
	}

	private static Bundle sms(byte[]... pdus) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("pdus", pdus);
		return bundle;
	}

	@Test
	public void takesTheCodeAfterTheFullWidthColonFromTheServerNumber() {
		// The full body is kept as the last SMS body as well as being parsed.
		String code = SmsCodeParser.extractIdentifyingCode(sms(pdu(SERVER, "您的验证码：4821，请勿泄露")), SERVER, null);

		assertEquals("4821", code);
		assertEquals("您的验证码：4821，请勿泄露", SmsCodeParser.getLastSmsBody());
	}

	@Test
	public void givenSeparatorAndHalfWidthColonMatchAlike() {
		assertEquals("77", SmsCodeParser.extractIdentifyingCode(sms(pdu(SERVER, "验证码:77")), SERVER, null));
		// With "is" as the separator, the 12 before it is ignored and 905 after it is returned.
		assertEquals("905", SmsCodeParser.extractIdentifyingCode(sms(pdu(SERVER, "code 12 is 905")), SERVER, "is"));
	}

	@Test
	public void otherSenderOrNoSeparatorOrNoPdusGiveNoCode() {
		// Another sender, a body without any separator, and a Bundle without PDUs all give an
		// empty string rather than null.
		assertEquals("", SmsCodeParser.extractIdentifyingCode(sms(pdu("13800138000", "验证码：1234")), SERVER, null));
		assertEquals("", SmsCodeParser.extractIdentifyingCode(sms(pdu(SERVER, "验证码1234")), SERVER, null));
		assertEquals("", SmsCodeParser.extractIdentifyingCode(new Bundle(), SERVER, null));
	}
}
