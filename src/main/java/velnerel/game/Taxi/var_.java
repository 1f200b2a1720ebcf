/*
 * Holds the game's shared state in static fields and saves it to named MS_RMS records: player
 * progress, currencies, car stats, options, zone stars and unlocked maps. Each save method writes
 * fields in the same order its load method reads them back. Both currencies are stored multiplied
 * by 324 and read through getGold and getVelnerel, and the HUD draw methods ease their shown
 * counters toward those values. Car stats exist twice: the live values, and a basic* copy that
 * setBasicCarSetting fills and set2DefaultCar restores. init must run before any draw method,
 * because it loads the bitmaps and number fonts those methods use.
 */
package velnerel.game.Taxi;

import android.content.ContextWrapper;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.game.Taxi.GG.MSStoreProxy;
import velnerel.game.Taxi.GG.R;
import velnerel.lib.CtrlPopup;
import velnerel.lib.FileIO;
import velnerel.lib.FileZIO;
import velnerel.lib.G;
import velnerel.lib.Gcanvas;
import velnerel.lib.Image;
import velnerel.lib.LoadScript;
import velnerel.lib.MS_RMS;
import velnerel.lib.MainViewT;
import velnerel.lib.NetworkResponse;
import velnerel.lib.Num;
import velnerel.lib.Scene;
import velnerel.lib.Sound;
import velnerel.lib.Timer;
import velnerel.lib.Wipi_Ranking;

public class var_ {
	
	/**
	 * Starting stats for a fresh car; loadCar copies the first four into the live stats when no
	 * car record exists.
	 */
	static final int baseSpeed = 150;
	static final int baseAcc =	30;
	static final int baseBrake =	50;
	static final int baseGrip =	80;
	/**
	 * Used only as the basic copy's current fuel, hull and boost in InitCarSetting. set2DefaultCar
	 * then clamps them to the matching maximum, so 2000000 fuel becomes 1000000 under the default
	 * maxFuel.
	 */
	static final int baseFuel =	2000000;
	static final int baseHull =	2000000;
	static final int baseBoost =	1000000;
	
	static int[] eventStar;
	static int getMedal = 0;
	
	public static Bitmap imgBg;
	
	/**
	 * Sized in init to the entry count of the "ac" script, with one slot per entry in each of the
	 * three arrays.
	 */
	public static int[] acRank;
	public static int[] acScore;
	public static int[] acCrank;
	
	static boolean bNewRecord;
	static boolean bQualified;
	static int lap;
	static int limitScore;
	static int limitTime;
	static int progress;
	
	public static int nGhost_Rank5_Score = 0;
	public static boolean bGoogleLoginCheck = false;
	public static boolean bTimeAttackBack = false;
	
	public static boolean bInitData = false;
	public static boolean m_bTakePassenger = false;
	public static boolean bAutoAccel = true;
	public static int bControlType = 0;
	public static int lockedSpeed = 0;
	public static boolean bSnd = true;
	
	/**
	 * Expiry of each timed item in minutes since the epoch, or 0 when it is not active.
	 */
	static long[] cashItem = new long[4];	
	static int[] medal = new int[3];
	
	static int m_nBannerState = 0;
	static boolean m_bDownPopUp = false;
	
	public static String id = "";
	static String pass = "";
	
	public static boolean bLogged = false;	
	/**
	 * Ghost ids with no duplicates; addGhost checks before adding, so removeGhost's single removal
	 * clears an id completely.
	 */
	static Vector<String> ghostIds = new Vector<String>();
	
	public static boolean m_bVideoShow = false;
	public static boolean m_bTrafficNoise = true;
	
	static Bitmap bmpM;
	static Image imgM;
	static Bitmap bmpGoldBar,bmpManaBar,bmpEmptyBar,bmpFilledBar,bmpDisconnect, bmpRepair ,bmpSync;
	static Image[] imgN;
	static Image[] imgsN;
	static Num[] num;
	static Num tnum;
	static Num snum;
	static Num lvNum;
	
	public static int medalPrize = -1;
	
	static int speed = baseSpeed;
	static int acc = baseAcc;
	static int brake = baseBrake;
	static int grip = baseGrip;
	static int maxFuel = 1000000;
	static int maxHull = 1000000;
	static int maxBoost = 0;
		
	static int fuel = maxFuel;
	static int hull = maxHull;
	static int boost = 0;
	public static int level = 1;
	public static int exp = 0;
	static int maxExp = 0;
	
	static int sx, sy;
	static boolean bLvup = false;
	
	public static int selCtlg;
	public static int selMenu;
	public static int selPak;
	public static int selLevel;
	static String strMapKey;
	
	static int basicCarSpeed;
	static int basicCarAcc;
	static int basicCarBrake;
	static int basicCarGrip;
	static int basicCarFuel;
	static int basicCarHull;
	static int basicCarBoost;
	
	static int basicMaxFuel;
	static int basicMaxHull;
	static int basicMaxBoost;
	
