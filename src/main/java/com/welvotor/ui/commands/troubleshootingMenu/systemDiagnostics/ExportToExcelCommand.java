/*
 * Builds a spreadsheet of system diagnostics and saves it to a file the user picks. Once the save
 * dialog is approved, a progress dialog is given a task. The task fills an ExcelFormBuilder with
 * six sheets in a fixed order (system, local extensions, service providers, VoIP numbers, network,
 * memory), auto-sizes the columns and writes the workbook to the chosen file. Each add method
 * opens its own sheet with addSheet. It then writes rows by calling row() followed by add,
 * addHeader or addLabel, so each cell lands in the row opened last. Text comes from the shared
 * message source through getMessage, which falls back to the key itself.
 */
package com.welvotor.ui.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.model.ActivationType;
import com.welvotor.model.AutoAttendantStats;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.IpConfig;
import com.welvotor.model.LanguageSlots;
import com.welvotor.model.LocalExt;
import com.welvotor.model.MemoryStats;
import com.welvotor.model.MusicStats;
import com.welvotor.model.PhoneModel;
import com.welvotor.model.VoIPNumber;
import com.welvotor.model.VoIPServiceProvider;
import com.welvotor.model.VoicemailStats;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.GenericProgressDialog;
import com.welvotor.ui.support.PhoenixComponentFactory;
import com.welvotor.ui.view.ipConfiguration.GatewayDisplayValueModel;
import com.welvotor.ui.view.ipConfiguration.UPnPStatusValueModel;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.io.FileOutputStream;
import java.util.List;

import javax.swing.JFileChooser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.form.FormModelHelper;

public class ExportToExcelCommand extends PhoenixCommand {

