/*
 * Keeps one socket to the push server named by the XPUSH_SERVER meta-data and logs in with the
 * stored device token. It sends heartbeats after a successful login and forwards tag, alias and
 * server messages. Intent events, reader results and heartbeats are all posted to the single
 * worker thread, which is the only place socket and heartbeat change. A separate daemon reader
 * thread blocks on the socket, splits frames and posts the decoded messages back to the worker. A
 * start event connects only when no socket exists, while a reconnect event always drops the
 * connection and reopens it.
 */
package com.tencent.xinge;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.tencent.xinge.common.CommonHelper;
import com.tencent.xinge.common.Logger;
import com.tencent.xinge.common.PushHelper;
import com.tencent.xinge.common.buffer.Buffer;
import com.tencent.xinge.core.msg.external.DeviceLoginMsg;
import com.tencent.xinge.core.msg.external.DeviceLoginResult;
import com.tencent.xinge.core.msg.external.DeviceRegistrationResult;
import com.tencent.xinge.core.msg.external.ExternalMsg;
import com.tencent.xinge.core.msg.external.HeartbeatMsg;
import com.tencent.xinge.core.msg.external.ReceiveMessageResult;
import com.tencent.xinge.core.msg.external.TagMsg;
import com.tencent.xinge.core.msg.internal.InternalEvent;
import com.tencent.xinge.core.msg.internal.TagEvent;
import com.tencent.xinge.core.push.DeviceToken;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 推送服务: 与推送服务器保持长连接(XPUSH_SERVER, "host:port"), 登录、保活, 并转发下发的消息
 */
public class XPushService extends Service {
	/**
	 * Seconds between heartbeats, scheduled with TimeUnit.SECONDS.
	 */
	private static final int HEARTBEAT_INTERVAL = 180;

	/**
	 * Timeout in milliseconds passed to Socket.connect.
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	// 连接、发送与保活都在这一个线程上
	private ScheduledExecutorService worker;

	/**
	 * Null whenever not connected. The reader compares its own socket against this field to learn
	 * whether it is still current.
	 */
	private Socket socket = null;

	/**
	 * Non-null only from a successful login result until the next disconnect, which prevents a
	 * second schedule.
	 */
	private ScheduledFuture<?> heartbeat = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		worker = Executors.newSingleThreadScheduledExecutor();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted sticky service may get a null intent, and then nothing is posted.
		final InternalEvent event = intent != null && intent.hasExtra("internal-data") ? InternalEvent.fromIntent(intent) : null;
		if (event != null) {
			post(new Runnable() {
				public void run() {
					handleEvent(event);
				}
			});
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// disconnect is queued before shutdown so that it still runs: shutdown lets queued tasks
		// finish but refuses new ones.
		post(new Runnable() {
			public void run() {
				disconnect();
			}
		});
		worker.shutdown();
		super.onDestroy();
	}

	/**
	 * Tasks posted after shutdown are rejected. The exception is swallowed, so late callbacks from
	 * the reader or from intents do nothing.
	 */
	private void post(Runnable task) {
		try {
			worker.execute(task);
		} catch (RejectedExecutionException ex) {
			// 服务已停止
		}
	}

	private void handleEvent(InternalEvent event) {
		if (Logger.isDebugEnable()) {
			Logger.d("XPushService event:" + event.encode());
		}
		switch (event.getType()) {
		case InternalEvent.START_SERVICE_TYPE:
			// Repeated start events while connected are ignored.
			if (socket == null) {
				connect();
			}
			break;
		case InternalEvent.RECONNECT_PUSH_SERVER_TYPE:
			disconnect();
			connect();
			break;
		case InternalEvent.SET_TAG_TYPE:
			send(new TagMsg(ExternalMsg.SET_TAG_MSG_TYPE, (TagEvent) event));
			break;
		case InternalEvent.DEL_TAG_TYPE:
			send(new TagMsg(ExternalMsg.DEL_TAG_MSG_TYPE, (TagEvent) event));
			break;
		case InternalEvent.SET_ALIAS_NAME_TYPE:
			send(new TagMsg(ExternalMsg.SET_APP_ALIAS_NAME_TYPE, (TagEvent) event));
			break;
		case InternalEvent.DEL_ALIAS_NAME_TYPE:
			send(new TagMsg(ExternalMsg.DEL_APP_ALIAS_NAME_TYPE, (TagEvent) event));
			break;
		default:
			break;
		}
	}

	private void connect() {
		// The value is split at the last colon, so "h:443" gives host "h" and port 443. A missing
		// colon, or one at index 0, stops here.
		String server = String.valueOf(CommonHelper.getMetaData(this, "XPUSH_SERVER", ""));
		int sep = server.lastIndexOf(':');
		if (sep <= 0) {
			Logger.error("XPUSH_SERVER not set (host:port)");
			return;
		}
		try {
			final Socket s = new Socket();
			// This runs on the worker, so other posted tasks wait up to CONNECT_TIMEOUT for it. A
			// non-numeric port throws NumberFormatException, which is caught below.
			s.connect(new InetSocketAddress(server.substring(0, sep), Integer.parseInt(server.substring(sep + 1))), CONNECT_TIMEOUT);
			// socket is set before login is sent, because send drops messages while socket is
			// null.
			socket = s;
			Thread reader = new Thread(new Runnable() {
				public void run() {
					read(s);
				}
			}, "XPushReader");
			// Daemon, so it never keeps the process alive. It ends when a socket read fails.
			reader.setDaemon(true);
			reader.start();

			DeviceLoginMsg login = new DeviceLoginMsg();
			login.setDeviceToken(DeviceToken.load(this).getToken());
			login.setNetworkType(getNetworkType());
			send(login);
		} catch (Exception ex) {
			Logger.e(ex);
			// Any failure clears the state, so a later start event can try again.
			disconnect();
		}
	}

