/*
 * Wraps HttpURLConnection for network calls and keeps the bytes of a reply in a growable byte
 * array. The main connection follows a fixed order: open creates it, setHeaderField may add
 * headers, requestGet or requestPost sends the request, checks for status 200 and resets the byte
 * count, then receiveData or receiveDataToFile reads the body, and close drops the connection.
 * sendJSON2DTM and sendRequestRTICJam each use their own connection. The first POSTs a SOAP-style
 * body and reads the reply into the same byte array. The second GETs a URL and keeps the reply as
 * a string in resultRTICJam.
 */
package vallavia.cenmapsdk.android.control;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

class CNMKHttpSession {
	/**
	 * Starting capacity of the receive array, 24576 bytes; it grows in 4096-byte steps.
	 */
	private static int INIT_BUFFER_SIZE = 3*8*1024;
	private static int STEP_ADD_BUF_SIZE = 4*1024;

    private HttpURLConnection hConnection = null;
    private HttpURLConnection hConnectionDtm = null;
    private HttpURLConnection hConnectionJam = null;
    /**
     * Receive array, the count of valid bytes in it and its current length; bytes from the count
     * to the end are unused.
     */
    private byte[] mReceiveByte = new byte[INIT_BUFFER_SIZE];
    private int mReceiveByteNum = 0;
    private int mReceiveByteCap = INIT_BUFFER_SIZE;
    private String resultRTICJam = null;

    /**
     * Called after each stored byte; when the count reaches capacity, it allocates 4096 more bytes
     * and copies the valid part, so the next write always has room. For example, after byte 24576
     * the array becomes 28672 long. Each growth copies the whole body so far, so a large body
     * causes many copies.
     */
    private void stepAddBuf(){
    	if(mReceiveByteNum==mReceiveByteCap){
    		mReceiveByteCap += STEP_ADD_BUF_SIZE;
    		byte[] tmpBuf = new byte[mReceiveByteCap];
    		for(int i=0; i<mReceiveByteNum; i++){
    			tmpBuf[i] = mReceiveByte[i];
    		}
    		mReceiveByte = tmpBuf;
    	}
    }
    
    /**
     * Closes and ignores any error, so cleanup in finally blocks never throws.
     */
    private static void closeQuietly(Closeable c){
    	if(c!=null){
    		try{
    			c.close();
    		}
    		catch(Exception e){
    		}
    	}
    }
    
    /**
     * Creates the connection object without connecting. A second call while a connection is held
     * returns false and keeps the old one, so close must come first. A malformed spec also returns
     * false.
     */
    public boolean open(String spec) {
    	boolean ret = false;
        if (hConnection==null) {
        	try{
                URL myURL = new URL(spec);
                hConnection = (HttpURLConnection)myURL.openConnection();
                ret = true;
        	}
        	catch(Exception e){
        		e.printStackTrace();
        		ret = false;
        	}
        }
    	return ret;
    }
    
    /**
     * Same as open(String), but builds an http URL from host, port and path.
     */
    public boolean open(String serverName, int hostPort, String objectName) {
    	boolean ret = false;
        if (hConnection==null) {
        	try{
                URL myURL = new URL("http", serverName, hostPort, objectName);
                hConnection = (HttpURLConnection)myURL.openConnection();
                ret = true;
        	}
        	catch(Exception e){
        		e.printStackTrace();
        		ret = false;
        	}
        }
    	return ret;
    }
    
    /**
     * Releases the connection and clears the field so open can be called again.
     */
    public void close() {
        if(hConnection!=null){
        	hConnection.disconnect();
        	hConnection = null;
        }
    }
    
    /**
     * The header only takes effect if set after open and before the request call connects;
     * HttpURLConnection rejects request properties once connected.
     */
    public boolean setHeaderField(String key, String value){
    	if(hConnection!=null){
    		hConnection.setRequestProperty(key, value);
    	}
    	return false;
    }
    
    public String getHeaderField(String field) {
    	String ret = null;
        if (hConnection!=null) ret = hConnection.getHeaderField(field);
    	return ret;
    }
    
