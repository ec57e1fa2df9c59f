/*
 * Parses a TFL package file laid out as a 6-byte version tag, a 2-byte entry count, one header per
 * entry, a 4-byte CRC of everything before it, and then the entries' data back to back. The
 * constructor reads the header, checks its CRC on a second stream, and then lets each entry read
 * its data from the first stream, which by then sits just after the CRC. It also reports the
 * firmware entry's version as a number or as a dotted string.
 */
package com.welvotor.phoenix.util.tfl;

import com.welvotor.phoenix.util.BinaryDataHelper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class TFLFile {

	private enum TFLFileVersion { 
		TSH002, TSH003;
	
		/**
		 * valueOf throws for any name that is not a constant, null included, and the catch turns
		 * that into false.
		 */
		public static boolean isValidVersion(String version) { 
			try {
				valueOf(version);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
	};
	
	private TFLFileVersion fileVersion;
	private long numberOfFiles;
	List<TFLFileEntry> files = new ArrayList<TFLFileEntry>();
	private String headerCRC;
	private Long headerSize;
	
	public TFLFile(String path) throws Exception {
		FileInputStream fis = new FileInputStream(path);
		
		parseTFLHeader(path, fis);
		try {
			validateHeaderCRC(new FileInputStream(path));
			for(TFLFileEntry tfe: files) {
				tfe.updateEntryFromStream(fis);
			}
		} catch(Exception e) {
			throw e;
		} finally {
			fis.close();
		}
		
	}

	private void validateHeaderCRC(InputStream fis) throws Exception {
		CRC32 crc32 = new CRC32();

		// headerSize is the offset where the CRC field starts, so only the bytes before it are
		// checked; the sum is formatted as 8 uppercase hex digits and compared ignoring case.
		byte[] buff = new byte[this.headerSize.intValue()];
		fis.read(buff);
		crc32.update(buff);

		String verifyCRC = String.format("%08X", crc32.getValue());
		if(!headerCRC.equalsIgnoreCase(verifyCRC)) {
			throw new Exception("Header CRCs did not match (" + headerCRC + " - " + verifyCRC + ")");
		}
	}

	private void parseTFLHeader(String path, FileInputStream fis) throws Exception {
		byte[] buff;
		
		buff = new byte[6];
		fis.read(buff);
		String fileVersion = BinaryDataHelper.byte2String(buff);
		
		if(TFLFileVersion.isValidVersion(fileVersion)) {
			this.fileVersion = TFLFileVersion.valueOf(fileVersion);
		} else {
			throw new Exception("Invalid header version: " + fileVersion);
		}
		
		buff = new byte[2];
		fis.read(buff);
		this.numberOfFiles = BinaryDataHelper.byte2long(buff);
		
		
		parseTFLEntryHeaders(path, fis);
		this.headerSize = fis.getChannel().position();
		
		buff = new byte[4];
		fis.read(buff);
		this.headerCRC = BinaryDataHelper.byte2CRC(buff);
		
		// Entry data starts right after the CRC and follows in header order, e.g. a CRC ending at
		// 104 with sizes 50 and 30 gives offsets 104 and 154.
		long entryOffset = fis.getChannel().position();
		for(TFLFileEntry tfe: this.files) {
			tfe.setEntryOffset(entryOffset);
			entryOffset+=tfe.getEntrySize();
		}
	}


	private void parseTFLEntryHeaders(String path, FileInputStream fis)
			throws Exception {
		for(int i=0; i< this.numberOfFiles; i++) {
			TFLFileEntry file= TFLFileEntry.parseTFLEntryHeader(path, fis);
			this.files.add(file);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("fileVersion: " + this.getFileVersion());
		builder.append(", numberOfFiles: " + this.getNumberOfFiles());
		for(TFLFileEntry tfe: this.getFiles()) {
			builder.append("\n" + tfe.toString());
		}
		return builder.toString();
	}

	public TFLFileVersion getFileVersion() {
		return fileVersion;
	}

	public long getNumberOfFiles() {
		return numberOfFiles;
	}

	public List<TFLFileEntry> getFiles() {
		return files;
	}
	
	public int getFirmwareVersion() {
		// Returns the first firmware entry's version, or -1 if there is none.
		for(TFLFileEntry tfe: this.files) {
			if(tfe.isFirmware()) {
				return tfe.getVersion().intValue();
			}
		}
		return -1;
	}

	public String getFirmwareVersionString() {
		int version = this.getFirmwareVersion();
		// Example: 102069 gives major 1, minor 2 and build 69, formatted as 1.02.069.
		int major = version/100000;
		int minor = (version%100000)/1000;
		int build = (version%1000);
		return String.format("%d.%02d.%03d", major, minor, build);
	}
	
}