	/**
	 * Bought-item flags, 25 rows of 20 bytes, saved row by row in saveUserData.
	 */
	static byte[][] buyItem = new byte[25][20];
	static byte[] eqItem = new byte[25];
	/**
	 * Owned-car flags; saveCar and loadCar always set index 0, so the first car counts as owned.
	 */
	static byte[] carbuyItem = new byte[20];			
	static byte carItem = 1;
	
	static int zoneOpen = 0;
	
	/**
	 * Gold times 324; read it only through getGold and change it only through addGold.
	 */
	static long goldNum = 0;
	/**
	 * Counters shown on screen, which the draw methods step toward the real balances each frame.
	 */
	static int drawGold = 0;
	static int drawStone = 0;
	static float fIligal = 0;
	
	public static long velnerel_2;
	
	public static void setTakePassenger(boolean bTakePassenger)
	{
		m_bTakePassenger = bTakePassenger;
	}
	
	public static boolean IsTakePassenger()
	{
		return m_bTakePassenger;
	}
	
	static void setDownPopUp(boolean bPopUp)
	{
		m_bDownPopUp = bPopUp;
	}
	
	static boolean IsDownPopUp()
	{
		// Returns false only when the flag is clear and the banner state has reached 2; in every
		// other case it returns true.
		if( m_bDownPopUp )
			return m_bDownPopUp;
			
		if( m_nBannerState >= 2 )
			return	m_bDownPopUp;
		
		return true;
		
	}
	
	static void setBannerState( int nBannerState )
	{
		m_nBannerState = nBannerState;
	}
	
	static void IncrementBannerState()
	{
		m_nBannerState++;
	}
	
	static int getBannerState()
	{
		return m_nBannerState;
	}

	
	static void checkItemTime(int idx)
	{
		// Current time in whole minutes, the same unit as cashItem.
		long time = (System.currentTimeMillis() / 1000 / 60);
		
		// Clears an expiry that has passed, so an expired slot reads as 0 rather than as a past
		// time.
		if(cashItem[idx] <= time) {
			cashItem[idx] = 0;
		}
	}
	
	static boolean isCashItemEnabled(int idx)
	{		
		// now/60000 gives the same minute count as the other methods, so an expiry equal to the
		// current minute still counts as enabled, while 0 never does.
		return ( cashItem[idx] >= System.currentTimeMillis() / 60000 );
	}
	
	static void setItemTime(int idx, int day)
	{
		long time = (System.currentTimeMillis() / 1000 / 60);
		
		// An expired slot is reset first, so buying again starts from now rather than from the old
		// expiry.
		if(cashItem[idx] <= time) {
			cashItem[idx] = 0;
		}
	
		if(cashItem[idx] == 0) {			
			// Each day adds 1440 minutes; buying 3 days adds 4320 to the current minute, or to the
			// remaining expiry if the item is still active.
			cashItem[idx] = time + ( day * 60 * 24 );
		} else {
			cashItem[idx] += day * 60 * 24;
		}
		
	}

	static void addGhost(String strID)
	{
		if(!ghostIds.contains(strID)) {
			ghostIds.add(strID);
		}
	}
	
	static boolean isExist(String strID) {
		return ghostIds.contains(strID);		
	}
	
	static void removeGhost(String strID) {
		ghostIds.remove(strID);
	}
	
	static void clearGhosts() {
		ghostIds.clear();
	}

	public static void setBasicCarSetting()
	{
		// 현재 사용 중인 차인지 먼저 체크
		
		if(carItem == 1)
		{
			// Runs only while car 1 is selected, so the basic copy always holds car 1's stats.
			basicCarSpeed = speed;
			basicCarAcc =	acc;
			basicCarBrake =	brake;
			basicCarGrip =	grip;
			basicCarFuel =	fuel;
			basicCarHull =	hull;
			basicCarBoost =	boost;		
			
			basicMaxFuel =	maxFuel;
			basicMaxHull =	maxHull;
			basicMaxBoost =	maxBoost;
		}
	}
	
	public static void set2DefaultCar()
	{
		speed = basicCarSpeed;
		acc = basicCarAcc;
		grip = basicCarGrip;
		brake = basicCarBrake;	
		
		maxHull = basicMaxHull;
		maxFuel = basicMaxFuel;  
		maxBoost = basicMaxBoost; 
		
		hull = basicCarHull; 
		fuel = basicCarFuel;
		boost = basicCarBoost; 
		
		// The maximums are restored first, so these clamps cap the restored current values against
		// the restored limits.
		if(hull>maxHull) {
			hull = maxHull;				
		}
		if(fuel>maxFuel) {
			fuel = maxFuel;
		}
		if(boost>maxBoost) {
			boost = maxBoost;
		}
	}
	
