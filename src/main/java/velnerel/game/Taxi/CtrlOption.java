/*
 * A modal options dialog centred on the screen, with two-choice menus for sound, control type and
 * auto acceleration, check boxes for traffic noise and video display, and a sign-in or sign-out
 * button. Each control takes its starting value from var_ after loadOption and writes changes back
 * into var_. The menus save at once, while the check boxes only change var_ and rely on the save
 * in close. Touching outside the dialog removes it, which leads to close, where the music,
 * video-ad and option settings are finally applied.
 */
package velnerel.game.Taxi;

import android.graphics.Bitmap;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.game.Taxi.GG.R;
import velnerel.lib.Ctrl;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlCheckButton;
import velnerel.lib.CtrlMenu;
import velnerel.lib.CtrlPopup;
import velnerel.lib.G;
import velnerel.lib.Scene;
import velnerel.lib.SimpleCallBack;
import velnerel.lib.Sound;

public class CtrlOption extends Ctrl {

	Bitmap bg;
	CtrlMenu[] cm = new CtrlMenu[4];
	String imgDir = "img/opt/";
	CtrlButton cb, checkBoxVideo, checkBoxNoise;
    /**
     * Keeps the video setting as loaded; close compares against it to tell whether video display
     * was turned back on.
     */
    boolean bShowVideo;

	CtrlOption() {
		this.x = MainView.cx - 180;
		this.y = MainView.cy - 189;
		this.w = 360;
		this.h = 378;

		// Rows are laid out by moving dY down after each control: by 45, 50, 62, 62 and 45 pixels.
		int dY = MainView.cy - 123 - 20;

		var_.loadOption();
        bShowVideo = var_.m_bVideoShow;

		bg = G.loadPng("img/opt/bg");

		cm[0] = new CtrlMenu(MainView.cx + 40, dY, 115, 46, 2, 1) {
			public void init() {
				this.getButton(0).setBaseImage(imgDir + "0_0.png");
				this.getButton(0).setFocusImage(imgDir + "0_1.png");
				this.getButton(1).setBaseImage(imgDir + "1_0.png");
				this.getButton(1).setFocusImage(imgDir + "1_1.png");
				this.bLock = true;
				// Choice 0 means sound on, which matches value == 0 in ctrlEvent.
				if (var_.bSnd)
					this.setSelect(0);
				else
					this.setSelect(1);
				alignButton();
			}

			public void ctrlEvent(int eventID, int value) {
				if (eventID == 1) {
					var_.bSnd = (value == 0);
					var_.saveOption();
					if (!var_.bSnd) {
						// Turning sound off also stops the music that is already playing.
						Sound.stopbg();
					}
				}
			}
		};
		dY += 45;

		checkBoxNoise = new CtrlCheckButton(MainView.cx - 110, dY, G.loadPng( imgDir + "sign_box" ),
				G.loadPng( imgDir + "signed" )) {
			public void ctrlEvent(int evt, int value) {
				// Copies the box state into var_ without saving; close saves it later.
				var_.m_bTrafficNoise = CtrlOption.this.checkBoxNoise.bFocus;
			}
		};
		checkBoxNoise.bFocus = var_.m_bTrafficNoise;
		checkBoxNoise.setText(G.mC.getString(R.string.strTrafficNoise));

		dY += 50;

		cm[1] = new CtrlMenu(MainView.cx + 40, dY, 115, 46, 2, 1) {
			public void init() {
				this.getButton(0).setBaseImage(imgDir + "2_0.png");
				this.getButton(0).setFocusImage(imgDir + "2_1.png");
				this.getButton(1).setBaseImage(imgDir + "3_0.png");
				this.getButton(1).setFocusImage(imgDir + "3_1.png");
				this.bLock = true;
				// The stored control type is used directly as the menu index.
				this.setSelect(var_.bControlType);
				alignButton();
			}

			public void ctrlEvent(int eventID, int value) {
				if (eventID == 1) {
					var_.bControlType = value;
					var_.saveOption();

				}
			}
		};
		dY += 62;

		cm[2] = new CtrlMenu(MainView.cx + 40, dY, 115, 46, 2, 1) {
			public void init() {
				this.getButton(0).setBaseImage(imgDir + "0_0.png");
				this.getButton(0).setFocusImage(imgDir + "0_1.png");
				this.getButton(1).setBaseImage(imgDir + "1_0.png");
				this.getButton(1).setFocusImage(imgDir + "1_1.png");
				this.bLock = true;
				// Choice 0 means auto acceleration on.
				if (var_.bAutoAccel)
					this.setSelect(0);
				else
					this.setSelect(1);
				alignButton();
			}

			public void ctrlEvent(int eventID, int value) {
				if (eventID == 1) {
					var_.bAutoAccel = (value == 0);
					var_.saveOption();

				}
			}
		};
		dY += 62;

		cb = new CtrlButton(MainView.cx + 40, dY,
				G.loadPng("img/opt/b1"), G.loadPng("img/opt/b0")) {
			@Override
			public void ctrlEvent(int evt, int value) {
				if (evt == 1) {
					// When signed out, the dialog closes and sign-in starts; when signed in, a
					// confirmation popup is shown first.
					if (!ArmActivity.isGameConnected()) {
						Scene.removeCtrl(CtrlOption.this);
						ArmActivity.mInstance.signIn(null);
					} else {
						Scene.addCtrl(new CtrlPopup(CtrlPopup.CANCELOK,
                                G.getString( R.string.common_google_play_services_enable_text,
                                            G.getString(R.string.strSaved))) {

                            @Override
                            public void onClick(int i) {
                                if (i == 1) {
                                    Scene.removeCtrl(CtrlOption.this);
                                    ArmActivity.mInstance.signOut(new SimpleCallBack() {
                                        @Override
                                        public void onResult(boolean bResult) {
                                            // After sign-out, returns to scene 0 unless that is
                                            // already the current scene.
                                            if (MainView.getCurrentScene() != 0)
                                                MainView.nextScene(0);
                                        }
                                    });
                                }
                            }

                        });
					}

				}
			}
		};
		// The label is chosen once, at construction, from the connection state at that moment.
		cb.setText(G.getString(ArmActivity.isGameConnected() ? R.string.strLogout
				: R.string.common_signin_button_text));
		cb.setTextMargin(0, -3);

		dY += 45;

		checkBoxVideo = new CtrlCheckButton(MainView.cx - 110, dY, G.loadPng( imgDir + "sign_box" ),
				G.loadPng( imgDir + "signed" )) {
			public void ctrlEvent(int evt, int value) {
				// This box is inverted: ticked means video is not shown.
				var_.m_bVideoShow = !CtrlOption.this.checkBoxVideo.bFocus;
			}
		};
		checkBoxVideo.bFocus = !var_.m_bVideoShow;
		checkBoxVideo.setText(G.mC.getString(R.string.var39));
	}

