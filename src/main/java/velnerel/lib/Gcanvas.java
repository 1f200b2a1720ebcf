package velnerel.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.Log;

import java.io.InputStream;
import java.util.HashSet;

/**
 * 2-D painter on a Bitmap, J2ME style. Positions take J2ME anchor bits (HCENTER 1, VCENTER 2,
 * LEFT 4, RIGHT 8, TOP 16, BOTTOM 32; 0 = top-left). Colours are 0xAARRGGBB; a colour with alpha 0
 * counts as opaque (0xRRGGBB). setAlpha scales the alpha of everything drawn after it.
 */
public class Gcanvas {
	public static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32;

	/** Context for assets and strings. */
	public static Context mC;

	/** Paint of shapes and text: style, stroke width and fake bold may be set on it directly. */
	public Paint drawPaint;
	Paint imgPaint;
	Canvas canvas;
	Bitmap buffer;

	int color = 0xff000000, fontColor = 0xffffffff, alpha = 255;
	int clipSave = -1;

	static final HashSet<String> missing = new HashSet<String>();

	public Gcanvas(Bitmap bmp) {
		drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		drawPaint.setTextSize(20);
		imgPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas = new Canvas();
		setBuffer(bmp);
	}

	/** Draws into bmp from now on. */
	public void setBuffer(Bitmap bmp) {
		buffer = bmp;
		canvas.setBitmap(bmp);
		clipSave = -1;
	}

	/** The canvas to draw on; G marks the frame as drawn here. */
	Canvas cv() {
		return canvas;
	}

	static int opaque(int c) {
		return (c & 0xff000000) == 0 ? c | 0xff000000 : c;
	}

	static float ax(float x, float w, int anchor) {
		if ((anchor & HCENTER) != 0)
			return x - w / 2;
		if ((anchor & RIGHT) != 0)
			return x - w;
		return x;
	}

	static float ay(float y, float h, int anchor) {
		if ((anchor & VCENTER) != 0)
			return y - h / 2;
		if ((anchor & BOTTOM) != 0)
			return y - h;
		return y;
	}

	void paintColor(int c) {
		drawPaint.setColor(c);
		drawPaint.setAlpha(Color.alpha(c) * alpha / 255);
	}

	// ---- state

	public void setColor(int c) {
		color = opaque(c);
	}

	public void setFontColor(int c) {
		fontColor = opaque(c);
	}

	public void setAlpha(int a) {
		alpha = Math.max(0, Math.min(255, a));
		imgPaint.setAlpha(alpha);
	}

	public void setFontSize(float size) {
		drawPaint.setTextSize(size);
	}

	public void setFakeBoldText(boolean b) {
		drawPaint.setFakeBoldText(b);
	}

	public void setClip(int x, int y, int w, int h) {
		Canvas c = canvas;
		if (clipSave >= 0)
			c.restoreToCount(clipSave);
		clipSave = c.save();
		c.clipRect(x, y, x + w, y + h);
	}

	public void resetClip() {
		if (clipSave >= 0) {
			canvas.restoreToCount(clipSave);
			clipSave = -1;
		}
	}

	public void save() {
		canvas.save();
	}

	public void restore() {
		canvas.restore();
	}

	/** Rotates what is drawn next by deg degrees clockwise around (px, py). */
	public void rotate(float deg, int px, int py) {
		canvas.rotate(deg, px, py);
	}

	// ---- shapes

	/** Fills the whole buffer (inside the clip) with colour c over what is there. */
	public void clearScreen(int c) {
		cv().drawColor(opaque(c));
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		Paint.Style st = shapeStyle(Paint.Style.STROKE);
		cv().drawLine(x1, y1, x2, y2, drawPaint);
		drawPaint.setStyle(st);
	}

	public void drawRect(int x, int y, int w, int h) {
		Paint.Style st = shapeStyle(Paint.Style.STROKE);
		cv().drawRect(x, y, x + w, y + h, drawPaint);
		drawPaint.setStyle(st);
	}

	public void fillRect(int x, int y, int w, int h) {
		Paint.Style st = shapeStyle(Paint.Style.FILL);
		cv().drawRect(x, y, x + w, y + h, drawPaint);
		drawPaint.setStyle(st);
	}

	/** The current colour in the given style; returns the style to put back. */
	Paint.Style shapeStyle(Paint.Style style) {
		paintColor(color);
		Paint.Style st = drawPaint.getStyle();
		drawPaint.setStyle(style);
		return st;
	}

