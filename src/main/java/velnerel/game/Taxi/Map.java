/*
 * Abstract base for a tile-based driving map: it loads a two-floor grid of packed cell ints from
 * asset files, then draws tiles, objects, items and hit effects relative to a camera focus, and
 * scores drifts of the player's car. Cell fields are read through getTile* accessors, which return
 * 0 outside the grid. World positions are fixed-point (SEG units per pixel), so they are divided
 * by SEG and shifted by the focus fx, fy and the screen centre to get draw positions. setFocus
 * runs before drawTile, which sets the visible range sx..ex, sy..ey that drawUpTile and
 * drawObjTile reuse. Subclasses supply setup, state changes, item creation and the frame's draw.
 */
package velnerel.game.Taxi;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.game.Taxi.GG.R;
import velnerel.lib.G;
import velnerel.lib.Image;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.MathEx;
import velnerel.lib.Num;
import velnerel.lib.POS;
import velnerel.lib.POSV;
import velnerel.lib.Sound;
import velnerel.lib.Timer;

abstract public class Map extends POS {
	static final int TIMEATTACK 	= 0;
	static final int TRANS		 	= 2;
	static final int TUTOR			= 3;
	static final int RUN 			= 0;
	static final int READY 			= 1;
	static final int STREET			= 2;
	static final int CLEAR 			= 3;
	static final int FAIL 			= 4;
	static final int FINISING		= 5;
	static final int COIN 			= 6;
	static final int DRIFT			= 1;
	static final int T_RACE			= 4;
	static final int T_DRIFT		= 5;

	/**
	 * Offsets for eight headings, clockwise from up: index 2 is (1,0), 4 is (0,1), 6 is (-1,0);
	 * getTileDir returns these indices.
	 */
	public static final int[] _dx = { 0, 1, 1, 1, 0, -1, -1, -1 };
	public static final int[] _dy = { -1, -1, 0, 1, 1, 1, 0, -1 };
	
	int mapView=0;
	int[][] eventDest = new int[1][2];

	private static Image[][] tileImg;

	static int gameType;
	static String mapFileName;
	static String trackName;
	
	/**
	 * SIZE is a tile's side in pixels and SEG the world units per pixel, so one tile spans SIZESEG
	 * = 50 * 1000 = 50000 world units.
	 */
	static int SIZE = 50;
	static int SEG = 1000;
	static int SIZESEG = SIZE * SEG;
	static int OBJNUM = 40;
	float nRun,nRunGas,nRunDmg;
	/**
	 * sx..ex and sy..ey are the visible tile range set by drawTile; fx, fy the focus in pixels;
	 * vfx, vfy its last move; roadSize counts drawn tiles whose base is above 9.
	 */
	int ex, ey, sx, sy, fx, fy, vfx, vfy, roadSize, cDest,state ;
	Item tempItem;
	ScenePLAY sp;
	VeTaxi myCar;
	POS[] destPos;
	int DftCombo;
	boolean cDrft;
	int[] objIdx = new int[OBJNUM];

	POSV bonusPrice = new POSV();
	POSV bonusState = new POSV();

	POSV mousePos = new POSV();
	POSV clickedPos = new POSV();
	int objOft = 0;

	private boolean bPause=false;

	Image imgWMM;

	MMR[] hit = new MMR[7];
	ArrayList<Effect> pev = new ArrayList<Effect>(20);
	ArrayList<Effect> rev = new ArrayList<Effect>(20);
	EffMMR tempMmr;
	POS posDft = new POS();

	int temp;
	Num number;
	int driftPt, driftCnt;
	Timer tDftCnt;
	Image tempBitmap;
	int StreetSignal=-1;
	boolean bWalkSignal=false;

	//wcc mode LandMark
 	String[] appLink = {"com.example.game.td_google", "com.example.game.wcc.Google" };
 	String[] landmark = {"v8MBWT","PzPMRr","TEFoAd","QZdphU","Afcd7B","PQtrRI","iOouFe","Vual6i" };

