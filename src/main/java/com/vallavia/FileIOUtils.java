/*
 * Reads and writes text and PNG images under fixed subdirectories of Main.SDCARD_PATH, naming each
 * file from a caller-supplied name plus a .txt or .png suffix. Text goes to the pic or setting
 * directory, and bitmaps go to the pic, picture, avater and event directories. Writers and readers
 * pair by directory: writeFileToSD and readFromSD share PIC_PATH .txt files, storeInSD writes the
 * PIC_PATH .png that getPicFromSD decodes, and saveAvater feeds getAvaterFromSD. I/O exceptions
 * are caught and printed rather than thrown, so callers see failure only as a null result or a
 * missing file.
 */
package com.vallavia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import rocket.travel.hmi.Main;

public class FileIOUtils {
	
	public final String FILE_DIR = Main.SDCARD_PATH+"/green_travel/data/picture/";
	public final String EVENT_DIR = Main.SDCARD_PATH+"/green_travel/data/event/";
	public final String PIC_PATH = Main.SDCARD_PATH+"/green_travel/data/pic/";
	public final String AVATER_PATH = Main.SDCARD_PATH+"/green_travel/data/avater/";
	/**
	 * Static, unlike the other paths, because the static setting read and write methods use it
	 * without an instance.
	 */
	public static final String SETTING_PATH = Main.SDCARD_PATH+"/green_travel/setting/";
	
	/**
	 * Replaces any earlier content of PIC_PATH/<filename>.txt, because FileOutputStream opens
	 * without append. Does nothing when external storage is not mounted. Bytes use the platform
	 * default charset, the same one readFromSD decodes with.
	 */
	public void writeFileToSD(String XYString,String filename){
		String sdStatus=Environment.getExternalStorageState();
		if(!sdStatus.equals(Environment.MEDIA_MOUNTED)){
			return;
		}
		FileOutputStream os = null;
		try{
			File path = new File(PIC_PATH);
			File file=new File(PIC_PATH+filename+".txt");          
			if(!path.exists()){
				path.mkdir();
			}
			if(!file.exists()){
				file.createNewFile();
			}
			os = new FileOutputStream(file);        
			byte[] buffer = XYString.getBytes();
			os.write(buffer);            
			os.close();  
		}	catch(Exception e){
			e.printStackTrace();
		} finally {
			// Covers the path where write throws before the close inside the try; after a
			// successful close, a second close has no effect under the Closeable contract.
			closeQuietly(os);
		}
	}

