/*
 * Colors road sections on a bitmap by flood fill. renderPic first makes bmp a mutable ARGB_8888
 * copy and samples the background color at the first section's point. For each section with a
 * nonzero state, it picks a color from that state and fills the connected background region around
 * the section's point. renderPic and fill2 share bmp, fillcolor and backgroudcolor1.
 */
package com.vallavia;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

public class DrawBitmap {
	
	
	 Bitmap bmp ;
	 Bitmap bmp1 ;
	
	
	/**
	 * 颜色
	 */
	public final int COLORRED = 0xffff0000;
	public final int COLORGREEN =0xff00ff00;
	public final int COLORYELLOW =0xffffff00;
	/**
	 * Color that fill2 spreads over; renderPic sets it before any fill.
	 */
	public int backgroudcolor1 =0xff888888;
	/**
	 * 填充颜色
	 */
	private int fillcolor =0xff0000ff;
	
	public int getFillcolor() {
		return fillcolor;
	}

	public void setFillcolor(int fillcolor) {
		this.fillcolor = fillcolor;
	}
	
	
 /**
  * Makes a mutable copy through a memory-mapped file: pixels are written to the mapping, the
  * source is recycled, and a same-size ARGB_8888 bitmap is refilled from it. The mapping is
  * width*height*4 bytes, so 100x50 gives 20000, four bytes per pixel.
  */
 private Bitmap convertToMutable(Bitmap bitmap) {
	    RandomAccessFile randomAccessFile = null;
	    try {
	        //这里建一个文件，当然可以是sdcard
	        File file = new File("/mnt/sdcard/sample/temp.txt");
	        file.getParentFile().mkdirs();
	        randomAccessFile = new RandomAccessFile(file, "rw");
	        int width = bitmap.getWidth();
	        int height = bitmap.getHeight();
	        //把像素映射到文件中
	        FileChannel channel = randomAccessFile.getChannel();
	        MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);
	        bitmap.copyPixelsToBuffer(map);
	        bitmap.recycle();
	        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        ((Buffer) map).position(0);
	        bitmap.copyPixelsFromBuffer(map);
	        channel.close();
	        randomAccessFile.close();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        if (randomAccessFile != null) {
	            try {
	                randomAccessFile.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return bitmap;
	}
	
	
	/**
	 * list needs at least one entry, and bmp must hold a bitmap.
	 */
	public void renderPic(List<SectionInfo> list ){
		//创建一个可编辑的图片对象

		bmp = convertToMutable(bmp); 
		// Sampled once before the loop, so later fills still look for the original background even
		// after the first fill recolors this pixel.
		backgroudcolor1=bmp.getPixel(list.get(0).getX(),list.get(0).getY());
		for (int i=0;i<list.size();i++) {
			SectionInfo si =list.get(i);
			//根据不同状态显示颜色
			if(1==si.getState()){
				setFillcolor(COLORGREEN);
			}
			if(2==si.getState()){
				setFillcolor(COLORYELLOW);
			}
			if(4==si.getState()){
				setFillcolor(COLORRED);
			}
			//从该路段的点开始填充
			if(0!=si.getState()){

				int rx = si.getX();
				int ry = si.getY();
				fill2( rx, ry );
			}}
   
	}
	
	//填充颜色
	public void fill2(int x,int y){
		//记录第一点坐标
		int a = x;
		int b = y;
		//(x,y)开始涂，待处理的点存在数组中
		int[] arrx=new int[bmp.getWidth()*bmp.getHeight()];
		int arry[]=new int[bmp.getWidth()*bmp.getHeight()];

		// The seed is colored whether or not it matches the background.
		bmp.setPixel(a,b,fillcolor);

		arrx[0]=a;
		arry[0]=b;
		int count=1;

		// Breadth-first fill over 4-neighbors that match backgroudcolor1. A pixel is colored when
		// it is queued, so it is never queued twice. The queue holds every pixel of the bitmap, and
		// fillcolor must differ from backgroudcolor1.
		for(int index=0;index<count;index++){
			//下方
			if(backgroudcolor1==bmp.getPixel(arrx[index],arry[index]+1)){
				bmp.setPixel(arrx[index], arry[index]+1, fillcolor);
				arrx[count]=arrx[index];

				arry[count]=(arry[index]+1);
				count++;
			}
			//上方
			if(backgroudcolor1==bmp.getPixel(arrx[index],arry[index]-1)){
				bmp.setPixel(arrx[index], arry[index]-1, fillcolor);

				arrx[count]=arrx[index];
				arry[count]=arry[index]-1;
				count++;
			}
			//左方
			if(backgroudcolor1==bmp.getPixel(arrx[index]-1,arry[index])){
				bmp.setPixel(arrx[index]-1, arry[index], fillcolor);

				arrx[count]=arrx[index]-1;
				arry[count]=arry[index];
				count++;
			}
			//右方
			if(backgroudcolor1==bmp.getPixel(arrx[index]+1,arry[index])){
				bmp.setPixel(arrx[index]+1, arry[index], fillcolor);

				arrx[count]=arrx[index]+1;
				arry[count]=arry[index];
				count++;
			}

		}

	}

}
