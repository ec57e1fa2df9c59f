/*
 * Prints line-appearance labels for a list of extensions as a single color, portrait print job.
 * For each extension it builds one label for the base set plus one per active BLF module. It fills
 * the labels with key texts from gatherKeyValues and sends them all as one composite printable
 * through the print dialog. Key texts are built from each key's target type, with "|" used to
 * separate parts of a label entry. The field ext carries the current extension into
 * gatherKeyValues, so it must be set before that call.
 */
package com.welvotor.ui.commands.printMenu;

import com.welvotor.model.ExtLocation;
import com.welvotor.model.LineAppearanceKey;
import com.welvotor.model.LineAppearanceTarget;
import com.welvotor.model.LineAppearanceTargetType;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneModel;
import com.welvotor.model.Targetable;
import com.welvotor.model.VoIPNumber;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.view.localExts.lineAppearance.LineAppearanceProperties;
import com.welvotor.phoenix.lext.lineappearance.labelsupport.CompositeLabel;
import com.welvotor.phoenix.lext.lineappearance.labelsupport.LabelFactory;
import com.welvotor.phoenix.lext.lineappearance.labelsupport.LabelInstance;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.command.ActionCommand;

public final class PrintAllLineAppearanceCommand extends ActionCommand{
	private static Log logger = LogFactory.getLog(PrintAllLineAppearanceCommand.class);
	private static MessageSourceAccessor  messageSource =	
		( MessageSourceAccessor )	ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	
	/**
	 * Current extension for gatherKeyValues; doExecuteCommand reassigns it on each loop pass.
	 */
	private LocalExt ext = new LocalExt();
	List<LocalExt> selectedExts;
	
	/**
	 * Collects the key texts of every extension processed, and is never cleared between
	 * executions.
	 */
	List<String> allValues = new ArrayList<String>();
	
	
	public PrintAllLineAppearanceCommand(List<LocalExt> selectedExts) {
		super("Button_Print");
		this.selectedExts = selectedExts;
	}
	
	protected void doExecuteCommand() {
		LineAppearanceProperties laProperties = null;
		int totalModules= 0;
		LabelFactory labelFactory = LabelFactory.getInstance();
		
		for(LocalExt localExt : selectedExts) {
			// The first pass sizes the label array at one base label plus one per configured
			// module. For example, extensions with 0 and 2 modules give 1 + 3 = 4 slots.
			totalModules += localExt.getNumBLFModules().intValue() + 1;
		}

		LabelInstance[] components = new LabelInstance[totalModules];
		
		int i=0;
		// The counter is reused to count the labels actually produced, which can be fewer than the
		// array size.
		totalModules = 0;
		for(LocalExt localExt : selectedExts) {
			ext = localExt;
			PhoneModel phoneModel = localExt.getPhoneModel();
			ExtLocation location = localExt.getLocation();
			laProperties = new LineAppearanceProperties(phoneModel, location);

			Integer activeModules = localExt.getNumBLFModules();

			// When the phone model supports no modules, any configured modules are ignored for
			// this extension's labels.
			if(laProperties.getMaxModules() == 0){
				activeModules = 0;
			}
			
			// Counts the labels actually printed for this extension. The page count below is
			// based on this total.
			totalModules += activeModules.intValue() + 1;

			// gatherKeyValues reads the module count from ext directly, not the adjusted
			// activeModules above.
			List<String>keyValues = gatherKeyValues(laProperties);
			
			for(int index = 0; index <= activeModules.intValue();index++) {
				// The factory returns labels for the base set and each module, and index picks one
				// of them. The call is repeated for every index.
				components[i++] = labelFactory.getLabelForAll(laProperties.getPhoneModel().toString(), keyValues, activeModules)[index];
			}
		}

		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(OrientationRequested.PORTRAIT);
		aset.add(new Copies(1));
		aset.add(new JobName("All Labels", null));
		aset.add(Chromaticity.COLOR);
		// For more than 4 labels, pages is totalModules/4 - 1. For example, 9 labels give 9/4 - 1
		// = 1, and 4 or fewer labels give 0.
		int pages = 0;
		if(totalModules > 4) {
			pages = totalModules/4 -1;
		}
		Printable[] labels = new Printable[]{new CompositeLabel(components, pages)};
		
		PrinterJob pj = PrinterJob.getPrinterJob();
		pj.setPrintable(labels[0]);
		// The first print service found is preselected, and the user can change it or cancel in
		// the dialog. If no service exists, nothing is printed and no message is shown.
		PrintService[] services = PrinterJob.lookupPrintServices();
		if (services.length > 0) {
			try {
				pj.setPrintService(services[0]);
				if (pj.printDialog(aset)) {
					pj.print(aset);
				}
			} catch (PrinterException e) {
				// A printing failure is logged, and an error dialog is shown through the AWT
				// event-thread helper.
				logger.error("Failed to print label", e);
				AWTEventThreadHelper.showDialog(new GenericErrorDialog("LabelsPrintingError.label", ""));
			}
		}
	}
	
