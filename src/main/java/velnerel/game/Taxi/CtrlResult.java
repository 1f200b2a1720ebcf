/*
 * Shows the end-of-ride result panel, using distance, fuel and damage copied from the Traffic map
 * when it is built. A top row shows those run costs. Below it are two reward columns: the normal
 * one and a premium one that raises the price by half after a rewarded ad. Either button sets
 * bClear. The next draw call then reports achievements and the leaderboard, calls goalPassenger
 * and removes the panel.
 */
package velnerel.game.Taxi;

import android.graphics.Bitmap;
import android.graphics.Paint;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.game.Taxi.GG.R;
import velnerel.lib.Ctrl;
import velnerel.lib.CtrlButton;
import velnerel.lib.G;
import velnerel.lib.MainViewT;
import velnerel.lib.Scene;
import velnerel.lib.SimpleCallBack;
import velnerel.lib.Sound;

public class CtrlResult extends Ctrl {
	Traffic map;
	/**
	 * Slots 0, 1, 3 and 4 load img/q1, q2, q4 and q5; slot 2 loads img/ui/m11, and slots 5 and 6
	 * load img/wm4 and img/wm5.
	 */
	Bitmap image[]=new Bitmap[7];
	float runlength=0, runGas=0, runDmg=0;
	boolean bPerfectClear = false;
	boolean bClear = false;
	CtrlResult(Traffic traffic) {
		map = traffic;
		// The ride counts as perfect when the map reports the passenger was not upset; only then
		// does the clear sound play and the second reward get paid.
		bPerfectClear = map.isPassengePissedOff() == false;
		
		// 맵에서 누적한 길이, 기름 등을 가져온다.
		runlength = map.nRun;
		runGas = map.nRunGas;
		runDmg = map.nRunDmg;
		x = MainViewT.cx - 234;	y = MainViewT.cy - 139;
		w = 467;		h = 288;
		if (bPerfectClear)
			Sound.play(14, false);
		
		for (int i = 0; i < image.length; i++) {
			if (i == 2) 		image[i] = G.loadPng("img/ui/m11");
			else if (i >= 5)	image[i] = G.loadPng("img/wm"+(i-1));
			else 				image[i] = G.loadPng("img/q"+(i+1));
		}

		
		// Only sets the flag; the payout and removal happen in the next draw call.
		cb1 = new CtrlButton(0, 0, 150,50) {
			public void ctrlEvent(int event, int val) {
				if (event == 1)
					bClear = true;
			}
		};
		cb1.setText(G.getString(R.string.strReward));

		
		cb2 = new CtrlButton(0, 0, 150,50) {
			public void ctrlEvent(int event, int val) {
				if (event == 1)
					ArmActivity.mInstance.showRewardAD(new SimpleCallBack() {
						@Override
						public void onResult(boolean result) {
							if( result ) {
								if (bPerfectClear) {
									var_.addVelnerel(map.price / 1776);
									ArmActivity.mInstance.submitEvent(
											G.getString(R.string.event_earned_velnerel__by_safe_driving), 
											map.price / 1776);
								}
								map.price *= 1.5f;
							}
							bClear = true;
						}
					});
			}
		};
		cb2.setText(G.getString(R.string.strReward) + "(+50%)");
	}
	
	CtrlButton cb1, cb2;
	public void close() {
		if (cb1 != null)
			cb1.close();
		if (cb2 != null)
			cb2.close();
		G.recycle(image);
		System.gc();
	}
	
