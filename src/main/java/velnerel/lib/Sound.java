package velnerel.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import velnerel.game.Taxi.var_;

/**
 * Sound effects by number and one background music track.
 *
 * Effect n is asset "snd/<n>.wav" (n = 0 .. NUM-1; a missing file is skipped and plays nothing),
 * played through a SoundPool. Music is a raw resource id (R.raw.*) played by a MediaPlayer.
 * Nothing sounds while the option var_.bSnd is off. The pool is made on first use from
 * Gcanvas.mC (or by init); the activity calls pause()/resume() from onPause/onResume and
 * release() from onDestroy.
 */
public class Sound
{
	static final String TAG = "Sound";
	public static final int NUM = 27;

	static SoundPool pool;
	static final int[] ids = new int[NUM];
	static final int[] streams = new int[NUM];
	static final boolean[] looping = new boolean[NUM];

	static Context ctx;
	static MediaPlayer bg;
	static int bgId = -1;
	static boolean bgPaused;

	/** Loads the effects; later calls do nothing until release(). */
	public static synchronized void init(Context c)
	{
		if(pool != null || c == null) return;
		ctx = c.getApplicationContext() != null ? c.getApplicationContext() : c;
		pool = new SoundPool.Builder().setMaxStreams(8)
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
				.build();
		for(int n = 0; n < NUM; n++)
		{
			ids[n] = 0;
			String name = "snd/" + n + ".wav";
			try
			{
				AssetFileDescriptor afd = c.getAssets().openFd(name);
				ids[n] = pool.load(afd, 1);
				afd.close();
				// a pool that cannot take the asset's descriptor gets a file copy
				if(ids[n] == 0) ids[n] = pool.load(copy(c, name, n), 1);
			}
			catch(Exception e)
			{
				// no such effect
			}
		}
	}

	static String copy(Context c, String name, int n) throws IOException
	{
		File f = new File(c.getCacheDir(), "snd" + n + ".wav");
		InputStream in = c.getAssets().open(name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(LoadScript.readAll(in));
		out.close();
		in.close();
		return f.getPath();
	}

	static boolean ready()
	{
		if(pool == null) init(Gcanvas.mC);
		return pool != null;
	}

	/** Plays effect n; an effect already looping is left running (and stays stoppable). */
	public static synchronized void play(int n, boolean loop)
	{
		if(!var_.bSnd || n < 0 || n >= NUM || !ready() || ids[n] == 0) return;
		if(looping[n] && streams[n] != 0) return;
		streams[n] = pool.play(ids[n], 1f, 1f, 1, loop ? -1 : 0, 1f);
		looping[n] = loop;
	}

	public static synchronized void stop(int n)
	{
		if(n < 0 || n >= NUM) return;
		if(pool != null && streams[n] != 0) pool.stop(streams[n]);
		streams[n] = 0;
		looping[n] = false;
	}

	/** Stops every effect. */
	public static synchronized void stop()
	{
		for(int n = 0; n < NUM; n++) stop(n);
	}

	/**
	 * Plays music id (R.raw.*). The same id again while it is set up does nothing, so scenes may
	 * call this every frame; with sound off the music stops.
	 */
	public static synchronized void playbg(int id, boolean loop)
	{
		if(!var_.bSnd)
		{
			stopbg();
			return;
		}
		if(id == bgId) return;
		stopbg();
		bgId = id;
		Context c = ctx != null ? ctx : Gcanvas.mC;
		if(c == null) return;
		try
		{
			bg = MediaPlayer.create(c, id);
		}
		catch(RuntimeException e)
		{
			bg = null;
		}
		if(bg == null)
		{
			Log.w(TAG, "no music " + id);
			return;
		}
		bg.setLooping(loop);
		bg.start();
	}

	public static synchronized void stopbg()
	{
		if(bg != null)
		{
			try
			{
				bg.stop();
			}
			catch(IllegalStateException e) { }
			bg.release();
			bg = null;
		}
		bgId = -1;
		bgPaused = false;
	}

	/** Pauses music and effects (activity onPause). */
	public static synchronized void pause()
	{
		if(bg != null && bg.isPlaying())
		{
			bg.pause();
			bgPaused = true;
		}
		if(pool != null) pool.autoPause();
	}

	/** Continues what pause() stopped, if sound is on. */
	public static synchronized void resume()
	{
		if(!var_.bSnd) return;
		if(bg != null && bgPaused)
		{
			bg.start();
			bgPaused = false;
		}
		if(pool != null) pool.autoResume();
	}

	/** Frees the pool and the music (activity onDestroy). */
	public static synchronized void release()
	{
		stopbg();
		if(pool != null)
		{
			pool.release();
			pool = null;
		}
		for(int n = 0; n < NUM; n++)
		{
			ids[n] = 0;
			streams[n] = 0;
			looping[n] = false;
		}
		ctx = null;
	}
}
