/*
 * Lays out a grid of buttons inside a rectangle, tracks which one is selected, and turns press and
 * release touches into ctrlEvent calls for subclasses. The constructors build the grid through
 * setButtonList, which fills it with placeholder buttons; alignButton then spreads the buttons
 * edge to edge. Selection is one row-major index, select, which draw, setSelect, deSelect and
 * point all share. point serves one pointer at a time: a press selects a button, and a release on
 * a button fires event 1 with its index.
 */
package velnerel.lib;

import android.graphics.Bitmap;

public abstract class CtrlMenu extends Ctrl{
	
	public Bitmap baseImage;
	
	public boolean bMultiSelect = false;
	
	/**
	 * Indexed [row][column], holding nH rows of nW buttons.
	 */
	CtrlButton        button[][];
	
	 int nW,nH;
	/**
	 * Row-major index: the row is select/nW and the column is select%nW.
	 */
	public int select;
	boolean isSel;
	
	public MMR cursor;
	
	int lastEvent;
	
	/**
	 * Placeholder with null images and empty callbacks, so every grid cell holds a button before
	 * it is configured.
	 */
	class ButtonList extends CtrlButton{
		public ButtonList(int x,int y){
			super(x,y,null,null,0,0,0);
		}
		public void init() {}
		public void ctrlEvent(int event, int value) {}
	}
	
	@Override
	public void close()
	{
		for (int i = 0; i < button.length; i++) {
			for (int j = 0; j < button[i].length; j++) {
				if(button[i][j]!=null) button[i][j].close();
			}
		}
	}
	
	public abstract void init();
	
	void setButtonList(int nx,int ny){
		nW = nx;
		nH = ny;
		select = 0;
		button = new CtrlButton[ny][];
		
		for(int i=0;i<ny;i++){
			button[i] = new CtrlButton[nx];
			for(int j=0;j<nx;j++){
				// Spreads the placeholders evenly with margins: for w=428 and nx=2, the columns
				// sit at x+142 and x+285.
				button[i][j] = new ButtonList( x+w*(j+1)/(nx+1),y+h*(i+1)/(ny+1) );
			}
		}
	}
	
	public int getButtonNumber(){
		return nW*nH;
	}

	/**
	 * Returns true once for each time the flag is set, and clears it.
	 */
	boolean checkSelect(){
		if(isSel){
			isSel=false;
			return true;
		}
		return false;
	}
	
	public void alignButton(){
		for(int i=0;i<nH;i++){
			for(int j=0;j<nW;j++){
				if(button[i][j]==null) continue;
				// A single column is centred, which also avoids dividing by nW-1=0. Otherwise the
				// first column touches the left edge and the last touches the right: w=400, button
				// width 100 and nW=3 give x, x+150 and x+300.
				if(nW<=1)
					button[i][j].x = x+w/2-button[i][j].w/2;
				else
					button[i][j].x = x+((w-button[i][j].w)*j)/(nW-1);
				if(nH<=1)
					button[i][j].y = y+h/2-button[i][j].h/2;
				else
					button[i][j].y = y+((h-button[i][j].h)*i)/(nH-1);
			}
		}
	}
	
	public void setPos(int x, int y)
	{
		this.x = x;
		this.y = y;
		alignButton();
	}
	
	/**
	 * columeFirst reads idx down the columns. With nW=3, nH=2 and idx=4 it gives row 0, column 2,
	 * where row-major order gives row 1, column 1. Out-of-range indices return null.
	 */
	CtrlButton getButton(int idx,boolean columeFirst){
		if(idx>=nH*nW||idx<0)
			return null;
		return columeFirst ? button[idx%nH][idx/nH] : button[idx/nW][idx%nW];
	}
	
	public CtrlButton getButton(int idx){
		if(idx>=nH*nW||idx<0)
			return null;
		return   button[idx/nW][idx%nW];
	}

	public CtrlMenu(int x,int y,int w,int h,int nx,int ny){
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		bFocus = false;
		bLock = false;
		lastEvent=-1;
		
		setButtonList(nx,ny);
		// Runs after the grid exists, so init can configure the buttons; the other constructor
		// does not call init.
		init();
	}
	
