package velnerel.game.Taxi;

import velnerel.lib.G;
import velnerel.lib.MainViewT;

/**
 * The logo animation under SceneLOGO (drawn with Canvas on white): a taxi-yellow sign drops in
 * and fades in, then its black-and-white check band runs in from the left; the whole takes
 * LENGTH ms and holds its last frame while SceneLOGO keeps the logo up.
 */
public class IntroVelnerel {
	static final int LENGTH = 2000;
	static final int SIGN_W = 220, SIGN_H = 120, CHECK = 20;
	long tStart;

	public void reset() {
		tStart = System.currentTimeMillis();
	}

	public void paint(G g) {
		int t = (int) Math.min(LENGTH, Math.max(0, System.currentTimeMillis() - tStart));
		int cx = MainViewT.w / 2, cy = MainViewT.h / 2;
		// First half: the sign falls 60 px into place while fading in.
		int half = LENGTH / 2;
		int p = Math.min(t, half);
		int left = cx - SIGN_W / 2, top = cy - SIGN_H / 2 - 60 * (half - p) / half;
		g.setAlpha(255 * p / half);
		g.setColor(0xffffc20e);
		g.drawRoundRect(left, top, SIGN_W, SIGN_H, 18, 18);
		// Second half: the check band fills from the left.
		if (t > half) {
			int cells = (SIGN_W / CHECK) * (t - half) / half;
			int by = top + SIGN_H / 2 - CHECK;
			for (int i = 0; i < cells; i++)
				for (int r = 0; r < 2; r++) {
					g.setColor(((i + r) & 1) == 0 ? 0xff000000 : 0xffffffff);
					g.fillRect(left + i * CHECK, by + r * CHECK, CHECK, CHECK);
				}
		}
		g.setAlpha(255);
	}
}
