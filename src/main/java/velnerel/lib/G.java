package velnerel.lib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The frame's painter. Canvas calls (inherited from Gcanvas) draw into the frame bitmap, which
 * MainViewT shows over the GL picture; the *GL* calls draw Image textures with G.gl in logical
 * coordinates (the projection maps 800x480 onto the surface). Without a gl the GL calls do
 * nothing.
 */
public class G extends Gcanvas {
	public static GL10 gl;
	/** Device pixels per logical pixel. */
	public static float scaleW = 1f, scaleH = 1f;
	/** Bumped whenever the GL context is (re)created; older texture ids are void. */
	static int glGen = 1;
	/** The last picture taken by getScreenThumbnail. */
	public static Bitmap thumbnail;

	/** Set when Canvas calls drew into the frame since beginFrame. */
	boolean drawn;

	int lastColor = 0xffffffff, glColor = 0xffffffff, glAlpha = 255;
	float glStroke = 1f;
	boolean modulate, scissor, blend = true;

	static final Paint wrapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final FloatBuffer vb = floats(8), tb = floats(8);

	public G(Bitmap frame) {
		super(frame);
	}

	static FloatBuffer floats(int n) {
		return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	@Override
	android.graphics.Canvas cv() {
		drawn = true;
		return canvas;
	}

	// ---- frame (MainViewT)

	/** Empties the frame bitmap and resets the drawing state for a new frame. */
	void beginFrame() {
		resetClip();
		buffer.eraseColor(0);
		drawn = false;
		setAlpha(255);
		drawPaint.setStyle(Paint.Style.FILL);
		drawPaint.setFakeBoldText(false);
		blend = true;
		if (gl != null) {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			setModulate(false);
			setGLColor(0xffffffff);
		}
	}

	// ---- colours shared by both paths

	@Override
	public void setColor(int c) {
		super.setColor(c);
		setGLColor(c);
	}

	@Override
	public void setAlpha(int a) {
		super.setAlpha(a);
		setGLAlpha(a);
	}

	/** The colour last set by setColor or setGLColor. */
	public int getLastColor() {
		return lastColor;
	}

	public void setGLColor(int c) {
		lastColor = glColor = opaque(c);
		applyGLColor();
	}

	public void setGLAlpha(int a) {
		glAlpha = Math.max(0, Math.min(255, a));
		applyGLColor();
	}

	void applyGLColor() {
		if (gl != null)
			gl.glColor4f(Color.red(glColor) / 255f, Color.green(glColor) / 255f, Color.blue(glColor) / 255f,
					Color.alpha(glColor) * glAlpha / (255f * 255f));
	}

	/** Line width in device pixels. */
	public void setGLStrokeWidth(float w) {
		glStroke = w;
	}

	public void setBlend(boolean b) {
		blend = b;
		if (gl == null)
			return;
		if (b)
			gl.glEnable(GL10.GL_BLEND);
		else
			gl.glDisable(GL10.GL_BLEND);
	}

	/** true: textures are tinted by the GL colour and alpha; false: drawn as they are. */
	public void setModulate(boolean b) {
		modulate = b;
		if (gl != null)
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, b ? GL10.GL_MODULATE : GL10.GL_REPLACE);
	}

	// ---- clip for both paths

	@Override
	public void setClip(int x, int y, int w, int h) {
		super.setClip(x, y, w, h);
		if (gl != null) {
			gl.glEnable(GL10.GL_SCISSOR_TEST);
			gl.glScissor((int) (x * scaleW), (int) ((MainViewT.h - y - h) * scaleH), (int) Math.ceil(w * scaleW),
					(int) Math.ceil(h * scaleH));
			scissor = true;
		}
	}

	@Override
	public void resetClip() {
		super.resetClip();
		if (gl != null && scissor) {
			gl.glDisable(GL10.GL_SCISSOR_TEST);
			scissor = false;
		}
	}

	// ---- GL pictures

	/** Draws im scaled by sx, sy and turned deg clockwise around the anchor point (x, y). */
	void quad(Image im, float x, float y, float sx, float sy, float deg, int anchor) {
		if (gl == null || im == null || !im.bind(gl))
			return;
		float w = im.w * sx, h = im.h * sy;
		float l = ax(0, w, anchor), t = ay(0, h, anchor);
		// Below full alpha (setAlpha/setGLAlpha) pictures are modulated by the GL colour and alpha.
		boolean fade = !modulate && glAlpha < 255;
		if (fade)
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		if (deg != 0)
			gl.glRotatef(deg, 0, 0, 1);
		drawTexture(l, t, l + w, t + h, im.u, im.v);
		gl.glPopMatrix();
		if (fade)
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
	}

