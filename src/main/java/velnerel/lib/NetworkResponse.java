package velnerel.lib;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * One request to the game's web service. Each constructor starts its request on a worker thread
 * and calls back once, on the main thread (callers show popups and dialogs):
 * ()            checks that the service answers          -> onReady(nError)
 * (url)         GETs that URL, relative to the service   -> onResult(text, nError)
 * (type, ...)   has a purchase verified                  -> onVerified(nError)
 * nError: 0 done, 1 the service could not be reached, 2 it gave no answer (HTTP error or time-out),
 * 3 it refused (not open, purchase not accepted), 4 its answer was not understood.
 * The JVM system property taxi.server ("host:port") sends the requests there instead.
 */
public class NetworkResponse
{
	/** The game whose items are verified. */
	public enum GameType { TAXI }

	static final String SERVICE_URL = "http://service.example/";

	public static final int ERR_UNREACHABLE = 1;
	public static final int ERR_NO_ANSWER = 2;
	public static final int ERR_REFUSED = 3;
	public static final int ERR_INVALID = 4;

	public NetworkResponse()
	{
		new Thread("NetworkResponse") {
			public void run() {
				int nError;
				try {
					nError = "OK".equals(request("InApp/ready.asp", null).trim()) ? 0 : ERR_REFUSED;
				} catch(RequestError e) {
					nError = e.nError;
				}
				final int err = nError;
				post(new Runnable() { public void run() { onReady(err); } });
			}
		}.start();
	}

	public NetworkResponse(final String url)
	{
		new Thread("NetworkResponse") {
			public void run() {
				String text = "";
				int nError = 0;
				try {
					text = request(url, null);
				} catch(RequestError e) {
					nError = e.nError;
				}
				final String t = text;
				final int err = nError;
				post(new Runnable() { public void run() { onResult(t, err); } });
			}
		}.start();
	}

	public NetworkResponse(final GameType type, final int price, final String json, final String signature)
	{
		new Thread("NetworkResponse") {
			public void run() {
				int nError;
				try {
					String body = "GT=" + type.name() + "&PR=" + price
							+ "&PJ=" + HexEncode(json == null ? "" : json)
							+ "&SG=" + HexEncode(signature == null ? "" : signature);
					String answer = request("InApp/verify.asp", body).trim();
					if(answer.equals("OK")) nError = 0;
					else if(answer.startsWith("REFUSED")) nError = ERR_REFUSED;
					else nError = ERR_INVALID;
				} catch(RequestError e) {
					nError = e.nError;
				}
				final int err = nError;
				post(new Runnable() { public void run() { onVerified(err); } });
			}
		}.start();
	}

	public void onReady(int nError) { }

	public void onResult(String response, int nError) { }

	public void onVerified(int nError) { }

	/** Upper-case hex of the text's UTF-8 bytes, safe in a query. */
	public static String HexEncode(String str)
	{
		final String HEX = "0123456789ABCDEF";
		StringBuilder sb = new StringBuilder();
		try {
			for(byte b : str.getBytes("UTF-8")) {
				sb.append(HEX.charAt((b >> 4) & 0x0F));
				sb.append(HEX.charAt(b & 0x0F));
			}
		} catch(IOException e) { }
		return sb.toString();
	}

	private static void post(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}

	static class RequestError extends Exception
	{
		final int nError;
		RequestError(int nError) { this.nError = nError; }
	}

	/** GET (body null) or POST (form body) of a service-relative URL; the answer's text. */
	static String request(String path, String body) throws RequestError
	{
		String over = Network.serverOverride();
		String base = over != null ? "http://" + over + "/" : SERVICE_URL;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection)new URL(base + path).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			if(body != null) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = con.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			int code;
			try {
				code = con.getResponseCode();
			} catch(SocketTimeoutException e) {
				throw new RequestError(ERR_NO_ANSWER);
			}
			if(code != HttpURLConnection.HTTP_OK) throw new RequestError(ERR_NO_ANSWER);
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int r;
			while((r = is.read(b)) != -1) bo.write(b, 0, r);
			is.close();
			return bo.toString("UTF-8");
		} catch(SocketTimeoutException e) {
			throw new RequestError(ERR_NO_ANSWER);
		} catch(IOException e) {
			throw new RequestError(ERR_UNREACHABLE);
		} finally {
			if(con != null) con.disconnect();
		}
	}
}
