package velnerel.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.security.SecureRandom;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game view and scene manager. Every frame (onDrawFrame) measures _dt, switches to a scene
 * asked for by nextScene/reloadScene, hands the queued touches and keys to the scene, then draws
 * it through one G: GL calls draw straight away, Canvas calls draw into an 800x480 frame bitmap
 * that is laid over the GL picture (always while bCanvasEnable, else when something was drawn in
 * it). The logical screen is 800x480 whatever the surface size. Scenes are made by number by the
 * game's subclass (createScene); -1 is the start scene.
 */
public abstract class MainViewT extends GLSurfaceView implements GLSurfaceView.Renderer {
	public static int w = 800, h = 480, cx = 400, cy = 240;
	/** Logical pixels per device pixel (x and y). */
	public static float rX = 1f, rY = 1f;
	/** Milliseconds between the last two frames. */
	public static long _dt;
	/** true: the frame is drawn with Canvas (menus); false: the GL path (race, town). */
	public static boolean bCanvasEnable = true;
	/** Key of the app's key-coded records; made once per install and kept in preferences. */
	public static String privateKey;
	/** Shared number fonts: [0] the speedometer. */
	public static Num[] number;

	static final int NONE = Integer.MIN_VALUE;
	static volatile int pendingScene = NONE;
	static int curScene = -1, prevScene = -1;

	static final String PREFS = "MainViewT", KEY = "privateKey";

	final Object lock = new Object();
	final Bitmap frame;
	final G g;
	final int[] frameTex = new int[2];
	long lastTime;
	String savedKey;

	/** Touches and keys waiting for the next frame: {kind, type, id, x, y, dx, dy}. */
	final ArrayList<int[]> events = new ArrayList<int[]>();
	static final int EV_TOUCH = 0, EV_KEY = 1;
	final float[] lastX = new float[16], lastY = new float[16];

	/** Movement of the last drag, in logical pixels. */
	public POS dragPos = new POS();
	float zoom = 1f, zoomMin = 1f, zoomMax = 1f, pinchDist;

	FrameLayout layout;

	public MainViewT(Context c) {
		super(c);
		Gcanvas.mC = c;
		Scene.m = this;
		frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		g = new G(frame);
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		setScale(Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));

		SharedPreferences p = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		privateKey = p.getString(KEY, null);
		if (privateKey == null) {
			byte[] b = new byte[16];
			new SecureRandom().nextBytes(b);
			StringBuilder s = new StringBuilder();
			for (byte x : b)
				s.append(String.format("%02x", x & 0xff));
			privateKey = s.toString();
		}
		keepKey();

		number = new Num[] { new Num("d", 13) };

