// Stand-in for the Play Games sign-in client (com.google.android.gms.common.api.GoogleApiClient).
// No account service here: connect() signs the player in at once and disconnect() signs out.
// The game data it gives access to is in com.google.android.gms.games.Games.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
	final Context mContext;
	boolean bConnected = false;

	public GoogleApiClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public Context getContext() {
		return mContext;
	}

	public void connect() {
		bConnected = true;
	}

	public void disconnect() {
		bConnected = false;
	}

	public boolean isConnected() {
		return bConnected;
	}
}
