/*
 * Runs the time-attack and drift track selection screen: two tabs pick a catalog script, a scroll
 * menu lists its tracks, and the chosen track's details, medal counts and server ranking are
 * shown. prepareTrackList loads a catalog script and rebuilds the track buttons, and
 * setSelectTrack reads one track's record from that same script into the shared Map, Lap and var_
 * state. Starting a race fetches rankings, downloads up to nine ghost files one after another,
 * then switches to scene 2. When the scene is shown again after a race, onLoaded pays the medal
 * rewards, updates the per-track medal record and refreshes the selection.
 */
package velnerel.game.Taxi;

import android.graphics.Bitmap;

import java.util.Arrays;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.game.Taxi.GG.MSStoreProxy;
import velnerel.game.Taxi.GG.R;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlMenu;
import velnerel.lib.CtrlPopup;
import velnerel.lib.CtrlScrollMenu;
import velnerel.lib.CtrlTextBox;
import velnerel.lib.FileTransfer;
import velnerel.lib.G;
import velnerel.lib.Gcanvas;
import velnerel.lib.LoadScript;
import velnerel.lib.MS_RMS;
import velnerel.lib.MainViewT;
import velnerel.lib.Scene;
import velnerel.lib.SimpleCallBack;
import velnerel.lib.Sound;
import velnerel.lib.Wipi_Ranking;
import velnerel.lib._ranker;

public class SceneTIMEATTACK extends Scene {
	LoadScript ls = new LoadScript();
	
	/**
	 * Open flag per track position in the current catalog; prepareTrackList clears it and the
	 * under menu's init fills it.
	 */
	boolean[] bOpen = new boolean[20];
	Bitmap img[] = new Bitmap[5];
	Bitmap imgMedals[]  = new Bitmap[3];
	
	CtrlTextBox ctb;
	CtrlButton btnStart;
	CtrlButton btnTestPlay;
	CtrlNetwork cn;
	CtrlMenu undermenu;
	CtrlMenu topmenu;
	CtrlButton btnBuy;
	
	Bitmap trackImg;
	static String strMapTitle = "";
	/**
	 * Bronze, silver and gold counts (indices 0 to 2) for the selected track, loaded by
	 * setSelectTrack and read by startRace, onLoaded and drawTrackInfo; being static, every
	 * instance shares it.
	 */
	static int[] nMedals = new int[3];
	
	MSStoreProxy.InAppResult onPurchaseDone = new MSStoreProxy.InAppResult() {
		
		@Override
		public void onPurchased(MSStoreProxy purchase, boolean bSuccess) {
			var_.onGeneralPurchaseDone(purchase, strMapTitle, bSuccess);
			
			// A successful purchase only unlocks the track if openWithVelneRel accepts the key;
			// the menu is rebuilt so the button gets its open images, and reselecting refreshes
			// the start button text.
			if (bSuccess)
			if (var_.openWithVelneRel(Map.trackName + "_" + Map.gameType)) { 
				bOpen[var_.selMenu] = true;
				Sound.play(14, false);
				
				undermenu.init();
				reselectTrack();
			}
		}
	};
	
