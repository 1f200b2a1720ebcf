package velnerel.lib;

/**
 * A point in world or screen units. Map, its items and CarControl extend it.
 */
public class POS
{
	public int x, y;

	public POS()
	{
	}

	public POS(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
