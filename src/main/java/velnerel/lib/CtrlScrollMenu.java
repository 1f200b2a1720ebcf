package velnerel.lib;

/**
 * A one-row (or one-column when bV) menu of num buttons. When they do not fit its width they sit
 * side by side GAP pixels apart and a drag sideways scrolls them; a drag does not pick a button.
 * Subclasses build the buttons in init(), which the constructor calls.
 */
public abstract class CtrlScrollMenu extends CtrlMenu {
	static final int GAP = 6, SLOP = 10;
	/** How far the row is scrolled left, in pixels. */
	int scroll;
	int downX, lastX, prevSelect;
	boolean dragging;

	public CtrlScrollMenu(int x, int y, int w, int h, int num, boolean bV) {
		super(x, y, w, h, num, bV);
		init();
		alignButton();
	}

	int rowWidth() {
		int t = 0;
		for (int i = 0; i < nW; i++)
			t += button[0][i].w + (i > 0 ? GAP : 0);
		return t;
	}

	boolean scrollable() {
		return nH == 1 && rowWidth() > w;
	}

	@Override
	public void alignButton() {
		if (!scrollable()) {
			scroll = 0;
			super.alignButton();
			return;
		}
		scroll = Math.max(0, Math.min(scroll, rowWidth() - w));
		int px = x - scroll;
		for (int i = 0; i < nW; i++) {
			CtrlButton b = button[0][i];
			b.x = px;
			b.y = y + h / 2 - b.h / 2;
			px += b.w + GAP;
		}
	}

	/** Selects button a and scrolls it into view. */
	@Override
	public void setSelect(int a) {
		super.setSelect(a);
		if (scrollable() && a >= 0 && a < nW) {
			CtrlButton b = button[0][a];
			if (b.x < x)
				scroll -= x - b.x;
			else if (b.x + b.w > x + w)
				scroll += b.x + b.w - x - w;
			alignButton();
		}
	}

	@Override
	public void draw(G g) {
		g.setClip(x, y, w, h);
		super.draw(g);
		g.resetClip();
	}

	@Override
	public synchronized boolean point(int type, int id, int px, int py) {
		if (bHide || !scrollable())
			return super.point(type, id, px, py);
		switch (type) {
		case 0:
			if (!isBound(px, py))
				break;
			downX = lastX = px;
			prevSelect = select;
			dragging = false;
			break;
		case 2:
			if (this.idPointer != id)
				break;
			if (!dragging && Math.abs(px - downX) > SLOP) {
				// A drag cancels the press: the old choice stays selected.
				dragging = true;
				if (select != prevSelect)
					setSelect(prevSelect);
				bFocus = false;
			}
			if (dragging) {
				scroll -= px - lastX;
				lastX = px;
				alignButton();
				return true;
			}
			break;
		case 1:
			if (dragging && this.idPointer == id) {
				dragging = false;
				this.idPointer = -1;
				bFocus = false;
				return true;
			}
			break;
		}
		return super.point(type, id, px, py);
	}
}
