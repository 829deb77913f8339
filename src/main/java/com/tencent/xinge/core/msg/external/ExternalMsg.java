/*
 * Frames the messages exchanged with the push server. Subclasses supply a type code and fill or
 * read JSON fields through onEncode and onDecode. encode wraps them as a one-byte flag header, a
 * 16-bit length and an RC4-encrypted UTF-8 JSON body. decode reverses this: it reads the header
 * bits, decrypts and gunzips the body when flagged, then picks a result subclass from the "t"
 * field. Heartbeats skip the JSON and travel as a single header byte.
 */
package com.tencent.xinge.core.msg.external;

import com.tencent.xinge.common.Logger;
import com.tencent.xinge.common.SecurityHelper;
import com.tencent.xinge.common.buffer.Buffer;
import com.tencent.xinge.common.buffer.BufferHelper;
import com.tencent.xinge.core.security.RC4;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对开发者透明的通信消息<br>
 */
public abstract class ExternalMsg {
	/**
	 * Limit on the JSON character count, checked before sending; it equals the largest value an
	 * unsigned 16-bit length can hold.
	 */
	public static final int MAX_MSG_LEN = 65535;
	public static final int INVALID_TYPE = -1;
	public static final int HEARTBEAT_TYPE = 1000;
	public static final int DEVICE_REGISTER_TYPE = 0;
	public static final int DEVICE_REGISTER_RESULT_TYPE = 1;
	public static final int DEVICE_LOGIN_TYPE = 2;
	public static final int DEVICE_LOGIN_RESULT_TYPE = 3;
	public static final int APP_REGISTER_TYPE = 4;
	public static final int DEVICE_LOGOUT_TYPE = 40;
	public static final int APP_UNREGISTER_TYPE = 42;
	public static final int DEVICE_LOGOUT_RESULT_TYPE = 41;
	public static final int SET_TAG_MSG_TYPE = 20;
	public static final int RECEIVE_MESSAGE_RESULT_TYPE = 21;
	public static final int REPLY_PUSH_MSG_TYPE = 22;
	public static final int DEL_TAG_MSG_TYPE = 23;
	public static final int SET_APP_ALIAS_NAME_TYPE = 24;
	public static final int DEL_APP_ALIAS_NAME_TYPE = 25;
	public static final int STATUS_DUPLICATE = -11551;
	/**
	 * Header flag bits: bit 2 marks an encrypted body, bit 1 a gzip-compressed body and bit 0 a
	 * heartbeat, so a heartbeat is the lone byte 0x01.
	 */
	private static final byte ENCRYPT_BIT = 1 << 2;
	private static final byte COMPRESS_BIT = 1 << 1;
	private static final byte HEART_BEAT_BIT = 1 << 0;
	private static final byte NON_HEART_BEAT_BIT = 0 << 0;
	private static final byte[] HEART_BEAT_CONTENT = { HEART_BEAT_BIT };

	/**
	 * Shared placeholder that decode returns for unknown types or unparsable JSON, so callers can
	 * test for it by identity.
	 */
	public static ExternalMsg INVALID = new ExternalMsg() {
		@Override
		protected void onEncode(JSONObject json) throws JSONException {
		}

		@Override
		protected void onDecode(JSONObject json) throws JSONException {
		}

		@Override
		public int getType() {
			return INVALID_TYPE;
		}

	};
	/**
	 * Outgoing and incoming bodies use different keys; both ciphers are created once and shared by
	 * all messages.
	 */
	private static RC4 encryptRc4 = new RC4("4c6d9c5b20a11b2734ba0872c1685922471949e6");
	private static RC4 decryptRc4 = new RC4("3292daf644d23f332bf98b11b4c358d75798dc34");

	public abstract int getType();

	protected abstract void onEncode(JSONObject json) throws JSONException;

	protected abstract void onDecode(JSONObject json) throws JSONException;

