package velnerel.lib;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain (uncompressed) twin of FileZIO on the app's private files: the same big-endian ints, no
 * checked exceptions. fis/fos are the open streams (FileZIO.zip copies through them).
 */
public class FileIO
{
	public InputStream fis;
	public OutputStream fos;

	public String strError;

	/** bW selects writing (a new file) or reading. Returns false with strError set on failure. */
	public boolean open(String str, boolean bW)
	{
		close();
		try
		{
			if(bW)
				fos = Gcanvas.mC.openFileOutput(str, Context.MODE_PRIVATE);
			else
				fis = Gcanvas.mC.openFileInput(str);
			return true;
		}
		catch(Exception e)
		{
			strError = e.toString();
		}
		return false;
	}

	/** Bytes left to read; 0 when no reader is open. */
	public int avaiable()
	{
		try
		{
			if(fis != null) return fis.available();
		}
		catch(IOException e) { }
		return 0;
	}

	/** The next byte; -1 at the end of the file. */
	public byte readByte()
	{
		try
		{
			return (byte)fis.read();
		}
		catch(IOException e)
		{
			return -1;
		}
	}

	/** A 4-byte big-endian int; 0 when the file ends first. */
	public int readInt()
	{
		try
		{
			return LoadScript.getInt(fis);
		}
		catch(IOException e)
		{
			return 0;
		}
	}

	public void close()
	{
		try
		{
			if(fis != null)
			{
				fis.close();
				fis = null;
			}
			if(fos != null)
			{
				fos.flush();
				fos.close();
				fos = null;
			}
		}
		catch(IOException e)
		{
			if(def.bDebug) e.printStackTrace();
		}
	}
}
