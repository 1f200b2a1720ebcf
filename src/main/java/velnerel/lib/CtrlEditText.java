/*
 * Text field that overlays one native Android EditText on the game canvas at the control's scaled
 * position. The view is static, so every instance moves and reuses the same widget. Changes to the
 * widget run on the UI thread via runOnUiThread; text holds a copy for drawing while the widget is
 * hidden, and getString reads the widget directly.
 */
package velnerel.lib;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import velnerel.game.Taxi.GG.ArmActivity;

public class CtrlEditText extends Ctrl {
static EditText editView;
String text;
	
public String getString() {
		String txt;
			if (editView == null)
				txt = "";
			else {
				Editable e = editView.getText();
				if (e != null)
					txt = e.toString();
				else
					txt = "";
			}
		return txt;
	}
	
	public void setString(String str) {
		if (str == null)
			str = "";
		text = str;
		if (editView != null) {
			editView.setText(text);
		}
	}
	
	/**
	 * Creates a single-line view only when none exists yet, then sizes and places it by G.scaleW
	 * and G.scaleH, with a 4 px inset on each side, and shows it with the soft keyboard.
	 */
	void setupEditText(final EditText view) {
		
		ArmActivity.mInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EditText newView=view;
				
				if(newView==null){
					newView = new EditText(G.mC);
					newView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
					newView.setSingleLine(true);
					
				}
				bFocus = false;
				
				RelativeLayout.LayoutParams p= new RelativeLayout.LayoutParams((int)(w*G.scaleW), (int)(h*G.scaleH));
				p.leftMargin = (int)((x-4)*G.scaleW);
				p.topMargin = (int)((y-4)*G.scaleH);
				newView.setLayoutParams(p);
				
				Scene.m.showView(newView);
				bFocus = true;
		
				InputMethodManager mInputMethodManager = (InputMethodManager) G.mC
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputMethodManager.showSoftInput(newView, 0);
				newView.setFocusableInTouchMode(true);
				newView.setFocusable(true);
				
				editView = newView;
			}
		});
	}
	
	public CtrlEditText(int tx,int ty, int tw, int th) {
		x = tx;
		y = ty;	
		w = tw;
		h = th;
		this.text="";
		setupEditText(editView);
	}
	public void draw(G g) {
		
		g.setColor(0xffffffff);
		g.drawRoundRect(x, y, w-14,h-12, 3, 3);
		if(!bFocus){
			g.setFontColor(0);
			g.setFontSize(24);
			g.setClip(x,y,w-6,h);
			g.drawString(text,x+8,y+ (h/2)-8,6);
			g.resetClip();
		}
	}
	public void close()
	{
		Scene.m.hideView(editView);
	}
public void setFocus(final boolean bF) {
		
		ArmActivity.mInstance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Losing focus first copies the view's text into text, so draw shows what was
				// typed after the view is hidden.
				if (bF) {
					bFocus = bF;

					editView.setFocusableInTouchMode(true);
					editView.setFocusable(true);
					editView.setVisibility(View.VISIBLE);
					editView.requestFocus();
					InputMethodManager mInputMethodManager = (InputMethodManager) G.mC
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					mInputMethodManager.showSoftInput(editView, 0);
				} else {
					if (editView != null) {
						text = editView.getText().toString();
						bFocus = bF;
						editView.setFocusableInTouchMode(false);
						editView.setFocusable(false);
						InputMethodManager mInputMethodManager = (InputMethodManager) G.mC
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						mInputMethodManager.hideSoftInputFromWindow(
								editView.getWindowToken(), 0);
						editView.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}
	
	 /**
	  * Focus changes only on release: inside focuses, outside unfocuses. Always returns true, so
	  * every pointer event is reported as consumed.
	  */
	 public boolean point(int type,int id,int px,int py) {
		 if(type == 1)
		 {
			 if(isBound(px,py))
			 {
				 setFocus(true);
			 }
			 else
			 {
				 setFocus(false);
			 }
		 }
		return true;		
	 }
	 public void ctrlEvent(int eventType, int ctrlID) {
	 }
	 
}
