// Push server stand-in: a TCP server on 127.0.0.1 speaking ExternalMsg's framing (header byte, length, RC4-encrypted JSON) that issues device tokens, answers logins and heartbeats, keeps each device's tags and alias, and sends the push messages a test hands it.
package com.tencent.xinge.stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class PushServerStub {
	public static final int PORT = 38765;

	// the client encrypts with the first key, and decrypts with the second
	private static final String CLIENT_KEY = "4c6d9c5b20a11b2734ba0872c1685922471949e6";

	private static final String SERVER_KEY = "3292daf644d23f332bf98b11b4c358d75798dc34";

	private static final byte ENCRYPT_HEADER = 1 << 2;

	private static final byte HEARTBEAT = 1;

	private static class Device {
		final Map<String, String> tags = new HashMap<String, String>();

		String alias = null;

		int logins = 0;

		int heartbeats = 0;

		Connection conn = null;
	}

	private final Map<String, Device> devices = new HashMap<String, Device>();

	private final SecureRandom random = new SecureRandom();

	private ServerSocket server;

	private String lastToken = null;

	public void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						Connection conn = new Connection(server.accept());
						Thread t = new Thread(conn, "PushServerStub-conn");
						t.setDaemon(true);
						t.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "PushServerStub");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public synchronized void stop() throws IOException {
		server.close();
		for (Device d : devices.values()) {
			if (d.conn != null) {
				d.conn.close();
			}
		}
	}

	/** Logins of the device known under this token. */
	public synchronized int logins(String token) {
		Device d = devices.get(token);
		return d != null ? d.logins : 0;
	}

	public synchronized int heartbeats(String token) {
		Device d = devices.get(token);
		return d != null ? d.heartbeats : 0;
	}

	public synchronized Map<String, String> tags(String token) {
		Device d = devices.get(token);
		return d != null ? new HashMap<String, String>(d.tags) : null;
	}

	public synchronized String alias(String token) {
		Device d = devices.get(token);
		return d != null ? d.alias : null;
	}

	/** The token of the device that logged in last. */
	public synchronized String lastToken() {
		return lastToken;
	}

	public synchronized boolean isOnline(String token) {
		Device d = devices.get(token);
		return d != null && d.conn != null;
	}

	/** Sends msg (with its "ky" and "mtype") as a ReceiveMessageResult to the device's open connection. */
	public boolean push(String token, JSONObject msg) throws Exception {
		Connection conn;
		synchronized (this) {
			Device d = devices.get(token);
			conn = d != null ? d.conn : null;
		}
		if (conn == null) {
			return false;
		}
		JSONObject json = new JSONObject();
		json.put("t", 21);
		json.put("msg", msg.toString());
		json.put("ky", msg.optString("ky"));
		conn.send(json);
		return true;
	}

	private static byte[] rc4(String key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("ARCFOUR");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "ARCFOUR"));
		return cipher.doFinal(data);
	}

	private synchronized void handle(Connection conn, JSONObject json) throws Exception {
		int type = json.getInt("t");
		if (type == 2) { // DEVICE_LOGIN
			String token = json.optString("dt", "");
			if (token.length() == 0) {
				token = String.format("%040x", new java.math.BigInteger(160, random));
				JSONObject reg = new JSONObject();
				reg.put("t", 1); // DEVICE_REGISTER_RESULT
				reg.put("dt", token);
				conn.send(reg);
			}
			Device d = devices.get(token);
			if (d == null) {
				d = new Device();
				devices.put(token, d);
			}
			if (d.conn != null && d.conn != conn) {
				d.conn.close();
			}
			d.conn = conn;
			d.logins++;
			conn.token = token;
			lastToken = token;
			JSONObject result = new JSONObject();
			result.put("t", 3); // DEVICE_LOGIN_RESULT
			result.put("r", 0);
			conn.send(result);
			return;
		}
		Device d = conn.token != null ? devices.get(conn.token) : null;
		if (d == null) {
			return; // not logged in
		}
		JSONObject tags = json.optJSONObject("tags");
		if (tags == null) {
			return;
		}
		for (Iterator<String> it = tags.keys(); it.hasNext();) {
			String name = it.next();
			String value = tags.getString(name);
			switch (type) {
			case 20: // SET_TAG
				d.tags.put(name, value);
				break;
			case 23: // DEL_TAG
				d.tags.remove(name);
				break;
			case 24: // SET_APP_ALIAS_NAME
				d.alias = value;
				break;
			case 25: // DEL_APP_ALIAS_NAME
				if (value.equals(d.alias)) {
					d.alias = null;
				}
				break;
			default:
				break;
			}
		}
	}

	private synchronized void heartbeat(Connection conn) {
		Device d = conn.token != null ? devices.get(conn.token) : null;
		if (d != null) {
			d.heartbeats++;
		}
	}

	private synchronized void closed(Connection conn) {
		Device d = conn.token != null ? devices.get(conn.token) : null;
		if (d != null && d.conn == conn) {
			d.conn = null;
		}
	}

	private class Connection implements Runnable {
		private final Socket socket;

		private final DataOutputStream out;

		private String token = null;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte header = in.readByte();
					if (header == HEARTBEAT) {
						heartbeat(this);
						synchronized (this) {
							out.write(HEARTBEAT);
							out.flush();
						}
						continue;
					}
					byte[] data = new byte[in.readUnsignedShort()];
					in.readFully(data);
					if ((header & ENCRYPT_HEADER) != 0) {
						data = rc4(CLIENT_KEY, data);
					}
					handle(this, new JSONObject(new String(data, "UTF-8")));
				}
			} catch (Exception e) {
				// connection closed
			} finally {
				closed(this);
				close();
			}
		}

		synchronized void send(JSONObject json) throws Exception {
			byte[] data = rc4(SERVER_KEY, json.toString().getBytes("UTF-8"));
			out.writeByte(ENCRYPT_HEADER);
			out.writeShort(data.length);
			out.write(data);
			out.flush();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