	public static void InitCarSetting()
	{
		// Current fuel, hull and boost come from the base constants, but the maximums come from
		// the live values, so the live stats must already be set before this call.
		basicCarSpeed = baseSpeed;
		basicCarAcc = baseAcc;
		basicCarBrake = baseBrake;
		basicCarGrip = baseGrip;
		basicCarFuel = baseFuel;
		basicCarHull = baseHull;
		basicCarBoost = baseBoost;	
		
		basicMaxFuel = maxFuel;
		basicMaxHull = maxHull;
		basicMaxBoost = maxBoost;
	}
	
	public static void setExp() {
		// Level 1 needs 6000 exp and level 2 needs 9000; a level needs 3000 more than the one
		// before it.
		maxExp = (level+1)*3000;
		
	}
	
	public static void addExp(int amount) {
		
		exp += amount;
		// Loops so that one large gain can cross several levels. Starting at level 1 with 5000
		// exp, adding 8000 gives 13000, which becomes level 2 with 7000 of 9000. Exactly reaching
		// maxExp does not level up.
		while(exp > maxExp) {
			level ++;
			exp -= maxExp;
			setExp();
			bLvup = true;
		}
	}
	
	public static void drawID(G g, String id, int x, int y, int w) {
		
		g.drawPaint.setFakeBoldText(true);
		// A name that fits is drawn anchored at the box's right edge.
		if(g.getTextSize(id)<w) g.drawString(id, x+w, y, 8);
		else
		{
			// scroll text that is wider than the box
			g.setClip(x, y, w, 60);
			// The horizontal offset comes from Timer.getFrameLoop with bounds -5 and the overflow
			// width plus 5, so all of the text passes through the clipped box.
			g.drawString(id, x-Timer.getFrameLoop(-5, g.getTextSize(id)-w+5, 40), y, 0);
			g.resetClip();
		}
		g.drawPaint.setFakeBoldText(false);
	}
	
	public static void init() {
		// One level, score and paid level per entry of the "ac" script, as Achieve reads them.
		if(acRank==null) {
			int n = new LoadScript("ac").getLength();
			acRank = new int[n];
			acScore = new int[n];
			acCrank = new int[n];
		}
		// Each group is loaded once behind its own null check, so later calls to init reuse the
		// loaded images.
		if(num==null) {
			num = new Num[2];
			num[0] = new Num("g", 9);
			num[0].setComma("img/m1.png");
			num[1] = new Num("m", 9);
			num[1].setComma("img/m2.png");
			bmpM = G.loadImg("img/m0.png");
			imgM = Image.load("img/m0.png");
			bmpGoldBar = G.loadImg("img/grg/e3.png");
			bmpManaBar = G.loadImg("img/grg/e8.png");
			bmpEmptyBar = G.loadImg("img/grg/e9.png"); 
			bmpFilledBar = G.loadImg("img/ui/m10.png");
			// Scaled to 118x26, the same size drawExpBar clips against when filling the bar.
			bmpFilledBar = Bitmap.createScaledBitmap(bmpFilledBar, 118, 26,true); 
			bmpDisconnect = G.loadImg("img/dis.png");
			bmpRepair = G.loadImg("img/repair.png");
			bmpSync = G.loadImg("img/sync.png");			
		}
		if(tnum==null) {
			tnum = new Num("p", 0);
			tnum.setBase(2);
			imgN = new Image[2];
			for(int i=0; i<imgN.length; i++) imgN[i] = Image.load("img/n"+i+".png");
		}
		if(snum==null) {
			snum = new Num("s", 0);
			snum.setBase(2);
			imgsN = new Image[2];
			for(int i=0; i<imgsN.length; i++) imgsN[i] = Image.load("img/s"+i+".png");
		}
		if(lvNum==null) {
			lvNum = new Num("l", 20);
		}
	}
	
	public static boolean loadVideoAd()
	{
		try {
			boolean bFile = false;
			
            MS_RMS file = new MS_RMS();
            // Returns true only when the record existed. A missing record resets the flag to
            // false, and an exception returns false without touching it.
            if(file.open("taxivideoAd3", false)){
            	
            	m_bVideoShow = file.readBool();
            	
            	bFile = true;
            } else { m_bVideoShow = false; }
            file.close();

            return bFile;
            
        } catch(Exception e) { return false; }
	}
	
	public static void saveVideoAd()
	{
		try {
			
            MS_RMS file = new MS_RMS();
            file.open("taxivideoAd3", true);           
            file.writeBool(m_bVideoShow);
            file.close();
        } catch(Exception ex) { }
	}
	
	static void saveGetPrice()
	{
		MS_RMS file = new MS_RMS();
        file.open("taxidatacar", true);
                
        // A marker written first; loadGetPrice restores the selections only when it reads this
        // same value back.
        file.writeInt(433356);
        file.writeInt(selCtlg);
        file.writeInt(selMenu);
        
        file.close();
	}
	
