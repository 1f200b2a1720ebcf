/*
 * Shows a pannable, zoomable world map over the game and lets the player pick a landmark as the
 * next destination or buy the next locked area. The constructor reads zone and landmark positions
 * from scripts, and init() centres the view on the car, loads the images and builds the unlock
 * button. draw() recomputes the screen offset tfx/tfy from the pan fx/fy and the scene zoom, then
 * draws the map, overlay, landmarks, locked zones, route, events and car. point() gives touches to
 * the unlock button first and then to onWorldmapTouch(), whose taps turn screen points back into
 * map points using the tfx/tfy left by the last draw.
 */
package velnerel.game.Taxi;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.game.Taxi.GG.MSStoreProxy;
import velnerel.game.Taxi.GG.R;
import velnerel.lib.Ctrl;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlPopup;
import velnerel.lib.G;
import velnerel.lib.Image;
import velnerel.lib.LoadScript;
import velnerel.lib.MainViewT;
import velnerel.lib.MathEx;
import velnerel.lib.Scene;
import velnerel.lib.Sound;
import velnerel.lib.Timer;

public class CtrlWorldMap extends Ctrl
{
	int fx, fy;
	float tfx, tfy, zoom;
	/**
	 * Width and height of the map image in pixels; world coordinates are doubled to reach map
	 * pixels, as in the car position sx*2.
	 */
	final int WM_SIZE = 1000;
	Image imgWM[], imgWMM;
	int nLastZone = -1;
	Map map;
	CtrlButton btUnlockArea;
	/**
	 * One row per zone from the "zone" script; only the first two values (world x, y) are read
	 * when drawing the locked-zone markers.
	 */
	int zonePos[][];
	/**
	 * wmpos[j] holds landmarks of kind j (scripts "wm0" and "wm1"), each row a world x, y pair.
	 */
	int wmpos[][][];
	
