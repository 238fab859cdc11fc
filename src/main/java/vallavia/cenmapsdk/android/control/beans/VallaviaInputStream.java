package vallavia.cenmapsdk.android.control.beans;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 功能：支持大端（BigEndian）小端（LittleEndian）的字节序控制类
 */
public class VallaviaInputStream extends DataInputStream{

	/**
	 * Scratch buffer reused by every read method and sized for the widest value (8 bytes). Each
	 * read overwrites it, so one instance must not be read from two threads at once.
	 */
	byte[] buffer = new byte[8];
	/**
	 * 构造器
	 * @param in   输入流
	 */
	public VallaviaInputStream(InputStream in) {
		super(in);
	   
	}
	/**
	 * 功能：以小端（LittleEndian）的字节序读2字节
	 * @return   字节
	 * @throws IOException
	 */
	public short readLHShort() throws IOException {

		// readFully throws EOFException if fewer than 2 bytes remain. The & 0xFF stops sign
		// extension, so bytes 0x34, 0x12 give 0x1234.
		readFully(buffer, 0, 2);
		return (short) (
		// LHShort
				(buffer[1] & 0xFF) << 8 |
				(buffer[0] & 0xFF) 
		);
	
	}
	/**
	 * 功能：以小端（LittleEndian）的字节序读4字节
	 * @return   字节
	 * @throws IOException
	 */
	public int readLHInt() throws IOException {
		
		// Each byte is promoted to a sign-extended int before shifting, and the mask keeps only
		// its own 8 bits. Bytes 0x78 0x56 0x34 0x12 give 0x12345678.
		readFully(buffer, 0, 4);
		return
				// LHInt
				(buffer[3] << 24) & 0xFF000000 |
				(buffer[2] << 16) & 0x00FF0000 |
				(buffer[1] << 8) & 0x0000FF00 |
				(buffer[0]) & 0x000000FF;
	}
	/**
	 * 功能：以小端（LittleEndian）的字节序读8字节
	 * @return   字节
	 * @throws IOException
	 */
	public long readLHLong() throws IOException {
		// The low four terms shift as int and then widen to long with sign extension; their long
		// masks discard those extra high bits.
		readFully(buffer, 0, 8);
		return
				// LHLong
				((long) buffer[7] << 56) & 0xFF00000000000000L |
				((long) buffer[6] << 48) & 0x00FF000000000000L |
				((long) buffer[5] << 40) & 0x0000FF0000000000L |
				((long) buffer[4] << 32) & 0x000000FF00000000L |
				(buffer[3] << 24) & 0x00000000FF000000L |
				(buffer[2] << 16) & 0x0000000000FF0000L |
				(buffer[1] << 8) & 0x000000000000FF00L |
				(buffer[0]) & 0x00000000000000FFL;
	}
	/**
	 * 功能：以大端（BigEndian）的字节序读2字节
	 * @return   字节
	 * @throws IOException
	 */
	public short readHLShort() throws IOException {
		readFully(buffer, 0, 2);
		return (short) (
		// HLShort
				(buffer[0] & 0xFF) << 8 |
				(buffer[1] & 0xFF) 
		);
	}
	/**
	 * 功能：以大端（BigEndian）的字节序读4字节
	 * @return   字节
	 * @throws IOException
	 */
	public int readHLInt() throws IOException {
		readFully(buffer, 0, 4);
		return
				// HLInt
				(buffer[0] << 24) & 0xFF000000 |
				(buffer[1] << 16) & 0x00FF0000 |
				(buffer[2] << 8) & 0x0000FF00 |
				(buffer[3]) & 0x000000FF;
	}
	/**
	 * 功能：以大端（BigEndian）的字节序读8字节
	 * @return   字节
	 * @throws IOException
	 */
	public long readHLLong() throws IOException {
		readFully(buffer, 0, 8);
		return
				// HLLong
				((long) buffer[0] << 56) & 0xFF00000000000000L |
				((long) buffer[1] << 48) & 0x00FF000000000000L |
				((long) buffer[2] << 40) & 0x0000FF0000000000L |
				((long) buffer[3] << 32) & 0x000000FF00000000L |
				(buffer[4] << 24) & 0x00000000FF000000L |
				(buffer[5] << 16) & 0x0000000000FF0000L |
				(buffer[6] << 8) & 0x000000000000FF00L |
				(buffer[7]) & 0x00000000000000FFL;
	}


	/**
	 * This overloads InputStream.skip(long) rather than overriding it, because the parameter is
	 * int. It reads from the wrapped stream and discards data until leng bytes are consumed,
	 * looping because one read may return fewer.
	 */
	public void skip(int leng) throws IOException {
		byte[] b = new byte[leng];
		int sizeSum=0;
		int size = in.read(b);
		sizeSum += size;
		while(sizeSum < leng){
			int surplus = leng - sizeSum;
			byte[] bs=new byte[ surplus];
			size=in.read(bs);
			sizeSum += size;			
		}		
	}
}
