package velnerel.lib;

/**
 * Three ints compared by value; zero is (0, 0, 0) and must not be changed.
 */
public class POSV
{
	public static final POSV zero = new POSV();

	public int x, y, z;

	public POSV()
	{
	}

	public void set(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof POSV)) return false;
		POSV p = (POSV)o;
		return p.x == x && p.y == y && p.z == z;
	}

	@Override
	public int hashCode()
	{
		return (x * 31 + y) * 31 + z;
	}
}