	// 构建待发送数据 :从Messgae构成IO流的输出数据
	public ByteBuffer encode() {
		ByteBuffer data = null;
		// 保活消息，取名叫心跳包
		if (this.getType() == HEARTBEAT_TYPE) {
			// A heartbeat is sent as the one header byte with no length field and no JSON.
			return ByteBuffer.wrap(HEART_BEAT_CONTENT);
		}
		try {
			JSONObject json = new JSONObject();
			json.put("t", this.getType());
			this.onEncode(json);
			String content = json.toString();
			// 超出消息的最长限制
			if (content.length() > MAX_MSG_LEN) {
				// An over-long message is only logged, so data stays null and the caller receives
				// null instead of a frame.
				if (Logger.isDebugEnable()) {
					Logger.e("Too long msg length to send:" + content.length());
				}
			} else {
				// 编码转为UTF-8
				byte[] bytes = content.getBytes("UTF-8");
				int contentLength = bytes.length;
				// Three extra bytes hold the header and the length, so a 20-byte body gives a
				// 23-byte buffer: 0x04, then 0x00 0x14, then 20 encrypted bytes.
				data = ByteBuffer.allocate(contentLength + 3);
				// 如果是推送消息则都会进行加密
				data.put(ENCRYPT_BIT);// header byte
				// The length written is that of the UTF-8 bytes before encryption, and the cast
				// keeps only the low 16 bits.
				data.putShort((short) contentLength);// 消息的真正长度
				if (Logger.isDebugEnable()) {
					Logger.d("Data:" + contentLength + "-" + content);
				}
				bytes = encryptRc4.encrypt(bytes);
				data.put(bytes);
				// Flip so that readers see the buffer from position 0 up to the last byte written.
				data.flip();
			}
		} catch (Exception ex) {
			Logger.e(ex);
			data = null;
		}
		return data;
	}

	// 从IO流的输入数据解析出消息
	public static ExternalMsg decode(Buffer buffer) throws IOException {
		ExternalMsg rslt = null;
		byte msgHeader = buffer.readByte();
		// A header of exactly 0x01 is a heartbeat reply and has no length or body.
		if (msgHeader == HEART_BEAT_CONTENT[0]) {
			if (Logger.isDebugEnable()) {
				Logger.i("#####receive HeartbeatMsg result#####");
			}
			return new HeartbeatMsg();
		}
		try {
			// Any other header with bit 0 set falls to the else branch below and returns null;
			// bits 1 and 2 decide decompression and decryption.
			boolean isNonHeartBeatMsg = (msgHeader & HEART_BEAT_BIT) != HEART_BEAT_BIT;// 0:不是心跳消息,是推送消息
																						// 1:是心跳消息，即保活包
			boolean isComressd = (msgHeader & COMPRESS_BIT) == COMPRESS_BIT;
			boolean isEncrypted = (msgHeader & ENCRYPT_BIT) == ENCRYPT_BIT;
			// 读取推送消息的内容
			if (Logger.isDebugEnable()) {
				Logger.i("readableBytes:" + buffer.readableBytes() + ", isNonHeartBeatMsg:" + isNonHeartBeatMsg + ",isComressd:" + isComressd
						+ ",isEncrypted:" + isEncrypted);
			}
			if (isNonHeartBeatMsg) {
				// 读取消息的长度，按无符号短整形处理
				short postLenght = BufferHelper.readFixInt16(buffer, true);
				int dataLength = postLenght;
				// Lengths above 32767 come back negative as a short, and masking with 0xffff
				// restores the unsigned value; for example, -1 becomes 65535.
				if (dataLength < 0) {
					dataLength = postLenght & 0xffff;
				}// 消息的长度
				if (Logger.isDebugEnable()) {
					Logger.d("data length:" + dataLength);
				}
				// An incomplete body returns null rather than INVALID, which keeps short reads
				// apart from bad content.
				if (buffer.readableBytes() < dataLength) {
					if (Logger.isDebugEnable()) {
						Logger.e("buffer.readableBytes() < data length");
					}
					return null;
				}
				byte[] data = new byte[dataLength];
				buffer.read(data);
				// The order matters: the body is decrypted first and only then gunzipped.
				if (isEncrypted) {
					data = decryptRc4.decrypt(data);
				}
				if (isComressd) {
					data = SecurityHelper.deocdeGZipContent(data);
				}
				// 构建json字符串
				JSONObject json = new JSONObject(new String(data, "UTF-8"));
				if (Logger.isDebugEnable()) {
					Logger.d("receive msg:" + json.toString());
				}
				// 根据t决定getxxx
				int type = json.getInt("t");
				// Only three result types are decoded. Every other "t" value, including outgoing
				// types such as DEVICE_LOGIN_TYPE, maps to INVALID, whose onDecode does nothing.
				switch (type) {
				case DEVICE_REGISTER_RESULT_TYPE:
					rslt = new DeviceRegistrationResult();
					break;
				case DEVICE_LOGIN_RESULT_TYPE:
					rslt = new DeviceLoginResult();
					break;
				case RECEIVE_MESSAGE_RESULT_TYPE:
					rslt = new ReceiveMessageResult();
					break;
				default:
					if (Logger.isDebugEnable()) {
						Logger.e("Unsupported type:" + type);
					}
					rslt = INVALID;
					break;
				}
				if (rslt != null) {
					rslt.onDecode(json);
				}
			} else {
				if (Logger.isDebugEnable()) {
					Logger.e("Invalid msg header:" + msgHeader);
				}
			}
		} catch (JSONException e) {
			Logger.e(e);
			rslt = INVALID;
		}
		return rslt;
	}
}