	SceneTIMEATTACK() {
		MainViewT.bCanvasEnable = true;		
		
		img[0] = G.loadImg("img/title/t0.jpg");
		img[1] = G.loadPng("img/ta/e0");
		img[2] = G.loadPng("img/ta/e1");
		img[3] = G.loadPng("img/grg/e4");
		img[4] = G.loadPng("img/grg/e7");
		for (int i = 0; i < 3; i++) imgMedals[i] = G.loadPng("img/race/t" + i);
		
		addCtrl(cn = new CtrlNetwork(CtrlNetwork.RANKING));
		
		// A fresh record is uploaded only when the player is logged in and the race was not a free
		// test run; the target path puts the file under the track's folder with the player id
		// added.
		if (var_.bNewRecord)
		if (var_.bLogged)
		if (!ScenePLAY.bTestRun) {
			// upload newly recorded race to server
			String src  = var_.strMapKey + "_.gcd" + ".ms";
			String dst = Map.trackName + "/" + var_.strMapKey + "_" + var_.id + ".gcd" + ".ms";
			FileTransfer.uploadFile(src, dst, new FileTransfer.FileTransferResult() {
			
				@Override
				public boolean nextFile(int nTransferredBytes, boolean bResult) {
					if (!bResult) MainViewT.simplePopup(27);
					return false;
				}
			});
		}
		
		var_.clearGhosts();
		
		addCtrl(topmenu = new CtrlMenu(172, 0, 456, 75, 2, 1) {
			@Override public void init() {
				bLock = true;
				for (int i = 0; i < 2; i++) {
					getButton(i).setFocusImage("img/ta/ta" + i + ".png");
				}
				// The two buttons are the catalog tabs; clicking tab id loads catalog id and moves
				// the selection back to its first track.
				setSelect(0);
				
				alignButton();
			}
			
			@Override public void ctrlEvent(int event, int id) {
				if (event == 1) {
					prepareTrackList(id);
					var_.selMenu = 0;
					setSelectTrack(0);
				}
			}
		});
		
		// back button
		addCtrl(new CtrlButton(MainViewT.w - 130, 0, null, "img/title/bc.png", 130, 76, 0) {
			@Override public void init() {
			}
			
			@Override public void ctrlEvent(int event, int id) {
				if (event == 1) {
					SceneTIMEATTACK.this.onBackPressed();
				}
			}
		});

		addCtrl(ctb = new CtrlTextBox(310, 114, 240, 148, ""));
		
		btnStart = new CtrlButton(540 - 110, 270, G.loadPng("img/ta/btn"), G.loadPng("img/ta/btn1")) {
			@Override public void init() {
			}
			
			@Override public void ctrlEvent(int event, int id) {
				if (event == 1) {
					var_.bNewRecord = false;
					var_.bQualified = false;
					// A locked track offers a purchase popup instead of a race; choosing button 1
					// starts in-app item 6, whose result comes back through onPurchaseDone.
					if (!bOpen[var_.selMenu])
						Scene.addCtrl(new CtrlPopup(CtrlPopup.CANCELBUY,
								G.getString(R.string.var37, strMapTitle)) {
							@Override
							public void onClick(int id) {
								if (id == 1) {				
									var_.processInApp(6,  onPurchaseDone);
								}
							}
						});
					else 
						startRace(false);
				}
			}
		};
		btnStart.setTextMargin(0, -8);
		addCtrl(btnStart);
		
		btnTestPlay = new CtrlButton(540 - 250, 270, G.loadPng("img/ta/btn"), G.loadPng("img/ta/btn1")) {
			@Override public void init() {
			}
			
			@Override public void ctrlEvent(int event, int id) {
				// Test play asks for confirmation and then shows a reward ad; the free race starts
				// only if the ad reports success.
				if (event == 1) {
					addCtrl(new CtrlPopup(CtrlPopup.NOYES,
							ArmActivity.mInstance.getString(R.string.var41, strMapTitle)) {
						@Override
						public void onClick(int id) {
							if (id == 1) {
								ArmActivity.mInstance.showRewardAD(new SimpleCallBack() {
									
									@Override
									public void onResult(boolean bResult) {
										if (bResult)
											startRace(true);
									}
								});
							}
						}
					});
				}
			}
		};
		btnTestPlay.setTextMargin(0, -8);
		btnTestPlay.setText(G.getString(R.string.strAdsPlay));
		addCtrl(btnTestPlay);
		
		// The leaderboard button is added only if the Google API client is already connected when
		// the scene is built.
		if (ArmActivity.mInstance.mGoogleApiClient.isConnected())
		addCtrl(new CtrlButton(725, 105, G.loadPng("img/ui/m21")) {
			@Override
			public void ctrlEvent(int event, int id) {
				if (event == 1) {
					ArmActivity.mInstance.showLeaderboard(G.getString(R.string.leaderboard_victory));
				}
			}
		});
		
		// Coming back from a scene other than 0, the saved catalog and track are restored
		// directly; from scene 0 the stored tab is clicked instead.
		if (MainViewT.getPrevScene() != 0) {
			topmenu.setSelect(var_.selCtlg);
			prepareTrackList(var_.selCtlg);
			setSelectTrack(var_.selMenu);
		} else
			topmenu.performClick(var_.selCtlg);
	}
	
	@Override public void close() {
		if (trackImg != null) trackImg.recycle();
		G.recycle(img);
		G.recycle(imgMedals);
		undermenu.close();
		ctb.close();
	}
	
	@Override public boolean onBackPressed() {
		MainViewT.nextScene(0);
		return true;
	}
	
