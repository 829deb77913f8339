/*
 * Provides MD5 hashing to lowercase hex and file copy, move and lookup helpers. md5 and
 * MD5Encryption create a new digest on each call, while getMD5String and getFileMD5String feed the
 * one static messagedigest built in the static block; each digest() call returns the hash and
 * resets it for the next use. File copies stream through a 4096-byte buffer and report failure by
 * logging and returning false rather than throwing, and renameFileTo is built on copyFile.
 * GetFileResource resolves a resource name to its MD5-named copy in the game directory, falling
 * back to the name as a plain path.
 */
package com.tencent.aegis;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class AegisUtils {

	/**
	 * Created once in the static block and stays null if MD5 is unavailable; it is shared by
	 * getMD5String and getFileMD5String.
	 */
	private static MessageDigest messagedigest = null;  
    /**
     * Maps a nibble value 0..15 to its lowercase hex character.
     */
    private static char hexDigits[] = {'0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final int COPY_BUFFER_SIZE = 4096;
    
    static {
    	try {
    		messagedigest = MessageDigest.getInstance("MD5");
    	} catch (NoSuchAlgorithmException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Hashes str.getBytes() in the platform default charset, so non-ASCII input can differ from
     * md5(), which uses UTF-8; returns "" if MD5 is unavailable.
     */
    public static String MD5Encryption(String str) {
        MessageDigest alg;
        String sig = new String() ;
        try {
            alg = MessageDigest.getInstance("MD5") ;
            alg.update(str.getBytes());
            byte[] digesta = alg.digest();
            StringBuffer buf=new StringBuffer("");  
	        for(int offset=0;offset<digesta.length;offset++) {  
	        	int i=digesta[offset];  
		        // Moves the signed byte into 0..255 and pads to two digits, e.g. byte -6 becomes
		        // 250 and "fa", while byte 5 becomes "05".
		        if(i<0)  
		        	i+=256;  
		        if(i<16)  
		        	buf.append("0");  
		        buf.append(Integer.toHexString(i));  
	        }  
	        sig = buf.toString();
	            
        } catch (NoSuchAlgorithmException e) {
        	e.printStackTrace();
        }
        return sig;
    }
    
    private static void appendHexPair (byte b, StringBuffer buf) 
    { 
    	// 获取高4位的16进制 
    	char c0 = hexDigits[(b & 0xf0) >> 4];
    	// 获取低4位的16进制 
    	char c1 = hexDigits[b & 0xf];
    	// Masking works for negative bytes too: b = -1 gives 0xF0 >> 4 = 15 and 0xF = 15, so "ff".
    	buf.append(c0); 
    	buf.append(c1); 
    } 
  
    private static String bufferToHex (byte bytes[]) 
    { 
    	return bufferToHex(bytes, 0, bytes.length); 
    } 
  
    /**
     * Encodes n bytes starting at index m; m + n must not exceed the array length, and the buffer
     * is sized at 2n because each byte yields two characters.
     */
    private static String bufferToHex (byte bytes[], int m, int n) 
    { 
    	StringBuffer stringbuffer = new StringBuffer(2 * n); 
    	int k = m + n; 
    	for (int l = m; l < k; l++) 
    	{ 
    		appendHexPair(bytes[l], stringbuffer); 
    	} 
    	return stringbuffer.toString(); 
    } 
  
    /**
     * Uses the platform default charset to get the bytes.
     */
    public static String getMD5String(String s) {
    	return getMD5String(s.getBytes()); 
    } 
  
    public static String getMD5String(byte bytes[]) {
    	messagedigest.update(bytes); 
    	return bufferToHex(messagedigest.digest()); 
    }
    
    /**
     * Hashes the UTF-8 bytes and returns "" if hashing fails; & 0xFF gives the same 0..255 value
     * as the adjustment in MD5Encryption.
     */
    public static String md5(String source){
		MessageDigest messageDigest = null;
		byte[] byteArray = null;
		StringBuilder md5StrBuff = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			byteArray = messageDigest.digest(source.getBytes("UTF-8"));
		} catch (Exception e) {

		}
		if (null != byteArray) {
			md5StrBuff = new StringBuilder(byteArray.length << 1);
			for (int i = 0,len = byteArray.length; i < len; i++) {
				int intTmp = byteArray[i] & 0xFF;
				if (intTmp < 0x10) {
					md5StrBuff.append("0");
				}
				md5StrBuff.append(Integer.toHexString(intTmp));
			}
			return md5StrBuff.toString().toLowerCase();
		} else {
			return "";
		}
	}

    /**
     * Moves the file by copying it to the target and then deleting the source, so an existing
     * target is overwritten; it returns false if either path is null, the source is not an
     * existing regular file, or the copy fails.
     */
    public static boolean renameFileTo(String sourceFile, String targetFile){
    	if (sourceFile == null){
    		Log.i("Aegis", "renameFileTo()...........sourceFile is NULL!!! rename failed!!!");
    		return false;
    	}
    	if (targetFile == null){
    		Log.i("Aegis", "renameFileTo()...........targetFile is NULL!!! rename failed!!!");
    		return false;
    	}
		
		try {
	    	File f = new File(sourceFile);			
			if (!f.exists() || !f.isFile()){
	    		Log.i("Aegis", "renameFileTo()...........SourceFile: " + sourceFile + "is not exist, or is not a file!!! rename failed!!!");
				return false;				
			}
			if (AegisUtils.copyFile(sourceFile, targetFile)){
				f.delete();
			}else{
				Log.i("Aegis", "renameFileTo()...........can't copy files!!! rename failed!!!");
				return false;
			}
		}catch(Exception e){
			Log.i("Aegis", "renameFileTo()..........rename failed!!! Exception: " + e.getStackTrace().toString());
			return false;
		}
    	return true;
    }
    
    /**
     * The caller's stream is consumed and closed here through the BufferedInputStream wrapper, so
     * it cannot be reused afterwards; the target file is created or truncated.
     */
    public static boolean copyFile(InputStream srcFile, String destFile) {
    	
    	if (srcFile == null){
    		Log.i("Aegis", "copyFile()...........srcInput is NULL!!! copy failed!!!");
    		return false;
    	}
    	if (destFile == null){
    		Log.i("Aegis", "copyFile()...........targetFile is NULL!!! copy failed!!!");
    		return false;
    	}
	
		BufferedOutputStream 	output = null;
		BufferedInputStream 	input = null;
		FileOutputStream outwriter = null;
		try {
			File targetFile = new File(destFile);
			outwriter = new FileOutputStream(targetFile);
			if (outwriter == null){
	    		Log.i("Aegis", "copyFile()..........create I/O stream failed!!!");
				return false;
			}
			
			input = new BufferedInputStream(srcFile);		

			output = new BufferedOutputStream(outwriter);

			byte[] buf = new byte[COPY_BUFFER_SIZE];

			int bytesRead;
			// Only bytesRead bytes are written, so a short last read does not add stale bytes: a
			// 5000-byte input is written as 4096 and then 904.
			while ((bytesRead = input.read(buf, 0, COPY_BUFFER_SIZE)) != -1) {
				output.write(buf, 0, bytesRead);
			}

			// Flushing inside the try means a failed write of the buffered tail is reported as
			// false instead of only being logged during close.
			output.flush();
		}catch(Exception e){
			Log.i("Aegis", "copyFile()..........copy failed!!! Exception: " + e.getStackTrace().toString());
			return false;
		}finally{
			if(input != null){
				try {
					input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if(output != null){
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
			if(outwriter != null){
				try {
					outwriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}					
		}
		return true;
	}	  
    
    
    /**
     * The source must be an existing regular file, otherwise the method returns false and the
     * target is not opened.
     */
    public static boolean copyFile(String sourceFile, String targetFile) {
    	
    	if (sourceFile == null){
    		Log.i("Aegis", "copyFile()...........sourceFile is NULL!!! copy failed!!!");
    		return false;
    	}
    	if (targetFile == null){
    		Log.i("Aegis", "copyFile()...........targetFile is NULL!!! copy failed!!!");
    		return false;
    	}
	
		BufferedOutputStream 	output = null;
		BufferedInputStream 	input = null;
		FileOutputStream outwriter = null;
		FileInputStream inreader = null;
		try {
			File f = new File(sourceFile);
			File tarf = new File(targetFile);
			
			if (f != null && f.exists() && f.isFile()){
				inreader = new FileInputStream(f);
				outwriter = new FileOutputStream(tarf);
			}else{
				Log.i("Aegis", "copyFile()..........SourceFile: " + sourceFile + "is not exist, or is not a file!!! copy failed!!!");
				return false;				
			}
			
			if (inreader == null || outwriter == null){
	    		Log.i("Aegis", "copyFile()..........create I/O stream failed!!!");
				return false;
			}
			
			input = new BufferedInputStream(inreader);		

			output = new BufferedOutputStream(outwriter);

			byte[] buf = new byte[COPY_BUFFER_SIZE];

			int bytesRead;
			while ((bytesRead = input.read(buf, 0, COPY_BUFFER_SIZE)) != -1) {
				output.write(buf, 0, bytesRead);
			}

			output.flush();
		}catch(Exception e){
			Log.i("Aegis", "copyFile()..........copy failed!!! Exception: " + e.getStackTrace().toString());
			return false;
		}finally{
			if(input != null){
				try {
					input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if(output != null){
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}		
			// The raw file streams are closed after their buffered wrappers; each close is tried
			// on its own, so one failure does not skip the others.
			if(inreader != null){
				try {
					inreader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(outwriter != null){
				try {
					outwriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}				
		}
		return true;
	}	 
    
    /**
     * Returns the lowercase hex MD5 of the whole file, or null when the file is missing, not a
     * regular file, or any step throws.
     */
    static public String getFileMD5String(File f) {
    	
    	FileInputStream io = null;
    	try {
    		if (f != null && f.exists() && f.isFile()) {
	    		io = new FileInputStream(f); 
		    	// Maps the full length read-only, so the digest reads the file contents without
		    	// copying them into a Java array first.
		    	MappedByteBuffer buffer = io.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, f.length());   
		    	messagedigest.update(buffer);  
		    	return bufferToHex(messagedigest.digest());  
    		}else{
    			Log.i("Aegis", "Get File MD5 failed...file is not exists !!!!!!!");    			
    			return null;
    		}
    	}catch(Exception e){
			Log.i("Aegis", "Get File MD5 failed...Exception : " + e.getStackTrace().toString());  
			return null;
    	}finally{
    		if(io != null){
    			try {
    				io.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }  
    
    /**
     * Looks first for GetGameDirPath() + "/" + md5(name), then for name itself, and returns null
     * when neither exists.
     */
    static public File GetFileResource(String name) {
    	
    	String MD5Name = md5(name);
    	// prefer the MD5-named copy in the game directory, else the plain path
    	File mayfile = new File(Aegis.activity_instance.GetGameDirPath() + "/" + MD5Name);
    	if (!mayfile.exists()) {
    		mayfile = new File(name);
    	}
    	
    	File MayFind = null;
    	if (mayfile.exists()) {
    		MayFind = mayfile;
    	}
    	return MayFind;
    }
}
