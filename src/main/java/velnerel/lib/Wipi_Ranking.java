/*
 * Sends ranking and account requests to a fixed HTTP base by building one URL per operation and
 * starting a thread for it. run connects, sends the URL in a framed, partly encrypted packet, and
 * then polls for a reply with command 1 for up to 60 seconds. After that it disconnects and
 * notifies any Response set by getRace. Replies are slash-separated records parsed into RankList,
 * and RankList[0].nRank doubles as a status code: -10 on failure or key mismatch, and -102 for one
 * reply prefix.
 */
package velnerel.lib;

import android.util.Log;

public class Wipi_Ranking extends Network implements Runnable {
	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_WAIT_FOR_DATA = 2;
	public static final int STATE_TRANSFER_DATA = 3;
	public static final int STATE_END_OF_DATA = 4;
	public final int RANK_KEY;
	public String strServer;

	public _ranker[] RankList;
	public int nReadRank;
	
	public int fState;
	public Thread _commThread;
	String strLink;
	byte[] _rcvHeader;
	long tNoop;
	int nLastCommand;
	public Wipi_Ranking() {
		RANK_KEY = 231;
		// The eleven entries are allocated once and reused; parse resets only nRank between
		// replies.
		RankList = new _ranker[11];
		nReadRank = 0;
		_commThread = null;
		_rcvHeader = new byte[4];	
		for(int i = 0 ; i < 11; i++)
			RankList[i] = new _ranker();
		initComm(null, 0);
		strServer = "http://ranking.example/Taxi2/taxi2_";
		fState = STATE_IDLE;
	}
	public void disconnect() {
		super.disconnect();
		// cb stays set after getRace, so later requests also notify it on close.
		if(cb != null) cb.onClose(this);
		nReadRank = 0;
	}
	public int getResult() {
		// Meaningful once fState reaches STATE_END_OF_DATA; negative values are status codes
		// rather than ranks.
		return RankList[0].nRank;
	}
	public void cashReg(String strID, String pid, int val) {
		strLink = strServer + "cash.asp" + "?id=" + strID + "&pid=" + pid + "&val=" + val;
		sendServerChargePacket("RECORD", val, pid);
		doNetwork();
	}
	public void idreg(String strID, String pass) {
  		strLink=strServer+"id.asp"+"?key=1&id="+strID+"&pass="+pass;
  		doNetwork();
	}
	public void login(String strID, String pass) {
  		strLink=strServer+"id.asp"+"?key=2&id="+strID+"&pass="+pass;
  		doNetwork();
	}
	public void getRank(String track, String id, int type, int record) {
		strLink = strServer+"rec.asp"+"?key="+type+"&track="+track+"&id="+id+"&rec="+record;
		doNetwork();
	}
	Response cb = null;
	
	public void getRace(String track, String id, int type, int tier, Response cb) {
		this.cb = cb;
		strLink = strServer+"race_tier.asp"+"?key="+type+"&track="+track+"&id="+id+"&tier="+tier;
		doNetwork();
	}
	
