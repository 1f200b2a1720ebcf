package velnerel.lib;

import android.os.SystemClock;

/**
 * Counts frames of a fixed length from its creation, on SystemClock.uptimeMillis() (the one clock
 * of every Timer and of the static animation helpers). Paused time does not count.
 */
public class Timer
{
	final int ms;
	long start;
	long pausedAt = -1;
	int lastFrame;

	public Timer(int ms)
	{
		this.ms = ms > 0 ? ms : 1;
		reset();
	}

	static long now()
	{
		return SystemClock.uptimeMillis();
	}

	long elapsed()
	{
		return (pausedAt >= 0 ? pausedAt : now()) - start;
	}

	/** Whole frames elapsed. */
	public int getFrame()
	{
		return (int)(elapsed() / ms);
	}

	/** Frames elapsed with the fraction of the current frame. */
	public float getExactFrame()
	{
		return (float)elapsed() / ms;
	}

	/** True once each time a new frame has begun since the last call (not at frame 0). */
	public boolean isNextFrame()
	{
		int f = getFrame();
		if(f != lastFrame)
		{
			lastFrame = f;
			return true;
		}
		return false;
	}

	public void pause()
	{
		if(pausedAt < 0) pausedAt = now();
	}

	public void resume()
	{
		if(pausedAt >= 0)
		{
			start += now() - pausedAt;
			pausedAt = -1;
		}
	}

	/** Starts again from frame 0, running. */
	public void reset()
	{
		start = now();
		pausedAt = -1;
		lastFrame = 0;
	}

	/** Cycles a, a+1 .. b, a .. one step every ms on the global clock. */
	public static int getFrame(int a, int b, int ms)
	{
		int n = b - a + 1;
		if(n <= 1) return a;
		if(ms < 1) ms = 1;
		return a + (int)((now() / ms) % n);
	}

	/** Goes a .. b .. a and again, one step every ms on the global clock. */
	public static int getFrameLoop(int a, int b, int ms)
	{
		int n = b - a;
		if(n <= 0) return a;
		if(ms < 1) ms = 1;
		int t = (int)((now() / ms) % (2 * n));
		return a + (t <= n ? t : 2 * n - t);
	}
}
