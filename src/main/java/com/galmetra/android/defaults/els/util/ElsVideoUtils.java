/*
 * Both public methods funnel into transform, which opens the file read-write, reads the trailing
 * MARK to decide whether any work is needed, XORs the head in place, then appends or truncates the
 * mark. I/O errors are logged and not rethrown, so callers get no result back either way.
 */
package com.galmetra.android.defaults.els.util;

import com.galmetra.android.mc.log.LoggerUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * 已下载视频的加密与解密：文件头部按字节异或，并在文件末尾加标记。
 * 两个操作都先检查标记，重复调用不会改变文件；下载中的文件（.mp4temp）与不存在的文件不处理。
 */
public class ElsVideoUtils {

	private static final byte[] MARK = "ELSVIDEO".getBytes();
	private static final int HEAD_SIZE = 1024;
	private static final int KEY = 0x5A;

	/**
	 * 加密文件
	 */
	public static void encryptVideo(String localPath) {
		transform(localPath, true);
	}

	/**
	 * 解密文件
	 */
	public static void decipherVideo(String localPath) {
		transform(localPath, false);
	}

	/**
	 * Static synchronized, so only one transform runs at a time across the whole process, whatever
	 * file it targets.
	 */
	private static synchronized void transform(String localPath, boolean encrypt) {
		File file = new File(localPath);
		if (localPath.endsWith(".mp4temp") || !file.isFile()) {
			return;
		}
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			try {
				// Encrypting a marked file or decrypting an unmarked one returns here untouched.
				if (hasMark(raf) == encrypt) {
					return;
				}
				// Decrypting leaves the mark out of the data; e.g. for a 5000-byte video,
				// encrypting XORs bytes 0 to 1023 and appends the mark, and decrypting XORs the
				// same bytes again, which restores them, then truncates the file back to 5000.
				long dataLength = encrypt ? raf.length() : raf.length() - MARK.length;
				// Files shorter than HEAD_SIZE are XORed in full.
				byte[] head = new byte[(int) Math.min(HEAD_SIZE, dataLength)];
				raf.seek(0);
				raf.readFully(head);
				for (int i = 0; i < head.length; i++) {
					head[i] ^= KEY;
				}
				raf.seek(0);
				raf.write(head);
				if (encrypt) {
					raf.seek(dataLength);
					raf.write(MARK);
				} else {
					raf.setLength(dataLength);
				}
			} finally {
				raf.close();
			}
		} catch (IOException e) {
			LoggerUtils.error(e);
		}
	}

	private static boolean hasMark(RandomAccessFile raf) throws IOException {
		// A file shorter than the mark cannot end with it, so it counts as unmarked.
		if (raf.length() < MARK.length) {
			return false;
		}
		byte[] tail = new byte[MARK.length];
		raf.seek(raf.length() - MARK.length);
		raf.readFully(tail);
		return Arrays.equals(tail, MARK);
	}
}
