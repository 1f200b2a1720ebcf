/*
 * Round-trips MS_RMS record files in app-private storage. A record is opened with create true,
 * filled by typed writes, closed, then reopened without create and read back in the same order.
 * The static bModified flag is raised by writes unless open gets false as its third argument. A
 * key given to the constructor changes the stored bytes. pipe and purge move a record's stored
 * bytes through a zip stream and back.
 */
package velnerel.lib;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MS_RMSTest {

	@Before
	public void setUp() {
		Gcanvas.mC = RuntimeEnvironment.getApplication();
		// bModified is static, so one test's writes would leak into the next test's assertions
		// unless it is reset here.
		MS_RMS.bModified = false;
	}

	static byte[] fileBytes(String name) throws Exception {
		FileInputStream in = Gcanvas.mC.openFileInput(name);
		byte[] b = LoadScript.readAll(in);
		in.close();
		return b;
	}

	@Test
	public void typedFieldsRoundTripWithFixedStringsAndEof() throws Exception {
		MS_RMS f = new MS_RMS();
		// Opening a record that doesn't exist without create answers false; it neither creates the
		// record nor throws.
		assertFalse("missing record", f.open("taxitrack", false));

		assertTrue(f.open("taxitrack", true));
		f.writeLong(324000L);
		f.writeString("가나다", 8);          // 9 bytes: cut to "가나" (6) + 2 zero bytes
		f.writeString("id", 5);
		f.writeIntArray(new int[] { 1, -2, 3 });
		f.writeBool(true);
		f.writeByte((byte)-7);
		f.writeInt(-123456);
		f.close();
		assertTrue(MS_RMS.bModified);
		// 8 (long) + 8 + 5 (fixed strings) + 12 (three ints) + 1 (bool) + 1 (byte) + 4 (int) = 39
		// bytes. The file holds no header and no array length beyond the fields themselves.
		assertEquals(8 + 8 + 5 + 12 + 1 + 1 + 4, fileBytes("taxitrack").length);

		assertTrue(f.open("taxitrack", false));
		assertEquals(324000L, f.readLong());
		assertEquals("가나", f.readString(8));
		assertEquals("id", f.readString(5));
		int[] a = new int[3];
		f.readIntArray(a);
		assertArrayEquals(new int[] { 1, -2, 3 }, a);
		assertTrue(f.readBool());
		assertEquals(-7, f.readByte());
		// eof turns true only once all 39 bytes are consumed; one more read then throws
		// IllegalStateException.
		assertFalse(f.eof());
		assertEquals(-123456, f.readInt());
		assertTrue(f.eof());
		try {
			f.readInt();
			fail("read past the end");
		} catch (IllegalStateException expected) { }
		f.close();

		MS_RMS.delete("taxitrack");
		assertFalse(f.open("taxitrack", false));
	}

	@Test
	public void unmarkedWriteLeavesModifiedFlag() {
		MS_RMS f = new MS_RMS();
		// With false as the third argument, the write below leaves bModified as it was.
		f.open("taxioption", true, false);
		f.writeBool(false);
		f.close();
		assertFalse(MS_RMS.bModified);
	}

	@Test
	public void keyedRecordIsStoredEncoded() throws Exception {
		MS_RMS f = new MS_RMS("k3y");
		f.open("owm.key", true);
		f.writeString("CrazyTaxi2[zt1]", 32);
		f.close();

		byte[] raw = fileBytes("owm.key");
		// With a key, the stored bytes differ from the text written. The same key reads the text
		// back, while another key (359) reads something else.
		assertFalse(new String(raw, "UTF-8").contains("Taxi"));
		assertTrue(f.open("owm.key", false));
		assertEquals("CrazyTaxi2[zt1]", f.readString(32));
		f.close();
		MS_RMS other = new MS_RMS("other");
		other.open("owm.key", false);
		assertNotEquals("CrazyTaxi2[zt1]", other.readString(32));
		other.close();
	}

	/** The way SaveFile.create/onLoad back records up into a zip and restore them. */
	@Test
	public void pipeAndPurgeRestoreRecordsThroughZip() throws Exception {
		MS_RMS w = new MS_RMS("k3y");
		w.open("owm.key", true);
		w.writeString("[zt0]", 16);
		w.close();
		MS_RMS p = new MS_RMS();
		p.open("taxicar0", true);
		p.writeInt(77);
		p.close();
		byte[] keyFile = fileBytes("owm.key");

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		ZipOutputStream zo = new ZipOutputStream(data);
		for (String name : new String[] { "owm.key", "taxicar0", "none" }) {
			MS_RMS rms = name.contains(".key") ? new MS_RMS("k3y") : new MS_RMS();
			// With create false, the "none" record doesn't open, so only two zip entries are
			// written. pipe copies the stored bytes, still keyed for the key file, into the entry.
			if (rms.open(name, false, false)) {
				zo.putNextEntry(new ZipEntry(name));
				rms.pipe(zo);
				zo.closeEntry();
				rms.close();
			}
		}
		zo.close();
		MS_RMS.delete("owm.key");
		MS_RMS.delete("taxicar0");
		// Reset here so the check at 404 shows that restoring with false as the third argument
		// leaves the flag down.
		MS_RMS.bModified = false;

		ZipInputStream zi = new ZipInputStream(new ByteArrayInputStream(data.toByteArray()));
		ZipEntry ze;
		int n = 0;
		while ((ze = zi.getNextEntry()) != null) {
			MS_RMS rms = ze.getName().contains(".key") ? new MS_RMS("k3y") : new MS_RMS();
			rms.open(ze.getName(), true, false);
			rms.purge(zi);
			rms.close();
			zi.closeEntry();
			n++;
		}
		assertEquals(2, n);
		assertFalse(MS_RMS.bModified);
		// purge writes the entry's bytes back unchanged, so the key file matches its earlier bytes
		// exactly.
		assertArrayEquals(keyFile, fileBytes("owm.key"));
		MS_RMS r = new MS_RMS();
		assertTrue(r.open("taxicar0", false));
		assertEquals(77, r.readInt());
		// nFileSize is the stored length: 4 bytes for the one int.
		assertEquals(4, r.nFileSize);
		r.close();
	}
}
