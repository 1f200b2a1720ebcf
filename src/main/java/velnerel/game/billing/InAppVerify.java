/*
 * Verifies store purchases with a game server through NetworkResponse and shows the dialogs around
 * that. A caller sets the product with setParam, calls requestBilling to wait for the server, then
 * passes the store receipt to onItemPurchaseComplete. The outcome arrives through
 * InAppProcess.onResult: true after verification, false through onError. checkVersion asks the
 * server whether the installed version needs an update and stops once a check has succeeded. The
 * context, the progress dialog and the version-check state are static, so all instances share the
 * last Context given, and it must be an Activity.
 */
package velnerel.game.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.UUID;

import velnerel.game.closing.R;
import velnerel.lib.NetworkResponse;

public class InAppVerify  {
	/**
	 * Static and overwritten by each constructor; every dialog helper casts it to Activity.
	 */
	static Context context;
	static boolean bVersionChecked = false;

	static TransparentProgressDialog dlgProgress;

	public String strPID;
	private String strItemName = "";
	public String strPayload = "";
	private int nPrice;

	InAppProcess cb;
	private NetworkResponse.GameType target;
	private boolean bShowThanks = false;

	/**
	 * Controls whether the version check shows the progress dialog; checkVersion sets it.
	 */
	static boolean bBlockUI = true; 

	public static interface SimpleCallBack {
		void onResult(boolean bApply);
	}
	
	public static interface InAppProcess {
		void onReady();
		void onResult(InAppVerify igp, boolean bPurchased);
	}

	public InAppVerify(NetworkResponse.GameType target, Context context, boolean bShowThanks) {
		super();
		this.target = target;
		InAppVerify.context = context;
		this.bShowThanks = bShowThanks;
	}
	
	public void setParam(String PID, String name, int price) {
		this.strPID = PID;
		this.strItemName = name;
		this.nPrice = price;
		this.strPayload = UUID.randomUUID().toString();
	}
	
	/**
	 * Throws before any network work if target, PID or callback is missing. The wait dialog shown
	 * here stays up on the ready path and is taken down later by the verification in
	 * onItemPurchaseComplete or by onError.
	 */
	public void requestBilling(InAppProcess callback) {
		if(target == null) throw new RuntimeException("Game Type must be specified");
		if(strPID == null || strPID.length() == 0) throw new RuntimeException("Empty PID");
		if(callback == null) throw new RuntimeException("No CallBack");
		
		cb = callback;
		showWait(true);
		new NetworkResponse() {
			public void onReady(int nError) {
				// Code 0 means ready. Any other code goes through onError, which hides the wait
				// dialog and reports false.
				if(nError == 0) {
					cb.onReady();
				}
				else {
					onError(nError);
				}
			}
			
		};
	}

	
	private InAppVerify(Context context) {
		super();
		InAppVerify.context = context;
	}
	
	static InAppVerify versionChecking = null;
	public static void checkVersion(Context context, boolean bBlockUI) {
		// Skips when a check has already succeeded or one is still running. versionChecking is
		// cleared when the response arrives, so a failed check can run again.
		if(bVersionChecked) return;
		if(versionChecking != null) return;

		InAppVerify.bBlockUI = bBlockUI;
		versionChecking = new InAppVerify(context);
		versionChecking.requestVersionCheck();
	}
	
	/**
	 * Returns an empty string when there is no context, and "not Found" when the package lookup
	 * fails.
	 */
	String getVersionCode() {
		if(context == null) return "";
		String vc = "not Found";
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			vc = Integer.toString(pi.versionCode);
		
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return vc;
	}
	
	void requestVersionCheck() {
		// The package name doubles as strPID so the update dialog opens this app's own store page.
		strPID = context.getPackageName(); 
		if(bBlockUI) showWait(true);
		// Both query values are HexEncoded before they go into the URL.
		String strURL = "InApp/version_verify.asp?PID="+NetworkResponse.HexEncode(strPID)+"&VC="+NetworkResponse.HexEncode(getVersionCode());
		new NetworkResponse(strURL) {
			public void onResult(String strResponse, int nError) {
				if(bBlockUI) showWait(false);
				if(nError == 0) {
					// Any error-free response marks the check done, including one that starts with
					// neither word; in that case no dialog appears and no further check runs.
					bVersionChecked = true;
					// "true" offers an optional update, "false" forces one
					if(strResponse.startsWith("true")) {
						showUpdateDialog(false);
					}
					else if(strResponse.startsWith("false")) {
						showUpdateDialog(true);
					}
				}
				
				versionChecking = null;
			}
		};
	}
	
