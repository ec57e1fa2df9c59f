/*
 * Lets the user tick categories of PBX configuration and then writes the chosen data into one
 * spreadsheet sheet, which is saved as ResourcesPrinter.xls and handed to cmd.exe to open. The
 * nested form builds one checkbox per category, keeps each in a static field and appends it to the
 * shared static checkbox list. The select-all and deselect-all commands walk that same list. When
 * Proceed is pressed, onFinish walks the list inside a progress dialog and matches each ticked
 * box's action command to one or two add methods, which append titled sections to a shared
 * ExcelFormBuilder. The form must have been built, and the constructor must have set the static
 * db, before onFinish or the nested form read them.
 */
package com.welvotor.ui.commands.printMenu;

import com.welvotor.model.AutoAttendant;
import com.welvotor.model.AutoCallback;
import com.welvotor.model.CallerIDEntry;
import com.welvotor.model.CallerIDRoutingSchema;
import com.welvotor.model.ClassOfServiceEntry;
import com.welvotor.model.ClassOfServiceRights;
import com.welvotor.model.ClassOfServiceRoutingEntry;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DigitalLine;
import com.welvotor.model.EmailAddress;
import com.welvotor.model.GeneralVM;
import com.welvotor.model.HuntGroup;
import com.welvotor.model.IpConfig;
import com.welvotor.model.LocalExt;
import com.welvotor.model.ModeInfo;
import com.welvotor.model.PSTN;
import com.welvotor.model.PhoneModel;
import com.welvotor.model.RemoteExt;
import com.welvotor.model.RingGroup;
import com.welvotor.model.SpeedDialEntry;
import com.welvotor.model.Targetable;
import com.welvotor.model.VoIPCodec;
import com.welvotor.model.VoIPNumber;
import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.model.Voicemail;
import com.welvotor.model.VoicemailDistributionList;
import com.welvotor.ui.commands.troubleshootingMenu.systemDiagnostics.ExcelFormBuilder;
import com.welvotor.ui.commands.troubleshootingMenu.systemDiagnostics.ExportToExcelCommand;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.GenericProgressDialog;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.calleridrouting.EntryNumberMatchType;
import com.welvotor.ui.view.ipConfiguration.GatewayDisplayValueModel;
import com.welvotor.ui.view.ipConfiguration.UPnPStatusValueModel;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.BindingFactory;

public class PrintResourcesDialog  extends NoLoadingDialog{
  	/**
  	 * Created lazily by their getters and held statically, so every dialog instance shares the
  	 * same two command objects.
  	 */
  	static ActionCommand selectAllCommand;
  	static ActionCommand deselectAllCommand;

	/**
	 * Each field is reassigned whenever createCheckBoxesControl runs. onFinish does not read these
	 * fields; it reads the checkboxes through checkBoxesList.
	 */
	static JCheckBox ipConfigCheckBox;
	static JCheckBox voipConfigCheckBox;
	static JCheckBox emailServicesCheckBox;
	static JCheckBox userPrivilegesCheckBox;
	static JCheckBox localExtCheckBox;
	static JCheckBox ringGroupCheckBox;
	static JCheckBox gvmCheckBox;
	static JCheckBox speedDialsCheckBox;
	static JCheckBox pstnLinesCheckBox;
	static JCheckBox clidCheckBox;
	static JCheckBox huntGroupsCheckBox;
	static JCheckBox autoAttendantsCheckBox;
		
	/**
	 * Checkboxes are appended in the order the form creates them, and onFinish walks this list, so
	 * that creation order also sets the order of sections in the sheet. The order of the if tests
	 * in onFinish does not affect it.
	 */
	static List<JCheckBox> checkBoxesList = new ArrayList<JCheckBox>();
	
	/**
	 * Messages are logged under the ExportToExcelCommand category rather than this class's own
	 * name.
	 */
	private static final Log logger = LogFactory.getLog(ExportToExcelCommand.class);
	/**
	 * Marks a caller ID number as a suffix match when it leads and as a prefix match when it
	 * trails; see split.
	 */
	private static final String WILD_CARD = "*";
	/**
	 * Static, so the constructor's assignment through this.db overwrites it for all instances. It
	 * is read by onFinish for the PRI check and by the static nested form for the checkbox label.
	 * The add methods take their data from getDb() instead.
	 */
	private static ConfigurationDb db;
	
	/**
	 * The title argument is a message key, which is resolved to display text here.
	 */
	public PrintResourcesDialog(String title, ConfigurationDb db) {
		setTitle(getMessage(title));
		this.db = db;
	}
	
	/**
	 * Always returns true. The checkbox list is cleared whether or not the superclass accepted the
	 * finish.
	 */
	@Override
	public boolean onFinish() {
		if(super.onFinish()) {
			// The export work is handed to a progress dialog as a Runnable, and the two message
			// keys give its label text.
			new GenericProgressDialog(null, "prepareToPrintCommand.progess.label", "prepareToPrintCommand.progess.label", new Runnable() {
				public void run() {
					// Stays false unless at least one box is ticked, and the file is written only
					// when it becomes true. With nothing ticked, no file is created or opened.
					boolean selected = false;
					ExcelFormBuilder builder = new ExcelFormBuilder();
					// Every section goes onto this single sheet, one after another. Each add
					// method begins its block with its own blank rows.
					builder.addSheet("All Resources");
					builder.row();
					for(JCheckBox checkbox : checkBoxesList){
						// Each ticked box is matched against every action command name without
						// regard to case. A box can cause one section or two, for example
						// voipConfig adds the service providers and then the VoIP numbers.
						if(checkbox.isSelected()== true){
							selected = true;
							//add ip configuration
							if(checkbox.getActionCommand().equalsIgnoreCase("ipConfig")){
								addIpConfigInfo(builder);
							}
							if(checkbox.getActionCommand().equalsIgnoreCase("voipConfig")){
								addVoipConfigInfo(builder);
								addVoIPNumberInfo(builder);
							}
							if(checkbox.getActionCommand().equalsIgnoreCase("emailServices")){
								addEmailServicesInfo(builder);
							}
							if(checkbox.getActionCommand().equalsIgnoreCase("userPrivileges")){
								addUserPrivilegesInfo(builder);
								addRoutingAndBlockingInfo(builder);
							}
							if(checkbox.getActionCommand().equalsIgnoreCase("localExt")){
								addLocalExtensionInfo(builder);
								addRemoteExtensionInfo(builder);
							}
							if(checkbox.getActionCommand().equalsIgnoreCase("ringGroup")){
								addRingGroupInfo(builder);
							}
							if(checkbox.getActionCommand().equalsIgnoreCase("gvm")){
								addGeneralMailboxesInfo(builder);
								addVmBroadcastGroupInfo(builder);
							}
							if(checkbox.getActionCommand().equalsIgnoreCase("speedDials")){
								addSystemSpeedDialsInfo(builder);
							}
							if(checkbox.getActionCommand().equalsIgnoreCase("pstnLines")){
								addPSTNsInfo(builder);
								// The PRI number section is added only on systems that report
								// E1/T1 hardware. This is the same test the form uses to pick the
								// PRI wording for this checkbox.
								if(db.hasE1T1s()) {
									addPRINumberInfo(builder);
								}
							}
							if(checkbox.getActionCommand().equalsIgnoreCase("clid")){
								addCLIDgrupsInfo(builder);
							}
							if(checkbox.getActionCommand().equalsIgnoreCase("huntGroups")){
								addHuntGroupInfo(builder);
							}
							if(checkbox.getActionCommand().equalsIgnoreCase("autoAttendants")){
								addAutoAttendantsInfo(builder);
							}					
						}
					}
					if(selected) {			
						// Columns are sized only after all sections are in place, so each width
						// fits the widest cell from any section.
						builder.autoSizeColumns(true);
						FileOutputStream fileOut = null;
						try {
							// The relative file name resolves against the process working
							// directory, and an earlier export at that path is overwritten.
							fileOut = new FileOutputStream("ResourcesPrinter.xls");
							builder.getWorkbook().write(fileOut);
							// Runs cmd.exe /C with the file name, which makes the Windows shell
							// open the file with its associated program. Where cmd.exe cannot be
							// started, exec throws and the catch below reports the failure.
							Runtime.getRuntime().exec(new String[] {
					    			"cmd.exe", "/C", "ResourcesPrinter.xls",
					    		});
						} catch (Exception e) {
	
							// Failures in writing or launching are logged with their stack trace,
							// and an error dialog is shown through AWTEventThreadHelper.
							logger.error("Failed to write excel file", e);
							AWTEventThreadHelper.showDialog(new GenericErrorDialog("FileError.label", ""));
							e.printStackTrace();
						} finally {
							try {
								// Closes the stream whether the write succeeded or failed. A
								// failure while closing is logged only, and no dialog is shown.
								fileOut.close();
							} catch (Exception e) {
								logger.error("Failed to close excel file", e);
							}
						}
					}			
				}
			});
		}
		// Drops every checkbox reference, so the list holds nothing until a form control adds them
		// again.
		checkBoxesList.clear();
		return true;
	}

