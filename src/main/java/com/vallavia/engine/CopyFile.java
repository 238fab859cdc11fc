/*
 * Reads and writes whole text files as UTF-8, logging I/O errors instead of throwing them. Both
 * methods release their stream in finally through the shared close helper.
 */
package com.vallavia.engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文本文件的读写（UTF-8）
 */
public class CopyFile {

	/**
	 * 读取整个文件，读不到时返回空串
	 */
	public static String readFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The whole byte buffer is decoded once, so a multibyte character split across two
			// 4096-byte reads is still decoded correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// A missing file and a read error both return "", so callers cannot tell them apart
			// from an empty file.
			return "";
		} finally {
			close(in);
		}
	}

	/**
	 * 用字符串覆盖文件内容，父目录不存在时先创建
	 */
	public static void writeStringToFile(File file, String content) {
		OutputStream out = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				// The result of mkdirs is ignored. If the directory still cannot be created,
				// opening the stream throws an IOException, which is logged below.
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			// A null content throws NullPointerException, which this IOException handler does not
			// catch.
			out.write(content.getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Closes quietly: it skips null streams and only logs a failed close.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
