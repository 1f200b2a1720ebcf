package velnerel.game.Taxi;

import java.util.Vector;

import velnerel.lib.G;
import velnerel.lib.Image;
import velnerel.lib.LoadScript;
import velnerel.lib.MainViewT;
import velnerel.lib.MathEx;
import velnerel.lib.POS;
import velnerel.lib.Scene;
import velnerel.lib.Sound;

/**
 * Free roam in the town (gameType 2). The taxi drives where it likes; traffic and police cars drive
 * the roads by themselves. Passengers wait at stops (base code 2); one stopped beside is taken to
 * another stop for a fare, shown by CtrlResult at the end. VeTaxi judges the traffic law and calls
 * setChase/resetChase; police cars within range of a chased taxi pursue it, and one that comes
 * close catches it and takes a fine.
 * Areas: zone record i (centre x, y and half size of a square of cells) is the area that block i
 * closes; the areas from var_.zoneOpen on are locked.
 */
public class Traffic extends Map {
	/** Colours of the numbers floated over the taxi. */
	enum FontColor {
		Gold(0xFFFFD040), Green(0xFF60FF60);

		final int color;

		FontColor(int c) {
			color = c;
		}
	}

	/** What the taxi is doing: the law applies up to FARE. */
	static final int EV_FREE = 0, EV_LANDMARK = 1, EV_FARE = 2, EV_ARRIVED = 3;
	/** Animations of the traffic models: type -1 is mmrName[0]; the last one is the police. */
	static String[] mmrName = { "car0", "car1", "car2", "police" };
	static final int TYPE_POLICE = -4;
	static final int N_TRAFFIC = 8, N_POLICE = 2, N_WAITING = 3;
	/** Speeds (as VeTaxi's speed: half of it is pixels a second). */
	static final int SPEED_CAR = 160, SPEED_POLICE = 200, SPEED_CHASE = 560;
	/** A fare starts at FARE_BASE and earns one more for every FARE_RUN world units driven. */
	static final int FARE_BASE = 300, FARE_RUN = 500;
	static final int ANGER_MAX = 100;
	/** A passenger rides at least this many cells (straight line). */
	static final int MIN_TRIP = 10;
	/** Signal phases: 5..8 green for the approach with that tile code minus 10, then walk. */
	static final int SIGNAL_MS = 5000, WALK_MS = 4000;
	static final int DRIVE_MINUTE = 60000;
	/** A police car this close (pixels) catches the chased taxi: more than two car bodies end to end (2 x 30). */
	static final int CATCH_PX = 70;

	boolean bChase;
	int eventType = EV_FREE;
	int price;
	float priceFrac;
	Vector<Vehicle> ve = new Vector<Vehicle>();
	Vector<Passenger> waiting = new Vector<Passenger>();
	Passenger rider;
	float anger;
	long honkTime;
	int sigPhase, sigTime, driveTime, spawnTime, pathTime;
	int lastX, lastY;
	long crashCool;
	/** Stop cells (base 2) in world units; destPos while a fare runs. */
	POS[] stopPos = new POS[0];
	int[][] zones;
	Image imgPsg;
	Vector<Popup> popups = new Vector<Popup>();

	public Traffic(VeTaxi car) {
		myCar = car;
		Passenger.map = this;
		state = RUN;
		imgPsg = Image.loadPng("img/psg");
		LoadScript ls = new LoadScript("zone");
		zones = new int[ls.getLength()][3];
		for (int i = 0; i < zones.length; i++) {
			ls.goOffset(i);
			zones[i][0] = ls.getByte2();
			zones[i][1] = ls.getByte2();
			zones[i][2] = ls.getByte2();
		}
		ls.close();
		ls = new LoadScript("event0");
		eventDest = new int[ls.getLength()][4];
		for (int i = 0; i < eventDest.length; i++) {
			ls.goOffset(i);
			for (int k = 0; k < 4; k++)
				eventDest[i][k] = ls.getByte2();
		}
		ls.close();
	}

	/** A traffic or police car and what its driver is doing. */
	class Car extends VeTaxi {
		/** The cell it drives to and the heading it drives in (0, 2, 4, 6). */
		int tx, ty, mv;
		int wait;
		/** Stopped at a red signal, or queued behind a car that is or that waits for the taxi. */
		boolean red;

