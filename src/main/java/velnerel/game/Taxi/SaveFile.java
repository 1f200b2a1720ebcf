/*
 * Packs the game's save data into one zip archive in memory and unpacks such an archive back into
 * the app's files directory. create() writes a "meta" entry first, whose extra field holds the ad
 * flag and MainViewT.privateKey, then one entry per record store in rms_files that opens, then
 * every file whose name contains "_.gcd". onLoad() depends on that order: it reads the meta entry
 * first, restores the key, and only then rebuilds the stores, so ".key" stores are opened with the
 * restored key. tmPlayedInstance counts play time since the last upload or load.
 */
package velnerel.game.Taxi;

import android.content.ContextWrapper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.lib.MS_RMS;
import velnerel.lib.MainViewT;

public class SaveFile {

	final static String TAG = "SaveFile";

	/**
	 * Fixed list of record store names that are archived. getLastModifiedTimestamp() also checks
	 * these same names. A name containing ".key" is opened with MainViewT.privateKey in both
	 * directions.
	 */
	static final String[] rms_files = {
		"taxicar0", "carhaveInfo", "carhavecar", "taxievent", "taxitrack","taxitrack2", "taxidatacar", "taxioption",
		"he_cfg", "owm.key", "taxivideoAd3",
		"zt0_0_rec", "zt1_0_rec", "zt2_0_rec", "zt3_0_rec", "zt4_0_rec", "zt5_0_rec", "zt6_rec",
		"zd0_1_rec", "zd1_1_rec", "zd2_1_rec", "zd3_1_rec", "zd4_1_rec",
	};

	public static long tmPlayedInstance = 0;
	public static void updatePlayedTime() {
		// Adds the current frame delta, so this must be called once per frame to keep the total
		// accurate.
		tmPlayedInstance += MainViewT._dt;
	}

	public static long getCurrentProgress() {
		// Packs level above bit 22 (4194304 = 2^22), so level 3 with exp 100 gives 12583012. Any
		// higher level outranks any exp below 4194304.
		return var_.level * 4194304 + var_.exp;
	}

	/**
	 * Copies in 4 KB chunks until read() returns -1 and leaves both streams open for the caller.
	 * On a ZipInputStream the -1 comes at the end of the current entry only.
	 */
	private static void pipe(InputStream is, OutputStream os) throws IOException {
		final byte[] buffer = new byte[4096];
		int n = 0;
		while (-1 != (n = is.read(buffer))) {
			os.write(buffer, 0, n);
		}
	}

	/**
	 * The metadata goes in the entry's extra field, not its body, so the entry is written with no
	 * data. readHeader must read the boolean and the UTF string in this same order.
	 */
	private static ZipEntry createHeader() throws IOException {
		ZipEntry ze = new ZipEntry("meta");
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream meta = new DataOutputStream(bout);
		meta.writeBoolean(ArmActivity.mInstance.isEnabledAd());
		meta.writeUTF(MainViewT.privateKey);
		meta.flush();
		ze.setExtra(bout.toByteArray());
		meta.close();
		return ze;
	}

	public static long getLastModifiedTimestamp() {
		File dir = new ContextWrapper(ArmActivity.mContext).getFilesDir();
		long max = 0L;
		for (String name: rms_files) {
			File rms = new File(dir, name);
			// lastModified() is 0 for a store that does not exist, so missing stores are ignored.
			// The result is 0 when none exist.
			long tm = rms.lastModified();
			if (tm > max) max = tm;
		}
		return max;
	}

