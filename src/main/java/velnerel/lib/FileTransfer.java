/*
 * Moves one file between the app's private storage and a remote server for each instance, over the
 * connection that Network provides. download, upload, delete and isExist set strLink, stat and the
 * callback, then doNetwork starts a thread that runs run(): it connects, getURL sends a request
 * header chosen by stat, and the loop hands each reply to _Read. Download payloads are appended to
 * fileO by parse, while an upload sends the local file in blocks of up to 16 KB through transData
 * and sendBlock, one block per zero-result reply. close reports the outcome to the
 * FileTransferResult, and its return value decides whether polling goes on.
 */
package velnerel.lib;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import velnerel.game.Taxi.GG.ArmActivity;

//파일 전송을 담당하는 클래스

public class FileTransfer extends Network implements Runnable
{
	/**
	 * fState holds one of these values; the constructor, getURL, sendBlock, run and close set it
	 * as a request advances.
	 */
	public static final int STATE_ERROR = -1;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_WAIT_FOR_DATA = 2;
	public static final int STATE_TRANSFER_DATA = 3;
	public static final int STATE_END_OF_DATA = 4;
	
	/**
	 * Values for stat, which picks the request code in getURL; _Read also matches
	 * STATE_TRANS_FILE, STATE_CREATE_FILE, STATE_ADD_DATA, STATE_DELETE_FILE and
	 * STATE_ISEXIST_FILE as reply command bytes.
	 */
	public static final int STATE_CREATE_FILE = 51;
	public static final int STATE_DELETE_FILE = 52;
	public static final int STATE_ADD_DATA = 53;
	public static final int STATE_ISEXIST_FILE = 54;
	public static final int STATE_TRANS_FILE = 55;
	

	public final int RANK_KEY = 0x0104;
	
	final String strFolder = "bfp://taxi2\\";
	/**
	 * Prefix put before the server path by every public entry point.
	 */
	final String makeFolder = "taxi2/";
	
	public _ranker[] RankList=new _ranker[11];
	public int nReadRank=0;
	/**
	 * Command byte of the most recent reply that was not a lone 0x7E, set in _Read.
	 */
	int nLastCommand;
	long tNoop;
	/**
	 * Stays null for delete and isExist, which never assign it, so most calls on it are guarded.
	 */
	FileTransferResult cb;
	/**
	 * Thread that currently owns this transfer; run compares itself with it so that a thread
	 * replaced by a chained request exits without tearing down the connection.
	 */
	public Thread _commThread;
	
	/**
	 * Body of the worker thread started by doNetwork: the request is sent once, then replies are
	 * read until bConnect drops, the deadline passes or another thread takes over.
	 */
	public void run()
	{
		try 
		{
			connect();
			getURL(strLink);
		}
		catch (Exception ex) 
		{
			fState = STATE_ERROR;
			stateMsg = "Connection Fail " + ex;
			// close() releases the files and reports the failed request as a failed transfer.
			close();
		}
		
		// The deadline is set once, after the request is sent, and is never pushed back. The whole
		// transfer must finish within 30 seconds, or close() reports it as failed.
		tNoop = System.currentTimeMillis() + 30000;
		
		// This busy-polls the input under its lock and yields when nothing is buffered. A callback
		// that chains a new request on this object hands the connection to the new thread.
		while(bConnect && _commThread == Thread.currentThread())
		{
			if(tNoop < System.currentTimeMillis())
			{
				bConnect = false;
				fState = STATE_ERROR;
				close();
			}
			try
			{
				synchronized (dis) 
				{
					if(dis.available()>0)
					{
						_Read();
					}
					else
					{
						Thread.yield();
					}
				}
			}
			catch (Exception e)
			{
				if(bConnect)
				{
					fState = STATE_ERROR;
					close();
				}
			}
		}
		// Only the thread that still owns the transfer hides the progress indicator and
		// disconnects; a superseded thread leaves both to its successor.
		if(_commThread != Thread.currentThread()) return;
			
		ArmActivity.hideProgress();
		disconnect();
		_commThread = null;
		
	}
	