	public POS tempPos = new POS();

	POS popPos = new POS();
	Vector<Item> itemv = new Vector<Item>();

	// [floor][y][x]: bits 0-7 base tile, 8-15 background image, 16-23 foreground image, 24-31 object
	int[][][] maparray;

	public int itv;
	
	/**
	 * Each map file starts with width and height ints, then width*height cell ints row by row.
	 * Both reads write the inherited x, y, and every accessor bounds both floors by those values.
	 * A failed read is swallowed and leaves that floor null; drawUpTile checks for a null upper
	 * floor.
	 */
	public Map() {
		int px, py;
		InputStream in;
		maparray = new int[2][][];
		try {
			in = G.mC.getAssets().open(mapFileName + ".map");
			x = LoadScript.getInt(in);
			y = LoadScript.getInt(in);
			maparray[0] = new int[y][x];

			for (py = 0; py < y; py++)
				for (px = 0; px < x; px++)
					maparray[0][py][px] = LoadScript.getInt(in);
			in.close();
		} catch (Exception e) { }
		
		try {
			in = G.mC.getAssets().open(mapFileName + "h.map");
			x = LoadScript.getInt(in);
			y = LoadScript.getInt(in);
			maparray[1] = new int[y][x];

			for (py = 0; py < y; py++)
				for (px = 0; px < x; px++)
					maparray[1][py][px] = LoadScript.getInt(in);
			in.close();
		} catch (Exception e) { }
		loadMapImg();
		// Slot 5 holds the landing animation; setHit draws from slots 0-2, 3-4, 5 and 6.
		for (px = 0; px < 7; px++)
			if (px == 5)
				hit[px] = new MMR("land");
			else
				hit[px] = new MMR("hit/h" + px);
		resetDrift();
		number = new Num("d", 13);
		// itemImg is a field initializer, so it already holds five empty slots when the
		// constructor body runs.
		for (px = 0; px < itemImg.length; px++)
			itemImg[px] = Image.loadPng("img/item" + px);
		shadow = Image.loadPng("img/shadow");
		imgArr = Image.load("map/bf/121.png");
	}

	Image[] itemImg = new Image[5];
	Image shadow,imgArr;
	/**
	 * Items sit at tile coordinates and draw at the tile centre, lifted by h/60 pixels. draw
	 * returns ctrl(), and true makes drawItem remove the item.
	 */
	abstract class Item extends POS {
		int drawX, drawY;
		int type = -1;
		int h;

		boolean draw(G g) {
			drawX = x * SIZE + (SIZE >> 1) - fx + MainView.cx;
			drawY = y * SIZE + (SIZE >> 1) - fy + MainView.cy - (h / 60);
			if(h > 0) {
				// The shadow scale is 4000/(h+800), so it shrinks as the item rises: h=1200 gives
				// 2.0 and h=3200 gives 1.0.
				float size = 1.0f / ((h + 800) / 4000.0f);
				g.drawImageGLScale(shadow, drawX, drawY + (h / 60) + 9, size, size, 3);
			}
			g.drawImageGL(itemImg[type], drawX, drawY, 3);
			return ctrl();
		}

		abstract boolean ctrl();
	}

	abstract void addItem(POS pos, int h);

	void drawItem(G g) {
		int i, s;
		for (i = 0, s = itemv.size(); i < s; i++) {
			tempItem = itemv.get(i);
			if (tempItem.draw(g)) {
				// Decrementing i and s after a removal keeps i on the element that slid into this
				// slot.
				itemv.remove(i);
				i--;
				s--;
			}
		}
	}

	abstract class Effect extends POS {
		abstract boolean draw(G g, float px, float py);
	}

	/**
	 * One-shot animation at a world position. It builds its own MMR from the shared one, so
	 * several effects can play at once. draw returns true when the animation reports it is done.
	 */
	class EffMMR extends Effect {
		MMR mmr;

