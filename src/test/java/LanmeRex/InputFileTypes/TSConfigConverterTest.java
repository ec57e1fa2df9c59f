/*
 * Writes a small text configuration and converts it. The file has a "TSBW 6 12" header, a system
 * board-version row taking the boards string, and two line-appearance rows for box 1. The result
 * is read back through TSUtils.constructBinaryWrapper with the same 6 and 12. The tests check
 * renumbered extensions, the byte-for-byte copy used when no unit is found, and that input which
 * is not a configuration fails.
 */
package LanmeRex.InputFileTypes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welvotor.comm.api.TSBinaryWrapper;
import com.welvotor.comm.api.TSUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TSConfigConverterTest {

	@TempDir
	File dir;

	/**
	 * The boards value decides which units exist: "1,0,0,0" gives box 1, and "0,0,0,0" gives none.
	 */
	private File config(String boards) throws Exception {
		File f = new File(dir, "FN_CONFIG_1");
		Files.writeString(f.toPath(), "TSBW 6 12\n0 0 0 0 CMD_SYS_BOARD_VERSION 0\t" + boards
				+ "\n1 0 0 0 CMD_BOX_LINE_APPEARANCE_1 0\te162\n1 0 0 0 CMD_BOX_LINE_APPEARANCE_1 1\tq153-02\n");
		return f;
	}

	/**
	 * The three middle coordinates are fixed at 0, so only box, name and offset vary.
	 */
	private static String value(TSBinaryWrapper w, int box, String name, int offset) {
		StringBuffer b = new StringBuffer();
		w.getConfigValue(box, 0, 0, 0, name, offset, b);
		return b.toString();
	}

	@Test
	void convertsExtensionNumbersAndLineAppearances() throws Exception {
		File out = new File(dir, "cmdTable");
		new TSConfigConverter().convertFile(config("1,0,0,0"), out);
		TSBinaryWrapper w = TSUtils.constructBinaryWrapper(6, 12, out.getPath());
		// "e162" becomes "e1210" and "q153-02" becomes "q1111-02": the number is renumbered while
		// the prefix and suffix are kept.
		assertEquals("e1210", value(w, 1, "CMD_BOX_LINE_APPEARANCE_1", 0));
		assertEquals("q1111-02", value(w, 1, "CMD_BOX_LINE_APPEARANCE_1", 1));
		assertEquals("111", value(w, 1, "CMD_BOX_LOCAL_EXT1_DIAL_NUMBER", 0));
		assertEquals("151", value(w, 1, "CMD_BOX_LOCAL_EXT1_DIAL_NUMBER", 8));
		// Box 2 is not in the boards value, so it gets no dial numbers.
		assertEquals("", value(w, 2, "CMD_BOX_LOCAL_EXT1_DIAL_NUMBER", 0));
		assertEquals("250", value(w, 0, "CMD_SYS_VOIP_NUM1_DIAL_NUMBER", 0));
	}

	@Test
	void noUnitsIsReportedAndConvertFileFallsBackToACopy() throws Exception {
		File in = config("0,0,0,0");
		// convertWrapper reports the missing units, and convertFile handles that case by copying
		// the input unchanged.
		assertThrows(NoUnitsFoundException.class,
				() -> TSConfigConverter.convertWrapper(TSUtils.constructBinaryWrapper(6, 12, in.getPath())));
		File out = new File(dir, "cmdTable");
		new TSConfigConverter().convertFile(in, out);
		assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	void fileThatIsNoConfigurationThrows() throws Exception {
		File in = new File(dir, "FN_CONFIG_1");
		Files.writeString(in.toPath(), "not a configuration");
		File out = new File(dir, "cmdTable");
		assertThrows(Exception.class, () -> new TSConfigConverter().convertFile(in, out));
		// After the failure, no partial cmdTable is left behind.
		assertEquals(false, out.exists());
	}
}
