package velnerel.lib;

/**
 * A box of text wrapped to its width (white, size 18), clipped to the box. It takes no touches.
 */
public class CtrlTextBox extends Ctrl {
	static final int SIZE = 18, GAP = 6;
	String[] lines = new String[0];

	public CtrlTextBox(int x, int y, int w, int h, String str) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		setString(str);
	}

	public void setString(String str) {
		lines = G.getMultiString(str == null ? "" : str, w, SIZE);
	}

	@Override
	public void draw(G g) {
		g.setClip(x, y, w, h);
		g.setFontSize(SIZE);
		g.setFontColor(0xffffffff);
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], x, y + i * (SIZE + GAP), 0);
		g.resetClip();
	}

	@Override
	public void ctrlEvent(int event, int value) {
	}
}
