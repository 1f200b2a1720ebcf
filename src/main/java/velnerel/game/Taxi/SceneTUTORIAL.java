/*
 * Runs the tutorial track-select screen: category tabs, a scrolling track list built from the
 * "tulist"+category script, a track info panel, an online ranking with ghost toggles, and a start
 * button that only proceeds when the track is unlocked. The constructor builds the controls and
 * calls prepareMapListMenu, which replaces undermenu and fills bOpen. onLoaded then calls
 * setSelectTrack, which seeks the selected record in ls, loads Map and var_ state from it and
 * requests the ranking through cn. Both methods depend on the same ls script, so
 * prepareMapListMenu must run before any setSelectTrack call.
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
import velnerel.lib.Sound;
import velnerel.lib._ranker;

public class SceneTUTORIAL extends Scene {
	Bitmap trackImg;
	CtrlMenu undermenu;
	String strMapTitle="";

	/**
	 * Script for the current category's track list. prepareMapListMenu replaces it, and both the
	 * list builder and setSelectTrack seek records in it by track index.
	 */
	LoadScript ls=new LoadScript();
	/**
	 * Unlock flag per track index in the current category, filled while the list tiles are built;
	 * the start button reads bOpen[var_.selMenu].
	 */
	boolean[] bOpen=new boolean[20];

	Bitmap img[]=new Bitmap[5];
	Bitmap imgMedal[] = new Bitmap[4];
	Bitmap imgLv;

	CtrlTextBox ctb;
	CtrlNetwork cn;
	CtrlMenu menuGhost;
	int ftIdx=0;

	SceneTUTORIAL() {
		MainViewT.bCanvasEnable=true;
		img[0]=G.loadImg("img/title/t0.jpg");
		imgLv=G.loadPng("img/ui/m11");
		addCtrl(cn=new CtrlNetwork(CtrlNetwork.RANKING));

		// After a new record while logged in, the local ghost file is uploaded to a per-track
		// folder and named with the user id; only a failed upload gives feedback (popup 27).
		if (var_.bNewRecord&&var_.bLogged) {
			MainView.cq.checkClear(2, var_.selCtlg+3, var_.selMenu);
			
			String src=Map.trackName+"_"+Map.gameType+"_"+".gcd"+".ms";
			String dst=Map.trackName+"/"+Map.trackName+"_"+Map.gameType+"_"+var_.id+".gcd"+".ms";

			FileTransfer.uploadFile(src, dst, new FileTransfer.FileTransferResult() {
				public boolean nextFile(int filesize, boolean bResult) {
					if (!bResult)
						MainViewT.simplePopup(27);
					return false;
				}
			});
		}
		// Five ghost toggles, one per ranking row. It is never passed to addCtrl, so draw and
		// touch feed it by hand.
		menuGhost=new CtrlMenu(220,142  ,80,160, 1,5) {
			public void init() {
				bLock=true;
				for (int i=0; i<5; i++) {
					getButton(i).setBaseImage("img/ta/ghost.png");
					getButton(i).setFocusImage("img/ta/ghostf.png");
				}
				alignButton();
			}

			public void ctrlEvent(int event, int val) {
				if (event == 1) {
					String strName;
					// Button val maps to rank val+1 because rank 0 is the player's own entry,
					// drawn separately at the bottom of the ranking.
					_ranker r = cn.rank(val+1);
					if (r != null) {
						strName = r.strName;
						// Focus after the click means the toggle was just turned on, so the ghost
						// is downloaded; turning it off removes that ghost.
						if (getButton(val).bFocus) {
							String src=Map.trackName+"/"+Map.trackName+"_"+Map.gameType+"_"+strName+".gcd";
							String dst=Map.trackName+"_"+Map.gameType+"_"+strName+".gcd";
							FileTransfer.downloadZip(src, dst, new FileTransfer.FileTransferResult() {
								public boolean nextFile(int filesize, boolean bResult) {
									if (!bResult)
										SceneTUTORIAL.addCtrl(new CtrlPopup(CtrlPopup.OK, G.getString(R.string.var27)));
									else {
										// A successful transfer of zero bytes means the server has
										// no ghost, so the button is unfocused to match.
										if (filesize > 0) {
											var_.addGhost(strName);
											ArmActivity.showBriefMsg(strName+" "+G.getString(R.string.hello));
											Sound.play(4,false);
										}else {
											ArmActivity.showBriefMsg(strName+"'s Ghost is not found.");
											Sound.play(25,false);
											getButton(val).bFocus=false;
										}
									}
									return false;
								}
							});
						} else {
							Sound.play(0,false);
							var_.removeGhost(strName);
						}
					} else {
						// Empty ranking slot: the toggle is reverted because there is no ghost to
						// load.
						Sound.play(25,false);
						getButton(val).bFocus = false;
					}
				}
			}
		};
		menuGhost.bMultiSelect = true;
		var_.clearGhosts();

		img[1]=G.loadPng("img/ta/t0");
		img[2]=G.loadPng("img/ta/e1");
		img[3]=G.loadPng("img/grg/e4");
		img[4]=G.loadPng("img/grg/e7");
		for(int i=0;i<imgMedal.length;i++){
			if(i == 3)
				imgMedal[i] = G.loadPng("img/md4");
			else 
				imgMedal[i] = G.loadPng("img/md"+i);
		}
		// Category tabs. Picking one rebuilds the track list and selects its first track.
		addCtrl(new CtrlMenu(172,0,456,76 ,3,1) {
			public void init() {
				bLock=true;
				for (int i=0; i<3; i++) {
					getButton(i).setFocusImage("img/ta/tb"+i+".png");
				}
				setSelect(var_.selCtlg);
				alignButton();
			}

			public void ctrlEvent(int event, int val) {
				if (event == 1) {
					prepareMapListMenu(val);
					var_.selMenu=0;
					setSelectTrack(0);
				}
			}
		});
		addCtrl(new CtrlButton(MainViewT.w-130,0, null,"img/title/bc.png", 130,76, 0) {
			public void ctrlEvent(int event, int val) {
				if (event == 1)
					SceneTUTORIAL.this.onBackPressed();
			}
		});
		
		addCtrl(ctb=new CtrlTextBox(310,114, 240,148, ""));
		addCtrl(new CtrlButton(409,270, G.loadPng("img/ta/start"), G.loadPng("img/ta/start1")) {
			public void init(){}
			public void ctrlEvent(int event, int val) {
				if (event == 1) {
					hideFocus();
					// A locked track offers in-app item 6; onPurchaseDone then unlocks
					// var_.strMapKey, which setSelectTrack set for this track.
					if (!bOpen[var_.selMenu]) {
						SceneTUTORIAL.addCtrl(new CtrlPopup(CtrlPopup.CANCELBUY, ArmActivity.mInstance.getString(R.string.var37, strMapTitle)) {
							public void onClick(int val) {
								if (val==1) {
									var_.processInApp(6, onPurchaseDone);
								}
							}
						});
					} else {
						MainViewT.nextScene(2);
					}
				}
			}
		}
		);
		
		// Only the list is built here; the track itself is selected in onLoaded.
		prepareMapListMenu(var_.selCtlg);
	}

	public void close() {
		G.recycle(img);
		G.recycle(imgMedal);
		// trackImg stays null until setSelectTrack runs, hence the check.
		if(trackImg != null) trackImg.recycle();
		if(imgLv != null) imgLv.recycle();
		
		menuGhost.close();
		undermenu.close();
	}

	public boolean onBackPressed() {
		MainViewT.nextScene(0);
		return true;
	}

	public void onLoaded() {
		// A non-negative medalPrize is a pending reward: gold = (medalPrize+1)*100*(selCtlg+1),
		// e.g. medal 2 in category 1 gives 3*100*2 = 600. Resetting it to -1 pays it once.
		if (var_.medalPrize>=0) {
			int gold=(var_.medalPrize+1)*100*(var_.selCtlg+1);
			addCtrl(new CtrlPopup(CtrlPopup.IMAGE | CtrlPopup.GOLD | CtrlPopup.OK,"img/md"+var_.medalPrize+".png", ArmActivity.mInstance.getString(R.string.var20 , gold) ));
			var_.addGold(gold);
			var_.saveUserData();
			var_.medalPrize=-1;
		}
		setSelectTrack(var_.selMenu);
		// An empty id means no account yet, so registration is offered.
		if (var_.id.equals("")) {
			addCtrl(new CtrlPopup(CtrlPopup.NOYES, G.getString(R.string.var19) ) {
				public void onClick(int val) {
					if (val==1)
						SceneTUTORIAL.addCtrl(new CtrlNetwork(CtrlNetwork.REG));
				}
			});
		}
	}

	/**
	 * Reads record idx field by field: track name, title, map file, level (skipped), game type,
	 * limit time, three medal thresholds, description, four skipped values and the boost percent.
	 * The read order must match the layout assumed by the list builder and chkOpen.
	 */
	void setSelectTrack(int idx) {
		var_.selMenu=idx;
		ls.goOffset(idx);
		Map.trackName=ls.getVString();
		// Ghosts belong to one track, so the toggles and loaded ghosts are cleared on every track
		// change.
		menuGhost.deSelectAll();
		var_.clearGhosts();
		strMapTitle=ls.getVUTF8();
		Map.mapFileName=ls.getVString();
		trackImg=G.loadPng("img/cs/"+Map.mapFileName);
		ls.getInt();
		Map.gameType=ls.getInt();
		var_.limitTime=ls.getInt();

		var_.strMapKey=Map.trackName+"_"+Map.gameType;
		Lap.hiScore=var_.getHiScore(var_.strMapKey);
		var_.medal[0]=ls.getInt();
		var_.medal[1]=ls.getInt();
		var_.medal[2]=ls.getInt();
		// Drift modes rank higher scores better and the others lower. Example (non-drift,
		// thresholds 90/80/70, best 75): not <= 70 but <= 80 gives 2. Any positive score earns at
		// least 1 here.
		if(Lap.hiScore > 0){
			if(Map.gameType == Map.T_DRIFT || Map.gameType == Map.DRIFT){
				if(Lap.hiScore >= var_.medal[2]) 
					var_.getMedal = 3;
				else if(Lap.hiScore >= var_.medal[1]) 
					var_.getMedal = 2;
				else 
					var_.getMedal = 1;
			}else{
				if(Lap.hiScore <= var_.medal[2]) 
					var_.getMedal = 3;
				else if(Lap.hiScore <= var_.medal[1]) 
					var_.getMedal = 2;
				else 
					var_.getMedal = 1;
			}
		}else{
			var_.getMedal = 0;
		}
		String str= strMapTitle+"\n"+ls.getVUTF8();
		ls.getByte2();
		ls.getByte2();
		ls.getByte2();
		ls.getByte2();
		// The boost percent scales one million, e.g. 80 gives 800000.
		var_.maxBoost=1000000*ls.getByte2()/100;
		var_.boost=var_.maxBoost;
		var_.fuel=var_.maxFuel;
		var_.hull=var_.maxHull;
		// A fresh record is submitted with the ranking request; otherwise score 0 is sent. The
		// mode flag is 1 only for T_DRIFT.
		if (var_.bNewRecord&&var_.bLogged) {
			MainView.cq.checkClear(2, var_.selCtlg+3, var_.selMenu);
			if (var_.bLogged) {
				cn.getRank(Map.trackName+""+Map.gameType,Map.gameType==Map.T_DRIFT?1:0, Lap.hiScore);
				var_.saveGetPrice();
			}
		} else {
			cn.getRank(Map.trackName+""+Map.gameType,Map.gameType==Map.T_DRIFT?1:0, 0);
		}
		// Cleared so the record is reported only once.
		var_.bNewRecord=false;
		ctb.setString(str);
		undermenu.setSelect(idx);
	}

	/**
	 * A category is unlocked if it is category 0, if the best score on the last track of the
	 * previous category beats that record's field after the game type (the field setSelectTrack
	 * reads as the limit time), or if that track was opened by purchase. Only T_DRIFT counts
	 * higher as better here.
	 */
	boolean chkOpen(int idx) {
		boolean bR;
		if (idx==0) {
			bR=true;
		} else {
			bR=false;
			LoadScript ls=new LoadScript("tulist"+(idx-1));
			ls.goOffset(ls.getLength()-1);
			String tempStr=ls.getVString();
			ls.getVString();
			ls.getVString();
			ls.getInt();
			int type=ls.getInt();
			tempStr=tempStr+"_"+type;
			int temp=var_.getHiScore(tempStr);
			int t0=ls.getInt();
			if (temp>0) {
				if (type==Map.T_DRIFT) {
					if (temp>=t0)
						bR=true;
				} else {
					if (temp<=t0)
						bR=true;
				}
			}
			ls.close();
			if (!bR)
				bR=var_.isOpenedWithVelneRel(tempStr);
		}
		return bR;
	}

	void prepareMapListMenu(int lv) {
		var_.selCtlg=lv;
		if (ls!=null)
			ls.close();
		ls=new LoadScript("tulist"+lv);
		// Reset so flags from the previous category never leak into a shorter list.
		Arrays.fill(bOpen, false);

		// replaceCtrl swaps the old list control for the new one in place.
		replaceCtrl(undermenu, undermenu=new CtrlScrollMenu(0,MainViewT.h-119, MainViewT.w, 61, ls.getLength(), false) {
			public void init() {
				// getMedal carries the previous track's medal into the next iteration, since each
				// track's unlock depends on it.
				int getMedal = 0;
				Bitmap img[]=new Bitmap[4];
				img[0]=G.loadPng("img/grg/e21");
				img[1]=G.loadPng("img/grg/e22");
				img[3]=G.loadPng("img/grg/e7");

				for (int i=0; i<ls.getLength(); i++) {
					ls.goOffset(i);
					CtrlButton cb=getButton(i);
					Bitmap tempbfImg[]=new Bitmap[2];
					tempbfImg[0]=Bitmap.createBitmap(173, 61,Bitmap.Config.ARGB_8888);
					Gcanvas tg=new Gcanvas(tempbfImg[0]);
					tg.drawImage(img[0], 0,0, 0);
					cb.bDisable=false;
					bOpen[i]=false;

					String tempStr=ls.getVString();
					String str=ls.getVUTF8();
					ls.getVString();
					int level = ls.getInt();
					int type = ls.getInt();
					
					tempStr=tempStr+"_"+type;
					
					// Track i is open if the previous track earned a medal and the player's level
					// meets this track's level, if it was purchased, or if it is the first track
					// of an unlocked category.
					if (((getMedal>0) && (level<=var_.level)) || var_.isOpenedWithVelneRel(tempStr) || ((i==0)&&chkOpen(var_.selCtlg))) {
						getMedal = 0;
						bOpen[i]=true;
						int temp=var_.getHiScore(tempStr);
						// Skips the field setSelectTrack reads as the limit time; t0..t2 are the
						// medal thresholds.
						ls.getInt();
						int t0 = ls.getInt();
						int t1 = ls.getInt();
						int t2 = ls.getInt();
						
						// Unlike setSelectTrack, a score must reach t0 to count as a medal.
						if(type == Map.T_DRIFT){
							if(temp>0){
								if(temp>=t2)
									getMedal = 3;
								else if(temp>=t1)
									getMedal = 2;
								else if(temp>=t0)
									getMedal = 1;
							}
						}else{
							if(temp>0){
								if(temp<=t2)
									getMedal = 3;
								else if(temp<=t1)
									getMedal = 2;
								else if(temp<=t0)
									getMedal = 1;
							}
						}
						if(getMedal>0)
							tg.drawImage(imgMedal[getMedal-1],82,43,3);

						tg.setFakeBoldText(true);
						tg.setFontSize(20);
						tg.setFontColor(0);
						tg.drawString(str,86.0F,14.0F,3);
						tg.setFontColor(0xffffffff);
						tg.drawString(str,84.0F,12.0F,3);
						tg.setFakeBoldText(false);
						cb.setBaseImage(tempbfImg[0]);

						// The second bitmap is the focused look, with the same medal and title
						// over the highlight background.
						tg.setBuffer(tempbfImg[1]=Bitmap.createBitmap(173, 61,Bitmap.Config.ARGB_8888));
						tg.drawImage(img[1], 0,0, 0);
						if(getMedal>0)
							tg.drawImage(imgMedal[getMedal-1],82,43,3);
						tg.setFakeBoldText(true);
						tg.setFontColor(0);
						tg.drawString(str,86.0F,14.0F,3);
						tg.setFontColor(0xffffffff);
						tg.drawString(str,84.0F,12.0F,3);
						tg.setFakeBoldText(false);
						cb.setFocusImage(tempbfImg[1]);
					} else {
						getMedal = 0;
						bOpen[i]=false;
						// Locked tiles show the lock icon and, if one is set, the required level.
						tg.drawImage(img[3], 84,32,3);
						if (level>0) {
							var_.lvNum.drawNumber(tg, level, 90, 14,8);
							tg.drawImage(imgLv, 91,13,0);
						}
						cb.setBaseImage(tempbfImg[0]);
					}
				}
				bLock=true;
				// The frame images were only needed to paint the tiles; img[2] is never loaded, so
				// it stays null.
				G.recycle(img);
				alignButton();
			}
			public void ctrlEvent(int event, int val) {
				if (event==1)
					setSelectTrack(val);
			}
		});
		undermenu.setSelect(0);
	}


	MSStoreProxy.InAppResult onPurchaseDone=new MSStoreProxy.InAppResult() {
		public void onPurchased(MSStoreProxy purchase, boolean result) {
			var_.onGeneralPurchaseDone(purchase, strMapTitle, result);
			
			if (result) {
				if (var_.openWithVelneRel(var_.strMapKey)) {
					Sound.play(14,false);
					// Re-running init repaints the tiles and recomputes bOpen, so the purchased
					// track becomes open.
					undermenu.init();
				} else
					MainViewT.simplePopup(23);
			}
		}
	};

	public void draw(G g) {
		Sound.playbg(R.raw.s02_bg0, true);
		g.drawImage(img[0], 0, 0, 0);
		g.drawImage(img[1], 0, 0, 0);

		g.setFontSize(18);
		if (var_.bLogged) {
			drawRankingList(g,5,102);
			// Saves pending record data once no other wait is in progress.
			if (MS_RMS.bModified&&!ArmActivity.isWaiting())
				ArmActivity.mInstance.saveDefault();
		}
		g.drawImageSize(img[3], 290, 102 , 510 , 254);
		drawTrackInfo(g,600,105);
		//초보 Tip관리
		MainView.theInstance.drawTip(g);
	}
	
	public void drawRankingList(G g, int x, int y) {
		_ranker r;
		g.drawImage(img[2],x,y,0);
		// Rows 1–5 are spaced 33 px apart; drift shows raw points and the other modes show times.
		for (int i=1; i<6; i++) {
			r=cn.rank(i);
			if (r!=null) {
				if(Map.gameType ==Map.T_DRIFT)
					g.drawString(String.valueOf(r.nScore),x+45,y+6+i*33,0);
				else
					var_.drawTimeString(g,r.nScore,x+45,y+6+i*33);
				var_.drawID(g, r.strName, x+105, y+6+i*33,120);
			}
		}
		String strScore;
		r=cn.rank(0);
		if (r!=null) {
			g.drawString(G.getString(R.string.strRank)+" "+r.nRank  ,x+15,y+216,0);
			if(Map.gameType ==Map.T_DRIFT)
				strScore =String.valueOf(r.nScore);
			else
				strScore = var_.getTimeString(r.nScore);
			g.drawString(G.getString(R.string.strBestLap)+" "+strScore,x+280,y+216,8 );
		}
		cn.drawStatus(g,x+146,y+128);
		// The ghost toggles appear only once the ranking request reports a result of at least -1.
		if ( cn.getResult() >= -1)
			menuGhost.draw(g);
	}

	public void drawTrackInfo(G g, int x, int y) {
		g.drawImageSize(trackImg,x+20,y,130, 130);
		y+=120;
		g.setFontSize(18);
		g.setFontColor(-1);
		if(Map.gameType == Map.T_DRIFT){
			g.drawString(Gcanvas.getString(R.string.limitTime)+" "+var_.getTimeString(var_.limitTime)
					,x+190,y,8);
		}
		g.setFontSize(24);
		y+=20;
		// The best medal is drawn first: i=0 uses imgMedal[2] with medal[2], and each row moves
		// down 30 px.
		for (int i=0; i<3; i++) {
			g.drawImage(imgMedal[2-i], x, y+2, 0);
			if(Map.gameType !=Map.T_DRIFT)
				var_.drawTimeString(g,var_.medal[2-i],x+87,y);
			else
				g.drawString(String.valueOf(var_.medal[2-i]),x+87,y,0);
			y+=30;
		}
	}

	public void touch(int event, int idPointer, int x, int y) {
		// Only the ghost menu needs touches forwarded here, because it was never added as a
		// control.
		if (menuGhost!=null)
			menuGhost.point(event, idPointer,x,y);
	}
}
