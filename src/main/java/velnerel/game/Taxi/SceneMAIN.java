/*
 * The title hub draws the title picture with the app name and builds one button per label, stacked
 * at the screen centre. A button's event 1 calls select with that button's index. For free roam,
 * select sets the town's map statics and moves to scene 2; for time attack and event races, it
 * clears the menu selection and moves to scene 1 or 9; for options, it opens the options panel
 * over the hub.
 */
package velnerel.game.Taxi;

import android.graphics.Bitmap;

import velnerel.game.Taxi.GG.R;
import velnerel.lib.CtrlButton;
import velnerel.lib.G;
import velnerel.lib.MainViewT;
import velnerel.lib.Scene;
import velnerel.lib.Sound;

/**
 * The hub, scene 0: the title picture and a button for each mode: free roam in the town, time
 * attack (scene 1), event races (scene 9) and the options.
 */
public class SceneMAIN extends Scene {
	static final String TOWN = "town";
	static final String[] LABELS = { "Free roam", "Time attack", "Event races", "Options" };
	/**
	 * Button i's top is BT_TOP + i * BT_GAP, so the fourth button sits at 170 + 3 * 68 = 374,
	 * leaving 12 px between 56 px buttons.
	 */
	static final int BT_W = 260, BT_H = 56, BT_GAP = 68, BT_TOP = 170;

	Bitmap imgTitle;
	CtrlButton[] buttons = new CtrlButton[LABELS.length];

	public SceneMAIN() {
		MainViewT.bCanvasEnable = true;
		imgTitle = G.loadImg("img/title/t0.jpg");
		for (int i = 0; i < LABELS.length; i++) {
			final int mode = i;
			buttons[i] = new CtrlButton(MainViewT.cx - BT_W / 2, BT_TOP + i * BT_GAP, BT_W, BT_H) {
				@Override
				public void ctrlEvent(int event, int value) {
					if (event == 1)
						select(mode);
				}
			};
			buttons[i].setText(LABELS[i]);
			addCtrl(buttons[i]);
		}
	}

	/** 0 free roam, 1 time attack, 2 event races, 3 options. */
	void select(int mode) {
		switch (mode) {
		case 0:
			Map.gameType = Map.TRANS;
			Map.mapFileName = TOWN;
			// The town runs no race script.
			Map.trackName = TOWN;
			MainViewT.nextScene(2);
			break;
		case 1:
			var_.selCtlg = var_.selMenu = 0;
			MainViewT.nextScene(1);
			break;
		case 2:
			var_.selCtlg = var_.selMenu = 0;
			MainViewT.nextScene(9);
			break;
		case 3:
			// Only one options panel opens at a time, so a repeat tap while it is open does
			// nothing.
			if (isExist(CtrlOption.class) == null)
				addCtrl(new CtrlOption());
			break;
		}
	}

	@Override
	public void onLoaded() {
		Sound.playbg(R.raw.s00_title, true);
	}

	@Override
	public void draw(G g) {
		g.clearScreen(0xff303030);
		g.drawImage(imgTitle, 0, 0, 0);
		g.setFontSize(48);
		g.setFakeBoldText(true);
		g.setFontColor(0xff000000);
		// The name is drawn black 2 px lower right, then yellow on top, for a shadow.
		g.drawString(G.getString(R.string.app_name), MainViewT.cx + 2, 92, 3);
		g.setFontColor(0xffffc20e);
		g.drawString(G.getString(R.string.app_name), MainViewT.cx, 90, 3);
		g.setFakeBoldText(false);
	}

	@Override
	public void close() {
		super.close();
		if (imgTitle != null)
			imgTitle.recycle();
	}
}