	private static final Log logger = LogFactory.getLog(ExportToExcelCommand.class);
	/**
	 * Looked up once when the class loads and shared by every instance; getMessage is its only
	 * user here.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	
	@Override
	protected void doExecuteCommand() {
		final JFileChooser chooser = PhoenixComponentFactory.createFileChooser();
		// The dialog has no parent window, and a cancel or an error result leaves the method
		// without exporting anything.
		int chooserStat = chooser.showSaveDialog(null);
		if(chooserStat == JFileChooser.APPROVE_OPTION){
			// The same label key is passed for both text arguments. The export work is handed over
			// as a Runnable, and it reads the database only when it runs.
			new GenericProgressDialog(null,
				"exportToExcelCommand.progess.label",
				"exportToExcelCommand.progess.label", 
					new Runnable(){
						public void run() {
							// A fresh builder per run, so repeated exports never share sheets or
							// rows.
							ExcelFormBuilder builder = new ExcelFormBuilder();
							// Sheets appear in the workbook in the order of these calls, because
							// each method starts its own sheet before adding rows.
							addSystemInfoSheet(builder);
							addLocalExtensionInfo(builder);
							addServiceProviderInfo(builder);
							addVoIPNumberInfo(builder);
							addNetworkInfo(builder);
							addMemoryUsageInfo(builder);
							// Runs after all six sheets are filled, so column widths account for
							// every row written.
							builder.autoSizeColumns(true);
		
							FileOutputStream fileOut = null;
							try {
								// The chooser is final so this anonymous Runnable can read the
								// selected file.
								fileOut = new FileOutputStream(chooser.getSelectedFile());
								builder.getWorkbook().write(fileOut);
							} 
							catch (Exception e) {
								logger.error("Failed to write excel file", e);
								e.printStackTrace();
								// A write failure is logged, and the error dialog is queued
								// through AWTEventThreadHelper instead of being shown directly
								// from this task.
								AWTEventThreadHelper.showDialogLater(new GenericErrorDialog("ERROR_ENCOUNTERED", e.getLocalizedMessage()));
							}
							finally {
								// The close runs in finally, so the stream is released whether or
								// not the write succeeded; a failed close is only logged.
								try {
									fileOut.close();
								} catch (Exception e) {
									logger.error("Failed to close excel file", e);
								}
							}
						}
					});
		}
	}

	/**
	 * Writes a table with a header row and one row per active box, then label-and-value pairs
	 * below a blank row.
	 */
	private void addSystemInfoSheet(ExcelFormBuilder builder) {
		ConfigurationDb db = getDb();
		builder.addSheet("System Information");
		String prefix = "SystemInfoForm.";
		builder.row();
		builder.addHeader(getMessage(prefix + "boxes.id.label"));
		builder.addHeader(getMessage(prefix + "boxes.unitKeyCodeID.label"));
		builder.addHeader(getMessage(prefix + "boxes.hardwareVer.label"));
		builder.addHeader(getMessage(prefix + "boxes.macAddress.label"));
		builder.addHeader(getMessage(prefix + "boxes.ipAddress.label"));
		builder.addHeader(getMessage(prefix + "boxes.firmwareVersion.label"));
		builder.addHeader(getMessage(prefix + "boxes.uptime.label"));
		for(Box box : db.getActiveBoxes()){
			builder.row();
			builder.add(box.getBoxId());
			builder.add(box.getUnitKeyCodeID());
			// Underscores in the hardware version become spaces, so "A_B" is written as "A B".
			builder.add(box.getHardwareVer().replaceAll("_", " "));
			builder.add(box.getMacAddress());
			builder.add(box.getIpAddress());
			builder.add(box.getFirmwareVersionStr());
			// Uptime is treated as seconds here, while the memory sheet converts milliseconds
			// through getMillisString.
			builder.add(getSecondString(box.getUptime()));
		}
		builder.row();
		builder.row();
		builder.addLabel(getMessage(prefix + "prompts.label"), 2);

		// Collects the names of the non-empty language slots into one cell, one per line. Two
		// filled slots give "X\nY"; with no filled slot the cell is empty.
		StringBuilder prompts = new StringBuilder();
		for(LanguageSlots slot : db.getLanguages().getLanguageSlots()){
			if (!slot.isEmpty()) {
				// The newline goes only between entries, so the text never starts with a line
				// break.
				if (prompts.length() > 0) {
					prompts.append("\n");
				}
				prompts.append(getMessage(slot.getLanguage()));
			}
		}
		builder.add(prompts);
		builder.row();
		builder.addLabel(getMessage(prefix + "defaultPrompts.label"), 2);
		builder.add(getMessage(db.getLanguages().getDefaultLanguage()));
		builder.row();
		builder.row();
		builder.addLabel(getMessage("systemTime.label"), 2);
		builder.add(db.getSystem().getTime().getDateAndTime());
		builder.row();
		builder.addLabel(getMessage("applicationVersion.label"), 2);
		builder.add(getApplicationVersion());
		builder.row();
		builder.addLabel(getMessage("lastConfigChange.label"), 2);
		builder.add(db.getSystem().getLastConfigChange());
		builder.row();
		builder.addLabel(getMessage("connectionType.label"), 2);
		// The connection type's toString value is used as the message key.
		builder.add(getMessage( getCommunicationManager().getSystemConnectionType().toString()));
		builder.row();
		builder.addLabel(getMessage("region.label"), 2);
		// The key is "COUNTRY_" plus the country name; a key with no message is written as is by
		// getMessage.
		builder.add(getMessage("COUNTRY_" + (getDb().getCountryInfo().getCountryCode().getCountryName())));
		builder.row();
	}


	/**
	 * Reads the specification and implementation versions of this class's package and joins them
	 * with a dot, so "2.1" and "345" give "2.1.345". If either version is null, it returns "Dev
	 * Version" instead.
	 */
	public String getApplicationVersion() {
		Package p = this.getClass().getPackage();
		if (p.getSpecificationVersion() == null || p.getImplementationVersion() == null) {
			return "Dev Version";
		}
		return p.getSpecificationVersion() + "." + p.getImplementationVersion();
	}