	/**
	 * A medalPrize from 0 to 2 names the medal just won (2 is gold); it is set back to -1 at the
	 * end so the reward cannot be paid twice.
	 */
	@Override public void onLoaded() {
		// A test run never earns medals, experience or velnerel.
		if (ScenePLAY.bTestRun) {
			var_.medalPrize = -1;
			ScenePLAY.bTestRun = false;
		}
		if (var_.medalPrize >= 0) {
			int prize = var_.calcChallengeBonus(var_.medalPrize, var_.selMenu);
			if (prize > 0) {
				if (var_.bLogged) {
					// calculate exp
					final int[] expPrize = {500, 1000, 3000};
					var_.addExp(expPrize[var_.medalPrize]);
					
					// calculate bonus velnerel
					prize >>= nMedals[var_.medalPrize] / 10;
					if (prize > 0) {
						var_.addVelnerel(prize);
						if (var_.medalPrize == 2) { // gold medal
							ArmActivity.mInstance.UnlockAchievement(G.getString(R.string.achievement_newbie_racer));
							ArmActivity.mInstance.IncrementAchievement(G.getString(R.string.achievement_pro_racer), 1);
							ArmActivity.mInstance.IncrementAchievement(G.getString(R.string.achievement_legendary_racer), 1);
						}
						ArmActivity.mInstance.submitEvent(G.getString(R.string.event_earned_velnerel_by_winning_the_race), prize);
						
						Scene.addCtrl(new CtrlPopup(CtrlPopup.IMAGE | CtrlPopup.OK, "img/race/t" + var_.medalPrize + ".png",
								G.getString(R.string.var21, prize)));
					}
					
					var_.saveUserData();
					
					// update medal record 
					++nMedals[var_.medalPrize];
					MS_RMS file = new MS_RMS();
					if (file.open(var_.strMapKey + "_rec", true)) {
						file.writeIntArray(nMedals);
						file.close();
					}
					
					// Rebuilding the menu re-checks the unlock rule, since more golds here can
					// open the next track.
					undermenu.init();
				}
			}
			var_.medalPrize = -1;
		}
		
		setSelectTrack(var_.selMenu);
		
		final int nMedalCount = countTotalGoldMedals();
		if (nMedalCount > 0) ArmActivity.mInstance.UpdateLeaderBoard(G.getString(R.string.leaderboard_victory), nMedalCount);
		
		// An empty player id means no account yet, so a popup offers to open registration.
		if (var_.id.equals(""))
			addCtrl(new CtrlPopup(CtrlPopup.NOYES, G.getString(R.string.var19)) {
				@Override
				public void onClick(int id) {
					if (id == 1) {
						Scene.addCtrl(new CtrlNetwork(CtrlNetwork.REG));
					}
				}
			});
	}

	void reselectTrack() {
		setSelectTrack(var_.selMenu);
	}
	
	/**
	 * Returns the gold count saved for the track at script position mid in the current catalog. It
	 * moves the shared script cursor, so callers must seek again before reading any more track
	 * fields.
	 */
	int checkMedalCount(int mid) {
		int[] nMedals = new int[3];
		ls.goOffset(mid);
	
		MS_RMS file = new MS_RMS();	
		if (file.open(ls.getVString() + "_" + var_.selCtlg + "_rec", false)) {
			file.readIntArray(nMedals);
			file.close();
		}
		
		return nMedals[2];
	}
	
	int nTotalGoldMedals = 0;
	/**
	 * Sums the gold counts held in the twelve save files at indices 11 to 22 of
	 * SaveFile.rms_files; a file that fails to open adds nothing.
	 */
	int countTotalGoldMedals() {
		nTotalGoldMedals = 0;
		int[] nMedals = new int[3];
		MS_RMS file = new MS_RMS();
		
		for (int i = 11; i < 23; ++i) {
			if (file.open(SaveFile.rms_files[i], false)) {
				file.readIntArray(nMedals);
				file.close();
				
				nTotalGoldMedals += nMedals[2];
			}
		}
		
		return nTotalGoldMedals;
	}
	