	/** A rounded rectangle in the paint's current style (fill unless set otherwise). */
	public void drawRoundRect(int x, int y, int w, int h, int rx, int ry) {
		paintColor(color);
		cv().drawRoundRect(new RectF(x, y, x + w, y + h), rx, ry, drawPaint);
	}

	// ---- images

	public void drawImage(Bitmap b, int x, int y) {
		drawImage(b, x, y, 0);
	}

	public void drawImage(Bitmap b, int x, int y, int anchor) {
		if (b == null || b.isRecycled())
			return;
		cv().drawBitmap(b, ax(x, b.getWidth(), anchor), ay(y, b.getHeight(), anchor), imgPaint);
	}

	/** Draws b at top-left (x, y) with colour c laid over its opaque parts (c's alpha = strength). */
	public void drawImageColor(Bitmap b, int x, int y, int c) {
		if (b == null || b.isRecycled())
			return;
		Paint p = new Paint(imgPaint);
		p.setColorFilter(new PorterDuffColorFilter(c, PorterDuff.Mode.SRC_ATOP));
		cv().drawBitmap(b, x, y, p);
	}

	/** Draws b turned deg degrees clockwise around the anchor point (x, y). */
	public void drawImageAngle(Bitmap b, int x, int y, int deg, int anchor) {
		if (b == null || b.isRecycled())
			return;
		Canvas c = cv();
		c.save();
		c.rotate(deg, x, y);
		c.drawBitmap(b, ax(x, b.getWidth(), anchor), ay(y, b.getHeight(), anchor), imgPaint);
		c.restore();
	}

	/** Draws b scaled by sx, sy; the anchor applies to the scaled size. */
	public void drawImageScale(Bitmap b, int x, int y, float sx, float sy, int anchor) {
		if (b == null || b.isRecycled())
			return;
		float w = b.getWidth() * sx, h = b.getHeight() * sy;
		float l = ax(x, w, anchor), t = ay(y, h, anchor);
		Matrix mx = new Matrix();
		mx.setScale(sx, sy);
		mx.postTranslate(l, t);
		cv().drawBitmap(b, mx, imgPaint);
	}

	/** Draws b stretched to w x h at top-left (x, y). */
	public void drawImageSize(Bitmap b, int x, int y, int w, int h) {
		if (b == null || b.isRecycled())
			return;
		cv().drawBitmap(b, null, new RectF(x, y, x + w, y + h), imgPaint);
	}

	// ---- text

	public int getTextSize(String s) {
		return s == null ? 0 : (int) Math.ceil(drawPaint.measureText(s));
	}

	public void drawString(String s, float x, float y, int anchor) {
		if (s == null)
			return;
		Paint.FontMetrics fm = drawPaint.getFontMetrics();
		float w = drawPaint.measureText(s);
		float bx = ax(x, w, anchor), by;
		if ((anchor & VCENTER) != 0)
			by = y - (fm.ascent + fm.descent) / 2;
		else if ((anchor & BOTTOM) != 0)
			by = y - fm.descent;
		else
			by = y - fm.ascent;
		paintColor(fontColor);
		cv().drawText(s, bx, by, drawPaint);
	}

	/** Text in the font colour with a dark outline, readable over pictures. */
	public void drawString2(String s, float x, float y, int anchor) {
		if (s == null)
			return;
		int fc = fontColor;
		Paint.Style st = drawPaint.getStyle();
		float sw = drawPaint.getStrokeWidth();
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeWidth(3);
		fontColor = 0xc0000000;
		drawString(s, x, y, anchor);
		drawPaint.setStyle(Paint.Style.FILL);
		drawPaint.setStrokeWidth(sw);
		fontColor = fc;
		drawString(s, x, y, anchor);
		drawPaint.setStyle(st);
	}

	// ---- assets

	/** Picture asset p + ".png"; null when there is none. */
	public static Bitmap loadPng(String p) {
		return loadImg(p + ".png");
	}

	/** Picture asset p as named; null (logged once) when there is none. */
	public static Bitmap loadImg(String p) {
		InputStream in = null;
		try {
			in = mC.getAssets().open(p);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inScaled = false;
			o.inPreferredConfig = Bitmap.Config.ARGB_8888;
			o.inMutable = true;
			return BitmapFactory.decodeStream(in, null, o);
		} catch (Exception e) {
			synchronized (missing) {
				if (missing.add(p))
					Log.w("Gcanvas", "no picture " + p);
			}
			return null;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
				}
		}
	}

	public static String getString(int id) {
		return mC.getString(id);
	}

	public static String getString(int id, Object... args) {
		return mC.getString(id, args);
	}
}
