/*
 * Loads one achievement record per script entry, tracks which achievements have just been reached,
 * and shows a short slide-in banner for each. checkAc compares a score in var_.acScore with the
 * per-level goals and raises the rank, achievement queues the entry for display, and
 * drawAchieveButton shows one banner at a time and then picks the next queued entry. getPrice pays
 * out the price of each level reached since the last payout.
 */
package velnerel.lib;

import android.graphics.Bitmap;

import velnerel.game.Taxi.var_;

public class Achieve {
	MainViewT mainView;
	LoadScript scriptLoader;
	/**
	 * One flag byte per entry: 0 means nothing pending, 1 means queued for display, 0b10000 means
	 * its banner was taken for display.
	 */
	byte [] achieveState;
	public int [][] price;
	public int [][] goal;
	
	int showButtonIdx;
	Box box;
	static public final int MAX_ACHIEVE_LEVEL=10;
	
	public Achieve(MainViewT m){
		mainView=m;
		scriptLoader=new LoadScript("ac");
		achieveState=new byte[scriptLoader.getLength()];
		price=new int[achieveState.length][MAX_ACHIEVE_LEVEL];
		goal=new int[achieveState.length][MAX_ACHIEVE_LEVEL];
		showButtonIdx = -1;
		
		// Each record holds two strings (name, text) followed by MAX_ACHIEVE_LEVEL pairs of int
		// goal and 2-byte price, read in that order.
		for(int i=0;i<achieveState.length;i++){
			scriptLoader.goOffset(i);
			scriptLoader.getVString();
			scriptLoader.getVString();
			for(int j=0;j<MAX_ACHIEVE_LEVEL;j++){
				goal[i][j]=scriptLoader.getInt();
				price[i][j]=scriptLoader.getByte2();
			}
		}
	}
	public int getPrice(int i){
		int cnt=0;
		// Sums the prices for levels between acCrank and acRank and moves acCrank up to acRank, so
		// a second call returns 0 until the rank rises again.
		while(var_.acCrank[i]<var_.acRank[i]){
			cnt+=price[i][var_.acCrank[i]];
			var_.acCrank[i]++;
		}
		return cnt;
	}
	public String getAcName(int i){
		scriptLoader.goOffset(i);
		return scriptLoader.getVString();
	}
	public String getAcText(int i){
		scriptLoader.goOffset(i);
		scriptLoader.getVString();
		return scriptLoader.getVString();
	}
	public void checkAc(int i){
		int v=var_.acScore[i];
		if(i==0)  v=v/60;
		else if(i==5) v=v/10000;
		// Example: rank 2, goals 5, 10, 20 at levels 2 to 4, and v=12: the rank rises to 4 and
		// acScore[7] gains 2, then entry 7 is checked against that count.
		if(var_.acRank[i]<MAX_ACHIEVE_LEVEL && goal[i][var_.acRank[i]] <=v){
			achievement(i);
			while(var_.acRank[i]<MAX_ACHIEVE_LEVEL && goal[i][var_.acRank[i]] <=v){
				var_.acRank[i]++;
				var_.acScore[7]++;
			}
			checkAc(7);
		}
	}
	void achievement(int id){
		// Acts only on state 0, so an entry that is queued or already shown is not queued again.
		if(achieveState[id]==0){
			achieveState[id]=1;
			if (showButtonIdx < 0) {
				showButtonIdx = id;
				achieveState[id] = 0b10000;
			}
		}
	}
	Timer timer;
	Bitmap imgButton, imgIcon;
	String text;
	Bitmap [] img=new Bitmap[3];
	/**
	 * Shows the banner for 18 timer frames: during the first 10 it slides in from the left, 35 px
	 * per remaining frame, clipped to the banner area.
	 */
	public void drawAchieveButton(Gcanvas g) {
		if (showButtonIdx >= 0) {
			if(timer==null){
				scriptLoader.goOffset(showButtonIdx);
				timer = new Timer(90);
				imgIcon = Gcanvas.loadPng("img/ac/t" + showButtonIdx);
				imgButton = Gcanvas.loadPng("img/ac/ban");
				text=scriptLoader.getVString();
			}
			if(timer.getFrame() >= 18) {
				showButtonIdx = -1;
				// Takes the first entry whose bit 0 is set as the next banner, or leaves
				// showButtonIdx at -1 if none is queued.
				for(int i=0;i<scriptLoader.getLength();i++){ 
					if( (achieveState[i] &1) == 1){
						showButtonIdx = i;
						achieveState[i] = 0b10000;
						break;
					}
				}
				timer = null;
				imgIcon = null;
				return;
			}
			g.setColor(0xffffffff);
			g.setFontSize(37f);
			final int t = 10 - timer.getFrame();
			if(t>0){
				g.setClip(MainViewT.cx-190, MainViewT.h-132, 500, 120);
				g.drawImage(imgButton, MainViewT.cx-190-t*35, MainViewT.h-132);
				g.drawString(text, MainViewT.cx-160-t*35, MainViewT.h-68, 0);
				g.resetClip();
			} else {
				g.drawImage(imgButton, MainViewT.cx-190, MainViewT.h-132);
				g.drawString(text, MainViewT.cx-160, MainViewT.h-68, 0);

			}
			
			// Frames 1 and 3 draw the icon tinted white, which makes it flash.
			if(timer.getFrame()!=1 && timer.getFrame()!=3)
			g.drawImage(imgIcon, MainViewT.cx-280, MainViewT.h-132);
			else
				g.drawImageColor(imgIcon, MainViewT.cx-280, MainViewT.h-132, 0xffffffff);
		}
	}
	
}
