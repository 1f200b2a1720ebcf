/*
 * Checks LoadScript's parser for tab-separated text. setData splits the bytes into lines, which
 * getLength counts as records. goOffset moves a shared cursor, offset, to the start of one record,
 * and each getter then consumes the next field to the right. The file also covers empty and
 * missing scripts, and the static helpers that read big-endian ints and skip bytes on a stream.
 */
package velnerel.lib;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadScriptTest {

	static LoadScript script(String text) {
		LoadScript ls = new LoadScript();
		ls.setData(text.getBytes(StandardCharsets.UTF_8));
		return ls;
	}

	@Test
	public void recordsAndFields() {
		// Three records: the first two lines end in \n and \r\n, and the second has an empty field
		// between two tabs.
		LoadScript ls = script("c\trp\t12\t-5\t3\n이름\t\t-40\r\nlast\t7\n");
		assertEquals(3, ls.getLength());

		ls.goOffset(1);
		assertEquals("이름", ls.getVUTF8());
		assertEquals("", ls.getVString());
		assertEquals(-40, ls.getInt());
		assertEquals(0, ls.getInt());      // nothing left on the line

		ls.goOffset(0);
		// offset indexes into read, so a position saved here can be used later to reach a field
		// already passed.
		int spos = ls.offset;
		ls.skipVString();
		int vpos = ls.offset;
		ls.skipVString();
		// getByte2 parses the field's text as a number, and the sign is kept: "-5" gives -5.
		assertEquals(12, ls.getByte2());
		assertEquals(-5, ls.getByte2());
		assertEquals(3, ls.getInt());
		assertEquals('c', ls.read[spos]);
		assertEquals("rp", ls.getVString(vpos));

		ls.goOffset(2);
		assertEquals("last", ls.getVString());
		assertEquals(7, ls.getInt());
	}

	@Test
	public void emptyAndMissingScripts() {
		Gcanvas.mC = RuntimeEnvironment.getApplication();
		assertEquals(0, new LoadScript().getLength());
		assertEquals(0, new LoadScript("no_such_script").getLength());
		assertEquals(1, script("one").getLength());
		LoadScript ls = script("a\tb");
		// goOffset(-1) names no record, yet getVString answers "" rather than throwing.
		ls.goOffset(-1);
		assertEquals("", ls.getVString());
	}

	@Test
	public void bigEndianIntsAndSkip() throws Exception {
		// The stream holds 2, then 0x01020304, then two 9s to skip, then FF FF FF FE, which reads
		// as -2. After that the stream is empty, so skip(4) returns the 0 bytes it could pass.
		ByteArrayInputStream in = new ByteArrayInputStream(new byte[] {
				0, 0, 0, 2, 1, 2, 3, 4, 9, 9, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFE });
		assertEquals(2, LoadScript.getInt(in));
		assertEquals(0x01020304, LoadScript.getInt(in));
		assertEquals(2, LoadScript.skip(2, in));
		assertEquals(-2, LoadScript.getInt(in));
		assertEquals(0, LoadScript.skip(4, in));
	}
}
