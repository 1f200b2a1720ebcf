/*
 * Records the player's car as timed samples, replays a saved run by moving a taxi along them, and
 * stores or loads runs as files keyed by map and id. updateRecord() appends a sample when more
 * than 10 frames have passed since the last one. setPostPosition() extends the record with a
 * slowing straight-line run, and save() writes the samples up to the last forced one. load() fills
 * the car stats, samples and level-coloured name tag, then reloads the taxi; updatePosition()
 * later interpolates it between samples.
 */
package velnerel.game.Taxi;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import velnerel.game.billing.InAppVerify;
import velnerel.lib.FileZIO;
import velnerel.lib.MS_RMS;

public class Ghost
{
	public String id = "";
	public int nScore = 0;
	public int segLap=0;
	public int nLap=0, nLayer=0;
	public int color = 0x00FF0000, nLapProgress;
	private int size = 0;
	ArrayList<CarControl> record = new ArrayList<CarControl>();
	byte eqItem[] = new byte[25];
	int nLevel, nSpeed, nAcc, nBrake, nGrip;
	int nFuel, nHull, nBoost;
	int nMaxFuel, nMaxHull, nMaxBoost;
	int iPrev = 0;
	float gx=0, gy=0;
	VeTaxi taxi;
	
	public Ghost(VeTaxi tg)
	{
		taxi = tg;
	}
	/**
	 * Time of the newest sample, or 0 when nothing is recorded.
	 */
	public int getLastRecorded(){return record.size()==0?0:record.get(record.size()-1).time;}
	private CarControl getRecord(int t)
	{
		// First sample strictly later than t, or null if none is.
		CarControl g=null;
		for(CarControl c:record)
			if(c.time > t){g=c;break;}
		return g;
	}
	public void updateRecord(boolean bForce, int tFrame)
	{
		// Stops recording at 78000 samples. A forced sample also marks size, so save() writes only
		// up to it and skips samples that setPostPosition() added later.
		if(record.size() > 78000)return;
		
		if(bForce || getLastRecorded()<tFrame - 10)
		{
			CarControl r=new CarControl();
			r.time = tFrame;
			r.dir = taxi.dir;
			r.x = taxi.x;
			r.y = taxi.y;
			record.add(r);
			if(bForce)size = record.size();
		}
	}
	public void setPostPosition(int distance)
	{
		//taxi mid seg -> ghost path.
		
		if(record.size()<100)return;
		// Velocity comes from samples about 100 and 10 frames before the end, then drops by a
		// constant amount so the car stops after S. E.g. v=50 and S=35000 give t=1400 and dv of
		// about -0.036, so the first 10-frame step moves about 498.
		double S = 35000 * distance;
		
		CarControl cLast = record.get(record.size()-1);
		int t0 = cLast.time;
		int dir = cLast.dir;
		CarControl r1 = getRecord(t0-100);
		CarControl r2 = getRecord(t0-10);
		double dx = r2.x - r1.x;
		double dy = r2.y - r1.y;
		double dt = r2.time - r1.time;
		if(dt==0)return;
		dx /= dt;
		dy /= dt;
		
		double v  = Math.hypot(dx, dy);
		dx /= v;
		dy /= v;
		double t = (2*S)/v;
		double dv = -v / t;
		float x = r2.x, y = r2.y;
		int i=0;
		while(S>0 && v>0)
		{
			double vNext = v + 10.0*dv;
			if(vNext < 0)vNext = 0;
			double Sm = 10.0*(v+vNext)/2.0;
			
			x += Sm*dx;
			y += Sm*dy;
			S -= Sm;
			v = vNext;
			
			CarControl r=new CarControl();
			r.time = t0 + i;
			r.dir = dir;
			r.x = (int)x;
			r.y = (int)y;
			record.add(r);
			
			i += 10;
		}
	}
	/**
	 * Finds the sample pair around t from iPrev on and blends linearly; e.g. samples at 100 and
	 * 110 with t=104 give 0.4 of the way. The result is averaged with the current position to
	 * smooth the motion.
	 */
	public void updatePosition(float t)
	{
		CarControl cPrev=null;
		for(int i=iPrev;i<record.size();i++)
		{
			CarControl cNext = record.get(i);
			if(cPrev != null && cPrev.time <= t && t<cNext.time)
			{
				//t : current time, find 2 time
				float fFact = t-cPrev.time;
				float nTick = cNext.time-cPrev.time;
				if(nTick > 0)
					fFact/= nTick; //ticks
				else
					fFact = 0.5f;
				taxi.setDir(cPrev.dir);
				float x0= (float)cPrev.x * (1f-fFact) + (float)cNext.x * fFact;
				float y0= (float)cPrev.y * (1f-fFact) + (float)cNext.y * fFact;
				if(i == 0)
				{
					taxi.x = (int)x0;
					taxi.x = (int)y0;
				}
				else
				{
					taxi.x = (int)(taxi.x + x0)/2;
					taxi.y=  (int)(taxi.y + y0)/2;
				}
				// Resumes the next search at cPrev, so t is expected not to go backwards.
				iPrev = i-1;
				return;
			}
			cPrev = cNext;
		}
		if(t==0f)
		{
    		cPrev = record.get(0);
    		if(cPrev != null)
    		{
    			taxi.setDir(cPrev.dir);
    			taxi.x = cPrev.x;
    			taxi.y = cPrev.y;
    		}
		}
	}
	public void discard()
	{
		nScore = 0;
		record.clear();
	}
	public void save(int highScore)
	{
		// Only the user's own run, which has an empty id, may be written.
		if(id.length()!=0)throw new RuntimeException("Only user ghost can be saved");
		MS_RMS.bModified = true;
    	FileZIO fio = new FileZIO();
    	String strFileName = var_.strMapKey+"_" + id + ".gcd" + ".ms";
    		
    	if(!fio.open(strFileName, true)){
			InAppVerify.showMessageDialog("Error - Saving records\n" + fio.strError);
			return;
    	}
    	
		try {
			// Layout: type byte, score, eleven stat ints, the eqItem bytes, sample count, then per
			// sample an int time, a byte dir and int x and y; load() reads the same order.
			fio.writeByte((byte)taxi.nType);
			fio.writeInt(highScore);
			fio.writeInt(var_.level);
			fio.writeInt(var_.speed);
			fio.writeInt(var_.acc);
			fio.writeInt(var_.brake);
			fio.writeInt(var_.grip);
			fio.writeInt(var_.fuel);
			fio.writeInt(var_.hull);
			fio.writeInt(var_.boost); 
			fio.writeInt(var_.maxFuel);
			fio.writeInt(var_.maxHull);
			fio.writeInt(var_.maxBoost);
			fio.writeByteArray(var_.eqItem);
			int nCount = size==0?record.size():size;
			fio.writeInt(nCount);
			int i=0;
			for(CarControl c:record)
			{
				fio.writeInt(c.time);
				fio.writeByte((byte)(c.dir));
				fio.writeInt(c.x);
				fio.writeInt(c.y);
				if(++i>=nCount)break;
			}
		} catch (IOException e) {
			InAppVerify.showMessageDialog("Error - Saving records\n" + e.getLocalizedMessage());
		}
		fio.close();
	}

