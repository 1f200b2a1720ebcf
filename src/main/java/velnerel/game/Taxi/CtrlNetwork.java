/*
 * A translucent panel that, in REG mode, collects a user name and registers it over a Wipi_Ranking
 * connection, and in RANKING mode fetches ranking lists by kind. Work is paced by nCnt, a step
 * counter that draw advances once per frame through doRegisterStep or doRankingStep. A value of 0
 * means idle, a button or getRank moves it to 1, and step 3 polls until the connection reports end
 * of data. Other screens read results through rank, getResult and drawStatus. Closing is deferred:
 * bClose is set, and the next draw releases resources and removes the panel.
 */
package velnerel.game.Taxi;

import android.graphics.Bitmap;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.game.Taxi.GG.R;
import velnerel.lib.Ctrl;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlEditText;
import velnerel.lib.CtrlPopup;
import velnerel.lib.G;
import velnerel.lib.MainViewT;
import velnerel.lib.Scene;
import velnerel.lib.Wipi_Ranking;
import velnerel.lib._ranker;

public class CtrlNetwork extends	Ctrl {
	CtrlEditText cet;
	CtrlButton[] cb;
	Bitmap upImg;
	int nCnt = 0;

	int stat = 0;
	String strID;
	String[] strText;
	boolean bClose = false;

	/**
	 * Caches ranking connections by kind, so getRank reuses an earlier request instead of sending
	 * it again.
	 */
	Hashtable<String, Wipi_Ranking> ranks = new Hashtable<String, Wipi_Ranking>();

	public static final int REG = 2;
	public static final int RANKING = 3;

	public CtrlNetwork(int _stat) {
		super();
		this.strID = "";
		x = 10;
		y = 0;
		w = MainView.w - 20;
		h = 219;
		setStat(_stat);
	}

	private Wipi_Ranking wr = null;

	@Override
	public void close() {
		if (wr != null) {
			wr.disconnect();
			wr = null;
		}
		if (upImg != null) {
			upImg.recycle();
			upImg = null;
		}
		if (cet != null) {
			cet.close();
			cet = null;
		}
		if (cb != null) {
			for (int i = 0; i < cb.length; i++) {
				cb[i].close();
			}
			cb = null;
		}
	}

	/**
	 * Returns null while no connection exists or when entry i has no positive rank.
	 */
	public _ranker rank(int i) {
		if (wr == null || wr.RankList[i].nRank <= 0)
			return null;
		return wr.RankList[i];
	}

	/**
	 * 0 stands for no connection yet, and drawStatus shows the spinning sync icon for it.
	 */
	public int getResult() {
		return wr == null ? 0 : wr.getResult();
	}

	/**
	 * Releases everything the previous mode created before switching; only REG builds the input
	 * widgets.
	 */
	private void setStat(int _stat) {
		this.close();
		bClose = false;
		nCnt = 0;
		if (_stat == REG) {
			this.initRegister();
		}
		stat = _stat;
	}

	/**
	 * Returns true when the name must be rejected: it contains one of the listed path or quote
	 * characters, or it fails the charset round trip.
	 */
	private boolean checkString(String strID) {
		String[] strCheck = { ",", "*", "\"", "'", "\\", "/", "|", "?", ":",
				"<", ">" };
		for (String s : strCheck) {
			if (strID.indexOf(s) >= 0) {
				return true;
			}
		}

		if (!testCharset(strID)) {
			return true;
		}
		return false;
	}

	/**
	 * True only when the text survives encoding and decoding unchanged in both EUC-KR and UTF-8;
	 * if either charset is unsupported, bResult stays false and the name is rejected.
	 */
	private boolean testCharset(String subject) {
		boolean bResult = false;
		try {
			byte[] bData = subject.getBytes("euc-kr");
			String chkStr_euckr = new String(bData, 0, bData.length, "euc-kr");
			bData = subject.getBytes("utf-8");
			String chkStr_utf8 = new String(bData, 0, bData.length, "utf-8");

			if (subject.compareTo(chkStr_euckr) == 0
					&& chkStr_euckr.compareTo(chkStr_utf8) == 0) {
				bResult = true;
			}
		} catch (UnsupportedEncodingException e1) {
		}

		return bResult;
	}

	/**
	 * Step 1 validates, step 2 sends the registration and step 3 waits for the reply; a finished
	 * or failed step returns 0, so the buttons work again.
	 */
	private int doRegisterStep(int n) {
		switch (n) {
		case 1:
			strID = cet.getString();
			// Byte length uses the platform default charset, so a multi-byte name reaches the 25
			// limit sooner; a name of 2 or fewer characters, such as "ab", is rejected.
			if (strID == null || strID.getBytes().length > 25
					|| strID.length() <= 2) {
				MainViewT.simplePopup(16);
				n = 0;
			} else if (checkString(strID)) {
				MainViewT.simplePopup(17);
				n = 0;
			} else {
				ArmActivity.ShowWait(true);
				n++;
			}
			break;
		case 2:
			wr = new Wipi_Ranking();
			wr.idreg(strID, wr.getDeviceID());
			n++;
			break;
		case 3:
			if (wr.fState == Wipi_Ranking.STATE_END_OF_DATA) {
				ArmActivity.ShowWait(false);
				switch (wr.getResult()) {
				case -2:
					MainViewT.simplePopup(12);
					break;
				// Result -1 is the success path here: the login is stored and the scene is
				// rebuilt.
				case -1:
					var_.bLogged = true;
					var_.id = strID.trim();
					var_.pass = "";
					var_.saveUserData();
					MainView.reloadScene();
					break;
				default:
					Scene.addCtrl(new CtrlPopup(CtrlPopup.OK, G
							.mC
							.getString(wr.getResult() == -102 ? R.string.var102
									: R.string.var103)));
					break;
				}
				n = 0;
				this.closeWipi();
			}
			break;
		}
		return n;
	}

