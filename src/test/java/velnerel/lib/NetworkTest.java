/*
 * Runs the Wipi_Ranking, FileTransfer and InAppVerify clients against a GameServer started for
 * each test, with its files kept in a temporary folder. The clients reach it at the address put in
 * the taxi.server system property. Requests run on a background _commThread, so the tests join
 * that thread or wait on a latch filled by a callback before asserting. Billing callbacks and
 * dialogs arrive on the main looper, which the tests idle by hand.
 */
package velnerel.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import velnerel.game.billing.InAppVerify;
import velnerel.stub.GameServer;

/** Round trips of the game's clients through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	GameServer server;
	File state;
	Context ctx;

	@Before public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		Gcanvas.mC = ctx;
		state = tmp.newFolder("server");
		server = new GameServer(state);
		server.start();
		// Clients read host:port from this property. tearDown clears it, so no later test reaches
		// a stopped server.
		System.setProperty("taxi.server", "127.0.0.1:" + server.getPort());
	}

	@After public void tearDown() {
		server.stop();
		System.clearProperty("taxi.server");
	}

	static Wipi_Ranking done(Wipi_Ranking w) throws Exception {
		// Joining for up to 10 s waits for the reply. A null thread means no request is running.
		Thread t = w._commThread;
		if (t != null) t.join(10000);
		return w;
	}

	static Wipi_Ranking rank(String track, String id, int type, int rec) throws Exception {
		Wipi_Ranking w = new Wipi_Ranking();
		w.getRank(track, id, type, rec);
		return done(w);
	}

	static int register(String id, String device) throws Exception {
		Wipi_Ranking w = new Wipi_Ranking();
		w.idreg(id, device);
		return done(w).getResult();
	}

	static void assertRow(_ranker r, int rank, String name, int score) {
		assertEquals(rank + "," + name + "," + score, r.nRank + "," + r.strName + "," + r.nScore);
	}

	@Test public void registersIdsAndRefusesTakenOnes() throws Exception {
		String me = new Wipi_Ranking().getDeviceID();
		assertTrue(("i" + me).length() <= 12);
		// -1 means the id is registered to this device, even on a repeat; -2 means the id belongs
		// to another device.
		assertEquals(-1, register("alice", me));
		assertEquals(-2, register("alice", "otherphone"));
		assertEquals(-1, register("alice", me));
	}

	@Test public void keepsBestRecordsAndAnswersRanks() throws Exception {
		register("alice", "a");
		register("bob", "b");
		rank("zt0_0", "bob", 0, 9000);
		rank("zt0_0", "alice", 0, 12000);
		rank("zt0_0", "alice", 0, 11000);
		// Type 0 is a time, where lower is better, so 11000 stays. RankList[0] holds the asking
		// player's own row, and the ranked list follows from index 1.
		Wipi_Ranking w = rank("zt0_0", "alice", 0, 13000);	// worse time: not kept
		assertRow(w.RankList[0], 2, "alice", 11000);
		assertRow(w.RankList[1], 1, "bob", 9000);
		assertRow(w.RankList[2], 2, "alice", 11000);

		rank("zt0_1", "bob", 1, 500);	// type 1: higher scores rank first
		assertRow(rank("zt0_1", "alice", 1, 700).RankList[0], 1, "alice", 700);
		assertRow(rank("zt1_0", "bob", 0, 0).RankList[0], 1, "bob", 0);	// no record yet
		// An id that was never registered gets -102.
		assertEquals(-102, rank("zt0_0", "nobody", 0, 0).getResult());

		// a page that arrives in two segments is read whole
		try (ServerSocket ss = new ServerSocket(0)) {
			// Point the client at a raw socket, so the test can play the server and split its
			// reply.
			System.setProperty("taxi.server", "127.0.0.1:" + ss.getLocalPort());
			Wipi_Ranking split = new Wipi_Ranking();
			split.getRank("zt0_0", "alice", 0, 0);
			Socket s = ss.accept();
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] h = new byte[16];
			in.readFully(h);
			// The request is a 16-byte header plus a body whose length sits in header bytes 14 and
			// 15, low byte first.
			in.readFully(new byte[(h[14] & 0xFF) | (h[15] & 0xFF) << 8]);
			byte[] page = "2,alice,11000,20261217/1,bob,9000,20261217/".getBytes();
			OutputStream o = s.getOutputStream();
			// The reply header echoes the request's second byte; the page length goes low byte
			// first, and 43 fits in it alone.
			o.write(new byte[] { 1, h[1], (byte) page.length, 0 });
			o.write(page, 0, 20);
			o.flush();
			// The pause makes the first 20 bytes arrive alone. A client that parsed after a single
			// read would lose bob's row.
			Thread.sleep(300);
			o.write(page, 20, page.length - 20);
			o.flush();
			assertRow(done(split).RankList[1], 1, "bob", 9000);
			s.close();
		}
	}

	/**
	 * Records the size and success flag from the transfer callback, and releases anyone waiting on
	 * the latch.
	 */
	class Result implements FileTransfer.FileTransferResult {
		final CountDownLatch latch = new CountDownLatch(1);
		int size;
		boolean ok;
		public boolean nextFile(int filesize, boolean bResult) {
			size = filesize;
			ok = bResult;
			latch.countDown();
			return false;
		}
		Result await() throws Exception {
			// The test fails if no callback arrives within 10 s.
			assertTrue(latch.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	byte[] local(String name) throws Exception {
		return Files.readAllBytes(new File(ctx.getFilesDir(), name).toPath());
	}

	void write(String name, byte[] data, boolean gz) throws Exception {
		OutputStream o = ctx.openFileOutput(name, Context.MODE_PRIVATE);
		if (gz) o = new GZIPOutputStream(o);
		o.write(data);
		o.close();
	}

	static byte[] gunzip(byte[] b) throws Exception {
		InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(b));
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copy until read reports no more bytes.
		for (int r; (r = in.read(buf)) > 0; ) o.write(buf, 0, r);
		return o.toByteArray();
	}

	@Test public void uploadsGhostsAndServesThemToRacers() throws Exception {
		byte[] ghost = new byte[40000];	// three blocks
		for (int i = 0; i < ghost.length; i++) ghost[i] = (byte) (i * 7);
		register("alice", "a");
		register("bob", "b");
		rank("zt0_0", "bob", 0, 9000);
		// The ghost is stored gzipped locally, then uploaded under bob's name in the track's
		// folder.
		write("zt0_0_.gcd.ms", ghost, true);
		Result up = new Result();
		FileTransfer.uploadFile("zt0_0_.gcd.ms", "zt0/zt0_0_bob.gcd.ms", up);
		assertTrue(up.await().ok);

		final Wipi_Ranking[] race = new Wipi_Ranking[1];
		final String[] opponent = new String[1];
		Wipi_Ranking w = new Wipi_Ranking();
		// The opponent picked for the race comes back as RankList[1]. bob is the only other player
		// with a record, so he must be chosen.
		w.getRace("zt0_0", "alice", 0, 0, new Wipi_Ranking.Response() {
			public void onClose(Wipi_Ranking obj) {
				if (obj.nReadRank > 1) opponent[0] = obj.RankList[1].strName;
			}
		});
		done(w);
		assertEquals("bob", opponent[0]);

		Result down = new Result();
		FileTransfer.downloadFile("zt0/zt0_0_bob.gcd.ms", "zt0_0_bob.gcd.ms", down);
		assertTrue(down.await().ok);
		// The downloaded file is kept compressed, so it is unzipped before comparing.
		assertArrayEquals(ghost, gunzip(local("zt0_0_bob.gcd.ms")));

		// A plain ghost: downloadZip falls back to it and compresses it here.
		write("plain.gcd", ghost, false);
		up = new Result();
		FileTransfer.uploadFile("plain.gcd", "zt3/zt3_3_bob.gcd", up);
		assertTrue(up.await().ok);
		down = new Result();
		FileTransfer.downloadZip("zt3/zt3_3_bob.gcd", "zt3_3_bob.gcd", down);
		// The size reported is the uncompressed length, 40000 bytes.
		assertEquals(ghost.length, down.await().size);
		assertArrayEquals(ghost, gunzip(local("zt3_3_bob.gcd.ms")));
		assertTrue(FileZIO.unzip("zt3_3_bob.gcd"));	// and back
		assertArrayEquals(ghost, local("zt3_3_bob.gcd"));

		down = new Result();
		FileTransfer.downloadZip("zt3/zt3_3_carol.gcd", "zt3_3_carol.gcd", down);
		assertTrue(down.await().ok);
		// A missing ghost still reports success (ok true), with size 0.
		assertEquals(0, down.size);	// no such ghost

		FileTransfer ask = new FileTransfer();
		ask.isExist("zt3/zt3_3_bob.gcd");	// no callback: the reply alone ends the transfer
		Thread t = ask._commThread;
		if (t != null) t.join(5000);
		// The thread clears _commThread when it finishes, so null here means the transfer ended
		// without a callback.
		assertNull(ask._commThread);
	}

	/**
	 * Counts down on either billing callback. await idles the main looper in 10 ms steps, about 10
	 * s at most, because both callbacks are posted there.
	 */
	static class Purchase implements InAppVerify.InAppProcess {
		CountDownLatch latch = new CountDownLatch(1);
		boolean ready, bought;
		public void onReady() { ready = true; latch.countDown(); }
		public void onResult(InAppVerify igp, boolean bPurchased) { bought = bPurchased; latch.countDown(); }
		Purchase await() throws Exception {
			for (int i = 0; i < 1000 && latch.getCount() > 0; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				latch.await(10, TimeUnit.MILLISECONDS);
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, latch.getCount());
			// A fresh latch, so the next await waits for the next callback rather than the one
			// just seen.
			latch = new CountDownLatch(1);
			return this;
		}
	}

	static String json(String order, String product) {
		return "{\"orderId\":\"" + order + "\",\"productId\":\"" + product + "\",\"purchaseState\":0}";
	}

	@Test public void verifiesPurchasesAgainstTheirPrice() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		InAppVerify v = new InAppVerify(NetworkResponse.GameType.TAXI, act, false);
		v.setParam("taxi_2015_01", "Gold", 1100);
		Purchase p = new Purchase();
		v.requestBilling(p);
		assertTrue(p.await().ready);

		// The order's product matches the price set above and its purchaseState is 0, so it counts
		// as bought.
		v.onItemPurchaseComplete(json("GPA.1", "taxi_2015_01"), "sig");
		assertTrue(p.await().bought);
		Wipi_Ranking cash = new Wipi_Ranking();	// what var_.onGeneralPurchaseDone then registers
		cash.cashReg("alice", "taxi_2015_01", 1100);
		assertRow(done(cash).RankList[0], 1, "alice", 1100);
		assertTrue(new String(Files.readAllBytes(new File(state, "cash.log").toPath()))
				.contains("tag=RECORD&pid=taxi_2015_01&val=1100"));
		v.onItemPurchaseComplete(json("GPA.1", "taxi_2015_01"), "sig");	// the same order again
		assertTrue(!p.await().bought);
		// A new order after the price is set to 900 is not bought, and the dialog shows
		// InAppResult3.
		v.setParam("taxi_2015_01", "Gold", 900);
		v.onItemPurchaseComplete(json("GPA.2", "taxi_2015_01"), "sig");
		assertTrue(!p.await().bought);
		assertEquals(act.getString(velnerel.game.closing.R.string.InAppResult3), message());

		// A newer version on the server offers the update.
		int vc = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
		// Each line is package=versionCode,0. versionCode + 1 makes the server's version newer
		// than the installed one.
		Files.write(new File(state, "version.properties").toPath(),
				(act.getPackageName() + "=" + (vc + 1) + ",0\n").getBytes());
		InAppVerify.checkVersion(act, false);
		String update = act.getString(velnerel.game.closing.R.string.Update);
		// checkVersion's dialog comes asynchronously, so poll for up to about 5 s.
		for (int i = 0; i < 500 && !update.equals(message()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(update, message());
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test public void unreachableServerTakesTheErrorPaths() throws Exception {
		// With the server stopped before any request, ranking answers -10 and both transfers fail.
		// Billing never becomes ready and shows InAppResult1.
		server.stop();
		assertEquals(-10, rank("zt0_0", "alice", 0, 0).getResult());
		write("zt0_0_.gcd.ms", new byte[10], true);
		Result up = new Result();
		FileTransfer.uploadFile("zt0_0_.gcd.ms", "zt0/zt0_0_alice.gcd.ms", up);
		assertTrue(!up.await().ok);
		Result down = new Result();
		FileTransfer.downloadZip("zt0/zt0_0_bob.gcd", "zt0_0_bob.gcd", down);
		assertTrue(!down.await().ok);

		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		InAppVerify v = new InAppVerify(NetworkResponse.GameType.TAXI, act, false);
		v.setParam("taxi_2015_01", "Gold", 1100);
		Purchase p = new Purchase();
		v.requestBilling(p);
		assertTrue(!p.await().ready);
		assertEquals(act.getString(velnerel.game.closing.R.string.InAppResult1), message());
	}
}
