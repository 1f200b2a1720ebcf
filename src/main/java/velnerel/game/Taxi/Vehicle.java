package velnerel.game.Taxi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import velnerel.lib.Image;
import velnerel.lib.MMR;
import velnerel.lib.MathEx;
import velnerel.lib.POS;
import velnerel.lib.Timer;

/**
 * A car body on the map: position x, y in world units (Map.SEG a pixel, Map.SIZESEG a tile), its
 * tile sx, sy with base code cTile on floor, heading dir (8 steps clockwise from up, the motion of
 * its animation), speed along the heading and the velocity vp that chases the wanted step dp (see
 * VeTaxi.drive). Blocked tiles and other cars push it back to the place last saved by posSave.
 * vCtrlType says who drives it: CTRL_AI (traffic), CTRL_PLAYER, CTRL_POLICE; aiDrive is the AI's
 * step, -1 when no AI drives it.
 */
public class Vehicle extends POS {
	static final int CTRL_AI = 0, CTRL_PLAYER = 1, CTRL_POLICE = 2;
	/** A police car closer than this many tiles to the taxi may chase it. */
	static final int PURSUIT_TILES = 8;

	static Map map;

	int vCtrlType, aiDrive;
	int sx, sy, cTile, floor, height;
	int dir;
	int drawX, drawY;
	float speed, mSpeed, realSpeed, realLength;
	int lockedSpeed;
	int acc, grip, state;
	POS vp = new POS(), dp = new POS();
	/** Half length and half width of the body in pixels (heading 2). */
	POS size = new POS();
	boolean bCrash;
	Timer crashTimer;
	MMR img;
	int _idxImg;
	Image imgName;
	Ghost log;
	AStarPathFind pathfind;
	int savedX, savedY;

	public Vehicle(POS tile) {
		if (tile != null) {
			sx = tile.x;
			sy = tile.y;
			x = (tile.x * Map.SIZE + (Map.SIZE >> 1)) * Map.SEG;
			y = (tile.y * Map.SIZE + (Map.SIZE >> 1)) * Map.SEG;
		}
		posSave();
	}

	/** Ready to be driven from rest; AI-driven traffic until the owner says otherwise. */
	void setDrive() {
		speed = 0;
		vp.x = vp.y = dp.x = dp.y = 0;
		state = 2;
		height = 0;
		bCrash = false;
		crashTimer = null;
		vCtrlType = CTRL_AI;
		aiDrive = 0;
	}

	public void setPOS(int px, int py) {
		x = px;
		y = py;
		posSave();
		setPosStat();
	}

	/** Heading wraps round 0..7; the animation shows it. */
	public void setDir(int d) {
		dir = ((d % 8) + 8) % 8;
		if (img != null)
			img.setMotion(dir);
	}

	/** Tile and its base code from the position. */
	public void setPosStat() {
		sx = Math.floorDiv(x, Map.SIZESEG);
		sy = Math.floorDiv(y, Map.SIZESEG);
		cTile = tileAt(floor, sx, sy);
	}

	static int tileAt(int f, int tx, int ty) {
		if (map == null || map.maparray == null || f < 0 || f >= map.maparray.length)
			return 0;
		int[][] a = map.maparray[f];
		if (a == null || tx < 0 || ty < 0 || ty >= a.length || tx >= a[ty].length)
			return 0;
		return a[ty][tx] & 0xff;
	}

	/** Speed over the ground, in the units of speed / 4 (what the speedometer shows). */
	public float getSpeed() {
		return realSpeed;
	}

	public boolean isStop() {
		return vp.x == 0 && vp.y == 0;
	}

	/**
	 * How far the velocity's heading is from the car's (from the reverse heading when backing): 0
	 * within one step (45 degrees, a plain turn), 1 up to 70 degrees, 2 beyond (the car slides).
	 */
	int getAngleDif() {
		if (vp.x == 0 && vp.y == 0)
			return 0;
		int a = MathEx.getAngle(vp.x, vp.y);
		// At speed 0 the car may still roll the way it went: the velocity tells which way that is.
		boolean back = speed < 0
				|| speed == 0 && (long) vp.x * MathEx.sin(dir * 45) + (long) vp.y * MathEx.cos(dir * 45) < 0;
		int h = (back ? dir + 4 : dir) % 8 * 45;
		int d = Math.abs(a - h) % 360;
		if (d > 180)
			d = 360 - d;
		if (d <= 45)
			return 0;
		return d <= 70 ? 1 : 2;
	}