		public EffMMR(MMR ani, int px, int py) {
			mmr = new MMR(ani);
			x = px;
			y = py;
			mmr.setLoop(false);
		}

		@Override
		boolean draw(G g, float px, float py) {
			return mmr.draw(g, px, py);
		}
	}

	/**
	 * myCar must be set, since it is closed here. The static tile images are kept, so the next map
	 * reuses them.
	 */
	void close() {
		G.recycle(itemImg);
		G.recycle(imgArr);
		G.recycle(hit);
		number.close();
		eventDest = null;
		maparray = null;
		objIdx = null;
		pev.clear();
		rev.clear();
		G.recycle(shadow);
		Sound.stop();
		itemv.clear();
		myCar.close();
	}

	/**
	 * x, y are world units. Type 0 plays sound 1 with a random hit from slots 0-2; type 1 plays
	 * sound 2 with slot 3 or 4; type 2 is silent with slots 0-2; type 3 adds the landing effect to
	 * the lower list; type 4 picks motion 0 or 1 of slot 6. Any other type does nothing.
	 */
	void setHit(int type, int x, int y) {
		if (type == 0) {
			Sound.play(1, false);
			rev.add(new EffMMR(hit[MathEx.rand(0, 2)], x, y));
		} else if (type == 1) {
			Sound.play(2, false);
			rev.add(new EffMMR(hit[MathEx.rand(3, 4)], x, y));
		} else if (type == 2) {
			rev.add(new EffMMR(hit[MathEx.rand(0, 2)], x, y));
		} else if (type == 3) {
			Sound.play(2, false);
			pev.add(new EffMMR(hit[5], x - 10, y + 25));
		} else if (type == 4) {
			tempMmr = new EffMMR(hit[6], x - 10, y + 25);
			tempMmr.mmr.setMotion(MathEx.rand(0, 1));
			rev.add(tempMmr);
		}
	}

	void drawDownEffect(G g) {
		int i, s;
		Effect ef;
		float px, py;
		for (i = 0, s = pev.size(); i < s; i++) {
			ef = pev.get(i);
			// World to screen: ef.x=300000, fx=280, cx=240 gives 300-280+240=260.
			px = ef.x / SEG - fx + MainView.cx;
			py = ef.y / SEG - fy + MainView.cy;
			if (ef.draw(g, px, py)) {
				pev.remove(i);
				i--;
				s--;
			}
		}
	}

	void drawUpEffect(G g) {
		float px, py;
		int i, s;
		Effect ef;
		for (i = 0, s = rev.size(); i < s; i++) {
			ef = rev.get(i);
			px = ef.x / SEG - fx + MainView.cx;
			py = ef.y / SEG - fy + MainView.cy;
			if (ef.draw(g, px, py)) {
				rev.remove(i);
				i--;
				s--;
			}
		}
	}

	abstract void initMap();

	abstract void setState(int state);

	abstract void draw(G g);

	void resetDrift() {
		driftPt = 0;
		posDft.x = 0;
		DftCombo = 1;
		posDft.x = 0;
		driftCnt = 0;
	}