	/**
	 * Reused header buffer: byte 0 is the command, byte 1 the key and bytes 2-3 a length read by
	 * getShort; status replies reuse all four bytes for a result int.
	 */
	byte []_rcvHeader= new byte [4];
	/**
	 * Reads one reply. A lone 0x7E byte is consumed with nothing more; any other command byte is
	 * followed by three header bytes and then a payload that depends on the command. Returns the
	 * command byte.
	 */
	public  int _Read() throws Exception
	{
		read(_rcvHeader, 0, 1);
		int cCmd = _rcvHeader[0];
		if(cCmd!= 0x7E)
		{
			int cArrivedKey,wLength;
			read(_rcvHeader, 1, 3);
			cArrivedKey = _rcvHeader[1];
			wLength = getShort(_rcvHeader, 2);
		   
		    nLastCommand = cCmd;
		    
			
			switch(cCmd)
		    {
		    	// Accepted only when the key matches cKey, which getURL increments for its default
		    	// request; replies with another key are skipped.
		    	case 0x01:
		    		{
		    			if(cArrivedKey==cKey)
		    				AckReqURL(wLength);
		    		}
		    	break;
		    	
		    	// Download data: wLength payload bytes follow and are written to the local file.
		    	case STATE_TRANS_FILE:
		    		{
		    			AckReqURL(wLength);
		    		}
		    		break;    		
		    	case STATE_CREATE_FILE:
	    		case STATE_ADD_DATA:
	    			{
	    				// Create and add-data replies carry a 4-byte result; 0 lets transData send
	    				// the next block of the upload.
	    				read(_rcvHeader, 0, 4);
	    				int result = getInt(_rcvHeader, 0);
	    				
	    				if(result == 0) 
	    					transData();
	    				else
	    				{
	    					// The input is closed here because the loop then ends through
	    					// disconnect without calling close.
	    					bConnect = cb.nextFile(0,false);
	    					if(!bConnect) fileI.close();
	    				}
	    			}
	    			break;
	    		case STATE_DELETE_FILE:
		    	case STATE_ISEXIST_FILE:
	    			{
	    				read(_rcvHeader, 0, 4);
	    				int result = getInt(_rcvHeader, 0);
	    				
	    				// Here the server's result is passed through in the filesize argument.
	    				// delete and isExist set no callback: their reply just ends the transfer.
	    				bConnect = cb != null && cb.nextFile(result,true);
	    			}
	    			break;
		    
		    	default:
		    		break;
		    }
		}
		return cCmd;
	}
	
	/**
	 * Handles a download data reply. A zero length marks the end, and close reports readlength as
	 * the size; otherwise nLen bytes go to fileO. Example: replies of 16384, 500 and 0 bytes
	 * report 16884.
	 */
	public void AckReqURL(int nLen)
	{
		readlength += nLen;
		
		try
		{
			if(nLen == 0)
				close();
			else
				parse(nLen);
		}
		catch (Exception e)
		{
			// A read or write failure closes the output and reports failure with the bytes counted
			// so far; bConnect false ends run's loop.
			fState = STATE_END_OF_DATA;
			try { if(fileO != null) fileO.close(); } catch (IOException e1) { }
			fileO = null;
			if(cb != null) cb.nextFile(readlength, false);
			bConnect = false;
		}
		
		
	}
	
	/**
	 * Keeps each character that both the EUC-KR and the UTF-8 round trip give back unchanged, and
	 * replaces any other with the text of Character.getNumericValue, which is -1 for a non-numeric
	 * character. Any exception, including an index past a round-tripped string whose length
	 * changed, returns the input as is.
	 */
	public String EncodeSafe(String strEucKr)
	{
		String strReturn;
		
		try
		{
			byte[]	EucKr_b = strEucKr.getBytes("euc-kr");
			byte[]	utf_b	= strEucKr.getBytes("utf-8");
			
			String strEucKr_2	= new String		(EucKr_b,"euc-kr");
			String strUtf_8		= new String		(utf_b,	 "utf-8");
			
			char chA,chB,chC;
					
			strReturn = "";
			
			for(int i = 0; i < strEucKr.length();i++)
			{
				chA = strEucKr.charAt(i);
        		chB = strEucKr_2.charAt(i);
        		chC = strUtf_8.charAt(i);
        		
        		if(chA != chB || chB != chC)
        			strReturn = strReturn + Character.getNumericValue(chA);
        		else
        			strReturn = strReturn + chB;
			}
			
		}
		catch(Exception e)
		{
			strReturn = strEucKr;
		}
		
		return strReturn;
	}
	
