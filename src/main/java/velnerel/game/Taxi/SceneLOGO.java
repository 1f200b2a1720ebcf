/*
 * Shows the startup logo as a small state machine driven by nScene and advanced from draw() on
 * each frame. State 0 plays the intro sound on its first frame, paints the intro animation and
 * moves to state 2 about 2.2 seconds later. State 1 shows the rating image for 2 seconds only when
 * def.bKr is set; otherwise it falls into default. Default switches to scene 0 and starts sign-in.
 * A touch release advances nScene at once.
 */
package velnerel.game.Taxi;

import android.graphics.Bitmap;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.game.Taxi.GG.R;
import velnerel.lib.G;
import velnerel.lib.MainViewT;
import velnerel.lib.MathEx;
import velnerel.lib.Scene;
import velnerel.lib.Sound;
import velnerel.lib.Wipi_Ranking;

public class SceneLOGO extends Scene {
	Bitmap imgRate;
	int nScene, nAniTicker;
	long tmStart, lastTime;

	public SceneLOGO() {
		MainViewT.bCanvasEnable = true;
		imgRate = G.loadPng("img/allgr");
		nScene = 0;
		nAniTicker = 0;
		cx = MainViewT.w/2;
		// Centre used by drawFuzzyCircle, placed 73 pixels above the screen middle.
		cy = MainViewT.h/2-73;
		intro = new IntroVelnerel();
		intro.reset();
	}
	
	@Override
	public void close() {
		imgRate.recycle();
		super.close();
	}

	void next() {
	}

	Wipi_Ranking rank;

	IntroVelnerel intro;
	@Override
	public void draw(G g) {
		switch(nScene)
		{
			case -1:
				g.clearScreen(0xffffff);
			break;

			case 0:
				g.clearScreen(0xffffff);

				if(nAniTicker == 0)
				{
					g.setColor(0);
					// Sets the deadline once, on the first frame, so t below stays negative for
					// 2200 ms.
					tmStart = System.currentTimeMillis()+2200;
					Sound.playbg(R.raw.fx_intro, false);
				}

				long t = System.currentTimeMillis()-tmStart;

				nAniTicker++;
				intro.paint(g);
				if(t>0)
				{
					// Jumps to 2, so state 1 is reached only through touch() or changeShot(1).
					nScene = 2;
					tmStart = System.currentTimeMillis();
				}

			break;

			case 1:
				if(def.bKr)
				{
					g.clearScreen(0xffffff);
					g.drawImage(imgRate, MainViewT.cx, MainViewT.cy, 3);
					if(System.currentTimeMillis()-tmStart>2000)
						nScene ++;
					break;
				}
			// Reached from case 1 when def.bKr is false, and from state 2 or above. The return
			// skips resetClip.
			default:
				g.setColor(-1);
				MainViewT.nextScene(0);
				ArmActivity.mInstance.signIn(null);
			return;
		}
		
		
		g.resetClip();
	}

	final byte[] sin =
	{
		0,
		41,
		63,
		55,
		21,
		-21,
		-55,
		-63,
		-41
	};
	
	int cx, cy;
	public void drawFuzzyCircle(G g, int r1, int r2) {
		int x0 = 0, y0 = 0, x = 0, y = 0, x1 = 0, y1 = 0;
		int r = r1;

		g.setColor(8679140);
		
		// Random angle steps of 15 to 45 degrees make the vertex count vary from call to call. The
		// radius alternates between r1 and r2 at each vertex, which gives the jagged outline.
		for(int a = 0; a < 360; a += MathEx.rand(15, 45)) {
			r =((r==r1) ? r2 : r1);
			// Shifting right by 10 divides the product by 1024.
			x1 = (MathEx.cos(a) * r)>>10;
			y1 = (MathEx.sin(a) * r)>>10;
			if(a > 0)
				g.drawLine(cx + x, cy + y, cx + x1, cy + y1);
			else {
				x0 = x1;  y0 = y1;
			}
			x = x1;  y = y1;
		}

		// close the outline back to its first point
		g.drawLine(cx + x0, cy + y0, cx + x1, cy + y1);
	}

	@Override
	public void changeShot(int newScene) {
		// Negative values are ignored and keep the current state.
		if(newScene>=0)
			nScene = newScene;
	}

	public void ctrlEvent(int event) {}

	@Override
	public void key(int kind, int keyID) {}

	@Override
	public void touch(int type, int id, int x, int y) {
		// A release advances the scene without waiting for the timer.
		if(type==1)
			nScene ++;
	}
}
