/*
 * Base touch button drawn from an optional normal bitmap, an optional focus bitmap or a title over
 * a rounded rectangle. The constructors set position and size, with size taken from the image
 * unless explicit values are given. point tracks a single pointer through idPointer: a press
 * inside sets bFocus and fires ctrlEvent, a release inside clears it and fires again, and sliding
 * outside drops focus without an event. draw picks the image by bFocus and drawTitle adds the
 * label.
 */
package velnerel.lib;

import android.graphics.Bitmap;
import android.graphics.Paint;


public abstract class CtrlButton extends Ctrl {
	public CtrlButton() {
		init();
	}
	
	public Bitmap baseImg;
	Bitmap focusImg;

	/**
	 * Recycles every bitmap held, including ones passed in by the caller, so a bitmap shared with
	 * another control must not be handed to this one.
	 */
	public void close() {
		if (baseImg != null) {
			baseImg.recycle();
			baseImg = null;
		}
		if (focusImg != null) {
			focusImg.recycle();
			focusImg = null;
		}
		if (iconImg != null) {
			iconImg.recycle();
			iconImg = null;
		}
	}

	public Bitmap iconImg;

	/**
	 * When both image files are given, the size comes from the base image; w and h override it
	 * only when greater than 0.
	 */
	public CtrlButton(int x, int y, String fileBaseImg, String fileFocusImg, int w, int h, int id) {
		this.ID = id;
		this.x = x;
		this.y = y;

		if (fileBaseImg != null && fileFocusImg != null) {
			baseImg = G.loadImg(fileBaseImg);
			focusImg = G.loadImg(fileFocusImg);
			this.w = baseImg.getWidth();
			this.h = baseImg.getHeight();
		} else if (fileBaseImg != null) {
			baseImg = G.loadImg(fileBaseImg);
			this.w = baseImg.getWidth();
			this.h = baseImg.getHeight();
		} else if (fileFocusImg != null) {
			focusImg = G.loadImg(fileFocusImg);
			this.w = focusImg.getWidth();
			this.h = focusImg.getHeight();
		} else {
			this.w = w;
			this.h = h;
		}
		
		this.bLock = false;
		this.bFocus = false;

		if (w > 0)
			this.w = w;
		if (h > 0)
			this.h = h;
	}
	
	public void hideFocus(){
		this.bFocus = false;
	}

	public CtrlButton(int x, int y, Bitmap bit) {
		this.ID = 0;
		this.x = x;
		this.y = y;
		this.baseImg = bit;
		this.w = baseImg.getWidth();
		this.h = baseImg.getHeight();
		this.bLock = false;
		this.bFocus = false;
	}

	public CtrlButton(int x, int y, Bitmap bit, Bitmap focusBit) {
		this.ID = 0;
		this.x = x;
		this.y = y;

		if (bit != null) {
			this.baseImg = bit;
			this.w = baseImg.getWidth();
			this.h = baseImg.getHeight();
		}
		if (focusBit != null) {
			this.focusImg = focusBit;
			if (bit == null) {
				this.w = focusImg.getWidth();
				this.h = focusImg.getHeight();
			}
		}

		this.bLock = false;
		this.bFocus = false;
	}

	public CtrlButton(int x, int y, int w, int h) {
		ID = 0;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		bLock = false;
		bFocus = false;
	}

	String strTitle;
	float text_dx, text_dy;

	public CtrlButton setText(String title) {
		strTitle = title;
		return this;
	}

	public CtrlButton setTextIcon(Bitmap icon) {
		iconImg = icon;
		return this;
	}

	public CtrlButton setTextMargin(float dx, float dy) {
		text_dx = dx;
		text_dy = dy;
		return this;
	}

	/**
	 * Keeps the button's centre fixed: with w=100 and a new image 60 wide, x moves right by 20 and
	 * w becomes 60.
	 */
	public void setBaseImage(Bitmap image) {
		if (image == null) {
			baseImg = null;
		} else {
			baseImg = image;
			this.x += (this.w - baseImg.getWidth()) >> 1;
			this.w = baseImg.getWidth();
			this.y += (this.h - baseImg.getHeight()) >> 1;
			this.h = baseImg.getHeight();
		}
	}