		Car(int type, int cx, int cy, int heading) {
			super(type, new POS(cx, cy), null);
			tx = cx;
			ty = cy;
			mv = heading;
			setDir(heading);
			setPosStat();
			vCtrlType = type == TYPE_POLICE ? CTRL_POLICE : CTRL_AI;
			speed = 0;
		}
	}

	class Popup {
		int n, t;
		FontColor c;
	}

	class Item extends Map.Item {
		@Override
		boolean ctrl() {
			// Picked up when drawn within 30 px of the screen centre, where the taxi is.
			if (drawX > MainView.cx - 30 && drawX < MainView.cx + 30
					&& drawY + h / 60 > MainView.cy - 30 && drawY + h / 60 < MainView.cy + 30
					&& Math.abs(myCar.height - h) < 3000) {
				Sound.play(19, false);
				setHit(2, x * SIZESEG + (SIZESEG >> 1), y * SIZESEG + (SIZESEG >> 1) - h * 17);
				return true;
			}
			return false;
		}
	}

	@Override
	void addItem(POS pos, int h) {
		if (pos.x < 0 || pos.y < 0 || pos.x >= x || pos.y >= y || getTileBase(0, pos.x, pos.y) < 10)
			return;
		tempItem = new Item();
		tempItem.type = 0;
		tempItem.x = pos.x;
		tempItem.y = pos.y;
		tempItem.h = h;
		itemv.add(tempItem);
	}

	@Override
	void initMap() {
		Vector<POS> stops = new Vector<POS>();
		Vector<POS> lanes = new Vector<POS>();
		for (int j = 0; j < y; j++)
			for (int i = 0; i < x; i++) {
				int t = getTileBase(0, i, j);
				if (t == 2)
					stops.add(new POS(i, j));
				else if (t >= 11 && t <= 14 && isOpenedArea(i, j))
					lanes.add(new POS(i, j));
			}
		stopPos = new POS[stops.size()];
		for (int i = 0; i < stopPos.length; i++)
			stopPos[i] = new POS(stops.get(i).x * SIZESEG + (SIZESEG >> 1), stops.get(i).y * SIZESEG + (SIZESEG >> 1));

		myCar.setPosStat();
		// A taxi standing on a lane faces along it.
		int d = getTileDir(myCar.floor, myCar.sx, myCar.sy);
		if (d >= 0 && myCar.speed == 0)
			myCar.setDir(d);
		myCar.posSave();
		lastX = myCar.x;
		lastY = myCar.y;

		setSignal(0);
		for (int i = 0; i < N_TRAFFIC + N_POLICE && lanes.size() > 0; i++) {
			POS p = lanes.remove(MathEx.rand(0, lanes.size() - 1));
			if (Math.abs(p.x - myCar.sx) < 4 && Math.abs(p.y - myCar.sy) < 4 || carNear(p.x, p.y, 2) != null) {
				i--;
				continue;
			}
			ve.add(new Car(i < N_POLICE ? TYPE_POLICE : -1 - i % 3, p.x, p.y, getTileDir(0, p.x, p.y)));
		}
		while (waiting.size() < N_WAITING && addWaiting())
			;
	}

	@Override
	void setState(int newState) {
		state = newState;
		// A script's clear ends the drive.
		if (newState == CLEAR) {
			myCar.bHold = true;
			if (sp != null)
				sp.bClose = true;
		}
	}

	@Override
	void pause() {
		super.pause();
		// Menus and popups over the town draw with Canvas; the world map draws with GL.
		if (Scene.isExist(CtrlWorldMap.class) == null)
			MainViewT.bCanvasEnable = true;
	}

	@Override
	void resume() {
		super.resume();
		MainViewT.bCanvasEnable = false;
	}

	@Override
	void close() {
		super.close();
		for (Vehicle v : ve)
			v.close();
		ve.clear();
		waiting.clear();
		popups.clear();
		G.recycle(imgPsg);
		if (Passenger.map == this)
			Passenger.map = null;
	}

