/*
 * Shows the current quest as a popup panel and tracks progress toward it. The quest record is read
 * from the "quest" script at position cqIndex, and cqIndex, the counter userVal and the cleared
 * flag are kept in the "taxitrack2" store. Game code reports events through checkClear. The OK
 * button either re-checks the quest condition or pays the reward and advances to the next quest. A
 * negative cqPrice[0] makes the reward the opening of a new area through an in-app purchase, and
 * the Cancel button is shown only for that case.
 */
package velnerel.game.Taxi;

import android.graphics.Bitmap;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.game.Taxi.GG.MSStoreProxy;
import velnerel.game.Taxi.GG.R;
import velnerel.lib.Ctrl;
import velnerel.lib.CtrlButton;
import velnerel.lib.G;
import velnerel.lib.LoadScript;
import velnerel.lib.MS_RMS;
import velnerel.lib.MainViewT;
import velnerel.lib.Scene;
import velnerel.lib.Sound;

public class CtrlQuest extends Ctrl {
	/**
	 * Slots 0 to 2 come from img/q0 to img/q2 in the constructor, and setQuest replaces slot 3
	 * with each quest's own picture.
	 */
	Bitmap image[]=new Bitmap[4];
	Bitmap box;
	String sName;
	String sText[];
	Map map;
	boolean bShow = false;
	boolean bModified = false;
	boolean bQuest;
	/**
	 * cqVal[0] selects the quest kind, and cqVal[1] and cqVal[2] are parameters whose meaning
	 * depends on that kind. cqPrice[0] is a gold amount, or the negated number of the area to
	 * open; cqPrice[1] is the second reward.
	 */
	int  cqVal[] = new int[3];
	int  cqPrice[] = new int[2];
	int cqIndex;
	int cqType;
	CtrlButton btnCancel, btnOK;
	
