/*
 * Stand-in for the game's own servers, which cannot be had: the ranking/ID server, the ghost file
 * server and the in-app web service. It runs on this machine (127.0.0.1), keeps its state in the
 * folder it is given and does the real work on what it is sent.
 *
 * One port serves both protocols: a connection that starts with "GET " or "POST" is HTTP (the web
 * service of NetworkResponse); anything else is the binary protocol of Network, Wipi_Ranking and
 * FileTransfer. Point the game at it with the JVM system property taxi.server=127.0.0.1:<port>.
 *
 * State folder:
 *   ids.properties            registered ID = device that registered it
 *   records/<track>.properties  ID = best score;yyyyMMdd
 *   files/...                 uploaded files, under the path the client names (taxi2/<track>/...)
 *   cash.log                  cash registrations and charge records, one a line
 *   verified.txt              orders already verified (each verifies once)
 *   prices.properties         product ID = price a purchase must cost (made from the game's
 *                             item list, def.strCodeCashItem2/nPriceCashItem, when absent)
 *   version.properties        package = latest,minimum version code (read)
 */
package velnerel.stub;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import velnerel.game.Taxi.def;

public class GameServer {
	static final Charset EUC_KR = Charset.forName("EUC-KR");
	static final Charset UTF8 = Charset.forName("UTF-8");

	/** Answer of an ID or ranking request for an ID that is not registered (client: -102). */
	static final String NOT_REGISTERED = "<1>+117";

	final File dir;
	ServerSocket server;
	final Vector<Socket> open = new Vector<Socket>();