	private final List<String> gatherKeyValues(LineAppearanceProperties laProperties) {
		List<String> keyValues = new ArrayList<String>();

		Integer activeModules = ext.getNumBLFModules();

		// Key count is the base appearances plus module size times modules. For example, 12 + 18 ×
		// 2 = 48, so the extension's key list must hold at least that many entries.
		int maxKeys = laProperties.getMaxLineAppearance();
		maxKeys += laProperties.getModuleSize() * activeModules.intValue();
		for (int index = 0; index < maxKeys; index++) {
			LineAppearanceTarget target = ext.getLineAppearanceKey().get(index).getValue();
			LineAppearanceTargetType type = target.getType();
			Targetable targetable = target.getTarget();
			String value="";
			
			// The null test sits before any method call on type, so a key without a type prints as
			// an empty entry.
			if(type== LineAppearanceTargetType.LA_NONE || type == null){
				value = "";
			}
			else if(type == LineAppearanceTargetType.LA_KEY_RESERVED ){
				// A reserved key prints the extension's own display name.
				value = ext.getDisplayName();	
			}
			else if (type == LineAppearanceTargetType.LA_KEY_INTERCOM && laProperties.getPhoneModel().isLGNortel()){
				// On an LG Nortel model, an intercom key prints the translated page text instead
				// of the generic intercom text.
				value = splitOnSpace(messageSource.getMessage("LA_KEY_INTERCOM_PAGE"));
			}
			else if (type == LineAppearanceTargetType.LA_KEY_GROUPPAGE){
				value = messageSource.getMessage(type.toString());
				// When the target differs from the group-page type itself, the target's printed
				// value is appended after "|".
				if(targetable != LineAppearanceTargetType.LA_KEY_GROUPPAGE) {
					value += "|" + getPrintedValue(getKeyValue(type, targetable));
				}
			}
			else if (type.hasTarget()){
				if( type == LineAppearanceTargetType.LINE_APPEARANCE_QUEUE_APPEARANCE ) {
					// Queue keys get the prefix "Q: ", so "Sales Queue - 600" prints as "Q: 600".
					value = "Q: " + splitOnSpace(getPrintedValue(getKeyValue(type, targetable)));
				}
				else if(type == LineAppearanceTargetType.LINE_APPEARANCE_EXTENSION_APPEARANCE) {
					value = splitOnSpace(getPrintedValue(getKeyValue(type, targetable)));
				}
				else if(type == LineAppearanceTargetType.LINE_APPEARANCE_SPEEDDIAL) {
					value = splitOnSpace(getPrintedValue(getKeyValue(type, targetable)));
				}
				else if(type == LineAppearanceTargetType.LA_KEY_USERDEFINED) {
					value = splitOnSpace(getPrintedValue(getKeyValue(type, targetable)));
				}
				else value = getPrintedValue(getKeyValue(type, targetable));
			}
			else {
				// Types without a target print their translated type name, split at the first
				// space.
				value = splitOnSpace(messageSource.getMessage(type.toString()));
			}
			keyValues.add(value);
			allValues.add(value);
		}
		return keyValues;
	}
	/**
	 * Returns "VoIP|" plus the digits for VoIP numbers. Other targets are resolved through the
	 * message source, either as a resolvable or by their target key.
	 */
	private final String getKeyValue(LineAppearanceTargetType type, Targetable targetable) {
		String valueString = null;
		if (type.hasTarget()){
			if (targetable instanceof VoIPNumber){
				return "VoIP|" + ((VoIPNumber)targetable).getDigits();
			}
			else if (targetable instanceof MessageSourceResolvable){
				return messageSource.getMessage((MessageSourceResolvable)targetable);
			}
			else {
				return messageSource.getMessage(targetable.getTargetKey());
			}
		}
		else{
			// Reached only for types without a target. LA_NONE and LA_KEY_USERDEFINED give an
			// empty string.
			switch(type){
				case LA_NONE:
				case LA_KEY_USERDEFINED:
					valueString = "";
					break;
				default:
					valueString = messageSource.getMessage(type.toString());
			}
		}
		return valueString;
	}

	/**
	 * Replaces only the first space, so "Front Desk East" becomes "Front Desk|East" split as
	 * "Front|Desk East".
	 */
	private String splitOnSpace(String string) {
		if (!string.contains(" ")){
			return string;
		}
		int space = string.indexOf(" ");
		return string.substring(0,space) + '|' + string.substring(space + 1);
	}
	
	private String getPrintedValue(String displayName) {
		String phoneNumber = "";
		// Keeps the text after the last " - ". For example, "Front Desk - 201" gives "201", and "A
		// - B - 305" gives "305".
		if(displayName.contains(" - ")){
			int phoneNumberStart = displayName.lastIndexOf(" - ")+3;
			phoneNumber = displayName.substring(phoneNumberStart);
			return phoneNumber;
		}
		else { // No " - " separator: use the display name as is.
			return displayName;
		}
	}
}
