/*
 * Exports the system diagnostics shown in the troubleshooting menu to an Excel workbook. After the
 * user picks a target file, a progress dialog runs a task that fills one ExcelFormBuilder with six
 * sheets (system, extensions, providers, VoIP numbers, network, memory), in that call order, and
 * then writes the workbook to the chosen file. Every sheet reads its values from the
 * SystemDiagnostics object given to the constructor. Labels and enum values go through getMessage,
 * and durations go through getSecondString, so cells hold localized text rather than raw values.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.phoenix.commands.toolsMenu.memoryUsage.MemoryStats;
import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.support.PhoenixComponentFactory;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.common.ui.GenericProgressDialog;
import com.welvotor.phoenix.lext.PhoneModelEnum;
import com.welvotor.phoenix.model.AutoAttendantStats;
import com.welvotor.phoenix.model.ObjectListHolder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.voicemailpreferences.VoiceMailStats;

import java.io.FileOutputStream;
import java.util.Map;

import javax.swing.JFileChooser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.command.ActionCommand;

/**
 * Action command whose execution writes the diagnostics held by its SystemDiagnostics into a
 * spreadsheet file.
 */
public class ExportToExcelCommand extends ActionCommand
{
	private static final Log logger = LogFactory.getLog(ExportToExcelCommand.class);
	
	/**
	 * Shared by every instance for all label and value lookups; it is resolved once, when the
	 * class is first loaded.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(
			MessageSourceAccessor.class);
	
	/**
	 * Source of every value exported; it is read only when the command runs, so the file reflects
	 * its state at that moment.
	 */
	private final SystemDiagnostics diagnostics;
	
	public ExportToExcelCommand(SystemDiagnostics diagnostics)
	{
		this.diagnostics = diagnostics;
	}

