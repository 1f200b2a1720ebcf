package velnerel.lib;

/**
 * A rectangle in logical screen pixels: top-left corner x, y and size w, h.
 */
public class RECT {
	public int x, y, w, h;
}