	/**
	 * Steps 1 and 2 only let frames pass, because getRank has already sent the request; step 3
	 * returns to idle once the data has arrived.
	 */
	private int doRankingStep(int n) {
		switch (n) {
		case 1:
			n++;
			break;
		case 2:
			n++;
			break;
		case 3:
			if (wr.fState == Wipi_Ranking.STATE_END_OF_DATA) {
				n = 0;
				this.closeWipi();
			}
			break;
		}
		return n;
	}

	public void drawStatus(G g, int x, int y) {
		switch (this.getResult()) {
		case -102:
			g.drawImage(var_.bmpRepair, x, y, 3);
			break;
		case -10:
			g.drawImage(var_.bmpDisconnect, x, y, 3);
			break;
		case 0:
			g.save();
			// One full turn per second: at 250 ms past the second the icon is rotated 90 degrees.
			// Other results draw nothing.
			long l = System.currentTimeMillis() % 1000;
			g.rotate((float) l * 360.0f / 1000.0f, x, y);
			g.drawImage(var_.bmpSync, x, y, 3);
			g.restore();
			break;
		}
	}

	@Override
	public void draw(G g) {
		// Carries out the close that the cancel button requested.
		if (bClose) {
			this.close();
			Scene.removeCtrl(this);
			return;
		}
		switch (stat) {
		case REG:
			g.setColor(0xb0000000);
			g.fillRect(x, y, w, h);
			g.setAlpha(255);
			g.drawImage(upImg, x, y, 0);
			g.setFontColor(0xffffffff);
			g.setFontSize(20);
			g.drawString(G.getString(R.string.strUserName), 20, 71, 0);
			if (strText != null) {
				g.setFontSize(16);
				for (int i = 0; i < strText.length; i++) {
					g.drawString(strText[i], 25, 132 + i * 18, 0);
				}
			}
			for (int i = 0; i < 2; i++) {
				cb[i].draw(g);
			}
			cet.draw(g);
			// Registration advances by one step for each drawn frame.
			nCnt = this.doRegisterStep(nCnt);
			break;
		case RANKING:
			nCnt = this.doRankingStep(nCnt);
			break;
		}
	}

	/**
	 * Leaves wr in place so that rank and getResult keep reading the finished result.
	 */
	private void closeWipi() {
		wr.disconnect();
		wr.fState = Wipi_Ranking.STATE_IDLE;
	}

    @Override
    public void ctrlEvent(int evt, int value) {

    }

    public void getRank(String strKind, int t, int c) {
		// Ignored unless the panel is in RANKING mode, idle and logged in; a cached kind only
		// switches wr to that connection, with no new request and no step.
		if (stat == RANKING && nCnt == 0 && var_.bLogged) {
			if (ranks.containsKey(strKind)) {
				wr = ranks.get(strKind);
				return;
			}
			wr = new Wipi_Ranking();
			ranks.put(strKind, wr);
			wr.getRank(strKind, var_.id, t, c);
			nCnt = 1;
		}
	}

	private void initRegister() {
		upImg = G.loadPng("img/title/l1");
		strText = G.getMultiString(G.getString(R.string.reg), 500, 15);
		cet = new CtrlEditText(130, 60, 300, 55);
		cet.setString("");
		cb = new CtrlButton[2];
		cb[0] = new CtrlButton(650, 55,
				G.loadPng("img/title/b1"), G.loadPng("img/title/b1f")) {
			@Override
			public void ctrlEvent(int evt, int value) {
				if (evt == 1) {
					hideFocus();
					// Starts registration only when no step is running, so repeated taps don't
					// send the request twice.
					if (CtrlNetwork.this.nCnt == 0)
						CtrlNetwork.this.nCnt++;
				}
			}
		};
		cb[1] = new CtrlButton(650, 110, G.loadPng("img/title/b2"),
				G.loadPng("img/title/b2f")) {
			@Override
			public void ctrlEvent(int evt, int value) {
				if (evt == 1) {
					hideFocus();
					// Close is only flagged here; the next draw carries it out.
					if (CtrlNetwork.this.nCnt == 0)
						CtrlNetwork.this.bClose = true;
				}
			}
		};
	}

	@Override
	public boolean point(int act, int id, int px, int py) {
		// While closing, every touch is consumed.
		if (bClose)
			return true;
		switch (stat) {
		case REG:
			if (isBound(px, py)) {
				if (cet != null)
					cet.point(act, id, px, py);
				if (cb != null) {
					for (int i = 0; i < cb.length; i++)
						cb[i].point(act, id, px, py);
				}
			}
			// REG is modal, so touches are consumed even outside the panel; other modes pass them
			// on.
			return true;
		}
		return false;
	}

}