	static boolean loadGetPrice()
	{
		boolean bFile = false;
		
		MS_RMS file = new MS_RMS();
        
        if(file.open("taxidatacar", false)){
        	int temp = file.readInt();
			if(433356 == temp)
        	{        	
        		selCtlg = file.readInt();
				selMenu = file.readInt();
				
				bFile = true;
        	}            
        }
        // The record is deleted after each read whether or not the marker matched, so a saved
        // selection can be restored only once.
        file.close();
        MS_RMS.delete("taxidatacar");
        return bFile;
	}

	static void clearAllData() {
		
		MS_RMS.delete("taxievent");
		MS_RMS.delete("taxitrack");
		MS_RMS.delete("taxitrack2");
		MS_RMS.delete("taxicar0");
		MS_RMS.delete("taxidatacar");
		MS_RMS.delete("owm.key"); //구매 리스트		
		// Quest data is reloaded right after its records are deleted.
		MainView.cq.loadData();		
		
		ContextWrapper cw = new ContextWrapper(Gcanvas.mC);
	    String[] files = cw.fileList();
	    // Also removes every file in the app's private files directory.
	    for (String file : files) 
	    	cw.deleteFile(file);
		
		// Both balances are zeroed before the loaders run, and loadUserData then rebuilds the
		// state from whatever records remain.
		addGold(-getGold());
		addVelnerel(-getVelnerel());
		loadUserData();
		loadCar();
    }
	
	static boolean saveCar() {
		
		// Each of the three records has its own try block; a failure returns false at once, and
		// the records after it are not written.
		try {
	        MS_RMS file = new MS_RMS();
	        file.open("taxicar0", true);
	        file.writeInt(speed);
	        file.writeInt(acc);
	        file.writeInt(brake);
	        file.writeInt(grip);
	        file.writeInt(fuel);
	        file.writeInt(hull);
	        file.writeInt(boost);
	        file.writeInt(maxFuel);
	        file.writeInt(maxHull);
	        file.writeInt(maxBoost);
	        file.writeByteArray(eqItem);
	        file.close();
	        
        } catch(Exception e) { return false; }
		
		try {
	        MS_RMS file = new MS_RMS();
	        file.open("carhaveInfo", true);
	        
	        file.writeInt(basicCarSpeed);
	        file.writeInt(basicCarAcc);
	        file.writeInt(basicCarBrake);
	        file.writeInt(basicCarGrip);
	        file.writeInt(basicCarFuel);
	        file.writeInt(basicCarHull);
	        file.writeInt(basicCarBoost);
	        
	        file.writeInt(basicMaxFuel);
	        file.writeInt(basicMaxHull);
	        file.writeInt(basicMaxBoost);
	        
	        file.close();
	        
        } catch(Exception e) { return false; }
		
		try {
	        MS_RMS file = new MS_RMS();
	        file.open("carhavecar", true);
	        // A stored selection of 0 is replaced by car 1, and car 1 is marked owned before the
	        // flags are written.
	        if(carItem == 0) carItem = 1;
	        carbuyItem[0] = 1;
	        file.writeByte(carItem);
	        file.writeByteArray(carbuyItem);
	        file.close();
	        
        } catch(Exception e) { 
        	return false; 
        }	
		return true;
	}

	static boolean loadCar() {
		
		try {
	        MS_RMS file = new MS_RMS();
				// Fields are read in exactly the order saveCar writes them.
				if(file.open("taxicar0", false)) {
			        speed = file.readInt();
			        acc = file.readInt();
			        brake = file.readInt();
			        grip = file.readInt();
			        
			        fuel = file.readInt();
			        hull = file.readInt();
			        boost = file.readInt();
			        
			        maxFuel = file.readInt();
			        maxHull = file.readInt();
			        maxBoost = file.readInt();
			        
			        file.readByteArray(eqItem);
			        //이전 기록에 업어서 차량 선택 이상할 때 처리 
			        if(carItem == 0) carItem = 1;
			        file.close();
			        
				} else {
					// With no car record, everything resets to a new car and the method returns
					// early, so carhaveInfo and carhavecar are not read.
					speed = baseSpeed;
			        acc = baseAcc;
			        brake = baseBrake;
			        grip = baseGrip;
			        
			        maxFuel = 1000000;
		        	fuel = 1000000;
		        	maxHull = 1000000;
		        	hull = 1000000;
		        	
		        	maxBoost = 0;
		        	boost = 0;
		        	
		        	for(int i=0;i<eqItem.length;i++) {
		        		eqItem[i] = 0;
		        	}
		        	carItem = 1;
		        	for(int i=0;i<carbuyItem.length;i++) {
			        	carbuyItem[i] = 0;
			        }
			        carbuyItem[0] = 1;
			        
			        InitCarSetting();			        
			        return true;
				}
			
			// The same MS_RMS object is reused for each record, closed after each one.
			if( file.open("carhaveInfo", false) )
			{
				basicCarSpeed = file.readInt();
		        basicCarAcc = file.readInt();
		        basicCarBrake = file.readInt();
		        basicCarGrip = file.readInt();
		        
		        basicCarFuel = file.readInt();
		        basicCarHull = file.readInt();
		        basicCarBoost = file.readInt();
		        
		        basicMaxFuel = file.readInt();
		        basicMaxHull = file.readInt();
		        basicMaxBoost = file.readInt();
	        
		        
			} else {
				// With no basic record, the basic copy is built from the base values and then
				// overwritten with the live stats when the selected car is still 1.
				InitCarSetting();
				setBasicCarSetting();
			}
			
			file.close();
			if(file.open("carhavecar", false)) {
		        carItem = file.readByte();
		        file.readByteArray(carbuyItem);
		        
		        // The first car stays owned whatever the record holds.
		        carbuyItem[0] = 1;
			} else {
				carItem = 1;
				for(int i=0;i<carbuyItem.length;i++) {
		        	carbuyItem[i] = 0;
		        }
		        carbuyItem[0] = 1;
			}
			file.close();
	        
        } catch(Exception e) { 
        	return false;

        	}
		
		return true;
	}
	
