/*
 * Console command that starts a verify async command for a given PSTN line and box and waits up to
 * 30 seconds for a sequence event naming two remote files. It downloads those files into a local
 * Temp folder, runs an external analysis program on them and moves its magnitude.dat output to the
 * requested path. The calling thread waits on this object's monitor, and sequenceEvent, running as
 * the AsyncSequenceObserver, parses the reply, stores both paths and wakes it. The async command
 * is stopped again after a timeout or after the downloads.
 */
package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.AsyncCommandEntry;
import com.welvotor.phoenix.data.impl.AsyncSequenceObserver;
import com.welvotor.phoenix.data.impl.FtpFileTransferEntry;
import com.welvotor.phoenix.util.FileHelper;
import com.welvotor.phoenix.util.StreamConsumer;

import java.io.File;
import java.text.MessageFormat;

public class VerifyCoeffsConsoleCommand extends ConsoleCommand implements AsyncSequenceObserver {

	public static final String name = "verifycoeffs";
	private static final MessageFormat CALIBRATE_PATH = new MessageFormat("/db/PSTN[{0}]/box[{1}]/verifyMLSAsyncCommand");
	/**
	 * Parsing "COMPLETE: capture=a input=b" yields "a" as the capture path and "b" as the input
	 * path.
	 */
	private static final MessageFormat RESPONSE_FMT = new MessageFormat("COMPLETE: capture={0} input={1}");
	/**
	 * Milliseconds passed to wait in verifyLine.
	 */
	private static final long MAX_CALIBRATION_TIME = 30000;
	private static final String ANALYZE_COMMAND = "ApplicationFiles\\Exec\\MLSAnalysis.exe";
	private CommunicationManager communicationManager;
	/**
	 * Relative to the working directory; created at the start of verifyLine and deleted
	 * recursively when it reaches its end.
	 */
	private File TEMP_DIR = new File("Temp");
	/**
	 * Written only by sequenceEvent while holding this object's lock, and read after the wait to
	 * tell a reply from a timeout.
	 */
	private boolean recievedValidResponse;
	
	private String capture1;
	private String input;
	

	public VerifyCoeffsConsoleCommand(ConsoleDocument doc, CommunicationManager communicationManager) {
		super(doc);
		this.communicationManager = communicationManager;
	}

