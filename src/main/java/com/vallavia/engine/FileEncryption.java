/*
 * Turns a string into a reversible byte form and back. encrypt URL-encodes the text, writes a
 * three-byte marker, then writes each character XORed with one key byte, in reverse order. decrypt
 * checks for the marker and undoes the reversal and the XOR, or passes unmarked bytes through
 * unchanged, then URL-decodes the result.
 */
package com.vallavia.engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class FileEncryption {
	private static final byte encryptA = (byte) 36;

	private static final byte encryptB = (byte) 33;

	private static final byte encryptC = (byte) 64;

	private static final byte encryptTool = (byte) 84;
	
	public static String encrypt(String strData) {
		String encodedData = URLEncoder.encode(strData);
		ByteArrayOutputStream byteArrayOutputStream = null;
		
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			byteArrayOutputStream.write(encryptA);
			byteArrayOutputStream.write(encryptB);
			byteArrayOutputStream.write(encryptC);
			// URL-encoded text is plain ASCII, so each char fits in one byte; e.g. encoded "ab" is
			// stored as b^key followed by a^key.
			byte[] fileContent = new byte[encodedData.length()];
			for (int i = 0; i < encodedData.length(); i++) {
				fileContent[encodedData.length() - i - 1] = (byte) (encodedData.charAt(i)^encryptTool);
			}
			byteArrayOutputStream.write(fileContent, 0, fileContent.length);
			byteArrayOutputStream.flush();
		} catch (Exception e) {
			/* nothing to do here*/
		} finally {
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	
		// Closing a ByteArrayOutputStream keeps its contents, so this still returns everything
		// written above.
		return byteArrayOutputStream.toString();
	}

	public static String decrypt(byte[] byFile) {
		byte [] encryptContent;
		int fileSize = byFile.length;
		byte[] fileContent = byFile;
		String strFileString = null;
		try {
			// Input shorter than three bytes, including an empty array, throws inside the try, and
			// the method then returns null.
			if (( fileContent[0] == encryptA) && (fileContent[1] == encryptB) && (fileContent[2] == encryptC)) { 
				encryptContent = new byte[fileSize - 3];
				// Walking from the last byte back to index 3 reverses encrypt's order; for five
				// bytes, index 4 becomes output index 0.
				for (int loop = (fileContent.length - 1); loop >= 3; loop--) {
					encryptContent[fileContent.length - loop - 1] = (byte) (fileContent[loop]^encryptTool); 
				}
			} else {	
				encryptContent = new byte[fileSize];
				for (int loop = 0; loop < fileContent.length; loop++) {
					encryptContent[loop] = fileContent[loop];
				}
			}
			if (encryptContent != null) {
				strFileString = new String(encryptContent);
			}	
		} catch (Exception e) {
			
		}
		if (strFileString != null) {
			strFileString = URLDecoder.decode(strFileString);
		}
		return strFileString;
	}
}