	public GameServer(File stateDir) {
		dir = stateDir;
		dir.mkdirs();
		// The store's price list starts as the game's own item list.
		File prices = new File(dir, "prices.properties");
		if (!prices.exists()) {
			try {
				Properties p = new Properties();
				for (int i = 0; i < def.strCodeCashItem2.length; i++)
					p.setProperty(def.strCodeCashItem2[i], String.valueOf(def.nPriceCashItem[i]));
				save(p, prices.getName());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public void start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread("GameServer") {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						open.add(s);
						Thread c = new Thread("GameServer-conn") {
							public void run() { serve(s); }
						};
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		try { server.close(); } catch (IOException e) { }
		synchronized (open) {
			for (Socket s : open) {
				try { s.close(); } catch (IOException e) { }
			}
			open.clear();
		}
	}

	void serve(Socket s) {
		try {
			s.setSoTimeout(60000);
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			in.mark(1);
			int first = in.read();
			in.reset();
			if (first == 'G' || first == 'P') serveHttp(in, out);
			else if (first >= 0) serveBinary(in, out);
		} catch (IOException e) {
			// the client went away
		} finally {
			try { s.close(); } catch (IOException e) { }
			open.remove(s);
		}
	}

	// ---------------------------------------------------------------- binary protocol

	/** The clients' EncryptBuffer: XOR with a key stream from off; its own inverse. */
	static void decode(byte[] b, int off, int len) {
		for (int i = 0; i < len; i++)
			b[off + i] ^= (byte) (0x5A + 0x1D * i);
	}

	void serveBinary(DataInputStream in, OutputStream out) throws IOException {
		File upload = null;
		byte[] h = new byte[16];
		while (true) {
			try {
				in.readFully(h);
			} catch (EOFException e) {
				return;
			}
			decode(h, 2, 12);
			String device = ascii(h, 2, 12);
			int len = (h[14] & 0xFF) | ((h[15] & 0xFF) << 8);
			byte[] p = new byte[len];
			in.readFully(p);
			int cmd = h[0] & 0xFF;
			if (cmd != 0xB5) decode(p, 0, len);
			switch (cmd) {
			case 0x85: // a ranking/ID page, answered as text
				reply(out, 1, h[1], web(new String(p, EUC_KR)).getBytes(EUC_KR));
				break;
			case 0xB3: { // create a file; the blocks follow
				upload = file(new String(p, EUC_KR));
				int result = -1;
				if (upload != null) {
					upload.getParentFile().mkdirs();
					try {
						new FileOutputStream(upload).close();
						result = 0;
					} catch (IOException e) { upload = null; }
				}
				replyInt(out, 51, result);
				break;
			}
			case 0xB5: { // a block of the file being uploaded
				int result = -1;
				if (upload != null) {
					FileOutputStream fo = new FileOutputStream(upload, true);
					fo.write(p);
					fo.close();
					result = 0;
				}
				replyInt(out, 53, result);
				break;
			}
			case 0x37: { // send a file in blocks; an empty block ends it (at once if none)
				File f = file(new String(p, EUC_KR));
				if (f != null && f.isFile()) {
					FileInputStream fi = new FileInputStream(f);
					byte[] b = new byte[16 * 1024];
					int r;
					while ((r = fi.read(b)) > 0) {
						byte[] chunk = new byte[r];
						System.arraycopy(b, 0, chunk, 0, r);
						reply(out, 55, (byte) 0, chunk);
					}
					fi.close();
				}
				reply(out, 55, (byte) 0, new byte[0]);
				break;
			}
			case 0xB4: { // delete: answers the size removed (0: there was none)
				File f = file(new String(p, EUC_KR));
				int size = 0;
				if (f != null && f.isFile()) {
					size = (int) f.length();
					if (!f.delete()) size = -1;
				}
				replyInt(out, 52, size);
				break;
			}
			case 0xB6: { // exists: answers the size (0: none)
				File f = file(new String(p, EUC_KR));
				replyInt(out, 54, f != null && f.isFile() ? (int) f.length() : 0);
				break;
			}
			case 0x87: // a charge record; no answer
				log("charge " + device + " " + new String(p, EUC_KR));
				break;
			default:
				return;
			}
		}
	}

	static String ascii(byte[] b, int off, int len) {
		int n = 0;
		while (n < len && b[off + n] != 0) n++;
		return new String(b, off, n, UTF8);
	}

	/** Header: command, key, payload length little-endian; then the payload. */
	static void reply(OutputStream out, int cmd, byte key, byte[] data) throws IOException {
		byte[] b = new byte[4 + data.length];
		b[0] = (byte) cmd;
		b[1] = key;
		b[2] = (byte) (data.length & 0xFF);
		b[3] = (byte) ((data.length >> 8) & 0xFF);
		System.arraycopy(data, 0, b, 4, data.length);
		out.write(b);
		out.flush();
	}

	static void replyInt(OutputStream out, int cmd, int v) throws IOException {
		reply(out, cmd, (byte) 0, new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) });
	}

	/** The stored file for a client path, or null when it would leave the files folder. */
	File file(String path) throws IOException {
		File root = new File(dir, "files").getCanonicalFile();
		File f = new File(root, path).getCanonicalFile();
		return f.getPath().startsWith(root.getPath() + File.separator) ? f : null;
	}

	// ---------------------------------------------------------------- ranking and ID pages

	/** Answers one page URL (".../taxi2_rec.asp?key=..&MIN=i<device>") with its rows. */
	synchronized String web(String url) throws IOException {
		int q = url.indexOf('?');
		String page = url.substring(url.lastIndexOf('/', q < 0 ? url.length() : q) + 1, q < 0 ? url.length() : q);
		page = page.substring(page.indexOf('_') + 1); // "taxi2_race_tier.asp" -> "race_tier.asp"
		Map<String, String> a = query(q < 0 ? "" : url.substring(q + 1));
		String id = a.containsKey("id") ? a.get("id").trim() : "";
		Properties ids = load("ids.properties");

		if (page.equals("id.asp")) {
			String pass = a.get("pass");
			String owner = ids.getProperty(id);
			if ("1".equals(a.get("key"))) { // register: new or the same device again -1, taken -2
				if (owner != null && !owner.equals(pass)) return row(-2, id, 0);
				ids.setProperty(id, pass);
				save(ids, "ids.properties");
				return row(-1, id, 0);
			}
			if (owner == null) return NOT_REGISTERED; // log in
			return row(owner.equals(pass) ? -1 : -2, id, 0);
		}
		if (page.equals("rec.asp")) { // submit a record (rec > 0), answer own row and the top ten
			if (!ids.containsKey(id)) return NOT_REGISTERED;
			String track = a.get("track");
			boolean high = "1".equals(a.get("key"));
			int rec = toInt(a.get("rec"));
			Properties recs = load(recordFile(track));
			String mine = recs.getProperty(id);
			if (rec > 0 && (mine == null || better(rec, toInt(mine.split(";")[0]), high))) {
				recs.setProperty(id, rec + ";" + today());
				save(recs, recordFile(track));
			}
			List<String[]> list = ranked(recs, high);
			StringBuilder sb = new StringBuilder(own(list, id));
			for (int i = 0; i < list.size() && i < 10; i++) sb.append(row(i + 1, list.get(i)));
			return sb.toString();
		}
		if (page.equals("race_tier.asp")) { // own row, then up to nine ranked players with ghosts
			String track = a.get("track");
			List<String[]> list = ranked(load(recordFile(track)), "1".equals(a.get("key")));
			List<Integer> cand = new ArrayList<Integer>();
			int pos = -1;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i)[0].equals(id)) pos = cand.size();
				else if (hasGhost(track + "_" + list.get(i)[0] + ".gcd.ms")) cand.add(i);
			}
			if (pos < 0) pos = cand.size();
			// The nine nearest above the player; each gold medal (tier) moves them one place up.
			int k = Math.min(9, cand.size());
			int end = Math.max(k, pos - Math.max(0, toInt(a.get("tier"))));
			StringBuilder sb = new StringBuilder(own(list, id));
			for (int i = end - k; i < end; i++) sb.append(row(cand.get(i) + 1, list.get(cand.get(i))));
			return sb.toString();
		}
		if (page.equals("cash.asp")) { // register a purchase: answers the ID's count and total
			log("cash " + id + " " + a.get("pid") + " " + toInt(a.get("val")) + " " + a.get("MIN"));
			int n = 0, total = 0;
			for (String l : readLines(new File(dir, "cash.log"))) {
				String[] f = l.split(" ");
				if (f.length > 5 && f[1].equals("cash") && f[2].equals(id)) {
					n++;
					total += toInt(f[4]);
				}
			}
			return row(n, id, total);
		}
		return "";
	}

	static boolean better(int a, int b, boolean high) {
		return high ? a > b : a < b;
	}

	/** The track's records best first: {id, score, date}; ties go to the earlier date. */
	static List<String[]> ranked(Properties recs, final boolean high) {
		List<String[]> list = new ArrayList<String[]>();
		for (String id : recs.stringPropertyNames()) {
			String[] v = recs.getProperty(id).split(";");
			list.add(new String[] { id, v[0], v.length > 1 ? v[1] : "" });
		}
		Collections.sort(list, new Comparator<String[]>() {
			public int compare(String[] x, String[] y) {
				int a = toInt(x[1]), b = toInt(y[1]);
				if (a != b) return better(a, b, high) ? -1 : 1;
				int c = x[2].compareTo(y[2]);
				return c != 0 ? c : x[0].compareTo(y[0]);
			}
		});
		return list;
	}

	/** The asking player's row: rank and best, or the next rank and 0 without a record. */
	static String own(List<String[]> list, String id) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i)[0].equals(id)) return row(i + 1, list.get(i));
		return row(list.size() + 1, id, 0);
	}

	/** A row as Wipi_Ranking.put reads it: rank,name,score,date/ */
	static String row(int rank, String id, int score) {
		return rank + "," + id + "," + score + "," + today() + "/";
	}

	static String row(int rank, String[] r) {
		return rank + "," + r[0] + "," + r[1] + "," + r[2] + "/";
	}

	boolean hasGhost(String name) {
		File[] tracks = new File(new File(dir, "files"), "taxi2").listFiles();
		if (tracks != null)
			for (File t : tracks)
				if (new File(t, name).isFile()) return true;
		return false;
	}

	static String recordFile(String track) {
		return "records" + File.separator + track.replaceAll("[^A-Za-z0-9_.-]", "_") + ".properties";
	}

	// ---------------------------------------------------------------- web service (HTTP)

	void serveHttp(DataInputStream in, OutputStream out) throws IOException {
		String request = line(in);
		int length = 0;
		String l;
		while ((l = line(in)).length() > 0)
			if (l.toLowerCase().startsWith("content-length:")) length = toInt(l.substring(15).trim());
		byte[] body = new byte[length];
		in.readFully(body);

		String[] parts = request.split(" ");
		String target = parts.length > 1 ? parts[1] : "/";
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> a = query(q < 0 ? "" : target.substring(q + 1));
		a.putAll(query(new String(body, UTF8)));

		String answer = null;
		if (path.equals("/InApp/ready.asp")) answer = "OK";
		else if (path.equals("/InApp/version_verify.asp")) answer = version(a);
		else if (path.equals("/InApp/verify.asp")) answer = verify(a);

		byte[] b = (answer == null ? "Not Found" : answer).getBytes(UTF8);
		String head = "HTTP/1.1 " + (answer == null ? "404 Not Found" : "200 OK") + "\r\n"
				+ "Content-Type: text/plain; charset=utf-8\r\nContent-Length: " + b.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(UTF8));
		out.write(b);
		out.flush();
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r') b.write(c);
		return new String(b.toByteArray(), UTF8);
	}

	/** "true": a newer version may be had, "false": this one is too old to play, else "current". */
	String version(Map<String, String> a) throws IOException {
		String pkg = hexDecode(a.get("PID"));
		String entry = load("version.properties").getProperty(pkg);
		int vc;
		try {
			vc = Integer.parseInt(hexDecode(a.get("VC")));
		} catch (NumberFormatException e) {
			return "current";
		}
		if (entry == null) return "current";
		String[] v = entry.split(",");
		if (v.length > 1 && vc < toInt(v[1].trim())) return "false";
		if (vc < toInt(v[0].trim())) return "true";
		return "current";
	}

	static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?\\d+)");

	/** A purchase is accepted once, when its JSON is whole, it is paid and its item costs price. */
	synchronized String verify(Map<String, String> a) throws IOException {
		String json = hexDecode(a.get("PJ"));
		Map<String, String> f = new HashMap<String, String>();
		Matcher m = FIELD.matcher(json);
		while (m.find()) f.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
		String product = f.get("productId");
		String order = f.containsKey("orderId") ? f.get("orderId") : f.get("purchaseToken");
		if (product == null || order == null || !json.trim().startsWith("{")) return "INVALID";
		if (f.containsKey("purchaseState") && !f.get("purchaseState").equals("0")) return "REFUSED unpaid";
		String price = load("prices.properties").getProperty(product);
		if (price == null || toInt(price.trim()) != toInt(a.get("PR"))) return "REFUSED price";
		File done = new File(dir, "verified.txt");
		if (readLines(done).contains(order)) return "REFUSED used";
		append(done, order);
		log("verified " + a.get("GT") + " " + product + " " + price + " " + order);
		return "OK";
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, String> query(String q) {
		Map<String, String> a = new HashMap<String, String>();
		for (String kv : q.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) a.put(kv.substring(0, e), kv.substring(e + 1));
		}
		return a;
	}

	static String hexDecode(String hex) {
		if (hex == null) return "";
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		return new String(b, UTF8);
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	Properties load(String name) throws IOException {
		Properties p = new Properties();
		File f = new File(dir, name);
		if (f.isFile()) {
			FileInputStream in = new FileInputStream(f);
			p.load(new InputStreamReader(in, UTF8));
			in.close();
		}
		return p;
	}

	void save(Properties p, String name) throws IOException {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(f), UTF8);
		p.store(w, null);
		w.close();
	}

	static List<String> readLines(File f) throws IOException {
		List<String> lines = new ArrayList<String>();
		if (f.isFile()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), UTF8));
			String l;
			while ((l = in.readLine()) != null) lines.add(l);
			in.close();
		}
		return lines;
	}

	static void append(File f, String line) throws IOException {
		Writer w = new OutputStreamWriter(new FileOutputStream(f, true), UTF8);
		w.write(line + "\n");
		w.close();
	}

	synchronized void log(String s) throws IOException {
		append(new File(dir, "cash.log"), new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + " " + s);
	}
}
