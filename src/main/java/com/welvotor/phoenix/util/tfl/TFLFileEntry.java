package com.welvotor.phoenix.util.tfl;

import com.welvotor.phoenix.util.BinaryDataHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/*
* The base class for all upgradable files
*/
public abstract class TFLFileEntry {

	public static final String BLOADER = "BLOADER.BIN";
	public static final String BBLOCK = "BBLOCK";
	public static final String FLOADER = "FLOADER.BIN";
	public static final String FIRMWARE = "FIRMWARE";
	public static final String PROMPTS_OLD = ".ADP";
	public static final String PROMPTS = ".TLP";
	public static final String ADSI = "ADSI";
	public static final String TALKSET = "TALKSET";
	public static final String DSP = "DSP";
	public static final String PHONECFG = "PHONECFG";

	private String filePath;
	private Long entryOffset;
	private Long entrySize;
	private String entryCRC;
	private Long timestamp;
	private Long datestamp;
	private String name;
	private Long size;
	private String crc;
	private Long version;

	/**
	 * Top bit of the 32-bit version word; parseVersion clears it so the flag never shows up in the
	 * version number.
	 */
	private static final long COMPRESSION_MASK = 0x80000000;

	/**
	 * 
	 * Create a new TFLFileEntry
	 * 
	 * @param filePath
	 *            the full path to the file that all byte reads are based from
	 * @param entrySize
	 *            the size of the entry
	 * @param entryCRC
	 *            the crc of the entry
	 * @param timestamp
	 *            the timestamp of the entry
	 * @param datestamp
	 *            the datestamp of the entry
	 * @param name
	 *            the name of the entry
	 */
	protected TFLFileEntry(String filePath, Long entrySize, String entryCRC,
			Long timestamp, Long datestamp, String name) {
		this.filePath = filePath;
		this.entrySize = entrySize;
		this.entryCRC = entryCRC;
		this.timestamp = timestamp;
		this.datestamp = datestamp;
		this.name = name;
	}

	/**
	 * Test to see if the passed CRC value matches the CRC read from the entry
	 * 
	 * @param verifyCRC
	 *            the CRC value to test against
	 * @throws Exception
	 *            if the CRCs do not match
	 */
	public void checkCRC(String verifyCRC) throws Exception {
		// Throws NullPointerException if called before updateEntryFromStream has set crc, which
		// happens only for persistent entries.
		if (crc.equalsIgnoreCase(verifyCRC)) {
			return;
		} else {
			throw new Exception(name + " CRCs did not match (" + crc + " - "
					+ verifyCRC + ")");
		}
	}
	
	public boolean doesCRCMatch(String checkCRC) {
		return crc.equalsIgnoreCase(checkCRC);
	}
	

	/*
	 * Indicates if the file should be saved to flash
	 */
	public abstract boolean isPersistant();

	/*
	 * Indicates if the file requires cloning
	 */
	public abstract boolean isCloneRequired();
	
	/*
	 * Indicates if the file requires a reboot
	 */
	public abstract boolean isRebootRequired();

	/* Returns the System Path for this file */
	public abstract String getSystemFilePath();

	/* Returns the System Path for this files CRC */
	public abstract String getSystemCRCPath(int boxId);
	
	public boolean isADSI() {
		return false;
	}

	public boolean isBootBlock() {
		return false;
	}
	
	public boolean isFirmware() {
		return false;
	}
	
	public boolean isTalkset() {
		return false;
	}
	
	public boolean isPrompts() {
		return false;
	}
	
	public boolean isDSP() {
		return false;
	}
	
	public boolean isPhoneConfig() {
		return false;
	}

	/*
	 * Returns the additional offset value
	 */
	public int getHeaderOffset() {
		return 0;
	}