	/**
	 * Reads the track record in the order the script stores it: track name, title, map file name,
	 * lap count, time limit, a score limit only in catalog 1, then the description. Changing that
	 * order would shift every later field. The map key is the track name plus "_" plus the catalog
	 * number.
	 */
	void setSelectTrack(int id) {
		var_.selMenu = id;
		ls.goOffset(id);
		Map.trackName = ls.getVString();
		var_.strMapKey = Map.trackName + "_" + var_.selCtlg;
		if (var_.selCtlg == 0) Map.gameType = Map.TIMEATTACK;
		else Map.gameType = Map.DRIFT;
		var_.clearGhosts();
		
		strMapTitle = ls.getVUTF8();
		String str = strMapTitle;
		Map.mapFileName = ls.getVString();
		
		trackImg = G.loadPng("img/cs/" + Map.mapFileName);
		
		// A lap count of zero or less in the script is raised to 1.
		var_.lap = Math.max(1, ls.getInt());
		var_.limitTime = ls.getInt();
		if (var_.selCtlg == 1) 
			 var_.limitScore = ls.getInt();
		else var_.limitScore = 0;
		
		Lap.hiScore = var_.getHiScore(var_.strMapKey);
		str += "\n\n" + ls.getVUTF8();
		
		// After a new record the cleared state is checked and the ranking is asked for with the
		// new best score; otherwise it is asked for with 0.
		if (var_.bNewRecord && var_.bLogged) {
			MainView.cq.checkClear(2, var_.selCtlg, var_.selMenu);
			// check ranking again
			if (var_.bLogged) {
				cn.getRank(var_.strMapKey, var_.selCtlg, Lap.hiScore);
				var_.saveGetPrice();
			}
		} else cn.getRank(var_.strMapKey, var_.selCtlg, 0);
		
		var_.getMedal = 0;
		var_.bNewRecord = false;
		
		MS_RMS file = new MS_RMS(); 	
		if (file.open(var_.strMapKey + "_rec", false)) {
			file.readIntArray(nMedals);
			file.close();
		} else Arrays.fill(nMedals, 0);
		
		ctb.setString(str);
		
		undermenu.setSelect(id);
		// The test play button is shown only for locked tracks.
		btnTestPlay.bHide = bOpen[id];
		btnStart.setText(G.getString(bOpen[id] ? R.string.strPlay : R.string.strUnlock));
	}
	
	/**
	 * The lap target is the catalog's limit for a free run or the player's own best otherwise, but
	 * a nonzero score held by the server for the player replaces either one.
	 */
	void startRace(boolean bFreePlay) {
		ArmActivity.ShowWait(true);		
		
		_ranker myrank = cn.rank(0);
		
		ScenePLAY.bTestRun = bFreePlay;
		if (bFreePlay) {
			Lap.hiScore = var_.selCtlg == 1 ? var_.limitScore : var_.limitTime;
		} else Lap.hiScore = var_.getHiScore(var_.strMapKey);
		
		if (myrank != null)
		if (myrank.nScore != 0)
		if (Lap.hiScore != myrank.nScore)
			Lap.hiScore = myrank.nScore;
		
		var_.clearGhosts();
		new Wipi_Ranking().getRace(var_.strMapKey, var_.id, var_.selCtlg, nMedals[2], new Wipi_Ranking.Response() {
			
			@Override
			public void onClose(Wipi_Ranking rankObj) {
				// With more than one ranking entry, ghosts are downloaded before the race starts;
				// otherwise the wait is hidden and either an error popup (-102 has its own
				// message) or the race scene follows.
				if (rankObj.nReadRank > 1)
					loadGhosts(rankObj.RankList);
				else {
					ArmActivity.ShowWait(false);
					if (rankObj.getResult() < 0)
						Scene.addCtrl(new CtrlPopup(CtrlPopup.OK,
								ArmActivity.mInstance.getString(rankObj.getResult() == -102 ? R.string.var102 : R.string.var103)));
					else MainViewT.nextScene(2);
				}
			}
		});
	}
	