	private void disconnect() {
		if (heartbeat != null) {
			// The heartbeat also runs on this worker thread, so none is in progress here and
			// cancel(false) just stops future runs.
			heartbeat.cancel(false);
			heartbeat = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Logger.w(e);
			}
			socket = null;
		}
	}

	private void send(ExternalMsg msg) {
		ByteBuffer data = msg.encode();
		// Messages sent while disconnected are dropped, not queued.
		if (socket == null || data == null) {
			Logger.w("XPushService not connected, msg type " + msg.getType() + " dropped");
			return;
		}
		try {
			OutputStream out = socket.getOutputStream();
			// Writes the bytes between position and limit of the backing array, so the buffer must
			// be array-backed.
			out.write(data.array(), data.arrayOffset() + data.position(), data.remaining());
			out.flush();
		} catch (IOException ex) {
			Logger.e(ex);
			// A write failure closes the socket, which makes the reader's blocking read fail and
			// end its loop.
			disconnect();
		}
	}

	// 读取一帧: 心跳字节, 或 头字节 + 两字节长度 + 内容
	private void read(final Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				byte header = in.readByte();
				byte[] frame;
				// A lone header byte 1 is a whole frame, with no length or body.
				if (header == 1) {
					frame = new byte[] { header };
				} else {
					// Other frames carry a big-endian unsigned 16-bit length, so a body holds at
					// most 65535 bytes. The frame is rebuilt with the header and length in front:
					// length 300 puts bytes 1 and 44 at indexes 1 and 2. This way
					// ExternalMsg.decode sees the whole frame.
					int length = in.readUnsignedShort();
					frame = new byte[length + 3];
					frame[0] = header;
					frame[1] = (byte) (length >> 8);
					frame[2] = (byte) length;
					// readFully blocks until all length bytes arrive, or throws EOFException if
					// the stream ends first.
					in.readFully(frame, 3, length);
				}
				final ExternalMsg msg = ExternalMsg.decode(new Buffer(frame));
				if (msg != null) {
					// Decoded messages are handled on the worker, never on this reader thread.
					post(new Runnable() {
						public void run() {
							handleMessage(msg);
						}
					});
				}
			}
		} catch (IOException ex) {
			if (Logger.isDebugEnable()) {
				Logger.d("push connection closed: " + ex);
			}
		}
		// 连接断开: 下一个StartPushServiceEvent重新连接
		post(new Runnable() {
			public void run() {
				// State is cleared only if this socket is still current. Otherwise the reader of
				// an old socket would close a connection opened by a later reconnect.
				if (socket == s) {
					disconnect();
				}
			}
		});
	}

	private void handleMessage(ExternalMsg msg) {
		try {
			if (msg instanceof DeviceRegistrationResult) {
				saveDeviceToken(((DeviceRegistrationResult) msg).dt);
			} else if (msg instanceof DeviceLoginResult) {
				// Any non-zero r is a failure, including the default -1 used when r is absent.
				if (((DeviceLoginResult) msg).r != 0) {
					Logger.error("XPush login failed: " + ((DeviceLoginResult) msg).r);
				} else if (heartbeat == null) {
					// An initial delay of 0 sends the first heartbeat at once, then one every
					// HEARTBEAT_INTERVAL seconds on the worker.
					heartbeat = worker.scheduleAtFixedRate(new Runnable() {
						public void run() {
							send(new HeartbeatMsg());
						}
					}, 0, HEARTBEAT_INTERVAL, TimeUnit.SECONDS);
				}
			} else if (msg instanceof ReceiveMessageResult) {
				ReceiveMessageResult result = (ReceiveMessageResult) msg;
				// msg must be JSON with an integer mtype. Otherwise the exception is logged below
				// and the message is dropped.
				PushHelper.sendMessageToSdk(this, result, new JSONObject(result.msg).getInt("mtype"));
			}
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}

	private void saveDeviceToken(String dt) {
		// Null or empty tokens are ignored, and the stored token is kept.
		if (dt == null || dt.length() == 0) {
			return;
		}
		// The stored token is updated and saved to preferences and external storage. It is then
		// announced by broadcast and sent to the app.
		DeviceToken token = DeviceToken.load(this);
		token.setToken(dt);
		DeviceToken.saveToPrefernce(this, token);
		DeviceToken.saveToExternalStorage(this, token);
		PushHelper.broadcastDeviceToken(this, token);
		PushHelper.sendDeviceTokenToApp(this, token);
	}

	private String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		// Returns the type name of the active network, or "none" when there is no active network
		// or no connectivity service.
		return info != null ? info.getTypeName() : "none";
	}
}