	/**
	 * Returns 0 on every frame except the one where a finished drift's fade passes 50 frames; that
	 * frame returns driftPt + driftCnt. g may be null to score without drawing. tDftCnt non-null
	 * means a drift is fading out, and posDft.x > 0 means a drift is being tracked.
	 */
	int drawDrift(G g) {
		int point = 0;
		if (tDftCnt != null) {
			if (tDftCnt.getFrame() > 50) {
				tDftCnt = null;
				point = driftPt + driftCnt;
				resetDrift();
			} else {
				if (g != null) {
					g.setGLColor(0xFFFFFF);
					// Alpha fades 4 per frame, e.g. frame 10 gives 210.
					g.setGLAlpha(250 - (tDftCnt.getFrame() * 4));
					number.drawNumberGL(g, driftPt + driftCnt, MainView.cx, MainView.cy - 60, 1);
					g.setGLAlpha(255);
				}
				// While gripState is 0 during the fade, tracking restarts from the car's position
				// with the points kept, and the fade is cancelled.
				if(myCar.gripState==0) {
					posDft.x = myCar.x;
					posDft.y = myCar.y;
					cDrft = myCar.bLDrf;
					tDftCnt = null;
				}
			}
		} else {
			if (posDft.x > 0) {
				// A crash starts the fade after resetDrift, so the drift returns 0 points.
				if (myCar.bCrash) {
					tDftCnt = new Timer(10);
					myCar.bCrash = false;
					resetDrift();
				} else if (myCar.gripState == 0) {
					// Distance from the drift anchor, in steps of 512 world units.
					temp = MathEx.getLength((myCar.x - posDft.x) >> 9, (myCar.y - posDft.y)>> 9);
					// Switching drift side raises the combo, moves the anchor to the car, and
					// banks the current distance into driftPt.
					if (cDrft != myCar.bLDrf) {
						cDrft = myCar.bLDrf;
						DftCombo++;
						posDft.x = myCar.x;
						posDft.y = myCar.y;
						driftPt += driftCnt;
						driftCnt = 0;
					} else if(temp < driftCnt){
						// Falling back below 80% of the best distance ends the drift, e.g. best 50
						// and now 39. Between 80% and 100% the best is kept.
						if (temp < (driftCnt * 8) / 10)
						 	tDftCnt = new Timer(10);
					}else{
						
						driftCnt = temp;
					}

					// Each tracked frame adds speed*itv/100 points and speed*itv/2 boost, with
					// boost capped at maxBoost.
					driftPt += (myCar.getSpeed() * itv) / 100.0f;
					var_.boost += (myCar.getSpeed() * itv) / 2.0f;

					if(var_.boost > var_.maxBoost) {
						var_.boost = var_.maxBoost;
					}
				} else {
					tDftCnt = new Timer(10);
				}

				if (g != null)
					number.drawNumberGL(g, driftPt + driftCnt, MainView.cx, MainView.cy - 60, 1);
		 	} else if(myCar.gripState==0) {
		 		posDft.x = myCar.x;
		 		posDft.y = myCar.y;
		 		cDrft = myCar.bLDrf;
		 	}
		 }
		 return point;
	}
	/**
	 * Screen-pixel test with a margin of size on every side.
	 */
	boolean inScreen(int x, int y, int size) {
		return ((x >= -size && x <= MainView.w + size) && (y >= -size && y <= MainView.h + size));
	}

	/**
	 * World-position test: true when within half a screen of the focus on both axes.
	 */
	boolean inScreen(POS xy) {
		return (Math.abs((xy.x / SEG) - fx) <= MainView.cx && Math.abs((xy.y / SEG) - fy) <= MainView.cy);
	}

	/**
	 * Base 0, which includes every cell outside the grid, or base 5 counts as blocked.
	 */
	boolean isBlocked(int floor, int x, int y) {
		int tile = getTileBase(floor, x, y);
		return (tile == 0 || tile == 5);
	}

	void drawPathLine(G g, int floor) {
		if (myCar.pathfind == null || myCar.pathfind.bNeedRecalc)
			return;
		int origColor = g.getLastColor();
			g.drawPaint.setStrokeWidth(5f * (G.scaleW + G.scaleH));
		g.setColor(0x80D0FF);

		// bNeedRecalc becomes true once the search has stopped and stays true unless some segment
		// is on screen, so the next call skips drawing.
		myCar.pathfind.bNeedRecalc = !myCar.pathfind.isFinding();
		AStarPathFind.Cell nav = myCar.pathfind.getEndCell();
		if (nav != null) {
			// Walks parent links back from the end cell, marking the earlier point of each segment
			// that touches the screen and has an end on this floor. The +30 offsets from the
			// tile's corner.
			int px1 = -fx + MainView.cx + nav.i * SIZE + 30, py1 = -fy + MainView.cy + nav.j * SIZE + 30, pz1 = nav.floor, px, py, pz;
			nav = nav.parent;
			while (nav.parent != null) {
				px = -fx + MainView.cx + nav.i * SIZE + 30;
				py = -fy + MainView.cy + nav.j * SIZE + 30;
				pz = nav.floor;
				if (inScreen(px1, py1, 0) || inScreen(px, py, 0)) {
					if (pz == floor || pz1 == floor) {
						g.drawImageGL(sp.mainUI[19], px1, py1, 3);
					}
					myCar.pathfind.bNeedRecalc = false;
				}
				nav = nav.parent;
				px1 = px;
				py1 = py;
				pz1 = pz;
			}
		}
		g.setColor(origColor);
	}