	public void onItemPurchaseComplete(String json, String sig) {
		showWait(true);
		// Sends the price, receipt JSON and signature for the target game; nError 0 means
		// verified.
		new NetworkResponse(target, nPrice, json, sig) {
			public void onVerified(int nError) {
				showWait(false);
				if(nError == 0) {
					// RID 0 selects the thanks message, which is formatted with strItemName.
					if(bShowThanks) showErrorDialog(0);
					if(cb != null) cb.onResult(InAppVerify.this, true);
				}
				else {
					onError(nError);
				}
			}
		};
	}

	public void onError(int nError) {
		showWait(false);
		// Code n picks resource id InAppResult0+n, so nError 2 shows the string two ids past
		// InAppResult0. Codes outside 1 to 4 show no dialog but still report false.
		if(nError > 0 && nError <= 4) showErrorDialog(R.string.InAppResult0+nError);
		if(cb != null) cb.onResult(this, false);
	}

	
	protected void showErrorDialog(final int RID) {
		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage((RID == 0) ? context.getString(R.string.InAppResult0, strItemName) : context.getString(RID))
				.setPositiveButton(android.R.string.ok, null)
				.setIcon((RID == 0) ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_alert)
				.setTitle((RID == 0) ? context.getApplicationInfo().labelRes : android.R.string.dialog_alert_title)
				.setCancelable(false);

				builder.show();
			}
		});
	}

	public static void showMessageDialog(final String strMessage) {
		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(strMessage)
				.setPositiveButton(android.R.string.ok, null)
				.setIcon(context.getApplicationInfo().icon)
				.setTitle(context.getApplicationInfo().labelRes)
				.setCancelable(false);

				builder.show();
			}
		});
	}
	
	public static void showReviewDialog(final String strPID, final SimpleCallBack cb) {
		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.Review))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try { 
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("market://details?id="+strPID));
								context.startActivity(intent);
								// The callback runs only if startActivity does not throw; on
								// failure a toast appears and cb is not called.
								if(cb != null) cb.onResult(true);
							} catch (Exception e) {
								Toast.makeText(context.getApplicationContext(), "Google play error", Toast.LENGTH_LONG).show();
							}
						}
				})
				.setNegativeButton(R.string.Update_Later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(cb != null)  cb.onResult(false);
					}
				})
				.setIcon(context.getApplicationInfo().icon)
				.setTitle(context.getApplicationInfo().labelRes)
				.setCancelable(false);
				builder.show();
			}
		});
	}
	
	protected void showUpdateDialog(final boolean bForce) {
		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(bForce ? R.string.UpdateForce : R.string.Update)
				.setPositiveButton(R.string.Update_Now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try { 
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id="+strPID));
							context.startActivity(intent);
							((Activity)context).finish();
						} catch (Exception e) {
							Toast.makeText(context.getApplicationContext(), "Google play error", Toast.LENGTH_LONG).show();
						}
					}
				})
				.setNegativeButton(bForce ? R.string.mcl_Quit : R.string.Update_Later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// On an optional update this button just closes the dialog; on a forced
						// one it is the quit button and finishes the activity.
						if(bForce) ((Activity)context).finish();
					}
				})
				.setIcon(context.getApplicationInfo().icon)
				.setTitle(context.getApplicationInfo().labelRes)
				.setCancelable(false);
				
				builder.show();
			}
		});
	}

	
	/**
	 * Posts to the UI thread, so network callbacks can call it. Showing reuses the existing
	 * dialog; hiding dismisses it and drops the reference, so the next show builds a new one.
	 */
	public static void showWait(final boolean bShow) {
		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				if (bShow) {
					if (dlgProgress == null)
						dlgProgress = TransparentProgressDialog.show(context);
					else
						dlgProgress.show();
				} else {
					if (dlgProgress != null) {
						dlgProgress.dismiss();
						dlgProgress = null;
					}
				}
			}
		});
	}
	
	/**
	 * A non-cancelable dialog holding only a large spinner, styled by R.style.TransparentDialog.
	 */
	static class TransparentProgressDialog extends Dialog {
		public static TransparentProgressDialog show(Context context) {
			TransparentProgressDialog dialog = new TransparentProgressDialog(context);
			ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
	        dialog.addContentView(progressBar, new RelativeLayout.LayoutParams(
	        		RelativeLayout.LayoutParams.WRAP_CONTENT,
	        		RelativeLayout.LayoutParams.WRAP_CONTENT));
	        dialog.setCancelable(false);
	        dialog.show();
	        return dialog;
		}
		public TransparentProgressDialog(Context context) {
			super(context, R.style.TransparentDialog);
		}
	}
	
}
