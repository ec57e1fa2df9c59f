/*
 * Console command "upload" that sends a local file to a system path through the data manager,
 * choosing an FTP, HTTP or plain transfer entry by option. It first tries a stream-based entry and
 * retries with a file-based one if that throws. A shared monitor posts transfer events to the
 * console. For observed uploads the command thread then sleeps in a loop until cancelCommand
 * clears cmdRunning. It refuses to run when connected to a file or when not connected.
 */
package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.FileTransferMonitor;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.FileTransferEntry;
import com.welvotor.phoenix.data.impl.FtpFileTransferEntry;
import com.welvotor.phoenix.data.impl.HttpFileTransferEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class UploadConsoleCommand extends XPathTabCompleteSupport {

	private CommunicationManager communicationManager;
	public static final String name = "upload";
	/**
	 * Volatile so that a write by cancelCommand, which the dialog calls on Ctrl+C or close, is
	 * seen by the polling loop.
	 */
	public volatile boolean cmdRunning = false;

	public UploadConsoleCommand(ConsoleDocument doc,
			CommunicationManager communicationManager) {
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
		return "Usage: upload SystemURL FilePath\n" 
			 + "    Options: -o observed upload\n"
			 + "             -f ftp transfer\n"
			 + "             -h http transfer\n"
			 + "             -s suppress progress info";
	}

	@Override
	public void notifyCommandEntered(ParsedCommand command) {
		if (communicationManager.isFile()) {
			post("Not supported when connected to a file.");
		} else if (!communicationManager.isConnected()) {
			post("Not Connected");
		} else if (command.hasArgs(2)) {
			// Stored per run in a field, because the monitor reads it for each progress event.
			suppressProgressInfo = command.hasOption("s");
			try {

				FileTransferEntry entry = createEntry(command, true);
				entry.addMonitor(monitor);
				try {
					cmdRunning = true;
					getDataManager().upload(entry);
				} catch (TSDataAccessException e) {
					// The monitor is detached from the failed entry before the file-based entry
					// replaces it.
					entry.removeMonitor(monitor);
					post(e.getLocalizedMessage());
					// Retry using the file instead of a stream
					entry = createEntry(command, false);
					entry.addMonitor(monitor);
					try {
						getDataManager().upload(entry);
					} catch (TSDataAccessException e1) {
						post(e1.getLocalizedMessage());
					}
				}
				// Only observed uploads (-o) wait here; the loop checks every 500 ms, so
				// cancelling takes effect within about half a second, and interruptions are
				// ignored.
				if (entry.isObserveCloneEvents()) {
					post("CRTL-C to stop");
					while(cmdRunning) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e2) {
						}
					}
				}		
				// Detaching here stops the shared monitor from posting for this entry once the
				// command returns.
				entry.removeMonitor(monitor);		
			} catch (FileNotFoundException e) {
				post(e.getLocalizedMessage());
			}
		} else {
			post(commandHelp());
		}
		// Reset on every path, including usage, errors and a missing file.
		cmdRunning = false;
	}

	/**
	 * -f takes precedence over -h when both are given; the stream variant opens the file
	 * immediately and throws FileNotFoundException if it is missing. For example, "upload -f
	 * /sys/a data.bin" gives an unobserved FtpFileTransferEntry reading data.bin.
	 */
	private FileTransferEntry createEntry(ParsedCommand command, boolean useStream) throws FileNotFoundException {
		String xpath = command.getArg(0);
		String filePath = command.getArg(1);
		File file = new File(filePath);
		
		if (useStream) {
			if (command.hasOption("f")) {
				return new FtpFileTransferEntry(xpath, new FileInputStream(file),
						command.hasOption("o"));
			} else if (command.hasOption("h")) {
				return new HttpFileTransferEntry(xpath, new FileInputStream(file),
						command.hasOption("o"));
			}
			return new FileTransferEntry(xpath, new FileInputStream(file),
					command.hasOption("o"));
			
		} else {
			if (command.hasOption("f")) {
				return new FtpFileTransferEntry(xpath, file,
						command.hasOption("o"));
			} else if (command.hasOption("h")) {
				return new HttpFileTransferEntry(xpath, file,
						command.hasOption("o"));
			}
			return new FileTransferEntry(xpath, file,
					command.hasOption("o"));
		}
	}



	@Override
	public void cancelCommand() {
		cmdRunning = false;
	}
	
	/**
	 * Read by the monitor's progressUpdate and set at the start of each run.
	 */
	private boolean suppressProgressInfo = false;
	
	private FileTransferMonitor monitor = new FileTransferMonitor() {

		@Override
		public void done(FileTransferEntry entry) {
			post("File Transfer Complete");
		}

		@Override
		public void fail(FileTransferEntry entry) {
			post("File Transfer Failed");
		}

		@Override
		public void progressUpdate(FileTransferEntry entry,
				long current, long total) {
			if (!suppressProgressInfo)
				post("File Progress: " + current + " / " + total);
		}

		@Override
		public void start(FileTransferEntry entry) {
			post("File Transfer Started");
		}		
		
		@Override
		public void cloned(FileTransferEntry entry) {
			post("File Cloned");
		}
	};
}
