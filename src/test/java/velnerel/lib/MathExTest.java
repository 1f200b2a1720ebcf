/*
 * Checks MathEx's integer trigonometry in thousandths. Angle 0 points up, where cos is -1000
 * because screen y grows downward, and angles grow clockwise. getAngle(x, y) inverts sin and cos,
 * and rand covers both of its bounds.
 */
package velnerel.lib;

import static org.junit.Assert.*;

import org.junit.Test;

public class MathExTest {

	@Test
	public void headingsClockwiseFromUp() {
		assertEquals(-1000, MathEx.cos(0));
		assertEquals(0, MathEx.sin(0));
		assertEquals(1000, MathEx.sin(90));
		assertEquals(1000, MathEx.cos(180));
		assertEquals(-1000, MathEx.sin(270));
		// the map's 8 directions (dir 0 up, clockwise) and getAngle as the inverse
		int[][] d = { {0,-1}, {1,-1}, {1,0}, {1,1}, {0,1}, {-1,1}, {-1,0}, {-1,-1} };
		for (int dir = 0; dir < 8; dir++) {
			assertEquals(dir * 45, MathEx.getAngle(d[dir][0], d[dir][1]));
			assertEquals(Integer.signum(d[dir][0]), Integer.signum(MathEx.sin(dir * 45)));
			assertEquals(Integer.signum(d[dir][1]), Integer.signum(MathEx.cos(dir * 45)));
		}
		for (int a = 0; a < 360; a += 7)
			assertEquals(a, MathEx.getAngle(MathEx.sin(a), MathEx.cos(a)));
	}

	@Test
	public void randIncludesBothEnds() {
		boolean lo = false, hi = false;
		// 500 draws from a two-value range must hit both 3 and 4; an exclusive upper bound would
		// never yield 4.
		for (int i = 0; i < 500; i++) {
			int r = MathEx.rand(3, 4);
			assertTrue(r == 3 || r == 4);
			lo |= r == 3;
			hi |= r == 4;
		}
		assertTrue(lo && hi);
	}
}