	/**
	 * Restores the cells of area idx-1 from the map file, then applies block file idx. Each record
	 * is three 2-byte values tx, ty, d.
	 */
	void loadArea(int idx) {
		if (idx > 0)
			openMap(idx - 1);
		LoadScript ls = new LoadScript("block" + idx);
		int length = ls.getLength(), i, tx, ty, d;
		for (i = 0; i < length; i++) {
			ls.goOffset(i);
			tx = ls.getByte2();
			ty = ls.getByte2();
			d = ls.getByte2();
			// Keeps the image bits 8-23, sets base 9 and object d+132; + binds tighter than <<, so
			// d=3 stores object 135.
			maparray[0][ty][tx] = (maparray[0][ty][tx] & 0x00ffff00)
					+ 9 + (d + 132 << 24);
		}
		ls.close();
	}

	/**
	 * Same change from rows of {x, y, d}.
	 */
	void closeMap(int[][] tar) {
		int length = tar.length, i;
		for (i = 0; i < length; i++)
			maparray[0][tar[i][1]][tar[i][0]] = (maparray[0][tar[i][1]][tar[i][0]] & 0x00ffff00)
					+ 9 + (tar[i][2] + 132 << 24);
	}

	/**
	 * Re-reads the file's cell values for the positions listed in block file idx. Errors are
	 * swallowed, which can leave only some cells restored.
	 */
	void openMap(int idx) {
		String temp = mapFileName + ".map";
		try {
			int i, j, focus = 0, length , swap;
			LoadScript ls = new LoadScript("block" + idx);
			length = ls.getLength(); 
			InputStream stream = G.mC.getAssets().open(temp);
			LoadScript.skip(8, stream);
			int[][] arr = new int[length][2];
			for (i = 0; i < length; i++) {
				ls.goOffset(i);
				arr[i][0] = ls.getByte2(); // px
				arr[i][1] = ls.getByte2(); // py
			}
			// Sorts by row-major index x + y*width so the stream only has to move forward.
			for (i = 0; i < length; i++) {
				for (j = i + 1; j < length; j++) {
	
					if (arr[i][0] + arr[i][1] * x > arr[j][0] + arr[j][1] * x) {
						swap = arr[i][0];
						arr[i][0] = arr[j][0];
						arr[j][0] = swap;
						swap = arr[i][1];
						arr[i][1] = arr[j][1];
						arr[j][1] = swap;
					}
				}
			}
			for (i = 0; i < length; i++) {
				// focus counts bytes past the 8-byte header: for cell indices 3 and 10 it skips 12
				// to reach 16, then skips 40-16=24.
				focus += LoadScript.skip((arr[i][0] + arr[i][1] * x) * 4 - focus, stream) + 4;
				maparray[0][arr[i][1]][arr[i][0]] = LoadScript.getInt(stream);
			}
			stream.close();
			ls.close();
		} catch (Exception e) {};
	}

