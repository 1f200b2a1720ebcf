/*
 * A pause dialog holding a five-row menu whose choices resume play, repair or reload, open
 * options, open help, or end the run through map.sp.bClose. The second entry depends on
 * Map.gameType: transport games get a paid repair and refuel, and other modes reload the scene.
 * During a transport chase, amIAllowed blocks both repairing and leaving, and offers the traffic
 * fine instead.
 */
package velnerel.game.Taxi;

import android.graphics.Bitmap;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.game.Taxi.GG.R;
import velnerel.lib.Ctrl;
import velnerel.lib.CtrlMenu;
import velnerel.lib.CtrlPopup;
import velnerel.lib.G;
import velnerel.lib.MainViewT;
import velnerel.lib.Scene;

public class CtrlPauseMenu extends Ctrl {
	Map map;

	CtrlMenu menuGame;
	Bitmap bmpPause;

	@Override
	public void close() {
		if (bmpPause != null) {
			bmpPause.recycle();
			bmpPause = null;
		}
		menuGame.close();
		super.close();
	}

	public CtrlPauseMenu(Map m) {
		this.map = m;

		menuGame = new CtrlMenu(MainViewT.cx - 160, MainViewT.cy - 140, 320,
				300, 1, 5) {
			@Override
			public void init() {
				for (int i = 0; i < 5; i++) {
					switch (i) {
					case 1:
						if (Map.gameType != Map.TRANS) {
							this.getButton(i).setBaseImage("img/ps/5.png");
							this.getButton(i).setFocusImage("img/ps/5f.png");
						} else {
							this.getButton(i).setBaseImage(
									"img/ps/" + String.valueOf(i) + ".png");
							this.getButton(i).setFocusImage(
									"img/ps/" + String.valueOf(i) + "f.png");
						}
						break;
					default:
						this.getButton(i).setBaseImage(
								"img/ps/" + String.valueOf(i) + ".png");
						this.getButton(i).setFocusImage(
								"img/ps/" + String.valueOf(i) + "f.png");
						break;
					}
				}
				alignButton();

				// In time-attack and drift modes, reloading is hidden during a test run or once a
				// lap is done; in transport mode, repair is hidden when there is nothing to pay
				// for.
				if (Map.gameType == Map.TIMEATTACK || Map.gameType == Map.DRIFT) {
					if (ScenePLAY.bTestRun || map.myCar.log.nLap > 0) {
						getButton(1).bDisable = true;
						getButton(1).bHide = true;
					}
				} else if (Map.gameType == Map.TRANS) {
					// Integer division drops small gaps: a fuel deficit of 999 is priced at 0.
					int fuelprice = (var_.maxFuel - var_.fuel) / 1000;
					int repairPrice = (var_.maxHull - var_.hull)
							* (var_.level + 9) / 10000;
					if( fuelprice + repairPrice == 0  ) {
						getButton(1).bDisable = true;
						getButton(1).bHide = true;
					}
				}
			}

			@Override
			public void ctrlEvent(int evt, int nOptions) {
				if (evt == 1) {
					switch (nOptions) {
					case 0:
						Scene.removeCtrl(CtrlPauseMenu.this);
						break;
					case 1:
						if (Map.gameType == Map.TRANS) {
	                        // Repair is refused before progress reaches 3.
	                        if ( var_.progress <3 ) {
	                            Scene.addCtrl(new CtrlPopup(CtrlPopup.OK, G.mC.getString(R.string.var9 )));
	                            return;
	                        }
	                        if( amIAllowed() )
	                        	proceedRepair();
	                        break;
						}
						MainViewT.reloadScene();
						break;
					case 2:
						Scene.addCtrl(new CtrlOption());
						break;
					case 3:
						ArmActivity.goWebDialog(G.getString( R.string.help_url ));
						break;
					case 4:
						if( amIAllowed() )
							map.sp.bClose = true;
						break;

					}
				}
			}
		};

		bmpPause = G.loadPng("img/ps/bg");

	}

	/**
	 * During a transport chase, shows the fine popup and returns false; confirming the popup ends
	 * the chase through onCaught. Otherwise returns true.
	 */
	boolean amIAllowed() {
		if (Map.gameType == Map.TRANS && Passenger.map.bChase) {
			Scene.addCtrl(new CtrlPopup( CtrlPopup.IMAGE | CtrlPopup.CANCELOK, "img/ui/m18.png",
					G.getString(R.string.var44, "" + var_.getTrafficFine() + " Gold") + "\n* " + G.getString(R.string.tip10 ) ) {
				@Override
				public void onClick(int sel) {
					super.onClick(sel);
					if( sel == 1) {
						Passenger.map.onCaught(null);
					}
				}
			});

			return false;
		}
		return true;

	}

	void proceedRepair() {
		int fuelprice = (var_.maxFuel - var_.fuel) / 1000;
		int repairPrice = (var_.maxHull - var_.hull)
				* (var_.level + 9) / 10000;
		// Worked example: at level 5, with 2500 fuel and 3000 hull missing, fuel costs 2, repair
		// costs 3000*14/10000 = 4, the onsite fee is min(1000, 140) = 140, and the total is 146.
		int onsiteFee = Math.min(1000, var_.level * 10 + 90);
		final int total = fuelprice + repairPrice + onsiteFee;
		Scene.addCtrl(new CtrlPopup( CtrlPopup.CANCELOK,
				G.getString(R.string.tip16) + G.getString(R.string.var35) +"\n"
						+ G.getString(R.string.strExpense, fuelprice,
								repairPrice, onsiteFee, total)) {
			@Override
			public void onClick(int i) {
				if (i == 1) {
					// Gold must exceed the total, so a player with exactly enough gold is refused
					// with popup 10.
					if (total < var_.getGold()) {
						var_.addGold(-total);
						var_.hull = var_.maxHull;
						var_.fuel = var_.maxFuel;
						Passenger.map.setPopupNumber(-total,
								Traffic.FontColor.Gold);
						Scene.removeCtrl(CtrlPauseMenu.this);
					} else {
						MainView.simplePopup(10);
					}
				}
			}
		});
	}

	public void ctrlEvent(int evt, int value) {
	}

	@Override
	public boolean point(int act, int id, int px, int py) {
		// Every touch goes to the menu, and the menu's return value decides whether it is
		// consumed.
		return menuGame.point(act, id, px, py);
	}

	@Override
	public void draw(G g) {
		g.drawImage(bmpPause, MainViewT.cx, MainViewT.cy, 3);
		menuGame.draw(g);
	}

}
