package velnerel.lib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Records of a script asset, read whole at construction.
 *
 * Format: asset "script/<name>.txt", UTF-8 text, one record per line ('\n', a '\r' before it is
 * ignored), fields separated by one TAB. A trailing newline makes no extra record. Text fields are
 * read as they stand; integer fields are decimal with an optional '-'. goOffset(i) puts offset at
 * the first byte of record i and each get* reads the field at offset and steps past its TAB.
 * A missing asset gives an empty script (length 0).
 *
 * The static getInt/skip read binary streams (the .map files): 4-byte big-endian ints.
 */
public class LoadScript
{
	static final String TAG = "LoadScript";

	/** The whole file. */
	protected byte[] read;
	/** Current byte position in read. */
	protected int offset;
	/** First byte of each record. */
	int[] recStart;

	/** An empty script. */
	public LoadScript()
	{
		setData(new byte[0]);
	}

	public LoadScript(String name)
	{
		byte[] data = new byte[0];
		try
		{
			InputStream in = Gcanvas.mC.getAssets().open("script/" + name + ".txt");
			data = readAll(in);
			in.close();
		}
		catch(IOException e)
		{
			Log.w(TAG, "no script " + name);
		}
		setData(data);
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while((n = in.read(buf)) != -1) out.write(buf, 0, n);
		return out.toByteArray();
	}

	void setData(byte[] data)
	{
		read = data;
		int start = 0;
		// a UTF-8 byte order mark is not part of the first field
		if(data.length >= 3 && (data[0] & 0xff) == 0xEF && (data[1] & 0xff) == 0xBB && (data[2] & 0xff) == 0xBF)
			start = 3;
		int count = 0;
		for(int i = start; i < data.length; i++)
			if(data[i] == '\n') count++;
		if(data.length > start && data[data.length - 1] != '\n') count++;
		recStart = new int[count];
		int r = 0;
		if(count > 0) recStart[r++] = start;
		for(int i = start; i < data.length - 1 && r < count; i++)
			if(data[i] == '\n') recStart[r++] = i + 1;
		offset = start;
	}

	/** Number of records. */
	public int getLength()
	{
		return recStart.length;
	}

	/** Moves to the first field of record idx; out of range moves to the end (reads give ""/0). */
	public void goOffset(int idx)
	{
		if(idx >= 0 && idx < recStart.length) offset = recStart[idx];
		else offset = read.length;
	}

	boolean isFieldEnd(int pos)
	{
		byte b = read[pos];
		return b == '\t' || b == '\n' || b == '\r';
	}

	int fieldEnd(int pos)
	{
		int e = pos;
		while(e < read.length && !isFieldEnd(e)) e++;
		return e;
	}

	/** Steps offset to the field end and past its TAB. */
	void stepOver(int end)
	{
		offset = end;
		if(offset < read.length && read[offset] == '\t') offset++;
	}

	/** The text field at offset. */
	public String getVString()
	{
		int e = fieldEnd(offset);
		String s = new String(read, offset, e - offset, StandardCharsets.UTF_8);
		stepOver(e);
		return s;
	}

	/** The text field that starts at byte pos; offset stays. */
	public String getVString(int pos)
	{
		if(pos < 0 || pos >= read.length) return "";
		int e = fieldEnd(pos);
		return new String(read, pos, e - pos, StandardCharsets.UTF_8);
	}

	/** Same as getVString: the whole file is UTF-8. */
	public String getVUTF8()
	{
		return getVString();
	}

	public void skipVString()
	{
		stepOver(fieldEnd(offset));
	}

	/** A decimal integer field (0 when empty). */
	public int getInt()
	{
		int e = fieldEnd(offset);
		int p = offset;
		while(p < e && read[p] == ' ') p++;
		boolean neg = false;
		if(p < e && (read[p] == '-' || read[p] == '+'))
		{
			neg = read[p] == '-';
			p++;
		}
		long v = 0;
		while(p < e && read[p] >= '0' && read[p] <= '9')
		{
			v = v * 10 + (read[p] - '0');
			p++;
		}
		stepOver(e);
		return (int)(neg ? -v : v);
	}

	/** A small integer field; same text form as getInt. */
	public int getByte2()
	{
		return getInt();
	}

	/** Nothing stays open: the bytes were read whole at construction. */
	public void close()
	{
	}

	/** A 4-byte big-endian int. */
	public static int getInt(InputStream in) throws IOException
	{
		byte[] b = new byte[4];
		for(int n = 0; n < 4;)
		{
			int r = in.read(b, n, 4 - n);
			if(r < 0) throw new EOFException();
			n += r;
		}
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	/** Skips n bytes (fewer only at the end of the stream); returns how many were skipped. */
	public static int skip(int n, InputStream in) throws IOException
	{
		int done = 0;
		while(done < n)
		{
			long s = in.skip(n - done);
			if(s <= 0)
			{
				if(in.read() < 0) break;
				s = 1;
			}
			done += s;
		}
		return done;
	}
}