	public void close() {
		if(btnOK != null) btnOK.close();
		if(btnCancel != null) btnCancel.close();
	}
	boolean bSnd=false;
	private boolean bClear;
	int userVal;
	CtrlQuest() {
		// Centres the 467x278 panel on the screen by subtracting about half of each size from the
		// centre point.
		x = MainViewT.cx - 234;		y = MainViewT.cy - 139;
		w = 467;		h = 278;
		
		bClear = false;
		box = G.loadImg("img/p0.png");
		
		// Loads saved progress, then the quest record; setQuest may already mark the quest cleared
		// because bShow is still false here.
		loadData();
		// Cancel only closes the panel, and show() makes it visible only when a cleared quest
		// waits on a purchase.
		btnCancel =	new CtrlButton(MainViewT.cx+54, MainViewT.cy+80, 120, 46) {
			public void ctrlEvent(int event, int value) {
				if (event == 1) {
					hide();
				}
			}
		};
		btnCancel.setText(G.getString(R.string.Update_Later));
		btnCancel.setTextMargin(0, -3);
		
		btnOK = new CtrlButton(MainViewT.cx+54, MainViewT.cy+80, 120, 46) {
			public void ctrlEvent(int event, int val) {
				if (event == 1) {
					// A cleared quest makes OK claim the reward; otherwise OK re-checks the
					// condition below.
					if (bClear) {
						// clear된 퀘스트를 버튼이 보일 때는 보상을 위한 버튼임.
						if( cqPrice[0] < 0 ) {
							// -1은 -1번째 맵이 열린다는 의미이므로
							if( var_.zoneOpen < -cqPrice[0] ) {
								// On failure the panel just hides and bClear stays set, so the
								// reward can be claimed again later. On success the quest advances
								// and is saved before the area opens.
								var_.processInApp(8, new MSStoreProxy.InAppResult() {							
									public void onPurchased(MSStoreProxy storeProxy, boolean result) {
										if( result == false ) {
											hide();
										}else {
											String sAreaName[] = G.mC.getResources().getStringArray(R.array.AreaName);
											// zoneOpen + 1 names the area about to open, because
											// zoneOpen is only incremented further down.
											String areaName = sAreaName[var_.zoneOpen+1];
											var_.onGeneralPurchaseDone(storeProxy, areaName, result);
											
											hide();
											userVal = 0;
											bClear = false;
											cqIndex++;
											saveData();
											setQuest();
											show();
											
											Sound.play(14, false);
											
											// Increment, save and area load all happen while
											// holding the lock on map.
											synchronized(map) {
												var_.zoneOpen++;
												var_.saveUserData();
												map.loadArea(var_.zoneOpen);
												var_.onNewAreaOpen();
											}
											ArmActivity.mInstance.saveDefault();
										}
									}
								});
								// Returns so the advance below does not run before the purchase
								// result; the callback does the advance itself.
								return;
							}
						} else {
							var_.addGold(cqPrice[0]);
							var_.addVelnerel(cqPrice[1]);
						}
						// Resets the counter, moves to the next quest and saves both stores.
						// show() then displays the next quest, which setQuest may already have
						// marked cleared.
						hide();
						bClear = false;
						userVal = 0;
						cqIndex++;
						var_.saveUserData();
						saveData();
						setQuest();
						show();
					} else {
						s.changeShot(0);
						if (cqVal[0] == 0) {
							// 퀘스트 0이면 userVal과 비교해줌
							// cqVal[1]..값
							if(cqVal[1] <= userVal)
								setClear();
						} else if (cqVal[0] == 10) {
							// 운전 누적 시간
							if(cqVal[1] <= userVal)
								setClear();
						} else if (cqVal[0] == 1) {
							// 퀘스트 1이면 eventStar값이랑 비교
							// cqVal[1]..deNo
							// cqVal[2]..순위
							if(var_.eventStar != null && var_.eventStar[cqVal[1]] >= cqVal[2])
								setClear();
						} else if (cqVal[0] == 2) {
							// 퀘스트 2면 name 리스트랑 비교
							// cqVal[1]..레벨
							// cqVal[2]..위치
							LoadScript sc;
							// Levels below 2 read "talist" plus the level; other levels read
							// "tulist" plus (level - 3), so level 4 reads tulist1.
							if (cqVal[1] < 2)
								sc = new LoadScript("talist" + cqVal[1]);
							else
								sc = new LoadScript("tulist" + (cqVal[1] - 3));
							// Each record holds a name, then two strings that are skipped, then
							// ints. The track type comes from the record only in the tulist case.
							sc.goOffset(cqVal[2]);
							String name = sc.getVString();
							sc.getVUTF8();
							int type, limit, score;
							sc.getVString();
							if (cqVal[1] < 2) {
								type = cqVal[1];
								sc.getInt();
								limit = sc.getInt();
								score = var_.getHiScore(name + "_" + cqVal[1]);
							} else {
								sc.getInt();
								type = sc.getInt();
								limit = sc.getInt();
								score = var_.getHiScore(name + "_" + type);
							}
							// For types 1 and 5 the best score must reach the limit. For other
							// types it must not exceed the limit. A score of 0 never clears.
							if (score > 0 && (type == 1 || type == 5)) {
								if (limit <= score)
									setClear();
							}else if (score > 0 && limit >= score)
								setClear();
							sc.close();
							
						} else if (cqVal[0] == 3) {
							// 퀘스트 3이면 아이템 장착이랑 비교
							// cqVal[1]..장비종류
							// cqVal[2]..레벨
							if (var_.eqItem[cqVal[1]] == cqVal[2] + 1)
								setClear();
						}
						// A clear re-runs show() so the buttons switch to reward mode; otherwise
						// the panel closes.
						if(bClear) show();
						else hide();
					}
				}
			}
		};
		btnOK.setText(G.getString(android.R.string.ok));
		btnOK.setTextMargin(0, -3);

		for (int i = 0; i < 3; i++)
			image[i] = G.loadPng("img/q"+i);

	}
	/**
	 * Only the first change to cleared resets bSnd, so draw plays the clear sound once per quest.
	 */
	void setClear() {
		if(bClear==false) {
			bClear = true;
			bModified = true;
			bSnd = false;
		}
	}
	void show() {
		bModified = false;
		bShow = true;
		if (Scene.isExist(this.getClass()) == null)
			Scene.addCtrl(this);
		// Once the target area is open, the reward becomes 0 gold and 300 of the second reward.
		// After that, the claim path adds those amounts.
		if( cqPrice[0] < 0 &&
			-cqPrice[0] <= var_.zoneOpen )	{
			// 새 맵이 이미 열린 경우 보상을 300 마나스톤으로 바꾼다
			cqPrice[0] = 0;
			cqPrice[1] = 300;
		}
		// 구매가 필요한 clear 상태일 때만 두 버튼이 모두 보인다
		btnCancel.bHide = bClear == false || cqPrice[0] >= 0;
		btnOK.setText(G.getString(btnCancel.bHide?android.R.string.ok:R.string.strPurchase));
	}
	void hide() {
		if (bShow) {
			bShow = false;
			Scene.removeCtrl(this);
		}
	}
	/**
	 * With no stored data, progress starts at quest 0. An exception keeps whatever fields were
	 * read before it.
	 */
	void loadData() {
		MS_RMS rms = new MS_RMS();
		try {
			if(rms.open("taxitrack2", false)) {
				cqIndex = rms.readInt();
				userVal = rms.readInt();
				bClear = rms.readBool();
			}else {
				cqIndex = 0;
				userVal = 0;
				bClear = false;
			}
		}
		catch (Exception e) {
		}
		rms.close();
		setQuest();
	}
	/**
	 * Writes in the same order loadData reads: index, counter, cleared flag.
	 */
	void saveData() {
		MS_RMS rms = new MS_RMS();
		rms.open("taxitrack2", true);
		rms.writeInt(cqIndex);	
		rms.writeInt(userVal);
		rms.writeBool(bClear);
		rms.close();
	}
	void setQuest() {
		bModified = true;
		LoadScript sc = new LoadScript("quest");
		// Past the last record, bQuest is false and the previous quest's fields and image stay as
		// they were.
		if(cqIndex < sc.getLength()){
			sc.goOffset(cqIndex);
			sName = sc.getVUTF8();
			sText = G.getMultiString(sc.getVUTF8(), 230, 18);
			image[3] = G.loadImg("img/q/"+sc.getVString());
			cqVal[0] = sc.getInt();
			cqVal[1] = sc.getInt();
			cqVal[2] = sc.getInt();
			cqPrice[0] = sc.getInt();
			cqPrice[1] = sc.getInt();
			// 창이 떠 있지 않을 때는 이미 달성된 퀘스트인지 확인한다
			if(bShow == false) {
				if (cqVal[0] == 0) {
					// 퀘스트 0이면 userVal과 비교해줌
					// cqVal[1]..값
					// cqVal[2]..깡통
					if(cqVal[1] <= userVal)
						setClear();
				} else if (cqVal[0] == 10) {
					// 누적 시간
					if(cqVal[1] <= userVal)
						setClear();
				} else if (cqVal[0] == 1) {
					// 퀘스트 1이면 eventStar값이랑 비교
					// cqVal[1]..deNo
					// cqVal[2]..순위
					if(var_.eventStar != null &&var_.eventStar[cqVal[1]] >= cqVal[2])
						setClear();
				} else if (cqVal[0] == 2) {
					// 퀘스트 2면 name 리스트랑 비교
					// cqVal[1]..레벨
					// cqVal[2]..위치
					LoadScript sc0;
					if (cqVal[1] < 2)
						sc0 = new LoadScript("talist" + cqVal[1]);
					else
						sc0 = new LoadScript("tulist" + (cqVal[1] - 3));
					sc0.goOffset(cqVal[2]);
					String name = sc0.getVString();
					sc0.getVUTF8();
					int type, limit, score;
					sc0.getVString();
					if (cqVal[1] < 2) {
						type = cqVal[1];
						sc0.getInt();
						limit = sc0.getInt();
						score = var_.getHiScore(name + "_" + cqVal[1]);
					} else {
						sc0.getInt();
						type = sc0.getInt();
						limit = sc0.getInt();
						score = var_.getHiScore(name + "_" + type);
					}
					if (score > 0 && (type == 1 || type == 5)) {
						if (limit <= score)
							setClear();
					}else if (score > 0 && limit >= score)
						setClear();
					sc0.close();
					
				} else if (cqVal[0] == 3) {
					// 퀘스트 3이면 아이템 장착이랑 비교
					// cqVal[1]..장비종류
					// cqVal[2]..레벨
					if (var_.eqItem[cqVal[1]] == cqVal[2] + 1)
						setClear();
				} 
			}
			bQuest = true;
		} else bQuest = false;
		sc.close();
	}
	/**
	 * arr[0] must equal the current quest kind. Kinds 0 and 10 count one event per call and save
	 * every time. Kinds 1, 2 and 4 need arr[1] to match and arr[2] to be at least cqVal[2]. Kind 3
	 * needs both values equal, and kind 5 needs only arr[1]. Returns true whenever the condition
	 * holds on this call. Example: kind 0 with cqVal[1] = 5 and userVal = 4 reaches 5 and clears.
	 */
	boolean checkClear(int...arr) {
		boolean success = false;
		if (arr[0] == cqVal[0])
			switch(arr[0]) {
				case 0: 
					userVal++;
					saveData();
					if(cqVal[1] <= userVal) {
						setClear();
						success = true;
					}
					break;
				case 10:
					userVal++;
					saveData();
					if(cqVal[1] <= userVal) {
						setClear();
						success = true;
					}
					break;
				case 1:			// 이벤트 레이스
				case 2:
				case 4:			// 차량강화
					if (cqVal[1] == arr[1]) {
						if (cqVal[2] <= arr[2]) {
							setClear();
							success = true;
						}
					}
					break;
				case 3:			// 장비강화
					if (cqVal[1] == arr[1] && cqVal[2] == arr[2]) {
						setClear();
						success = true;
					}
					break;
				case 5:
					if (cqVal[1] == arr[1]) {
						setClear();
						success = true;
					}
					break;
			}
		return success;
	}
	public void draw(G g) {
		
		// ww, the quest image width, shifts the text and reward positions to the right of the
		// image.
		int ww = image[3].getWidth(),i;
		// Ten outlines widen outward as their alpha falls from 50 at i = 0 to 5 at i = 9, giving a
		// soft shadow.
		for (i = 0; i < 10; i++) {
			g.setColor((10 - i) * 5 << 24);
			g.drawRect(x - i, y, w + (i << 1), h + i);
		}
		g.setColor(0xcc << 24);
		g.fillRect(x, y, w, h);
		
		g.setColor(0xffffffff);
		g.drawImage(box, x, y - 2);
	
		g.setFontSize(21);
		g.setFontColor(0);
		// The title is drawn black and then white one pixel up and left, which gives it a drop
		// shadow.
		g.drawString(sName, (x + w / 2), (y + 16), 3);
		g.setFontColor(0xffffffff);
		g.drawString(sName, (x + w / 2 - 1), (y + 15), 3);
		g.setFontSize(18);
		g.drawImage(image[3], (x + 18), (y + 55), 0);
		for(i = 0; i < sText.length; i++)
			if(sText[i] != null)
				g.drawString(sText[i], x + 18 + 10 + ww ,  (y + 64 + i * 18) , 0);
		g.setFontSize(22);
		int posX = x + 20 + ww + (w-25-ww)/2 - 30*2, posY = y + h - 60 ;
		// A non-negative price shows the gold if positive, otherwise the second reward; a negative
		// price shows the area-reward text.
		if( cqPrice[0] >= 0 ) {
			g.drawString(G.getString(R.string.strReward), posX + 40, y + h - 100 , 8);
			if( cqPrice[0] > 0 ) {
				g.drawImage(image[1], posX+45, (y+h-100),0);
				g.drawString(String.valueOf(cqPrice[0]), posX+83, (y+h-100),  0);
			}else if( cqPrice[1] > 0 ) {
				g.drawImage(image[2], posX+45, (y+h-100),0);
				g.drawString(String.valueOf(cqPrice[1]), posX+83, (y+h-100),  0);
			}
		}
		else g.drawString(G.getString(R.string.reward), x + 10 + ww + 15 , y + h - 100 , 0);
		if(btnCancel.bHide == false) {
			btnOK.setPos(posX + 64,posY);
			btnOK.draw(g);
			btnCancel.setPos(posX - 64 ,posY);
			btnCancel.draw(g);
		}else {
			btnOK.setPos(posX,posY);
			btnOK.draw(g);
		}
		if (bClear) {
			g.drawImage(image[0], (x + w / 2 - 120), (y + h / 2), 3);
			if (bSnd == false) {
				Sound.play(14, false);
				bSnd = true;
			}
		}
	}
	public void ctrlEvent(int event, int value) {

	}
	/**
	 * Input is handled only while the panel is shown; OK is tried first, and Cancel is skipped
	 * once OK consumes the touch.
	 */
	public boolean point(int type, int idPointer, int px, int py) {
		if (bShow)
			return btnOK.point(type, idPointer, px, py) 
					|| btnCancel.point(type, idPointer, px, py);
		return false;
	}

	
	
}
