package velnerel.lib;

import android.util.Log;

import java.io.InputStream;

/**
 * A named animation: pictures and motions (lists of picture indices) from asset mmr/&lt;name&gt;.txt
 * in the LoadScript format: record 0 = imgNum, motionNum, delay (ms per frame); records
 * 1..imgNum = one picture asset path each; then one record per motion = frameCount followed by
 * frameCount picture indices. Frames are drawn centred on the given point, through GL. A looping
 * animation (the default) cycles its motion; a non-looping one stops after its last frame, and
 * draw then returns true.
 */
public class MMR {
	public Image[] img;
	public int imgNum;
	int[][] motions;
	int motion;
	int delay = 100;
	boolean loop = true;
	/** Copies share the pictures of their original and do not release them. */
	boolean bCopy;

	/** Millisecond clock (pauses with the animation). */
	Timer clock = new Timer(1);
	long lastMs;
	/** Frames run so far in the current motion, with the fraction of the current one. */
	double phase;
	int lastFrame;

	public MMR(String name) {
		LoadScript ls = new LoadScript();
		try {
			InputStream in = Gcanvas.mC.getAssets().open("mmr/" + name + ".txt");
			ls.setData(LoadScript.readAll(in));
			in.close();
		} catch (Exception e) {
			Log.w("MMR", "no animation " + name);
		}
		if (ls.getLength() == 0) {
			img = new Image[0];
			motions = new int[0][];
			return;
		}
		ls.goOffset(0);
		imgNum = ls.getInt();
		int motionNum = ls.getInt();
		int d = ls.getInt();
		if (d > 0)
			delay = d;
		img = new Image[imgNum];
		for (int i = 0; i < imgNum; i++) {
			ls.goOffset(1 + i);
			img[i] = Image.load(ls.getVString());
		}
		motions = new int[motionNum][];
		for (int m = 0; m < motionNum; m++) {
			ls.goOffset(1 + imgNum + m);
			int n = ls.getInt();
			motions[m] = new int[n];
			for (int f = 0; f < n; f++)
				motions[m][f] = ls.getInt();
		}
		ls.close();
	}

	/** A copy with its own frame clock, sharing o's pictures. */
	public MMR(MMR o) {
		img = o.img;
		imgNum = o.imgNum;
		motions = o.motions;
		motion = o.motion;
		delay = o.delay;
		loop = o.loop;
		bCopy = true;
	}

	void update() {
		long t = clock.getFrame();
		phase += (t - lastMs) / (double) delay;
		lastMs = t;
	}

	int count() {
		return motion < motions.length ? motions[motion].length : 0;
	}

	/** Frames begun so far (not wrapped). */
	int rawFrame() {
		update();
		return (int) phase;
	}

	public int getFrame() {
		int n = count(), f = rawFrame();
		if (n == 0)
			return 0;
		return loop ? f % n : Math.min(f, n - 1);
	}

	public void setFrame(int f) {
		update();
		phase = f;
		lastFrame = f;
	}

	/** True once each time a new frame has begun since the last call. */
	public boolean isNextFrame() {
		int f = rawFrame();
		if (f != lastFrame) {
			lastFrame = f;
			return true;
		}
		return false;
	}

	public int getMotion() {
		return motion;
	}

	public void setMotion(int m) {
		motion = m;
	}

	public void setDelay(int d) {
		update();
		delay = d > 0 ? d : 1;
	}

	public void setLoop(boolean b) {
		loop = b;
	}

	public void pause() {
		clock.pause();
	}

	public void resume() {
		clock.resume();
	}

	/** Draws the current frame centred on (x, y); true when a non-looping run has ended. */
	public boolean draw(G g, float x, float y) {
		int n = count();
		if (n == 0)
			return !loop;
		int f = rawFrame();
		if (!loop && f >= n)
			return true;
		int idx = motions[motion][loop ? f % n : f];
		if (idx >= 0 && idx < img.length)
			g.drawImageGL(img[idx], x, y, 3);
		return false;
	}

	public void close() {
		if (!bCopy)
			G.recycle(img);
	}
}
