/*
 * Runs the in-game driving scene: onLoaded loads the UI images, builds the on-screen buttons and
 * creates the player taxi with a Traffic map for TRANS mode or a Lap map otherwise, plus an
 * optional script. Each draw frame switches background music, pauses or resumes the map while
 * overlay controls are open, and draws the map, speed lines, touch controls and HUD gauges. touch
 * sends events to the buttons first, then to onPress, onRelease or onDrag, which turn screen
 * positions into a steering direction and a throttle state on the taxi. Setting bClose makes the
 * next draw render one last frame, grab a thumbnail and leave through backMenu.
 */
package velnerel.game.Taxi;

import android.graphics.Rect;

import javax.microedition.khronos.opengles.GL10;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.game.Taxi.GG.R;
import velnerel.lib.G;
import velnerel.lib.Image;
import velnerel.lib.MMR;
import velnerel.lib.MainViewT;
import velnerel.lib.MathEx;
import velnerel.lib.Num;
import velnerel.lib.POS;
import velnerel.lib.POSV;
import velnerel.lib.Scene;
import velnerel.lib.Sound;
import velnerel.lib.Timer;

public class ScenePLAY extends Scene {
	/**
	 * Music track the scene should play; draw compares it with _idBGM and restarts playback
	 * whenever it changes.
	 */
	public static int idBGM = 0;
	public static boolean bTestRun = false;
	Map map;
	ScriptHandler sh;
	RectUI[] UIs;
	boolean bHorn=false;
	Image[] mainUI;
	Image[] button;
	Timer buttonTimer;
	MMR effect;
	Rect questRect, leaderboardRect;
	boolean bClose=false;
	/**
	 * Ten speed-line particles, each holding x, y, length factor, remaining life in frames, and x
	 * and y velocity.
	 */
	float[][] vec = new float[10][6];
	CtrlWorldMap ctrlWorldMap;
	Num wnum = null;
	VeTaxi vTaxi;
	boolean goGarage=false;
	/**
	 * Index of the horn button in UIs, or -1 when it was not created; drawControl uses it to move
	 * the horn for each control layout.
	 */
	int nHornButton=-1;
	/**
	 * _idBGM starts at -1, so the first draw always starts idBGM; normalBGM remembers the track to
	 * go back to after the high-speed track.
	 */
	int _idBGM = -1, normalBGM = -1;
	/**
	 * Smoothed taxi speed used for the speedometer and the speed-line threshold.
	 */
	float steadySpeed = 0.0f;
	float oldIlegal = 0.0f;
	/**
	 * Time in milliseconds before which the violation warning sound may not play again.
	 */
	long sndWarnCool = 0;