	public void release()
	{
		G.recycle(imgWM);
		G.recycle(imgWMM);
		if(btUnlockArea!=null){btUnlockArea.close();btUnlockArea=null;}
	}
	public CtrlWorldMap(Map map)
	{
		zoom = 100;
		this.map = map; 
		loadZonePos();
		if(wmpos==null)
		{
			wmpos = new int[2][][];
			for(int j=0;j<2;j++)
			{
				LoadScript r = new LoadScript("wm"+j);        			
				wmpos[j] = new int[r.getLength()][2];
				for(int i=0;i<r.getLength();i++)
				{
					r.goOffset(i);
					wmpos[j][i][0] = r.getByte2();
					wmpos[j][i][1] = r.getByte2();
				}
				r.close();
			}
		}
		init();
	}
	void loadZonePos()
	{
		if(zonePos==null)
		{
			LoadScript r = new LoadScript("zone");        			
			zonePos = new int[r.getLength()][3];
			for(int i=0;i<r.getLength();i++)
			{
				r.goOffset(i);
				zonePos[i][0] = r.getByte2();
				zonePos[i][1] = r.getByte2();
				zonePos[i][2] = r.getByte2();
			}
			r.close();
		}
	}
	void init()
	{
		Scene.m.setZoomVal(0.8f, 2.2f);
		zoom = Scene.m.getZoomVal();
		// fx/fy is the map pixel at the screen's top-left at zoom 1, so subtracting the view
		// centre puts the car in the middle before clamping.
		fx = map.myCar.sx*2 - MainViewT.cx;
		fy = map.myCar.sy*2 - MainViewT.cy;
		
        if(fx<0)fx=0;else if(fx > (WM_SIZE-MainViewT.w)) fx=(WM_SIZE-MainViewT.w);
        if(fy<0)fy=0;else if(fy > (WM_SIZE-MainViewT.h)) fy=(WM_SIZE-MainViewT.h);

        if(imgWM==null)
        {
			// Slots used below: 0 map, 1 car, 2 destination flag, 3 back button, 4 onward landmark
			// icons by kind, 8 zone marker, 9 to 11 the star images picked by eventStar values 1
			// to 3.
			imgWM = new Image[12];
			for(int i=0;i<8;i++){imgWM[i] = Image.loadPng("img/wm"+i);}
			imgWM[8] = Image.loadPng("img/grg/e7"); //star null
			for(int i=0;i<3;i++){imgWM[9 + i] = Image.loadPng("img/md"+i);}
        }
		btUnlockArea = new CtrlButton(290, 270, G.loadPng("img/ta/btn"), G.loadPng("img/ta/btn1"))
		{
			public void ctrlEvent(int event, int value)
			{
			    if(event == 1)
			    {
			    	// zoneOpen+1 is the area this purchase would open; the popup asks first and
			    	// only an OK starts the in-app purchase.
			    	String strMapTitle = G.mC.getResources().getStringArray(R.array.AreaName)[var_.zoneOpen+1];
					Scene.addCtrl(new CtrlPopup(CtrlPopup.NOYES,
							ArmActivity.mInstance.getString(R.string.var37, strMapTitle))
					{
						public void onClick(int result) 
						{
							if(result == 1) //OK pressed
							{
					    		var_.processInApp(7, new MSStoreProxy.InAppResult()
					    		{

									@Override
									public void onPurchased(MSStoreProxy proxy,
											boolean bResult) 
									{
										var_.onGeneralPurchaseDone(proxy, G.mC.getResources().getStringArray(R.array.AreaName)[var_.zoneOpen+1], bResult);
										if(bResult)
										{
											Sound.play(14,false);
											// Increment, save and area load happen under the map
											// lock so code that also locks the map never sees the
											// new zone count before its area is loaded.
											synchronized(map)
											{
												var_.zoneOpen++; 
												var_.saveUserData();
												map.loadArea(var_.zoneOpen);	
												var_.onNewAreaOpen();
											}
											ArmActivity.mInstance.saveDefault();
										}
									}
					    			
					    		});
							}
						}
					});
			    }
			}
		};
		btUnlockArea.setTextMargin(0, -8);
		btUnlockArea.setText(G.getString(R.string.strUnlock));
	}
	public void draw(G g)
	{
		zoom = Scene.m.getZoomVal();
		
		// Keeps the map edge on the screen edge at any zoom; e.g. cx=400, zoom 2 gives fx from
		// -200 to 400, and fx=-200 puts map pixel 0 exactly at screen x 0.
		fx = (int)MathEx.clamp(fx, MainViewT.cx*(1f/zoom-1f), WM_SIZE-MainViewT.cx*(1f/zoom+1f));
		fy = (int)MathEx.clamp(fy, MainViewT.cy*(1f/zoom-1f), WM_SIZE-MainViewT.cy*(1f/zoom+1f));
		// Screen x of map pixel p is tfx + p*zoom = cx + (p - fx - cx)*zoom, so zooming scales
		// about the screen centre.
		tfx = -fx*zoom + MainViewT.cx*(1f-zoom);
		tfy = -fy*zoom + MainViewT.cy*(1f-zoom);
		g.drawImageGLScale(imgWM[0], tfx, tfy, zoom, zoom, 0);
		// nLastZone starts at -1, so the first draw always loads the overlay for the current zone
		// count.
		if(nLastZone != var_.zoneOpen)
    	{
    		G.recycle(imgWMM);
    		// Only zones below 5 load an overlay image; from zone 5 on there is none.
    		if(var_.zoneOpen < 5)
    			imgWMM = Image.loadPng("img/wmm"+var_.zoneOpen);
    		else
    			imgWMM = null;
    		nLastZone = var_.zoneOpen;
    	}
		// The overlay is drawn at 20 times the map zoom, so one overlay pixel covers 20 map
		// pixels.
		if(imgWMM!=null){g.drawImageGLScale(imgWMM, tfx, tfy, 20.0f*zoom, 20.0f*zoom, 0);}
		
		for(int j=0;j<2;j++)for(int i=0;i<wmpos[j].length;i++)
		{
			// Checks y-1, the same cell onWorldmapTouch tests (tj+3 with tj = y-4), so only
			// landmarks that are drawn can be tapped.
			if(Passenger.map.isOpenedArea(this.wmpos[j][i][0], wmpos[j][i][1]-1))
			{
				g.drawImageGLScale(imgWM[4+j], tfx + wmpos[j][i][0]*2*zoom, tfy + wmpos[j][i][1]*2*zoom, zoom, zoom, 33);
			}
		}
		//locked zones, with the unlock button on the next one
		btUnlockArea.bHide = true;
		for(int i=var_.zoneOpen;i<zonePos.length;i++)
		{
			int destX = (int)(tfx + this.zonePos[i][0]*2*zoom);
			int destY = (int)(tfy + this.zonePos[i][1]*2*zoom);
			
			if(i==var_.zoneOpen && btUnlockArea!=null)
			{
				btUnlockArea.bHide = false;
				btUnlockArea.setPos(destX-btUnlockArea.w/2, destY+30);
				btUnlockArea.draw(g);
			}
			g.drawImageGL(imgWM[8], destX, destY, 3);
		}
		if(map.destPos!=null)
		{
			float gx,gy;
			
			// destPos divided by Map.SIZESEG gives path cells; the +2 row shift matches the route
			// markers drawn at n.j + 2.
			gx = tfx + ((map.destPos[map.cDest].x / Map.SIZESEG)*2)* zoom;
    		gy = tfy + ((map.destPos[map.cDest].y / Map.SIZESEG + 2)* 2)* zoom;
			float len=0;
    		if(map.myCar.pathfind!=null && !map.myCar.pathfind.bHasNoPath)
    		{
    			AStarPathFind.Cell n = map.myCar.pathfind.getEndCell();
    			int m=0;
    			if(n!=null)
    			{
    				// Walks back from the end cell through parents, drawing a marker on every
    				// fifth cell and summing node costs; a sum of 250 shows "5.0 Km".
    				while(n.parent != null)
    				{
    					if(m%5 == 0){
							g.drawImageGLScale (map.sp.mainUI[3+16], (n.i * 2)*zoom+tfx, ((n.j + 2) * 2)*zoom+tfy, zoom, zoom, 3);
    					}
    					m++;
    				    len += n.getNodeCost();
    					n = n.parent;
    				}
    				g.setFontSize(16.0f*zoom);
    				g.setColor(-1);
    				g.setFakeBoldText(true);
    				g.drawString2(String.format("%.1f Km", len*0.02f) , gx, gy + 20.0f*zoom, 33);
    				g.setFakeBoldText(false);
    			}
    		}
			//destination
			g.drawImageGLScale(imgWM[2], gx, gy+(30-Timer.getFrameLoop(0, 3, 80))*zoom, zoom, zoom, 33);
		}
		for(int i=0;i<map.eventDest.length;i++)
		{
			// Events show in order: the list stops at the first one whose predecessor has no star
			// or whose area is still closed.
			if(i>0 && var_.eventStar[i-1] == 0)break;
			if(!Passenger.map.isOpenedArea(this.map.eventDest[i][0], map.eventDest[i][1]))break;
			
			g.drawImageGLScale(imgWM[4+map.eventDest[i][3]], tfx + map.eventDest[i][0]*2*zoom, tfy + map.eventDest[i][1]*2*zoom, zoom, zoom, 3);
			this.map.sp.wnum.drawNumberGLScale(g, i+1, tfx + map.eventDest[i][0]*2*zoom, tfy + (map.eventDest[i][1]*2-9)*zoom, zoom, 1);
			if(var_.eventStar[i]>0)
				g.drawImageGLScale(imgWM[8 + var_.eventStar[i]], tfx + map.eventDest[i][0]*2*zoom, tfy + (map.eventDest[i][1]*2+5)*zoom,
															zoom*0.75f, zoom*0.75f, 1);
		}

		g.drawImageGLScale(imgWM[1], tfx + map.myCar.sx* 2*zoom, tfy + (map.myCar.sy+4)*2*zoom-Timer.getFrameLoop(0, 3, 80)*zoom, zoom, zoom, 33);
		g.drawImageGL(imgWM[3], 5,5, 0); // back button
	}
	/**
	 * Returns true for every touch, so nothing under the map receives input while it is shown.
	 */
	public boolean point(int type, int p, int x, int y)
	{
		if(btUnlockArea!=null)
		if(btUnlockArea.point(type, p, x, y))return true;
		
		return onWorldmapTouch(type, x, y);
	}
	public void ctrlEvent(int event, int value) {
		
	}
	boolean onWorldmapTouch(int type, int x, int y)
	{
		// Release in the 70x70 top-left corner closes the map; type 2 pans by the drag delta
		// divided by zoom so the map follows the finger at any zoom.
		if(type == 1)
		{
			if(x<70 && y<70)
				Scene.removeCtrl(this);
		}
		else if(type == 2)
		{
			fx -= Scene.m.dragPos.x / zoom; fy -= Scene.m.dragPos.y / zoom;
		}
		else if(type == 0 && map.state==Map.RUN)
		{
			if(x<70 && y<70)
				return true;

			//check if determine destination
			float mx, my; // get world coords 
			// Reverses the draw transform into world units; tfx/tfy come from the last draw.
			mx = (x-tfx)/(2*zoom);
			my = (y-tfy)/(2*zoom);
			float dst=10000;
			int mi=-1, mj=-1;
			for(int j=0;j<2;j++)for(int i=0;i<wmpos[j].length;i++)
			{
				int ti=wmpos[j][i][0],tj=wmpos[j][i][1]-4;
				if(Passenger.map.isOpenedArea(ti, tj+3))
				{
					float t = MathEx.getLength(ti-mx, tj-my);
					if(t<dst){dst=t;mi=ti;mj=tj;}
				}
			}
			
			for(int i=0;i<map.eventDest.length;i++)
			{
				if(i>0 && var_.eventStar[i-1] == 0)break;
				if(!Passenger.map.isOpenedArea(map.eventDest[i][0], map.eventDest[i][1]))break;
				
				float t = MathEx.getLength(map.eventDest[i][0]-mx, map.eventDest[i][1]-my);
				if(t<dst){dst=t;mi=map.eventDest[i][0];mj=map.eventDest[i][1];}
			}
			// Only a landmark or event within 30 world units of the tap becomes the destination.
			if(dst<30)
			{
				Passenger.map.takeLandmark(mi, mj);
			}
			return true;
		}
		return true;
	}
}