	@Override
	public void draw(G g) {
		// Dims the whole screen behind the dialog.
		g.clearScreen(0xa0000000);
		g.setAlpha(255);
		g.drawImage(bg, MainView.cx, MainView.cy, 3);

		for (int i = 0; i < 3; i++) {
			cm[i].draw(g);
		}
		cb.draw(g);
        checkBoxVideo.draw(g);

		checkBoxNoise.draw(g);

	}

	@Override
	public void close() {
		if (!var_.bSnd) {
			Sound.stopbg();
		}

        // Reward ads are set up again only when video was switched from off to on in this dialog;
        // switching it off only saves the setting.
        if ( var_.m_bVideoShow ) {
            if ( var_.m_bVideoShow != bShowVideo ) {
                var_.saveVideoAd();
                ArmActivity.mInstance.initializeRewardAds(false);
            }
        } else {
            var_.saveVideoAd();
        }
		var_.saveOption();
		super.close();
	}

	@Override
	public boolean point(int evt, int id, int px, int py) {
		if (this.isBound(px, py)) {
			for (int i = 0; i < 3; i++) {
				cm[i].point(evt, id, px, py);
			}
			cb.point(evt, id, px, py);
            checkBoxVideo.point(evt, id, px, py);
			checkBoxNoise.point(evt, id, px, py);

			return true;
		}
		// A touch outside the dialog dismisses it; touches are always consumed.
		Scene.removeCtrl(this);
		return true;
	}

    @Override
    public void ctrlEvent(int eventID, int value) {

    }
}