	/*
	 * Creates the correct TFLFileEntry type for the passed file type 
	 */
	public static TFLFileEntry parseFile(String fileType, String filePath) throws Exception {
		TFLFileEntry entry;
		// Used as the entry size so the whole file is read as one entry starting at offset zero.
		Long entrySize = new File(filePath).length();
		
		if (BLOADER.equalsIgnoreCase(fileType)) {
			entry = new BLoader(filePath, entrySize, null, null, null, fileType);
		} else if (BBLOCK.equalsIgnoreCase(fileType)) {
			entry = new BootBlock(filePath, entrySize, null, null, null, fileType);
		} else if (FLOADER.equalsIgnoreCase(fileType)) {
			entry = new FLoader(filePath, entrySize, null, null, null, fileType);
		} else if (FIRMWARE.equalsIgnoreCase(fileType)) {
			entry = new Firmware(filePath, entrySize, null, null, null, fileType);
		} else if (ADSI.equalsIgnoreCase(fileType)) {
			entry = new ADSI(filePath, entrySize, null, null, null, fileType);
		} else if (TALKSET.equalsIgnoreCase(fileType)) {
			entry = new Talkset(filePath, entrySize, null, null, null, fileType);
		} else if (DSP.equalsIgnoreCase(fileType)) {
			entry = new DSP(filePath, entrySize, null, null, null, fileType);
		} else if (PHONECFG.equalsIgnoreCase(fileType)) {
			entry = new PhoneCfg(filePath, entrySize, null, null, null, fileType);
		} else if (fileType.toUpperCase().endsWith(PROMPTS_OLD)) {
			entry = new Prompts(filePath, entrySize, null, null, null, fileType);
		} else if (fileType.toUpperCase().endsWith(PROMPTS)) {
			entry = new Prompts(filePath, entrySize, null, null, null, fileType);
		} else {
			return null;
		}
		entry.setEntryOffset(0L);
		// For persistent types this reads the inner header and throws if the payload CRC does not
		// match.
		entry.updateEntryFromStream(new FileInputStream(filePath));
		
		return entry;
	}
	
	/**
	 * Parses the TFL entry header from the passed input stream
	 * 
	 * @param filePath
	 *            the full path to the file that all byte reads are based from
	 * @param stream
	 *            the stream positioned at the entry header
	 * @throws Exception
	 */
	public static TFLFileEntry parseTFLEntryHeader(String filePath, InputStream stream) throws Exception {
		TFLFileEntry entry;
		
		// The header is 4 size + 4 CRC + 2 time + 2 date + 16 name = 28 bytes, read in this order.
		// A short read is not checked, so a truncated stream leaves zero bytes in the buffer.
		byte[] buff = new byte[4];

		// file size
		stream.read(buff);
		Long entrySize = BinaryDataHelper.byte2long(buff);

		// crc32
		buff = new byte[4];
		stream.read(buff);
		String entryCRC = BinaryDataHelper.byte2CRC(buff);

		// timestamp
		buff = new byte[2];
		stream.read(buff);
		Long timestamp = BinaryDataHelper.byte2long(buff);

		// datestamp
		buff = new byte[2];
		stream.read(buff);
		Long datestamp = BinaryDataHelper.byte2long(buff);

		// name
		buff = new byte[16];
		stream.read(buff);
		// The name field is a fixed 16 bytes, so longer names cannot be stored.
		String name = BinaryDataHelper.byte2String(buff);

		if (BLOADER.equalsIgnoreCase(name)) {
			entry = new BLoader(filePath, entrySize, entryCRC, timestamp, datestamp, name);
		} else if (BBLOCK.equalsIgnoreCase(name)) {
			entry = new BootBlock(filePath, entrySize, entryCRC, timestamp, datestamp, name);
		} else if (FLOADER.equalsIgnoreCase(name)) {
			entry = new FLoader(filePath, entrySize, entryCRC, timestamp, datestamp, name);
		} else if (FIRMWARE.equalsIgnoreCase(name)) {
			entry = new Firmware(filePath, entrySize, entryCRC, timestamp, datestamp, name);
		} else if (ADSI.equalsIgnoreCase(name)) {
			entry = new ADSI(filePath, entrySize, entryCRC, timestamp, datestamp, name);
		} else if (TALKSET.equalsIgnoreCase(name)) {
			entry = new Talkset(filePath, entrySize, entryCRC, timestamp, datestamp, name);
		} else if (DSP.equalsIgnoreCase(name)) {
			entry = new DSP(filePath, entrySize, entryCRC, timestamp, datestamp, name);
		} else if (PHONECFG.equalsIgnoreCase(name)) {
			entry = new PhoneCfg(filePath, entrySize, entryCRC, timestamp, datestamp, name);
		} else if (name.toUpperCase().endsWith(PROMPTS_OLD)) {
			entry = new Prompts(filePath, entrySize, entryCRC, timestamp, datestamp, name);
		} else if (name.toUpperCase().endsWith(PROMPTS)) {
			entry = new Prompts(filePath, entrySize, entryCRC, timestamp, datestamp, name);
		} else {
			// An entry of no known type is kept like BLOADER, as one that is not persistent, so
			// its body is skipped unread and the offsets of the entries after it stay right.
			entry = new BLoader(filePath, entrySize, entryCRC, timestamp, datestamp, name);
		}
		
		return entry;
	}