	/**
	 * Builds one row per active local extension and skips inactive ones. Enum fields such as
	 * extension type and location are translated by using their toString value as a message key.
	 */
	private void addLocalExtensionInfo(ExcelFormBuilder builder) {
		ConfigurationDb db = getDb();
		builder.addSheet("Local Extensions");
		builder.row();
		String prefix = "LocalExtensionInfoForm.localExtensionInfoList.";
		builder.addHeader(getMessage(prefix + "registered.label"));
		builder.addHeader(getMessage(prefix + "displayName.label"));
		builder.addHeader(getMessage(prefix + "extensionType.label"));
		builder.addHeader(getMessage(prefix + "location.label"));
		builder.addHeader(getMessage(prefix + "firstName.label"));
		builder.addHeader(getMessage(prefix + "lastName.label"));
		builder.addHeader(getMessage(prefix + "phoneModel.label"));
		builder.addHeader(getMessage(prefix + "macAddress.label"));
		builder.addHeader(getMessage(prefix + "ipAddress.label"));
		builder.addHeader(getMessage(prefix + "firmware.label"));

		for(LocalExt ext : db.getAllLocalExts()){
			if(!ext.isActive())
				continue;

			builder.row();

			builder.add(ext.getRegistered());
			builder.add(ext.getDisplayName());
			builder.add(getMessage(ext.getPhoneModel().getExtensionType().toString()));
			builder.add(getMessage(ext.getLocation().toString()));
			builder.add(ext.getFirstName());
			builder.add(ext.getLastName());
			// The handset number is appended in parentheses only for the RTX_3080 model.
			builder.add(getPhoneModel(ext.getPhoneModel(), ext.getHandsetId()));
			// A null or empty MAC, URL or firmware value is replaced by the not-available text;
			// the IP column is filled from the phone URL.
			builder.add(getStringOrNA(ext.getMacAddress()));
			builder.add(getStringOrNA(ext.getPhoneURL()));
			builder.add(getStringOrNA(ext.getPhoneFirmware()));
		}
	}

	/**
	 * Lists only active providers. The name is written as is, while the four server fields fall
	 * back to the not-available text when empty.
	 */
	private void addServiceProviderInfo(ExcelFormBuilder builder) {
		ConfigurationDb db = getDb();
		builder.addSheet("Service Providers");
		builder.row();
		String prefix = "VoIPNumberInfoForm.serviceProviderList.";
		builder.addHeader(getMessage(prefix + "providerName.label"));
		builder.addHeader(getMessage(prefix + "proxy.label"));
		builder.addHeader(getMessage(prefix + "registrar.label"));
		builder.addHeader(getMessage(prefix + "outBoundProxy.label"));
		builder.addHeader(getMessage(prefix + "realm.label"));
		for(VoIPServiceProvider provider : db.getVoIPSys().getSp()){
			if(!provider.getActive())
				continue;
			builder.row();
			builder.add(provider.getProviderName());
			builder.add(getStringOrNA(provider.getProxy()));
			builder.add(getStringOrNA(provider.getRegistrar()));
			builder.add(getStringOrNA(provider.getOutBoundProxy()));
			builder.add(getStringOrNA(provider.getRealm()));
		}
	}

	/**
	 * Lists only enabled numbers. The provider column comes from the number's linked provider, and
	 * the status enum is translated through its toString key.
	 */
	private void addVoIPNumberInfo(ExcelFormBuilder builder) {
		ConfigurationDb db = getDb();
		builder.addSheet("VoIP Numbers");
		builder.row();
		String prefix = "VoIPNumberInfoForm.voipNumberInfoList.";
		builder.addHeader(getMessage(prefix + "serviceProvider.label"));
		builder.addHeader(getMessage(prefix + "digits.label"));
		builder.addHeader(getMessage(prefix + "username.label"));
		builder.addHeader(getMessage(prefix + "password.label"));
		builder.addHeader(getMessage(prefix + "status.label"));
		builder.addHeader(getMessage(prefix + "expires.label"));
		for(VoIPNumber number : db.getAllVoIPNumbers()){
			if(!number.isEnabled())
				continue;
			builder.row();
			builder.add(number.getServiceProvider().getProviderName());
			builder.add(number.getDigits());
			builder.add(number.getUsername());
			builder.add(number.getPassword());
			builder.add(getMessage(number.getStatus().toString()));
			builder.add(number.getExpires());
		}
	}

