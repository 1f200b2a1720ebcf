package velnerel.game.Taxi;

import android.content.Context;

import java.util.ArrayList;

import velnerel.lib.G;
import velnerel.lib.MainViewT;
import velnerel.lib.Scene;
import velnerel.lib.Timer;

/**
 * The game's view: loads what the scenes read before they run and makes the scenes by number
 * (the start scene SceneLOGO, 0 the hub, 1 time attack, 2 the drive, 9 event races).
 */
public class MainView extends MainViewT {
	public static MainView theInstance;
	/** The running quest, shown in the town and counted by the modes. */
	public static CtrlQuest cq;
	/** Achievement unlocked when the activity comes back from a landmark's link. */
	public static String strAchievementOnResume;

	/** How long each tip of drawTip stays, in ms. */
	static final int TIP_MS = 4000;
	/** Tips show until this level (the level the traffic law starts at). */
	static final int TIP_LEVEL = 10;
	String[] tips;

	public MainView(Context c) {
		super(c);
		theInstance = this;
		reloadData();
		var_.init();
		// The quest reads the event stars loaded above.
		cq = new CtrlQuest();
		tips = loadTips();
	}

	/** (Re)reads the saved records: options, player, car, event stars, ads choice, quest. */
	public static void reloadData() {
		var_.loadOption();
		var_.loadUserData();
		var_.loadCar();
		var_.loadZoneData();
		var_.loadVideoAd();
		if (cq != null)
			cq.loadData();
	}

	@Override
	protected Scene createScene(int n) {
		switch (n) {
		case -1:
			return new SceneLOGO();
		case 0:
			return new SceneMAIN();
		case 1:
			return new SceneTIMEATTACK();
		case 2:
			return new ScenePLAY();
		case 9:
			return new SceneTUTORIAL();
		}
		return null;
	}

	/** The list screens' tips: strings tip0..tip9 that exist (tip10, tip16 belong to the pause menu). */
	static String[] loadTips() {
		ArrayList<String> l = new ArrayList<String>();
		Context c = G.mC;
		for (int i = 0; i < 10; i++) {
			int id = c.getResources().getIdentifier("tip" + i, "string", c.getPackageName());
			if (id != 0)
				l.add(c.getString(id));
		}
		return l.toArray(new String[l.size()]);
	}

	/** A beginner's tip on a bar at the bottom of a list screen, changing every TIP_MS. */
	public void drawTip(G g) {
		if (tips.length == 0 || var_.level >= TIP_LEVEL)
			return;
		String tip = tips[Timer.getFrame(0, tips.length - 1, TIP_MS)];
		g.setColor(0x80000000);
		g.fillRect(0, h - 34, w, 34);
		g.setFontSize(16);
		g.setFontColor(0xffffffff);
		g.drawString(tip.trim(), cx, h - 17, 3);
	}
}