	//============================================================================================
	// a frame
	//============================================================================================
	@Override
	void draw(G g) {
		itv = (int) MainView._dt;
		if (!isPaused()) {
			if (state == RUN)
				myCar.drive();
			crash();
			update();
			setFocus(myCar);
		}
		drawTile(g);
		myCar.drawSkidmark(g);
		for (Passenger p : waiting)
			p.draw(g, imgPsg);
		// as on the tracks: with mapView 1 the upper floor covers the ground's cars
		if (mapView == 1) {
			drawCars(g, 0);
			drawUpTile(g);
			drawDownEffect(g);
			drawCars(g, 1);
			myCar.draw(g, isPaused());
		} else {
			drawDownEffect(g);
			drawCars(g, 0);
			myCar.draw(g, isPaused());
			g.setAlpha(64);
			drawUpTile(g);
			drawCars(g, 1);
			g.setAlpha(255);
		}
		for (int i = myCar.sy - 6; i < myCar.sy + 9; i++)
			drawObjTile(g, i);
		drawItem(g);
		drawUpEffect(g);
		if (!isPaused()) {
			int pt = drawDrift(g);
			if (rider != null)
				price += pt;
		}
		drawPathLine(g, myCar.floor);
		drawPopups(g);
	}

	void drawCars(G g, int floor) {
		for (Vehicle v : ve)
			if (v.floor == floor && inScreen(v.x / SEG - fx + MainView.cx, v.y / SEG - fy + MainView.cy, SIZE * 2))
				((VeTaxi) v).draw(g, isPaused());
	}

	/** The taxi against houses, cars and the area barriers; a crash costs hull and angers a rider. */
	void crash() {
		float sp0 = myCar.getSpeed();
		if (myCar.testCollide() || hitBarrier()) {
			setCrash(sp0);
		} else
			myCar.posSave();
	}

	/** Barrier blocks (objects above 132) close a locked area: the taxi is put back like on a house. */
	boolean hitBarrier() {
		if (myCar.height > 0)
			return false;
		int s = myCar.speed < 0 ? -myCar.size.x : myCar.size.x;
		int px = myCar.x + MathEx.sin(myCar.dir * 45) * s * SEG / 1000, py = myCar.y + MathEx.cos(myCar.dir * 45) * s * SEG / 1000;
		if (getTileObj(myCar.x / SIZESEG, myCar.y / SIZESEG) <= 132 && getTileObj(px / SIZESEG, py / SIZESEG) <= 132)
			return false;
		myCar.x = myCar.savedX;
		myCar.y = myCar.savedY;
		myCar.speed = -myCar.speed / 3;
		myCar.vp.x = -myCar.vp.x / 3;
		myCar.vp.y = -myCar.vp.y / 3;
		myCar.bCrash = true;
		myCar.setPosStat();
		return true;
	}

	void setCrash(float speed) {
		if (speed < 30.0f)
			return;
		int before = var_.hull;
		if (!var_.isCashItemEnabled(1)) {
			var_.hull = (int) (var_.hull - (speed - 30.0f) * (speed - 30.0f) * 8.0f);
			if (var_.hull < 0)
				var_.hull = 0;
		}
		nRunDmg += before - var_.hull;
		if (rider != null)
			anger += speed / 4;
		if (crashCool < System.currentTimeMillis()) {
			setHit(1, myCar.x, myCar.y);
			crashCool = System.currentTimeMillis() + 300;
		}
	}

	/** Everything that moves on with the frame time itv while not paused. */
	void update() {
		// distance, and the fare that grows with it
		float run = MathEx.getLength((float) (myCar.x - lastX), (float) (myCar.y - lastY));
		lastX = myCar.x;
		lastY = myCar.y;
		nRun += run;
		if (rider != null && eventType == EV_FARE) {
			priceFrac += run / FARE_RUN;
			price += (int) priceFrac;
			priceFrac -= (int) priceFrac;
		}
		// floors and the upper view, as on the tracks
		if (myCar.cTile == 35)
			myCar.floor = 0;
		else if (myCar.cTile == 34)
			myCar.floor = 1;
		else if (myCar.cTile == 32)
			mapView = 0;
		else if (myCar.cTile == 33)
			mapView = 1;

		updateSignal();
		updateBonus();
		if (bChase)
			updateChaseField();
		for (Vehicle v : ve)
			driveCar((Car) v);
		if (bChase)
			for (Vehicle v : ve)
				if (v.vCtrlType == Vehicle.CTRL_POLICE && near(v, myCar, CATCH_PX)) {
					onCaught(v);
					break;
				}
		if (sp != null && !sp.bHorn)
			honkTime = 0;
		updateFare();
		driveTime += itv;
		while (driveTime >= DRIVE_MINUTE) {
			driveTime -= DRIVE_MINUTE;
			MainView.cq.checkClear(10);
		}
		for (int i = popups.size() - 1; i >= 0; i--)
			if ((popups.get(i).t += itv) > 1500)
				popups.remove(i);
	}

