package com.welvotor.phoenix.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.phoenix.ProgramContext;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.comm.api.TSSystemsManagerImpl;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.NewTemplateCommand;
import com.welvotor.phoenix.commands.toolsMenu.memoryUsage.TotalUsageForm;
import com.welvotor.phoenix.data.CommunicationManager;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Troubleshooting > System Diagnostics on a stand-in unit, without a window: the dialog's loader fills the
 * diagnostics from the unit, and Export to Excel writes them into a workbook. Runs beside ApplicationFiles/, as the
 * program does.
 */
class SystemDiagnosticsExportTest {

	@TempDir
	static Path dir;

	private static CommunicationManager communicationManager;

	@BeforeAll
	static void startUnitAndLoadContext() throws Exception {
		// a unit made from the bundled template: one unit in service, changed last on 28 November 2026 at 3:45:10 PM
		Document config = new SAXReader().read(new File(NewTemplateCommand.NEW_TEMPLATE_FILE));
		// The XPath picks the box by its id attribute, not its position; selectSingleNode returns
		// null on no match, so a template lacking any of these nodes fails here with a
		// NullPointerException.
		config.selectSingleNode("/db/platform/box[@id='1']/hardwareVer").setText("244_VS");
		config.selectSingleNode("/db/platform/box[@id='1']/operState").setText("IN_SERVICE");
		config.selectSingleNode("/db/System/lastConfigChangeDate").setText("MONTH11_DAY28_YEAR26");
		config.selectSingleNode("/db/System/lastConfigChangeTime").setText("3:45:10 PM");
		// the unit reports the usage of every mailbox slot
		for (Node box : config.selectNodes("/db/memoryStats/box")) {
			// Inside the loop, stats.get(stats.size() - 1) throws if a box has no voicemailStats
			// at all.
			List<Node> stats = ((Element) box).selectNodes("voicemailStats");
			Element last = (Element) stats.get(stats.size() - 1);
			// dom4j's content() is the element's live child list, so inserting into it puts each
			// copy directly after its sibling rather than at the end.
			List<Node> content = ((Element) box).content();
			// Copies the last slot with ids from the current count plus one up to 64; a box
			// holding 4 slots gets ids 5 to 64, 60 copies, each inserted after the one before, and
			// a box that already holds 64 or more gets none.
			for (int id = stats.size() + 1; id <= 64; id++) {
				Element more = last.createCopy();
				more.addAttribute("id", String.valueOf(id));
				content.add(content.indexOf(last) + 1, more);
				last = more;
			}
		}
		// FileWriter uses the platform's default charset.
		File unit = dir.resolve("unit.tsd").toFile();
		try (FileWriter out = new FileWriter(unit)) {
			config.write(out);
		}
		// Set before the context loads and before any connection, so the unit reads this file.
		System.setProperty(TSSystemsManagerImpl.CONFIG_PROPERTY, unit.getPath());

		ClassPathXmlApplicationContext context = ProgramContext.load();
		communicationManager = context.getBean("communicationManager", CommunicationManager.class);
	}

	@AfterAll
	static void stopUnit() {
		// Runs after the test, closing the connection it opened, then clearing the property so
		// later tests start without it.
		communicationManager.disconnect();
		System.clearProperty(TSSystemsManagerImpl.CONFIG_PROPERTY);
	}

	@Test
	void exportWritesTheUnitsValuesIntoTheWorkbook() throws Exception {
		// Port from PORT_PROPERTY, or 9393 when it is unset, which it is once
		// SaveToWelvoTorJobTest has cleared it.
		assertTrue(communicationManager.connect("127.0.0.1", Integer.getInteger(TSSystemsManagerImpl.PORT_PROPERTY, 9393)));
		communicationManager.getDataManager().openSession();

		// SystemDiagnosticsCommand's dialog: its loader fills the diagnostics that the export command is made with
		SystemDiagnosticsLoader loader = new SystemDiagnosticsLoader();
		// The loader reads through this manager, so it has to be connected with an open session
		// first.
		loader.setCommunicationManager(communicationManager);
		SystemDiagnostics diagnostics = new SystemDiagnostics();
		loader.load(diagnostics);
		// The expected value has no seconds although the unit's time has 10, so equality holds
		// only if the loaded date stops at the minute; it is parsed in the JVM's time zone.
		Date lastChange = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-11-28 15:45");
		assertEquals(lastChange, diagnostics.getLastConfigChange());

		// ExportToExcelCommand.doExecuteCommand, past its file chooser: the sheets in their order, then the file
		ExportToExcelCommand export = new ExportToExcelCommand(diagnostics);
		ExcelFormBuilder builder = new ExcelFormBuilder();
		// The array order is the sheet order, so sheet 0 is the system info sheet; each name must
		// match a private method taking one ExcelFormBuilder, or getDeclaredMethod throws
		// NoSuchMethodException.
		for (String sheet : new String[] { "addSystemInfoSheet", "addLocalExtensionInfo", "addServiceProviderInfo",
				"addVoIPNumberInfo", "addNetworkInfo", "addMemoryUsageInfo" }) {
			Method add = ExportToExcelCommand.class.getDeclaredMethod(sheet, ExcelFormBuilder.class);
			add.setAccessible(true);
			add.invoke(export, builder);
		}
		// Widths are set after every sheet is filled, as the command does before writing.
		builder.autoSizeColumns(true);
		File file = dir.resolve("diagnostics.xls").toFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			builder.getWorkbook().write(out);
		}

		// Read back as the same HSSF (.xls) format the builder writes.
		try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file))) {
			// One sheet for each of the six methods invoked above.
			assertEquals(6, workbook.getNumberOfSheets());
			List<Object> values = new ArrayList<Object>();
			// Date-formatted numeric cells become Dates so lastChange can be found; every other
			// cell is compared by its toString.
			for (Row row : workbook.getSheetAt(0)) {
				for (Cell cell : row) {
					values.add(cell.getCellType() == Cell.CELL_TYPE_NUMERIC && DateUtil.isCellDateFormatted(cell)
							? cell.getDateCellValue() : cell.toString());
				}
			}
			// The template's "244_VS" is expected in its displayed form, "244 VS".
			assertTrue(values.contains("244 VS"), values.toString());
			assertTrue(values.contains(lastChange), values.toString());
			// getSheet returns null for an unknown name, so a renamed sheet fails with a
			// NullPointerException, not an assertion.
			Sheet network = workbook.getSheet("Network Info");
			List<String> networkValues = new ArrayList<String>();
			network.forEach(row -> row.forEach(cell -> networkValues.add(cell.toString())));
			assertTrue(networkValues.contains("255.255.255.0"), networkValues.toString());
			// the unit's recording time (10 hours), as Tools > Memory Usage shows it too
			List<String> memoryValues = new ArrayList<String>();
			workbook.getSheet("Memory Info").forEach(row -> row.forEach(cell -> memoryValues.add(cell.toString())));
			assertTrue(memoryValues.contains("10 h"), memoryValues.toString());
			// ProgramContext.components collects the form's components into the given list, where
			// the label for unit 1 is searched.
			List<Component> usage = ProgramContext.components(new TotalUsageForm(diagnostics.getMemoryStats()).getControl(), new ArrayList<Component>());
			assertTrue(usage.stream().anyMatch(label -> label instanceof JLabel && ((JLabel) label).getText().equals("Unit 1: 10 h")));
		}
	}
}
