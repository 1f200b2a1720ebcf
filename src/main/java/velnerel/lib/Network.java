package velnerel.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Vector;

/**
 * Socket client of the game server, base of Wipi_Ranking and FileTransfer.
 *
 * A request is a 16-byte header (command, key, 12 bytes naming the device, payload length
 * little-endian at 14-15) and the payload. EncryptBuffer encodes the device field and text
 * payloads; the server reverses it. The JVM system property taxi.server ("host:port") sends every
 * connection there instead of GameServerIP:GameServerPort.
 */
public class Network
{
	/** The game server initComm(null, 0) picks. */
	static final String DEFAULT_SERVER_IP = "game-server.example";
	static final int DEFAULT_SERVER_PORT = 17431;

	/** Command of the charge record sendServerChargePacket sends ahead of the next request. */
	static final int CMD_CHARGE = 0x87;

	public String GameServerIP;
	public int GameServerPort;

	protected DataInputStream dis;
	protected DataOutputStream dos;
	public volatile boolean bConnect = false;
	protected byte cKey = 0;
	public String stateMsg = "";

	/** Every socket this object opened: FileTransfer may chain a second request on a new one. */
	private final Vector<Socket> sockets = new Vector<Socket>();
	private byte[] pendingCharge;

	/**
	 * The "host:port" of taxi.server, or null when it is unset.
	 */
	static String serverOverride()
	{
		String s = System.getProperty("taxi.server");
		return (s == null || s.trim().length() == 0) ? null : s.trim();
	}

	public void initComm(String host, int port)
	{
		GameServerIP = host == null ? DEFAULT_SERVER_IP : host;
		GameServerPort = port == 0 ? DEFAULT_SERVER_PORT : port;
		bConnect = false;
		stateMsg = "";
	}

	public void connect() throws IOException
	{
		String host = GameServerIP;
		int port = GameServerPort;
		String over = serverOverride();
		if(over != null)
		{
			int c = over.lastIndexOf(':');
			host = over.substring(0, c);
			port = Integer.parseInt(over.substring(c + 1));
		}

		stateMsg = "Connecting";
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), 10000);
		socket.setSoTimeout(30000);
		sockets.add(socket);
		dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		dos = new DataOutputStream(socket.getOutputStream());
		bConnect = true;
		stateMsg = "Connected";

		if(pendingCharge != null)
		{
			dos.write(pendingCharge);
			dos.flush();
			pendingCharge = null;
		}
	}

	public void disconnect()
	{
		bConnect = false;
		synchronized(sockets)
		{
			for(Socket s : sockets)
			{
				try { s.close(); } catch(IOException e) { }
			}
			sockets.clear();
		}
	}

	/** Reads exactly len bytes or throws. */
	public void read(byte[] buf, int off, int len) throws IOException
	{
		dis.readFully(buf, off, len);
	}

	/** Unsigned 16 bits, little-endian, as the request header's length. */
	public int getShort(byte[] buf, int off)
	{
		return (buf[off] & 0xFF) | ((buf[off + 1] & 0xFF) << 8);
	}

	/** 32 bits, little-endian. */
	public int getInt(byte[] buf, int off)
	{
		return (buf[off] & 0xFF) | ((buf[off + 1] & 0xFF) << 8)
				| ((buf[off + 2] & 0xFF) << 16) | ((buf[off + 3] & 0xFF) << 24);
	}

	/**
	 * The protocol's encoding: each byte is XORed with a key stream that starts over at off, so
	 * applying it twice gives the bytes back.
	 */
	public void EncryptBuffer(byte[] buf, int off, int len)
	{
		for(int i = 0; i < len; i++)
			buf[off + i] ^= (byte)(0x5A + 0x1D * i);
	}

	/**
	 * This install's ID (10 characters), made once and kept in the app's preferences.
	 */
	public String getDeviceID()
	{
		Context c = Gcanvas.mC;
		synchronized(Network.class)
		{
			SharedPreferences sp = c.getSharedPreferences("network", Context.MODE_PRIVATE);
			String id = sp.getString("deviceID", null);
			if(id == null)
			{
				id = makeID();
				sp.edit().putString("deviceID", id).commit();
			}
			return id;
		}
	}

	private static String makeID()
	{
		final String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
		SecureRandom r = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < 10; i++)
			sb.append(chars.charAt(r.nextInt(chars.length())));
		return sb.toString();
	}

	/** The 12-byte caller field of the file commands. */
	public String getPhoneNumber()
	{
		return "i" + getDeviceID();
	}

	/**
	 * Records a charge with the server: sent at once when connected, else ahead of the next
	 * request this object makes.
	 */
	public void sendServerChargePacket(String tag, int value, String pid)
	{
		try
		{
			byte[] text = ("tag=" + tag + "&pid=" + pid + "&val=" + value).getBytes("euc-kr");
			byte[] buffer = new byte[text.length + 16];
			buffer[0] = (byte)CMD_CHARGE;
			String strPhone = getPhoneNumber();
			System.arraycopy(strPhone.getBytes(), 0, buffer, 2, strPhone.length());
			EncryptBuffer(buffer, 2, 12);
			buffer[14] = (byte)(text.length & 0xFF);
			buffer[15] = (byte)((text.length >> 8) & 0xFF);
			System.arraycopy(text, 0, buffer, 16, text.length);
			EncryptBuffer(buffer, 16, text.length);

			if(bConnect && dos != null)
			{
				dos.write(buffer);
				dos.flush();
			}
			else pendingCharge = buffer;
		}
		catch(IOException e)
		{
			stateMsg = "Charge Fail " + e;
		}
	}
}