	static boolean near(Vehicle a, Vehicle b, int px) {
		long dx = a.x - b.x, dy = a.y - b.y, r = (long) px * SEG;
		return dx * dx + dy * dy < r * r;
	}

	//============================================================================================
	// signals: 5..8 gives green to the approach on tile 15..18, then all red while people walk
	//============================================================================================
	void setSignal(int phase) {
		sigPhase = phase;
		sigTime = 0;
		bWalkSignal = phase == 4;
		StreetSignal = phase < 4 ? 5 + phase : -1;
	}

	void updateSignal() {
		sigTime += itv;
		if (sigTime >= (sigPhase == 4 ? WALK_MS : SIGNAL_MS))
			setSignal((sigPhase + 1) % 5);
	}

	boolean isGreen(int tile) {
		return !bWalkSignal && tile == StreetSignal + 10;
	}

	/** Green-signal bonuses (bonusPrice.z, added by VeTaxi) count into a running fare. */
	void updateBonus() {
		if (bonusPrice.z <= 0) {
			bonusState.set(0, 0, 0);
			return;
		}
		if (rider == null || eventType != EV_FARE) {
			bonusPrice.z = 0;
			bonusState.set(0, 0, 0);
			return;
		}
		if (bonusState.x == 0)
			setPopupNumber(bonusPrice.z, FontColor.Green);
		int d = Math.min(bonusPrice.z, itv + 1);
		bonusPrice.z -= d;
		price += d;
		bonusState.set(1, 0, bonusPrice.z);
	}

	//============================================================================================
	// traffic
	//============================================================================================
	boolean isRoad(int tx, int ty) {
		return getTileBase(0, tx, ty) > 9 && getTileObj(tx, ty) <= 132;
	}

	/** Heading of a one-way or signal tile, or -1. */
	int laneDir(int tx, int ty) {
		int d = getTileDir(0, tx, ty);
		return d >= 0 ? d : -1;
	}

	/** A car (not the given one) whose cell is within r cells, or null. */
	Vehicle carNear(int tx, int ty, int r) {
		for (Vehicle v : ve)
			if (Math.abs(v.x / SIZESEG - tx) <= r && Math.abs(v.y / SIZESEG - ty) <= r)
				return v;
		return null;
	}

	/** A car within 70 px ahead in the car's lane (the taxi too), or null; oncoming cars pass. */
	Vehicle blockerAhead(Car c) {
		int hx = _dx[c.mv], hy = _dy[c.mv];
		for (int k = -1; k < ve.size(); k++) {
			Vehicle o = k < 0 ? myCar : ve.get(k);
			if (o == c || o.floor != c.floor || o instanceof Car && ((Car) o).mv == (c.mv + 4) % 8)
				continue;
			long dx = (o.x - c.x) / SEG, dy = (o.y - c.y) / SEG;
			long along = dx * hx + dy * hy, side = Math.abs(dx * hy - dy * hx);
			if (along > 0 && along < 70 && side < 30)
				return o;
		}
		return null;
	}

	/** Road distance (cells, lanes ignored) from every open road cell to the taxi's cell. */
	int[][] chaseDist;
	int chaseX = -1, chaseY = -1;

	void updateChaseField() {
		if (chaseDist != null && chaseX == myCar.sx && chaseY == myCar.sy)
			return;
		chaseX = myCar.sx;
		chaseY = myCar.sy;
		if (chaseDist == null)
			chaseDist = new int[y][x];
		for (int[] row : chaseDist)
			java.util.Arrays.fill(row, Integer.MAX_VALUE / 4);
		if (chaseX < 0 || chaseY < 0 || chaseX >= x || chaseY >= y)
			return;
		java.util.ArrayDeque<int[]> q = new java.util.ArrayDeque<int[]>();
		chaseDist[chaseY][chaseX] = 0;
		q.add(new int[] { chaseX, chaseY });
		while (!q.isEmpty()) {
			int[] c = q.poll();
			for (int m = 0; m < 8; m += 2) {
				int nx = c[0] + _dx[m], ny = c[1] + _dy[m];
				if (isRoad(nx, ny) && isOpenedArea(nx, ny) && chaseDist[ny][nx] > chaseDist[c[1]][c[0]] + 1) {
					chaseDist[ny][nx] = chaseDist[c[1]][c[0]] + 1;
					q.add(new int[] { nx, ny });
				}
			}
		}
	}

