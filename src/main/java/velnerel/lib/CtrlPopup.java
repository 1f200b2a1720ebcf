/*
 * Shows a modal dialog over a dimmed screen, with a title, wrapped message text, an optional
 * picture and one or two buttons. The constructor picks the button set from the low byte of its
 * type, loads the images and places the buttons. It then resizes the control to the dialog box and
 * formats the message with setString. Touches reach CtrlMenu only inside the box. A release on a
 * button removes the popup from Scene and passes the button index to onClick, which subclasses
 * override.
 */
package velnerel.lib;

import android.graphics.Bitmap;

import velnerel.game.Taxi.GG.R;
import velnerel.game.Taxi.var_;

public class CtrlPopup extends CtrlMenu {
	public static final int IMAGE = 0x100;
	public static final int GOLD = 0x200;
	public static final int VELNEREL = 0x400;
	
	public static final int NOYES = 1;
	public static final int OK = 2;
	public static final int 	CANCELBUY=3;
	public static final int 	CANCELEQUIP=4;
	public static final int 	CANCELOK=5;

	/**
	 * The low byte picks the button set (NOYES to CANCELOK). IMAGE, GOLD and VELNEREL are flags
	 * ORed above it.
	 */
	int type;
	
	int index;
	/**
	 * Either 20 or 24, chosen in setString by how many lines the text wraps to.
	 */
	int textSize;
	String strTitle;
	String[] textStr;
	/**
	 * Frame counter behind the background fade; setString restarts it.
	 */
	Timer dimm;
	Bitmap  image;
	Bitmap box;
	/**
	 * Called with true from close, before the buttons are closed.
	 */
	SimpleCallBack cbOnClose;
	/**
	 * Shadows CtrlMenu.select; the inherited menu methods read and write the inherited field, not
	 * this one.
	 */
	int select;
	
	public void close(){
		// Each bitmap is recycled and set to null, so a repeated close skips it.
		if(box!=null){box.recycle();box=null;}
		if(image!=null){image.recycle();image = null;}
		textStr = null;
		if(cbOnClose!=null) cbOnClose.onResult(true);
		
		super.close();
	}
	
	CtrlPopup setTitle( String title){
		strTitle= title;
		return this;
	}