	//add ip configuration
	private void addIpConfigInfo(ExcelFormBuilder builder){
		// Every label key in this section is built from this prefix plus a field-specific suffix.
		String prefix = "NetworkInfoForm.ipConfiguration.";
		ConfigurationDb db = getDb();
		IpConfig ipConfig = db.getSystem().getIpConfig();
		// Like every section, this one opens with two rows of spacing, a title cell and two more
		// rows before its first data row.
		builder.row();
		builder.row();
		// The title is passed as a literal string through getMessage, which differs from the
		// ResourceSandbox keys used by most other sections.
		builder.addLabelForResources(getMessage("Network Info"), 1);		
		builder.row();
		builder.row();
		builder.addLabel(getMessage(prefix + "obtainIpInfo.label"));
		// The enum's toString is used as a message key, so each obtain-IP mode needs its own
		// translation entry.
		builder.add(getMessage(ipConfig.getObtainIpInfo().toString()));
		builder.row();
		// Reads box entries 0 through 3 by fixed index, so the list returned by getBox must hold
		// at least four entries or get throws.
		builder.addLabel(getMessage(prefix + "box[0].ipAddress.label"));
		builder.add(getDb().getBox().get(0).getIpAddress());
		builder.row();
		builder.addLabel(getMessage(prefix + "box[1].ipAddress.label"));
		builder.add(getDb().getBox().get(1).getIpAddress());
		builder.row();
		builder.addLabel(getMessage(prefix + "box[2].ipAddress.label"));
		builder.add(getDb().getBox().get(2).getIpAddress());
		builder.row();
		builder.addLabel(getMessage(prefix + "box[3].ipAddress.label"));
		builder.add(getDb().getBox().get(3).getIpAddress());
		builder.row();
		builder.addLabel(getMessage(prefix + "subnetMask.label"));
		builder.add(ipConfig.getSubnetMask());
		builder.row();
		builder.addLabel(getMessage(prefix + "defaultGateway.label"));
		builder.add(ipConfig.getDefaultGateway());
		builder.row();
		builder.addLabel(getMessage(prefix + "preferredDNS.label"));
		builder.add(ipConfig.getPreferredDNS());
		builder.row();
		builder.addLabel(getMessage(prefix + "alternateDNS.label"));
		builder.add(ipConfig.getAlternateDNS());	
		
		builder.row();
		builder.row();
		builder.addLabel(getMessage(prefix + "wanIpType.label"));
		builder.add(getMessage(ipConfig.getWanIpType().toString()));
		builder.row();
		builder.addLabel(getMessage(prefix + "wanIPAddress.label"));
		// An empty or missing WAN address is shown as the NOT_AVAILABLE message rather than as a
		// blank cell.
		builder.add(getStringOrNA(ipConfig.getWanIPAddress()));
		builder.row();
		builder.addLabel(getMessage(prefix + "wanIpFQDN.label"));
		builder.add(getStringOrNA(ipConfig.getWanIpFQDN()));
		
		builder.row();
		builder.row();
		// A form model wraps the configuration so that the gateway display and UPnP status value
		// models can derive their values from it.
		FormModel formModel = FormModelHelper.createFormModel(getDb());
		builder.addLabel(getMessage(prefix + "gatewayDisplay.label"));
		ValueModel gatewayVM = new GatewayDisplayValueModel(formModel);
		// String.valueOf turns a null value into the text "null", and that text is then looked up
		// as a message key.
		builder.add(getMessage(String.valueOf(gatewayVM.getValue())));
		builder.row();
		ValueModel upnpVM = new UPnPStatusValueModel(formModel);
		builder.addLabel(getMessage(prefix + "forwardingLinkKey.label"));
		builder.add(getMessage(String.valueOf(upnpVM.getValue())));
		
		builder.row();
		builder.row();
		builder.addLabel(getMessage("NetworkInfoForm.sipSignalingPort.label"));
		// The port and flag values are added as they are, with no translation or N/A substitution.
		builder.add(db.getVoIPSys().getTrunkSipPort());
		builder.row();
		builder.addLabel(getMessage("NetworkInfoForm.startingRtpPort.label"));
		builder.add(db.getVoIPSys().getTrunkRtpPort());
		builder.row();
		builder.addLabel(getMessage("NetworkInfoForm.httpPort.label"));
		builder.add(db.getSystem().getHttpPort());
		builder.row();
		builder.addLabel(getMessage("NetworkInfoForm.upnpEnabled.label"));
		builder.add(db.getVoIPSys().getUpnpEnabled());
		builder.row();
		builder.addLabel(getMessage("NetworkInfoForm.sipOptimizationEnabled.label"));
		builder.add(db.getSystem().getLineAppearanceOptimizationEnabled());
	}
	//add VoIP number
	private void  addVoIPNumberInfo(ExcelFormBuilder builder){
		ConfigurationDb db = getDb();
		// True when at least one VoIP number is enabled. When none is, the header row is skipped
		// and a single "no resources" cell is written.
		boolean activeResources = activeResources(db.getAllVoIPNumbers());
		builder.row();
		builder.row();			
		String prefix = "VoIPNumberInfoList.";
		builder.addLabelForResources(getMessage("ResourceSandbox.VoIP_Numbers"), 1);		
		builder.row();
		builder.row();
		if(activeResources) {
			// The eight columns are provider name, digits, and then three pairs of mode action and
			// target resource.
			builder.addHeader(getMessage(prefix + "profileName.label"));
			builder.addHeader(getMessage(prefix + "phoneNumber.label"));
			builder.addHeader(getMessage(prefix + "mode1.label"));
			builder.addHeader(getMessage("targetResource.label"));					
			builder.addHeader(getMessage(prefix + "mode2.label"));
			builder.addHeader(getMessage("targetResource.label"));					
			builder.addHeader(getMessage(prefix + "mode3.label"));
			builder.addHeader(getMessage("targetResource.label"));  
			for(VoIPNumber line : db.getAllVoIPNumbers()){
				// Disabled numbers are left out, even though the header was written because some
				// other number was enabled.
				if(line.isEnabled()==true){
					builder.row();
					builder.add(line.getServiceProvider().getProviderName());
					builder.add(getStringOrNA(line.getDigits()));
					// Modes 1 and 2 come from entries 0 and 1 of the mode list, while mode 3 has
					// its own getter. The action type's enum name is used as a message key.
					builder.add(getMessage(line.getCallHandling().getMode().get(0).getAction().getType().name()));
					// getTargetResource returns an empty string for a null target and for target
					// types it does not describe.
					builder.add(getTargetResource(line.getCallHandling().getMode().get(0).getAction().getTarget()));
					builder.add(getMessage(line.getCallHandling().getMode().get(1).getAction().getType().name()));
					builder.add(getTargetResource(line.getCallHandling().getMode().get(1).getAction().getTarget()));
					builder.add(getMessage(line.getCallHandling().getMode3Action().getType().name()));
					builder.add(getTargetResource(line.getCallHandling().getMode3Action().getTarget()));
				}
			}
		} else {
			builder.add(getMessage("NO_RESOURCES_FOUND_LABEL"));
		}
	}
	//add PRI number
	private void  addPRINumberInfo(ExcelFormBuilder builder){
		ConfigurationDb db = getDb();	
		// Same layout as the VoIP number section but with no provider column. It is reached only
		// when the system has E1/T1 hardware.
		boolean activeResources = activeResources(db.getAllDigitalLines());
		builder.row();
		builder.row();			
		String prefix = "PRINumberInfoList.";
		builder.addLabelForResources(getMessage("ResourceSandbox.PRI_Numbers"), 1);		
		builder.row();
		builder.row();
		if(activeResources) {
			builder.addHeader(getMessage(prefix + "digits.label"));
			builder.addHeader(getMessage(prefix + "mode1.label"));
			builder.addHeader(getMessage("targetResource.label"));					
			builder.addHeader(getMessage(prefix + "mode2.label"));
			builder.addHeader(getMessage("targetResource.label"));					
			builder.addHeader(getMessage(prefix + "mode3.label"));
			builder.addHeader(getMessage("targetResource.label"));
			
			for(DigitalLine line : db.getAllDigitalLines()){	
				// Lines that are not enabled are skipped, in the same way activeResources tests
				// them.
				if(line.isEnabled()==true){
					builder.row();	
					builder.add(getStringOrNA(line.getDigits()));
					builder.add(getMessage(line.getCallHandling().getMode().get(0).getAction().getType().name()));
					builder.add(getTargetResource(line.getCallHandling().getMode().get(0).getAction().getTarget()));
					builder.add(getMessage(line.getCallHandling().getMode().get(1).getAction().getType().name()));
					builder.add(getTargetResource(line.getCallHandling().getMode().get(1).getAction().getTarget()));
					builder.add(getMessage(line.getCallHandling().getMode3Action().getType().name()));
					builder.add(getTargetResource(line.getCallHandling().getMode3Action().getTarget()));
				}
			}	
			
		} else {
			builder.add(getMessage("NO_RESOURCES_FOUND_LABEL"));
		}
	}
	//add PSTNs info
	private void addPSTNsInfo(ExcelFormBuilder builder){		
		ConfigurationDb db = getDb();
		// Counts a line as active through isTargetActive. Row lines are filtered the same way
		// below.
		boolean activeResources = activeResources(db.getAllPSTNs());
		builder.row();
		builder.row();
		
		String prefix = "PSTNsInfoList.";
		builder.addLabelForResources(getMessage("ResourceSandbox.Telephone_Lines"), 1);		
		builder.row();
		builder.row();
		if(activeResources) {
			builder.addHeader(getMessage(prefix + "unit.label"));
			builder.addHeader(getMessage(prefix + "jack.label"));
			builder.addHeader(getMessage(prefix + "number.label"));
			builder.addHeader(getMessage(prefix + "mode1.label"));
			builder.addHeader(getMessage("targetResource.label"));					
			builder.addHeader(getMessage(prefix + "mode2.label"));
			builder.addHeader(getMessage("targetResource.label"));					
			builder.addHeader(getMessage(prefix + "mode3.label"));
			builder.addHeader(getMessage("targetResource.label"));
			
			for(PSTN line : db.getAllPSTNs()){
				// Each active line produces three rows, one for each of distribution entries 0, 1
				// and 2, so every line must have at least three entries.
				if(line.isTargetActive()==true){
					builder.row();
					// The unit and jack columns appear only on the first of the three rows.
					builder.add(line.getBoxId());				
					builder.add(line.getPstnId());
					// An empty number becomes the NOT_AVAILABLE text, so an unassigned entry still
					// shows a readable cell.
					builder.add(getStringOrNA(line.getDist().get(0).getNumber()));
					
					builder.add(getMessage(line.getDist().get(0).getCallHandling().getMode().get(0).getAction().getType().name()));
					builder.add(getTargetResource(line.getDist().get(0).getCallHandling().getMode().get(0).getAction().getTarget()));
					builder.add(getMessage(line.getDist().get(0).getCallHandling().getMode().get(1).getAction().getType().name()));
					builder.add(getTargetResource(line.getDist().get(0).getCallHandling().getMode().get(1).getAction().getTarget()));
					builder.add(getMessage(line.getDist().get(0).getCallHandling().getMode3Action().getType().name()));
					builder.add(getTargetResource(line.getDist().get(0).getCallHandling().getMode3Action().getTarget()));
					
					builder.row();
					//skip first two columns
					builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());
					builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());
					// Because of the two empty cells, the second entry's number sits under the
					// number column, with its mode and target pairs to the right. The third row
					// follows the same layout.
					builder.add(getStringOrNA(line.getDist().get(1).getNumber()));
					builder.add(getMessage(line.getDist().get(1).getCallHandling().getMode().get(0).getAction().getType().name()));
					builder.add(getTargetResource(line.getDist().get(1).getCallHandling().getMode().get(0).getAction().getTarget()));
					builder.add(getMessage(line.getDist().get(1).getCallHandling().getMode().get(1).getAction().getType().name()));
					builder.add(getTargetResource(line.getDist().get(1).getCallHandling().getMode().get(1).getAction().getTarget()));
					builder.add(getMessage(line.getDist().get(1).getCallHandling().getMode3Action().getType().name()));
					builder.add(getTargetResource(line.getDist().get(1).getCallHandling().getMode3Action().getTarget()));
					
					builder.row();
					builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());
					builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());
					builder.add(getStringOrNA(line.getDist().get(2).getNumber()));
					builder.add(getMessage(line.getDist().get(2).getCallHandling().getMode().get(0).getAction().getType().name()));
					builder.add(getTargetResource(line.getDist().get(2).getCallHandling().getMode().get(0).getAction().getTarget()));
					builder.add(getMessage(line.getDist().get(2).getCallHandling().getMode().get(1).getAction().getType().name()));
					builder.add(getTargetResource(line.getDist().get(2).getCallHandling().getMode().get(1).getAction().getTarget()));
					builder.add(getMessage(line.getDist().get(2).getCallHandling().getMode3Action().getType().name()));
					builder.add(getTargetResource(line.getDist().get(2).getCallHandling().getMode3Action().getTarget()));
				}	
			}	
			
		} else {
			builder.add(getMessage("NO_RESOURCES_FOUND_LABEL"));
		}
	}
	//add CLIDgruops info
	private void addCLIDgrupsInfo(ExcelFormBuilder builder){		
		ConfigurationDb db = getDb();
		// Unlike most sections, this one writes its headers with no check for active entries. If
		// there are no schemas, only the header row appears and no "no resources" cell is written.
		builder.row();
		builder.row();
		
		String prefix = "CLIDRoutingSchemaInfoList.";
		builder.addLabelForResources(getMessage("ResourceSandbox.Caller_ID_Based_Routing"), 1);		
		builder.row();
		
		builder.row();
		builder.addHeader(getMessage(prefix + "name.label"));
		builder.addHeader(getMessage(prefix + "mode1.label"));
		builder.addHeader(getMessage("targetResource.label"));					
		builder.addHeader(getMessage(prefix + "mode2.label"));
		builder.addHeader(getMessage("targetResource.label"));					
		builder.addHeader(getMessage(prefix + "mode3.label"));
		builder.addHeader(getMessage("targetResource.label"));
		
		// Routing schemas have no mode 3 action of their own: holiday mode uses the mode it
		// cascades to, mode 1 when none is set.
		ModeInfo holidayMode = db.getMode().getMode3Cascade();
		// Mode ids count from 1 while the mode list counts from 0, so a cascade to mode 2 reads
		// entry 1 of each schema's mode list.
		int mode3Index = holidayMode == null ? 0 : holidayMode.getId() - 1;
		// Every routing schema is listed, and none is filtered by an active flag.
		for(CallerIDRoutingSchema callIdRouting : db.getCallerID().getRoutingSchemas()) {
			builder.row();
			builder.add(getStringOrNA(callIdRouting.getLabel()));
			builder.add(getMessage(callIdRouting.getCallHandling().getMode().get(0).getAction().getType().name()));
			builder.add(getTargetResource(callIdRouting.getCallHandling().getMode().get(0).getAction().getTarget()));
			builder.add(getMessage(callIdRouting.getCallHandling().getMode().get(1).getAction().getType().name()));
			builder.add(getTargetResource(callIdRouting.getCallHandling().getMode().get(1).getAction().getTarget()));
			// The third column pair shows the mode 3 action, that of the cascade mode.
			builder.add(getMessage(callIdRouting.getCallHandling().getMode().get(mode3Index).getAction().getType().name()));
			builder.add(getTargetResource(callIdRouting.getCallHandling().getMode().get(mode3Index).getAction().getTarget()));
		}
		builder.row();
		builder.row();
		builder.row();
		// A second table follows in the same section. It lists the caller ID match entries that
		// feed the routing schemas.
		String prefix2 = "CLIDLookupInfoList.";
		builder.addLabelForResources(getMessage("CLIDLookupInfoList.title"), 1);		
		builder.row();

		builder.row();
		builder.addHeader(getMessage(prefix2 + "tag.label"));
		builder.addHeader(getMessage(prefix2 + "matchDigitType.label"));
		builder.addHeader(getMessage(prefix2 + "matchDigit.label"));
		builder.addHeader(getMessage(prefix2 + "routingAction.label"));
		
		for(CallerIDEntry callerId : db.getCallerID().getEntry()){
			// Entries with an empty tag or an empty number are treated as unused and skipped.
			if(!callerId.getTag().isEmpty() && !callerId.getNumber().isEmpty()){
				builder.row();
				builder.add(getStringOrNA(callerId.getTag()));
				// split returns the digits in slot 0 and the match type in slot 1. For a number
				// with no wildcard that is not a special value, both slots are null.
				Object[] results = split(callerId.getNumber());
				if(results!=null && results[1]!=null){
					// A blank-caller-ID entry has no type text and shows N/A. For example, a
					// stored number equal to CID_BLANK_VALUE gives digits "" and a type cell of
					// N/A, while "555*" gives digits 555 and the translated begins-with type.
					if(results[1].toString().equalsIgnoreCase("CID_BLANK_VALUE")){
						builder.add(getStringOrNA(""));
					}else{
						builder.add(getStringOrNA(getMessage(results[1].toString())));
					}
				}else{
					builder.add(getStringOrNA(""));
				}
				// Special values give empty digits and a plain number with no wildcard gives null.
				// Both end up as the NOT_AVAILABLE text.
				if(results[0]!=null){
					builder.add(getStringOrNA(results[0].toString()));
				}else{
					builder.add(getStringOrNA(""));
				}
				// The routing schema option's enum name is translated and used as the action cell.
				builder.add(getStringOrNA(getMessage(callerId.getRoutingSchemaOption().name())));
			}
		}

		
	}
	//add Hunt Group info
	private void addHuntGroupInfo(ExcelFormBuilder builder){
		ConfigurationDb db = getDb();
		// Hunt groups are read from the list inside the hunt group container and filtered by
		// isActive.
		boolean activeResources = activeResources(db.getHuntGroups().getHuntGroup());
		builder.row();
		builder.row();
		
		String prefix = "huntGroupInfoList.";
		builder.addLabelForResources(getMessage("ResourceSandbox.Line_Hunt_Groups"), 1);
		builder.row();
		builder.row();
		
		if(activeResources) {
			builder.addHeader(getMessage(prefix + "number.label"));
			builder.addHeader(getMessage(prefix + "name.label"));
			builder.addHeader(getMessage(prefix + "lines.label"));
			
			for(HuntGroup hg : db.getHuntGroups().getHuntGroup()){
				if(hg.isActive()==true){
					builder.row();
					// The display name goes into the number column and the label into the name
					// column.
					builder.add(hg.getDisplayName());
					builder.add(getStringOrNA(hg.getLabel()));
					// Each line in the group gets its own cell in the third column. After each
					// one, a new row starts with two empty cells so that the next line lines up
					// under the previous one.
					for(int  i = 0; i<hg.getType().size();i++ ){
						// The default text is the translated target key of the member. VoIP
						// providers replace it with their provider name.
						String text = getMessage(hg.getType().get(i).getTargetKey());
						if(hg.getType().get(i) instanceof VoIPServiceProvider){
							text = getMessage(((VoIPServiceProvider)hg.getType().get(i)).getProviderName());
						}else if(hg.getType().get(i) instanceof PSTN){
							// For an analog line, a non-empty number on the first distribution
							// entry is appended, for example "<translated key> - 5551234".
							if(!(((PSTN)hg.getType().get(i)).getDist().get(0).getNumber()).isEmpty()){
								text +=" - " + ((PSTN)hg.getType().get(i)).getDist().get(0).getNumber();
							}
						}
						builder.add(getStringOrNA(text));
						builder.row();
						builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());
						builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());
					}
				}
			}
		} else {
			builder.add(getMessage("NO_RESOURCES_FOUND_LABEL"));
		}
	}
	//add Auto Attendants info
	private void addAutoAttendantsInfo(ExcelFormBuilder builder){
		ConfigurationDb db = getDb();
		// The auto attendant list is passed in directly, and each entry is tested with getActive.
		boolean activeResources = activeResources(db.getAutoAttendant());
		builder.row();
		builder.row();
		String prefix = "autoAttendantsInfoList.";
		builder.addLabelForResources(getMessage("ResourceSandbox.Auto_Attendants"), 1);
		builder.row();
		
		builder.row();
		
		if(activeResources) {
			builder.addHeader(getMessage(prefix + "name.label"));
			builder.addHeader(getMessage(prefix + "digit.label"));
			builder.addHeader(getMessage(prefix + "actions.label"));
			builder.addHeader(getMessage(prefix + "resource.label"));
			builder.addHeader(getMessage(prefix + "language.label"));	
			
			for (AutoAttendant aa : db.getAutoAttendant()){	
				if(aa.getActive()==true){
					builder.row();
					// The name cell is followed on the same row by the first key, so each
					// attendant's block starts on the name row.
					builder.add(getStringOrNA(aa.getName()));
				
					// Each key writes digit, action, target and prompt language. A new row then
					// begins with one empty cell so the next key lands under the digit column.
					for(int  i = 0; i<aa.getDtmf().size();i++ ){
						builder.add(aa.getDtmf().get(i).getDigit());
						builder.add(getMessage(aa.getDtmf().get(i).getAction().getType().name()));
						builder.add(getTargetResource(aa.getDtmf().get(i).getAction().getTarget()));
						// The prompt language value is looked up as a message key.
						builder.add(getMessage(aa.getDtmf().get(i).getPromptLang()));
						builder.row();
						builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());
					}
						
					// After the keys, the fax action fills the digit column with a label. The
					// language column gets an explicit N/A so that it is not left empty.
					builder.add(getMessage(prefix + "faxCallAction.label"));
					builder.add(getMessage(aa.getFax().getAction().getType().name()));
					builder.add(getTargetResource(aa.getFax().getAction().getTarget()));
					builder.add(getStringOrNA(""));
					builder.row();
					
					builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());
					
					// Integer division turns the timeout value into whole seconds and drops any
					// remainder, so 7500 gives 7.
					Long time = aa.getTimeout().getTime() / 1000 ;
					String noSelection = getMessage(prefix + "noSelection.label");
					// Builds text such as "7 sec - <translated action>" for the no-selection row.
					String action = time + " sec - "+ getMessage(aa.getTimeout().getAction().getType().name());
					builder.add(getMessage(noSelection));
					builder.add(action);
					builder.add(getTargetResource(aa.getTimeout().getAction().getTarget()));
					builder.add(getStringOrNA(""));
										
					builder.row();
					// The attendant block ends on a row holding one empty cell. The next
					// attendant's name row starts after it.
					builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());

					
				}	
			}	
					
		} else {
			builder.add(getMessage("NO_RESOURCES_FOUND_LABEL"));
		}
		
	}
	//add Remote Extension Info
	private void addRemoteExtensionInfo(ExcelFormBuilder builder){
		ConfigurationDb db = getDb();
		// Remote extensions are filtered by isActive, both here and in the loop below.
		boolean activeResources = activeResources(db.getAllRemoteExts());
		builder.row();
		builder.row();	
				
		String prefix = "remoteExtensionInfoInfoList.";	
		builder.addLabelForResources(getMessage("Remote_Extensions.label"), 1);		
		builder.row();
		builder.row();
		if(activeResources) {
			builder.addHeader(getMessage(prefix + "displayName.label"));
			builder.addHeader(getMessage(prefix + "firstName.label"));
			builder.addHeader(getMessage(prefix + "lastName.label"));
			builder.addHeader(getMessage(prefix + "phoneNumber.label"));
			builder.addHeader(getMessage(prefix + "huntGroup.label"));
			builder.addHeader(getMessage(prefix + "userPrivileges.label"));
			List<RemoteExt> selectedExts = db.getAllRemoteExts();
			
			// The list is sorted by display name with String.compareTo, which orders by character.
			// A display name of "100" therefore comes before "20".
			Collections.sort(selectedExts, new Comparator() {
				public int compare(Object o1, Object o2) {
					RemoteExt ext1 = (RemoteExt) o1;
					RemoteExt ext2 = (RemoteExt) o2;
					return ext1.getDisplayName().compareTo(ext2.getDisplayName());
				}
			});
			
			for(RemoteExt ext : selectedExts){
				if(ext.isActive()== true){
					builder.row();
					builder.add(ext.getDisplayName());
					builder.add(getStringOrNA(ext.getFirstName()));
					builder.add(getStringOrNA(ext.getLastName()));
					// The phone number is added as it is, with no N/A substitution.
					builder.add(ext.getNumber());
					builder.add(ext.getHuntGroup().getDisplayName());
					// Class of service shows as "name-id", or as the id alone when the name is
					// empty; see getUserPrivileges.
					builder.add(getUserPrivileges(ext.getClassOfService().getName(), ext.getClassOfService().getId()));
				}
			}
		} else {
			builder.add(getMessage("NO_RESOURCES_FOUND_LABEL"));
		}
		
	}
	//add Routing and Blocking info
	private void addRoutingAndBlockingInfo(ExcelFormBuilder builder){
		ConfigurationDb db = getDb();		
		builder.row();
		builder.row();
		
		String prefix = "routingAndBlockingInfoList.";		
		// This section always writes its headers; there is no empty-list fallback.
		builder.addLabelForResources(getMessage("routingAndBlockingInfoList.title"), 1);
			
		builder.row();
		builder.row();
		builder.addHeader(getMessage(prefix + "leadingDigit.label"));
		builder.addHeader(getMessage(prefix + "rule.label"));
		builder.addHeader(getMessage(prefix + "carrier1.label"));
		// If any routing entry is set to run always, the time and second-carrier columns are added
		// for every row. If none is, each row shows only carrier 1.
		Boolean runAlways =  carrier2enabled(db.getClassOfService().getRouting().getEntries());
		if(runAlways){
			builder.addHeader(getMessage(prefix + "time1.label"));
			builder.addHeader(getMessage(prefix + "carrier2.label"));
			builder.addHeader(getMessage(prefix + "time2.label"));
		}
		builder.addHeader(getMessage(prefix + "userPrivileges.label"));
			
		for(ClassOfServiceRoutingEntry rb : db.getClassOfService().getRouting().getEntries()){
			// Entries with no leading digits or no action are left out.
			if(!rb.getLeadingDigits().isEmpty() && rb.getAction()!= null){
				builder.row();	
				builder.add(getStringOrNA(rb.getLeadingDigits()));
				// A hunt group action shows as the translated hunt group prefix plus its display
				// name. Any other non-null action is shown as blocked.
				if(rb.getAction() instanceof HuntGroup){
					String hg = getMessage("HuntGroup.prefix.label")+" "+((HuntGroup)rb.getAction()).getDisplayName();
					builder.add(getStringOrNA(hg));
				}else{
					builder.add(getMessage("COS_Routing_Action_BlockedCalls"));
				}
				// Reads carrier entry 0, and entry 1 as well when the extra columns are on, so
				// each entry's carrier list must be that long.
				builder.add(getStringOrNA(rb.getCarrier().get(0).getCode()));
				if(runAlways){
					builder.add(getStringOrNA(rb.getCarrier().get(0).getTime().toString()));
					builder.add(getStringOrNA(rb.getCarrier().get(1).getCode()));
					builder.add(getStringOrNA(rb.getCarrier().get(1).getTime().toString()));
				}
				// The list of classes of service allowed to use this route is rendered as
				// comma-separated "name-id" text.
				builder.add(getStringOrNA(extensionListRenderer(rb.getCosAccess())));
			}
		}
	}
	//add Ring Group info
	private void addRingGroupInfo(ExcelFormBuilder builder){
		ConfigurationDb db = getDb();
		// Ring groups are tested with getActive, both in activeResources and in the row loop.
		boolean activeResources = activeResources(db.getRingGroup());
		builder.row();
		builder.row();
		
		String prefix = "ringGroupInfoList.";
		builder.addLabelForResources(getMessage("ResourceSandbox.Ring_Groups"), 1);
		builder.row();
		builder.row();
		if(activeResources) {
			builder.addHeader(getMessage(prefix + "displayName.label"));
			builder.addHeader(getMessage(prefix + "name.label"));
			builder.addHeader(getMessage(prefix + "extensions.label"));
			List<RingGroup> rgList = db.getRingGroup();	
			
			// Sorted by display name as plain strings, the same as the extension sections.
			Collections.sort(rgList, new Comparator() {
				public int compare(Object o1, Object o2) {
					RingGroup rg1 = (RingGroup) o1;
					RingGroup rg2 = (RingGroup) o2;
					return rg1.getDisplayName().compareTo(rg2.getDisplayName());
				}
			});
			
			for(RingGroup rg : rgList){
				if(rg.getActive() == true){
					builder.row();
					builder.add(rg.getDisplayName());
					builder.add(getStringOrNA(rg.getLabel()));
					// The members are joined as one string by extensionListRenderer and then split
					// again on ", ". A group with three or more pieces lists one member per row,
					// while one or two pieces stay together in one cell.
					String extensions = extensionListRenderer(rg.getExtension());
			    	String[] ext=extensions.split(",\\ ");
			    	if(ext.length>2 ) {
			    		for(int i =0 ; i<ext.length; i++){
			    			 // For example, "101 - Ann, 102 - Bob, 103 - Cy" produces three rows.
			    			 // Every row after the first begins with two empty cells so the member
			    			 // stays in the third column.
			    			 builder.add(ext[i]);
			    			 if(i!=ext.length-1){
			    				 builder.row();
			    				 builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());
			    				 builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());
			    			}
			    		}
			    	}else{
			    		// An empty member list renders as an empty string, which becomes the
			    		// NOT_AVAILABLE text here.
			    		builder.add(getStringOrNA(extensions));
			    	}
				}	
			}
		} else {
			builder.add(getMessage("NO_RESOURCES_FOUND_LABEL"));
		}
	}
	//add Local Extension Info
	private void addLocalExtensionInfo(ExcelFormBuilder builder){
		ConfigurationDb db = getDb();
		// Local extensions are filtered by isActive, both here and in the loop below.
		boolean activeResources = activeResources(db.getAllLocalExts());
		builder.row();
		builder.row();
				
		String prefix = "LocalExtensionInfoForm.localExtensionInfoList.";		
		builder.addLabelForResources(getMessage("Local_Extensions.label"), 1);
		builder.row();
		builder.row();
		if(activeResources) {
			builder.addHeader(getMessage(prefix + "displayName.label"));
			builder.addHeader(getMessage(prefix + "firstName.label"));
			builder.addHeader(getMessage(prefix + "lastName.label"));
			builder.addHeader(getMessage(prefix + "extensionType.label"));
			builder.addHeader(getMessage(prefix + "phoneModel.label"));
			builder.addHeader(getMessage(prefix + "manufacturer.label"));
			builder.addHeader(getMessage(prefix + "userPrivileges.label"));
			
			List<LocalExt> selectedExts = db.getAllLocalExts();
			Collections.sort(selectedExts, new Comparator() {
				public int compare(Object o1, Object o2) {
					LocalExt ext1 = (LocalExt) o1;
					LocalExt ext2 = (LocalExt) o2;
					return ext1.getDisplayName().compareTo(ext2.getDisplayName());
				}
			});
			for(LocalExt ext : selectedExts){
				if(ext.isActive()==true){
					builder.row();
					builder.add(ext.getDisplayName());
					builder.add(getStringOrNA(ext.getFirstName()));
					builder.add(getStringOrNA(ext.getLastName()));
					// The extension type and phone type enums are translated through their
					// toString values.
					builder.add(getMessage(ext.getPhoneModel().getExtensionType().toString()));
					builder.add(getMessage(ext.getPhoneModel().getPhoneType().toString()));
					// The third phone column is produced by getPhoneModel, which appends the
					// handset id for one specific model.
					builder.add(getPhoneModel(ext.getPhoneModel(), ext.getHandsetId()));
					builder.add(getUserPrivileges(ext.getClassOfService().getName(),ext.getClassOfService().getId()));
				}
			}
		} else {
			builder.add(getMessage("NO_RESOURCES_FOUND_LABEL"));
		}
		
	}
	//add General Mailboxes Info
	private void addGeneralMailboxesInfo(ExcelFormBuilder builder){
		ConfigurationDb db = getDb();
		// General voice mailboxes are filtered by isActive.
		boolean activeResources = activeResources(db.getAllGeneralVMs());	
		
		builder.row();
		builder.row();
		String prefix = "generalMailboxesInfoList.";
		builder.addLabelForResources(getMessage("ResourceSandbox.General_Voice_Mailboxes"), 1);
		builder.row();
		builder.row();
		if(activeResources) {
			builder.addHeader(getMessage(prefix + "displayName.label"));
			builder.addHeader(getMessage(prefix + "name.label"));
			builder.addHeader(getMessage(prefix + "extensions.label"));
			
			List<GeneralVM> gvmList = db.getAllGeneralVMs();
			Collections.sort(gvmList, new Comparator() {
				public int compare(Object o1, Object o2) {
					GeneralVM gvm1 = (GeneralVM) o1;
					GeneralVM gvm2 = (GeneralVM) o2;
					return gvm1.getDisplayName().compareTo(gvm2.getDisplayName());
				}
			});
			
			for(GeneralVM gvm : gvmList){
				if(gvm.isActive()==true){
					builder.row();
					builder.add(gvm.getDisplayName());
					builder.add(getStringOrNA(gvm.getLabel()));			
					// Each extension to notify gets its own row in the third column and is shown
					// as "display - first last". A missing first or last name is left out along
					// with its separator.
					for(int i=0 ; i<gvm.getExtToNotify().size() ; i++){						
						String ext = gvm.getExtToNotify().get(i).getDisplayName();
						if(!gvm.getExtToNotify().get(i).getFirstName().isEmpty()){
							ext+=" - "+gvm.getExtToNotify().get(i).getFirstName();
						}
						if(!gvm.getExtToNotify().get(i).getLastName().isEmpty()){
							ext+=" "+gvm.getExtToNotify().get(i).getLastName();
						}
						builder.add(ext);	
						builder.row();
						builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());
						builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());
					}
				}	
			}	
		} else {
			builder.add(getMessage("NO_RESOURCES_FOUND_LABEL"));
		}
		
	}
	//add VM Broadcast groups Info
	private void addVmBroadcastGroupInfo(ExcelFormBuilder builder){
		ConfigurationDb db = getDb();
		// Broadcast groups are tested with getActive.
		boolean activeResources = activeResources(db.getVoicemailDistributionList());
		builder.row();
		builder.row();
		
		String prefix = "vmBroadcastGroupInfoList.";
		builder.addLabelForResources(getMessage("ResourceSandbox.Voicemail_Preferences"), 1);
		builder.row();
		builder.row();
		if(activeResources) {
			builder.addHeader(getMessage(prefix + "displayName.label"));
			builder.addHeader(getMessage(prefix + "name.label"));
			builder.addHeader(getMessage(prefix + "subscribers.label"));
			for(VoicemailDistributionList vmb : db.getVoicemailDistributionList()){
				if(vmb.getActive()==true){
					builder.row();
					builder.add(vmb.getDisplayName());
					builder.add(getStringOrNA(vmb.getLabel()));
					// Each subscriber is written as its display name, with " - label" added when
					// the label is not empty. Each one gets its own row in the third column.
					for(int i=0 ; i<vmb.getSubscribers().size();i++){	
						String sub = vmb.getSubscribers().get(i).getDisplayName();
						if(! vmb.getSubscribers().get(i).getLabel().isEmpty()){
							sub+=" - " + vmb.getSubscribers().get(i).getLabel();
						}
						builder.add(sub);
						builder.row();
						builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());
						builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());
					}
				}
			}
		} else {
			builder.add(getMessage("NO_RESOURCES_FOUND_LABEL"));
		}		
	}
	//add System Speed Dials Info
	private void addSystemSpeedDialsInfo(ExcelFormBuilder builder){
		ConfigurationDb db = getDb();
		// Speed dial entries come from the speed dial container and are filtered by isActive.
		boolean activeResources = activeResources(db.getSpeedDial().getEntries());
		
		builder.row();
		builder.row();		
		String prefix = "systemSpeedDialsInfoList.";
		builder.addLabelForResources(getMessage("ResourceSandbox.System_Speed_Dials"), 1);
		builder.row();
		builder.row();
		if(activeResources) {
			builder.addHeader(getMessage(prefix + "speedDial.label"));
			builder.addHeader(getMessage(prefix + "firstName.label"));
			builder.addHeader(getMessage(prefix + "lastName.label"));
			builder.addHeader(getMessage(prefix + "number.label"));
			builder.addHeader(getMessage(prefix + "huntGroup.label"));
			
			for(SpeedDialEntry speedDial : db.getSpeedDial().getEntries()){
				if(speedDial.isActive()==true){
					builder.row();
					builder.add(speedDial.getDisplayName());
					builder.add(getStringOrNA(speedDial.getFirstName()));
					builder.add(getStringOrNA(speedDial.getLastName()));
					builder.add(getStringOrNA(speedDial.getNumber()));
					// The hunt group cell uses getHuntGroup directly, so every active speed dial
					// must have a hunt group.
					builder.add(speedDial.getHuntGroup().getDisplayName());
				}
			}
		} else {
			builder.add(getMessage("NO_RESOURCES_FOUND_LABEL"));
		}
		
	}
	//add E-mail Services Info
	private void addEmailServicesInfo(ExcelFormBuilder builder){
		ConfigurationDb db = getDb();
		
		builder.row();
		builder.row();
		
		String prefix = "EmailServiceInfoForm.emailServiceInfoList.";		
		// The title joins two translated texts with a colon.
		builder.addLabelForResources(getMessage("Email_Service.label")+":" + getMessage(prefix +"serverSetting.title"), 1);
		builder.row();
		builder.row();
		
		builder.addHeader(getMessage(prefix + "emailType.label"));
		builder.addHeader(getMessage(prefix + "serverAddress.label"));
		builder.addHeader(getMessage(prefix + "userName.label"));
		builder.addHeader(getMessage(prefix + "password.label"));
		builder.addHeader(getMessage(prefix + "port.label"));	
		builder.addHeader(getMessage(prefix + "authType.label"));	
		builder.row();
		// The POP row takes server, user, password and port from the POP fields, but its
		// encryption cell uses the SMTP encryption setting.
		builder.add("POP");
		builder.add(getStringOrNA(getDb().getSystem().getEmailConfig().getServerPOP()));
		builder.add(getStringOrNA(getDb().getSystem().getEmailConfig().getUsernamePOP()));
		builder.add(getStringOrNA(getDb().getSystem().getEmailConfig().getPasswordPOP()));
		// The POP port is converted with toString, while the SMTP port below is added as its raw
		// value.
		builder.add(db.getSystem().getEmailConfig().getPortPOP().toString());
		builder.add(getMessage(db.getSystem().getEmailConfig().getSmtpEncryption().name()));
		builder.row();
		builder.add("SMTP");
		// The SMTP row's server cell is always the NOT_AVAILABLE message. No SMTP server value is
		// read.
		builder.add(getMessage("NOT_AVAILABLE"));
		builder.add(getStringOrNA(getDb().getSystem().getEmailConfig().getUsernameSMTP()));
		builder.add(getStringOrNA(getDb().getSystem().getEmailConfig().getPasswordSMTP()));
		builder.add(db.getSystem().getEmailConfig().getPortSMTP());
		builder.add(getMessage(db.getSystem().getEmailConfig().getSmtpEncryption().name()));
		builder.row();
		builder.row();
		builder.addLabelForResources(getMessage("Email_Service.label") +":" + getMessage(prefix +"userSetting.title"), 1);	
		builder.row();
		builder.row();
		builder.addHeader(getMessage(prefix + "name.label"));
		builder.addHeader(getMessage(prefix + "emailAddress.label"));
		builder.addHeader(getMessage(prefix + "notificationType.label"));
		// A row is opened before the first address and after each written one, so the entries
		// stack directly under the headers.
		builder.row();
		for(EmailAddress email : db.getSystem().getEmailAddress()){
			// An address is listed when it has a label or an email. Only entries where both are
			// empty are skipped.
			if(!email.getLabel().isEmpty() || !email.getEmail().isEmpty()){
				builder.add(getStringOrNA(email.getLabel()));
				builder.add(getStringOrNA(email.getEmail()));
				builder.add(getMessage(email.getAttachmentType().name()));
				builder.row();
			}
		}	
	}
	//add User Privileges Info
	private void addUserPrivilegesInfo(ExcelFormBuilder builder){
		ConfigurationDb db = getDb();
		
		builder.row();
		builder.row();	
		
		String prefix = "UserPrivilegesInfoForm.UserPrivilegesInfoList.";		
		builder.addLabelForResources(getMessage("Class_Of_Service.label"), 1);
		builder.row();
		builder.row();
		builder.addHeader(getMessage(prefix + "name.label"));
		builder.addHeader(getMessage(prefix + "huntGroup.label"));
		builder.addHeader(getMessage(prefix + "pinRequired.label"));
		builder.addHeader(getMessage(prefix + "callBridge.label"));
		builder.addHeader(getMessage(prefix + "featureAccess.label"));	
		for(ClassOfServiceEntry cos : db.getClassOfService().getEntries()){
			// Only active classes of service are listed.
			if(cos.isActive()==true){
				builder.row();
				builder.add(getStringOrNA(cos.getName()));
				String huntGroupsList =  new String();
			  	// The display names of the hunt groups this class may use are collected for one
			  	// comma-separated cell.
			  	if( cos.getHuntGroupAccess() != null ){
			  		List sortedHgList = new ArrayList();
			  		for(HuntGroup hg : cos.getHuntGroupAccess()){
			  			sortedHgList.add(hg.getDisplayName().toString());
			  		}
			  		// The names are sorted as numbers, so every hunt group display name here must
			  		// parse as an integer or parseInt throws. For example, "10" and "2" give
			  		// "2,10" rather than the character order "10,2".
			  		Collections.sort(sortedHgList, new Comparator() {

		  				public int compare(Object o1, Object o2) {
	  						Integer hg1 = Integer.parseInt(o1.toString());
	  						Integer hg2 = Integer.parseInt(o2.toString());
	  						return hg1.compareTo(hg2);
	  					}
  					});
			  		for(Object hg : sortedHgList){
			  			if(huntGroupsList.isEmpty()){
			  				huntGroupsList = hg.toString();
			  			}else{
			  				huntGroupsList = huntGroupsList + "," + hg.toString();
			  			}
			  		}	  		
			  	}
				builder.add(getStringOrNA(huntGroupsList));
				// The Boolean values are turned into text and then into the translated YES or NO.
				builder.add(getYesOrNo(cos.getRequireAccessCode().toString()));
				builder.add(getYesOrNo(cos.getCallBridgeAllowed().toString()));
				// Seven listed rights are never printed. Every other right gets its own row in the
				// fifth column, preceded by four empty cells on the rows after the first.
				for(int i=0; i<cos.getRights().size(); i++){
					if(cos.getRights().get(i)==ClassOfServiceRights.CONFERENCE  || cos.getRights().get(i)==ClassOfServiceRights.DND 
					  || cos.getRights().get(i)== ClassOfServiceRights.VM || cos.getRights().get(i)==ClassOfServiceRights.OUTGOING_CALLS
					  || cos.getRights().get(i)==ClassOfServiceRights.PICKUP || cos.getRights().get(i)==ClassOfServiceRights.CONFERENCE_ROOM
					  || cos.getRights().get(i)==ClassOfServiceRights.PARK){
						
					}else{
						builder.add(getMessage("ClassOfService." + cos.getRights().get(i).name() + ".label"));
						builder.row();	
						builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());	
						builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());	
						builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());	
						builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());	
					}
				}
			}
		}
	}
	//add VoIP configuration info
	private void addVoipConfigInfo(ExcelFormBuilder builder){
		ConfigurationDb db = getDb();
		// Service providers are tested with getActive.
		boolean activeResources = activeResources(db.getVoIPSys().getSp());
		builder.row();
		builder.row();
		
		builder.addLabelForResources(getMessage("Service_Providers.label"), 1);		
		
		builder.row();
		builder.row();
		if(activeResources) {
			String prefix = "VoIPNumberInfoForm.serviceProviderList.";
			builder.addHeader(getMessage(prefix +"providerName.label"));
			builder.addHeader(getMessage(prefix +"server.label"));
			builder.addHeader(getMessage(prefix +"authType.label"));
			builder.addHeader(getMessage(prefix +"disablePublicIP.label"));
			builder.addHeader(getMessage(prefix +"prefID.label"));
			builder.addHeader(getMessage(prefix +"natKeepAlive.label"));
			builder.addHeader(getMessage(prefix +"prefCodec.label"));						
			builder.addHeader(getMessage(prefix +"supCodec.label"));
			builder.addHeader(getMessage(prefix +"vad.label"));
			for(VoIPServiceProvider provider : db.getVoIPSys().getSp()){
				if(provider.getActive()==true){
					builder.row();
					// The provider name is added as it is, while the other text cells fall back to
					// N/A when empty.
					builder.add(provider.getProviderName());
					builder.add(getStringOrNA(provider.getProxy()));
					builder.add(getStringOrNA(getMessage(provider.getAuthType().name())));
					builder.add(getYesOrNo(provider.getDisableWanIpAddrSubstitution().toString()));
					builder.add(getYesOrNo(provider.getPAssertedEnabled().toString()));
					builder.add(getStringOrNA(getMessage(provider.getPingSupported().name())));
					// The preferred codec column shows only the first codec in the provider's
					// list, so that list must not be empty.
					builder.add(getStringOrNA(getMessage(provider.getCodecs().get(0).name())));
					// The supported codecs cell is built only from constants, so it is the same
					// for every provider.
					String supportedCodecs = getStringOrNA(getMessage(VoIPCodec.G711a.name()));
					supportedCodecs += ", "+getMessage(VoIPCodec.G711u.name());
					supportedCodecs += ", "+getMessage(VoIPCodec.G729.name());
					builder.add(supportedCodecs);
					builder.add(getYesOrNo(provider.getVadEnabled().toString()));
					// Registrar, outbound proxy and realm each get a row of their own under the
					// server column, preceded by one empty cell.
					builder.row();
					builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());	
					builder.add(getStringOrNA(provider.getRegistrar()));
					builder.row();
					builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());	
					builder.add(getStringOrNA(provider.getOutBoundProxy()));
					builder.row();
					builder.addLabelForResources(getMessage("emptySpace.label"), builder.getDefaultLabelStyle());	
					builder.add(getStringOrNA(provider.getRealm()));
				}	
			}		
		} else {
			builder.add(getMessage("NO_RESOURCES_FOUND_LABEL"));
		}
		// Reserved line settings are appended even when no provider is active.
		addReservedLinesInfo(builder);	
	}
	//add Reserved Lines Info
	private void addReservedLinesInfo(ExcelFormBuilder builder){	
		ConfigurationDb db = getDb();
		builder.row();
		builder.row();	
		builder.addLabelForResources(getMessage("VoIPCFG_LineReservation_title"), 1);		
		builder.row();
		
		builder.row();
		builder.addLabel(getMessage("reservedExternalLines.label"));
		// The reserved line counts are turned into strings and then passed through getMessage.
		builder.add(getMessage(db.getVoIPSys().getTsReservedExternalLines().toString()));
		builder.row();
		builder.addLabel(getMessage("reservedExternalGDPLines.label"));
		builder.add(getMessage(db.getGlobalDialPlan().getReservedExternalLines().toString()));	
		builder.row();
		
		// Builds a property path for each provider index, for example "voIPSys.sp[0]", and reads
		// it through getValue. The cast requires that value to be a MessageSourceResolvable, which
		// is then resolved to the provider's display name.
		for(int i =0 ; i < db.getVoIPSys().getSp().size() ; i++){
			String property = "voIPSys.sp[" + i + "]";
			MessageSourceResolvable sp =(MessageSourceResolvable)  getValue(property);
			String name=getMessages().getMessage(sp);
			builder.addLabel(getMessage("reservedLines.calls.label", new Object[]{name}));
			builder.add(getMessage(db.getVoIPSys().getSp().get(i).getReservedLines().toString()));
			builder.row();
		}
	}
	//describes a call target as display name plus its name or label
	private String getTargetResource(Targetable value){
		// Stays empty for a null target and for any type not handled below, such as hunt groups or
		// service providers.
		String resource = "";
		if(value != null){
			if(value instanceof LocalExt){
				LocalExt ext = (LocalExt)value;
				// Gives texts such as "101 - Ann Lee", or just "101" when both names are empty.
				// Remote extensions follow the same pattern.
				resource = ext.getDisplayName();
				if(!ext.getFirstName().isEmpty()){
					resource += " - " + ext.getFirstName();
				}
				if(!ext.getLastName().isEmpty()){
					resource += " " + ext.getLastName();
				}
			}
			if(value instanceof RemoteExt){
				RemoteExt ext = (RemoteExt)value;
				resource = ext.getDisplayName();
				if(!ext.getFirstName().isEmpty()){
					resource += " - " + ext.getFirstName();
				}
				if(!ext.getLastName().isEmpty()){
					resource += " " + ext.getLastName();
				}
			}
			if(value instanceof GeneralVM){
				GeneralVM vm = (GeneralVM)value;
				resource = vm.getDisplayName();
				if(!vm.getLabel().isEmpty()){
					resource += " - " + vm.getLabel();
				}
			}
			if(value instanceof RingGroup){
				RingGroup rg = (RingGroup)value;
				resource = rg.getDisplayName();
				if(!rg.getLabel().isEmpty()){
					resource += " - " + rg.getLabel();
				}
			}
			if(value instanceof AutoAttendant){
				AutoAttendant aa = (AutoAttendant)value;
				// Auto attendants are identified by their numeric id, with the name added when it
				// is present.
				resource = "" + aa.getId();
				if(!aa.getName().isEmpty()){
					resource += " - " + aa.getName();
				}
			}
		}
		return resource;
	}
	//true if any routing entry runs always, which enables the second carrier columns
	private boolean carrier2enabled(List<ClassOfServiceRoutingEntry> entries){
		for(ClassOfServiceRoutingEntry rb : entries){
			// Stops at the first entry that runs always. An empty list gives false.
			if(rb.getRunAlways()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true as soon as any element of a known resource type reports itself active or
	 * enabled. It returns false for a non-List value, for an empty list, and for a list whose
	 * elements are all inactive or of other types. Sorting the copy with TranslatedValueComparator
	 * does not change the result, and the caller's list is left untouched.
	 */
	public boolean activeResources(Object value) {
		if( value instanceof List){	
			List<?> list = new ArrayList( (List) value );						
			Collections.sort(list, new TranslatedValueComparator());
			for(Object obj: list){
				if(obj instanceof LocalExt){
					if(((LocalExt)obj).isActive()==true){
						return true;
					}						
				}else if(obj instanceof RemoteExt){
					if(((RemoteExt)obj).isActive()==true){
						return true;
					}
				}else if(obj instanceof RingGroup){
					if(((RingGroup)obj).getActive()==true){
						return true;
					}
				}else if(obj instanceof GeneralVM){
					if(((GeneralVM)obj).isActive()==true){
						return true;
					}
				}else if(obj instanceof VoicemailDistributionList){
					if(((VoicemailDistributionList)obj).getActive()==true){
						return true;
					}
				}else if(obj instanceof SpeedDialEntry){
					if(((SpeedDialEntry)obj).isActive()==true){
						return true;
					}
				}else if(obj instanceof PSTN){
					if(((PSTN)obj).isTargetActive()==true){
						return true;
					}
				}else if(obj instanceof VoIPNumber){
					if(((VoIPNumber)obj).isEnabled()==true){
						return true;
					}
				}else if(obj instanceof HuntGroup){
					if(((HuntGroup)obj).isActive()){
						return true;
					}
				}else if(obj instanceof AutoAttendant){
					if(((AutoAttendant)obj).getActive()==true){
						return true;
					}
				}else if(obj instanceof AutoCallback){
					if(((AutoCallback)obj).getActive()==true){
						return true;
					}
				}else if(obj instanceof VoIPServiceProvider){
					if(((VoIPServiceProvider)obj).getActive()==true){
						return true;
					}
				}else if(obj instanceof DigitalLine){
					if(((DigitalLine)obj).isEnabled()==true){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Sorts a stored caller ID number into its digits and match type. null gives {"", ""}, and the
	 * three special values give "" plus their own match type. "*1234" gives {"1234", ends-with},
	 * and "555*" gives {"555", begins-with}, cut at the first asterisk. A lone "*" counts as
	 * ends-with with empty digits. Any other number returns both slots null.
	 */
	public Object[] split(String toSplit) {
		if (toSplit == null) {
			return new Object[]{"", ""};
		}
		
		Object[] results = new Object[2];
		if ((EntryNumberMatchType.CID_BLANK_VALUE.toString()).equals(toSplit)
				|| (EntryNumberMatchType.OUT_OF_AREA.toString()).equals(toSplit)
				|| (EntryNumberMatchType.PRIVATE_OR_BLOCKED.toString()).equals(toSplit)) {
			
			results[0] = "";
			results[1] = EntryNumberMatchType.valueOf(toSplit);
			
		} else if (toSplit.startsWith(WILD_CARD)) {			
			results[0] = toSplit.substring(1);
			results[1] = EntryNumberMatchType.CALLERID_NUMBER_ENDS_WITH;
			
		} else if (toSplit.endsWith(WILD_CARD)) {		
			results[0] = toSplit.substring(0, toSplit.indexOf(WILD_CARD));
			results[1] = EntryNumberMatchType.CALLERID_NUMBER_BEGINS_WITH;
		}
		return results;
	}
	/**
	 * Joins a class of service name and id with a hyphen, so ("Sales", 3) gives "Sales-3", while a
	 * null or empty name gives "3".
	 */
	public String getUserPrivileges(String name, int ID){
		if(name!=null && !name.isEmpty()){
			return name+"-"+ID;
		}
		return "" + ID;
	}
	/**
	 * Only the text "true", in any case, maps to the translated YES. null and every other value
	 * map to NO.
	 */
	public String getYesOrNo(String name){
		if(name!=null && name.equalsIgnoreCase("TRUE")){
			return getMessage("YES");
		}
		return getMessage("NO");
	}

	/**
	 * Renders a list as one comma-separated string after sorting a copy with
	 * TranslatedValueComparator. Local extensions become "display - first name" with N/A for a
	 * missing name, and classes of service become "name-id". Elements whose text is null or empty
	 * add nothing. A value that is not a List gives the NOT_APPLICABLE message.
	 */
	public String extensionListRenderer(Object value) {	
		if( value instanceof List){	
			List<?> list = new ArrayList( (List) value );			
			Collections.sort(list, new TranslatedValueComparator());
			StringBuilder  valueBuilder = new StringBuilder();
			for(Object obj: list){
			    String text = null;
			    if(obj instanceof LocalExt){
			    	text = ((LocalExt)obj).getDisplayName();
			    	text += " - "+getStringOrNA(((LocalExt)obj).getFirstName());
			    }else if(obj instanceof Voicemail){
			    	text = ((Voicemail)obj).getDisplayName();
			    }else if(obj instanceof ClassOfServiceEntry){
			    	text = getUserPrivileges(((ClassOfServiceEntry)obj).getName(), ((ClassOfServiceEntry)obj).getId());
			    }else if(obj instanceof Targetable){
			    	text = getMessage(((Targetable)obj).getTargetKey());
			    	if(obj instanceof VoIPServiceProvider){
			    		text = getMessage(((VoIPServiceProvider)obj).getProviderName());
			    	}
			    }    
			    if(text != null && text.length()>0){
			    	if ( valueBuilder.length() > 0 ) {
			    		valueBuilder.append(", ");
			    	}
			    	valueBuilder.append(text);
			    }
			}
			return valueBuilder.toString();
		}
		return getMessage("NOT_APPLICABLE");		
	}
	/**
	 * Turns null or the empty string into the translated NOT_AVAILABLE text. Any other value is
	 * returned unchanged.
	 */
	private String getStringOrNA(String value){
		if(value==null || "".equals(value)){
			value = getMessage("NOT_AVAILABLE");
		}
		return value;
	}
	/**
	 * Translates the model name and appends the handset id only for RTX_3080, for example "<model>
	 * (2)". A null handset appears as "(null)".
	 */
	private String getPhoneModel(PhoneModel value, Integer handset){
		String str = getMessage(String.valueOf(value));		
		if(value == PhoneModel.RTX_3080){
			str += " ("+ handset+ ")";
		}
		return str;		
	}
	
	/**
	 * The finish button uses the Button_Proceed command id, and its press runs onFinish.
	 */
	@Override
	public String getFinishCommandId() {
		return "Button_Proceed";
	}
	
	/**
	 * Returning false keeps the view from being committed to the form model when the dialog opens.
	 */
	@Override
	public boolean isCommitViewOnShow() {
		return false;
	}
	
	/**
	 * Wraps getDb() in a validating form model, which createForm passes to the checkbox form.
	 */
	@Override
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createFormModel(getDb());
	}
	
	@Override
	protected Form createForm() {
		return new EditTargetableListForm(getFormModel());
	}
	
	/**
	 * Sets the button order as select all, deselect all, proceed and cancel.
	 */
	protected Object[] getCommandGroupMembers() {
		return new Object[] { getSelectAllCommand(),getDeselectAllCommand(), getFinishCommand(), getCancelCommand() };
	}
	
	/**
	 * Lazily creates the command once and stores it in the static field, so later dialogs reuse
	 * the same instance.
	 */
	public ActionCommand getSelectAllCommand() {
		if (selectAllCommand == null) {
			selectAllCommand = new SelectAllCommand();
		}
		return selectAllCommand;
	}
	public ActionCommand getDeselectAllCommand() {
		if (deselectAllCommand == null) {
			deselectAllCommand = new DeselectAllCommand();
		}
		return deselectAllCommand;
	}
	
	/**
	 * Form shown inside the dialog, with an info label above a bordered panel of category
	 * checkboxes. Each checkbox's action command is the key that onFinish uses to choose which
	 * sections to write. Each checkbox is stored in the outer class's static fields and appended
	 * to the shared list that the select-all, deselect-all and export code read.
	 */
	private static final class EditTargetableListForm extends AbstractForm {
		public EditTargetableListForm(FormModel formModel) {
			super(formModel);
		}
		
		/**
		 * The outer layout fills the width with zero insets, and the checkbox panel is added with
		 * growx so it spans the form.
		 */
		protected JComponent createFormControl() {
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fillx,ins 0, fill");		
			builder.add(getComponentFactory().createLabel(getMessage("PrintAllResources.info")));
			builder.row();
			builder.add(createCheckBoxesControl(), "growx");		
			return builder.getForm();
		}
		
		/**
		 * Every call creates new checkboxes and appends them to the shared list. Only onFinish
		 * empties that list.
		 */
		protected JComponent createCheckBoxesControl() {
			BindingFactory bindingFactory = getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, fill");
					
			localExtCheckBox = getComponentFactory().createCheckBox(getMessage("Extensions.label"));
			builder.add(localExtCheckBox);
			builder.row();
			// The action command string must match one of the names onFinish compares against, or
			// ticking the box adds nothing.
			localExtCheckBox.setActionCommand("localExt");
			checkBoxesList.add(localExtCheckBox);
			
			ringGroupCheckBox = getComponentFactory().createCheckBox(getMessage("ResourceSandbox.Ring_Groups"));
			builder.add(ringGroupCheckBox);
			builder.row();
			ringGroupCheckBox.setActionCommand("ringGroup");
			checkBoxesList.add(ringGroupCheckBox);
			
			gvmCheckBox = getComponentFactory().createCheckBox(getMessage("VoiceMail.label"));
			builder.add(gvmCheckBox);
			builder.row();
			gvmCheckBox.setActionCommand("gvm");
			checkBoxesList.add(gvmCheckBox);
			
			speedDialsCheckBox = getComponentFactory().createCheckBox(getMessage("ResourceSandbox.System_Speed_Dials"));
			builder.add(speedDialsCheckBox);
			builder.row();
			speedDialsCheckBox.setActionCommand("speedDials");
			checkBoxesList.add(speedDialsCheckBox);
			
			userPrivilegesCheckBox = getComponentFactory().createCheckBox(getMessage("Class_Of_Service.label"));
			builder.add(userPrivilegesCheckBox);
			builder.row();
			userPrivilegesCheckBox.setActionCommand("userPrivileges");
			checkBoxesList.add(userPrivilegesCheckBox);
			
			ipConfigCheckBox = getComponentFactory().createCheckBox(getMessage("Network_Configuration.label"));
			builder.add(ipConfigCheckBox);
			builder.row();
			ipConfigCheckBox.setActionCommand("ipConfig");
			checkBoxesList.add(ipConfigCheckBox);
			
			emailServicesCheckBox = getComponentFactory().createCheckBox(getMessage("Email_Service.label"));
			builder.add(emailServicesCheckBox);
			builder.row();
			emailServicesCheckBox.setActionCommand("emailServices");
			checkBoxesList.add(emailServicesCheckBox);
			
			autoAttendantsCheckBox = getComponentFactory().createCheckBox(getMessage("ResourceSandbox.Auto_Attendants"));
			builder.add(autoAttendantsCheckBox);
			builder.row();
			autoAttendantsCheckBox.setActionCommand("autoAttendants");
			checkBoxesList.add(autoAttendantsCheckBox);
			
			// Reads the outer static db, so the dialog constructor must have run first. It picks
			// the PRI wording on E1/T1 systems, where onFinish also adds the PRI number section.
			if(db.hasE1T1s()) {
				pstnLinesCheckBox = getComponentFactory().createCheckBox(getMessage("ResourceSandbox.Telephone_Lines.PRI"));
			} else {
				pstnLinesCheckBox = getComponentFactory().createCheckBox(getMessage("ResourceSandbox.Telephone_Lines"));
			}
			builder.add(pstnLinesCheckBox);
			builder.row();
			pstnLinesCheckBox.setActionCommand("pstnLines");
			checkBoxesList.add(pstnLinesCheckBox);
			
			voipConfigCheckBox = getComponentFactory().createCheckBox(getMessage("VoIP_Configuration.label"));
			builder.add(voipConfigCheckBox);
			builder.row();
			voipConfigCheckBox.setActionCommand("voipConfig");
			checkBoxesList.add(voipConfigCheckBox);
			
			clidCheckBox = getComponentFactory().createCheckBox(getMessage("ResourceSandbox.Caller_ID_Based_Routing"));
			builder.add(clidCheckBox);
			builder.row();
			clidCheckBox.setActionCommand("clid");
			checkBoxesList.add(clidCheckBox);
			
			huntGroupsCheckBox = getComponentFactory().createCheckBox(getMessage("ResourceSandbox.Line_Hunt_Groups"));
			builder.add(huntGroupsCheckBox);
			builder.row();
			huntGroupsCheckBox.setActionCommand("huntGroups");
			checkBoxesList.add(huntGroupsCheckBox);
			
			// Help text is attached to the panel's border under the Help_PrintResources key.
			builder.addHelpBorder("Help_PrintResources");	
		    return builder.getForm();
		}
	}	
	/**
	 * Ticks every checkbox currently in the shared list. Checkboxes are found only through that
	 * static list, so the command works on whichever form last added them.
	 */
	private static final class SelectAllCommand extends ActionCommand {
		public SelectAllCommand() {
			super("Button_SelectAll");
		}
		
		protected void doExecuteCommand() {	
			if(checkBoxesList!=null){
				for( JCheckBox checkBox : checkBoxesList){
					checkBox.setSelected(true);
				}
			}
		}
	}	
	/**
	 * Clears every checkbox in the shared list, the reverse of SelectAllCommand.
	 */
	private static final class DeselectAllCommand extends ActionCommand {
		public DeselectAllCommand() {
			super("Button_DeselectAll");
		}
		
		protected void doExecuteCommand() {	
			if(checkBoxesList!=null){
				for( JCheckBox checkBox : checkBoxesList){
					checkBox.setSelected(false);
				}
			}
		}
	}
}
