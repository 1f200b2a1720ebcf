package velnerel.game.Taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velnerel.lib.G;
import velnerel.lib.POS;

/** The rules the drives rest on: heading, grip and drift, collisions, the A* path. */
@RunWith(RobolectricTestRunner.class)
public class DriveRulesTest {
	static final int R = 10, X = 0;

	/** A map of the given base codes (ground, and upper floor or null). */
	static Map map(int[][] ground, int[][] upper) {
		G.mC = RuntimeEnvironment.getApplication();
		Map.mapFileName = "none";
		Map.gameType = 0;
		Map m = new Map() {
			void addItem(POS pos, int h) {}
			void initMap() {}
			void setState(int state) {}
			void draw(G g) {}
		};
		m.maparray = new int[][][] { ground, upper };
		m.x = ground[0].length;
		m.y = ground.length;
		m.itv = 16;
		Vehicle.map = m;
		return m;
	}

	static int[][] open(int w, int h) {
		int[][] a = new int[h][w];
		for (int[] row : a)
			java.util.Arrays.fill(row, R);
		return a;
	}

	@Test
	public void headingWrapsAndTurnsSwitchGripAndDrift() {
		map(open(60, 60), null);
		VeTaxi car = new VeTaxi(VeTaxi.UNKNOWN, new POS(5, 30), null);
		car.setDir(-1);
		assertEquals(7, car.dir);
		car.setDir(8);
		assertEquals(0, car.dir);

		car.setDir(2);
		car.state = 1;
		for (int i = 0; i < 300; i++)
			car.drive();
		assertEquals(1, car.gripState);
		// one step is a plain turn
		car.setDir(3);
		car.drive();
		assertEquals(1, car.gripState);
		for (int i = 0; i < 60; i++)
			car.drive();
		// two steps at speed: the velocity lags far behind the heading and the car slides
		car.setDir(5);
		car.drive();
		assertEquals(0, car.gripState);
		for (int i = 0; i < 300 && car.gripState == 0; i++)
			car.drive();
		assertEquals(1, car.gripState);

		// backing straight is no slide
		car.speed = -100;
		car.vp.x = -1000;
		car.vp.y = 0;
		car.setDir(2);
		assertEquals(0, car.getAngleDif());
	}

	@Test
	public void blockedTilesAndCarsPushBack() {
		int[][] g = open(8, 3);
		g[1][4] = X;
		Map m = map(g, null);
		Vehicle v = new Vehicle(new POS(2, 1));
		v.size.x = 30;
		v.size.y = 15;
		v.setDir(2);
		v.speed = 300;
		v.vp.x = 4000;
		int x0 = v.x;
		v.x += 4000;
		assertFalse(v.testCollide());
		v.posSave();
		// the front reaches the blocked tile (4, 1)
		v.x = 4 * Map.SIZESEG - 10 * Map.SEG;
		assertTrue(v.testCollide());
		assertEquals(x0 + 4000, v.x);
		assertEquals(-100f, v.speed, 0f);
		assertEquals(-1333, v.vp.x);

		// a car ahead: driving into it is a crash for both, backing away is not
		m.myCar = new VeTaxi(VeTaxi.UNKNOWN, new POS(6, 1), null);
		m.myCar.size.x = 30;
		m.myCar.size.y = 15;
		m.myCar.setDir(2);
		v.setPOS(250 * Map.SEG, v.y);
		v.x += 20 * Map.SEG;
		assertTrue(v.testCollide());
		assertTrue(m.myCar.bCrash);
		assertEquals(250 * Map.SEG, v.x);
		v.setPOS(280 * Map.SEG, v.y);
		v.x -= 5 * Map.SEG;
		assertFalse(v.testCollide());
	}

	@Test
	public void pathKeepsOneWayTilesUnlessIllegal() {
		// a ring of rows 0 and 2; on row 0 the tile (3, 0) is one-way to the right (12)
		int[][] g = { { R, R, R, 12, R, R, R }, { R, X, X, X, X, X, R }, { R, R, R, R, R, R, R } };
		Map m = map(g, null);
		AStarPathFind pf = new AStarPathFind(7, 3, 2, m);
		pf.setStartCell(6, 0, 0);
		pf.setEndCell(0, 0, 0);
		pf._Find();
		assertFalse(pf.bHasNoPath);
		// against the one-way street it goes round: 2 + 6 + 2 cells
		assertEquals(10 * AStarPathFind.COST, pf.getEndCell().finalCost);
		assertNull(onPath(pf, 3, 0));
		pf.bIllegal = true;
		pf._Find();
		assertEquals(6 * AStarPathFind.COST, pf.getEndCell().finalCost);
		float cells = 0;
		for (AStarPathFind.Cell c = pf.getEndCell(); c.parent != null; c = c.parent)
			cells += c.getNodeCost();
		assertEquals(6f, cells, 0f);
	}

	/** The cell (i, j) when the last path runs over it, else null. */
	static AStarPathFind.Cell onPath(AStarPathFind pf, int i, int j) {
		for (AStarPathFind.Cell c = pf.getEndCell(); c != null; c = c.parent)
			if (c.i == i && c.j == j)
				return c;
		return null;
	}

	@Test
	public void pathCrossesTheUpperFloorOverAGap() {
		// the ground road is cut at x 3; the ramp 34 leads up, the upper road ends on the ramp down 35
		int[][] g = { { R, R, 34, X, R, R, R } };
		int[][] u = { { X, X, R, R, 35, X, X } };
		Map m = map(g, u);
		AStarPathFind pf = new AStarPathFind(7, 1, 2, m);
		pf.setStartCell(0, 0, 0);
		pf.setEndCell(6, 0, 0);
		pf._Find();
		assertFalse(pf.bHasNoPath);
		int[] floors = new int[7];
		for (AStarPathFind.Cell c = pf.getEndCell(); c != null; c = c.parent)
			floors[c.i] = c.floor;
		assertEquals("[0, 0, 1, 1, 0, 0, 0]", java.util.Arrays.toString(floors));
		// without the upper floor there is no way across
		pf = new AStarPathFind(7, 1, 1, m);
		pf.setStartCell(0, 0, 0);
		pf.setEndCell(6, 0, 0);
		pf._Find();
		assertTrue(pf.bHasNoPath);
		assertNull(pf.getEndCell());
	}

	@Test
	public void lapModeMeasuresTheWayRoundToTheLine() {
		// a 5x5 ring, the start line (27) at (2, 0), driven to the right
		int[][] g = open(5, 5);
		for (int j = 1; j < 4; j++)
			for (int i = 1; i < 4; i++)
				g[j][i] = X;
		g[0][2] = 27;
		Map m = map(g, null);
		AStarPathFind pf = new AStarPathFind(5, 5, 2, m);
		pf.bLapMode = true;
		pf.setStartCell(1, 0, 0);
		pf.setEndCell(3, 0, 0);
		pf._Find();
		int[][] order = { { 3, 0 }, { 4, 0 }, { 4, 4 }, { 0, 4 }, { 0, 0 }, { 1, 0 } };
		int last = Integer.MAX_VALUE;
		for (int[] c : order) {
			int cost = pf.get(c[0], c[1], 0).finalCost;
			assertTrue(cost < last);
			last = cost;
		}
		assertEquals(0, last);
		assertNull(pf.get(2, 0, 0));
	}
}
