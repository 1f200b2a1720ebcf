package velnerel.lib;

import java.util.ArrayList;

/**
 * One screen of the game. The scene being built or shown is the current one; the static control
 * methods act on its control stack (last added = top-most). A frame draws the scene, then its
 * controls bottom-up; a touch goes to the controls top-down and reaches the scene only when no
 * control took it. MainViewT creates, switches and closes scenes.
 */
public abstract class Scene {
	/** The game view. */
	public static MainViewT m;

	static Scene cur;

	final ArrayList<Ctrl> ctrls = new ArrayList<Ctrl>();

	public Scene() {
		cur = this;
	}

	public abstract void draw(G g);

	/** A touch no control took. type: 0 press, 1 release, 2 drag. */
	public void touch(int type, int id, int x, int y) {
	}

	public void key(int type, int key) {
	}

	public void changeShot(int shot) {
	}

	/** Called once the scene is the current one, at the start of its first frame. */
	public void onLoaded() {
	}

	/** Back key: closes the top-most control; false when there was none. */
	public boolean onBackPressed() {
		Ctrl c = top();
		if (c == null)
			return false;
		removeCtrl(c);
		return true;
	}

	/** Closes every control of the scene. */
	public void close() {
		closeCtrls();
	}

	void closeCtrls() {
		Ctrl[] list = snapshot();
		ctrls.clear();
		for (int i = list.length - 1; i >= 0; i--)
			list[i].close();
	}

	Ctrl[] snapshot() {
		synchronized (ctrls) {
			return ctrls.toArray(new Ctrl[ctrls.size()]);
		}
	}

	Ctrl top() {
		synchronized (ctrls) {
			return ctrls.isEmpty() ? null : ctrls.get(ctrls.size() - 1);
		}
	}

	/** Puts c on top of the current scene's controls (once). */
	public static void addCtrl(Ctrl c) {
		Scene sc = cur;
		if (sc == null || c == null)
			return;
		synchronized (sc.ctrls) {
			if (!sc.ctrls.contains(c))
				sc.ctrls.add(c);
		}
		c.s = sc;
	}

	/** Takes c off the current scene and closes it. */
	public static void removeCtrl(Ctrl c) {
		Scene sc = cur;
		if (sc == null || c == null)
			return;
		boolean removed;
		synchronized (sc.ctrls) {
			removed = sc.ctrls.remove(c);
		}
		if (removed)
			c.close();
	}

	/** Takes the top-most control of class cl off and closes it; true when there was one. */
	public static boolean removeCtrl(Class<?> cl) {
		Ctrl c = isExist(cl);
		if (c == null)
			return false;
		removeCtrl(c);
		return true;
	}

	/** Puts nw in old's place (closing old), or on top when old is not there. */
	public static void replaceCtrl(Ctrl old, Ctrl nw) {
		Scene sc = cur;
		if (sc == null || nw == null)
			return;
		int i;
		synchronized (sc.ctrls) {
			i = old == null ? -1 : sc.ctrls.indexOf(old);
			if (i >= 0)
				sc.ctrls.set(i, nw);
		}
		if (i >= 0) {
			nw.s = sc;
			old.close();
		} else
			addCtrl(nw);
	}

	public static boolean hasCtrl() {
		Scene sc = cur;
		return sc != null && !sc.ctrls.isEmpty();
	}

	/** The top-most control of class cl (or a subclass), or null. */
	public static Ctrl isExist(Class<?> cl) {
		Scene sc = cur;
		if (sc == null)
			return null;
		Ctrl[] list = sc.snapshot();
		for (int i = list.length - 1; i >= 0; i--)
			if (cl.isInstance(list[i]))
				return list[i];
		return null;
	}

	/** Draws the current scene, then its visible controls bottom-up. */
	static void drawScene(G g) {
		Scene sc = cur;
		if (sc == null)
			return;
		sc.draw(g);
		// The scene may have been switched or drawn controls away; draw what is left of its own.
		for (Ctrl c : sc.snapshot()) {
			if (!c.bHide && sc.ctrls.contains(c))
				c.draw(g);
		}
	}

	/** Offers a touch to the controls top-most first; the scene gets it when none took it. */
	static void touchScene(int type, int id, int x, int y) {
		Scene sc = cur;
		if (sc == null)
			return;
		Ctrl[] list = sc.snapshot();
		for (int i = list.length - 1; i >= 0; i--) {
			if (!sc.ctrls.contains(list[i]))
				continue;
			if (list[i].point(type, id, x, y))
				return;
		}
		sc.touch(type, id, x, y);
	}

	static void keyScene(int type, int key) {
		Scene sc = cur;
		if (sc == null)
			return;
		Ctrl c = sc.top();
		if (c != null && c.key(type, key) != -1)
			return;
		sc.key(type, key);
	}
}