	/**
	 * Like openMap(int) for caller-given coordinates, and it sorts tar in place.
	 */
	void openMap(int[][] tar) {
		int length = tar.length, i, j, focus = 0, swap;
		String temp = mapFileName + ".map";
		try {
			InputStream in = G.mC.getAssets().open(temp);
			LoadScript.skip(8, in);
			for (i = 0; i < length; i++)
				for (j = i + 1; j < length; j++)
					if (tar[i][0] + tar[i][1] * x > tar[j][0] + tar[j][1] * x) {
						swap = tar[i][0];
						tar[i][0] = tar[j][0];
						tar[j][0] = swap;
						swap = tar[i][1];
						tar[i][1] = tar[j][1];
						tar[j][1] = swap;
					}

			for (i = 0; i < length; i++) {
				focus += LoadScript.skip((tar[i][0] + tar[i][1] * x) * 4
						- focus, in)
						+ 4; 
				maparray[0][tar[i][1]][tar[i][0]] = LoadScript.getInt(in);
			}
			in.close();
		} catch (Exception e) {}
	}

	/**
	 * Loaded once into a static cache. Cell image indices are 1-based, with 0 meaning none.
	 */
	void loadMapImg() {
		int i;
		if(tileImg==null) {
			tileImg = new Image[3][];
			tileImg[0] = new Image[137];
			tileImg[1] = new Image[180];
			tileImg[2] = new Image[133];
			for (i = 0; i < tileImg[0].length; i++)
				tileImg[0][i] = Image.load(String.format("map/bg/%03d.png", i));
			for (i = 0; i < tileImg[1].length; i++)
				tileImg[1][i] = Image.load(String.format("map/bf/%03d.png", i));
			for (i = 0; i < tileImg[2].length; i++)
				tileImg[2][i] = Image.loadPng("map/obj/" + i);
		}
	}

	/**
	 * vfx, vfy become the focus change: old fx 200 and v.x=210500 give fx 210 and vfx 10.
	 */
	void setFocus(Vehicle v) {
		vfx = fx;
		vfy = fy;
		fx = v.x / SEG;
		fy = v.y / SEG;
		vfx = fx - vfx;
		vfy = fy - vfy;
	}

	void drawObjTile(G g, int line) {
		Image obj;
		int ix, iy, idx, px, py;
		
		// Starts two tiles left of sx so wide objects reaching into view are drawn; py is the
		// row's bottom edge.
		px = -fx + MainView.cx + (sx - 2) * SIZE;
		py = -fy + MainView.cy + (line + 1) * SIZE;
		iy = line;
		for (ix = sx - 2; ix <= ex; ix++) {
			idx = getTileObj(ix, iy);
			if (idx > 0 && idx <= tileImg[2].length) {
				obj = tileImg[2][idx - 1];
				// In TRANS mode these objects are clickable. They tint green while mousePos.z is
				// 1, and act when the pointer is released over the same cell that the previous
				// frame recorded as pressed.
				if (gameType == TRANS && ((idx == 45 || idx == 46)|| (idx >= 59 && idx <= 66))){
							if(isMouseRect(obj, px, py)){
								if(mousePos.z==1)
									g.drawImageGLColor(obj, px, py-obj.getHeight(), 0xFF00FF00);
								else{
									g.drawImageGL(obj, px, py, 36);
									if(clickedPos.x==ix&&clickedPos.y==iy&&clickedPos.z==1) {
										if(idx==45||idx==46){
											ArmActivity.goGoogleDownload(appLink[idx-45]);
											MainView.strAchievementOnResume = G.mC.getResources().getStringArray(R.array.achievement)[idx-45+5];
										}else {
											ArmActivity.goWebDialog("https://g.co/kgs/" +landmark[idx-59]);
											MainView.strAchievementOnResume = G.mC.getResources().getStringArray(R.array.achievement)[idx-59+7];
										}
									}

								}
								// Recorded each frame the pointer is over the object, for the
								// release check above.
								clickedPos.set(ix, iy, mousePos.z);
							} else
								g.drawImageGL(obj, px, py, 36);

				} else if (gameType == TRANS && ((idx >= 5 && idx <= 8))) {
					// Signal objects 5-8 show green only for the one matching StreetSignal; 84-87
					// follow bWalkSignal. Colours are ARGB.
					g.drawImageGLColor(obj, px, py - obj.getHeight(), idx == StreetSignal ? 0xFF00FF00:0xFFFF0000);
				} else if (gameType == TRANS && ((idx >= 84 && idx <= 87))) {
					g.drawImageGLColor(obj, px, py - obj.getHeight(), bWalkSignal ? 0xFF00FF00 : 0xFFFF0000);
				} else
					g.drawImageGL(obj, px, py, 36);
					
			}
			px += SIZE;
		}
	}

