package velnerel.lib;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Anchored drawing, colours and word wrap on real (native) bitmaps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GcanvasTest {
	static Bitmap solid(int w, int h, int c) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(c);
		return b;
	}

	@Test
	public void anchorsPlaceImagesAndText() {
		Bitmap buf = solid(100, 100, 0);
		Gcanvas g = new Gcanvas(buf);
		Bitmap red = solid(10, 6, 0xffff0000);
		g.drawImage(red, 50, 50, 3); // centre: 45..54 x 47..52
		assertEquals(0xffff0000, buf.getPixel(45, 47));
		assertEquals(0xffff0000, buf.getPixel(54, 52));
		assertEquals(0, buf.getPixel(44, 50));
		assertEquals(0, buf.getPixel(50, 53));
		g.drawImage(red, 100, 100, 40); // bottom-right corner
		assertEquals(0xffff0000, buf.getPixel(99, 99));
		assertEquals(0xffff0000, buf.getPixel(90, 94));
		assertEquals(0, buf.getPixel(89, 99));

		// Text anchored bottom-right ends left of and above its point; top-left starts after it.
		buf.eraseColor(0);
		g.setFontSize(20);
		g.setFontColor(0xffffff); // alpha 0 counts as opaque
		g.drawString("WWW", 60, 40, 8 | 32);
		int[] box = inkBox(buf);
		assertTrue(box[2] <= 60 && box[3] <= 40 && box[2] > 40 && box[3] > 30);
		assertEquals(0xffffffff, buf.getPixel((box[0] + box[2]) / 2, (box[1] + box[3]) / 2) | 0xff000000);
		buf.eraseColor(0);
		g.drawString("WWW", 60, 40, 0);
		box = inkBox(buf);
		assertTrue(box[0] >= 60 && box[1] >= 40 && box[0] < 64 && box[1] < 48);
	}

	/** left, top, right, bottom of the drawn pixels. */
	static int[] inkBox(Bitmap b) {
		int[] r = { b.getWidth(), b.getHeight(), -1, -1 };
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (Color.alpha(b.getPixel(x, y)) > 128) {
					r[0] = Math.min(r[0], x);
					r[1] = Math.min(r[1], y);
					r[2] = Math.max(r[2], x);
					r[3] = Math.max(r[3], y);
				}
		return r;
	}

	@Test
	public void coloursClipAndAlpha() {
		Bitmap buf = solid(20, 20, 0xffffffff);
		Gcanvas g = new Gcanvas(buf);
		g.setClip(0, 0, 10, 20);
		g.setColor(0); // black, opaque
		g.fillRect(0, 0, 20, 20);
		g.resetClip();
		assertEquals(0xff000000, buf.getPixel(9, 5));
		assertEquals(0xffffffff, buf.getPixel(10, 5)); // outside the clip
		g.setAlpha(0); // everything after it is invisible
		g.fillRect(10, 0, 10, 20);
		assertEquals(0xffffffff, buf.getPixel(15, 5));
		g.setAlpha(255);
		g.clearScreen(0x80000000); // translucent black over all
		int p = buf.getPixel(15, 5);
		assertTrue(Color.red(p) > 100 && Color.red(p) < 160);
	}

	@Test
	public void wrapsByPixelWidth() {
		String[] l = G.getMultiString("aaa bbb ccc\nddd", 10000, 20);
		assertArrayEquals(new String[] { "aaa bbb ccc", "ddd" }, l);
		android.graphics.Paint p = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(20);
		int w = (int) p.measureText("aaa bbb") + 1;
		assertArrayEquals(new String[] { "aaa bbb", "ccc", "ddd" }, G.getMultiString("aaa bbb ccc\nddd", w, 20));
		// A word wider than the line is cut where it no longer fits.
		l = G.getMultiString("xxxxxxxxxxxxxxxxxxxx", (int) p.measureText("xxxxx"), 20);
		assertEquals(4, l.length);
		for (String s : l)
			assertEquals("xxxxx", s);
	}
}