	public void posSave() {
		savedX = x;
		savedY = y;
	}

	/**
	 * True when the car stands on a blocked tile (0 or 5; not while in the air) or drives into another
	 * car: it is put back where posSave last left it and bounces back at a third of its speed.
	 */
	public boolean testCollide() {
		boolean hit = false;
		if (height <= 0) {
			int s = speed < 0 ? -size.x : size.x;
			int fx = x + MathEx.sin(dir * 45) * s * Map.SEG / 1000, fy = y + MathEx.cos(dir * 45) * s * Map.SEG / 1000;
			hit = isBlocked(x, y) || isBlocked(fx, fy);
		}
		Vehicle other = hitCar();
		if (other != null) {
			hit = true;
			other.bCrash = true;
			if (other.crashTimer == null)
				other.crashTimer = new Timer(100);
			if (crashTimer == null)
				crashTimer = new Timer(100);
		}
		if (hit) {
			x = savedX;
			y = savedY;
			speed = -speed / 3;
			vp.x = -vp.x / 3;
			vp.y = -vp.y / 3;
			bCrash = true;
			setPosStat();
		}
		return hit;
	}

	boolean isBlocked(int px, int py) {
		int t = tileAt(floor, Math.floorDiv(px, Map.SIZESEG), Math.floorDiv(py, Map.SIZESEG));
		return t == 0 || t == 5;
	}

	/** Another car on this floor whose body this one has just moved into. */
	Vehicle hitCar() {
		if (map == null)
			return null;
		if (map.myCar != null && map.myCar != this && touches(map.myCar))
			return map.myCar;
		if (map instanceof Traffic)
			for (Vehicle v : ((Traffic) map).ve)
				if (v != this && touches(v))
					return v;
		return null;
	}

	boolean touches(Vehicle v) {
		if (v.floor != floor || v.height > 0 || height > 0)
			return false;
		long dx = v.x - x, dy = v.y - y;
		if (Math.abs(dx) >= (halfX() + v.halfX()) * (long) Map.SEG
				|| Math.abs(dy) >= (halfY() + v.halfY()) * (long) Map.SEG)
			return false;
		// Only moving closer counts, so a car can always back out.
		long ox = v.x - savedX, oy = v.y - savedY;
		return dx * dx + dy * dy < ox * ox + oy * oy;
	}

	/** Half extent of the body along x, in pixels, for the heading. */
	int halfX() {
		switch (dir & 3) {
		case 0:
			return size.y;
		case 2:
			return size.x;
		default:
			return (size.x + size.y) >> 1;
		}
	}

	int halfY() {
		switch (dir & 3) {
		case 0:
			return size.x;
		case 2:
			return size.y;
		default:
			return (size.x + size.y) >> 1;
		}
	}

	/** A police car near enough to the taxi to chase it. */
	public boolean isReadyForPursuit() {
		if (vCtrlType != CTRL_POLICE || map == null || map.myCar == null || map.myCar == this)
			return false;
		return Math.abs(map.myCar.sx - sx) <= PURSUIT_TILES && Math.abs(map.myCar.sy - sy) <= PURSUIT_TILES;
	}

	/** The name drawn over the car: text in the given pixel size and colour (RGB), dark outline. */
	public void setNameTag(String text, int textSize, int color) {
		if (imgName != null)
			imgName.recycle();
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(textSize);
		p.setFakeBoldText(true);
		int w = (int) Math.ceil(p.measureText(text)) + 4, h = textSize + 6;
		Bitmap b = Bitmap.createBitmap(Math.max(w, 1), h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		float base = h - 3 - p.descent();
		p.setColor(0xff000000);
		c.drawText(text, 3, base + 1, p);
		p.setColor(0xff000000 | color);
		c.drawText(text, 2, base, p);
		imgName = Image.create(b);
	}

	void close() {
		if (img != null) {
			img.close();
			img = null;
		}
		if (imgName != null) {
			imgName.recycle();
			imgName = null;
		}
		pathfind = null;
	}
}
