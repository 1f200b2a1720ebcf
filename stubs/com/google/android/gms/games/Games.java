// Stand-in for the Play Games services reached through a signed-in GoogleApiClient
// (com.google.android.gms.games): achievements, leaderboards, events and saved games.
// Achievements, scores and events are taken and not kept (nothing reads them back); each saved
// game is one file of bytes (plus its time) in the app's folder "app_gms_snapshots", beside the
// files folder that a restore wipes, so it outlives a restart. Every call needs a connected client.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Games {
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Events Events = new Events();
	public static final Snapshots Snapshots = new Snapshots();

	static void check(GoogleApiClient client) {
		if (client == null || !client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	public static class Achievements {
		public void unlock(GoogleApiClient client, String id) {
			check(client);
		}

		public void increment(GoogleApiClient client, String id, int numSteps) {
			check(client);
		}
	}

	public static class Leaderboards {
		public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
		public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

		public void submitScore(GoogleApiClient client, String id, long score) {
			check(client);
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String id) {
			check(client);
			return new Intent(ACTION_VIEW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, id);
		}
	}

	public static class Events {
		public void increment(GoogleApiClient client, String id, int amount) {
			check(client);
		}
	}

	/** One file per saved game name: the modified time (long) then the bytes. */
	public static class Snapshots {
		File file(GoogleApiClient client, String name) {
			return new File(client.getContext().getDir("gms_snapshots", Context.MODE_PRIVATE), name);
		}

		public synchronized void write(GoogleApiClient client, String name, byte[] data, long modified) throws IOException {
			check(client);
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file(client, name)));
			try {
				out.writeLong(modified);
				out.writeInt(data.length);
				out.write(data);
			} finally {
				out.close();
			}
		}

		/** The saved game's modified time, or 0 when there is none. */
		public synchronized long getModified(GoogleApiClient client, String name) throws IOException {
			check(client);
			File f = file(client, name);
			if (!f.isFile()) return 0;
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			try {
				return in.readLong();
			} finally {
				in.close();
			}
		}

		/** The saved game's bytes, or null when there is none. */
		public synchronized byte[] read(GoogleApiClient client, String name) throws IOException {
			check(client);
			File f = file(client, name);
			if (!f.isFile()) return null;
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			try {
				in.readLong();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				return data;
			} finally {
				in.close();
			}
		}
	}
}
