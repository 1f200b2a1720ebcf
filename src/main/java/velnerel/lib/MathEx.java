package velnerel.lib;

import java.util.Random;

/**
 * Integer and float helpers in the game's heading convention: angles are degrees clockwise from
 * up (screen y grows downwards), so heading 0 points to (0, -1) and 90 to (1, 0).
 */
public class MathEx
{
	static final Random rnd = new Random();

	/** x part of heading a, times 1000: sin(90) == 1000. */
	public static int sin(int a)
	{
		return (int)Math.round(Math.sin(Math.toRadians(a)) * 1000);
	}

	/** y part of heading a, times 1000: cos(0) == -1000 (up). */
	public static int cos(int a)
	{
		return (int)Math.round(-Math.cos(Math.toRadians(a)) * 1000);
	}

	/** Heading of the vector (dx, dy) in [0, 360); the inverse of sin/cos. */
	public static int getAngle(int dx, int dy)
	{
		int a = (int)Math.round(Math.toDegrees(Math.atan2(dx, -dy)));
		return ((a % 360) + 360) % 360;
	}

	public static int getLength(int dx, int dy)
	{
		return (int)Math.sqrt((double)dx * dx + (double)dy * dy);
	}

	public static float getLength(float dx, float dy)
	{
		return (float)Math.sqrt(dx * dx + dy * dy);
	}

	/** A random int from a to b, both included. */
	public static int rand(int a, int b)
	{
		if(b < a) { int t = a; a = b; b = t; }
		return a + rnd.nextInt(b - a + 1);
	}

	/** A random float from a up to b. */
	public static float rand(float a, float b)
	{
		return a + rnd.nextFloat() * (b - a);
	}

	public static float clamp(float v, int min, int max)
	{
		return v < min ? min : (v > max ? max : v);
	}

	public static float clamp(float v, float min, float max)
	{
		return v < min ? min : (v > max ? max : v);
	}

	public static float clamp(int v, float min, float max)
	{
		return v < min ? min : (v > max ? max : v);
	}

	/** True when (dx, dy) lies within distance r of the origin. */
	public static boolean inRange(int dx, int dy, int r)
	{
		return (long)dx * dx + (long)dy * dy <= (long)r * r;
	}
}
