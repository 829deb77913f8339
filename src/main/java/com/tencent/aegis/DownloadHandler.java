/*
 * Downloads one resource zip into filePath/ResDownLoad.zip and can resume it. The total length is
 * saved as a long in d.cofig. Bytes already downloaded are measured from the zip's size on disk,
 * and getHeaders asks for the rest with a Range header. receive fills a 1000 KB buffer and writes
 * it to disk when it is full or when the download ends. Error, network change, low memory, unzip
 * progress, completion and enter-game move state away from STATE_DEFAULT, and each reports to
 * service.downloadHandlerCallBack. On completion d.cofig is renamed to unzip.ini.
 */
package com.tencent.aegis;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class DownloadHandler implements HttpHandler {
	public static final int MESSAGE_ID = 16777216;
	private DownloadService service = null;
	private String url = null;
	/** 资源下载存储的位置 **/
	private String filePath = null;
	/** 已经下载的长度 **/
	private long length = 0;
	/** 总长度 **/
	private long totalLenght = 0;
	/** 当前下载状态 **/
	private int state = STATE_DEFAULT;

	public static final int STATE_DEFAULT = 0;
	public static final int STATE_ERROR = 1;
	public static final int STATE_NET_CHANGE = 2;
	public static final int STATE_MEM_NOT_ENOUGH = 3;
	public static final int STATE_DEL_PROESS = 4;
	public static final int STATE_COMPLETE = 5;
	public static final int STATE_ENTER_GAME = 6;
	public int totalFilesNum = 0;
	public int curFilesNum = 0;
	/**
	 * 1000 * 1024 = 1,024,000 bytes held in memory between disk writes.
	 */
	public static final int BUFFER_SIZE = 1000 * 1024;
	private byte[] buffer = null;
	/**
	 * Count of bytes in buffer not yet written; getDownloadSize adds it to length.
	 */
	private int b_offset = 0;
	/** 是否要关闭流 */
	private boolean b_writeClose = false;

	public static final int NET_STATE_GPRS = 0;
	public static final int NET_STATE_WIFI = 1;
	public static final int NET_STATE_GONE = 2;
	private int net_state = NET_STATE_GPRS;

	private int version = 0;

	/**
	 * The saved total and the on-disk length are both loaded here, so a resumed download knows its
	 * Range start at once. setService must be called before any callback fires.
	 */
	public DownloadHandler(int net_state, String url, String filePath) {
		this.net_state = net_state;
		this.url = url;
		this.filePath = filePath;
		this.readConfigFile();
		this.getPakcageFileSize();
		Log.e("DownloadHandler", this.totalLenght + "/" + this.length);
	}

	/**
	 * 把缓冲区的数据写入磁盘
	 * 
	 * @param buffer
	 * @param size
	 * @return 是否写入成功
	 * */
	private boolean diskWrite(byte[] buffer, int size) {
		File file = null;
		FileOutputStream fos = null;
		try {
			file = new File(filePath + "/ResDownLoad.zip");
			if (file.exists()) {
				fos = new FileOutputStream(file, true);
			} else {
				fos = new FileOutputStream(file);
			}
			fos.write(buffer, 0, size);

			fos.flush();
			// length advances only after a successful write and flush. A failure leaves it
			// unchanged, and writeBufferToDisk then keeps the buffered bytes.
			this.length += size;
			Log.e("diskWrite", "length=" + length);
		} catch (Exception e) {
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/** 获得ZIP文件的大小 **/
	private void getPakcageFileSize() {
		File file = null;
		file = new File(filePath + "/ResDownLoad.zip");
		// A missing zip counts as zero downloaded bytes.
		length = 0;
		if (file.exists()) {
			this.length = file.length();
		}
	}

	/**
	 * 获得上一次下载的状态； 包的总长度存在文本文件中
	 * */
	private void readConfigFile() {
		FileInputStream file = null;
		DataInputStream input = null;
		try {
			// With no config the total is 0, which makes getHeaders send no Range and onReceive
			// return false.
			if (!(new File(filePath + "/d.cofig")).exists()) {
				totalLenght = 0;
				return;
			}
			file = new FileInputStream(filePath + "/d.cofig");
			input = new DataInputStream(file);
			// readLong needs 8 bytes. A shorter file throws, and the exception is caught, leaving
			// totalLenght as it was.
			totalLenght = input.readLong();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 把配置信息写入配置文件 包的总长度存在文本文件中
	 * */
	private void saveCofigFile() {
		DataOutputStream output = null;
		FileOutputStream file = null;
		String fileName = filePath + "/d.cofig";
		try {
			File config_file = new File(fileName);
			// An existing config is never overwritten. Callers that change the total first delete
			// it, which onInitDownLoadContent and onRange do.
			if (config_file != null && config_file.exists()) {
				return;
			}
			file = new FileOutputStream(fileName);
			output = new DataOutputStream(file);
			output.writeLong(totalLenght);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 把缓冲区的数据写入磁盘
	 * 
	 * @param writeclose
	 *            是否要关闭流 当执行一次关闭流后，以后都不再执行写入数据操作了
	 * */
	private synchronized boolean writeBufferToDisk(boolean writeclose) {
		boolean flag = true;
		if (b_writeClose) {
			return false;
		}
		// The close flag is set before the write, so a failed final write still blocks further
		// writes.
		b_writeClose = writeclose;
		if (diskWrite(buffer, b_offset)) {
			b_offset = 0;
		} else {
			flag = false;
		}
		return flag;
	}
	
	@Override
	public Header[] getHeaders() {
		// No Range until the total is known. With 2048 bytes on disk the header is "bytes=2048-".
		if (totalLenght == 0)
			return null;
		Header header = new BasicHeader("Range", "bytes=" + (length) + "-");
		Header[] headers = new Header[1];
		headers[0] = header;
		Log.e("range","bytes=" + (length) + "-");
		return headers;
	}
	

	/**
	 * 接收到要下载内容的总大小 注意：这里就对配置文件初始化了
	 * */
	
	public void onInitDownLoadContent(long length) {
		// The parameter shadows the length field. Deleting the zip resets the field to 0, so the
		// download starts over from nothing.
		Log.e("DownloadHandler", "onInitDownLoadContent......"
				+ "Content length:" + "  " + length);
		deleteCofigFile();
		deleteZip();
		this.totalLenght = length;
		saveCofigFile();
		CreateVersionFile();
	}

	public void onRange(long length) {
		Log.e("DownloadHandler", "onRange " + length);
		// A total that differs from the saved one discards the partial zip and config. For
		// example, a saved 5,000,000 against a reported 6,000,000 starts over. An equal total
		// keeps both files.
		if (this.totalLenght != length) {
			deleteCofigFile();
			deleteZip();
		}
		this.totalLenght = length;
		saveCofigFile();
		CreateVersionFile();
	}

	/** 资源下载出错 **/
	public void onErrorConnector() {
		// Only the first failure while in STATE_DEFAULT is handled. Buffered bytes are flushed
		// with the close flag, and the changed state also ends the receive loop.
		if (this.state == STATE_DEFAULT) {
			this.state = STATE_ERROR;
			this.writeBufferToDisk(true);
			service.downloadHandlerCallBack(this);
		}
	}

	/** 网络连接改变了或者不存在了 **/
	public void onConnectorChange(int netState) {
		// Same handling as an error, but it also records the new network state for the service.
		if (this.state == STATE_DEFAULT) {
			this.state = STATE_NET_CHANGE;
			this.net_state = netState;
			this.writeBufferToDisk(true);
			service.downloadHandlerCallBack(this);
		}
	}

	/** 资源解压 **/
	public void onDelProcess(int cur_del_file, int total_del_file) {
		// Unzip progress is reported on every call, with no state check.
		this.state = STATE_DEL_PROESS;
		this.totalFilesNum = total_del_file;
		this.curFilesNum = cur_del_file;
		service.downloadHandlerCallBack(this);
	}

	/** 资源下载成功 **/
	public void onComplete() {
		// The call is ignored unless the total is known and the bytes on disk, not counting the
		// buffer, have reached it.
		if (totalLenght <= 0)
			return;
		if (length < totalLenght)
			return;
		renameCofigFileToUnzip();
		this.state = STATE_COMPLETE;
		service.downloadHandlerCallBack(this);
	}

	/** 内存不足 **/
	public void onMemOutEnough() {
		// Unlike the error paths, nothing is flushed here.
		if (this.state == STATE_DEFAULT) {
			this.state = STATE_MEM_NOT_ENOUGH;
			service.downloadHandlerCallBack(this);
		}
	}

	/** 资源开始下载前的准备 **/
	public boolean onReceive() {
		// length is reread from disk before each attempt. The buffer is reallocated or zeroed, and
		// the close flag is cleared. A true return means bytes are still missing.
		this.getPakcageFileSize();
		if (buffer == null || buffer.length < BUFFER_SIZE) {
			buffer = null;
			buffer = new byte[BUFFER_SIZE];
		} else {
			for (int i = 0; i < BUFFER_SIZE; i++) {
				buffer[i] = 0;
			}
		}
		b_offset = 0;
		b_writeClose = false;
		if (length < totalLenght) {
			return true;
		} else {
			return false;
		}
	}

	/** 正在下载的进度 **/
	public void receive(InputStream is) throws Exception {
		// Any state change ends the loop at the next check. Failed disk writes throw a plain
		// Exception to the caller.
		while (this.state == DownloadHandler.STATE_DEFAULT) {
			// Each read fills only the free part of the buffer.
			int size = BUFFER_SIZE - b_offset;
			int read = is.read(buffer, b_offset, size);
			if (read == -1) {
				if (this.writeBufferToDisk(true)) {
					break;
				} else {
					throw new Exception();
				}
			}
			b_offset += read;
			// The download stops once bytes on disk plus buffered bytes reach the total. For
			// example, with a total of 3,000,000, 2,500,000 on disk and 500,000 buffered, the data
			// is flushed with close and the loop ends.
			if (this.getDownloadSize() >= totalLenght) {
				if (this.writeBufferToDisk(true)) {
					break;
				} else {
					throw new Exception();
				}
			}

			// A full buffer is written without closing, and a successful write resets b_offset to
			// 0.
			if (b_offset == BUFFER_SIZE) {
				if (!this.writeBufferToDisk(false)) {
					throw new Exception();
				}
			}
			// Progress is reported after every read.
			service.downloadHandlerCallBack(this);
		}
	}

	/**
	 * Shown progress runs at 3x the real rate up to 60% of the total, then at half rate, and ends
	 * exactly at the total. With a total of 1000: 100 gives 300, 200 gives 600, 300 gives
	 * (300-200)*0.5+600 = 650, and 1000 gives 1000.
	 */
	public long getCurrentLength() {
		long curdlSize = this.getDownloadSize();
		float FirstLimit = getTotalLength() * 0.6f;
		float retDLSize = 3L * curdlSize;
		if (retDLSize < FirstLimit) {
			return (long) retDLSize;
		}
		// 超过前段后按一半的速度增长
		return (long) ((curdlSize - FirstLimit / 3.0f) * 0.5f + FirstLimit);
	}

	public long getDownloadSize() {
		return this.length + this.b_offset;
	}

	public int getNetState() {
		return this.net_state;
	}

	/**
	 * Based on the scaled length; for example, a total of 1000 with 300 downloaded gives 65.
	 */
	public int getPercent() {
		return (int) (((float) getCurrentLength() / (float) getTotalLength()) * 100f);
	}

	public int getState() {
		return this.state;
	}

	public long getTotalLength() {
		return this.totalLenght;
	}

	public String getUrl() {
		return this.url;
	}

	public void setService(DownloadService service) {
		this.service = service;
	}

	public void setNetState(int netState) {
		this.net_state = netState;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * Writes Aegis.m_nVerisonID as a 4-byte int to version<id>.ini, only when that file is
	 * missing. Errors are swallowed.
	 */
	public void CreateVersionFile() {
		int ver = Aegis.m_nVerisonID;
		FileOutputStream output = null;
		DataOutputStream file = null;
		String fileName = filePath + "/version" + ver + ".ini";
		File versionfile = new File(fileName);

		try {
			if (versionfile.exists())
				return;
			output = new FileOutputStream(fileName);
			file = new DataOutputStream(output);
			file.writeInt(ver);
		} catch (Exception e) {
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) {
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void renameCofigFileToUnzip() {
		AegisUtils.renameFileTo(filePath + "/d.cofig", filePath + "/unzip.ini");
	}

	/**
	 * length is reset to 0 even if no file existed, so the next Range starts at byte 0.
	 */
	public void deleteZip() {
		File file = new File(filePath + "/ResDownLoad.zip");
		if (file.exists()) {
			file.delete();
		}
		length = 0;
	}

	public void deleteCofigFile() {
		File file = new File(filePath + "/d.cofig");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Re-enables the receive loop and the one-time error and network handlers. The buffer is left
	 * alone, since onReceive resets it.
	 */
	@Override
	public void SetDefaultState() {
		this.state = STATE_DEFAULT;
		CreateVersionFile();

	}

	@Override
	public void SetEnterGame() {
		this.state = STATE_ENTER_GAME;
		service.downloadHandlerCallBack(this);
	}

	/**
	 * Bytes on disk only; getDownloadSize also counts the unwritten buffer.
	 */
	public long getLength() {
		return length;
	}
}
