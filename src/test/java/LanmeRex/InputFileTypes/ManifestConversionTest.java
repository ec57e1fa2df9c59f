/*
 * Checks ManifestConversion end to end: parsing a manifest into ManifestElements, building
 * download paths, mapping names to new backup paths, and choosing a converter for each name. It
 * also checks that names with no mapping throw instead of returning a value.
 */
package LanmeRex.InputFileTypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import LanmeRex.Utilities.ManifestElement;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ManifestConversionTest {

	@Test
	void manifestEntriesMapToNewNamesAndConverters() throws Exception {
		// Each manifest line reads "number,name,size". The assertion shows that FN_CONFIG_COPY_1,
		// FN_OGM3 and the malformed "bad" line produce no file entry.
		List<ManifestElement> list = ManifestConversion.getDownloadFileList(
				"1,FN_CONFIG_1,4000\r\n2,FN_CONFIG_COPY_1,4000\r\n3,FN_OGM2,900\r\n4,FN_OGM3,8\r\n"
						+ "5,FN_NAMES21_2,200\r\n6,MSG,10\r\nbad\r\n");
		List<String> files = list.stream().filter(m -> !m.isMailbox()).map(ManifestElement::getName)
				.collect(Collectors.toList());
		assertEquals(List.of("FN_CONFIG_1", "FN_OGM2", "FN_NAMES21_2", "MSG"), files);
		// Thirty-six mailbox elements are present even though the manifest names none of them.
		assertEquals(36, list.stream().filter(ManifestElement::isMailbox).count());
		// Indexes 1 and 3 are FN_OGM2 and MSG, so the mailbox elements come after the file
		// entries. MSG's path uses its manifest number 6 and the unit 4.
		assertEquals("sys/FN_OGM2_4", ManifestConversion.getTargetDownloadPath(list.get(1), 4));
		assertEquals("vm/file6_4", ManifestConversion.getTargetDownloadPath(list.get(3), 4));

		// A trailing "_N" chooses /UnitN, as with FN_NAMES21_2 and DATABASE_3; names without it go
		// under /Local.
		assertEquals("/Local/CAPI/cmdTable", ManifestConversion.getNewPath("FN_CONFIG_1", 1));
		assertEquals("/Local/CAPI/aa2.wav", ManifestConversion.getNewPath("FN_OGM2", 1));
		assertEquals("/Unit2/CAPI/MB_32/name.wav", ManifestConversion.getNewPath("FN_NAMES21_2", 1));
		assertEquals("/Local/CAPI/moh0.wav", ManifestConversion.getNewPath("FN_MUSIC1", 1));
		assertEquals("/Unit3/MAIN/system/database", ManifestConversion.getNewPath("DATABASE_3", 1));
		assertEquals("/Unit1/CAPI/MB_2/greeting.wav", ManifestConversion.getNewPath("FN_PERSONAL_GREETING3_1", 1));
		assertEquals("/Unit1/MAIN/callback/prompted_cb.wav", ManifestConversion.getNewPath("FN_CBMSG5_1", 1));

		assertInstanceOf(TSConfigConverter.class, ManifestConversion.getConverter("FN_CONFIG_1"));
		assertInstanceOf(CopyConverter.class, ManifestConversion.getConverter("EC_COEFFS_1"));
		assertInstanceOf(TSCustomULAWWAV.class, ManifestConversion.getConverter("FN_MUSIC1"));
		assertInstanceOf(TSVoicemail.class, ManifestConversion.getConverter("mb3_1"));
	}

	@Test
	void namesWithoutConversionThrow() {
		// MSG is downloaded but has no converter, and FN_CBMSG9_1 fails where FN_CBMSG5_1 maps.
		assertThrows(Exception.class, () -> ManifestConversion.getConverter("MSG"));
		assertThrows(Exception.class, () -> ManifestConversion.getNewPath("FN_CBMSG9_1", 1));
		assertThrows(Exception.class, () -> ManifestConversion.getNewPath("Prompts", 1));
	}
}