    /**
     * Sends a GET; the read timeout is twice the connect timeout, so 5000 gives 10000 ms. Returns
     * true only for status 200. Once connect succeeds, the byte count is reset so a following
     * receiveData starts at the front of the array.
     */
    public boolean requestGet(String requestHeader, int timeout){
    	boolean ret = false;
        if (hConnection!=null) {
        	try{
        		hConnection.setConnectTimeout(timeout);
        		hConnection.setReadTimeout(timeout*2);
        		hConnection.setRequestMethod("GET");
        		hConnection.setDoInput(true);
        		hConnection.connect();
        		ret = true;
		        mReceiveByteNum = 0;
        		if (hConnection.getResponseCode()!=HttpURLConnection.HTTP_OK) ret = false;
        	}
        	catch(Exception e){
        		ret = false;
        		e.printStackTrace();
        	}
        }
    	return ret;
    }

    /**
     * Same GET as the other overload, but returns false at once when no connection is open and
     * swallows exceptions without printing them.
     */
    public boolean requestGet(int timeout){
        boolean ret = false;
        if(hConnection == null)
        {
            return ret;
        }
        try{
            hConnection.setConnectTimeout(timeout);
            hConnection.setReadTimeout(timeout*2);
            hConnection.setRequestMethod("GET");
            hConnection.setDoInput(true);

            hConnection.connect();
            ret = true;
            mReceiveByteNum = 0;
            if (hConnection.getResponseCode()!=HttpURLConnection.HTTP_OK) ret = false;
        }
        catch(Exception e){
            ret = false;
        }

        return ret;
    }

    /**
     * Sends a POST: it applies each map entry as a request header before connecting, writes buff
     * as the body and closes the output, then checks for status 200. A null map sends no extra
     * headers.
     */
    public boolean requestPost(Map<String, String> requestHeader, int timeout, byte[] buff) {
    	boolean ret = false;
        if (hConnection!=null){
        	try {
        		hConnection.setConnectTimeout(timeout);
        		hConnection.setReadTimeout(timeout*2);
        		hConnection.setRequestMethod("POST");
        		hConnection.setDoInput(true);
        		hConnection.setDoOutput(true);
        		hConnection.setUseCaches(false);
        		if (requestHeader!=null) {
        			Set<String> set = requestHeader.keySet();
		            for(Object obj : set ){
		            	String key = (String)obj;
		            	String value = requestHeader.get(obj);
		        		hConnection.setRequestProperty(key, value);
		            }
        		}
        		hConnection.connect();
            
        		// The body is written and closed before getResponseCode, which completes the
        		// request and reads the reply status.
        		DataOutputStream output = new DataOutputStream(hConnection.getOutputStream());
        		output.write(buff);
        		output.flush();
        		output.close();
        		
        		ret = true;
        		//clear recive message
		        mReceiveByteNum = 0;
        		if(hConnection.getResponseCode()!=HttpURLConnection.HTTP_OK) ret = false;
        	}
        	catch(Exception e) {
        		ret = false;
        		e.printStackTrace();
        	}
        }
        return ret;
    }
    
    
    /**
     * Same POST as the overload above, without extra headers.
     */
    public boolean requestPost(int timeout, byte[] buff) {
    	boolean ret = false;
        if (hConnection!=null){
        	try {
        		hConnection.setConnectTimeout(timeout);
        		hConnection.setReadTimeout(timeout*2);
        		hConnection.setRequestMethod("POST");

        		hConnection.setDoInput(true);
        		hConnection.setDoOutput(true);
        		hConnection.setUseCaches(false);
        		hConnection.connect();

        		DataOutputStream output = new DataOutputStream(hConnection.getOutputStream());
        		output.write(buff);
        		output.flush();
        		output.close();
        		
        		ret = true;
		        mReceiveByteNum = 0;
        		if(hConnection.getResponseCode()!=HttpURLConnection.HTTP_OK) ret = false;
        	}
        	catch(Exception e) {
        		ret = false;
        		e.printStackTrace();
        	}
        }
        return ret;
    }
    
