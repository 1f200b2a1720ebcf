/*
 * Exercises Scene's static control stack. Constructing a Scene makes it Scene.cur, and addCtrl
 * pushes onto that scene's list. touchScene offers a touch to controls from the top down and falls
 * back to the scene's own touch. MainViewT queues touches and scene changes until onDrawFrame,
 * which switches scenes first and then delivers touches in logical coordinates. CtrlScrollMenu is
 * checked for telling a drag from a tap. The shared log records the order of calls the assertions
 * expect.
 */
package velnerel.lib;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The control stack, touch routing and the view's scene switching. */
@RunWith(RobolectricTestRunner.class)
public class SceneCtrlTest {
	/**
	 * Shared by every test and cleared at the start of each; the assertions compare the order of
	 * its entries.
	 */
	static final ArrayList<String> log = new ArrayList<String>();

	static class S extends Scene {
		final String name;

		S(String name) {
			this.name = name;
		}

		public void draw(G g) {
		}

		public void touch(int type, int id, int x, int y) {
			log.add(name + " touch " + type + " " + x + "," + y);
		}

		public void close() {
			log.add(name + " close");
			// The scene logs before super.close, so its line precedes its controls' close lines,
			// as 879 expects.
			super.close();
		}
	}

	static class C extends Ctrl {
		final String name;

		C(String name, int x, int y, int w, int h) {
			this.name = name;
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}

		public boolean point(int type, int id, int px, int py) {
			// Returning false outside the bounds passes the touch to the next lower control; true
			// stops it there.
			if (!isBound(px, py))
				return false;
			log.add(name + " point " + type);
			return true;
		}

		public void close() {
			log.add(name + " close");
		}

		public void ctrlEvent(int e, int v) {
		}
	}

	static class D extends C {
		D(String name) {
			super(name, 0, 0, 10, 10);
		}
	}

	@Test
	public void touchGoesToTopMostControlThenScene() {
		log.clear();
		new S("s");
		// low covers 0..99 and high covers 50..149, so (60,60) lies in both and (10,10) only in
		// low.
		C low = new C("low", 0, 0, 100, 100), high = new C("high", 50, 50, 100, 100);
		Scene.addCtrl(low);
		Scene.addCtrl(high);
		Scene.touchScene(0, 0, 60, 60); // both hold it: the top-most takes it
		Scene.touchScene(0, 0, 10, 10); // only the lower one
		Scene.touchScene(1, 0, 300, 300); // none: the scene
		assertEquals("[high point 0, low point 0, s touch 1 300,300]", log.toString());
		// A control keeps in s the scene that was current when it was added.
		assertSame(low.s, Scene.cur);
	}

	@Test
	public void removeReplaceAndFind() {
		log.clear();
		S s = new S("s");
		C a = new C("a", 0, 0, 1, 1);
		D d1 = new D("d1"), d2 = new D("d2");
		Scene.addCtrl(d1);
		Scene.addCtrl(a);
		Scene.addCtrl(d2);
		assertSame(d2, Scene.isExist(C.class)); // subclasses count, top-most first
		assertTrue(Scene.removeCtrl(D.class)); // takes one, the top-most, and closes it
		assertSame(d1, Scene.isExist(D.class));
		C b = new C("b", 0, 0, 1, 1);
		Scene.replaceCtrl(d1, b); // same place in the stack
		// Index 0 is the bottom of the stack, where d1 stood.
		assertEquals(b, s.ctrls.get(0));
		Scene.removeCtrl(a);
		Scene.removeCtrl(a); // already gone: nothing
		assertTrue(s.onBackPressed()); // closes the top control
		assertFalse(Scene.hasCtrl());
		assertFalse(s.onBackPressed());
		assertFalse(Scene.removeCtrl(D.class));
		// The close order: removeCtrl(D) closed d2, replaceCtrl closed d1, removeCtrl(a) closed a
		// only once, and the back press closed b.
		assertEquals("[d2 close, d1 close, a close, b close]", log.toString());
	}

	@Test
	public void viewSwitchesScenesAndDeliversLogicalTouches() {
		log.clear();
		MainViewT v = new MainViewT(RuntimeEnvironment.getApplication()) {
			protected Scene createScene(int n) {
				log.add("create " + n);
				return new S("s" + n);
			}
		};
		// 1600x960 is twice 800x480, so the touches below are halved: (100,100) becomes 50,50 and
		// (400,300) becomes 200,150.
		v.onSurfaceChanged(null, 1600, 960); // twice the logical size
		// The first frame creates scene -1, the start scene.
		v.onDrawFrame(null); // the start scene
		Scene.addCtrl(new C("c", 0, 0, 100, 100));
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0);
		v.onTouchEvent(e);
		e = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 400, 300, 0);
		v.onTouchEvent(e);
		// Only "create -1" is logged so far.
		assertEquals(1, log.size()); // touches wait for the frame
		MainViewT.nextScene(2);
		v.onDrawFrame(null); // switch first (closing the old scene and its control), then touches
		// c never sees the touches: they reach s2, which has no controls, after c has been closed.
		assertEquals("[create -1, s-1 close, c close, create 2, s2 touch 0 50,50, s2 touch 1 200,150]",
				log.toString());
		assertEquals(-1, MainViewT.getPrevScene());
		// The current scene, 2, is created again on the next frame, and the previous scene then
		// reads 2.
		MainViewT.reloadScene();
		v.onDrawFrame(null);
		assertEquals("create 2", log.get(log.size() - 1));
		assertEquals(2, MainViewT.getPrevScene());
	}

	@Test
	public void scrollMenuDragsWithoutPicking() {
		final ArrayList<Integer> picked = new ArrayList<Integer>();
		// With 6 px gaps, button i starts at i*206, so six buttons span 1230 px in an 800 px view.
		CtrlScrollMenu m = new CtrlScrollMenu(0, 400, 800, 60, 6, false) { // 6 x 200 px: too wide
			public void init() {
				for (int i = 0; i < 6; i++)
					getButton(i).setSize(200, 60);
			}

			public void ctrlEvent(int e, int v) {
				picked.add(v);
			}
		};
		assertEquals(206, m.getButton(1).x);
		// Type 0 is a press, 2 a move and 1 a release. The 200 px drag moves every button left,
		// button 1 from 206 to 6, and the release picks nothing because the touch moved.
		m.point(0, 0, 300, 420);
		m.point(2, 0, 250, 420);
		m.point(2, 0, 100, 420); // dragged 200 px left
		m.point(1, 0, 100, 420);
		assertEquals(6, m.getButton(1).x);
		assertTrue(picked.isEmpty());
		// A press and release without moving picks the button under the touch: x 100 lies in
		// button 1's 6..205.
		m.point(0, 0, 100, 420); // a tap picks
		m.point(1, 0, 100, 420);
		assertEquals("[1]", picked.toString());
		// Each swipe drags 700 px left. Scrolling stops with the last button's right edge at the
		// view's right edge, 800.
		for (int i = 0; i < 5; i++) { // never past the last button
			m.point(0, 0, 700, 420);
			m.point(2, 0, 0, 420);
			m.point(1, 0, 0, 420);
		}
		assertEquals(800, m.getButton(5).x + 200);
	}
}
