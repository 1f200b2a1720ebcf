/*
 * Check box built on CtrlButton where bFocus holds the checked state: each press toggles it, so
 * the inherited draw shows the check image while checked.
 */
package velnerel.lib;

import android.graphics.Bitmap;

public abstract class CtrlCheckButton extends CtrlButton {
	public CtrlCheckButton(int x, int y, Bitmap uncheck, Bitmap check) {
		super(x, y, uncheck, check);
	}

	public boolean point(int type, int id, int px, int py) {
		if (bHide)
			return false;

		if (idPointer != -1 && idPointer != id)
			return false;

		if (isBound(px, py)) {
			switch (type) {
			case 0:
				// The toggle and event happen on press; release only frees the pointer.
				bFocus = !bFocus;
				idPointer = id;
				ctrlEvent(type, ID);
				break;
			case 1:
				idPointer = -1;
				break;
			}
			return true;
		} else {
			idPointer = -1;
			return false;
		}
	}

	public void drawTitle(G g) {
		g.setFontColor(0xffffffff);
		g.setFontSize(18);
		g.drawString(strTitle, x + 50, y + h / 2 - 2, 2);
	}

}