	public interface Response {
		void onClose(Wipi_Ranking obj);
	}
	public void getReward(String id) {
		strLink = strServer + "reward.asp" + "?key=2&getid=" + id;
		doNetwork();
	}
	public void getURL(String strURL) throws Exception {
		String strFullURL = strURL;
		String strPhone="i"+getDeviceID();
		// The device identifier, prefixed with "i", is appended as MIN, after ? or &, depending on
		// whether the URL already has a query.
		if(strFullURL.indexOf('?') == -1) strFullURL += "?MIN=";
		else strFullURL += "&MIN=";

		byte[] korBuffer = (strFullURL + strPhone).getBytes("euc-kr");
		int nLenURL = korBuffer.length;
		// Layout: command 0x85, the incremented key, the phone string from offset 2, a
		// little-endian 16-bit length at offsets 14 and 15, then the EUC-KR URL. For example, a
		// length of 300 is stored as 0x2C, 0x01.
		byte[] buffer = new byte[nLenURL + 16];
		buffer[0] = (byte)0x85;
		// The reply is accepted only when its key byte equals this value (see _Read).
		buffer[1] = ++cKey;
		System.arraycopy(strPhone.getBytes(), 0, buffer, 2, strPhone.length());
		buffer[14] = (byte)(nLenURL & 0xFF);
		buffer[15] = (byte)((nLenURL >> 8) & 0xFF);
		System.arraycopy(korBuffer, 0, buffer, 16, nLenURL);
		// The phone field and the URL body are encrypted separately, leaving the command, key and
		// length bytes readable.
		EncryptBuffer(buffer, 2, 12);
		EncryptBuffer(buffer, 16, nLenURL);
		dos.write(buffer);
		dos.flush();
		fState = STATE_WAIT_FOR_DATA;
	}
	public void put(_ranker r, String strData) {
		// Each field ends at the next comma, or at a slash once no comma remains, and only the
		// first three fields are stored. Unparseable numbers keep their old value. For example,
		// "3,ABC,1200/" gives rank 3, name "ABC" and score 1200, and the loop then stops on the
		// empty rest.
		for(int i = 0; i < 6; i++) {
			int n = strData.indexOf(",");
			if(n == -1) n = strData.indexOf("/");
			if(n == -1) break;
			String strItem = strData.substring(0, n);			
			try {
				switch(i) {
				case 0:	r.nRank = Integer.parseInt(strItem); break;
				case 1:	r.strName = strItem.trim(); break;
				case 2:	r.nScore = Integer.parseInt(strItem); break;
				}
			} catch(Exception e) {			
			}
			strData = strData.substring(n+1);
		}
	}
	public void parse(int nLen) throws Exception {
		
		// Clearing every rank first makes entries that this reply does not fill read as 0.
		for(int i = 0 ; i < RankList.length; i++) { RankList[i].nRank = 0; }
		if(nLen == 0) return;
		byte[] szData = new byte[nLen];
		read(szData, 0, nLen);

		String strList = new String(szData, 0, nLen, "euc-kr").trim();
		if(strList.startsWith("<1>+117")) {
			RankList[0].nRank = -102;
		} else {
			while(strList.length() > 0) {
				int nD = strList.indexOf("/") + 1;
				// Parsing ends when no slash remains (nD becomes 0) or when a record, including
				// its slash, is ten characters or fewer.
				if(nD <= 10) return;
				String strRank = strList.substring(0, nD);
				put(RankList[nReadRank], strRank);
				strList = strList.substring(nD);
				nReadRank++;
			}
		}
		
	}
	public void doNetwork() {
		fState = STATE_CONNECTING;
		_commThread = new Thread(this);
		_commThread.start();
	}
	public void run() {
		try {
			connect();
			getURL(strLink);
		} catch (Exception e) {
			fState = STATE_END_OF_DATA;
			bConnect=false; 
			RankList[0].nRank = -10;
		}
		// The deadline is 60 seconds after sending; once it passes, the loop ends with
		// STATE_END_OF_DATA.
		tNoop = System.currentTimeMillis() + 60*1000;
		while(this.bConnect) {
			if(tNoop < System.currentTimeMillis()) {
				fState = STATE_END_OF_DATA; 
				bConnect = false;
			}
			try {
				synchronized(dis) {
					// It reads only when bytes are waiting, so _Read does not block while polling;
					// otherwise it yields.
					if(dis.available() > 0)	_Read();
					else Thread.yield();
				}
			} catch(Exception e) {
				bConnect = false;
			}
		}
		disconnect();
		_commThread = null;
	}
	public int _Read() throws Exception {
		read(_rcvHeader, 0, 1);		
		int cCmd = _rcvHeader[0];
		// 0x7E is a one-byte frame with no header and changes no state.
		if(cCmd == 0x7E) return cCmd;

		read(_rcvHeader, 1, 3);
		int cArrivedKey = _rcvHeader[1];
		int wLength = getShort(_rcvHeader, 2);
		nLastCommand = cCmd;			

		switch(cCmd) {
		case 1:
			// Whether or not the key matches, the connection closes after this frame.
			if(cArrivedKey == cKey) AckReqURL(wLength);
			else { fState = STATE_END_OF_DATA; RankList[0].nRank = -10; }
			bConnect = false;
			break;
		default:
			Log.e("Network_read()","Unknown Cmd="+cCmd);
			break;
		}
		return cCmd;
	}

	public void AckReqURL(int nLen) {
		try {
			parse(nLen);
		} catch(Exception e) {
			RankList[0].nRank = -10;
		}
		fState = STATE_END_OF_DATA;
		bConnect = false;
	}


}