	@Override
	public void close() {
		map.close();
		G.recycle(button);
		G.recycle(mainUI);
		G.recycle(effect);
		wnum.close();
		Sound.stop(0);
		if(sh != null){
			sh.close();
		}
		if(ctrlWorldMap != null)
			ctrlWorldMap.release();
	}
	/**
	 * In TRANS mode, saves the car position with sy packed as low 16 bits, floor shifted by 16 and
	 * mapView shifted by 20; onLoaded unpacks it with the same shifts and 4-bit masks. Example: sy
	 * 1200, floor 2, mapView 3 gives 1200 + 131072 + 3145728 = 3278000.
	 */
	void backMenu(){
		if(Map.gameType == Map.TRANS){
			var_.sx = vTaxi.sx;
			var_.sy = vTaxi.sy + (vTaxi.floor<<16) + (map.mapView<<20);
			var_.saveCar();
			var_.saveUserData();
		}
		if(goGarage){
			MainViewT.nextScene(8);
		}else if(Map.gameType == Map.TRANS){
			MainViewT.nextScene(0);
		}else if(Map.gameType != Map.TIMEATTACK && Map.gameType != Map.DRIFT){
			MainViewT.nextScene(9);
		} else {
			MainViewT.nextScene(1);
		}
	}
	/**
	 * Returns false before onLoaded has built the map. Otherwise it closes an option, pause or
	 * world-map control if one is open, consumes the key if another control is open, and opens the
	 * pause menu only when nothing is open.
	 */
	public boolean onBackPressed(){
		if(map==null)
			return false;
		if(removeCtrl(CtrlOption.class) || removeCtrl(CtrlPauseMenu.class) || removeCtrl(CtrlWorldMap.class)) {
		} else if(hasCtrl()){

		} else {
			showPauseMenu();
		}
		return true;
	}
	public void showPauseMenu(){
		// Opens only when no control is shown, and clears the taxi's boost and drift sound flags
		// so those sounds stop while paused.
		if(!hasCtrl()){
			addCtrl(new CtrlPauseMenu(map));
			vTaxi.bSndBoost = vTaxi.bSndDrift = false;
		}
	}
	public void closeWorldMapOrPauseMenu(){
		removeCtrl(CtrlWorldMap.class);
		removeCtrl(CtrlPauseMenu.class);
	}
	public void changeShot(int curShot) {
		if(curShot == 0){
			closeWorldMapOrPauseMenu();
		}
	}
	/**
	 * Builds the world-map control once and reuses it on later openings, then silences sound
	 * channels 0 and 5 while it is shown.
	 */
	void initWorldMap(){
		if(ctrlWorldMap == null)
			ctrlWorldMap = new CtrlWorldMap(map);
		addCtrl(ctrlWorldMap);
		Sound.stop(0);
		Sound.stop(5);
		vTaxi.bSndBoost = vTaxi.bSndDrift = false;
	}
	void addButtons() {
		int count =  0;
		// Seven slots match the most buttons that can be made: pause, boost, speed lock, horn,
		// world map, quest and leaderboard; unused slots stay null and every loop over UIs skips
		// them.
		UIs = new RectUI[7];
		UIs[count++] = new RectUI(mainUI[ 7],6, 6, 73, 66 ){ void onClick() {
			if(map.isPaused()) {
				closeWorldMapOrPauseMenu();
			} else {
				showPauseMenu();
			}
		}};
		if(var_.maxBoost > 0){
			UIs[count++] = new RectUI(button[ 3],MainViewT.w-60-36,MainViewT.h-218-33, 73, 66 ){
				void onClick() {
					if(var_.boost == 0) {
						Sound.play(2, false);
					}
				}
				void onPushed(boolean btn) {
					if(btn){
						if(var_.boost > 0){
							vTaxi.bBoost = true;
							vTaxi.state = 1;
						}
					}else{
						vTaxi.bBoost = false;
					}
				}
			};
		}
		if(Map.gameType == Map.TRANS){
			UIs[count++] = new RectUI(mainUI[ 7],MainViewT.w - 200,MainViewT.h - 250, 73, 66 ){
				void onClick() {
					// Toggles cruise speed between off (0) and 400 and copies it to the taxi; draw
					// recopies it every frame, so the taxi follows the saved value.
					if(var_.lockedSpeed == 0){
						var_.lockedSpeed = 400;
					} else {
						var_.lockedSpeed = 0;
					}
					vTaxi.lockedSpeed = var_.lockedSpeed;
				}
				void draw(G g) {
					vTaxi.lockedSpeed = var_.lockedSpeed;
					g.drawImageGLColor(button[ 10], rc.left, rc.top, vTaxi.lockedSpeed > 0 ? 0xff00ff00 : 0xff808080);
				}
			};
			nHornButton = count;
			UIs[count++] = new RectUI(button[ 11],98, MainViewT.h - 156, 64, 66 ){
				void onPushed(boolean bPushed){
					// Starts the looping horn only on the change from released to pushed, so
					// holding the button does not restart it; bHorn also lets draw add violation
					// points while honking.
					if(bPushed && !bHorn)
						Sound.play(26, true);
					if(!bPushed)
						Sound.stop(26);
					bHorn = bPushed;
				}
			};
			UIs[count++] = new RectUI(mainUI[ 8],80, 6, 73, 66 ) {
				void onClick() { initWorldMap();}
			};
			UIs[count++] = new RectUI(mainUI[16],MainViewT.w - 76, 140, 73, 66 ){
				void onClick() {
					if(MainView.cq.bQuest)
						MainView.cq.show();
				}
				void draw(G g) {
					if(MainView.cq.bQuest){
						super.draw(g);
						// The progress numbers under the quest icon are drawn only when the first
						// quest value is 0 or 10.
						if(MainView.cq.cqVal[0] == 0 || MainView.cq.cqVal[0] == 10) {
							g.drawImageGL(mainUI[ 17], rc.centerX(), rc.bottom - 10, 1);
							map.number.drawNumberGL(g, MainView.cq.userVal, rc.centerX() - 5, rc.bottom - 10, 8);
							map.number.drawNumberGL(g, MainView.cq.cqVal[1], rc.centerX() + 5, rc.bottom - 10, 4);
						}
					}
				}
			};
			if(ArmActivity.mInstance.mGoogleApiClient.isConnected()) {
				UIs[count++] = new RectUI(mainUI[21], MainViewT.w - 73 - 76, 140, 73, 66) {
					void onClick() {
						ArmActivity.mInstance.showLeaderboard(G.getString(R.string.leaderboard_passenger_score));
					}
				};
			}
		}
	}
	public void onLoaded() {
		MainViewT.bCanvasEnable = false;
		var_.loadUserData();
		wnum = new Num ("w", 10);
		button = new Image[12];
		mainUI = new Image[22];
		int i=0;
		// Loads b0..b11 and m0..m21; addButtons must come after this because the buttons take
		// these images.
		for(i=0; i<button.length ; i++)
			button[i] = Image.load("img/ui/b"+ i +".png");
		for(i=0; i<mainUI.length ; i++)
			mainUI[i] = Image.load("img/ui/m"+ i +".png");

		bHoldCar = false;
		addButtons();
		{
			// The taxi starts at the low 16 bits of the saved sy; floor and mapView are unpacked
			// only in TRANS mode.
			vTaxi = new VeTaxi(var_.carItem -1, new POS(var_.sx, var_.sy&0xffff), var_.eqItem);
			if(Map.gameType == Map.TRANS){
				map = new Traffic(vTaxi);
				vTaxi.floor = (var_.sy>>16) & 0xf;
				map.mapView = (var_.sy>>20) & 0xf;
			} else{
				map = new Lap(vTaxi);
			}
			map.sp = this;
			map.setFocus(vTaxi);

			MainView.cq.map = map;
			try{
				sh = new ScriptHandler(Map.trackName, this);
			}catch(Exception e){
				e.printStackTrace();
				sh = null;
			}
			// A script that fails to load or has no content is dropped, so sh is either null or
			// has something to run.
			if (sh != null && sh.getLength()==0) sh = null;
		}
		vTaxi.vCtrlType = Vehicle.CTRL_PLAYER;
		Vehicle.map = map;
		if(Map.gameType == Map.TRANS){
			map.loadArea(var_.zoneOpen);
		} else {
			Sound.stopbg();
		}
		if(var_.bControlType == 1)
			agl = -1;
		map.initMap();
		idBGM = normalBGM = R.raw.s01_bg0;
		super.onLoaded();
	}
	public void draw(G g) {
		g.setColor(-1);
		g.setFontColor(-1);


		if(_idBGM != idBGM) {
			_idBGM = idBGM;
			// Music playback is started on the UI thread; the _idBGM check keeps it to one call
			// per track change.
			ArmActivity.mInstance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Sound.playbg(idBGM, true);
				}
			});
		}

		// While the horn sounds near a passenger, violation grows with frame time: a 16 ms frame
		// adds 16 / 50 = 0.32.
		if(bHorn && Map.gameType == Map.TRANS && Passenger.map.addPsgHonk(MainViewT._dt)) {
			map.myCar.addIlegal(MainViewT._dt / 50f);
		}
		g.setAlpha(255);
		if(bClose){
			// Final frame before leaving: the map is drawn under its lock, a thumbnail is taken at
			// scale 0.75 in TRANS mode or 0.66 when a medal prize is set, and then backMenu
			// changes scene.
			synchronized (map) {
				map.draw(g);
				if(Map.gameType == Map.TRANS){
					g.getScreenThumbnail(500, 250, 0.75f);
				}else if(var_.medalPrize >= 0){
					g.getScreenThumbnail(500, 250, 0.66f);
				}
				backMenu();
			}
		} else {
			if(sh != null && sh.read() == 1){
				bClose = true;
			} else {
				if(Scene.hasCtrl()){
					if(!map.isPaused()) map.pause();
					// The world-map control hides the scene, so drawing stops here while it is
					// open.
					if(isExist(CtrlWorldMap.class) != null){
						return;
					}
				}else{
					if(map.isPaused()) map.resume();
					// Moves the smoothed speed toward the taxi speed with weight dt/1000: 40 to 60
					// over a 100 ms frame gives (40*900 + 60*100)/1000 = 42.
					steadySpeed = (steadySpeed*(1000l - MainView._dt) + vTaxi.getSpeed()*MainView._dt)/1000;
				}
				map.draw(g);
				if(var_.fuel <= 0) {
					// Blinking out-of-fuel warning; its anchor changes when hull is also gone, so
					// the two warnings are placed differently.
					g.drawImageGL(mainUI[12 + Timer.getFrame(0, 1, 120)], MainViewT.cx, MainViewT.cy - 45 + Timer.getFrameLoop(0, 5, 60), var_.hull > 0 ? 1 : 8);
				}
				if(var_.hull <= 0) {
					g.drawImageGL(mainUI[14 + Timer.getFrame(0, 1, 120)], MainViewT.cx, MainViewT.cy - 45 + Timer.getFrameLoop(0, 5, 60), var_.fuel > 0 ? 1 : 4);
				}
				if(map.state == Map.RUN)
					drawHighSpeedRunLine(g);
				if(sh != null) {
					sh.draw(g);
				}
				drawControl(g);
				drawInfo(g);
				if (!map.isPaused()) {
					SaveFile.updatePlayedTime();
					if(MainView.cq.bModified && Map.gameType == Map.TRANS) {
						MainView.cq.show();
					}
				}
			}
		}
	}
	void drawHighSpeedRunLine(G g) {
		// Speed lines and the high-speed track begin at 70% of the car's top speed and the track
		// only reverts below 30%, which keeps music from flipping near one threshold.
		if(steadySpeed*4f >= map.myCar.mSpeed * 0.7f){
			if(idBGM != R.raw.s00_title && idBGM != R.raw.s03_bg0){
				normalBGM = idBGM;
				idBGM = R.raw.s00_title;
			}
			// Particle life scales with speed: at smoothed speed 75, speedStep is 7 and life is
			// rand(4..7)*7/15, about 1.9 to 3.3 frames.
			int speedStep = (int)(steadySpeed/10f);
			// Line velocity points against the taxi's movement vector, scaled by speedStep/500.
			float vx = (-(vTaxi.vp.x / map.itv) * speedStep)/500;
			float vy = (-(vTaxi.vp.y / map.itv) * speedStep)/500;
			for (int i = 0; i < vec.length; i++) {
				// An expired particle respawns within 20 pixels of the screen centre, offset by
				// one step of velocity.
				if(vec[i][3] <= 0){
					vec[i][0] = MainViewT.cx + MathEx.rand(-20, 20) + vx;
					vec[i][1] = MainViewT.cy + MathEx.rand(-20, 20) + vy;
					vec[i][2] = MathEx.rand(1.0f, 3.0f);
					vec[i][3] = MathEx.rand(4.0f, 7.0f)*speedStep/15f;
					vec[i][4] = vx;
					vec[i][5] = vy;
				}

				float px = vec[i][0], py = vec[i][1],
						px1 = px + vec[i][2]* vec[i][4],
						py1 = py + vec[i][2]* vec[i][5];
				g.setGLStrokeWidth(0.8f * G.scaleW);
				int lc = g.getLastColor();
				g.setGLColor(0xa0000000);
				g.drawLineGL(px, py, px1, py1);
				g.setGLColor(lc);
				// Each frame shortens life by one and moves the particle along its velocity.
				vec[i][3]--;
				vec[i][0] += vec[i][4];
				vec[i][1] += vec[i][5];
			}
			g.setGLAlpha(255);
		} else {
			for (int i = 0; i < vec.length; i++) {
				// Below the threshold, life still runs down so old lines do not reappear when
				// speed rises again.
				vec[i][3]--;
			}
			if(steadySpeed*4f < map.myCar.mSpeed * 0.3f && idBGM == R.raw.s00_title){
				idBGM = normalBGM;
			}
		}
	}
	void drawInfo(G g){
		if(Map.gameType == Map.TRANS){
			if(Passenger.map.bChase) {
				drawViolation(g, 300, 10);
			} else {
				drawLevel(g);
				if(var_.level >= 10)
					drawViolation(g, 420, 40);
			}
		}
		MainViewT.number[0].drawNumberGL(g, (int)steadySpeed, MainViewT.w-79, 40, 1);

		// Needle angle is speed relative to top speed over a 252-degree sweep, offset by -33:
		// smoothed 50 with top speed 400 gives 200*252/400 = 126, drawn at 93.
		g.drawImageGLAngle(mainUI[1], MainViewT.w-79f + 0.5f, 55f, MathEx.clamp((steadySpeed*4f) * 252f/vTaxi.mSpeed, 0f, 252f) - 33f, 3);

		{
			// Gauges are cut by a clip whose top moves down as the value falls: hull 30 of 100
			// sets top 76, showing the lowest 30 pixels of the 100-pixel bar that ends at y 106.
			g.setClip(MainViewT.w-151, 106 - 100*var_.hull/var_.maxHull, 59, 100);
			g.drawImageGL(mainUI[2], MainViewT.w-151, 6, 4);
			g.setClip(MainViewT.w-67, 106 - 100*var_.fuel/var_.maxFuel, 59, 100);
			g.drawImageGL(mainUI[3], MainViewT.w-67, 6, 4);
			g.resetClip();

			if(var_.maxBoost > 0){
				g.drawImageGL(mainUI[4], MainViewT.w-118, 3, 8);
				g.setClip(MainViewT.w-186, 111 - 106*var_.boost/var_.maxBoost, 100, 106);
				g.drawImageGL(mainUI[5], MainViewT.w-186, 5, 0);
				g.resetClip();
			}
			// devH is the value in tenths, so at or below 2 (under 30%) the warning light pulses
			// red by alpha and red channel together.
			int devH = 10*var_.hull/var_.maxHull;
			if(devH <= 2) {
				int cv = Timer.getFrameLoop(0, 255, (devH+1));
				int c = (cv << 24) | (cv << 16);
				g.drawImageGLColor(mainUI[20], MainViewT.w-128, 94, c);
			}
			devH = 10*var_.fuel/var_.maxFuel;
			if(devH <= 2) {
				int cv = Timer.getFrameLoop(0, 255, (devH+1));
				int c = (cv << 24) | (cv << 16);
				g.drawImageGLColor(mainUI[20], MainViewT.w-65, 94, c);
			}
		}
	}
	void drawAimingImage(G g, Image img, POS v, int preRotate, boolean fullRotate, boolean chkInScreen, int anchor) {
		// Points an image from the player's car toward v.
		int dx = v.x - map.myCar.x, dy = v.y - map.myCar.y;
		int agl = MathEx.getAngle(dx, dy);
		if(chkInScreen){
			// Nothing is drawn for an on-screen target; an off-screen one is placed where the ray
			// from the centre crosses the edge, inset by half the image size.
			if(!map.inScreen(v)) {
				// place the image on the edge of an 800x480 screen, centred at (400, 240)
				int px = -1, py = -1;
				int imgW = img.getWidth()/2, imgH = img.getHeight()/2;
				if(dx != 0) {
					if(dx < 0) {
						// Left edge crossing: dx -100, dy 50, half-width 20 gives (20-400)*50/-100
						// + 240 = 430, inside the height, so the image goes at (20, 430).
						int R = (imgW - 400) * dy / dx + 240;
						if(R > -imgH && R < imgH + 480){
							py = R;
							px = imgW;
						}
					}else {
						int R = (800 - imgW - 400) * dy / dx + 240;
						if(R > -imgH && R < imgH + 480){
							py = R;
							px = 800 - imgW;
						}
					}
				}
				// Top and bottom edges are tried only when no side edge matched; if neither does,
				// the image is drawn at (-1, -1).
				if(dy != 0 && py == -1) {
					if(dy < 0) {
						int R = (imgH - 240) * dx / dy + 400;
						if(R > -imgW && R < imgW + 800){
							px = R;
							py = imgH;
						}
					}else {
						int R = (480 - imgH - 240) * dx / dy + 400;
						if(R > -imgW && R < imgW + 800){
							px = R;
							py = 480 - imgH;
						}
					}
				}
				g.drawImageGLAngle(img, px, py, (fullRotate?agl:0) + preRotate, anchor);
			}
		} else {
			// Distance sets radius from the centre: close targets sit near 50 and far ones near
			// 150, and MathEx sin and cos are divided by 1000.
			float R = MathEx.clamp(150f - (float)(Map.SIZESEG*150) / (float)(Math.hypot(dx, dy) + 1), 50f, 150f);
			float ax = MainView.cx+MathEx.sin(agl) * R / 1000, ay = MainView.cy+MathEx.cos(agl)* R / 1000;
			g.drawImageGLAngle(img, ax, ay, (fullRotate?agl:0) + preRotate, anchor);
		}
	}
	void drawViolation(G g, int x, int y) {
		g.drawImageGL(mainUI[9], x, y, 0);
		if(Passenger.map.bChase) {
			int aColor = 0xff000000 | (Timer.getFrameLoop(0, 255, 1)<<16);
			g.drawImageGLColor(mainUI[18], x-32, y, aColor);
			// fIligal is treated as a percentage of the 187-pixel bar.
			g.setClip(x + 5, y + 3, (int) (var_.fIligal * 187f / 100f), 27);
			g.drawImageGLColor(mainUI[10], x + 5, y + 3, 0xffff0000);
			g.resetClip();
			// During a chase the warning sound repeats at most every 500 ms and never while
			// paused.
			if(sndWarnCool < System.currentTimeMillis()) {
				sndWarnCool = System.currentTimeMillis() + 500;
				if(!map.isPaused())
				Sound.play(25, false);
			}
			g.setColor(aColor);
			g.setAlpha(128);
			// MODULATE makes the set colour and alpha tint each pursuer marker; REPLACE is
			// restored afterwards so later images draw untinted.
			G.gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			for (Vehicle v : Passenger.map.ve) {
				if(v.isReadyForPursuit())
					drawAimingImage(g, map.sp.mainUI[18], v, 0, false, false, 3);
			}
			G.gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
			g.setColor(-1);
		}else {
			g.drawImageGL(mainUI[18], x-32, y, 0);
			g.setClip(x+5, y + 3, (int)(var_.fIligal * 187f / 100f), 27);
			// Outside a chase the warning sounds, at most once a second, and the bar flashes red
			// only while violation rose since the last frame; otherwise it stays yellow.
			if(oldIlegal < var_.fIligal) {
				if(sndWarnCool < System.currentTimeMillis()) {
					sndWarnCool = System.currentTimeMillis() + 1000;
					if(!map.isPaused())
					Sound.play(25, false);
				}
				g.drawImageGLColor(mainUI[10], x+5, y + 3, 0xff000000 | (Timer.getFrameLoop(0, 255, 1)<<16));
			} else {
				g.drawImageGLColor(mainUI[10], x+5, y + 3, 0xffffd900);
			}
			g.resetClip();
		}
		oldIlegal = var_.fIligal;
	}
	void drawLevel(G g) {
		g.drawImageGL(mainUI[9], 420, 3, 0);
		g.drawImageGL(mainUI[11], 400, 4, 0);
		// Experience bar width is 187*exp/maxExp pixels.
		g.setClip(425, 6, 187*var_.exp/var_.maxExp, 27);
		// Bonus sound loops while bonusState is non-zero and stops as soon as it returns to zero.
		if(!map.bonusState.equals(POSV.zero)) {
			if(!map.isPaused())
			Sound.play(17, true);
		} else {
			Sound.stop(17);
		}
		g.drawImageGLColor(mainUI[10], 425, 6, 0xff80ff80);
		g.resetClip();

		// The level-up flag is cleared here so the effect, save, sound and popup happen once per
		// level.
		if(var_.bLvup) {
			var_.bLvup = false;
			effect = new MMR("eff");
			effect.setLoop(false);

			ArmActivity.mInstance.saveDefault();
			Sound.play(13, false);
			MainViewT.simplePopup(30);
		}
		var_.lvNum.drawNumberGL(g, var_.level, 400, 5, 8);
		if(effect != null) {
			// The effect is freed once its draw reports it has finished.
			if(effect.draw(g, 400, 25)) {
				effect.close();
				effect = null;
			}
		}
		var_.drawGoldGL(g, 144, 6);
	}
	/**
	 * Steering input: -1, 0 or 1 for turning in control type 0, a direction 0 to 7 for the other
	 * types, and -1 for none in type 1.
	 */
	int agl;
	/**
	 * While true, touch steering is ignored and the steering controls are not drawn.
	 */
	boolean bHoldCar;
	void drawControl(G g) {
		if(!bHoldCar){
			if(var_.bControlType == 0){
				g.drawImageGL(button[ 4], 130, MainViewT.h-70, 3);
				// Type 0 highlights only the left half of the wheel image when turning left and
				// only the right half when turning right.
				if(agl == -1) {
					g.setClip(23, MainViewT.h-170, 100, 170);
					g.drawImageGL(button[ 9], 130, MainViewT.h-70, 3);
					g.resetClip();
				} else if(agl == 1) {
					g.setClip(130, MainViewT.h-170, 212, 170);
					g.drawImageGL(button[ 9], 130, MainViewT.h-70, 3);
					g.resetClip();
				}
				if(nHornButton >= 0){
					UIs[nHornButton].rc.offsetTo(98, MainViewT.h-200);
				}
			}else if(var_.bControlType == 1){
				g.drawImageGL(button[ 0], 130, MainViewT.h-130, 3);

				if(agl != -1) {
					// Each direction sector clips the pad image so only the pressed part is
					// highlighted.
					switch (agl) {
						case 0:
							g.setClip(95, MainViewT.h-255, 70, 90);
							break;
						case 1:
							g.setClip(165, MainViewT.h-255, 92, 88);
							break;
						case 2:
							g.setClip(165, MainViewT.h-165, 70, 66);
							break;
						case 3:
							g.setClip(165, MainViewT.h-100, 70, 90);
							break;
						case 4:
							g.setClip(95, MainViewT.h-100, 70, 90);
							break;
						case 5:
							g.setClip(5, MainViewT.h-100, 93, 90);
							break;
						case 6:
							g.setClip(5, MainViewT.h-165, 93, 66);
							break;
						case 7:
							g.setClip(5, MainViewT.h-255, 93, 90);
							break;
					}
					g.drawImageGL(button[5], 130, MainViewT.h-130, 3);
					g.resetClip();
				}
				if(nHornButton >= 0){
					UIs[nHornButton].rc.offsetTo(5, MainViewT.h-300);
				}
			}
		}

		// Type 2 draws brake images at both bottom corners, matching the corner brake zones in
		// onPress and onDrag.
		if(var_.bControlType == 2){
			g.drawImageGL(button[ 1], 0, MainViewT.h, 32);
			g.drawImageGL(button[ 1], MainViewT.w, MainViewT.h, 40);
		}else{
			g.drawImageGL(button[ 1],MainViewT.w-200, MainViewT.h-80, 3);
			g.drawImageGL(button[ 2],MainViewT.w-60, MainViewT.h-88, 3);
			if(prsBrake)
				g.drawImageGL(button[ 6],MainViewT.w-200, MainViewT.h-80, 3);
			if(prsAccl)
				g.drawImageGL(button[ 7],MainViewT.w-60, MainViewT.h-88, 3);
		}
		for (int i = 0; i < UIs.length; i++) {
			if(UIs[i] != null )
				UIs[i].draw(g);
		}
		g.drawImageGL(mainUI[ 0], MainViewT.w-3, 3, 8);

		// While a press is held, each timer tick steps the taxi once more: type 0 turns by agl,
		// other types turn one step toward agl.
		if(buttonTimer != null && buttonTimer.isNextFrame()){
			if(var_.bControlType == 0){
				if(!bHoldCar && !vTaxi.bHold && agl != 0){
					vTaxi.setDir(vTaxi.dir + agl);
				}
			}else {
				if(agl != vTaxi.dir) {
					// Picks the shorter way round the 8 directions: dir 7, agl 1 gives 6 > 4, so
					// it steps +1; a difference of exactly 4 steps -1.
					if(agl > vTaxi.dir && agl - vTaxi.dir < 4 || agl < vTaxi.dir && vTaxi.dir - agl > 4) {
						if(!bHoldCar && !vTaxi.bHold)
							vTaxi.setDir(vTaxi.dir+1);
					}else {
						if(!bHoldCar && !vTaxi.bHold)
							vTaxi.setDir(vTaxi.dir-1);
					}
				}
			}
		}
	}
	void setAngle(int x, int y) {
		if(!bHoldCar){
			int dx, dy;
			// Type 2 steers around the screen centre; a touch within 14 pixels of it sets state 4
			// and leaves agl unchanged.
			if(var_.bControlType == 2) {
				dx = x - MainViewT.cx;
				dy = y - MainViewT.cy;
				if(MathEx.getLength(dx, dy) < 14) {
					vTaxi.state = 4;
					return;
				} else {
					vTaxi.state = 1;
				}
			}else{
				// Other types measure from the pad centre at (130, h-130).
				dx = x - 130;
				dy = y - (MainViewT.h-130);
			}
			agl = MathEx.getAngle(dx, dy);

				// Angles map to eight sectors: 0 covers 330 to 30 degrees, 2, 4 and 6 cover
				// 60-degree spans and the diagonals 1, 3, 5 and 7 cover 30-degree spans; 100
				// degrees gives 2.
				if(agl <= 330 && agl >= 30) {
					if(agl <= 60) 	 			agl = 1;
					else if(agl < 120)			agl = 2;
					else if(agl <= 150) 		agl = 3;
					else if(agl < 210) 			agl = 4;
					else if(agl <= 240) 		agl = 5;
					else if(agl < 300) 			agl = 6;
					else 						agl = 7;
				} else {
					agl = 0;
				}

			prsDir = agl;
		}
	}

	void onDrag(int x, int y) {
		if(var_.bControlType == 2) {
			// Bottom corners act as brake: state 5 when the taxi moves backward, state 4
			// otherwise.
			if(y > MainViewT.h - 100 && (x < 130 || x > MainViewT.w - 130)) {
				if(vTaxi.speed < 0)
					vTaxi.state = 5;
				else
					vTaxi.state = 4;
				prsBrake = true;
			}else{
				setAngle(x, y);

				if(buttonTimer != null) {
					if(buttonTimer.isNextFrame()) {
						if(agl != vTaxi.dir) {
							if(agl > vTaxi.dir && agl - vTaxi.dir < 4 || agl < vTaxi.dir && vTaxi.dir - agl > 4) {
								if(!bHoldCar && !vTaxi.bHold)
									vTaxi.setDir(vTaxi.dir+1);
							}else {
								if(!bHoldCar && !vTaxi.bHold)
									vTaxi.setDir(vTaxi.dir-1);
							}
						}
					}
				}else {
					// The first drag only creates the repeat timer; steering starts on later
					// ticks.
					buttonTimer = new Timer(200);
				}
			}
		}else if(x > 0 && x < 260 && y > MainViewT.h - 260) {
			if(var_.bControlType == 0) {
				if(buttonTimer != null) {
					if(buttonTimer.isNextFrame()) {
						if(x < 130){
							if(!bHoldCar && !vTaxi.bHold){
								agl = -1;
								vTaxi.setDir(vTaxi.dir-1);
								prsDir = 0;
							}
						}else {
							if(!bHoldCar && !vTaxi.bHold){
								agl = 1;
								prsDir = 1;
								vTaxi.setDir(vTaxi.dir+1);
							}
						}
					}
				}else {
					buttonTimer = new Timer(300);
				}
			} else {
				setAngle(x, y);
				if(buttonTimer != null) {
					if(buttonTimer.isNextFrame()) {
						if(agl != vTaxi.dir) {
							if(agl > vTaxi.dir && agl - vTaxi.dir < 4 || agl < vTaxi.dir && vTaxi.dir - agl > 4) {
								if(!bHoldCar && !vTaxi.bHold)
									vTaxi.setDir(vTaxi.dir+1);
							}else {
								if(!bHoldCar && !vTaxi.bHold)
									vTaxi.setDir(vTaxi.dir-1);
							}
						}
					}
				}else {
					buttonTimer = new Timer(200);
				}
			}
		}else if(x > MainViewT.w - 300 && y > MainViewT.h - 140) {
			// The rightmost 120 pixels of the pedal strip accelerate and the rest brakes.
			if(x > MainViewT.w - 120){
				vTaxi.state = 1;
				prsAccl = true;
				prsBrake = false;
			}else {
				if(vTaxi.speed < 0)
					vTaxi.state = 5;
				else
					vTaxi.state = 4;
				prsBrake = true;
				prsAccl = false;
			}
		}
	}
	/**
	 * Pedal press flags used to draw the pressed accelerator and brake images.
	 */
	boolean prsAccl, prsBrake;
	int prsDir = -1;
	void onPress(int x, int y){
		// Touches in the top-left corner are left to the pause and world-map buttons.
		if(x < 140 && y < 70)
			return;
		if(var_.bControlType == 2) {
			if(y > MainViewT.h - 100 && (x < 130 || x > MainViewT.w - 130)) {
				if(vTaxi.speed < 0)
					vTaxi.state = 5;
				else
					vTaxi.state = 4;
			} else {
				setAngle(x, y);
				if(agl != vTaxi.dir) {
					if(agl > vTaxi.dir && agl - vTaxi.dir < 4 || agl < vTaxi.dir && vTaxi.dir - agl > 4) {
						if(!bHoldCar && !vTaxi.bHold)
							vTaxi.setDir(vTaxi.dir+1);
					}else {
						if(!bHoldCar && !vTaxi.bHold)
							vTaxi.setDir(vTaxi.dir-1);
					}
				}
				buttonTimer = new Timer(200);
			}
		} else if(x > 0 && x < 300 && y > MainViewT.h - 300) {
			if(var_.bControlType != 0) {
				setAngle(x, y);
				if(agl != vTaxi.dir) {
					if(agl > vTaxi.dir && agl - vTaxi.dir < 4 || agl < vTaxi.dir && vTaxi.dir - agl > 4) {
						if(!bHoldCar && !vTaxi.bHold)
							vTaxi.setDir(vTaxi.dir+1);
					}else {
						if(!bHoldCar && !vTaxi.bHold)
							vTaxi.setDir(vTaxi.dir-1);
					}
				}
				buttonTimer = new Timer(200);
				return;
			}else if(y > MainViewT.h - 160){
				if(x < 130 ){
					if(!bHoldCar && !vTaxi.bHold){
						agl = -1;
						vTaxi.setDir(vTaxi.dir-1);
					}
				}else {
					if(!bHoldCar && !vTaxi.bHold){
						agl = 1;
						vTaxi.setDir(vTaxi.dir+1);
					}
				}
				buttonTimer = new Timer(300);
				return;
			}
		}else if(x > MainViewT.w - 300 && y > MainViewT.h - 140) {
			if(x > MainViewT.w - 120){
				vTaxi.state = 1;
				prsAccl = true;
			}else {
				// On press, a stopped taxi gets state 5, while onDrag gives state 4 at zero speed.
				if(vTaxi.speed > 0)
					vTaxi.state = 4;
				else
					vTaxi.state = 5;
				prsBrake = true;
			}
			// Touching a pedal clears boost.
			vTaxi.bBoost = false;
			return;
		}
		// Touches not handled above are passed to the map as a press.
		map.mousePos.set(x, y, 1);
	}
	void onRelease(int x, int y){
		map.mousePos.set(x, y, 0);
		// Type 2 release stops steering repeat and picks state 1 only when moving forward with
		// auto-accelerate on, otherwise state 2.
		if(var_.bControlType == 2) {
			buttonTimer = null;
			if(vTaxi.vp.x == 0 && vTaxi.vp.y == 0 && vTaxi.speed == 0)
				vTaxi.state = 2;
			else if(vTaxi.speed <= 0)
				vTaxi.state = 2;
			else if(var_.bAutoAccel)
				vTaxi.state = 1;
			else
				vTaxi.state = 2;
		}else if(x > 0 && x < 300 && y > MainViewT.h - 300) {
			buttonTimer = null;
			if(var_.bControlType == 0)
				agl = 0;
			else
				agl = -1;
			// Returning here leaves the pedal flags as they were.
			return;
		}else if(x > MainViewT.w - 300 && y > MainViewT.h - 160) {
			if(vTaxi.vp.x == 0 && vTaxi.vp.y == 0 && vTaxi.speed == 0)
				vTaxi.state = 2;
			else if(vTaxi.speed <= 0)
				vTaxi.state = 2;
			else if(var_.bAutoAccel)
				vTaxi.state = 1;
			else
				vTaxi.state = 2;
		}
		// Any other release clears both pedal flags.
		prsBrake = prsAccl = false;
	}
	int px, py;//previous x,y
	public void touch(int type, int idPointer, int x, int y) {
		if(!map.isPaused()) {
			// After a lap race ends in clear or fail, a press after drawTimer passes frame 5
			// closes the scene; the cast to Lap holds because non-TRANS games always build a Lap
			// map.
			if(Map.gameType == Map.TRANS || map.state != Map.CLEAR && map.state != Map.FAIL || type != 0 || ((Lap)map).drawTimer.getFrame() <= 5){
				boolean bButton = false;
				// Every button receives the event, and if any of them handles it the scene's own
				// press, release and drag handlers are skipped.
				for (int i = 0; i < UIs.length; i++)
					if (UIs[i] != null && UIs[i].touch(type, idPointer, x, y))
						bButton = true;
				if (!bButton) {
					switch (type) {
						case 0:
							onPress(x, y);
							break;
						case 1:
							onRelease(x, y);
							break;
						case 2:
							onDrag(x, y);
							break;
					}
					px = x;
					py = y;
				}
			}else{
				bClose = true;
			}
		}
	}
}