	/**
	 * Replaces each %n in the message with the n-th argument after it and writes the result back
	 * into the texts array, so {"Buy %1 for %2?", "car", "100"} becomes "Buy car for 100?". With
	 * IMAGE set, texts[0] is the image path, so the message is texts[1] and the arguments start at
	 * texts[2].
	 */
	void setString(String... texts){
		dimm.reset();
		if( (type & IMAGE) != 0){
			for(int i=0;i<texts.length-2;i++){
				while(true){
					int pos = texts[1].indexOf("%"+String.valueOf(i+1) );
					if( pos < 0 ) break;
					// pos+2 skips the two-character marker; the loop repeats until no marker is
					// left.
					texts[1] = texts[1].substring(0, pos) + texts[i+2] + texts[1].substring(pos+2, texts[1].length() );
				}
			}
			
			// Wraps the text to 400 pixels minus the image width at size 20, and retries at size
			// 24 when fewer than three lines result.
			textSize = 20;
			textStr = G.getMultiString(texts[1], 400-image.getWidth() , textSize );
			if( textStr.length<3){
				textSize = 24;
				textStr = G.getMultiString(texts[1], 400-image.getWidth() , textSize );
			}
			return;
		}else{
			for(int i=0;i<texts.length-1;i++){
				while(true){
					int pos = texts[0].indexOf("%"+String.valueOf(i+1) );
					if( pos < 0 ) break;
					texts[0] = texts[0].substring(0, pos) + texts[i+1] + texts[0].substring(pos+2, texts[0].length() );
				}
			}
		}
		
		textSize = 20;
		textStr = G.getMultiString(texts[0], 400 , textSize );
		if( textStr.length<3){
			textSize = 24;
			textStr = G.getMultiString(texts[0], 400 , textSize );
		}
	}
	public CtrlPopup(int typeButton,String... texts){		
		// Starts as a 428x50 strip below the screen centre with one placeholder button. The switch
		// replaces that grid, and alignButton spreads the buttons across this strip.
		super((MainViewT.cx)-(428/2),(MainViewT.cy)+35*2,428,50,1,false);
		
		type = typeButton;
		dimm = new Timer(20);
		
		// A low byte outside NOYES..CANCELOK keeps the single placeholder button and leaves
		// strTitle unset.
		switch( type&0xff){
			case NOYES:
				setButtonList(2, 1);
				{
					CtrlButton cb;
					cb = getButton(0);
					cb.setBaseImage("img/pb2.png");cb.setFocusImage("img/pb3.png");
					cb = getButton(1);
					cb.setBaseImage("img/pb0.png");cb.setFocusImage("img/pb1.png");
				}
				strTitle = G.getString( R.string.strAlert );
			break;
		case OK:
				setButtonList(1, 1);
				{
					CtrlButton cb;
					cb = getButton(0);
					cb.setBaseImage("img/pb4.png");cb.setFocusImage("img/pb5.png");
				}
				strTitle = G.getString( R.string.strInformation );
			break;
		case CANCELBUY:
			setButtonList(2, 1);
			{
				CtrlButton cb;
				cb = getButton(0);
				cb.setBaseImage("img/title/b2.png");cb.setFocusImage("img/title/b2f.png");
				cb = getButton(1);
				cb.setBaseImage("img/grg/buy.png");cb.setFocusImage("img/grg/buy1.png");
			}
			strTitle = G.getString( R.string.strAlert );
			break;
		case CANCELEQUIP:
			setButtonList(2, 1);
			{
				CtrlButton cb;
				cb = getButton(0);
				cb.setBaseImage("img/title/b2.png");cb.setFocusImage("img/title/b2f.png");
				cb = getButton(1);
				cb.setBaseImage("img/grg/set.png");cb.setFocusImage("img/grg/set1.png");
			}
			strTitle = G.getString( R.string.strInformation );
			break;
		case CANCELOK:
			setButtonList(2, 1);
			{
				CtrlButton cb;
				cb = getButton(0);
				cb.setBaseImage("img/title/b2.png");cb.setFocusImage("img/title/b2f.png");
				cb = getButton(1);
				cb.setBaseImage("img/pb4.png");cb.setFocusImage("img/pb5.png");
			}
			strTitle = G.getString( R.string.strAlert );
			break;
		}
		if( (type&IMAGE) != 0){
			
			image = G.loadImg( texts[0] );
			// A picture taller than 180 pixels moves the buttons to fixed spots right of centre. A
			// shorter one leaves them at setButtonList's spacing, because alignButton is skipped.
			if( image.getHeight() > 90*2 ){
				switch( getButtonNumber() ){
				case 1:
					getButton(0).setPos( (MainViewT.cx)+25*2 , (MainViewT.cy)+40*2);
					break;
				case 2:
					getButton(0).setPos( (MainViewT.cx)-5*2 , (MainViewT.cy)+40*2);
					getButton(1).setPos( (MainViewT.cx)+55*2 ,(MainViewT.cy)+40*2 );
					break;
				}
			}
		}
		else{
			alignButton();
		}
		
		box = G.loadImg( "img/p0.png" );

		// The control is resized to the 468x278 box centred on screen only after the buttons are
		// placed, so the buttons keep their strip-based positions.
		x = (MainViewT.cx)-117*2;y = (MainViewT.cy)-139;w = 234*2; h = 139*2;
		ID = 1;
		
		setString( texts );
		
		select=-1;
	}
	public void draw(G g){
		// Background alpha grows by 5 per frame, clamped to 0x20..0xa0: frame 10 gives 0x32, and
		// 0xa0 is reached at frame 32.
		g.clearScreen( Math.min(0xa0, Math.max(0x20, dimm.getFrame()*5 ) )<<24);
		int i;
		// Ten outlines, fading from alpha 50 to 5, form a shadow around the box.
		for( i=0;i<10;i++){
			g.setColor( ( (10-i)*5)<<24 );
			g.drawRect(x-i, y, w+(i<<1), h+i );
		}
		
		g.setColor( 0xcc000000 );
		g.fillRect(x,y,w,h);
		g.setColor(0xffffffff);
		g.drawImage(box, x,y );
		// The gold and mana bars share the same top-right spot.
		if( (type&GOLD)!=0) var_.drawGoldBar(g, x+w-124, y+6 );
		if( (type&VELNEREL)!=0) var_.drawManaBar(g, x+w-124, y+6 );
		
		g.setFontColor(0xffffffff);
		g.setFontSize(28.0F);
		g.drawString(strTitle, x+6, y+16, 6);
		
		// Buttons are drawn over the box but under the message text.
		super.draw(g);

		g.setFontColor( 0xffffffff );
		g.setFontSize(textSize);
		if( (type&IMAGE) != 0){
			g.drawImage(image, x+9*2, y+55,0);
			// Lines step down by textSize+9 pixels from y+50, placed beside the picture.
			for( i=0;i<textStr.length;i++){
				if(textStr[i] != null)
					g.drawString(textStr[i], x+(28+image.getWidth()), y+i*(textSize+9)+25*2, 0);
			}
		}
		else {
			for( i=0;i<textStr.length;i++){
				if(textStr[i] != null)
					g.drawString(textStr[i], x+12*2, y+i*(textSize+9)+25*2, 0);
			}
		}
	}

	public void init() {
	}
	public final void ctrlEvent( int event, int value) {
		if( event == 1 ){
			// Only event 1, a release, closes the popup; it is removed from Scene before onClick
			// receives the button index.
			Scene.removeCtrl( this );
			onClick( value );
		}
	}
	public void onClick( int index ){ }

	/**
	 * Reports every touch as handled, inside or outside the box; only touches inside the box reach
	 * the buttons.
	 */
	public boolean point(int type, int idPointer, int px, int py) {
		if( isBound(px, py)){
			super.point(type, idPointer, px, py);
		}
		return true;
	}

}