	/**
	 * Unlike the other sheets, this one is written as label and value pairs down two columns, with
	 * empty rows separating the groups.
	 */
	private void addNetworkInfo(ExcelFormBuilder builder) {
		ConfigurationDb db = getDb();
		IpConfig ipConfig = db.getSystem().getIpConfig();
		builder.addSheet("Network Info");
		String prefix = "NetworkInfoForm.ipConfiguration.";
		builder.row();
		builder.addLabel(getMessage(prefix + "obtainIpInfo.label"));
		builder.add(getMessage(ipConfig.getObtainIpInfo().toString()));
		builder.row();
		// These four rows read entries 0 to 3 of getBox() directly, whether or not the box is
		// active, so the list must hold at least four boxes.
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
		builder.add(getStringOrNA(ipConfig.getWanIPAddress()));
		builder.row();
		builder.addLabel(getMessage(prefix + "wanIpFQDN.label"));
		builder.add(getStringOrNA(ipConfig.getWanIpFQDN()));
		builder.row();
		builder.row();
		// A form model over the database lets the gateway and UPnP value models from the IP
		// configuration view compute their display values. Each value is turned into a string with
		// String.valueOf, so null becomes "null", and that string is used as a message key.
		FormModel formModel = FormModelHelper.createFormModel(getDb());

		builder.addLabel(getMessage(prefix + "gatewayDisplay.label"));
		ValueModel gatewayVM = new GatewayDisplayValueModel(formModel);
		builder.add(getMessage(String.valueOf(gatewayVM.getValue())));
		builder.row();
		ValueModel upnpVM = new UPnPStatusValueModel(formModel);
		builder.addLabel(getMessage(prefix + "forwardingLinkKey.label"));
		builder.add(getMessage(String.valueOf(upnpVM.getValue())));
		builder.row();
		builder.row();
		builder.addLabel(getMessage("NetworkInfoForm.sipSignalingPort.label"));
		// The port numbers and the two enabled flags are passed to add as they are, without
		// translation or formatting.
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

	/**
	 * Stacks three tables on one sheet, separated by two empty rows each: per-box memory totals,
	 * per-mailbox voicemail status, and the connected box's auto attendant greetings.
	 */
	private void addMemoryUsageInfo(ExcelFormBuilder builder) {

		//Memory Usage Page
		builder.addSheet("Memory Info");
		String prefix = "MemoryInfoForm.";
		builder.row();
		builder.addHeader(getMessage("SystemInfoForm.boxes.id.label"));
		builder.addHeader(getMessage(prefix + "unitTimeTotal.label"));
		builder.addHeader(getMessage(prefix + "totalVoicemailUsage.label"));
		builder.addHeader(getMessage(prefix + "totalAutoAttendantUsage.label"));
		builder.addHeader(getMessage(prefix + "totalMusicUsage.label"));
		builder.addHeader(getMessage(prefix + "unitTimeFree.label"));
		// Fetched once and reused by the mailbox table below, so both tables cover the same boxes.
		List<Box> activeBoxes = getDb().getActiveBoxes();
		for(int i = 0; i < activeBoxes.size(); i++){
			Box box = activeBoxes.get(i);
			// Sums, per box, the voicemail message time, auto attendant greeting time and music
			// time; getMillisString treats each sum as milliseconds.
			Long vmUsage = 0L;
			for(VoicemailStats stat : box.getMemoryStats().getVoicemailStats())
				vmUsage += stat.getMessageTimeTotal();
			Long aaUsage = 0L;
			for(AutoAttendantStats stat : box.getMemoryStats().getAutoAttendantStats())
				aaUsage += stat.getGreetingTime();
			Long musicUsage = 0L;
			for(MusicStats stat : box.getMemoryStats().getMusicStats())
				musicUsage += stat.getMusicTime();

			Long timeTotal = box.getMemoryStats().getUnitTimeTotal();
			Long timeUsed = box.getMemoryStats().getUnitTimeUsed();

			builder.row();
			builder.add(box.getBoxId());
			builder.add(getMillisString(box.getMemoryStats().getUnitTimeTotal()));
			builder.add(getMillisString(vmUsage));
			builder.add(getMillisString(aaUsage));
			builder.add(getMillisString(musicUsage));
			// Free time is total minus used. For example, a total of 3,600,000 and 600,000 used
			// leaves 3,000,000 ms, which is written as 50 minutes.
			builder.add(getMillisString(timeTotal - timeUsed));
		}


		builder.row();
		builder.row();
		prefix = "VoicemailManagerMailboxStatusForm.list.";
		builder.addHeader(getMessage(prefix + "displayName.label"));
		builder.addHeader(getMessage(prefix + "label.label"));
		builder.addHeader(getMessage(prefix + "activationTypeKey.label"));
		builder.addHeader(getMessage(prefix + "greetingTime.label"));
		builder.addHeader(getMessage(prefix + "messageNumNew.label"));
		builder.addHeader(getMessage(prefix + "messageNumTotal.label"));
		builder.addHeader(getMessage(prefix + "messageTimeTotal.label"));

		for(Box box : activeBoxes){
			for(VoicemailStats stat : box.getMemoryStats().getVoicemailStats()){
				// Only stats linked to a voicemail get a row.
				if(stat.getVoicemail() != null){
					builder.row();
					builder.add(stat.getDisplayName());
					builder.add(stat.getVoicemail().getLabel());
					ActivationType type = stat.getVoicemail().getActivationType();
					String typeKey;
					// An enabled mailbox that is announcement-only reads as Announcement, any
					// other enabled mailbox as Voicemail, and a disabled mailbox as Deactivated.
					if(type.isMailboxEnabled()){
						if(type.isAnnouncementOnly())
							typeKey = "MemoryUsage_Announcement";
						else
							typeKey = "MemoryUsage_Voicemail";
					}
					else{
						typeKey = "MemoryUsage_Deactivated";
					}
					builder.add(getMessage(typeKey));
					builder.add(getMillisString(stat.getGreetingTime()));
					builder.add(stat.getMessageNumNew());
					builder.add(stat.getMessageNumTotal());
					builder.add(getMillisString(stat.getMessageTimeTotal()));
				}
			}
		}

		builder.row();
		builder.row();
		prefix = "VoicemailManagerMailboxStatusForm.list.";
		// These three headers are literal text rather than message keys.
		builder.addHeader("AA ID");
		builder.addHeader("Name");
		builder.addHeader("Greeting Time");

		// Auto attendants are listed from the connected box only, not once per active box.
		MemoryStats connectedStats = getDb().getSystem().getConnectedBox().getMemoryStats();
		for(AutoAttendantStats stat : connectedStats.getAutoAttendantStats()){
			builder.row();
			builder.add(stat.getAutoAttendant().getId());
			builder.add(stat.getAutoAttendant().getName());
			builder.add(getMillisString(stat.getGreetingTime()));
		}
	}

	/**
	 * Integer division drops the remainder, so 1999 ms is shown as 1 second.
	 */
	private String getMillisString(long millis){
		return getSecondString(millis / 1000);
	}

	/**
	 * Chooses the message by size: under 60 seconds only; under 3600 minutes and seconds;
	 * otherwise hours, minutes and seconds. For 3725: hours 3725/3600=1, minutes
	 * (3725/60)%60=62%60=2, seconds 3725%60=5.
	 */
	private String getSecondString(long seconds){
		String millisStr;
		if(seconds < 60)
			millisStr = getMessage("NUM_SECONDS", seconds);
		else if(seconds < 3600){
			long mins = seconds / 60;
			long secs = seconds % 60;
			millisStr = getMessage("NUM_MINUTES_AND_SECONDS", mins, secs);
		}
		else{
			long hours = seconds / 3600;
			long mins = (seconds / 60) % 60;
			long secs = seconds % 60;
			millisStr = getMessage("NUM_HOURS_MINUTES_AND_SECONDS", hours, mins, secs);
		}
		// drop zero-valued units such as " 0 minutes"
		return millisStr.replaceAll("\\ 0\\ \\w*", "");
	}

	/**
	 * String.valueOf gives the model's toString value, or "null" when no model is set, and that is
	 * used as the message key.
	 */
	private String getPhoneModel(PhoneModel value, Integer handset){
		String str = getMessage(String.valueOf(value));
		if(value == PhoneModel.RTX_3080)
			str += " (" + handset + ")";
		return str;
	}

	/**
	 * Null and the empty string are both treated as missing.
	 */
	private String getStringOrNA(String value){
		if(value == null || "".equals(value))
			value = getMessage("NOT_AVAILABLE");
		return value;
	}

	/**
	 * Any exception from the lookup, such as a missing key, returns the key itself, so the export
	 * carries on with raw key text. The args fill the message's placeholders.
	 */
	private String getMessage(String code, Object... args){
		try{
			return messageSource.getMessage(code, args);
		}
		catch(Exception e){
			return code;
		}
	}

}