	public void setFocusImage(Bitmap image) {
		if (image == null) {
			focusImg = null;
		} else {
			focusImg = image;
			this.x += (this.w - focusImg.getWidth()) >> 1;
			this.w = focusImg.getWidth();
			this.y += (this.h - focusImg.getHeight()) >> 1;
			this.h = focusImg.getHeight();
		}
	}

	public void setBaseImage(String file) {
		if (file == null) {
			baseImg = null;
		} else {
			baseImg = G.loadImg(file);
			this.x += (this.w - baseImg.getWidth()) >> 1;
			this.w = baseImg.getWidth();
			this.y += (this.h - baseImg.getHeight()) >> 1;
			this.h = baseImg.getHeight();
		}
	}

	public void setFocusImage(String file) {
		if (file == null) {
			focusImg = null;
		} else {
			focusImg = G.loadImg(file);
			this.x += (this.w - focusImg.getWidth()) >> 1;
			this.w = focusImg.getWidth();
			this.y += (this.h - focusImg.getHeight()) >> 1;
			this.h = focusImg.getHeight();
		}
	}

	public void setSize(int px, int py) {
		w = px;
		h = py;
	}

	public void setPos(int px, int py) {
		x = px;
		y = py;
	}

	@Override
	public void draw(G g) {
		if (!bHide) {
			if (bFocus) {
				if (focusImg != null) {
					g.drawImage(focusImg,this.x + ((this.w - focusImg.getWidth()) >> 1),
							this.y + ((this.h - focusImg.getHeight()) >> 1));
				} else if (baseImg != null) {
					g.drawImageColor(baseImg,this.x + ((this.w - baseImg.getWidth()) >> 1),
							this.y + ((this.h - baseImg.getHeight()) >> 1),0x80ff0000);
				} else if (strTitle != null) {
					g.setColor(0xff58c1fe);
					g.drawPaint.setStyle(Paint.Style.FILL);
					g.drawRoundRect(x, y, w, h, 10, 10);
				}
			} else {
				if (baseImg != null) {
					g.drawImage(baseImg,this.x + ((this.w - baseImg.getWidth()) >> 1),
							this.y + ((this.h - baseImg.getHeight()) >> 1));
				} else if (strTitle != null) {
					g.setColor(0xff58c1fe);
					g.drawPaint.setStyle(Paint.Style.STROKE);
					g.drawPaint.setStrokeWidth(1);
					g.drawRoundRect(x, y, w, h, 10, 10);
					g.drawPaint.setStyle(Paint.Style.FILL);
				}
			}
			drawTitle(g);
		}
	}

	/**
	 * Draws the title twice, black offset by +1 px then white offset by -1 px, to give it a
	 * shadow; the font shrinks from 20 to 18 while pressed.
	 */
	public void drawTitle(G g) {
		if (strTitle != null) {
			int x = this.x;
			if (iconImg != null) {
				g.drawImage(iconImg, x, y, 4);
			}
			g.setFontSize(bFocus ? 18 : 20);
			g.setFontColor(0);
			g.drawString(strTitle, x + w / 2 + 1 + text_dx, y + h / 2 + 1
					+ text_dy, 3);
			g.setFontColor(0xffffffff);
			g.drawString(strTitle, x + w / 2 - 1 + text_dx, y + h / 2 - 1
					+ text_dy, 3);
		}
	}

	@Override
	public int key(int type, int key) {
		return -1;
	}

	public void init() {
	}

	@Override
	public boolean point(int type, int id, int px, int py) {
		if (bHide)
			return false;

		// Once a pointer has pressed the button, events from other pointer ids are ignored until
		// it releases or leaves.
		if (this.idPointer != -1 && this.idPointer != id)
			return false;

		if (isBound(px, py)) {
			switch (type) {
			case 0:
				if (!bFocus) {
					bFocus = true;
					this.idPointer = id;
					ctrlEvent(type, ID);
				}
				break;
			case 1:
				if (bFocus) {
					bFocus = false;
					this.idPointer = -1;
					ctrlEvent(type, ID);
				}
				break;
			default:
				break;
			}
			return true;
		} else {
			this.idPointer = -1;
			bFocus = false;
			return false;
		}
	}

	
	/**
	 * Fires the same release event a tap would, type 1, then clears focus.
	 */
	public void performClick() {
		ctrlEvent(1, this.ID);
		bFocus=false;
	}
}
