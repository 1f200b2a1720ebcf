/*
 * Runs a scripted sequence stored as records in the loaded script, advancing an index through them
 * each time read() is called. Each record holds two variable-length strings, two 2-byte values and
 * an int; the first character of the first string picks the action. Actions register pending
 * checks on the player's car position or drift points, jump on event progress, show overlay
 * images, hold the car or set its control type, and spawn map items. A check that fires moves the
 * index to its target record, and draw() renders the current overlays.
 */
package velnerel.game.Taxi;

import java.util.ArrayList;

import velnerel.lib.G;
import velnerel.lib.Image;
import velnerel.lib.LoadScript;
import velnerel.lib.POS;
import velnerel.lib.Sound;

public class ScriptHandler extends LoadScript {
	Img img, imgMap;
	String str;
	ScenePLAY s;
	ArrayList<Check> chkList = new ArrayList<Check>();
	int x, y, z, loadIdx;

	public ScriptHandler(String fileName, ScenePLAY m) {
		super(fileName);
		s = m;
		loadIdx = 0;
	}

	/**
	 * Recycles both overlay bitmaps and drops pending checks; the script index is left as is.
	 */
	public void close() {
		chkList.clear();
		if (img != null) {
			img.img.recycle();
			img = null;
		}
		if (imgMap != null) {
			imgMap.img.recycle();
			imgMap = null;
		}
	}

	/**
	 * Only the first firing check is acted on and removed per call. Records returning -1 are
	 * consumed in one call; the first record returning 0 stops the loop and is read again next
	 * call, so an index past the end keeps returning 0.
	 */
	public int read() {

		int temp = chkList.size();
		for (int i = 0; i < temp; i++) {
			int t0 = chkList.get(i).chk();
			if (t0 >= 0) {
				loadIdx = t0;
				chkList.remove(i);
				break;
			}
		}

		while (true) {
			temp = readScript(loadIdx);
			if (temp >= 0) {
				return temp;
			}
			loadIdx++;
		}
	}

	/**
	 * Returns -1 to continue with the next record and 0 to stop, including for unknown action
	 * letters.
	 */
	int readScript(int idx) {
		if (getLength() > idx) {
			goOffset(idx);
			int spos = offset;
			skipVString();
			int vpos = offset;
			skipVString();
			int x = getByte2();
			int y = getByte2();
			int z = getInt();

			switch (read[spos]) {
			case 'c': // 강제 이동 or 명령
				if (read[spos + 1] == 'l') {
					s.map.setState(Map.CLEAR);
				} else {
					if (read[vpos] == 'r' && read[vpos + 1] == 'p') // rp : 리포인트 방향 유지
						chkList.add(new PosCheck(z, x, y, 0));
					else if (read[vpos] == 'd' && read[vpos + 1] == 'r') // dr : 주행 점수 이상 이동
						chkList.add(new DriftCheck(z, x));
					else
						chkList.add(new PosCheck(z, x, y, 1));
					return -1;
				}
				break;
			case 'i':
				if (read[spos + 1] == 'f') {
					if (read[vpos] == 'p' && read[vpos + 1] == 'g' && read[vpos + 2] == 'r') { // 이벤트 진행도 체크
						// When progress is enough, the jump target is stored and 0 returned, so
						// the next read() call resumes at record z.
						if (var_.progress >= x)
							loadIdx = z;
						else
							return -1;
						break;

					}
					return -1;
				} else {
					str = getVString(vpos).replace("imgen/", "img/");
					int imgType = z;
					// Type 0 uses screen coordinates; other types use tile units, so x=2, y=3
					// places it at (2*SIZE+25, 4*SIZE) on the map. A negative x removes the
					// overlay.
					if (imgType == 0) {
						if (img != null)
							G.recycle(img.img);
						if (x >= 0)
							img = new Img(Image.load(str), x, y);
						else
							img = null;
					} else {
						if (imgMap != null)
							G.recycle(imgMap.img);
						if (x >= 0) {
							imgMap = new Img(Image.load(str), Map.SIZE * x + 25, (y + 1) * Map.SIZE);
						} else
							imgMap = null;
					}
					return -1;
				}
			case 's':
				if (read[vpos] == 'd' && read[vpos + 1] == 'r') { // dr : hold car / set control type
					// x=1 holds the car, x=0 releases it, and x=3 releases it with control type 1.
					if (x == 1)
						s.bHoldCar = true;
					else {
						if (x > 1)
							var_.bControlType = x - 2;
						s.bHoldCar = false;
					}
				} else {
					s.map.popPos.x = x;
					s.map.popPos.y = y;
					s.map.addItem(s.map.popPos, z * 60);
				}
				return -1;
			}
		}
		return 0;
	}

	abstract class Check {
		int desPos;

		abstract int chk();
	}

	class PosCheck extends Check {
		POS pos = new POS();
		int type;

		PosCheck(int d, int x, int y, int t) {
			desPos = d;
			pos.x = x;
			pos.y = y;
			type = t;
		}

		/**
		 * Type 0 fires on reaching the tile; other types also need the car stopped.
		 */
		int chk() {
			if (s.map.myCar.sx == pos.x && s.map.myCar.sy == pos.y)
				if (type == 0)
					return desPos;
				else if (s.map.myCar.isStop()) {
					Sound.play(18, false);
					return desPos;
				}
			return -1;
		}
	}

	class DriftCheck extends Check {
		int tScore;
		int type;

		DriftCheck(int d, int x) {
			desPos = d;
			tScore = x;
		}

		/**
		 * A target of 0 waits for drift points to return to zero; otherwise points must strictly
		 * exceed the target.
		 */
		int chk() {
			if (tScore == 0) {
				if (s.map.driftPt == 0)
					return desPos;
			} else if (s.map.driftPt > tScore)
				return desPos;
			return -1;
		}
	}

	class Img {
		Image img;
		int x, y;

		Img(Image i, int px, int py) {
			this.img = i;
			x = px;
			y = py;
		}
	}

	public void draw(G g) {
		if (img != null)
			g.drawImageGL(img.img, img.x, img.y, 0);
		if (imgMap != null)
			g.drawImageGL(imgMap.img, imgMap.x - s.map.fx + MainView.cx + 25, imgMap.y - s.map.fy + MainView.cy,
					33);
	}
}
