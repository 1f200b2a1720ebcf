/*
 * Wraps GZIP streams over files in the app's private storage and converts whole files between
 * plain and compressed form. An instance opens either a writer or a reader with open, the read and
 * write helpers use that stream, and close releases it; integers take four bytes, most significant
 * first. zip and unzip pair a plain file with the file named by adding suffix: zip compresses it
 * and deletes the original, and unzip restores it.
 */
package velnerel.lib;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileZIO 
{
	GZIPOutputStream zos;
	GZIPInputStream zis;
	
	public String strError;
	 
	/**
	 * bW chooses writing, which creates or replaces the file, over reading; failures are caught
	 * and their text kept in strError, so callers must check the return.
	 */
	public boolean open(String str, boolean bW)
	{
		boolean ok = false;
		
		ContextWrapper  cw = new ContextWrapper(Gcanvas.mC);
		try
		{
			if(bW)
				zos = new GZIPOutputStream(new BufferedOutputStream(cw.openFileOutput(str, Context.MODE_PRIVATE)));
			else
				zis = new GZIPInputStream (new BufferedInputStream (cw.openFileInput (str)));
			
			ok  = true;
		}
		catch(Exception e)
		{
			strError = e.toString();
		}
		return ok;
	}
	
	/**
	 * Returns 0 when no reader is open or on error. For a GZIPInputStream the value stays 1 until
	 * the end is reached, so it signals more data rather than a count.
	 */
	public int avaiable()
	{
		try
		{
			if(zis!=null)
			return zis.available();
		}
		catch(IOException e){ }
		return 0;
	}
	
	byte buffer[];
	
	/**
	 * Example: 0x01020304 is written as the bytes 01 02 03 04.
	 */
	public void writeInt(int n) throws IOException
	{
		buffer = new byte[4];
		
		buffer[3] = (byte)(n & 0xFF);
		buffer[2] = (byte)((n >> 8) & 0xFF);
		buffer[1] = (byte)((n >> 16) & 0xFF);
		buffer[0] = (byte)((n >> 24) & 0xFF);
		
		zos.write(buffer);
	}
	
	public void writeByte(byte c) throws IOException
	{
		zos.write(c);
	}
	
    public void writeByteArray(byte[] buffer) throws IOException 
    {
    	zos.write(buffer);
    }
 
    public byte readByte()  throws IOException 
    {
    	return (byte) (zis.read() & 0xff);
    } 
    
    /**
     * Inverse of writeInt; masking each byte with 0xFF stops sign extension from corrupting the
     * sum.
     */
    public int readInt()  throws IOException 
    {
    	buffer = new byte[4];
    	
    	readByteArray(buffer);
    	
    	int nW = (buffer[0] & 0xFF) << 24;
    		nW = nW + ((buffer[1] & 0xFF) << 16);
    		nW = nW + ((buffer[2] & 0xFF) << 8);
    		nW = nW + ((buffer[3] & 0xFF));
    		
    	return nW;
    } 
    
    /**
     * Throws EOFException if the stream ends before the array is full.
     */
    public void readByteArray(byte[] buffer) throws IOException
    {
    	for(int n = 0; n < buffer.length;)
		{
			int d = zis.read(buffer,n,buffer.length-n);
			if (d == -1) throw new EOFException();
			n += d;
		}
    }
    
    /**
     * Clears each stream after closing it; an IOException is swallowed and can leave a field set.
     */
    public void close()
    {
    	try
    	{
   			if(zis!=null)
    		{
   				zis.close();
   				zis = null;
    		}
   			
   			if(zos!=null)
    		{
   				zos.flush();
   				zos.close();
   				
   				zos = null;
    		}
    	}
    	catch(IOException e)
		{
    		if(def.bDebug)	e.printStackTrace();
		}
    }
 
    public static final String suffix = ".ms";
    
    /**
     * A name already ending in suffix counts as done. The source is copied in 8 KB chunks until
     * the count first reported by in.avaiable() is used up, and finish writes the GZIP trailer;
     * MS_RMS.delete is called on the source only after success.
     */
    public static boolean zip(String src)
    {
    	if(src.endsWith(suffix)) return true;
    	
    	FileIO		in = new FileIO();
    	if(in.open(src, false)==false)
    	{
    		return false;
    	}
    		
    	FileZIO		out = new FileZIO();
    	if(out.open(src+suffix, true)==false)
    	{
    		in.close();
    		return false;
    	}
    	
    	byte [] buffer = new byte[8 * 1024];
    	
        try
		{
        	int left = in.avaiable();
        	
			while(left > 0)
			{
				int r = in.fis.read(buffer);
				out.zos.write(buffer,0,r);
				left -= r;
			}
			out.zos.finish(); out.zos.flush();
		}catch(IOException e) { in.close(); out.close(); return false; }
        
		in.close();out.close();
		MS_RMS.delete(src); 
    	return true;
    }
    
    /**
     * Writes src from src plus suffix and checks avaiable again after each chunk, since the GZIP
     * reader reports no total length; the compressed file is kept.
     */
    public static boolean unzip(String src)
    {
    	if(src.endsWith(suffix)) return true;
    	
    	FileIO      out = new FileIO();
    	if(out.open(src, true)==false)
    	{
    		return false;
    	}
    	
    	FileZIO		in = new FileZIO();
    	if(in.open(src+suffix, false)==false)
    	{
    		out.close();
    		return false;
    	}
    	
    	byte [] buffer = new byte[8 * 1024];
    	
        try
		{
        	int left = in.avaiable();
        	
			while(left > 0)
			{
				int r = in.zis.read(buffer);
				out.fos.write(buffer,0,r);
				left = in.avaiable();
			}
		}catch(IOException e) { in.close(); out.close(); return false; }
        
		in.close();out.close();
    	return true;
    }
}