	/**
	 * left and bottom are the image's bottom-left corner; edges are excluded.
	 */
	boolean isMouseRect(Image img, int left, int bottom) {
		return (mousePos.x>left&&mousePos.x<left+img.getWidth() && mousePos.y<bottom && mousePos.y>bottom-img.getHeight());
	}

	int getDrawXPos(int px) {
		return px / SEG - fx + MainView.cx;
	}

	int getDrawYPos(int py) {
		return py / SEG - fy + MainView.cy;
	}

	void drawTile(G g) {
		int ix, iy, px, py, spx, idx;

		// Visible range with a margin: fx=500, cx=240 gives sx=(210)/50-1=3 and ex=(790)/50-1=14.
		sx = (fx - MainView.cx - SIZE) / SIZE - 1;
		sy = (fy - MainView.cy - SIZE) / SIZE - 1;
		ex = (fx + MainView.cx + SIZE) / SIZE - 1;
		ey = (fy + MainView.cy + SIZE) / SIZE - 1;
		roadSize = 0;
		px = -fx + MainView.cx + ex * SIZE;
		spx = px;
		py = -fy + MainView.cy + ey * SIZE;
		g.setBlend(false);
		// Drawn from bottom-right to top-left. Backgrounds are opaque, and cells with no valid
		// image, including those outside the grid, get image 100.
		for (iy = ey; iy >= sy; iy--) {
			for (ix = ex; ix >= sx; ix--) {

				if(getTileBase(0, ix, iy) > 9)
					roadSize++;

				idx = getTileBgImg(ix, iy);

				if (idx > 0 && idx <= tileImg[0].length) {

					g.drawImageGLSolid(tileImg[0][idx - 1], px, py);

				} else {
					g.drawImageGLSolid(tileImg[0][99], px, py);
				}

				px -= SIZE;
			}
			px = spx;
			py -= SIZE;
		}
		px = -fx + MainView.cx + ex * SIZE;
		spx = px;
		py = -fy + MainView.cy + ey * SIZE;
		g.setBlend(true);
		for (iy = ey; iy >= sy; iy--) {
			for (ix = ex; ix >= sx; ix--) {
				idx = getTileFgImg(ix, iy);
				if (idx > 0 && idx <= tileImg[1].length)
					g.drawImageGLSolid(tileImg[1][idx - 1], px, py);
				px -= SIZE;
			}
			px = spx;
			py -= SIZE;
		}
	}

	/**
	 * Upper floor over the range from the last drawTile; its road tiles are added to roadSize.
	 */
	void drawUpTile(G g) {
		int ix, iy, px, py, spx, idx;
		if (maparray[1] == null)
			return;
		px = -fx + MainView.cx + ex * SIZE;
		spx = px;
		py = -fy + MainView.cy + ey * SIZE;
		for (iy = ey; iy >= sy; iy--) {
			for (ix = ex; ix >= sx; ix--) {

				if(getTileBase(1, ix, iy) > 9)
					roadSize++;

				idx = getUpTileBgImg(ix, iy);
				if (idx > 0 && idx <= tileImg[0].length)
					g.drawImageGL(tileImg[0][idx - 1], px, py, 0);
				idx = getUpTileFgImg(ix, iy);
				if (idx > 0 && idx <= tileImg[1].length)
					g.drawImageGL(tileImg[1][idx - 1], px, py, 0);
				px -= SIZE;
			}
			px = spx;
			py -= SIZE;
		}
	}