	/**
	 * Downloads the ghost of ranking entry 1, then chains further downloads through the same
	 * callback while ft.nReadRank climbs to 9, skipping empty names and ghosts already present.
	 * Returning true from nextFile keeps the chain going; a failed download or the end of the list
	 * goes straight to the race scene with the ghosts loaded so far.
	 */
	void loadGhosts(_ranker[] RankList) {
		var_.clearGhosts();
		
		final FileTransfer ft = new FileTransfer();
		
		ft.nReadRank = 1;
		String src  = Map.trackName + "/" + var_.strMapKey + "_" + RankList[1].strName + ".gcd" + ".ms";
		String dst = var_.strMapKey + "_" + RankList[1].strName + ".gcd" + ".ms";
		
		ft.download(src, dst, new FileTransfer.FileTransferResult() {

			@Override
			public boolean nextFile(int nTransferredBytes, boolean bResult) {
				if (bResult) {
					String strName = RankList[ft.nReadRank].strName;
					var_.addGhost(strName);
					ArmActivity.showBriefMsg(strName + " " + G.getString(R.string.hello));
					Sound.play(4, false);
					
					while (++ft.nReadRank < 10) {				
						String nextName = RankList[ft.nReadRank].strName;
						if (nextName != null) {
							if (!var_.isExist(nextName)) {
								String src  = Map.trackName + "/" + var_.strMapKey + "_" + nextName + ".gcd" + ".ms";
								String dst = var_.strMapKey + "_" + nextName + ".gcd" + ".ms";
								ft.download(src, dst, this);
								return true;
							}
						}
					}
					ArmActivity.ShowWait(false);
					MainViewT.nextScene(2);
					
					return false;
				}
				
				ArmActivity.ShowWait(false);
				MainViewT.nextScene(2);
				
				return false;
			}
			
		});
	}
	
	/**
	 * Switches to catalog mtype: the previous script is closed, script "talist" plus mtype is
	 * opened, and the under menu is replaced by one with a button for each track in it.
	 */
	void prepareTrackList(int mtype) {
		
		var_.selCtlg = mtype;
		if (ls != null) ls.close();
		ls = new LoadScript("talist" + mtype);
		Arrays.fill(bOpen, false);
		
		replaceCtrl(undermenu, undermenu = new CtrlScrollMenu(
				0, MainViewT.h - 119, MainViewT.w,
				61, ls.getLength(), false) {
			@Override public void init() {
				// Local images used only to build the buttons, and recycled once all are made; the
				// 173x61 bitmaps in bfImg are handed to the buttons and kept.
				Bitmap[] img = new Bitmap[4];
				img[0] = G.loadPng("img/grg/e21");
				img[1] = G.loadPng("img/grg/e22");
				img[3] = G.loadPng("img/grg/e7");
				
				final Bitmap[] bfImg = new Bitmap[2];
				for (int i = 0; i < ls.getLength(); ++i) {
					ls.goOffset(i);
					
					CtrlButton cb = getButton(i);
					Gcanvas tg;
					
					bfImg[0] = Bitmap.createBitmap(173, 61, Bitmap.Config.ARGB_8888);
					tg = new Gcanvas(bfImg[0]);
					tg.drawImage(img[0], 0, 0, 0);
					cb.bDisable = false;
					
					bOpen[i] = false;
					
					String strName = ls.getVString();
					String strKey = strName + "_" + var_.selCtlg;
					var_.getHiScore(strKey);
						
					String str = ls.getVUTF8();
					
					img[2] = G.loadPng("img/cs/" + ls.getVString());
					// A track is open if it is first in the list, was bought, or the track before
					// it holds at least five golds; checkMedalCount moves the script cursor, so it
					// runs only after this track's fields are read.
					if (i == 0 || var_.isOpenedWithVelneRel(strKey) ||
							checkMedalCount(i - 1) >= 5) {
						bOpen[i] = true;
						tg.setFakeBoldText(true);
						tg.setFontSize(20);
						tg.setFontColor(0);
						// The name is drawn twice, black and then white two pixels up and left, to
						// give it a shadow; the focus image repeats this on the other background.
						tg.drawString(str, 86, 28, 3);
						tg.setFontColor(0xffffffff);
						tg.drawString(str, 84, 26, 3);
						tg.setFakeBoldText(false);
						cb.setBaseImage(bfImg[0]);
						
						bfImg[1] = Bitmap.createBitmap(173, 61, Bitmap.Config.ARGB_8888);
						tg.setBuffer(bfImg[1]);
						tg.drawImage(img[1], 0, 0, 0);
						tg.setFakeBoldText(true);
						tg.setFontColor(0);
						tg.drawString(str, 86, 28, 3);
						tg.setFontColor(0xffffffff);
						tg.drawString(str, 84, 26, 3);
						tg.setFakeBoldText(false);
						
						cb.setFocusImage(bfImg[1]);
					} else {
						tg.drawImage(img[3], 84, 32, 3);
						cb.setBaseImage(bfImg[0]);
					}
				}
				
				bLock = true;
				G.recycle(img);
				alignButton();
			}
			
			@Override public void ctrlEvent(int event, int id) {
				if (event == 1) {
					setSelectTrack(id);
				}
			}
			
		});
		undermenu.setSelect(0);
	}
	
