/*
 * Turns the current line-appearance form values into label text and prints it. gatherKeyValues
 * reads one form property per key, and getKeyValue, getPrintedValue and splitOnSpace shape each
 * key into a string. LabelFactory turns the list of strings, the phone model name and the active
 * module count into Printables. Only the first Printable is sent to the first print service found,
 * and only after the user accepts the print dialog.
 */
package com.welvotor.ui.view.localExts.lineAppearance;

import com.welvotor.model.LineAppearanceTarget;
import com.welvotor.model.LineAppearanceTargetType;
import com.welvotor.model.Targetable;
import com.welvotor.model.VoIPNumber;
import com.welvotor.phoenix.lext.lineappearance.labelsupport.LabelFactory;

import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.MessageFormat;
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
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.command.ActionCommand;

public final class PrintLineAppearanceCommand extends ActionCommand {

	private static Log logger = LogFactory.getLog(OpenTemplateCommand.class);

	private static MessageSourceAccessor messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	/**
	 * Builds per-key property paths; for example, index 3 yields "lineAppearanceKey[3].value".
	 */
	private static final MessageFormat LA_KEY_PROP = new MessageFormat("lineAppearanceKey[{0}].value");
	@SuppressWarnings("unused")
	private final String MODULES_PROP = "numBLFModules";
	private final FormModel formModel;
	private final LineAppearanceProperties laProperties;
	
	public PrintLineAppearanceCommand(FormModel formModel, LineAppearanceProperties laProperties) {
		super("Button_Print");

		this.formModel = formModel;
		
		this.laProperties = laProperties;
	}

	@Override
	protected void doExecuteCommand() {
	
		LabelFactory lf = LabelFactory.getInstance();
		ValueModel modulesVM = formModel.getValueModel("numBLFModules");
		Integer activeModules = (Integer)modulesVM.getValue();
		List<String>keyValues = gatherKeyValues();
		
		// Only labels[0] is printed, even if the factory returns more than one Printable.
		Printable[] labels = lf.getLabel(this.laProperties.getPhoneModel().toString(), keyValues,activeModules);
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(OrientationRequested.PORTRAIT);
		aset.add(new Copies(1));
		aset.add(new JobName("TS-Label",  null));
		aset.add(Chromaticity.COLOR);
		//Get a printer.
		PrinterJob pj = PrinterJob.getPrinterJob();
		pj.setPrintable(labels[0]);
		// The first service returned by the lookup is preselected. With no services, nothing is
		// printed and nothing is logged.
		PrintService[] services = PrinterJob.lookupPrintServices();
		if(services.length > 0) {
			try {
				pj.setPrintService(services[0]);
				// Printing happens only when the user confirms the dialog; cancelling ends the
				// command silently.
				if(pj.printDialog(aset)) {
					pj.print(aset);
				}
			} catch (PrinterException e) {
				logger.error("Failed to print label", e);
			}
		}
		
	}
	
	private final List<String> gatherKeyValues() {
		List<String> keyValues = new ArrayList<String>();
		ValueModel modulesVM = formModel.getValueModel("numBLFModules");
		Integer activeModules = (Integer)modulesVM.getValue();
		// The key count is the base keys plus one module size per active module. For example,
		// maxLineAppearance 12, moduleSize 18 and 2 active modules give indices 0 to 47.
		for(int ix = 0,maxKeys=laProperties.getMaxLineAppearance();ix < maxKeys + (laProperties.getModuleSize()*activeModules);ix++)
			{
				Object[] args = { ix};
				String property = LA_KEY_PROP.format(args);
				LineAppearanceTarget lat = ((LineAppearanceTarget)formModel.getValueModel(property).getValue());
				LineAppearanceTargetType type = lat.getType();
				Targetable targetable = lat.getTarget();
				String value = "";
				// Branch order matters. Empty or null types print nothing. Reserved keys print the
				// form's displayName. Intercom prints the intercom-page text only on LG-Nortel
				// models; otherwise it falls through to the later branches.
				if(type == LineAppearanceTargetType.LA_NONE || type == null) {
					value = "";
				} else if (type == LineAppearanceTargetType.LA_KEY_RESERVED) {
					value = (String) formModel.getValueModel("displayName").getValue();
				} else if (type == LineAppearanceTargetType.LA_KEY_INTERCOM && laProperties.getPhoneModel().isLGNortel()) {
					value = splitOnSpace(messageSource.getMessage("LA_KEY_INTERCOM_PAGE"));
				} else if (type == LineAppearanceTargetType.LA_KEY_GROUPPAGE) {
					value = messageSource.getMessage(type.toString());
					// When the target is the group-page type itself, only the label is printed.
					// Otherwise the target's printed value is appended after '|'.
					if (targetable != LineAppearanceTargetType.LA_KEY_GROUPPAGE) {
						value += '|'+getPrintedValue(getKeyValue(type, targetable));
					}
				} else if (type.hasTarget()) {
					if(type == LineAppearanceTargetType.LINE_APPEARANCE_QUEUE_APPEARANCE) {
						// Queue keys get a "Q: " prefix ahead of the target text. For example,
						// "Sales Queue" becomes "Q: Sales|Queue".
						value = "Q: "+splitOnSpace(getPrintedValue(getKeyValue(type, targetable)));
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
					else {
						value = getPrintedValue(getKeyValue(type, targetable));
					}
				} else {
					value = splitOnSpace(messageSource.getMessage(type.toString()));
				}
				keyValues.add(value);
			}
		return keyValues;
	}
	/**
	 * Types with a target resolve through the target. A VoIP number gives "VoIP|" plus its digits,
	 * a MessageSourceResolvable is resolved by the message source, null gives "", and anything
	 * else is looked up by its target key. Types without a target map to "" for LA_NONE and
	 * LA_KEY_USERDEFINED and to their message otherwise.
	 */
	private final String getKeyValue(LineAppearanceTargetType type, Targetable targetable) {
		final String valueString;
		if (type.hasTarget()) {
			if (targetable instanceof VoIPNumber) {
				valueString = "VoIP|" + ((VoIPNumber) targetable).getDigits();
			} else if (targetable instanceof MessageSourceResolvable) {
				valueString = messageSource.getMessage((MessageSourceResolvable) targetable);
			} else if(targetable == null) {
				valueString = "";
			} else {
				valueString = messageSource.getMessage(targetable.getTargetKey());
			}
		} else {
			switch(type) {
			case LA_NONE:
			case LA_KEY_USERDEFINED:
				valueString = "";
				break;
			default:
				valueString = messageSource.getMessage(type.toString());
				break;
			}
		}

		return valueString;
	}

	/**
	 * Replaces only the first space with '|'. For example, "Front Desk Main" becomes "Front|Desk
	 * Main".
	 */
	private String splitOnSpace(String string) {
		if(!string.contains(" "))
			return string;
		String newString;
		int space = string.indexOf(" ");
		newString = string.substring(0,space)+'|'+string.substring(space+1);
		return newString;
	}
	/**
	 * Keeps only the text after the last " - ". For example, "Front - Desk - 305" gives "305",
	 * while text without that separator is returned unchanged.
	 */
	private String getPrintedValue(String displayName){
		if(displayName.contains(" - ")){
			int phoneNumberStart = displayName.lastIndexOf(" - ") + 3;
			String phoneNumber = displayName.substring(phoneNumberStart);
			
			return phoneNumber;
		}
		else{
			return displayName;
		}
	}
	
}