	int getUpTileBgImg(int ix, int iy) {
		return (ix >= 0 && iy >= 0 && ix < x && iy < y ? (maparray[1][iy][ix] >> 8) & 0xFF : 0);
	}

	int getUpTileFgImg(int ix, int iy) {
		return (ix >= 0 && iy >= 0 && ix < x && iy < y ? (maparray[1][iy][ix] >> 16) & 0xFF : 0);
	}

	/**
	 * Row-major scan for the first cell with base t. The result is the shared tempPos, which the
	 * next call overwrites.
	 */
	public POS getPOSBaseTile(int t) {		
		for (tempPos.y = 0; tempPos.y < y; tempPos.y++)
			for (tempPos.x = 0; tempPos.x < x; tempPos.x++)
				if (getTileBase(0, tempPos.x, tempPos.y) == t) {
					return tempPos;
				}
		return null;
	}

	public int getTileBase(int level, float ix, float iy) {
		return (ix >= 0 && iy >= 0 && ix < x && iy < y ? maparray[level][(int)iy][(int)ix] & 0xFF : 0);
	}

	/**
	 * Looks l tiles away in heading d: d=2, l=3 reads ix+3.
	 */
	public int getTileBase(int level, float ix, float iy, int d, int l) {
	 	ix+=(_dx[d]*l);
	 	iy+=(_dy[d]*l);
		return (ix >= 0 && iy >= 0 && ix < x && iy < y ? maparray[level][(int) iy][(int) ix] & 0xFF : 0);
	}

	/**
	 * Bases 11-14 and 15-18 map to headings 0, 2, 4, 6. Other bases below 19, and cells outside
	 * the grid, give -1. Base 19 and above comes back negated, e.g. 25 gives -25.
	 */
	public int getTileDir(int level, float ix, float iy) {
		int i = -1, t;
		if (ix >= 0 && iy >= 0 && ix < x && iy < y) {
			t = maparray[level][(int)iy][(int)ix] & 0xFF;
			if (t == 11 || t == 15)
				i = 0;
			else if (t == 12 || t == 16)
				i = 2;
			else if (t == 13 || t == 17)
				i = 4;
			else if (t == 14 || t == 18)
				i = 6;
			else if (t == 10 || t < 19)
				i = -1;
			else
				i = -t;
		}
		return i;
	}

	boolean isPaused() {
		return bPause;
	}

	void pause() {
		bPause = true;
	}

	void resume() {
		bPause = false;
	}

	public int getTileBgImg( int ix, int iy) {
		return (ix >= 0 && iy >= 0 && ix < x && iy < y ? (maparray[0][iy][ix] & 0xFF00) >> 8 : 0);
	}

	public int getTileFgImg(int ix, int iy) {
		return (ix >= 0 && iy >= 0 && ix < x && iy < y ? (maparray[0][iy][ix] & 0xFF0000) >> 16 : 0);
	}

	public int getTileObj(int ix, int iy) {
		return (ix >= 0 && iy >= 0 && ix < x && iy < y ? (maparray[0][iy][ix] >> 24) & 0xFF : 0);
	}

	/**
	 * 50x36 tiles around the car's tile at 4 pixels each, with road (base above 9) in white. py
	 * steps before each row, so rows span 4 to 147 inside the 150-pixel panel.
	 */
	void drawMinimap(G g, Vehicle myCar) {
		int px = 0, py = 0;
		g.setAlpha(100);
		g.setColor(0);
		g.fillRect(0, 0, 200, 150);
		py = 0;

		g.setColor(0xFFFFFF);

		for (int j = myCar.sy - 18; j < myCar.sy + 18; j++) {
			py += 4;
			px = 0;
			for (int i = myCar.sx - 25; i < myCar.sx + 25; i++) {

				if(getTileBase(0, i, j) > 9)
					g.fillRect(px, py, 4, 4);

				px += 4;
			}
		}

	}

}
