package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.util.DefaultConfigurationHelper;

import java.util.Iterator;

public class DefaultConsoleCommand extends XPathTabCompleteSupport {

	private final static String COUNTRY_INFO_PATH = "/db/countryInfo/countryCode";

	private CommunicationManager communicationManager;

	public final static String name = "default";

	private DataBunch bunch = null;

	public DefaultConsoleCommand(ConsoleDocument doc, CommunicationManager communicationManager) {
		super(doc);
		this.communicationManager = communicationManager;
	}

	public DataManager getDataManager() {
		return communicationManager.getDataManager();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String commandHelp() {
		return "Usage: default [Options] SystemURL\n    Options: -d Direct to box";
	}

	@Override
	public void notifyCommandEntered(ParsedCommand command) {
		if (!communicationManager.isConnected()) {
			post("Not Connected");
			return;
		}
		if (command.hasArgs()) {
			String path = command.getArg(0);
			bunch = new DataBunch();
			// The entry is added through the bunch; entries whose default setup fails are removed
			// from the bunch and are not set.
			bunch.add(new DataEntry(path), true);
			Iterator<DataEntry> iter = bunch.getEntries().iterator();
			while (iter.hasNext()) {
				DataEntry entry = iter.next();
				try {
					// Country information decides the defaults applied to each entry.
					String countryStr = getDataManager().get(COUNTRY_INFO_PATH);
					TSCountryInformation countryInfo = CountryInfoDataAccessType.instance()
							.translateValueForModel(COUNTRY_INFO_PATH, countryStr);
					DefaultConfigurationHelper.setDefaultsForEntry(countryInfo, entry);
				} catch (TSDataAccessException e) {
					iter.remove();
				}
			}
			// "-d" marks every remaining entry as direct to box before any is set.
			if (command.hasOption("d")) {
				for (DataEntry entry : bunch.getEntries()) {
					entry.setDirectToBox(true);
				}
			}
			try {
				// The first failed set stops the loop, so later entries are not written.
				for (DataEntry entry : bunch.getEntries()) {
					getDataManager().set(entry);
					post(entry.toString());
				}
			} catch (TSDataAccessException e) {
				post(e.getLocalizedMessage());
			}
			bunch = null;
		} else {
			post(commandHelp());
		}
	}

	@Override
	public void cancelCommand() {
		// Cancel only does something while a bunch is being processed; bunch is null again when
		// the command ends.
		if (bunch != null) {
			bunch.cancel();
		}
	}
}
