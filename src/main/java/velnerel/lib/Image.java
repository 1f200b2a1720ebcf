package velnerel.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A picture drawn through GL. It keeps its Bitmap and uploads it as a texture the first time it is
 * drawn with a gl (again after the GL context was recreated). Textures are power-of-two sized; the
 * picture sits in their top-left (u, v) part.
 */
public class Image {
	Bitmap bmp;
	int w, h;
	int tex, texGen;
	float u = 1f, v = 1f;

	Image(Bitmap b) {
		bmp = b;
		w = b.getWidth();
		h = b.getHeight();
	}

	/** Picture asset p as named; null when there is none. */
	public static Image load(String p) {
		Bitmap b = Gcanvas.loadImg(p);
		return b == null ? null : new Image(b);
	}

	/** A picture of b (kept, not copied); null for null. */
	public static Image create(Bitmap b) {
		return b == null ? null : new Image(b);
	}

	/** Picture asset p + ".png"; null when there is none. */
	public static Image loadPng(String p) {
		return load(p + ".png");
	}

	public int getWidth() {
		return w;
	}

	public int getHeight() {
		return h;
	}

	public void recycle() {
		GL10 gl = G.gl;
		if (gl != null && tex != 0 && texGen == G.glGen)
			gl.glDeleteTextures(1, new int[] { tex }, 0);
		tex = 0;
		if (bmp != null)
			bmp.recycle();
	}

	static int pot(int n) {
		int p = 1;
		while (p < n)
			p <<= 1;
		return p;
	}

	static void texParams(GL10 gl) {
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	}

	/** Binds the texture, uploading it first when needed; false when there is nothing to draw. */
	boolean bind(GL10 gl) {
		if (bmp == null || bmp.isRecycled())
			return false;
		if (tex != 0 && texGen == G.glGen) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);
			return true;
		}
		int[] t = new int[1];
		gl.glGenTextures(1, t, 0);
		tex = t[0];
		texGen = G.glGen;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);
		texParams(gl);
		int pw = pot(w), ph = pot(h);
		Bitmap up = bmp;
		if (pw != w || ph != h) {
			up = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
			new Canvas(up).drawBitmap(bmp, 0, 0, null);
		}
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, up, 0);
		if (up != bmp)
			up.recycle();
		u = w / (float) pw;
		v = h / (float) ph;
		return true;
	}
}
