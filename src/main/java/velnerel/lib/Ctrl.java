package velnerel.lib;

/**
 * Base of every on-screen control of a Scene. Touches reach a control through point(), which
 * returns true when the control took the touch; the top-most control is asked first.
 */
public abstract class Ctrl extends RECT {
	public int ID;
	public boolean bFocus, bLock, bHide, bDisable;
	/** Pointer that holds the control, -1 when none. */
	public int idPointer = -1;
	/** Type of the last touch that reached a control, for ctrlEvent handlers. */
	public int notifyEvent;
	/**
	 * The scene of the controls: the current one when a control is made or added. One for all, as
	 * a control may be made before any scene (the quest's buttons) and used in a later one.
	 */
	public static Scene s;

	public Ctrl() {
		s = Scene.cur;
	}

	public void close() {
	}

	public void draw(G g) {
	}

	/** type: 0 press, 1 release, 2 drag. Returns true when the touch was taken. */
	public boolean point(int type, int id, int px, int py) {
		return false;
	}

	/** Returns -1 when the key was not used. */
	public int key(int type, int key) {
		return -1;
	}

	public abstract void ctrlEvent(int event, int value);

	public boolean isBound(int px, int py) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}
}