	@Override
	public String commandHelp() {
		return "Usage: verifycoeffs -line=# -box=# [filePath]\n" 
			 + "    Options: -line pstn line to test\n"
			 + "             -box box to test\n" 
			 + "    filePath: The path to store the result file (default: magnitude.dat)";		
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void notifyCommandEntered(ParsedCommand command) {
		if (!communicationManager.isConnected()) {
			post("Not Connected");
			return;
		}
		// Both options are required and parsed as integers; a non-numeric value throws, and the
		// catch below posts it as a failure.
		if (command.hasOption("line") && command.hasOption("box")) {
			try {
				String resultPath = "magnitude.dat";
				if (command.hasArg(0)) {
					resultPath = command.getArg(0);
				}
				File resultFile = new File(resultPath);
				int line = Integer.parseInt(command.getOptionValue("line"));
				int box = Integer.parseInt(command.getOptionValue("box"));
				verifyLine(line, box, resultFile);
			} catch (Exception e) {
				post("Command failed: "+e.getMessage());
			}
		} else {
			post(commandHelp());
		}
	}

	@Override
	public void tabPressed(String parm, int index) {
		
	}
	
	
	public void verifyLine(int line, int box, File resultFile) {
		TEMP_DIR.mkdirs();
		post("Verify line "+line+" on box "+box);
		Object[] pathArgs = {line, box};
		String cmdPath = CALIBRATE_PATH.format(pathArgs);
		File mlsFile = new File(TEMP_DIR, "MLS");
		File resultFile1 = new File(TEMP_DIR, "REC1");
		// Cleared before starting, so that a reply from an earlier run does not count for this
		// one.
		recievedValidResponse = false;
		try {
			post("Starting async command");
			// Passing this as the observer routes the command's events to sequenceEvent;
			// stopAsyncCommand sends the same path without an observer.
			getDataManager().execute(new AsyncCommandEntry(cmdPath, this));
		} catch (TSDataAccessException e) {
			post("Failed to run command: "+e.getMessage());
			return;
		}
		// wait releases the lock so sequenceEvent can enter, and returns on notifyAll or after 30
		// seconds; an interrupt is treated like a wake-up.
		synchronized(this) {
			try {
				post("Waiting for valid async response");
				wait(MAX_CALIBRATION_TIME);
			} catch (InterruptedException e) {
			}
		}
		if (!recievedValidResponse) {
			post("Async command timed out");		
			stopAsyncCommand(cmdPath);	
			return;
		}
		// Download failures are already posted by downloadFile; the run still stops the command
		// and attempts the calculation.
		try {
			downloadFile(input, mlsFile);
			downloadFile(capture1, resultFile1);
		} catch (TSDataAccessException e) {
		}
		stopAsyncCommand(cmdPath);
		
		try {
			post("Calculating the results");
			calcualteCoeffs(mlsFile, resultFile1, TEMP_DIR, resultFile);
		} catch (Exception e) {
			post("Failed calculating the results: "+e.getMessage());
		}
		// Reached whether or not the calculation succeeded, but not after a timeout or a failed
		// start, which return earlier.
		FileHelper.recursiveDeleteFile(TEMP_DIR);
	}
	
	/**
	 * Deletes any stale local copy first, then posts and rethrows a failed download.
	 */
	private void downloadFile(String remotePath, File localFile) throws TSDataAccessException {
		try {
			localFile.delete();
			post("Downloading "+remotePath+" > "+localFile.getPath());
			getDataManager().download(new FtpFileTransferEntry(remotePath, localFile));
		} catch (TSDataAccessException e) {
			post("Failed to download file "+remotePath+": "+e.getMessage());
			throw e;
		}
	}
	
	private void stopAsyncCommand(String cmdPath) {
		try {
			post("Stop async command");
			getDataManager().execute(new AsyncCommandEntry(cmdPath));
		} catch (TSDataAccessException e) {
		}
	}
	
	@Override
	public void sequenceEvent(AsyncCommandEntry entry, String seqID,
			String seqEventData) {
		post("Recieved async response: "+seqEventData);
		synchronized (this ) {
			try {
				// A reply that does not match the pattern only posts the expected format, leaving
				// the waiter to time out.
				Object[] objs = RESPONSE_FMT.parse(seqEventData);
				capture1 = (String)objs[0];
				input = (String)objs[1];			
				recievedValidResponse = true;
				notifyAll();
			} catch (Exception e) {
				post("Wrong Response Format: "+RESPONSE_FMT.toPattern());
			}
		}
	}
	
	/**
	 * Runs the analysis program in dir with 13 and the two absolute file paths, then moves the
	 * magnitude.dat it leaves in dir to resultFile.
	 */
	public void calcualteCoeffs(File mls, File rec1, File dir, File resultFile) throws Exception {
		File MAGNITUDE_RESULT = new File(dir, "magnitude.dat");
		String MLS = mls.getAbsolutePath();
		String REC_1 = rec1.getAbsolutePath();
		execute(dir, ANALYZE_COMMAND, 13, MLS, REC_1);
		post("Moving results to: "+resultFile.getAbsolutePath());
		FileHelper.moveFile(MAGNITUDE_RESULT, resultFile);
	}
	
	/**
	 * Every part is quoted, e.g. ("a.exe", 13, "x") builds "\"<absolute path>\\a.exe\" \"13\"
	 * \"x\"". Both output streams are drained on their own threads, and a non-zero exit status
	 * throws.
	 */
	private void execute(File runDir, String command, Object ...args) throws Exception {
		Runtime rt = Runtime.getRuntime();
		StringBuilder cmdBuilder = new StringBuilder("\""+new File(command).getAbsolutePath()+"\"");
		for (Object arg : args ) {
			cmdBuilder.append(" \"").append(arg).append("\"");
		}
		post("Execute: "+cmdBuilder.toString());
		Process proc = rt.exec(cmdBuilder.toString(), null, runDir);
		StreamConsumer stdOut = new StreamConsumer(proc.getInputStream(), System.out);
		StreamConsumer stdErr = new StreamConsumer(proc.getErrorStream(), System.err);
		stdOut.start();
		stdErr.start();
		int returnStatus = proc.waitFor();
		post("Command Return Status: "+returnStatus);
		if (returnStatus != 0) {
			throw new Exception("Filed to run command: "+cmdBuilder.toString());
		}
	}

	private DataManager getDataManager() {
		return communicationManager.getDataManager();
	}
	
}