    public int getRecvDataByteNum(){
    	return mReceiveByteNum;
    }
    
    /**
     * Returns the backing array itself, which is longer than the data; callers must use
     * getRecvDataByteNum or a marker in the data to find where it ends.
     */
    public byte[] getRecvDataBuf(){
    	return mReceiveByte;
    }
    
    /**
     * Reads the body of the main connection one byte at a time into the receive array; does
     * nothing when no connection is open.
     */
    public void receiveData(){ 
    	int cha;
    	BufferedInputStream  bis = null;
        try{
            if(hConnection!=null){
            	// These fixed values, 100 s to connect and 200 s to read, replace the timeouts
            	// chosen in the request call.
            	hConnection.setConnectTimeout(100000);
		hConnection.setReadTimeout(200000);
                InputStream is = hConnection.getInputStream();
                bis = new BufferedInputStream(is,65536);

                // Appends after the current count without resetting it. A failure empties the
                // body, so callers see no data instead of a partial body.
                cha = bis.read();
            		while(cha != -1){
		mReceiveByte[mReceiveByteNum] = (byte)cha;
        		mReceiveByteNum++;
        		stepAddBuf();
        		cha = bis.read();
        	}
            bis.close();
        	}
        }
        catch(Exception e){
        	mReceiveByteNum = 0;
	}
	finally{
		closeQuietly(bis);
	}

    }

