/*
 * Checks Timer against Robolectric's controllable clock. A 100 ms timer counts whole frames and
 * reports each new frame once. It stops counting while paused and starts over on reset. The static
 * cycle helpers are then sampled from a cycle boundary.
 */
package velnerel.lib;

import static org.junit.Assert.*;

import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

	static void advance(long ms) {
		// Moving the shadow clock forward lets frames pass without real waiting.
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
	}

	@Test
	public void framesPauseAndReset() {
		Timer t = new Timer(100);
		assertFalse(t.isNextFrame());
		advance(250);
		assertEquals(2, t.getFrame());
		// 250 ms at 100 ms a frame gives 2.5, which getFrame rounds down to 2.
		assertEquals(2.5f, t.getExactFrame(), 0.001f);
		assertTrue(t.isNextFrame());
		assertFalse(t.isNextFrame());

		t.pause();
		advance(1000);
		assertEquals(2, t.getFrame());
		t.resume();
		advance(100);
		assertEquals(3, t.getFrame());
		assertTrue(t.isNextFrame());

		t.pause();
		t.reset();                      // starts again, running
		advance(100);
		assertEquals(1, t.getFrame());
	}

	@Test
	public void globalCycles() {
		// The cycles here last 30 ms (values 0..2, 10 ms each) and 60 ms (3 up to 6 and back:
		// 3,4,5,6,5,4), so a multiple of 600 starts both.
		advance(600 - SystemClock.uptimeMillis() % 600);   // global clock at a whole cycle of both
		assertEquals(0, Timer.getFrame(0, 2, 10));
		assertEquals(3, Timer.getFrameLoop(3, 6, 10));
		advance(30);
		assertEquals(0, Timer.getFrame(0, 2, 10));     // 3 steps over 3 values
		assertEquals(6, Timer.getFrameLoop(3, 6, 10)); // 3,4,5,6: the top
		advance(10);
		assertEquals(1, Timer.getFrame(0, 2, 10));
		assertEquals(5, Timer.getFrameLoop(3, 6, 10)); // and back down
	}
}