	public boolean load(String strName)
	{
    	FileZIO fio = new FileZIO();
    	String strFileName = var_.strMapKey+"_" + strName + ".gcd" + ".ms";
    	if(!fio.open(strFileName, false)){
    		fio.close();
			return false;
    	}
    	id = strName;
    	int nNewType;
    	try{
    		nNewType=fio.readByte();
    		nScore = fio.readInt();
        	nLevel = fio.readInt();
        	nSpeed = fio.readInt();
        	nAcc= fio.readInt();
        	nBrake= fio.readInt();
        	nGrip= fio.readInt();
        	nFuel= fio.readInt();
        	nHull= fio.readInt();
        	nBoost= fio.readInt();
        	nMaxFuel= fio.readInt();
        	nMaxHull=fio.readInt();
        	nMaxBoost= fio.readInt();
        	fio.readByteArray(eqItem); 
        	size = fio.readInt();
        	// A file with no samples is rejected.
        	if(size<=0){fio.close();return false;}
        	iPrev = 0;
        	record.clear();record.ensureCapacity(size+20);
    		for(int i=0;i<size;i++){
    			CarControl tC = new CarControl();
    			tC.time = fio.readInt();
				tC.dir = fio.readByte();
				tC.x = fio.readInt();
				tC.y = fio.readInt();
				record.add(tC);
	        }
    	}catch(Exception exc){fio.close();Log.e("Ghost", "file corrupt");return false;}
    	fio.close();
    	
    	taxi.x = record.get(0).x;
    	taxi.y = record.get(0).y;
    	color = 0xFFFFFF;
    	// Colour by level gap to the player; e.g. player 10 and ghost 16 gives orange, since 16 is
    	// at least 15 but not above 20.
    	if(nLevel > var_.level + 10)color = 0xFF0000;
    	else if(nLevel >= var_.level + 5)color = 0xFF8000;
    	else if(nLevel >= var_.level + 2)color = 0xFFFF00;
    	else if(nLevel >= var_.level - 2)color = 0xFFFFFF;
    	else if(nLevel >= var_.level - 5)color = 0x00FF00;
    	else color = 0x808080;
    	taxi.setNameTag("Lv "+nLevel+" " + (strName.length() > 0?strName:var_.id), 18,
    					color);
    	
    	taxi.eqItem = eqItem;
    	taxi.reload(nNewType);
    	return true;
	}
}