	public static void writeFileToSDSetting(String XYString,String filename){
		String sdStatus=Environment.getExternalStorageState();
		if(!sdStatus.equals(Environment.MEDIA_MOUNTED)){
			return;
		}
		Log.v("time",XYString+"----------------");
		FileOutputStream os = null;
		try{
			File path = new File(SETTING_PATH);
			File file=new File(SETTING_PATH+filename+".txt");          
			if(!path.exists()){
				path.mkdir();
			}
			if(!file.exists()){
				file.createNewFile();
			}
			os = new FileOutputStream(file);        
			byte[] buffer = XYString.getBytes();
			os.write(buffer);            
			os.close();  
		}	catch(Exception e){
			e.printStackTrace();
		} finally {
			closeQuietly(os);
		}
		
	}
	/**
	 * Returns the whole content of SETTING_PATH/<fileName>.txt, decoded with the default charset,
	 * or null when the file is absent or opening or reading throws. Unlike the writer, it does not
	 * check whether storage is mounted. The buffer is sized by available() and filled by a single
	 * read call.
	 */
	public static String readFromSDSetting(String fileName){

		String val = null;
		File f=new File(SETTING_PATH+fileName+".txt");

		if(f.exists()){
			InputStream fis = null;
			try{  
				fis = new BufferedInputStream(new FileInputStream(f));  
				byte[] buffer = new byte[fis.available()];  
				fis.read(buffer);  
				val = new String(buffer);
			} catch (FileNotFoundException e) {  
				e.printStackTrace();  
			} catch (IOException e) {  
				e.printStackTrace();  
			}finally{
				if (fis!= null) {  
					try {  
						fis.close();  
					} catch (IOException e) {  
						e.printStackTrace();  
					}  
				}  
			}
		}
		return val;
	}
	/**
	 * Writes raw encoded image bytes to PIC_PATH/<filename>.png, where getPicFromSD looks for
	 * them, without a mount check. A null img throws out of the method, since only I/O exceptions
	 * are caught.
	 */
	public void storeInSD(byte[] img, String filename) {
		File file = new File(PIC_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
		file = new File(file, filename+".png");
		FileOutputStream outputStream = null;
		try {
			file.createNewFile();
			outputStream = new FileOutputStream(file);
			outputStream.write(img, 0, img.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
		finally {
			if(outputStream != null){
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the PIC_PATH .txt written by writeFileToSD. It returns null when the file is absent,
	 * which TransformBuffer.getXYString treats as a cue to download instead.
	 */
	public String readFromSD(String fileName){

		String val = null;
		File f=new File(PIC_PATH+fileName+".txt");
		if(f.exists()){
			InputStream fis = null;
			try{  
				fis = new BufferedInputStream(new FileInputStream(f));  
				byte[] buffer = new byte[fis.available()];  
				fis.read(buffer);  
				val = new String(buffer);
			} catch (FileNotFoundException e) {  
				e.printStackTrace();  
			} catch (IOException e) {  
				e.printStackTrace();  
			}finally{
				if (fis!= null) {  
					try {  
						fis.close();  
					} catch (IOException e) {  
						e.printStackTrace();  
					}  
				}  
			}
		}
		return val;
	}

	/**
	 * Decodes PIC_PATH/<picname>.png as ARGB_8888, which takes 4 bytes per pixel, so a 100x100
	 * image needs 40,000 bytes. BitmapFactory returns null for a missing or undecodable file, and
	 * TransformBuffer.getPic then downloads the image.
	 */
	public Bitmap getPicFromSD(String picname){
		boolean bRecycle=false;
		Bitmap hu=null;
		BitmapFactory.Options op =  new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;       
		try {         	
			hu = BitmapFactory.decodeFile(PIC_PATH+picname + ".png",op);
		} catch (OutOfMemoryError e) {			
			System.gc();
			if(bRecycle){
				hu.recycle();
				hu=null;
				Log.v("time","getPicFromSD:清理bitmap");
			}
		}
		return hu;
	}

	/**
	 * Compresses into FILE_DIR, a different directory from the PIC_PATH that getPicFromSD reads.
	 * PNG is lossless, so the quality value 80 is ignored.
	 */
	public void saveFile(Bitmap bm, String fileName) {
		File dirFile = new File(FILE_DIR);
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
		BufferedOutputStream bos = null;
		try {
			File myCaptureFile = new File(FILE_DIR+fileName+".png");

			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			bm.compress(Bitmap.CompressFormat.PNG, 80, bos);

			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
			// On any failure the caller's bitmap is recycled, so it must not be drawn or reused
			// after a failed save.
			if(bm!=null){
				bm.recycle();
				Log.v("time","saveFile:清理bitmap");
			}
		} finally {
			closeQuietly(bos);
		}
	}
	
	/**
	 * Same decoding as getPicFromSD, but reads from AVATER_PATH, where saveAvater writes.
	 */
	public Bitmap getAvaterFromSD(String picname){
		boolean bRecycle=false;
		Bitmap hu=null;
		BitmapFactory.Options op =  new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;       
		try {         	
			hu = BitmapFactory.decodeFile(AVATER_PATH+picname + ".png",op);
		} catch (OutOfMemoryError e) {			
			System.gc();
			if(bRecycle){
				hu.recycle();
				hu=null;
				Log.v("time","getPicFromSD:清理bitmap");
			}
		}
		return hu;
	}

	/**
	 * Unlike saveFile and saveEvent, it leaves the bitmap usable when the write fails.
	 */
	public void saveAvater(Bitmap bm, String fileName) {
		File dirFile = new File(AVATER_PATH);
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
		BufferedOutputStream bos = null;
		try {
			File myCaptureFile = new File(AVATER_PATH+fileName+".png");
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
		} finally {
			closeQuietly(bos);
		}
	}

	/**
	 * Returns the target path even when writing failed, so the result does not prove the file
	 * exists. On failure the bitmap is recycled, as in saveFile.
	 */
	public String saveEvent(Bitmap bm, String fileName) {
		File dirFile = new File(EVENT_DIR);
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
		String path=EVENT_DIR+fileName+".png";
		BufferedOutputStream bos = null;
		try {
			File myCaptureFile = new File(path);

			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			bm.compress(Bitmap.CompressFormat.PNG, 80, bos);

			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
			if(bm!=null){
				bm.recycle();
				Log.v("time","saveFile:清理bitmap");
			}
		} finally {
			closeQuietly(bos);
		}
		return path;
	}

	/**
	 * Null-tolerant close, so a stream that was never opened is skipped.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