	/**
	 * Each static helper uses a fresh instance, so its transfer has its own thread, files and
	 * callback.
	 */
	public static void downloadFile(String serverfile,String localname, FileTransferResult base)
	{
		FileTransfer ft = new FileTransfer();
		ft.download(serverfile, localname, base);
	}
	
	public static void uploadFile(String localname,String serverfile, FileTransferResult base)
	{
		FileTransfer ft = new FileTransfer();
		ft.upload(localname, serverfile, base);
	}
	
	/**
	 * The compressed copy is tried first and saved under localname plus FileZIO.suffix; the
	 * callback below handles the fallback.
	 */
	public static void downloadZip(final String serverfileraw,final String localname, final FileTransferResult base)
	{
		final FileTransfer ft = new FileTransfer(); 
		
		FileTransfer.FileTransferResult cb = new FileTransfer.FileTransferResult()
		{
			public boolean nextFile(int filesize, boolean bResult)
			{
				// A successful reply with size 0 means no compressed copy arrived. The same
				// instance then fetches the raw file and compresses it locally into localname plus
				// the suffix. A failure is passed on to base.
				if(bResult)
				{
					if(filesize == 0)
					{
						ft.download(serverfileraw,localname,new FileTransfer.FileTransferResult()
						{
							public boolean nextFile(int filesize, boolean bResult)
							{
								if(bResult) FileZIO.zip(localname);
								base.nextFile(filesize, bResult);
								return false;
							}
						});
						// Returning true keeps bConnect set, but the new download has already made
						// a new thread the owner, so this thread leaves its loop without
						// disconnecting.
						return true;
					}
					else
					{
						if(base!=null) 
							base.nextFile(filesize, bResult);
					}
				}
				else if(base!=null)
					base.nextFile(filesize, bResult);
				
				return false;
			}
		};
		
		ft.download(serverfileraw+FileZIO.suffix,localname+FileZIO.suffix,cb);
	}
	
	/**
	 * If the local file cannot be opened, fileO stays null, the first data reply then fails in
	 * parse, and AckReqURL reports a failed transfer.
	 */
	public void download(String serverfile, String localfile, FileTransferResult cb)
	{
		this.cb = cb;
		
		strLink = makeFolder + EncodeSafe(serverfile);
		stat    = STATE_TRANS_FILE;
		
		ContextWrapper  cw = new ContextWrapper(Gcanvas.mC);
		try
		{
			fileO = cw.openFileOutput(EncodeSafe(localfile), Context.MODE_PRIVATE);
		}
		catch (FileNotFoundException e) 
		{
			if(def.bDebug)
				e.printStackTrace();
		}
		
		doNetwork();
	}
	
	/**
	 * Unlike download, a local file that cannot be opened is reported to cb at once, and no
	 * connection is made.
	 */
	public void upload(String localfile, String serverfile, FileTransferResult cb)
	{
		this.cb = cb;
		
		strLink = makeFolder + EncodeSafe(serverfile);
    	// The first request asks the server to create the file; transData sends each later block
    	// after a zero result.
    	stat    = STATE_CREATE_FILE;
    	
    	ContextWrapper  cw = new ContextWrapper(Gcanvas.mC);
	    try
	    {
	    	fileI = cw.openFileInput(EncodeSafe(localfile));
	    }catch(Exception e){ e.printStackTrace(); if(cb != null) cb.nextFile(0, false); return; }
	    
	    doNetwork();
	}
	
