package velnerel.lib;

/**
 * A number drawn with digit pictures img/num/&lt;prefix&gt;&lt;d&gt;.png (d = 0..9). A digit
 * advances by gap pixels when gap &gt; 0, else by its picture's width. setComma puts a picture
 * between groups of three digits, setBase pads with zeros to at least that many digits. The
 * anchor (J2ME bits) places the whole number.
 */
public class Num {
	Image[] digit = new Image[10];
	Image comma;
	int gap, base;

	public Num(String prefix, int gap) {
		this.gap = gap;
		for (int d = 0; d < 10; d++)
			digit[d] = Image.load("img/num/" + prefix + d + ".png");
	}

	public void setComma(String path) {
		G.recycle(comma);
		comma = Image.load(path);
	}

	public void setBase(int n) {
		base = n;
	}

	public void close() {
		G.recycle(digit);
		G.recycle(comma);
		comma = null;
	}

	/** The pictures of n in order (null for a missing picture), comma pictures included. */
	Image[] layout(int n) {
		StringBuilder s = new StringBuilder(Long.toString(Math.abs((long) n)));
		while (s.length() < base)
			s.insert(0, '0');
		int len = s.length();
		int groups = comma != null ? (len - 1) / 3 : 0;
		Image[] out = new Image[len + groups];
		int k = 0;
		for (int i = 0; i < len; i++) {
			if (comma != null && i > 0 && (len - i) % 3 == 0)
				out[k++] = comma;
			out[k++] = digit[s.charAt(i) - '0'];
		}
		return out;
	}

	float advance(Image im) {
		if (im != null && im == comma)
			return im.w;
		if (gap > 0)
			return gap;
		return im == null ? 0 : im.w;
	}

	int height() {
		for (Image im : digit)
			if (im != null)
				return im.h;
		return 0;
	}

	float width(Image[] list) {
		float w = 0;
		for (Image im : list)
			w += advance(im);
		return w;
	}

	/** Draws n with Canvas. */
	public void drawNumber(Gcanvas g, int n, int x, int y, int anchor) {
		Image[] list = layout(n);
		int h = height();
		float px = Gcanvas.ax(x, width(list), anchor), top = Gcanvas.ay(y, h, anchor);
		for (Image im : list) {
			if (im != null)
				g.drawImage(im.bmp, (int) px, (int) (top + h - im.h), 0);
			px += advance(im);
		}
	}

	/** Draws n with GL. */
	public void drawNumberGL(G g, int n, float x, float y, int anchor) {
		drawNumberGLScale(g, n, x, y, 1f, anchor);
	}

	/** Draws n with GL, scaled by scale. */
	public void drawNumberGLScale(G g, int n, float x, float y, float scale, int anchor) {
		Image[] list = layout(n);
		int h = height();
		float px = Gcanvas.ax(x, width(list) * scale, anchor), top = Gcanvas.ay(y, h * scale, anchor);
		for (Image im : list) {
			if (im != null)
				g.drawImageGLScale(im, px, top + (h - im.h) * scale, scale, scale, 0);
			px += advance(im) * scale;
		}
	}
}