	public static byte[] create() throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		ZipOutputStream zo = new ZipOutputStream(data);
		zo.putNextEntry(createHeader());
		zo.closeEntry();
		for (String name: rms_files) {
			MS_RMS rms = null;
			if (name.contains(".key")) {
				rms = new MS_RMS(MainViewT.privateKey);
			} else {
				rms = new MS_RMS();
			}
			// Stores that fail to open are left out of the archive without any error.
			if (rms.open(name, false, false)) {
				ZipEntry ze = new ZipEntry(name);
				zo.putNextEntry(ze);
				rms.pipe(zo);
				if (def.bDebug) Log.d("SaveFile/create", "rms file("+name+") size="+rms.nFileSize);
				zo.closeEntry();
				rms.close();
			}
		}
		File dir = new ContextWrapper(ArmActivity.mContext).getFilesDir();
		// Substring match, so names such as "a_.gcd.bak" are also included.
		File[] gcds = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.contains("_.gcd");
			}
		});
		for (File gcd: gcds) {
			if (gcd.isFile()) {
				zo.putNextEntry(new ZipEntry(gcd.getName()));
				FileInputStream fi = new FileInputStream(gcd);
				if (def.bDebug) Log.d("SaveFile/create", "file("+gcd.getName()+") size="+fi.available());
				pipe(fi, zo);
				fi.close();
				zo.closeEntry();
			}
		}
		zo.close();

		if (def.bDebug) Log.d("Saved File Size", data.size()+  " Bytes");
		return data.toByteArray();
	}

	public static void onUploaded() {
		tmPlayedInstance = 0L;
	}

	/**
	 * Deletes depth-first, because File.delete() cannot remove a non-empty directory. The
	 * directory passed in is removed as well.
	 */
	public static void clean(File dir) {
		if (dir.isDirectory()) {
			for (File child: dir.listFiles()) clean(child);
		}
		dir.delete();
	}

	private static void readHeader(ZipEntry ze) throws IOException {
		if (def.bDebug) Log.d("SaveFile/reload", "readHeader "+ze.getName());
		DataInputStream meta = new DataInputStream(new ByteArrayInputStream(ze.getExtra()));
		boolean isAdEnabled = meta.readBoolean();
		// A false flag turns ads off. A true flag leaves the current ad state unchanged.
		if (!isAdEnabled) ArmActivity.mInstance.disableAd();
		MainViewT.privateKey = meta.readUTF();
		Log.d("SaveFile/reload", "readHeader MainViewT.privateKey read");
		meta.close();
	}

	public static void onLoad(byte[] data) throws IOException {
		File dir = new ContextWrapper(ArmActivity.mContext).getFilesDir();
		clean(dir);
		ZipInputStream zi = new ZipInputStream(new ByteArrayInputStream(data));
		// Assumes the first entry is the meta header written by create(). This must run before the
		// loop so that ".key" stores below use the restored privateKey.
		readHeader(zi.getNextEntry());
		zi.closeEntry();
		ZipEntry ze = null;
		String dirPath = dir.getCanonicalPath() + File.separator;
		while (null != (ze = zi.getNextEntry())) {
			String name = ze.getName();
			File fo = new File(dir, name);
			// skip entries that would land outside the files directory
			if (!fo.getCanonicalPath().startsWith(dirPath)) continue;
			if (fo.exists()) fo.delete();
			if (def.bDebug) Log.d("SaveFile/reload", "file("+name+") size="+zi.available());
			// ".gcd" entries are written as raw files, and every other entry is rebuilt through
			// MS_RMS.
			if (name.contains(".gcd")) {
				if (fo.createNewFile()) {
					FileOutputStream fout = new FileOutputStream(fo);
					pipe(zi, fout);
					fout.flush();
					fout.close();
				}
			} else {
				MS_RMS rms;
				if (name.contains(".key")) {
					rms = new MS_RMS(MainViewT.privateKey);
				} else {
					rms = new MS_RMS();
				}
				rms.open(name, true, false);
				rms.purge(zi);
				rms.close();
				if (def.bDebug) Log.d("SaveFile/reload", "rms file("+name+") size="+rms.nFileSize);
			}
			zi.closeEntry();
		}
		zi.close();
		// The freshly loaded stores count as unmodified, and play time restarts from zero.
		MS_RMS.bModified = false;
		tmPlayedInstance = 0L;
	}

	static final String HEX = "0123456789ABCDEF";
	/**
	 * Uses the platform default charset, then writes two uppercase hex digits per byte. For
	 * example, byte 0x4A gives 74 >> 4 = 4 and 74 & 0x0F = 10, which is "4A".
	 */
	public static String HexEncode(String strParam) {
		int c;
		String strEncoded = "";
		byte[] szChar = strParam.getBytes();

		for(int i=0; i<szChar.length; i++) {
			c = szChar[i] & 0xFF;
			strEncoded += HEX.charAt(c >> 4);
			strEncoded += HEX.charAt(c & 0x0F);
		}
		return strEncoded;
	}
}
