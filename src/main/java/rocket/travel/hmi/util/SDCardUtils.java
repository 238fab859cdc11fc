/*
 * Writes and reads a text file in a given directory, and reports external storage state and its
 * root path. Both file methods build the path by plain concatenation of directory and file name,
 * so the directory string needs a trailing separator.
 */
package rocket.travel.hmi.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;

/** 文件辅助类 */
public class SDCardUtils {
	private static final String TAG = "TestFile"; // Log的TAG

	/**
	 * 将字符串写入到文本文件中
	 * 
	 * @param strcontent
	 *            内容
	 * @param pathName
	 *            路径
	 * @param fileName
	 *            文件名
	 */
	public void writeFileToSD(String strcontent, String pathName, String fileName) {
		String strContent = strcontent;
		// 生成文件夹之后，再生成文件，不然会出错
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.d(TAG, "SD card is not avaiable/writeable right now.");
		} else {
			try {
				File path = new File(pathName);
				File file = new File(pathName + fileName); // 具体到文件名，文件的扩展名应合乎规范

				// An existing file is deleted first, so the later seek to file.length() lands at 0
				// and each call replaces the old content.
				if (file.isFile()) {
					file.delete();
				}

				if (!path.exists()) {
					Log.d(TAG, "Create the path:" + pathName);
					// mkdir creates only the last directory level. If a parent directory is
					// missing, createNewFile throws, and the catch block below only logs the
					// error.
					path.mkdir();
				}

				if (!file.exists()) {
					Log.d(TAG, "Create the file:" + fileName);
					file.createNewFile();
				}

				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				try {
					raf.seek(file.length());
					// getBytes encodes with the platform default charset.
					raf.write(strContent.getBytes());
				} finally {
					raf.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "Error on writeFilToSD.");
			}
		}
	}

	/**
	 * 从SD卡读文本文件
	 * 
	 * @param path
	 *            路径
	 * @param fileName
	 *            文件名
	 * @return 文件内容（各行直接拼接），出错时返回"false"
	 */
	public String readFileFromSD(String path, String fileName) {
		StringBuffer strBuff = new StringBuffer();
		try {
			File filePath = new File(path + fileName);
			BufferedReader br = new BufferedReader(new FileReader(filePath));
			try {
				// 读取文件一行一行的没有结束，一直读取
				String readline = "";
				// readLine strips line terminators, so line breaks are not kept in the returned
				// string.
				while ((readline = br.readLine()) != null) {
					strBuff.append(readline);
				}
			} finally {
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception, including a missing file, this returns the literal string "false"
			// in place of the content.
			return "false";
		}
		return strBuff.toString();
	}

	/**
	 * 判断SDCard是否存在[当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
	 * 
	 * @return
	 */
	public boolean isSdCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取SD卡根目录路径
	 * 
	 * @return
	 */
	public String getSdCardPath() {
		String sdpath;
		boolean exist = isSdCardExist();
		if (exist) {
			sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			// When storage is not mounted, a fixed placeholder text is returned, not a path.
			sdpath = "不适用";
		}
		return sdpath;

	}

}