	public static void addVelnerel(int amount) {
		
		// Amounts are stored multiplied by 324 and read back through getVelnerel, so
		// addVelnerel(5) adds 1620. The product is computed in int and overflows once the amount
		// exceeds about 6.6 million in either direction. No clamp is applied here, unlike addGold.
		velnerel_2 += amount*324;
	}
	
	static int getVelnerel() {
		// A stored value that is not a multiple of 324 reads as 0; 1620 gives 5, and 1621 gives 0.
		return (velnerel_2%324)==0?(int)(velnerel_2/324):0;
	}
	
	/**
	 * Uses integer division, so the average is truncated; {1, 2} gives 1. The array must be
	 * non-empty, since its length is the divisor.
	 */
	public static int avg(int[] arr) {
		int av = 0;
		for(int i=0; i<arr.length; i++) av += arr[i];
		return av/arr.length;
	}
	
	//**************************************************************************************
    //*                                                                                    *
    //*                                   Data                                             *
    //*                                                                                    *
    //**************************************************************************************
    
    // save options
	static void saveOption() {
        MS_RMS file = new MS_RMS();
        file.open("taxioption", true, false);
        
        // The order here must match loadOption: boolean, int, boolean, boolean.
        file.writeBool(bAutoAccel);
        file.writeInt(bControlType);
        file.writeBool(bSnd);      
        file.writeBool(m_bTrafficNoise);
        file.close();
    }
    
    // load options
    static void loadOption()
    {
        MS_RMS file = new MS_RMS();  
        // Defaults are set before opening, so a missing record or a failed read leaves them, or
        // the values read so far, in place.
        bAutoAccel = true;        
        bSnd = true;
        bControlType = 0;
        m_bTrafficNoise = true;
        try
        {
        	if(file.open("taxioption", false))
            {
                bAutoAccel = file.readBool();
                bControlType = file.readInt();        	
                bSnd = file.readBool();        
                m_bTrafficNoise = file.readBool();
            } 
        }catch(Exception e){}
        file.close();                               
    }
    
    public static void onNewAreaOpen() {
		
		// 새로오픈한지역 확인   	
		if(zoneOpen<=0 || zoneOpen>5) return;

    	// With zoneOpen at 3, the first three achievement names are unlocked, indices 0 to 2.
    	// Earlier zones are unlocked again on every call, and values outside 1 to 5 return before
    	// this point.
    	String[] achieveNames = G.mC.getResources().getStringArray(R.array.achievement);
    	
    	for(int i=0; i<zoneOpen; i++) {
    		ArmActivity.mInstance.UnlockAchievement(achieveNames[i]);    	
    	}    	
    }

	
    // save user data
    public static synchronized void saveUserData()
    {
        // Fields are written in the order loadUserData reads them. The last two values come after
        // the older layout, and the loader checks for the end of the file before reading each of
        // them.
        MS_RMS file = new MS_RMS();
        file.open("taxitrack", true);               
        file.writeLong(goldNum);
        file.writeLong(velnerel_2);
        
        for(byte temp[] : buyItem) file.writeByteArray(temp);               
        
        file.writeInt(progress);
        file.writeInt(level);
        file.writeInt(exp);        
        file.writeInt(sx);
        file.writeInt(sy);
        
        // Fixed widths: 50 for the id and 20 for the password, matching the read widths in
        // loadUserData.
        file.writeString(id, 50);        
        file.writeString(pass, 20);
        
        file.writeInt(zoneOpen);
                
        for( int i = 0; i<cashItem.length; i++) file.writeLong(cashItem[i]);
        
        file.writeInt((int)fIligal);
        file.writeInt(lockedSpeed);
        
           
        file.close();
        
        // Quest data is saved along with user data, creating the quest controller first if none
        // exists yet.
        if(MainView.cq==null) MainView.cq = new CtrlQuest();
        MainView.cq.saveData();
    }
    