	/**
	 * delete and isExist leave cb unchanged and, unlike the transfers, do not pass the name
	 * through EncodeSafe.
	 */
	public void delete(String str) 
	{
	    strLink = makeFolder + str;
		stat    = STATE_DELETE_FILE;
		doNetwork();
  	}
	
	public void isExist(String str)
    {
    	strLink = makeFolder + str;
    	stat    = STATE_ISEXIST_FILE;
    	doNetwork();
    }
	  
	/**
	 * Builds a 16-byte header followed by the path. Byte 0 is a code picked by stat, byte 1 a key
	 * (nonzero only in the default branch), bytes 2-13 the phone number encrypted in place, and
	 * bytes 14-15 the path length with the low byte first; the EUC-KR path from byte 16 is then
	 * encrypted. Example: a 20-byte path gives 36 bytes with 0x14 and 0 at 14-15.
	 */
	private void getURL(final String strURL) throws Exception
	{
		String strPhone = getPhoneNumber();

		byte[] korBuffer = strURL.getBytes("euc-kr");
		int nLenURL = korBuffer.length;
		byte	buffer[] = new byte[nLenURL + 16];

		if(stat == STATE_CREATE_FILE)
		{
			buffer[0] = (byte)0xB3;
			buffer[1] = 0;
		}
		else if(stat == STATE_TRANS_FILE)
		{
			buffer[0] = 0x37;
			buffer[1] = 0;
		}
		else if(stat == STATE_DELETE_FILE)
		{
			buffer[0] = (byte)0xB4;
			buffer[1] = 0;
		}
		else if(stat == STATE_ISEXIST_FILE)
		{
			buffer[0] = (byte)0xB6;
			buffer[1] = 0;
		}
		else 
		{
			buffer[0] = (byte)0x85;
			buffer[1] = ++cKey;
		}

		System.arraycopy(strPhone.getBytes(), 0,buffer, 2, strPhone.length());
		EncryptBuffer(buffer, 2, 12);

		buffer[14] = (byte)(nLenURL & 0xFF);
		buffer[15] = (byte)((nLenURL >> 8) & 0xFF);

		System.arraycopy(korBuffer, 0,buffer, 16, nLenURL);
		EncryptBuffer(buffer, 16, nLenURL);// 텍스트(한글포함 EUC-KR)데이터를 암호화

		// Restarting the count for each request means the size reported to cb covers only this
		// transfer.
		readlength = 0;
		dos.write(buffer);
		dos.flush();

		fState = STATE_WAIT_FOR_DATA;
	}
	
	/**
	 * Consumes exactly one payload of nLen bytes, so the next read starts at a header.
	 */
	private void parse(int nLen) throws Exception
	{
		int readLen = 0;
		byte szData[] = new byte[nLen];
		int r;
		while(readLen < nLen)
		{
			// The loop stops early at end of stream, and only the bytes read are written.
			r = dis.read(szData, readLen, nLen - readLen);
			if (r == -1) break;
			readLen = readLen + r;
		}
		fileO.write(szData, 0, readLen);
	}
	
	/**
	 * _commThread is assigned before start, so any older thread on this object stops at its next
	 * loop check.
	 */
	public void doNetwork()
	{
		ArmActivity.showProgress();
		
		_commThread = new Thread(this);
		_commThread.start();
	}
  	
    /**
     * Sum of the download payload lengths announced since the last request; passed to cb as the
     * file size.
     */
    int readlength = 0;
    String strLink;
    /**
     * Request kind set by the public entry points; transData switches it to STATE_TRANS_FILE once
     * the upload's first block is sent.
     */
    int stat;
    
    FileInputStream fileI;
    FileOutputStream fileO;
    
