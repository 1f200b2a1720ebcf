package velnerel.lib;

/**
 * A rectangle in logical screen pixels: top-left corner x, y and size w, h.
 */
public class RECT {
	public int x, y, w, h;

	public RECT() {
	}

	public RECT(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
}