	/*
	 * Update the entry values with data from the provided file input stream
	 */
	public void updateEntryFromStream(FileInputStream stream) throws Exception {
		if (isPersistant()) {
			CRC32 crc32 = new CRC32();
			// This counts down the bytes of the entry that are still unread, so the loop below
			// stops exactly at the end of this entry.
			Long remainingBytes = entrySize;
	
			// skip the additional header offset
			remainingBytes -= stream.skip(getHeaderOffset());
	
			// pull file size
			byte[] buff = new byte[4];
			remainingBytes -= stream.read(buff);
			size = BinaryDataHelper.byte2long(buff);
			
			// pull file crc
			buff = new byte[4];
			// The stored CRC covers the version word and the payload, but not the size field or
			// this CRC field.
			remainingBytes -= stream.read(buff);
			crc = BinaryDataHelper.byte2CRC(buff);
	
	        // pull version
	        buff = new byte[4];
	        remainingBytes -= stream.read(buff);
	        version = parseVersion(BinaryDataHelper.byte2long(buff));
			// The version bytes go into the checksum as read, compression bit included.
			crc32.update(buff);
	
			// calculate file crc
			final int MAX_READ_BUFF = 1024;
			Long buffSize;
			while (remainingBytes > 0) {
				// Reads at most 1024 bytes at a time. For example, 2500 remaining bytes are read
				// as 1024, 1024 and 452.
				buffSize = (remainingBytes > MAX_READ_BUFF ? MAX_READ_BUFF : remainingBytes);
				buff = new byte[buffSize.intValue()];
				int bytesRead = stream.read(buff);
				if (bytesRead < 0) {
					throw new IOException(name + " ended before its declared size");
				}
				remainingBytes -= bytesRead;
				// The whole buffer is fed to the CRC even when read returns fewer bytes.
				crc32.update(buff);
			}
	
			// compare crcs
			String verifyCRC = String.format("%08X", crc32.getValue()).toUpperCase();
			checkCRC(verifyCRC);
		} else {
			// For non-persistent entries the body is skipped unchecked, and crc and version stay
			// null.
			stream.skip(entrySize);
		}
	}
	
	/*
	 * Parse the version value from the passed value
	 */
	protected long parseVersion(final long version) {
		// For example, 0x80000005 becomes 5.
		return (version & ~COMPRESSION_MASK);
	}

	/*
	 * Returns an input stream to the entry
	 */
	public InputStream getInputStream() throws IOException {
		LimitedInputStream stream = new LimitedInputStream(new FileInputStream(filePath));
		// entryOffset must be set first, or unboxing the null Long throws NullPointerException.
		stream.skip(entryOffset);
		// The stream is capped at entrySize bytes so reads stop at the end of this entry.
		stream.setReadSize(entrySize);
		return stream;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The version and crc fields print as null for entries that were not persistent.
		builder.append("name: " + this.getName());
		builder.append(", version: " + this.getVersion());
		builder.append(", crc: " + this.getCRC());
		builder.append(", clone: " + this.isCloneRequired());
		builder.append(", reboot: " + this.isRebootRequired());
		return builder.toString();
	}

	/*
	 * Setter
	 */
	public void setEntryOffset(Long entryOffset) {
		this.entryOffset = entryOffset;
	}
	
	/*
	 * Getters
	 */
	public String getName() {
		return name;
	}

	public String getCRC() {
		return crc;
	}

	public Long getVersion() {
		return version;
	}
	
	public Long getEntrySize() {
		return entrySize;
	}
}
