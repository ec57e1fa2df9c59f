/*
 * Starts the local FTP server and sends the phone update async command, listing the chosen
 * extensions and how the phones reach the server. The server is left running on success; on any
 * failure here it is stopped and the task reports FAILED.
 */
package com.welvotor.ui.commands.upgradePhoneFirmware;

import com.welvotor.data.DataManager;
import com.welvotor.data.impl.AsyncCommandEntry;
import com.welvotor.data.impl.AsyncSequenceObserver;
import com.welvotor.model.LocalExt;
import com.welvotor.phoenix.common.Task;

import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServer;

public class PrePhoneUpgradeTask extends Task {

	private final DataManager dataManager;
	private final FtpServer server;
	private final List<LocalExt> selected;
	private final List<AsyncSequenceObserver> asyncObservers;

	public PrePhoneUpgradeTask(DataManager dataManager, FtpServer server, List<LocalExt> selected, List<AsyncSequenceObserver> asyncObservers) {
		super(true);
		this.dataManager = dataManager;
		this.server = server;
		this.selected = selected;
		this.asyncObservers = asyncObservers;
	}

	public String getName() {
		return getMessage("PrePhoneUpgradeTask.label");
	}

	public TaskStatus process() {
		try {

			server.start();

			AsyncCommandEntry entry = new AsyncCommandEntry("/db/System/phoneUpdateAsyncCommand");

			Map<String, String> parameters = entry.getParamters();
			// The address is whatever the system reports as its connection IP, sent with port 2121
			// and anonymous FTP credentials.
			parameters.put("address", dataManager.execute("/db/System/ipConfig/reportedConnectionIPCommand"));
			parameters.put("port", String.valueOf(2121));
			parameters.put("username", "anonymous");
			parameters.put("password", "anonymous");
			parameters.put("protocol", "FTP");

			StringBuilder b = new StringBuilder();
			for (LocalExt xt : selected) {
				b.append(xt.getTargetKey()).append(",");
			}
			// Drops the trailing comma, so keys a and b give a,b; an empty selection makes the
			// length negative, which throws and ends in the FAILED branch.
			b.setLength(b.length()-1);
			parameters.put("updateList", b.toString());
			// Observers are attached before execute so they receive the command's sequence events.
			for(AsyncSequenceObserver obs : asyncObservers) {
				entry.addSequenceObserver(obs);
			}
						
			dataManager.execute(entry);				

			return TaskStatus.DONE;
		} catch (Exception e) {
			if (server != null) {
				server.stop();
			}			
			return TaskStatus.FAILED;
		}
	}

}