    /**
     * Synchronized on the class, like saveUserData, addGold and getGold, so a save and a load
     * never interleave.
     */
    static synchronized void loadUserData()
    {
        MS_RMS file = new MS_RMS();        
        try
        {
            if(file.open("taxitrack", false))
            {
                goldNum = file.readLong();
                velnerel_2 = file.readLong();
                
                for(byte[] temp : buyItem) file.readByteArray(temp);
                
                progress = file.readInt();
                // 맨처음 진행도가 0일경우 1로 초기화
                if(progress==0) progress = 1;
                
                level = file.readInt();
                // Called after level is read and before exp, so maxExp matches the loaded level.
                setExp();
                exp = file.readInt();
                
                sx = file.readInt();
                sy = file.readInt();                
                
                id = file.readString(50);
                pass = file.readString(20);
                
                // early progress always starts from the fixed start position
                if(progress<4) {
                	sx = 412;
                	sy = 358;
                	if(progress>0) progress = 1;
                }
                
                zoneOpen = file.readInt();                
                
                for(int i=0;i<cashItem.length;i++) cashItem[i] = file.readLong();
                
                // Older records end after the cash items, so the missing trailing fields default
                // to 0.
                if(!file.eof()) {
		            fIligal = file.readInt();

                } else {
					fIligal = 0;
				}
				
                if(!file.eof()) {
		            lockedSpeed = file.readInt();
                } else {
                	lockedSpeed = 0;
                }
               
            }
            else
            {
                sx = 412;
                sy = 358;
                goldNum = 0;
                // A new player starts from 0 and gets 1000 gold through addGold, which stores
                // 324000. No sound plays, because the amount is positive.
                addGold(1000);
                velnerel_2 = 0;
                id = "";
                bLogged = false;
                zoneOpen = 0;
                level = 1;
                exp = 0;
                setExp();
                
                progress = 1;
                fIligal = 0;
                lockedSpeed = 0;
                // 초기화
                for(int i=0;i<cashItem.length;i++) cashItem[i] = 0;
                
                for(int i=0; i<buyItem.length; i++) {
                	for(int j=0; j<buyItem[i].length; j++) {
                		buyItem[i][j] = 0;
                	}
                }
                                
            }           
        }
        catch(Exception ex) { }
             
        // If an exception stops the read partway, the fields read so far keep their new values and
        // the rest keep their old ones.
        file.close();      
        
        // The logged-in flag is always derived from the id, which overrides the value set in the
        // default branch.
        if(!id.equals("")) { 
	    	
	    	bLogged = true;	    	
	    } else {
	    	bLogged = false;
	    }
    }
    
    static void saveZoneData() {
        
    	MS_RMS file = new MS_RMS();
    	file.open("taxievent", true);
        
    	// Writes a count first, then the values. eventStar must already be allocated by
    	// loadZoneData.
    	file.writeInt(eventStar.length);
        for(int temp : eventStar) file.writeInt(temp);
        
        file.close();
    }
    
    static void loadZoneData()
    {
        MS_RMS file = new MS_RMS();
        
        LoadScript ls = new LoadScript("event0");
        
        // The array is sized from the event script, not from the saved count. A shorter save
        // leaves the remaining entries at 0, and stored values beyond the script's length are not
        // read.
        eventStar = new int[ls.getLength()];
        if(file.open("taxievent", false))
        {
            int temp = file.readInt();
            
            for(int i=0; i<temp; i++) 
            	if( i < ls.getLength() ) 
            	{
            		eventStar[i] = file.readInt();
            	}
        }
        else {
        	for(int i=0; i<ls.getLength(); i++) eventStar[i] = 0;
        }
        file.close();
    }
    //**************************************************************************************
    //*                                                                                    *
    //*                                  Const                                             *
    //*                                                                                    *
    //**************************************************************************************
    
    // challenge reward by level
    public static int calcChallengeBonus(int level, int rank)
    {
    	// The rank is range-checked but does not change the amount: levels 0, 1 and 2 give 50, 100
    	// and 500, and anything out of range gives 0.
    	if(level<0 || level>2) return 0;
    	if(rank<0 || rank>7) return 0;
    	
        final int[] entry = {50, 100, 500};
        return entry[level];
    }
    
    public static synchronized void addGold(int amount) {
    	
    	// Same scaling as velnerel_2: addGold(1000) adds 324000, and getGold returns 1000. The
    	// int product overflows for amounts beyond about ±6.6 million.
    	goldNum += amount*324; 
    		
    	// The balance never goes below 0. The sound for a negative amount still plays when the
    	// clamp applies.
    	if(goldNum < 0) goldNum = 0;
    	
    	if(amount < 0) {
    		Sound.play(19, false);
    	}
    }
    
    static synchronized int getGold() {
       // As with getVelnerel, a stored value that is not a multiple of 324 reads as 0.
       return (goldNum%324) == 0 ? (int)(goldNum/324) : 0;
    }
    
