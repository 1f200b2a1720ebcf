package velnerel.lib;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Frames of an animation asset on the clock; a non-looping run ends, a looping copy wraps. */
@RunWith(RobolectricTestRunner.class)
public class MMRTest {
	@Test
	public void framesRunAndNonLoopingRunEnds() {
		Gcanvas.mC = RuntimeEnvironment.getApplication();
		G g = new G(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		MMR m = new MMR("sig");
		int n = m.motions[0].length, d = m.delay;
		assertTrue(n > 1 && m.imgNum == m.img.length);
		m.setLoop(false);
		MMR loop = new MMR(m);
		loop.setLoop(true);

		ShadowSystemClock.advanceBy(Duration.ofMillis(d * (n - 1) + d / 2));
		assertEquals(n - 1, m.getFrame());
		assertTrue(m.isNextFrame());
		assertFalse(m.isNextFrame());
		assertFalse(m.draw(g, 0, 0));
		m.pause();
		ShadowSystemClock.advanceBy(Duration.ofMillis(d * 5));
		assertFalse(m.draw(g, 0, 0)); // paused: still on its last frame
		m.resume();
		ShadowSystemClock.advanceBy(Duration.ofMillis(d));
		assertTrue(m.draw(g, 0, 0)); // the run has ended
		assertEquals(n - 1, m.getFrame());
		assertEquals((n + 5) % n, loop.getFrame()); // the copy kept running and wrapped

		m.setFrame(0); // starts it again
		assertFalse(m.draw(g, 0, 0));
		loop.close(); // a copy leaves the shared pictures alone
		assertFalse(m.img[0].bmp.isRecycled());
	}
}