	// 거리	기름	 수리비
	int drawRunInfo(G g, int x, int y) {
		// Returns the height used, 43 + 40 = 83 beyond the start, so draw can stack the reward
		// panels below.
		int nY = y, w = this.w;
		
		g.setColor(0x80000000);
		g.drawRoundRect(x + 13, y + 13, w - 12, 73, 10, 10);
		g.setColor(0xff808080);
		g.drawRoundRect(x + 3, y + 3, w - 12, 73, 10, 10);
		
		y += 10;
		g.setFontColor(0xffffffff);
		g.setFontSize(24);
		g.drawString2(G.getString(R.string.strChoose), w / 2 + x, y, 1);

		x += 10;	w -= 20;
		y += 33;
		{
			g.setFontSize(24);
			g.setColor(0xffffffff);
			g.drawImage(image[3], x,  y - 4);
			g.drawString2(String.format("%.1f Km", runlength / 2500000.0f), x + 40, y, 4);
			x += w/3;
			g.drawImage(image[5], x,  y);
			g.drawString2(String.format("%d G", (int)-runGas/1000), x + 40, y, 4);
			x += w/3;
			g.drawImage(image[6], x,  y);
			g.drawString2(String.format("%d G", (int)-(runDmg*(var_.level+9)/10000.0f)), x + 40, y, 4);
			y += 40;
		}
		
		return y - nY;
	}
	
	// 포섭률	코인	마나스톤
	void drawReward(G g, int x, int y, boolean bPremium) {
		// The shown price adds the drift values to map.price. The premium column computes the
		// bonus before scaling by 1.5, in the same order as the ad callback.
		int price = map.price + map.driftCnt + map.driftPt, mnstn = 0;
		int h = this.h - (y - this.y);
		g.drawPaint.setStyle(Paint.Style.FILL);

		g.setColor(0x80000000);
		g.drawRoundRect(x + 13, y + 13, w/2 - 12, h - 12, 10, 10);

		g.setColor(bPremium ?  0xff0970ab : 0xff075b8b);
		g.drawRoundRect(x + 3, y + 3, w/2 - 12, h - 12, 10, 10);

		g.setColor(0xffffffff);
		if (bPremium) {
			if (bPerfectClear) {
				mnstn = price / 1776;
			}
			price *= 1.5f;
			cb2.setPos(x + w/4 - cb2.w/2, y + h - cb2.h - 26);
			cb2.draw(g);
			
			g.drawImageAngle(
					image[4],
					cb2.x + cb2.w,
					cb2.y,
					45,
					3);
		} else {
			cb1.setPos(x + w/4 - cb1.w/2, y + h - cb1.h - 26);
			cb1.draw(g);
			g.setColor(0xff808080);
		}
		
		
		x += 10;
		y += 10;

		g.setFontSize(24);
		g.setColor(0xffffffff);
		g.drawImage(image[2], x + 6,  y-3);
		// Example: price 1000 with maxExp 5000 shows "+0.50 %", and the coin line shows +10, which
		// is price / 100.
		g.drawString2(String.format("+%.2f %%", (float)price*2.5f/var_.maxExp), x + 40, y, 4);
		y += 35;
		g.drawImage(image[0], x,  y);
		g.drawString2("+" + price/100, x + 40, y, 4);
		y += 35;
		g.drawImage(image[1], x,  y);
		g.drawString2("+" + mnstn, x + 40, y, 4);
	}
	
	public void draw(G g) {
		// The flag is cleared before goalPassenger runs and the panel then removes itself, so this
		// reporting happens once.
		if (bClear) {
			if(bPerfectClear) {
				ArmActivity.mInstance.IncrementAchievement(
						G.getString(R.string.achievement_skilled_taxi_driver), 
						1);
				ArmActivity.mInstance.IncrementAchievement(
						G.getString(R.string.achievement_master_taxi_driver), 
						1);
				ArmActivity.mInstance.IncrementAchievement(
						G.getString(R.string.achievement_newbie_taxi_driver), 
						1);
			}
			ArmActivity.mInstance.UpdateLeaderBoard(
					G.getString(R.string.leaderboard_passenger_score), 
					map.price/100);
			
			bClear = false;
			map.goalPassenger();
			Scene.removeCtrl(this);
			return;
		}
		int x = this.x, y = this.y;

		y += drawRunInfo(g, x, y);

		drawReward(g, x, y, false);
		// The right half holds the premium column.
		drawReward(g, x + w / 2, y, true);
	}
	public void ctrlEvent(int event, int value) {
	}
	@Override
	public boolean point(int type, int idPointer, int px, int py) {
		return cb1.point(type, idPointer, px, py) ||
		cb2.point(type, idPointer, px, py);
	}
}