    static int getTrafficFine()
    {
    	// The fine rises by 250 for every 5 levels: level 4 pays 500, level 9 pays 750 and level
    	// 10 pays 1000.
    	return 500 + ( level/5 ) * 250;
    }

    // draw gold
    static void drawGold(G g, int x, int y)
    {
        // A gap larger than 10 is halved each frame, and a smaller one closes by 1. Going from 0
        // to 100 shows 50, 75, 87, 93, then 94 up to 100. drawGold, drawGoldBar and drawGoldGL
        // share this counter, so calling two of them in one frame moves it twice.
        if(Math.abs(drawGold-getGold())>10) drawGold += (getGold()-drawGold)>>1;
        else if(drawGold<getGold()) drawGold ++;
        else if(drawGold>getGold()) drawGold --;      
        
        g.drawImage(bmpM, x, y, 4);
        num[0].drawNumber(g, drawGold, x+180, y+4, 8);  

        if(Math.abs(drawStone-getVelnerel())>10) drawStone += (getVelnerel()-drawStone)>>1;
        else if(drawStone<getVelnerel()) drawStone ++;
        else if(drawStone>getVelnerel()) drawStone --;      
        num[1].drawNumber(g, drawStone, x+180, y+26, 8);                                
        
    }
    
    public static void drawGoldBar(G g, int x, int y)
    {
        if(Math.abs(drawGold-getGold())>10) drawGold += (getGold()-drawGold)>>1;
        else if(drawGold<getGold()) drawGold ++;
        else if(drawGold>getGold()) drawGold --;
       
        g.drawImage(bmpGoldBar, x, y, 4); 
        num[0].drawNumber(g, drawGold, x+94, y+4, 8);                        
                
    }
    
    public static void drawExpBar(G g, int x, int y)
    {
        // Also sets the label; 3000 of 6000 exp shows "Lv 1(50%)" and fills 59 of the bar's 118
        // pixels.
        float rate = exp/(float)maxExp;
        
        g.drawImage(bmpEmptyBar, x, y, 4);
        
        String str = "Lv " + level + "(" + (int)(100.0f*rate)+ "%)";
        
        		
        g.setFontSize(18.0f);
        g.setFontColor(0xffffff);
        // The label is drawn in white over the empty bar, then again in black clipped to the
        // filled width, so its colour changes where the fill ends.
        g.drawString(str, x+60, y+10, 3);        
        g.setClip(x, y, (int)(118*rate),26);
        g.drawImage(bmpFilledBar, x, y, 4);
        g.setFontColor(0x0);
        g.drawString(str, x+60, y+10, 3);
        g.resetClip();
                
    }
    
	public static void drawManaBar(G g, int x, int y)
    {
        // Moves drawStone by the same easing rule as the gold counter, and drawGold and drawGoldGL
        // also move it.
        if(Math.abs(drawStone-getVelnerel())>10) drawStone += (getVelnerel()-drawStone)>>1;
        else if(drawStone<getVelnerel()) drawStone ++;
        else if(drawStone>getVelnerel()) drawStone --;
       
        g.drawImage(bmpManaBar, x, y, 4);
        num[1].drawNumber(g, drawStone, x+94, y+4, 8);             
    }
    
    // draw gold
    static void drawGoldGL(G g, int x, int y)
    {
        if(Math.abs(drawGold-getGold())>10) drawGold += (getGold()-drawGold)>>1;
        else if(drawGold<getGold()) drawGold ++;
        else if(drawGold>getGold()) drawGold --;
        
        g.drawImageGL(imgM, x, y, 4);
        num[0].drawNumberGL(g, drawGold, x+183, y+4, 8);

        if(Math.abs(drawStone-getVelnerel())>10) drawStone += (getVelnerel()-drawStone)>>1;
        else if(drawStone<getVelnerel()) drawStone ++;
        else if(drawStone>getVelnerel()) drawStone --;        
        num[1].drawNumberGL(g, drawStone, x+183, y+26, 8);        
    }
    
    // draw gold by Gcanvas
    static void drawGold(Gcanvas g, int n, int x, int y)
    {
        // Draws the given value directly, without the easing used by the HUD methods.
        num[0].drawNumber(g, n, x, y+7, 8);                
    }        
    // draw mana stones by Gcanvas
    static void drawVelneRel(Gcanvas g, int n, int x, int y)
    {
        num[1].drawNumber(g, n, x, y+7, 8);
    }        
    