		pendingScene = -1;
		curScene = prevScene = -1;
		setFocusable(true);
		setFocusableInTouchMode(true);
		setRenderer(this);
	}

	/** Makes scene number n; n = -1 is the start scene. */
	protected abstract Scene createScene(int n);

	// ---- scenes

	/** Switches to scene n at the start of the next frame. */
	public static void nextScene(int n) {
		pendingScene = n;
	}

	/** Builds the current scene again at the start of the next frame. */
	public static void reloadScene() {
		pendingScene = curScene;
	}

	public static int getPrevScene() {
		return prevScene;
	}

	public static int getCurrentScene() {
		return curScene;
	}

	/** An OK popup with the text of string resource "var" + n. */
	public static void simplePopup(int n) {
		Context c = Gcanvas.mC;
		int id = c.getResources().getIdentifier("var" + n, "string", c.getPackageName());
		Scene.addCtrl(new CtrlPopup(CtrlPopup.OK, id != 0 ? c.getString(id) : "var" + n));
	}

	void switchScene() {
		int n = pendingScene;
		pendingScene = NONE;
		Scene old = Scene.cur;
		if (old != null) {
			old.close();
			old.closeCtrls();
		}
		Scene.cur = null;
		prevScene = curScene;
		curScene = n;
		Scene s = createScene(n);
		Scene.cur = s;
		if (s != null)
			s.onLoaded();
	}

	// ---- frame

	void setScale(int dw, int dh) {
		if (dw <= 0 || dh <= 0)
			return;
		G.scaleW = dw / (float) w;
		G.scaleH = dh / (float) h;
		rX = w / (float) dw;
		rY = h / (float) dh;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		G.gl = gl;
		G.glGen++;
		frameTex[0] = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		G.gl = gl;
		setScale(width, height);
		if (gl == null)
			return;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, w, h, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (lock) {
			G.gl = gl;
			long now = SystemClock.uptimeMillis();
			_dt = lastTime == 0 ? 0 : now - lastTime;
			lastTime = now;
			if (pendingScene != NONE)
				switchScene();
			deliverEvents();
			keepKey();
			if (gl != null) {
				gl.glClearColor(0, 0, 0, 1);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			}
			g.beginFrame();
			Scene.drawScene(g);
			g.resetClip();
			if (bCanvasEnable || g.drawn)
				g.drawFrameTexture(frameTex, frame);
		}
	}

	/** The frame bitmap as drawn by the last frame (the Canvas part of the picture). */
	public Bitmap getFrameBitmap() {
		return frame;
	}

	void keepKey() {
		if (privateKey != null && !privateKey.equals(savedKey)) {
			savedKey = privateKey;
			getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, privateKey).apply();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		lastTime = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		lastTime = 0;
	}

	// ---- input

	void queue(int kind, int type, int id, float x, float y, float dx, float dy) {
		synchronized (events) {
			events.add(new int[] { kind, type, id, (int) x, (int) y, Math.round(dx), Math.round(dy) });
		}
	}

	void deliverEvents() {
		int[][] list;
		synchronized (events) {
			list = events.toArray(new int[events.size()][]);
			events.clear();
		}
		for (int[] e : list) {
			if (e[0] == EV_KEY) {
				Scene.keyScene(e[1], e[2]);
			} else {
				if (e[1] == 2) {
					dragPos.x = e[5];
					dragPos.y = e[6];
				}
				Scene.touchScene(e[1], e[2], e[3], e[4]);
			}
		}
	}

	/**
	 * Turns device touches into logical ones for the scene: 0 press, 1 release, 2 drag, with the
	 * pointer id. Two pointers moving apart or together zoom between the setZoomVal limits.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int act = e.getActionMasked();
		switch (act) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			int i = e.getActionIndex(), id = e.getPointerId(i);
			float x = e.getX(i) * rX, y = e.getY(i) * rY;
			boolean down = act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_POINTER_DOWN;
			if (id < lastX.length) {
				lastX[id] = x;
				lastY[id] = y;
			}
			pinchDist = 0;
			queue(EV_TOUCH, down ? 0 : 1, id, x, y, 0, 0);
			break;
		}
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < e.getPointerCount(); i++) {
				int id = e.getPointerId(i);
				float x = e.getX(i) * rX, y = e.getY(i) * rY, dx = 0, dy = 0;
				if (id < lastX.length) {
					dx = x - lastX[id];
					dy = y - lastY[id];
					if (dx == 0 && dy == 0)
						continue;
					lastX[id] = x;
					lastY[id] = y;
				}
				queue(EV_TOUCH, 2, id, x, y, dx, dy);
			}
			if (e.getPointerCount() >= 2) {
				float d = (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
				if (pinchDist > 0 && d > 0)
					zoom = Math.max(zoomMin, Math.min(zoomMax, zoom * d / pinchDist));
				pinchDist = d;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			for (int i = 0; i < e.getPointerCount(); i++)
				queue(EV_TOUCH, 1, e.getPointerId(i), e.getX(i) * rX, e.getY(i) * rY, 0, 0);
			break;
		}
		return true;
	}

	/** Keys other than back go to the scene: type 0 down, 1 up. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		queue(EV_KEY, 0, keyCode, 0, 0, 0, 0);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return super.onKeyUp(keyCode, event);
		queue(EV_KEY, 1, keyCode, 0, 0, 0, 0);
		return true;
	}

	/** The back key for the scene (call from the activity); false when the scene did not use it. */
	public boolean onBackPressed() {
		synchronized (lock) {
			Scene s = Scene.cur;
			return s != null && s.onBackPressed();
		}
	}

	// ---- world map zoom

	/** Sets the zoom limits (the current zoom is kept inside them). */
	public void setZoomVal(float min, float max) {
		zoomMin = min;
		zoomMax = max;
		zoom = Math.max(min, Math.min(max, zoom));
	}

	public float getZoomVal() {
		return zoom;
	}

	// ---- Android views over the game

	/** A FrameLayout holding this view, where showView puts edit fields; the activity shows it. */
	public FrameLayout getLayout() {
		if (layout == null) {
			layout = new FrameLayout(getContext());
			if (getParent() instanceof ViewGroup)
				((ViewGroup) getParent()).removeView(this);
			layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return layout;
	}

	/** Shows v over the game at its layout params' margins (device pixels). UI thread. */
	public void showView(EditText v) {
		if (v == null)
			return;
		FrameLayout l = getLayout();
		ViewGroup.LayoutParams p = v.getLayoutParams();
		if (p instanceof ViewGroup.MarginLayoutParams && !(p instanceof FrameLayout.LayoutParams))
			p = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) p);
		if (v.getParent() != l) {
			if (v.getParent() instanceof ViewGroup)
				((ViewGroup) v.getParent()).removeView(v);
			if (p != null)
				l.addView(v, p);
			else
				l.addView(v);
		} else if (p != null)
			v.setLayoutParams(p);
		v.setVisibility(VISIBLE);
	}

	/** Takes v off the game (on the UI thread). */
	public void hideView(final EditText v) {
		if (v == null)
			return;
		post(new Runnable() {
			@Override
			public void run() {
				if (v.getParent() instanceof ViewGroup)
					((ViewGroup) v.getParent()).removeView(v);
			}
		});
	}
}