	public CtrlMenu(int x,int y,int w,int h,int num,boolean bV){
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		bFocus = false;
		bLock = false;
		lastEvent=-1;
		
		if(bV){
			setButtonList(1,num);
		}else{
			setButtonList(num,1);
		}
	}
	public void draw(G g) {
		if(baseImage!=null)
			g.drawImage(baseImage, x, y,0);

		for(int iy=0;iy<nH;iy++)
			for(int ix=0;ix<nW;ix++)
				button[iy][ix].draw(g);

		// rt is only dereferenced when the cursor is drawn, at the centre of the selected button.
		RECT rt = getButton(select,false);
		if(bFocus && cursor!=null)
			cursor.draw(g,rt.x+(rt.w>>1),rt.y+(rt.h>>1) );
		
	}
	public void showBox(boolean is, int type)
	{
	}
	
	public void setSelect(int a)
	{
		// Read before select changes. In single-select mode, focus moves from the old button to
		// the new one; multi-select toggles only the new button.
		CtrlButton oldButton = button[select/nW][select%nW];
		CtrlButton newButton = button[a/nW][a%nW];
		
		select = a;

		if( bMultiSelect ) newButton.bFocus = !newButton.bFocus;
		else {
			oldButton.bFocus = false;
			newButton.bFocus = true;
		}
	}
	
	public void deSelectAll()
	{
		for (int i = 0; i < button.length; i++) {
			for (int j = 0; j < button[i].length; j++) {
				if(button[i][j]!=null)
					button[i][j].bFocus=false;
			}
		}
	}
	
	public void deSelect()
	{
		CtrlButton o = button[select/nW][select%nW];
		// A disabled button keeps its focus flag.
		if( !o.bDisable )
			o.bFocus = false;
	}
	
	/**
	 * Acts like a release on index: the event fires with the new selection, and then the menu
	 * loses focus.
	 */
	public void performClick(int index)
	{
		notifyEvent = 1;
		setSelect( index);
		ctrlEvent( 1, select);
		bFocus = false;
	}
	
	public void setBaseImage(String img)
	{
		
	}
	
	@Override
	public synchronized boolean point(int type, int idPointer, int px, int py) {
		/////////////////////////////////////////////
		//type:
		//	0 : touch or mouse press;
		// 	1 : touch or mouse release;
		/////////////////////////////////////////////
		if(!bHide)
		{
			// Once a pointer presses inside the menu, only that pointer is served until it is
			// released or misses every button; -1 means that no pointer owns the menu.
			if( this.idPointer !=-1 && this.idPointer != idPointer)
				return false;
			
			if( isBound(px, py)){
				this.idPointer = idPointer;
				for(int iy=0;iy<nH;iy++){
					for(int ix=0;ix<nW;ix++){
						if( button[iy][ix].isBound(px, py) && !button[iy][ix].bDisable && !button[iy][ix].bHide){
							notifyEvent = type;

							if( bMultiSelect ){
								switch( type ){
									case 0:
										// Acts once per press: a second press before release is
										// ignored, because bFocus is already set.
										if( !bFocus){
											bFocus = true;
											setSelect( iy*nW+ix );
											ctrlEvent( 0, select);
										}
										break;
									case 1:
										if( bFocus){
											this.idPointer = -1;
											bFocus = false;
											ctrlEvent( 1, select);
										}
										break;
								}
							}
							else {
								switch( type ){
									case 0:
										bFocus = true;
										setSelect( iy*nW+ix );
										break;
									case 1:
										// A release only counts after a press inside this menu. It
										// fires event 1 for the button under the release point,
										// which may differ from the pressed one.
										if( bFocus){
											this.idPointer = -1;
											bFocus = false;
											setSelect( iy*nW+ix );
											ctrlEvent( 1, select);
										}
										break;
								}
							}
							return true;
						}
					}
				}
			}

			// The touch hit no enabled, visible button, so the pointer is freed and, unless the
			// menu is locked or in multi-select mode, the highlight is dropped.
			this.idPointer = -1;
			if( !bLock && !bMultiSelect ) 
			{
				button[select/nW][select%nW].bFocus = false;
				bFocus = false;
			}
		}
		return false;
	}
}