	/** Draws the bound texture's (0,0)-(u,v) part on the rectangle l,t - r,b. */
	void drawTexture(float l, float t, float r, float b, float u, float v) {
		vb.clear();
		vb.put(l).put(t).put(l).put(b).put(r).put(t).put(r).put(b);
		vb.position(0);
		tb.clear();
		tb.put(0).put(0).put(0).put(v).put(u).put(0).put(u).put(v);
		tb.position(0);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vb);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tb);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	public void drawImageGL(Image im, float x, float y, int anchor) {
		quad(im, x, y, 1, 1, 0, anchor);
	}

	public void drawImageGLAngle(Image im, float x, float y, float deg, int anchor) {
		quad(im, x, y, 1, 1, deg, anchor);
	}

	public void drawImageGLScale(Image im, float x, float y, float sx, float sy, int anchor) {
		quad(im, x, y, sx, sy, 0, anchor);
	}

	/** Draws im at top-left (x, y) tinted by colour c (c's alpha included). */
	public void drawImageGLColor(Image im, float x, float y, int c) {
		if (gl == null)
			return;
		boolean m = modulate;
		int gc = glColor, ga = glAlpha, lc = lastColor;
		setModulate(true);
		glColor = c;
		glAlpha = 255;
		applyGLColor();
		quad(im, x, y, 1, 1, 0, 0);
		glColor = gc;
		glAlpha = ga;
		lastColor = lc;
		applyGLColor();
		setModulate(m);
	}

	/** Draws im at top-left (x, y) without blending (opaque tiles). */
	public void drawImageGLSolid(Image im, int x, int y) {
		if (gl == null)
			return;
		gl.glDisable(GL10.GL_BLEND);
		quad(im, x, y, 1, 1, 0, 0);
		if (blend)
			gl.glEnable(GL10.GL_BLEND);
	}

	/** A line in the GL colour and stroke width. */
	public void drawLineGL(float x1, float y1, float x2, float y2) {
		if (gl == null)
			return;
		vb.clear();
		vb.put(x1).put(y1).put(x2).put(y2);
		vb.position(0);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glLineWidth(glStroke);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vb);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Keeps a w x h (logical) picture of the screen centre, shrunk by scale, in G.thumbnail.
	 */
	public void getScreenThumbnail(int w, int h, float scale) {
		if (gl == null)
			return;
		int dw = Math.max(1, (int) (w * scaleW)), dh = Math.max(1, (int) (h * scaleH));
		int dx = (int) (MainViewT.cx * scaleW) - dw / 2, dy = (int) (MainViewT.cy * scaleH) - dh / 2;
		IntBuffer ib = IntBuffer.allocate(dw * dh);
		gl.glReadPixels(dx, dy, dw, dh, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
		int[] px = ib.array(), out = new int[dw * dh];
		// GL rows run bottom-up in RGBA byte order.
		for (int j = 0; j < dh; j++)
			for (int i = 0; i < dw; i++) {
				int p = px[j * dw + i];
				if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN)
					p = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
				else
					p = (p >>> 8) | (p << 24);
				out[(dh - 1 - j) * dw + i] = p;
			}
		Bitmap b = Bitmap.createBitmap(out, dw, dh, Bitmap.Config.ARGB_8888);
		Bitmap t = Bitmap.createScaledBitmap(b, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
		if (t != b)
			b.recycle();
		if (thumbnail != null)
			thumbnail.recycle();
		thumbnail = t;
	}

	/** Uploads bmp into texture tex and draws it over the whole screen (the Canvas frame). */
	void drawFrameTexture(int[] tex, Bitmap bmp) {
		if (gl == null)
			return;
		int pw = Image.pot(bmp.getWidth()), ph = Image.pot(bmp.getHeight());
		if (tex[0] == 0 || tex[1] != glGen) {
			gl.glGenTextures(1, tex, 0);
			tex[1] = glGen;
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tex[0]);
			Image.texParams(gl);
			Bitmap empty = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, empty, 0);
			empty.recycle();
		} else
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tex[0]);
		GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bmp);
		gl.glDisable(GL10.GL_SCISSOR_TEST);
		gl.glEnable(GL10.GL_BLEND);
		setModulate(false);
		drawTexture(0, 0, MainViewT.w, MainViewT.h, bmp.getWidth() / (float) pw, bmp.getHeight() / (float) ph);
	}

	// ---- text wrap and resources

	/**
	 * Splits s into lines no wider than width pixels at font size size: at line breaks, else at
	 * the last space that fits, else (no space) at the last character that fits.
	 */
	public static String[] getMultiString(String s, int width, int size) {
		ArrayList<String> lines = new ArrayList<String>();
		if (s == null)
			return new String[0];
		synchronized (wrapPaint) {
			wrapPaint.setTextSize(size);
			for (String para : s.split("\n", -1)) {
				int len = para.length(), start = 0;
				if (len == 0) {
					lines.add("");
					continue;
				}
				while (start < len) {
					int n = wrapPaint.breakText(para, start, len, true, width, null);
					int end = start + Math.max(1, n);
					if (end < len) {
						int sp = para.lastIndexOf(' ', end);
						if (sp > start)
							end = sp;
					}
					lines.add(para.substring(start, end).trim());
					start = end;
					while (start < len && para.charAt(start) == ' ')
						start++;
				}
			}
		}
		return lines.toArray(new String[lines.size()]);
	}

	// ---- releasing (null-safe)

	public static void recycle(Image im) {
		if (im != null)
			im.recycle();
	}

	public static void recycle(Image[] a) {
		if (a != null)
			for (Image im : a)
				recycle(im);
	}

	public static void recycle(MMR m) {
		if (m != null)
			m.close();
	}

	public static void recycle(MMR[] a) {
		if (a != null)
			for (MMR m : a)
				recycle(m);
	}

	public static void recycle(Bitmap[] a) {
		if (a != null)
			for (Bitmap b : a)
				if (b != null)
					b.recycle();
	}
}
