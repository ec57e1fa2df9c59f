/*
 * Turns the line appearance keys held in a form model into label text and prints it.
 * doExecuteCommand reads the active module count, gatherKeyValues builds one string per key by
 * reading lineAppearanceKey[i].value for each index and mapping its target type to text, and
 * LabelFactory turns that list into Printable pages for the phone model. Within a value, '|'
 * separates the parts, placed either by splitOnSpace or by explicit joins. Only the first
 * Printable goes to the printer job, and it prints only after the user accepts the print dialog.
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

final class PrintLineAppearanceCommand extends ActionCommand {

	private static Log logger = LogFactory.getLog(OpenTemplateCommand.class);
	private static MessageSourceAccessor messageSource = 
		(MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	/**
	 * Builds the form property name for one key; index 3 gives lineAppearanceKey[3].value.
	 */
	private final static MessageFormat LA_KEY_PROP = new MessageFormat("lineAppearanceKey[{0}].value");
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
		LabelFactory labelFactory = LabelFactory.getInstance();
		final ValueModel modulesVM = this.formModel.getValueModel("numBLFModules");
		Integer activeModules = (Integer)modulesVM.getValue();
		List<String> keyValues = gatherKeyValues();
		// gatherKeyValues reads the same module count again, so the key list and the factory both
		// use the form's current value.
		Printable[] labels = labelFactory.getLabel(this.laProperties.getPhoneModel().toString(), keyValues, activeModules);
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(OrientationRequested.PORTRAIT);
		aset.add(new Copies(1));
		aset.add(new JobName("TS-Label",null));
		aset.add(Chromaticity.COLOR);
		
		PrinterJob pj = PrinterJob.getPrinterJob();
		pj.setPrintable(labels[0]);
		// With no print services found, the command returns without printing or reporting
		// anything.
		PrintService[] services = PrinterJob.lookupPrintServices();
		if(services.length >0){
			try {
				// The first service is preselected; the dialog lets the user pick another, and it
				// returns false on cancel so nothing prints.
				pj.setPrintService(services[0]);
				if(pj.printDialog(aset)) {
					pj.print(aset);
				}
			}catch (PrinterException e) {
				logger.error("Failed to print label", e);
			}	
		}
		
	}	
	
	/**
	 * The key count is the base line appearance count plus moduleSize for each active module; with
	 * 12 base keys, module size 18 and 2 modules, indexes 0 to 47 are read. Every index adds
	 * exactly one entry, an empty string for unused keys, so list positions match key positions.
	 */
	private final List<String> gatherKeyValues() {
		List<String> keyValues = new ArrayList<String>();
		ValueModel modulesVM = this.formModel.getValueModel("numBLFModules");
		Integer activeModules = (Integer)modulesVM.getValue();
		int maxKeys = this.laProperties.getMaxLineAppearance();
		maxKeys += (this.laProperties.getModuleSize() * activeModules);
		
		for (int index=0; index<maxKeys; index++) {
			Object[] args = {index};
			String property = LA_KEY_PROP.format(args);
			LineAppearanceTarget target = 
				(LineAppearanceTarget)this.formModel.getValueModel(property).getValue();
			LineAppearanceTargetType type = target.getType();
			Targetable targetable = target.getTarget();
			String value = "";
			
			if (type==LineAppearanceTargetType.LA_NONE || type==null) {
				value = "";
			} else if (type==LineAppearanceTargetType.LA_KEY_RESERVED) {
				// Reserved keys print the display name currently entered in the form.
				value = (String)this.formModel.getValueModel("displayName").getValue();
			} else if ((type==LineAppearanceTargetType.LA_KEY_INTERCOM) && this.laProperties.getPhoneModel().isLGNortel()) {
				// On LG Nortel phones, intercom keys print the LA_KEY_INTERCOM_PAGE message
				// instead of the generic text for their type.
				value = splitOnSpace(messageSource.getMessage("LA_KEY_INTERCOM_PAGE"));
			} else if (type==LineAppearanceTargetType.LA_KEY_GROUPPAGE) {
				value = messageSource.getMessage(type.toString());
				// When the target is the group page type itself, only the type's message is
				// printed; any other target appends '|' and the target's printed value.
				if (targetable!=LineAppearanceTargetType.LA_KEY_GROUPPAGE) {
					value += "|"+getPrintedValue(getKeyValue(type, targetable));
				}
			} else if (type.hasTarget()) {
				if (type == LineAppearanceTargetType.LINE_APPEARANCE_QUEUE_APPEARANCE){
					// Only the target text is split; the 'Q: ' prefix is added afterwards, so a
					// target printed as '200' gives 'Q: 200'.
					value = "Q: " + splitOnSpace(getPrintedValue(getKeyValue(type, targetable)));
				} else if (type == LineAppearanceTargetType.LINE_APPEARANCE_EXTENSION_APPEARANCE){
					value = splitOnSpace(getPrintedValue(getKeyValue(type, targetable)));
				} else if (type == LineAppearanceTargetType.LINE_APPEARANCE_SPEEDDIAL) {
					value = splitOnSpace(getPrintedValue(getKeyValue(type, targetable)));
				} else if (type == LineAppearanceTargetType.LA_KEY_USERDEFINED) {
					value = splitOnSpace(getPrintedValue(getKeyValue(type, targetable)));
				} else {
					value = getPrintedValue(getKeyValue(type, targetable));
				}
			} else {
				// Types without a target print their own message, with its first space turned into
				// the separator.
				value = splitOnSpace(messageSource.getMessage(type.toString()));
			}
			keyValues.add(value);
		}
		return keyValues;
	}
	
	/**
	 * VoIP targets become 'VoIP|' plus their digits; other targets resolve through the message
	 * source, either as a resolvable or by their target key. Types without a target resolve by
	 * their own name, except LA_NONE and LA_KEY_USERDEFINED, which give an empty string.
	 */
	private final String getKeyValue(LineAppearanceTargetType type, 
			final Targetable targetable) {
		String valueString;
		if (type.hasTarget()) {
			if (targetable instanceof VoIPNumber) {
				valueString = "VoIP"+"|"+((VoIPNumber)targetable).getDigits();
			} else if (targetable instanceof MessageSourceResolvable) {
				valueString = messageSource.getMessage((MessageSourceResolvable)targetable);
			} else {
				valueString = messageSource.getMessage(targetable.getTargetKey());
			}
		} else {
			switch (type) {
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
	 * Replaces only the first space with '|': 'Speed Dial 5' becomes 'Speed|Dial 5', and text
	 * without a space comes back unchanged.
	 */
	private String splitOnSpace(String string) {
		if (!string.contains(" ")) {
			return string;
		}
		int space = string.indexOf(" ");
		return string.substring(0, space)+'|'+string.substring(space+1);
	}
	
	/**
	 * Keeps only the text after the last ' - ', so 'Front Desk - 555 1234' yields '555 1234';
	 * names without that separator are returned whole.
	 */
	private String getPrintedValue(String displayName) {
  	if (displayName.contains(" - ")) {
  		int phoneNumberStart = displayName.lastIndexOf(" - ")+3;
  		String phoneNumber = displayName.substring(phoneNumberStart);
  		return phoneNumber;
  	} else {
  		return displayName;
  	}
	}
}