	@Override
	public void draw(G g) {
		Sound.playbg(R.raw.s02_bg0, true);
		
		g.drawImage(img[0], 0, 0, 0);
		g.drawImage(img[1], 0, 0, 0);
		g.drawImageSize(img[3], 290, 102, 510, 254);
		
		if (var_.bLogged) {
			drawRankingList(g, 5, 102);
			
			// While any popup is open nothing new is started here; a level-up popup comes before
			// saving changed records, and saving waits until no wait indicator is showing.
			if (isExist(CtrlPopup.class) == null) { 
				if (var_.bLvup) {
					var_.bLvup = false;
					Sound.play(13, false);
					MainViewT.simplePopup(30);
				} else if (MS_RMS.bModified)
				if (!ArmActivity.isWaiting())
					ArmActivity.mInstance.saveDefault();
			}
		}
		
		var_.drawExpBar(g, 262, 76);
		var_.drawManaBar(g, 418, 76);
		
		drawTrackInfo(g, 600, 115);
		
		MainView.theInstance.drawTip(g);
	}
	
	public void drawRankingList(G g, int x, int y) {	
		g.setFontSize(18);
		g.drawImage(img[2], x, y, 0);
		// Rows 1 to 5 are the top rankers, 33 pixels apart; drift (catalog 1) shows raw scores,
		// other catalogs show times. Entry 0 is the player's own rank, drawn in the footer.
		for (int i = 1; i < 6; ++i) {
			_ranker r = cn.rank(i);
			if (r != null) {
				if (var_.selCtlg == 1) 
					 g.drawString(String.valueOf(r.nScore), x + 45, y + 6 + i * 33, 0);
				else var_.drawTimeString(g, r.nScore, x + 45, y + 6 + i * 33);
				var_.drawID(g, r.strName, x + 105, y + 6 + i * 33, 170);
			}
		}
		
		_ranker r = cn.rank(0);
		if (r != null) {
			g.drawString(G.getString(R.string.strRank) + " " + r.nRank, x + 15, y + 216, 0);
			String strScore;
			if (var_.selCtlg == 1) strScore = String.valueOf(r.nScore);
			else strScore = var_.getTimeString(r.nScore);
			g.drawString(G.getString(R.string.strBestLap) + " " + strScore, x + 280, y + 216, 8);
		}
		
		cn.drawStatus(g, x + 146, y + 128);
	}
	
	public void drawTrackInfo(G g, int x, int y) {
		g.drawImageSize(trackImg, x + 10, y, 120, 120);
		
		g.setFontSize(18);
		g.setFontColor(0xffffffff);
		int yy = y + 90;
		g.drawString(ArmActivity.mInstance.getString(R.string.TotalLap, var_.lap), x + 180, yy, 8);
		
		yy += 20;
		g.drawString(G.getString(R.string.limitTime) + " " + var_.getTimeString(var_.limitTime), x + 180, yy, 8);
		
		yy += 20;
		if (var_.selCtlg == 1)
			g.drawString(G.getString(R.string.limitScore) + " " + String.format("%,d", var_.limitScore), x + 180, yy, 8);
	
		// draw medals
		int dx = 30;
		yy += 85;
		// Medals are drawn gold first, leftmost and largest (scale 0.7, then 0.6 and 0.5), 60
		// pixels apart; a count of 10 or more shows MAX instead of the number.
		for (int i = 2; i >= 0; --i) {
			final float fRate = 0.5f + i * 0.1f;
			g.drawImageScale(imgMedals[i], x + dx, yy - 3, fRate, fRate, 33);
			
			if (nMedals[i] >= 10) {
				g.setFontSize(16);
				g.setFakeBoldText(true);
				g.setFontColor(0);
				g.drawString("MAX", x + dx + 1, yy + 1, 3);
				g.setFontColor(0xff8000);
				g.drawString("MAX", x + dx, yy, 3);
				g.setFakeBoldText(false);
			} else var_.lvNum.drawNumber(g, nMedals[i], x + dx, yy - 20, 3);
			dx += 60;
		}
	}
	
	@Override
	public void touch(int event, int id, int tx, int ty) {
	}
}
