package velnerel.lib;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileIOTest {

	/** A downloaded plain ghost file is compressed by FileZIO.zip and read back as before. */
	@Test
	public void plainFileZipsToTheSameRecords() throws Exception {
		Gcanvas.mC = RuntimeEnvironment.getApplication();
		FileIO f = new FileIO();
		assertFalse(f.open("zt0_.gcd", false));
		assertTrue(f.open("zt0_.gcd", true));
		f.fos.write(new byte[] { 2, 0, 0, 0x30, 0x39, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xF6 });
		f.close();

		assertTrue(f.open("zt0_.gcd", false));
		assertEquals(9, f.avaiable());
		assertEquals(2, f.readByte());
		assertEquals(12345, f.readInt());
		f.close();

		assertTrue(FileZIO.zip("zt0_.gcd"));
		assertFalse("plain copy deleted", f.open("zt0_.gcd", false));
		FileZIO z = new FileZIO();
		assertTrue(z.open("zt0_.gcd.ms", false));
		assertEquals(2, z.readByte());
		assertEquals(12345, z.readInt());
		assertEquals(-10, z.readInt());
		z.close();
	}
}
