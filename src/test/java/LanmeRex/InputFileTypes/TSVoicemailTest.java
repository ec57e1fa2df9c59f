package LanmeRex.InputFileTypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import LanmeRex.Utilities.xmlElement;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TSVoicemailTest {

	@TempDir
	File dir;

	/** Mailbox 3 (password 1234) whose message table has the given (flink, index, status) slots. */
	private File mailbox(int mbId, int[]... slots) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(104 + 101 * 28).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0, mbId).put(16, (byte) 1).position(17);
		b.put("1234".getBytes());
		for (int s = 0; s < slots.length; s++) {
			b.putShort(104 + s * 28, (short) slots[s][0]).putShort(104 + s * 28 + 4, (short) slots[s][1]);
			b.put(104 + s * 28 + 8, (byte) slots[s][2]);
		}
		File f = new File(dir, "download/mb/mb" + mbId + "_1");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), b.array());
		return f;
	}

	@Test
	void mailboxAndNewMessageAreConverted() throws Exception {
		File in = mailbox(3, new int[] { 1, 0, 0 }, new int[] { 0, 5, 0 });
		byte[] cid = ("\0\0\u0004\u001a" + "0102" + "0304" + "6135550100" + "ALICE").getBytes();
		byte[] msg = new byte[84 + 40];
		System.arraycopy(cid, 0, msg, 0, cid.length);
		File pool = new File(dir, "download/vm/file5_1");
		pool.getParentFile().mkdirs();
		Files.write(pool.toPath(), msg);

		File out = new File(dir, "backup/Unit1/CAPI/MB_3");
		new TSVoicemail().convertFile(in, out);

		xmlElement settings = xmlElement.readTree(new FileInputStream(new File(out.getParentFile(), "vmSettings.xml")));
		assertEquals("1234", xmlElement.pathLookup("VoiceMailSettings/MailBox/password", settings).getValue());
		assertEquals("Complete", xmlElement.pathLookup("VoiceMailSettings/MailBox/Init", settings).getValue());
		File[] xml = new File(out, "New").listFiles((d, n) -> n.endsWith("0102030400.xml"));
		assertEquals(1, xml.length);
		xmlElement info = xmlElement.readTree(new FileInputStream(xml[0]));
		assertEquals("6135550100", xmlElement.pathLookup("VoiceMailMessage/numberCID", info).getValue());
		assertEquals("ALICE", xmlElement.pathLookup("VoiceMailMessage/nameCID", info).getValue());
		File wav = new File(out, "New/" + xmlElement.pathLookup("VoiceMailMessage/file", info).getValue());
		assertEquals(58 + 40, wav.length());
	}

	@Test
	void invalidMailboxesThrow() throws Exception {
		File out = new File(dir, "out/MB");
		assertEquals("Invalid MB Id 64", assertThrows(Exception.class,
				() -> new TSVoicemail().convertFile(mailbox(64, new int[] { 0, 0, 0 }), out)).getMessage());
		assertEquals("Invalid message link 200", assertThrows(Exception.class,
				() -> new TSVoicemail().convertFile(mailbox(1, new int[] { 200, 0, 0 }), out)).getMessage());
		assertEquals("Message list does not terminate", assertThrows(Exception.class,
				() -> new TSVoicemail().convertFile(mailbox(2, new int[] { 1, 0, 0 }, new int[] { 1, 0, 0 }), out)).getMessage());
	}

	@Test
	void messageWithBadCallerIdFailsAndMissingPoolFileIsSkipped() throws Exception {
		File pool = new File(dir, "download/vm/file5_1");
		pool.getParentFile().mkdirs();
		Files.write(pool.toPath(), new byte[] { 0, 0, 0x55, 0 });
		File in = mailbox(3, new int[] { 1, 0, 0 }, new int[] { 2, 5, 0 }, new int[] { 0, 6, 0 });
		File settings = new File(dir, "settings.xml");
		assertEquals(false, TSVoicemail.convertMailbox(new FileInputStream(in), 1, pool.getParentFile(), dir, settings));
		assertTrue(settings.exists());
	}

	/** A one-part caller ID ends its name at the message length; the checksum after it is no part of the name. */
	@Test
	void callerIdNameStopsAtTheMessageEnd() throws Exception {
		byte[] cid = ("\u0004\u0017" + "0102" + "0304" + "6135550100" + "BOB" + "Z" + "0000000000000000").getBytes();
		assertEquals("BOB", CIDInfo.parseCID(cid).getName());
	}

	/** A caller ID of several parts whose number is private and whose name is given. */
	@Test
	void callerIdNameAfterAPrivateNumber() throws Exception {
		byte[] cid = ("\u0080\u0019" + "\u0001\u0008" + "01020304" + "\u0004\u0001P" + "\u0007\u0008" + "ALICE SM").getBytes(StandardCharsets.ISO_8859_1);
		assertEquals("ALICE SM", CIDInfo.parseCID(cid).getName());
	}
}
