/*
 * Runs each input-file converter on small files built in a temporary folder and checks what it
 * writes. Raw inputs are byte arrays written by write(), and record layouts are filled into zeroed
 * little-endian buffers from le(). Outputs are read back as bytes, or parsed with xmlElement and
 * looked up by path. The tests cover CDR record growth, RIFF headers for each WAV encoding, the
 * plain copy, registration and subscription records turned into XML, and xmlElement's merge.
 */
package LanmeRex.InputFileTypes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import LanmeRex.Utilities.xmlElement;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileConvertersTest {

	/**
	 * JUnit gives each test method a new folder and deletes it afterwards, so files from one test
	 * never reach another.
	 */
	@TempDir
	File dir;

	/**
	 * Writing to an existing name replaces its bytes, which the WAV test relies on when it writes
	 * "a.ts" twice.
	 */
	private File write(String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}

	/**
	 * The buffer starts as all zeros, so every field a test does not set reads as zero.
	 */
	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	@Test
	void cdrRecordsGrowTo64BytesAndPartialRecordIsDropped() throws Exception {
		// This is one 48-byte record plus 10 stray bytes; the 64-byte output shows that the 10
		// bytes make no record.
		byte[] in = new byte[48 + 10];
		for (int i = 0; i < 48; i++) {
			// Each byte holds its own offset, so any copied range can be traced back to where it
			// came from.
			in[i] = (byte) i;
		}
		File out = new File(dir, "cdr");
		new TSCDR().convertFile(write("FN_CALL_LOG_1", in), out);
		byte[] cdr = Files.readAllBytes(out.toPath());
		assertEquals(64, cdr.length);
		assertEquals((byte) 0x84, cdr[3]);
		// Input byte 39 is found at output offset 50, just before the block checked next.
		assertEquals(39, cdr[50]);
		// Input bytes 40 to 47 land at output offsets 51 to 58.
		assertArrayEquals(Arrays.copyOfRange(in, 40, 48), Arrays.copyOfRange(cdr, 51, 59));
		assertEquals((byte) 0xff, cdr[63]);
	}

	@Test
	void wavConvertersWriteRiffHeaderForTheirEncoding() throws Exception {
		// This is an 8-byte header followed by 20 data bytes.
		byte[] ts = new byte[8 + 20];
		ts[0] = 1; // ADPCM header
		// The "out" folder is never made here, so each converter must create the parent folder
		// itself.
		File adpcm = new File(dir, "out/h.wav");
		new TSCustomADPCMWAV().convertFile(write("a.ts", ts), adpcm);
		File withHeader = new File(dir, "out/w.wav");
		new TSCustomWAV().convertFile(write("a.ts", ts), withHeader);
		// Header byte 0 is the case fed to the u-law converter.
		ts[0] = 0;
		File ulaw = new File(dir, "out/u.wav");
		new TSCustomULAWWAV().convertFile(write("u.ts", ts), ulaw);
		ts[0] = 7; // invalid header: whole file taken as ADPCM
		File invalid = new File(dir, "out/i.wav");
		new TSCustomWAV().convertFile(write("i.ts", ts), invalid);

		// The ADPCM converter keeps all 28 bytes, while TSCustomWAV with a valid header drops the
		// 8 header bytes and keeps 20; an invalid header keeps 28 again.
		assertRiff(adpcm, 0x7afd, 28);
		assertRiff(withHeader, 0x7afd, 20);
		assertRiff(ulaw, 0x0007, 20);
		assertRiff(invalid, 0x7afd, 28);
	}

	/**
	 * The file length must be a 58-byte header plus the data; the format is read at offset 20 and
	 * the data size at offset 54.
	 */
	private static void assertRiff(File wav, int format, int dataSize) throws Exception {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(58 + dataSize, b.limit());
		assertEquals("RIFF", new String(b.array(), 0, 4));
		// Masking with 0xffff compares the signed short as an unsigned value.
		assertEquals(format, b.getShort(20) & 0xffff);
		assertEquals(dataSize, b.getInt(54));
	}

	@Test
	void copyConverterCopiesBytes() throws Exception {
		File out = new File(dir, "copy");
		new CopyConverter().convertFile(write("DATABASE_1", new byte[] { 1, 2, 3 }), out);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(out.toPath()));
	}

	@Test
	void registrationRecordsBecomeXmlEntries() throws Exception {
		// This is a 32-byte lead-in, one 144-byte record and 5 trailing bytes; the single XML
		// child shows that the trailing bytes are ignored.
		ByteBuffer b = le(32 + 144 + 5);
		b.position(32).put("alice".getBytes());
		// The four address bytes sit at record offset 64, and the port 5060 follows at offset 68
		// in little-endian order.
		b.position(32 + 64).put(new byte[] { (byte) 192, (byte) 168, 1, 20 }).putShort((short) 5060);
		b.put(32 + 142, (byte) 3);
		File out = new File(dir, "CAPI/sipReg.xml");
		new TSRegistration().convertFile(write("REGISTRATIONS_1", b.array()), out);
		xmlElement xml = xmlElement.readTree(new FileInputStream(out));
		assertEquals(1, xml.getChildren().size());
		assertEquals("alice", xmlElement.pathLookup("SIPRegistration/entry/user", xml).getValue());
		assertEquals("192.168.1.20", xmlElement.pathLookup("SIPRegistration/entry/hostIP", xml).getValue());
		assertEquals("5060", xmlElement.pathLookup("SIPRegistration/entry/hostPort", xml).getValue());
		assertEquals("3", xmlElement.pathLookup("SIPRegistration/entry/clientType", xml).getValue());
	}

	@Test
	void subscriptionRecordsBecomeXmlEntriesWithNewExtensionNumbers() throws Exception {
		ByteBuffer b = le(32 + 264);
		// The record holds the int 162, then the address at offset 4 and the port at offset 8.
		b.position(32).putInt(162).put(new byte[] { 10, 1, 2, 3 }).putShort((short) 5060);
		b.position(32 + 81).put("ent".getBytes());
		b.position(32 + 180).put("callu".getBytes());
		File out = new File(dir, "CAPI/Subscriptions.xml");
		new TSSubscription().convertFile(write("SUBSCRIPTIONS_1", b.array()), out);
		xmlElement xml = xmlElement.readTree(new FileInputStream(out));
		// The stored 162 comes out as the username "1210", which is the renumbering the test's
		// name refers to.
		assertEquals("1210", xmlElement.pathLookup("SIPSubscription/entry/username", xml).getValue());
		assertEquals("ent", xmlElement.pathLookup("SIPSubscription/entry/entity", xml).getValue());
		assertEquals("callu", xmlElement.pathLookup("SIPSubscription/entry/callIDUsername", xml).getValue());
		assertEquals("10.1.2.3", xmlElement.pathLookup("SIPSubscription/entry/contactInfoHost", xml).getValue());
	}

	/** xmlElement's program: ./a.xml merged with ./b.xml into ./c.xml keeps the escaped values as they were. */
	@Test
	void mergedXmlKeepsEscapedValues() throws Exception {
		// Both inputs use CRLF line ends and entity-escaped text.
		File a = write("a.xml", "<list>\r\n<entry>\r\n<name>Tom &lt;front&gt; &quot;T&quot; O&apos;Neil</name>\r\n</entry>\r\n</list>\r\n".getBytes());
		File b = write("b.xml", "<list>\r\n<entry>\r\n<name>x</name>\r\n<desk>R&amp;D</desk>\r\n</entry>\r\n</list>\r\n".getBytes());
		File c = new File(dir, "c.xml");
		xmlElement.mergeFiles(a.getPath(), b.getPath(), c.getPath());
		String merged = new String(Files.readAllBytes(c.toPath()));
		// Passing the merged text as the message shows the whole output when the check fails.
		assertEquals(true, merged.contains("<name>Tom &lt;front&gt; &quot;T&quot; O&apos;Neil</name>"), merged);
		assertEquals(true, merged.contains("<desk>R&amp;D</desk>"), merged);
	}
}