    public int   fState;
	/**
	 * Uses the same header layout as getURL but with a fixed code and zero key, and the payload is
	 * not encrypted. Example: a 16384-byte block puts 0x00 at byte 14 and 0x40 at byte 15.
	 */
	private void sendBlock(byte[] tempbuf) throws Exception
    {
    	String strPhone = getPhoneNumber();

        int nLenURL = tempbuf.length;
        byte	buffer[] = new byte[nLenURL + 16];

        buffer[0] = (byte)0xB5; 
        buffer[1] = 0;

        System.arraycopy(strPhone.getBytes(), 0,buffer, 2, strPhone.length());
        EncryptBuffer(buffer, 2, 12);  

        buffer[14] = (byte)(nLenURL & 0xFF);
        buffer[15] = (byte)((nLenURL >> 8) & 0xFF);

        System.arraycopy(tempbuf, 0,buffer, 16, nLenURL);
    
        dos.write(buffer);
    	dos.flush();
        fState = STATE_WAIT_FOR_DATA; 	
    }
    
	/**
	 * Each block is at most 16 KB, sized by fileI.available(), and close reports success once
	 * nothing is left. Example: a 40000-byte file goes out as 16384, 16384 and 7232 bytes.
	 */
	private void transData()
	{
    	stat = STATE_TRANS_FILE;
    	
    	try
    	{
	        if(fileI.available() > 0)
	        {
	        	byte[] read;
	        	
	        	if(fileI.available() <  16 * 1024)
	        	{
	        		read = new byte[fileI.available()];
	        	}
	        	else
	        	{
	        		read = new byte[16 * 1024];
	        	}
				
	        	// read may return fewer bytes than asked, so it loops until the block is full; an
	        	// early end of file fails the upload.
	        	for(int n = 0; n < read.length;)
				{
					int d = fileI.read(read,n,read.length-n);
					if (d == -1) throw new EOFException();
					n += d;
				}
	        	
				sendBlock(read);
	        }
	        else
	        {
	        	close();
	        }
    	}
    	catch (Exception e) {
    		try { fileI.close(); } 
    		catch (IOException e1) 
    		{ if(def.bDebug) e1.printStackTrace(); }
    		fileI = null;
    		bConnect = false;
    		if(cb != null) cb.nextFile(readlength, false);
    		e.printStackTrace();
    	}
	}
    
	/**
	 * Reports success unless fState was STATE_ERROR or closing a file threw. The callback's return
	 * becomes bConnect, so true keeps run polling for a chained request; with no callback,
	 * bConnect keeps its value.
	 */
	void close()
    {
		boolean bError = fState == STATE_ERROR;
		
		try
		{
			if(fileI!=null)
				fileI.close();
		}
		catch(IOException e)
		{
			bError=true;
		}
		try
		{
			if(fileO!=null)
				fileO.close();
		}
		catch(IOException e)
		{
			bError=true;
		}
        fileO = null;
        fileI = null;
		
		if(cb!=null)
    		bConnect = cb.nextFile(readlength,!bError);
        fState = STATE_END_OF_DATA;
    }

	/**
	 * filesize carries the downloaded byte count, or the server's result value for delete and
	 * isExist.
	 */
	public interface FileTransferResult
	{
		//next file return이 false이면 처리를 중단한다.
		public boolean nextFile(int filesize, boolean bResult);
	}
	
	/////////////////// 도우미 함수 모음
	 
 
    public static void deleteAllOthersGhost()
	{
    	// The first pass also removes .gcd.zip names unless they contain _.gcd.
    	unlink(".gcd","_.gcd");
    	unlink(".gcd.zip","_.gcd.zip");
	}
	 
	/**
	 * Matching is by substring anywhere in the name, not by extension, so a name such as a.gcd.bak
	 * is removed too.
	 */
	private static void unlink(String include,String exclude)
	{
		ContextWrapper   cw = new ContextWrapper(Gcanvas.mC);
    	String file_lists[] = cw.fileList();
    	
    	for(String strFileName : file_lists)
    	{
    		if(strFileName.contains(include) && !strFileName.contains(exclude))
    			cw.deleteFile(strFileName);
    	}
	}

	/**
	 * Every instance points at the same fixed server and starts in STATE_CONNECTING.
	 */
	public FileTransfer()
	{
		GameServerIP = "transfer-server.example";
		GameServerPort = 17430;
		
		fState = STATE_CONNECTING;
	}

}
