package velnerel.lib;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Named records in the app's private files, record-store style: open a record for reading or
 * writing, then read or write typed fields in a fixed order.
 *
 * Record file = the fields back to back, big-endian as DataOutputStream writes them: bool and byte
 * 1 byte, int 4, long 8, byte and int arrays their elements only (the reader passes an array of
 * the right size), writeString(s, len) exactly len bytes: s in UTF-8, cut to fit on a character
 * boundary and padded with zero bytes (readString stops at the first zero).
 *
 * Keyed records (new MS_RMS(key)): the file holds every byte XOR key[i % keyLength] XOR (i % 251),
 * i being the byte's position in the file and key the key's UTF-8 bytes; reading undoes it. pipe
 * and purge carry the plain (decoded) record, so an archive restores under the key then in force.
 *
 * A write is kept in memory and stored by close(). Closing a written record sets bModified (save
 * data changed) unless it was opened with bMark false. No method but pipe/purge throws a checked
 * exception; reading past the end of a record throws IllegalStateException.
 */
public class MS_RMS
{
	static final String TAG = "MS_RMS";

	/** Set when a record is written; cleared by whoever saved the records elsewhere. */
	public static boolean bModified = false;

	/** Size in bytes of the record last opened for reading, or last written. */
	public int nFileSize;

	final byte[] key;
	String name;
	boolean bMark;
	DataInputStream in;
	ByteArrayOutputStream buf;
	DataOutputStream out;
	OutputStream fos;

	public MS_RMS()
	{
		key = null;
	}

	/** Records read and written through this instance are encoded with key. */
	public MS_RMS(String key)
	{
		this.key = (key == null || key.length() == 0) ? null : key.getBytes(StandardCharsets.UTF_8);
	}

	public boolean open(String name, boolean bWrite)
	{
		return open(name, bWrite, true);
	}

	/**
	 * Opens record name for writing (a new, empty record) or reading. Returns false when the
	 * record to read does not exist or the file cannot be opened. bMark false: writing this record
	 * does not set bModified.
	 */
	public boolean open(String name, boolean bWrite, boolean bMark)
	{
		close();
		this.name = name;
		this.bMark = bMark;
		try
		{
			if(bWrite)
			{
				fos = Gcanvas.mC.openFileOutput(name, Context.MODE_PRIVATE);
				buf = new ByteArrayOutputStream();
				out = new DataOutputStream(buf);
			}
			else
			{
				InputStream fi = Gcanvas.mC.openFileInput(name);
				byte[] data = LoadScript.readAll(fi);
				fi.close();
				code(data);
				nFileSize = data.length;
				in = new DataInputStream(new ByteArrayInputStream(data));
			}
			return true;
		}
		catch(FileNotFoundException e)
		{
			// no such record
		}
		catch(Exception e)
		{
			Log.w(TAG, "open " + name + ": " + e);
		}
		return false;
	}

	/** XOR with the key stream (its own inverse); nothing without a key. */
	void code(byte[] data)
	{
		if(key == null) return;
		for(int i = 0; i < data.length; i++)
			data[i] ^= key[i % key.length] ^ (i % 251);
	}

	/** Stores a written record; ends reading. */
	public void close()
	{
		in = null;
		if(out != null)
		{
			byte[] data = buf.toByteArray();
			code(data);
			nFileSize = data.length;
			try
			{
				fos.write(data);
				fos.close();
				if(bMark) bModified = true;
			}
			catch(IOException e)
			{
				Log.w(TAG, "write " + name + ": " + e);
			}
			out = null;
			buf = null;
			fos = null;
		}
	}

	/** True when nothing is left to read. */
	public boolean eof()
	{
		try
		{
			return in == null || in.available() <= 0;
		}
		catch(IOException e)
		{
			return true;
		}
	}

	public static void delete(String name)
	{
		Gcanvas.mC.deleteFile(name);
	}

	IllegalStateException ended(IOException e)
	{
		return new IllegalStateException("record " + name + " ended", e);
	}

	IllegalStateException failed(IOException e)
	{
		return new IllegalStateException("record " + name + " not written", e);
	}

	public boolean readBool()
	{
		try { return in.readBoolean(); } catch(IOException e) { throw ended(e); }
	}

	public byte readByte()
	{
		try { return in.readByte(); } catch(IOException e) { throw ended(e); }
	}

	public int readInt()
	{
		try { return in.readInt(); } catch(IOException e) { throw ended(e); }
	}

	public long readLong()
	{
		try { return in.readLong(); } catch(IOException e) { throw ended(e); }
	}

	public void readByteArray(byte[] b)
	{
		try { in.readFully(b); } catch(IOException e) { throw ended(e); }
	}

	public void readIntArray(int[] a)
	{
		for(int i = 0; i < a.length; i++) a[i] = readInt();
	}

	/** A fixed field of len bytes written by writeString. */
	public String readString(int len)
	{
		byte[] b = new byte[len];
		readByteArray(b);
		int n = 0;
		while(n < len && b[n] != 0) n++;
		return new String(b, 0, n, StandardCharsets.UTF_8);
	}

	public void writeBool(boolean v)
	{
		try { out.writeBoolean(v); } catch(IOException e) { throw failed(e); }
	}

	public void writeByte(byte v)
	{
		try { out.writeByte(v); } catch(IOException e) { throw failed(e); }
	}

	public void writeInt(int v)
	{
		try { out.writeInt(v); } catch(IOException e) { throw failed(e); }
	}

	public void writeLong(long v)
	{
		try { out.writeLong(v); } catch(IOException e) { throw failed(e); }
	}

	public void writeByteArray(byte[] b)
	{
		try { out.write(b); } catch(IOException e) { throw failed(e); }
	}

	public void writeIntArray(int[] a)
	{
		for(int v : a) writeInt(v);
	}

	/** s as a field of exactly len bytes (see the class comment). */
	public void writeString(String s, int len)
	{
		if(s == null) s = "";
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		while(b.length > len)
		{
			s = s.substring(0, s.offsetByCodePoints(0, s.codePointCount(0, s.length()) - 1));
			b = s.getBytes(StandardCharsets.UTF_8);
		}
		writeByteArray(b);
		writeByteArray(new byte[len - b.length]);
	}

	/** Copies the rest of the record being read, decoded, into the archive's current entry. */
	public void pipe(ZipOutputStream zo) throws IOException
	{
		byte[] b = LoadScript.readAll(in);
		zo.write(b);
	}

	/** Fills the record being written with the rest of the archive's current entry. */
	public void purge(ZipInputStream zi) throws IOException
	{
		out.write(LoadScript.readAll(zi));
	}
}