	void driveCar(Car c) {
		// police cars pursue only within range; further off they drive on as traffic
		boolean chase = bChase && c.isReadyForPursuit();
		float target = chase ? SPEED_CHASE : (c.vCtrlType == Vehicle.CTRL_POLICE ? SPEED_POLICE : SPEED_CAR);
		// hit by the taxi: stands still a moment
		if (c.crashTimer != null) {
			if (c.crashTimer.getFrame() > 10)
				c.crashTimer = null;
			c.speed = 0;
			return;
		}
		Vehicle o = chase ? null : blockerAhead(c);
		if (o != null && (c.wait < 4000 || o == myCar)) {
			// held up behind the taxi: the horn, with the traffic noise option on
			if (o == myCar && c.wait == 0 && var_.m_bTrafficNoise)
				Sound.play(26, false);
			c.speed = 0;
			// a queue at a red light waits for the light, one behind the taxi for the taxi; other jams let the car go on after 4 s
			c.red = o instanceof Car && (((Car) o).red || blockerAhead((Car) o) == myCar);
			if (!c.red)
				c.wait += itv;
			return;
		}
		int ox = c.x, oy = c.y;
		c.speed = Math.min(target, c.speed + itv);
		int step = (int) (c.speed * itv / 2);
		while (step > 0) {
			int gx = c.tx * SIZESEG + (SIZESEG >> 1), gy = c.ty * SIZESEG + (SIZESEG >> 1);
			int dist = Math.abs(gx - c.x) + Math.abs(gy - c.y);
			if (dist > step) {
				c.x += Integer.signum(gx - c.x) * step;
				c.y += Integer.signum(gy - c.y) * step;
				break;
			}
			c.x = gx;
			c.y = gy;
			step -= dist;
			if (!nextCell(c, chase)) {
				c.speed = 0;
				break;
			}
		}
		if (o == null)
			c.wait = 0;
		c.vp.x = c.x - ox;
		c.vp.y = c.y - oy;
		c.setPosStat();
	}

	/**
	 * At a cell's centre the car picks the next cell: ahead along a lane, any way but back on a
	 * crossing, never against a lane's heading, and only on green from a signal tile. A chasing
	 * police car takes the road cell nearest the taxi, whatever the lanes say.
	 */
	boolean nextCell(Car c, boolean chase) {
		int cx = c.tx, cy = c.ty, here = getTileBase(0, cx, cy);
		int[] opt = new int[4];
		int n = 0, best = -1;
		long bestD = Long.MAX_VALUE;
		for (int m = 0; m < 8; m += 2) {
			int nx = cx + _dx[m], ny = cy + _dy[m];
			if (!isRoad(nx, ny) || !isOpenedArea(nx, ny))
				continue;
			if (chase) {
				// road distance to the taxi; turning back only on a tie
				long d = chaseDist[ny][nx] * 2L + (m == (c.mv + 4) % 8 ? 1 : 0);
				if (d < bestD) {
					bestD = d;
					best = m;
				}
				continue;
			}
			int ld = laneDir(cx, cy);
			if (ld >= 0 ? m != ld : m == (c.mv + 4) % 8)
				continue;
			int nd = laneDir(nx, ny);
			if (nd >= 0 && nd != m)
				continue;
			opt[n++] = m;
		}
		if (!chase) {
			if (n == 0) {
				// a dead end turns round, where the road allows it
				int m = (c.mv + 4) % 8;
				if (isRoad(cx + _dx[m], cy + _dy[m]))
					opt[n++] = m;
				else
					return false;
			}
			c.red = here >= 15 && here <= 18 && !isGreen(here);
			if (c.red)
				return false;
			best = opt[MathEx.rand(0, n - 1)];
		} else if (best < 0)
			return false;
		c.mv = best;
		c.tx = cx + _dx[best];
		c.ty = cy + _dy[best];
		c.setDir(best);
		return true;
	}