    // draw time
    static void drawTime(G g, int t, int x, int y, boolean big)
    {
        // t is in hundredths of a second: t/6000 gives minutes, (t/100)%60 seconds and t%100
        // hundredths, so 12345 shows 2, 03 and 45. Minutes wrap at 60 here.
        if(t<0) t = 0;
        if(big) {
        	g.drawImageGL(imgN[0], x+43, y, 4);
        	g.drawImageGL(imgN[1], x+100, y+4, 4);
        	tnum.drawNumberGL(g, (t/6000)%60, x, y, 4);
        	tnum.drawNumberGL(g, (t/100)%60, x+60, y, 4);
        	tnum.drawNumberGL(g, t%100, x+114, y, 4);
        } else {
        	// The small layout scales both the images and their x offsets by about 0.6 of the big
        	// layout's.
        	g.drawImageGLScale(imgN[0], x+26, y, 0.6f, 0.6f, 4);
        	g.drawImageGLScale(imgN[1], x+60, y+4, 0.6f, 0.6f, 4);
        	tnum.drawNumberGLScale(g, (t/6000)%60, x, y, 0.6f, 4);
        	tnum.drawNumberGLScale(g, (t/100)%60, x+36, y, 0.6f, 4);
        	tnum.drawNumberGLScale(g, t%100, x+68, y, 0.6f, 4);
        }
    }     
    
    // draw time string
    static void drawTimeString(G g, int t, int x, int y)
    {        
        g.drawString(getTimeString(t), x, y, 0);
    }   
    
    static String getTimeString(int time) {
    	// Same units as drawTime, but minutes do not wrap and negative times are not clamped;
    	// 12345 gives "2:03.45".
    	return String.format(Locale.US,"%d:%02d.%02d",(time/6000),(time/100)%60, time%100);
    }
    
    // get high score
    public static int getHiScore(String mapName)
    {
        FileIO file = new FileIO();
        FileZIO zfile = new FileZIO();
        int temp = 0;
        // The compressed file is tried first and the plain one second. One leading byte is
        // skipped, then the score is read; 0 is returned when neither file opens.
        if(zfile.open(mapName+"_.gcd"+".ms", false))
        {
        	try { zfile.readByte(); temp = zfile.readInt(); } catch(IOException e) { }
            zfile.close();
        }
        else if(file.open(mapName+"_.gcd", false))
        {
            file.readByte();
            temp = file.readInt();
            file.close();
        }
        
        return temp;
    }
    
    // is already opened?
    public static boolean isOpenedWithVelneRel(String map_name)
    {
        boolean result = false;
        
        MS_RMS file = new MS_RMS(MainViewT.privateKey);
        if(file.open("owm.key", false))
        {
            final String r = file.readString(2048);
            // Names are stored in brackets, so checking for "[a]" does not match a stored "[a1]".
            result = r.contains("["+map_name+"]");
        }
        file.close();
                        
        return result;
    }
    
    // open with mana stones
    public static boolean openWithVelneRel(String map_name)
    {
        boolean result = true;
        
        MS_RMS file = new MS_RMS(MainViewT.privateKey);
        // A fixed prefix used when no record exists yet, so the first unlocked map follows it.
        String r = "CrazyTaxi2";
        if(file.open("owm.key", false))
        {
            r = file.readString(2048);
            file.close();
        }
        
        if(file.open("owm.key", true))
        {
            // Appends without checking for the name, so unlocking a map twice stores it twice;
            // isOpenedWithVelneRel still finds it. The method returns false only when the
            // write-mode open fails.
            file.writeString(r+"["+map_name+"]", 2048);
            
            file.close();
        } else {
            result = false;
        }
        
        return result;
    }
    
    public static void processInApp(final int nType, final MSStoreProxy.InAppResult onPurchaseDone) {
    	// Type 0 is rejected with popup 42 when ads are disabled, before the wait indicator is
    	// shown.
    	if(nType==0 && !ArmActivity.mInstance.isEnabledAd()) {
    		MainViewT.simplePopup(42);
    		return;
    	}
    	    	
    	ArmActivity.ShowWait(true);
    	new NetworkResponse() {
    		@Override
    		public void onReady(int nError) {
    			if(nError==0) {
    				ArmActivity.MakeMoney(nType, onPurchaseDone);
    			} else {
    				// Error codes map to popups offset by 100, so error 3 shows popup 103. Only
    				// this branch hides the wait indicator; on success it stays up until
    				// onGeneralPurchaseDone.
    				MainViewT.simplePopup(100+nError);
    				ArmActivity.ShowWait(false);
    			}
    		}
    	};
    }
    
    public static void onGeneralPurchaseDone(final MSStoreProxy purchase, final String itemAlias, boolean result) {
    	// The wait indicator is hidden for both outcomes, before a failed purchase returns.
    	ArmActivity.ShowWait(false);
    	if(!result) return;
    	
    	Wipi_Ranking order = new Wipi_Ranking();
    	// Records the purchase under the player id with the product id and price, before the
    	// confirmation is shown.
    	order.cashReg(id, purchase.strPID, purchase.nPrice);
    	
    	final String strResult = ArmActivity.mInstance.getString(R.string.var100, itemAlias); 
    	// The popup and its sound are posted to the UI thread, since this callback may run on
    	// another thread.
    	ArmActivity.mInstance.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			Sound.play(13, false);
				Scene.addCtrl(new CtrlPopup(CtrlPopup.OK, strResult));
    		} 	
    	});    	
    }
}
