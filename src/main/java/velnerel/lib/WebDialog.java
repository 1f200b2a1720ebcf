/*
 * An Activity that loads the static nextURL into a titleless WebView with JavaScript and zoom
 * enabled, so callers must set nextURL before starting it. Links open inside the same view. A
 * touch released outside a horizontal band resumes Sound and closes the activity.
 */
package velnerel.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import velnerel.game.Taxi.GG.R;

public class WebDialog extends Activity implements android.content.DialogInterface.OnClickListener {

	public static String nextURL;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);

		WebView webView = (WebView) this.findViewById(R.id.webPopup);
		Display d = getWindowManager().getDefaultDisplay();
		ViewGroup.LayoutParams p= webView.getLayoutParams();
		float rate =  0.80f, r1= 0.85f;
		// The view is sized to 80% of the display width and 85% of its height; for example, a
		// 1080x1920 display gives 864x1632.
		p.width = (int)(d.getWidth()*rate);
		p.height = (int)(d.getHeight()*r1);
		webView.setLayoutParams(p);

	    webView.setWebViewClient(new myWebViewClient());
	    WebSettings   webSettings = webView.getSettings();
 	    webSettings.setJavaScriptEnabled(true);
 	    webSettings.setBuiltInZoomControls(true);

	    webView.loadUrl(nextURL);
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}

	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		// x is scaled by MainViewT.rX, and a release whose scaled x is below 0 or above 500 closes
		// the activity.
		float x = event.getX()*MainViewT.rX;
		if(event.getAction() == MotionEvent.ACTION_UP) {
			if(x < 0 || x > 500) {
				Sound.resume();
				super.onBackPressed();
			}
		}
		return true;
	}
	
	class myWebViewClient extends WebViewClient {
	  @Override
	  public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    // Loading the link here and returning true keeps navigation inside this view instead of
	    // passing it to another app.
	    view.loadUrl(url);
	    return true;
	  }
	}	
}