	//============================================================================================
	// passengers and fares
	//============================================================================================
	/** A new passenger at a free stop in an open area away from the taxi. */
	boolean addWaiting() {
		Vector<POS> free = new Vector<POS>();
		for (POS s : stopPos) {
			int sx = s.x / SIZESEG, sy = s.y / SIZESEG;
			if (!isOpenedArea(sx, sy) || Math.abs(sx - myCar.sx) <= 3 && Math.abs(sy - myCar.sy) <= 3)
				continue;
			boolean used = rider != null && stopPos[rider.dest] == s;
			for (Passenger p : waiting)
				used |= p.sx == sx && p.sy == sy;
			if (!used)
				free.add(s);
		}
		if (free.size() == 0)
			return false;
		POS s = free.get(MathEx.rand(0, free.size() - 1));
		waiting.add(new Passenger(s.x / SIZESEG, s.y / SIZESEG));
		return true;
	}

	void updateFare() {
		if (rider == null) {
			if (myCar.isStop() && state == RUN)
				for (Passenger p : waiting)
					if (p.isBeside(myCar)) {
						takePassenger(p);
						break;
					}
			if (eventType == EV_LANDMARK && destPos != null && isAt(destPos[cDest])) {
				Sound.play(18, false);
				clearDest();
			}
		} else if (eventType == EV_FARE) {
			if (myCar.isStop() && isAt(destPos[cDest])) {
				eventType = EV_ARRIVED;
				Scene.addCtrl(new CtrlResult(this));
			}
			// violations upset the rider
			if (var_.fIligal > lastIligal)
				anger += var_.fIligal - lastIligal;
		}
		lastIligal = var_.fIligal;
		if (waiting.size() < N_WAITING && (spawnTime += itv) > 3000) {
			spawnTime = 0;
			addWaiting();
		}
		// the path follows the taxi: found again when it left the drawn path
		if (destPos != null && myCar.pathfind != null && myCar.pathfind.bNeedRecalc && (pathTime += itv) > 500) {
			pathTime = 0;
			findPath(destPos[cDest].x / SIZESEG, destPos[cDest].y / SIZESEG);
		}
	}

	float lastIligal;

	/** The taxi's cell touches the cell of the world position p. */
	boolean isAt(POS p) {
		return Math.abs(myCar.sx - p.x / SIZESEG) <= 1 && Math.abs(myCar.sy - p.y / SIZESEG) <= 1;
	}

	void takePassenger(Passenger p) {
		// the destination: an open stop, no one waiting there, at least MIN_TRIP cells away
		Vector<Integer> dest = new Vector<Integer>();
		for (int i = 0; i < stopPos.length; i++) {
			int sx = stopPos[i].x / SIZESEG, sy = stopPos[i].y / SIZESEG, dx = sx - p.sx, dy = sy - p.sy;
			boolean taken = false;
			for (Passenger w : waiting)
				taken |= w.sx == sx && w.sy == sy;
			if (!taken && isOpenedArea(sx, sy) && dx * dx + dy * dy >= MIN_TRIP * MIN_TRIP)
				dest.add(i);
		}
		if (dest.size() == 0)
			return;
		int best = dest.get(MathEx.rand(0, dest.size() - 1));
		waiting.remove(p);
		rider = p;
		p.dest = best;
		var_.setTakePassenger(true);
		eventType = EV_FARE;
		price = FARE_BASE;
		priceFrac = 0;
		anger = 0;
		nRun = nRunGas = nRunDmg = 0;
		bonusPrice.z = 0;
		destPos = stopPos;
		cDest = best;
		findPath(stopPos[best].x / SIZESEG, stopPos[best].y / SIZESEG);
		Sound.play(18, false);
	}

	void findPath(int tx, int ty) {
		if (myCar.pathfind == null)
			myCar.pathfind = new AStarPathFind(x, y, 2, this);
		myCar.pathfind.bIllegal = false;
		myCar.pathfind.bLapMode = false;
		myCar.pathfind.setStartCell(myCar.sx, myCar.sy, myCar.floor);
		myCar.pathfind.setEndCell(tx, ty, 0);
		myCar.pathfind._Find();
	}

	void clearDest() {
		destPos = null;
		myCar.pathfind = null;
		eventType = EV_FREE;
	}

	boolean isPassengePissedOff() {
		return anger >= ANGER_MAX;
	}