	@Override
	protected void doExecuteCommand()
	{
		final JFileChooser chooser = PhoenixComponentFactory.createFileChooser();
		
		// With a null parent the dialog is not tied to any window; cancel or error returns some
		// other status and nothing is exported.
		int chooserStat = chooser.showSaveDialog(null);
		
		if (chooserStat == JFileChooser.APPROVE_OPTION) {
			
			// The whole build-and-write job is passed as a Runnable to the progress dialog, which
			// uses the same key for both its title and its label.
			new GenericProgressDialog(null, "exportToExcelCommand.progess.label", "exportToExcelCommand.progess.label", new Runnable() {

				@Override
				public void run()
				{
					final ExcelFormBuilder builder = new ExcelFormBuilder();
					
					// Each add method starts its own sheet with addSheet before writing rows, so
					// this call order is the tab order of the workbook.
					addSystemInfoSheet(builder);
					addLocalExtensionInfo(builder);
					addServiceProviderInfo(builder);
					addVoIPNumberInfo(builder);
					addNetworkInfo(builder);
					addMemoryUsageInfo(builder);
					
					// Called only after all six sheets are filled, so column widths can follow the
					// final contents.
					builder.autoSizeColumns(true);
					
			        FileOutputStream fileOut = null;
			        try {
			        	fileOut = new FileOutputStream(chooser.getSelectedFile());
			            builder.getWorkbook().write(fileOut);
			        } catch ( Exception ex ) {
			            logger.error("Failed to write excel file", ex);
						ex.printStackTrace();
						AWTEventThreadHelper.showDialogLater(new GenericErrorDialog("ERROR_ENCOUNTERED", ex.getLocalizedMessage()));
			        } finally {
			        	// Closing is attempted whether or not the write succeeded; a failure while
			        	// closing is only logged.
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
	 * Builds the first sheet: a header row, then one row per box, then label-and-value rows for
	 * prompts, time, version, last change, connection type and region.
	 */
	private void addSystemInfoSheet(ExcelFormBuilder builder) 
	{
		builder.addSheet("System Information");
		
		String prefix = "SystemInfoForm.";
		
		builder.row();
		builder.addHeader(getMessage(prefix + "boxes.id.label"));
		builder.addHeader(getMessage(prefix + "boxes.hardwareVer.label"));
		builder.addHeader(getMessage(prefix + "boxes.macAddress.label"));
		builder.addHeader(getMessage(prefix + "boxes.ipAddress.label"));
		builder.addHeader(getMessage(prefix + "boxes.firmwareVersion.label"));
		builder.addHeader(getMessage(prefix + "boxes.uptime.label"));
		
		for (TSBox box : diagnostics.getBoxes()) {
			builder.row();
			builder.add(box.getId());
			// Underscores in the hardware version are shown as spaces, so "A_B" is written as "A
			// B".
			builder.add(box.getHardwareVer().replaceAll("_", " "));
			builder.add(box.getMacAddress());
			builder.add(box.getIpAddress());
			builder.add(box.getFirmwareVersion());
			// Uptime is given in whole seconds here, unlike the memory figures, which pass through
			// getMillisString first.
			builder.add(getSecondString(box.getUptime()));
		}
		
		// Two calls to row() leave one empty row between the box table and the settings below it.
		builder.row();
		builder.row();
		builder.addLabel(getMessage(prefix + "prompts.label"), 2);
		
		StringBuilder prompts = new StringBuilder();

		// Prompts marked "PROMPT_EMPTY" are skipped, and the rest are localized and joined with
		// newlines into one cell; with prompts A, PROMPT_EMPTY and B the cell reads "A\nB", and an
		// empty StringBuilder is added when every prompt is empty.
		for (String prompt : diagnostics.getPrompts()) {
			if (!"PROMPT_EMPTY".equals(prompt)) {
				if (prompts.length() > 0) {
					prompts.append("\n");
				}
				prompts.append(getMessage(prompt));
			}
		}
		
		builder.add(prompts);
		builder.row();
		builder.addLabel(getMessage(prefix + "defaultPrompts.label"), 2);
		builder.add(getMessage(diagnostics.getDefaultPrompts()));
		builder.row();
		builder.row();
		builder.addLabel(getMessage("systemTime.label"), 2);
		builder.add(diagnostics.getSystemTime());
		builder.row();
		builder.addLabel(getMessage("applicationVersion.label"), 2);
		builder.add(diagnostics.getApplicationVersion());
		builder.row();
		builder.addLabel(getMessage("lastConfigChange.label"), 2);
		builder.add(diagnostics.getLastConfigChange());
		builder.row();
		builder.addLabel(getMessage("connectionType.label"), 2);
		builder.add(getMessage(diagnostics.getConnectionType().toString()));
		builder.row();
		builder.addLabel(getMessage("region.label"), 2);
		builder.add(getMessage(diagnostics.getRegion()));
		builder.row();
	}
	
	/**
	 * One row per local extension, with the same ten columns, in the same order, as the table in
	 * LocalExtensionInfoForm.
	 */
	private void addLocalExtensionInfo(ExcelFormBuilder builder) 
	{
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
		
		for (LocalExtensionInfo info : diagnostics.getLocalExtensionInfoList()) {
			builder.row();
			builder.add(info.isRegistered());
			builder.add(info.getDisplayName());
			builder.add(getMessage(info.getExtensionType().toString()));
			builder.add(getMessage(info.getLocation()));
			builder.add(info.getFirstName());
			builder.add(info.getLastName());
			// The phone model cell gets the handset id appended for one model only; see
			// getPhoneModel.
			builder.add(getPhoneModel(info.getPhoneModel(), info.getHandsetId()));
			// MAC address, IP address and firmware show the localized not-available text when null
			// or empty.
			builder.add(getStringOrNA(info.getMacAddress()));
			builder.add(getStringOrNA(info.getIpAddress()));
			builder.add(getStringOrNA(info.getFirmware()));
		}
	}
	
	/**
	 * The header row is always written, but only providers whose isActive() is true get a data
	 * row, so the sheet can hold headers alone.
	 */
	private void addServiceProviderInfo(ExcelFormBuilder builder) 
	{
		builder.addSheet("Service Providers");
		
		builder.row();
		
		String prefix = "VoIPNumberInfoForm.serviceProviderList.";
		
		builder.addHeader(getMessage(prefix + "providerName.label"));
		builder.addHeader(getMessage(prefix + "proxy.label"));
		builder.addHeader(getMessage(prefix + "registrar.label"));
		builder.addHeader(getMessage(prefix + "outBoundProxy.label"));
		builder.addHeader(getMessage(prefix + "realm.label"));
		
		for (ServiceProviderEnum provider : diagnostics.getServiceProviderList()) {
			if (provider.isActive()) {
				builder.row();
				builder.add(provider.getProviderName());
				builder.add(getStringOrNA(provider.getProxy()));
				builder.add(getStringOrNA(provider.getRegistrar()));
				builder.add(getStringOrNA(provider.getOutBoundProxy()));
				builder.add(getStringOrNA(provider.getRealm()));
			}
		}
	}
	
	/**
	 * One row per VoIP number; only the status is localized, while the other values are written as
	 * returned.
	 */
	private void addVoIPNumberInfo(ExcelFormBuilder builder) 
	{
		builder.addSheet("VoIP Numbers");
		
		builder.row();
		
		String prefix = "VoIPNumberInfoForm.voipNumberInfoList.";
		
		builder.addHeader(getMessage(prefix + "serviceProvider.label"));
		builder.addHeader(getMessage(prefix + "digits.label"));
		builder.addHeader(getMessage(prefix + "username.label"));
		builder.addHeader(getMessage(prefix + "password.label"));
		builder.addHeader(getMessage(prefix + "status.label"));
		builder.addHeader(getMessage(prefix + "expires.label"));
 		
		for (VoIPNumberInfo info : diagnostics.getVoipNumberInfoList()) {
			builder.row();
			builder.add(info.getServiceProvider().getDisplayValue());
			builder.add(info.getDigits());
			builder.add(info.getUsername());
			builder.add(info.getPassword());
			builder.add(getMessage(info.getStatus()));
			builder.add(info.getExpires());
		}
	}
	
	/**
	 * Writes label-and-value pairs, one per row, with blank rows between the address, WAN, gateway
	 * and port groups.
	 */
	private void addNetworkInfo(ExcelFormBuilder builder) 
	{
		
		builder.addSheet("Network Info");
		
		String prefix = "NetworkInfoForm.ipConfiguration.";
		builder.row();
		builder.addLabel(getMessage(prefix + "obtainIpInfo.label"));
		builder.add(getMessage(diagnostics.getIpConfiguration().getObtainIpInfo()));
		builder.row();
		builder.addLabel(getMessage(prefix + "box[0].ipAddress.label"));
		// Reads box entries 0 to 3 by index, so getBox() has to hold at least four entries or this
		// step throws.
		builder.add(diagnostics.getIpConfiguration().getBox()[0].getIpAddress());
		builder.row();
		builder.addLabel(getMessage(prefix + "box[1].ipAddress.label"));
		builder.add(diagnostics.getIpConfiguration().getBox()[1].getIpAddress());
		builder.row();
		builder.addLabel(getMessage(prefix + "box[2].ipAddress.label"));
		builder.add(diagnostics.getIpConfiguration().getBox()[2].getIpAddress());
		builder.row();
		builder.addLabel(getMessage(prefix + "box[3].ipAddress.label"));
		builder.add(diagnostics.getIpConfiguration().getBox()[3].getIpAddress());
		builder.row();
		builder.addLabel(getMessage(prefix + "subnetMask.label"));
		builder.add(diagnostics.getIpConfiguration().getSubnetMask());
		builder.row();
		builder.addLabel(getMessage(prefix + "defaultGateway.label"));
		builder.add(diagnostics.getIpConfiguration().getDefaultGateway());
		builder.row();
		builder.addLabel(getMessage(prefix + "preferredDNS.label"));
		builder.add(diagnostics.getIpConfiguration().getPreferredDNS());
		builder.row();
		builder.addLabel(getMessage(prefix + "alternateDNS.label"));
		builder.add(diagnostics.getIpConfiguration().getAlternateDNS());
		builder.row();
		builder.row();
		builder.addLabel(getMessage(prefix + "wanIpType.label"));
		builder.add(getMessage(diagnostics.getIpConfiguration().getWanIpType().toString()));
		builder.row();
		builder.addLabel(getMessage(prefix + "wanIPAddress.label"));
		// The WAN address and FQDN may be empty, for example when only one of them applies, and
		// are then shown as not available.
		builder.add(getStringOrNA(diagnostics.getIpConfiguration().getWanIPAddress()));
		builder.row();
		builder.addLabel(getMessage(prefix + "wanIpFQDN.label"));
		builder.add(getStringOrNA(diagnostics.getIpConfiguration().getWanIpFQDN()));
		builder.row();
		builder.row();
		builder.addLabel(getMessage(prefix + "gatewayDisplay.label"));
		builder.add(getMessage(diagnostics.getIpConfiguration().getGatewayDisplay()));
		builder.row();
		builder.addLabel(getMessage(prefix + "forwardingLinkKey.label"));
		builder.add(getMessage(diagnostics.getIpConfiguration().getForwardingLinkKey()));
		builder.row();
		builder.row();
		builder.addLabel(getMessage("NetworkInfoForm.sipSignalingPort.label"));
		builder.add(diagnostics.getSipSignalingPort());
		builder.row();
		builder.addLabel(getMessage("NetworkInfoForm.startingRtpPort.label"));
		builder.add(diagnostics.getStartingRtpPort());
		builder.row();
		builder.addLabel(getMessage("NetworkInfoForm.httpPort.label"));
		builder.add(diagnostics.getHttpPort());
		builder.row();
		builder.addLabel(getMessage("NetworkInfoForm.upnpEnabled.label"));
		builder.add(diagnostics.isUpnpEnabled());
		builder.row();
		builder.addLabel(getMessage("NetworkInfoForm.sipOptimizationEnabled.label"));
		builder.add(diagnostics.isSipOptimizationEnabled());
	}
	
	/**
	 * Puts three tables on one sheet, each separated by a blank row: per-box memory use,
	 * per-mailbox voicemail status, and auto attendant greetings.
	 */
	private void addMemoryUsageInfo(ExcelFormBuilder builder) 
	{
		builder.addSheet("Memory Info");
		
		String prefix = "MemoryInfoForm.";
		
		builder.row();
		builder.addHeader(getMessage("SystemInfoForm.boxes.id.label"));
		builder.addHeader(getMessage(prefix + "unitTimeTotal.label"));
		builder.addHeader(getMessage(prefix + "totalVoicemailUsage.label"));
		builder.addHeader(getMessage(prefix + "totalAutoAttendantUsage.label"));
		builder.addHeader(getMessage(prefix + "totalMusicUsage.label"));
		builder.addHeader(getMessage(prefix + "unitTimeFree.label"));
		
		ObjectListHolder<MemoryStats> stats = diagnostics.getMemoryStats();
		
		// The voicemail stats are carried inside the memory stats holder's map under
		// "voicemailStats"; if that entry holds another type, the cast throws ClassCastException.
		@SuppressWarnings("unchecked")
		ObjectListHolder<VoiceMailStats> vmStats = (ObjectListHolder<VoiceMailStats>)stats.getValueFromMap("voicemailStats");
		
		// Total voicemail use per box comes from the voicemail holder's own map, keyed by box id
		// as text.
		@SuppressWarnings("unchecked")
		Map<String,Long> totalUsage = (Map<String,Long>)vmStats.getValueFromMap("totalUsage");
		
		for (MemoryStats stat : stats.getList()) {
			builder.row();
			builder.add(stat.getBoxId());
			builder.add(getMillisString(stat.getUnitTimeTotal()));
			// The map is keyed by the box id as a string, so id 2 is looked up as "2". A box with
			// no entry is shown as not available.
			Long vmUsage = totalUsage.get(String.valueOf(stat.getBoxId()));
			builder.add(vmUsage == null ? getMessage("NOT_AVAILABLE") : getMillisString(vmUsage));
			builder.add(getMillisString(stat.getTotalAutoAttendantUsage()));
			builder.add(getMillisString(stat.getTotalMusicUsage()));
			builder.add(getMillisString(stat.getUnitTimeFree()));
		}
		
		builder.row();
		// These two rows leave one blank row, and the headers that follow go on the second one.
		builder.row();
		
		prefix = "VoicemailManagerMailboxStatusForm.list.";
		
		builder.addHeader(getMessage(prefix + "displayName.label"));
		builder.addHeader(getMessage(prefix + "label.label"));
		builder.addHeader(getMessage(prefix + "activationTypeKey.label"));
		builder.addHeader(getMessage(prefix + "greetingTime.label"));
		builder.addHeader(getMessage(prefix + "messageNumNew.label"));
		builder.addHeader(getMessage(prefix + "messageNumTotal.label"));
		builder.addHeader(getMessage(prefix + "messageTimeTotal.label"));
		
		for (VoiceMailStats stat : vmStats.getList()) {
			builder.row();
			builder.add(stat.getDisplayName());
			builder.add(stat.getLabel());
			builder.add(getMessage(stat.getActivationTypeKey()));
			builder.add(getMillisString(stat.getGreetingTime()));
			builder.add(stat.getMessageNumNew());
			builder.add(stat.getMessageNumTotal());
			builder.add(getMillisString(stat.getMessageTimeTotal()));
		}
		
		builder.row();
		builder.row();
		
		prefix = "VoicemailManagerMailboxStatusForm.list.";
		
		builder.addHeader("AA ID");
		builder.addHeader("Name");
		builder.addHeader("Greeting Time");
		// Auto attendant greetings come only from the single MemoryStats stored under
		// "connectedBoxStats", not from the per-box list above.
		MemoryStats connectedStats = (MemoryStats)stats.getValueFromMap("connectedBoxStats");
		
		for (AutoAttendantStats stat : connectedStats.getAutoAttendantStats()) {
			builder.row();
			builder.add(stat.getId());
			builder.add(stat.getName());
			builder.add(getMillisString(stat.getGreetingTime()));
		}
		
	} 
	
	/**
	 * Converts milliseconds to whole seconds by integer division, dropping any remainder, so
	 * 125999 ms becomes 125 s and is shown as 2 minutes and 5 seconds.
	 */
	private String getMillisString(long millis) 
	{
		return getSecondString(millis / 1000);
	}
	
	/**
	 * Chooses one of three message formats by size: below 60 only seconds, below 3600 minutes and
	 * seconds, otherwise hours, minutes and seconds.
	 */
	private String getSecondString(long seconds)
	{
		String millisStr;
		
		if (seconds < 60) { // Less than 1 minute
			millisStr = getMessage("NUM_SECONDS", seconds);
		} else if (seconds < 3600) { // Less than 1 hour
			long mins = seconds / 60;
			long secs = seconds % 60;
			millisStr = getMessage("NUM_MINUTES_AND_SECONDS", mins, secs);
		} else {
			// For 3725 seconds: hours = 3725 / 3600 = 1, mins = (3725 / 60) % 60 = 62 % 60 = 2,
			// secs = 3725 % 60 = 5.
			long hours = seconds / 3600;
			long mins = (seconds / 60) % 60;
			long secs = seconds % 60;
			millisStr = getMessage("NUM_HOURS_MINUTES_AND_SECONDS", hours, mins, secs);
		}
		
		// Remove any space followed by the string "0" followed by a space and the next word
		millisStr = millisStr.replaceAll("\\ 0\\ \\w*","");
		
		return millisStr;
	}
	
	/**
	 * Looks up the model's name as a message key; a null model is looked up as "null". Only
	 * RTX_3080 gets the handset id added in parentheses, for example "Name (3)".
	 */
	private String getPhoneModel(PhoneModelEnum value, String handset) 
	{
		String str = getMessage(String.valueOf(value));
		
		if (value == PhoneModelEnum.RTX_3080) {
			str += " (" + handset + ")" ;
		}
		
		return str;
	}
	
	/**
	 * Treats null and "" alike and returns the localized not-available text in place of either;
	 * any other value is returned unchanged.
	 */
	private String getStringOrNA(String value)
	{
		if (value == null || "".equals(value)) {
			value = this.getMessage("NOT_AVAILABLE");
		}
		return value;
	}
	
	/**
	 * Any exception from the lookup, such as a missing key, makes the key itself the result, so an
	 * unknown code appears in the sheet as the raw key instead of stopping the export.
	 */
	private String getMessage(String code, Object ... args)
	{
		try {
			return messageSource.getMessage(code, args);
		} catch (Exception e) {
			return code;
		}
	}

}