    /**
     * Streams the body to the named file in 1024-byte chunks, replacing any earlier content.
     * Returns true only after the whole body is written, and false if there is no connection or
     * any step throws.
     */
    public boolean receiveDataToFile(String filename){
        int len = -1;
        BufferedInputStream bis = null;
        FileOutputStream fileStream = null;
        try{
            if(hConnection != null){
                bis = new BufferedInputStream(hConnection.getInputStream());

                File saveFile = new File(filename);
                fileStream = new FileOutputStream(saveFile,false);
                if(fileStream != null) {
                    byte buffer[] = new byte[1024];
                    while((len = bis.read(buffer))!=-1){
                        fileStream.write(buffer,0,len);
                    }
                    fileStream.flush();
                    fileStream.close();
                    bis.close();
                    return true;
                }
                bis.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            closeQuietly(fileStream);
            closeQuietly(bis);
        }
        return false;
    }
    
    /**
     * Posts params as UTF-8 text on a separate connection, with SOAP-style headers and timeouts of
     * 15 s to connect and 30 s to read. On status 200 it resets the byte count, reads the reply
     * into the shared receive array and returns true. A null or empty URL returns false without
     * any network call. Only MalformedURLException is caught here, so I/O errors reach the caller.
     */
    public boolean sendJSON2DTM(String DTMurl,String params) throws Exception {
        boolean is_ret = false;
        if (DTMurl == null || DTMurl.equals("")){
            return is_ret;
        }
        try {
            URL url = new URL(DTMurl);
            hConnectionDtm = (HttpURLConnection)url.openConnection();
            hConnectionDtm.setDoOutput(true);//Set whether to allow write out
            hConnectionDtm.setDoInput(true);//Set whether to allow read in
            hConnectionDtm.setUseCaches(false);//注意此处为false！！
            hConnectionDtm.setRequestMethod("POST");
            hConnectionDtm.setConnectTimeout(15000);
            hConnectionDtm.setReadTimeout(30000);

            hConnectionDtm.setRequestProperty("Accept", "application/soap+xml, application/dime, multipart/related, text*");
            hConnectionDtm.setRequestProperty("Cache-Control", "no-cache");
            hConnectionDtm.setRequestProperty("Content-Type","text-xml; charset=utf-8");//soap information
            hConnectionDtm.setRequestProperty("SOAPAction"," ");
            hConnectionDtm.setRequestProperty("Pragma", "no-cache");
            hConnectionDtm.connect();

            OutputStreamWriter out = new OutputStreamWriter(hConnectionDtm.getOutputStream(),"UTF-8");

            out.write(params);
            out.flush();
            out.close();

            if(hConnectionDtm.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream inStream = hConnectionDtm.getInputStream();
                mReceiveByteNum = 0;
                readDTMStream(inStream);	//get the input stream and get the data out
                is_ret = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return is_ret;
    }
    
    /**
     * Appends the stream to the receive array from the current count, growing it as needed, then
     * closes the stream; nothing is read when no DTM connection exists.
     */
    public void readDTMStream(InputStream inStream) throws Exception {
        int cha;
        if(hConnectionDtm!=null){
            BufferedInputStream  bis = new BufferedInputStream(inStream,65536);

            cha = bis.read();
            while(cha != -1) {
                mReceiveByte[mReceiveByteNum] = (byte)cha;
                mReceiveByteNum++;
                stepAddBuf();
                cha = bis.read();
            }
            bis.close();
        }
    }

    
    //close the connection
    public void closeHttpConnectionDtm(){
    	// Disconnects but keeps the reference; sendJSON2DTM replaces it on its next call.
    	if (hConnectionDtm != null) {
    		hConnectionDtm.disconnect();
		}
    }
    
    /**
     * Sends a GET to RTICUrl with params appended as given, so params must carry any ? or &
     * itself. On status 200 it returns true and stores the body as a string; a non-200 status or a
     * malformed URL stores null. Other I/O errors propagate to the caller.
     */
    public boolean sendRequestRTICJam(String RTICUrl,String params, int gzipFlag) throws Exception {
    	boolean is_ret = false;
    	URL url;
        try {
            url = new URL(RTICUrl + params);
            hConnectionJam = (HttpURLConnection) url.openConnection();
            hConnectionJam.setDoInput(true);
            hConnectionJam.setUseCaches(false);
            hConnectionJam.setRequestMethod("GET");
            hConnectionJam.setConnectTimeout(15000);

            hConnectionJam.setRequestProperty("Accept", "application/soap+xml, application/dime, multipart/related, text*");
            hConnectionJam.setRequestProperty("Cache-Control", "no-cache");
            hConnectionJam.setRequestProperty("Content-Type","text-xml; charset=utf-8");//soap information
            hConnectionJam.setRequestProperty("SOAPAction"," ");
            hConnectionJam.setRequestProperty("Pragma", "no-cache");
            hConnectionJam.connect();

            int responseCode = hConnectionJam.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK){
            	is_ret = true;
                //定义GZIP解压流
                if (gzipFlag == 1) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();

					GZIPInputStream gzip = new GZIPInputStream(hConnectionJam.getInputStream());

					byte[] buffer = new byte[256];

					int n = 0;

					// GZIPInputStream.read returns -1 at the end of the data, which ends the loop.
					while ((n = gzip.read(buffer)) >= 0) // 将未交付的字节全部读入缓冲区
						out.write(buffer, 0, n);

					String result = out.toString("GBK");

					gzip.close();
					hConnectionJam.disconnect();

					setResultRTICJam(result);
				} else {

					StringBuffer resultStr = new StringBuffer();
					// This reader uses the platform default charset, and readLine drops line
					// breaks, so the lines are joined with nothing between them.
					InputStreamReader inputStreamReader = new InputStreamReader(hConnectionJam.getInputStream());
					BufferedReader reader = new BufferedReader(
							inputStreamReader);
					String inputLine = "";

					// reading web result
					while ((inputLine = reader.readLine()) != null) {
						resultStr.append(inputLine);
					}
					// close the stream and disconnect
					reader.close();
					hConnectionJam.disconnect();

					setResultRTICJam(new String(resultStr));
				}
            }
            else {
            	setResultRTICJam(null);
            }
            
        } catch (MalformedURLException e) {
            e.printStackTrace();
            setResultRTICJam(null);
        }
        return is_ret;
    }

	/**
	 * Holds the last jam reply, or null after a non-200 status or malformed URL, until the next
	 * call replaces it.
	 */
	public String getResultRTICJam() {
		return resultRTICJam;
	}

	public void setResultRTICJam(String resultRTICJam) {
		this.resultRTICJam = resultRTICJam;
	}
    
    
    
}