	/**
	 * While the horn sounds: a rider is upset by it, and more than a second of it in a row counts as
	 * noise (a violation).
	 */
	boolean addPsgHonk(long dt) {
		honkTime += dt;
		if (rider != null)
			anger += dt / 50f;
		return honkTime > 1000;
	}

	/**
	 * The rider pays what CtrlResult showed: gold price/100 and exp price*2.5% of a level's need as
	 * a share of maxExp (price/40), fare and drift together. Then the next passenger may come.
	 */
	void goalPassenger() {
		int total = price + driftCnt + driftPt;
		var_.addGold(total / 100);
		var_.addExp((int) (total * 2.5f / 100));
		setPopupNumber(total / 100, FontColor.Gold);
		MainView.cq.checkClear(0);
		resetDrift();
		rider = null;
		price = 0;
		var_.setTakePassenger(false);
		clearDest();
		// a step of progress a fare, up to 4: repair opens at 3, the saved position at 4
		if (var_.progress < 4)
			var_.progress++;
		var_.saveUserData();
	}

	//============================================================================================
	// traffic law
	//============================================================================================
	/** The meter is full: police cars chase the taxi; two come if fewer are on the road. */
	void setChase() {
		if (bChase)
			return;
		bChase = true;
		int n = 0;
		for (Vehicle v : ve)
			if (v.vCtrlType == Vehicle.CTRL_POLICE)
				n++;
		for (int k = 0; n < N_POLICE && k < 200; k++) {
			int tx = myCar.sx + MathEx.rand(-10, 10), ty = myCar.sy + MathEx.rand(-10, 10);
			if (laneDir(tx, ty) >= 0 && isOpenedArea(tx, ty) && Math.max(Math.abs(tx - myCar.sx), Math.abs(ty - myCar.sy)) >= 6) {
				ve.add(new Car(TYPE_POLICE, tx, ty, laneDir(tx, ty)));
				n++;
			}
		}
	}

	/** The chase is over: police cars drive on as traffic. */
	void resetChase() {
		bChase = false;
	}

	/** Caught (by police, or paying in the pause menu with null): the fine, a clean meter, no chase. */
	void onCaught(Vehicle police) {
		int fine = var_.getTrafficFine();
		var_.addGold(-fine);
		setPopupNumber(-fine, FontColor.Gold);
		var_.fIligal = 0;
		lastIligal = 0;
		myCar.oldIllegal = 0;
		if (rider != null)
			anger = ANGER_MAX;
		resetChase();
		if (police != null) {
			myCar.speed = 0;
			myCar.vp.x = myCar.vp.y = 0;
		}
		var_.saveUserData();
	}

	//============================================================================================
	// areas and destinations
	//============================================================================================
	/** A cell outside every locked area (zone records from var_.zoneOpen on). */
	boolean isOpenedArea(int cx, int cy) {
		for (int i = Math.max(0, var_.zoneOpen); i < zones.length; i++)
			if (Math.abs(cx - zones[i][0]) <= zones[i][2] && Math.abs(cy - zones[i][1]) <= zones[i][2])
				return false;
		return true;
	}

	/** A place picked on the world map becomes the destination, with its path, when no fare runs. */
	void takeLandmark(int cx, int cy) {
		if (rider != null)
			return;
		destPos = new POS[] { new POS(cx * SIZESEG + (SIZESEG >> 1), cy * SIZESEG + (SIZESEG >> 1)) };
		cDest = 0;
		eventType = EV_LANDMARK;
		findPath(cx, cy);
	}

	//============================================================================================
	// numbers over the taxi
	//============================================================================================
	void setPopupNumber(int n, FontColor c) {
		Popup p = new Popup();
		p.n = n;
		p.c = c;
		popups.add(p);
	}

	void drawPopups(G g) {
		for (Popup p : popups) {
			int px = myCar.x / SEG - fx + MainView.cx, py = myCar.y / SEG - fy + MainView.cy - 50 - p.t / 30;
			g.setGLColor(p.c.color);
			g.setGLAlpha(255 - p.t * 255 / 1500);
			number.drawNumberGL(g, Math.abs(p.n), px, py, 1);
			if (p.n < 0) {
				// the minus sign left of the digits
				g.setGLStrokeWidth(4f * G.scaleW);
				g.drawLineGL(px - 40, py + 8, px - 28, py + 8);
			}
		}
		g.setGLAlpha(255);
		g.setGLColor(0xffffffff);
	}
}
