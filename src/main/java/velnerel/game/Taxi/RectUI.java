/*
 * Image button on a rectangle that turns green while pressed, follows one touch id, and calls
 * onClick() on a release inside after a press.
 */
package velnerel.game.Taxi;

import android.graphics.Rect;

import velnerel.lib.G;
import velnerel.lib.Image;

class RectUI{
	Rect rc;
	Image image;
	boolean bPushed=false;
	int idThumb = -1;
	boolean bOpaque = true;
	RectUI(Image img, int left,int top,int width,int hight){
		image = img; rc = new Rect(left, top, left+width, top+hight);		
	}
	void draw(G g){
		if(bPushed){
			g.drawImageGLColor(image, rc.left, rc.top, 0xFF00FF00);
		}
		else{
			g.drawImageGL(image, rc.left, rc.top, 4);
		}
	}
	/**
	 * Touches from other ids are ignored once one id is stored; returns true while pressed and
	 * opaque so the caller can stop passing the touch on.
	 */
	boolean touch(int nType, int idThumb, int x, int y)
	{
		if(this.idThumb>=0)
			if(idThumb != this.idThumb)
				return false;
		if(rc.contains(x, y))
		{
			if(nType == 1)
			{
				if(bPushed)
					onClick();
				bPushed = false;
			}
			else
			{
				bPushed = true;
				this.idThumb = idThumb;
			}
			onPushed(bPushed);
		}else{
			if(bPushed)onPushed(false);
			bPushed = false;
		}
		return bPushed && bOpaque;
	}
	void onPushed(boolean bPushed){}
	void onClick(){}
}
