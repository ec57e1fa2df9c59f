/*
 * Calibrates one telephone line. It starts an asynchronous measurement command on the device,
 * waits until a sequence event names the capture and config files or the wait times out, then
 * downloads those files into a local Temp directory. It runs a chain of external executables to
 * turn them into coefficients, packs those into a byte file and uploads it. process2 waits on the
 * task's own monitor, and sequenceEvent and onCancel wake it; the response fields are written
 * under that monitor. preProcess must create Temp before process runs, and postProcess deletes it
 * with everything inside.
 */
package com.welvotor.phoenix.commands.calibrateLines;

import com.welvotor.phoenix.commands.troubleshootingMenu.telephoneLinesAudio.PSTN;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.AsyncCommandEntry;
import com.welvotor.phoenix.data.impl.AsyncSequenceObserver;
import com.welvotor.phoenix.data.impl.FileTransferEntry;
import com.welvotor.phoenix.data.impl.FtpFileTransferEntry;
import com.welvotor.phoenix.util.FileHelper;
import com.welvotor.phoenix.util.StreamConsumer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;

public class CalibrateLineTask extends Task implements AsyncSequenceObserver {
	/**
	 * Both path formats take the line id as {0} and the box id as {1}; for example, id 3 on box 2
	 * gives "/db/coefficients/box[2]/entry[3]/file" here.
	 */
	private static final MessageFormat UPLOAD_COEFF_PATH = new MessageFormat("/db/coefficients/box[{1}]/entry[{0}]/file");
	private static final MessageFormat CALIBRATE_PATH = new MessageFormat("/db/PSTN[{0}]/box[{1}]/runMLSAsyncCommand");	
	/**
	 * The literal text must match exactly for parse to succeed; for example, "COMPLETE:
	 * capture1=/a capture2=/b config1=/c config2=/d input=/e" yields "/a" through "/e" in order.
	 */
	private static final MessageFormat RESPONSE_FMT = new MessageFormat("COMPLETE: capture1={0} capture2={1} config1={2} config2={3} input={4}");

	/**
	 * Upper bound in milliseconds (30 s) for waiting on the device's response.
	 */
	private static final long MAX_CALIBRATION_TIME = 30000;
	
	private final CommunicationManager communicationManager;
	private PSTN pstn;
	/**
	 * Relative to the process working directory; every intermediate file of one run lives here.
	 */
	private File TEMP_DIR = new File("Temp");
	/**
	 * Set only by sequenceEvent after a successful parse, and reset at the start of each run.
	 */
	private boolean recievedValidResponse;
	private String capture1;
	private String capture2;
	private String config1;
	private String input;
	private Task extraTask = null;
	
	private static final long CALIBRATION_STEPS = 11;
	/**
	 * Relative executable paths are resolved against the working directory in execute.
	 */
	private static final String ANALYZE_COMMAND = "ApplicationFiles\\Exec\\MLSAnalysis.exe";
	private static final String DECONVOLVE_COMMAND = "ApplicationFiles\\Exec\\ImpulseResponseDeconvolution.exe";
	private static final String RATE_DOUBLE_COMMAND = "ApplicationFiles\\Exec\\RateDouble.exe";
	private static final String IMP2COEFF_COMMAND = "ApplicationFiles\\Exec\\ImpulseResponsetoCoefficients.exe";
	/**
	 * Only lines starting with this prefix carry coefficient data in the converter's input.
	 */
	private static final String COEFF_LINE_START = "COE=";
	
	public CalibrateLineTask(PSTN pstn, CommunicationManager communicationManager) {
		super(false, true);
		this.pstn = pstn;
		this.communicationManager = communicationManager;
	}

	public String getName() {
		return getMessage("CalibrateLineTask.label") + pstn.getDisplayValue();
	}
	
	public void setExtraTask(Task extraTask) {
		this.extraTask = extraTask;
	}
	
	public void preProcess() {
		TEMP_DIR.mkdirs();
	}

	public void postProcess() {
		FileHelper.recursiveDeleteFile(TEMP_DIR);
	}

	public boolean isFatalOnFailure() {
		return false;
	}

	/**
	 * Calls process2 first, then queues extraTask whatever the outcome, including FAILED and
	 * CANCELED.
	 */
	public TaskStatus process() {
		TaskStatus status = process2();
		if (extraTask != null) {
			appendTask(extraTask);
		}
		return status;
	}

	public TaskStatus process2() {
		appendInfo("CalibrateLineTask.start.label", pstn.getDisplayValue());

		Object[] pathArgs = { pstn.getId(), pstn.getBoxId()};
		String cmdPath = CALIBRATE_PATH.format(pathArgs);
		String uploadPath = UPLOAD_COEFF_PATH.format(pathArgs);

		File mlsFile = new File(TEMP_DIR, "MLS");
		File configFile1 = new File(TEMP_DIR, "CONFIG");
		File resultFile1 = new File(TEMP_DIR, "REC1");
		File resultFile2 = new File(TEMP_DIR, "REC2");
		File coeffFile = new File(TEMP_DIR, "COEFF");
		File uploadFile = new File(TEMP_DIR, "TSCOEFF");
		
		long currentProgress = 0;
		// Cleared before the command starts so a response from an earlier run cannot pass the
		// check below.
		recievedValidResponse = false;
		try {
			appendInfo("CalibrateLineTask.startAsyncCommand.label");
			// Passing this task as observer routes the device's events to sequenceEvent.
			getDataManager().execute(new AsyncCommandEntry(cmdPath, this));
			progressUpdate(1, CALIBRATION_STEPS);
		} catch (TSDataAccessException e) {
			appendError("CalibrateLineTask.startAsyncCommand.error", e, e.getMessage());
			return TaskStatus.FAILED;
		}

		// wait releases the monitor so sequenceEvent and onCancel can enter. The result is judged
		// afterwards by the cancel and response checks, not by how wait returned. A response that
		// lands before this block is entered still counts, but the wait then lasts the full 30 s.
		synchronized (this) {
			try {
				appendInfo("CalibrateLineTask.wait.label");
				wait(MAX_CALIBRATION_TIME);
				progressUpdate(currentProgress += 1, CALIBRATION_STEPS);
			} catch (InterruptedException e) {
				// ignore
			}
		}

		// Checked before the response flag, so a cancel wins even if a valid response also
		// arrived.
		if (isCanceled()) {
			stopAsyncCommand(cmdPath);
			return TaskStatus.CANCELED;
		}
		
		if (!recievedValidResponse) {
			appendError("CalibrateLineTask.timeout.error");
			stopAsyncCommand(cmdPath);
			return TaskStatus.FAILED;
		} 
		
		// Any failed download has already been logged by downloadFile; the command is still
		// stopped before failing.
		try {
			downloadFile(input, mlsFile);
			progressUpdate(currentProgress += 1, CALIBRATION_STEPS);
			downloadFile(config1, configFile1);
			progressUpdate(currentProgress += 1, CALIBRATION_STEPS);
			downloadFile(capture1, resultFile1);
			progressUpdate(currentProgress += 1, CALIBRATION_STEPS);
			downloadFile(capture2, resultFile2);
			progressUpdate(currentProgress += 1, CALIBRATION_STEPS);
		} catch (TSDataAccessException e) {
			stopAsyncCommand(cmdPath);
			return TaskStatus.FAILED;
		}

		stopAsyncCommand(cmdPath);
		progressUpdate(currentProgress += 1, CALIBRATION_STEPS);
		try {
			appendInfo("CalibrateLineTask.calculateCoeffs.label");
			calcualteCoeffs(mlsFile, configFile1, resultFile1, resultFile2, coeffFile, TEMP_DIR);
			progressUpdate(currentProgress += 1, CALIBRATION_STEPS);
			convertCoeffForSystem(coeffFile, uploadFile);
			progressUpdate(currentProgress += 1, CALIBRATION_STEPS);
		} catch (Exception e) {
			appendError("CalibrateLineTask.calculateCoeffs.error", e, e.getMessage());
			return TaskStatus.FAILED;
		}

		// A second cancel check just before upload; computed coefficients are dropped with Temp in
		// postProcess.
		if (isCanceled()) {
			appendInfo("CalibrateLineTask.cancel.label");
			return TaskStatus.CANCELED;
		}
				
		try {
			appendInfo("CalibrateLineTask.uploadCoeffs.label");
			InputStream in = new FileInputStream(uploadFile);
			getDataManager().upload(new FileTransferEntry(uploadPath, in));
			progressUpdate(currentProgress += 1, CALIBRATION_STEPS);
		} catch (Exception e) {
			appendError("CalibrateLineTask.uploadCoeffs.error", e, e.getMessage());
			return TaskStatus.FAILED;
		}
		
		appendInfo("CalibrateLineTask.finish.label", pstn.getDisplayValue());
		return TaskStatus.DONE;
	}

	private void downloadFile(String remotePath, File localFile)
			throws TSDataAccessException {
		try {
			// Removes any leftover file from an earlier run first; the delete result is ignored.
			localFile.delete();
			appendInfo("CalibrateLineTask.downloadFile.label", remotePath, localFile.getPath());
			getDataManager().download(new FtpFileTransferEntry(remotePath, localFile));
		} catch (TSDataAccessException e) {
			appendError("CalibrateLineTask.downloadFile.error", e, remotePath);
			throw e;
		}
	}
	
	/**
	 * Sends the same path without an observer as the stop request; errors are swallowed so cleanup
	 * never changes the status process2 returns.
	 */
	private void stopAsyncCommand(String cmdPath) {
		try {
			appendInfo("CalibrateLineTask.stopAsyncCommand.label");
			getDataManager().execute(new AsyncCommandEntry(cmdPath));
		} catch (TSDataAccessException e) {
		}	
	}

	/**
	 * Wakes process2 out of its wait so it reaches its cancel check without sitting out the
	 * timeout.
	 */
	protected void onCancel() {
		synchronized (this) {
			appendInfo("CalibrateLineTask.canceling.label");
			notifyAll();
		}
	}

	/**
	 * Event text that does not match RESPONSE_FMT is logged and ignored, so process2 keeps waiting
	 * for another event or the timeout.
	 */
	public void sequenceEvent(AsyncCommandEntry entry, String seqID, String seqEventData) {
		appendInfo("CalibrateLineTask.response.label", seqEventData);
		synchronized (this) {
			try {
				Object[] objs = RESPONSE_FMT.parse(seqEventData);
				capture1 = (String) objs[0];
				capture2 = (String) objs[1];
				config1 = (String) objs[2];
				input = (String) objs[4];
				recievedValidResponse = true;
				notifyAll();
			} catch (Exception e) {
				appendError("CalibrateLineTask.response.error", RESPONSE_FMT.toPattern());
			}
		}
	}

	/**
	 * Every tool run in dir writes impulse.dat, magnitude.dat and phase.dat under those fixed
	 * names, so each run's outputs are renamed before the next run overwrites them. The stages run
	 * in this order: two analyses of the MLS file against each recording, two deconvolution
	 * passes, rate doubling of the impulse, and finally coefficient generation from the config
	 * into coeffOutput. Any non-zero exit from a tool aborts the chain with an exception.
	 */
	public void calcualteCoeffs(File mls, File config1, File rec1, File rec2, File coeffOutput, File dir) throws Exception {		
		File IMPULSE_RESULT = new File(dir, "impulse.dat");
		File MAGNITUDE_RESULT = new File(dir, "magnitude.dat");
		File PHASE_RESULT = new File(dir, "phase.dat");
		
		String MLS = mls.getAbsolutePath();
		String CONFIG_1 = config1.getAbsolutePath();
		String REC_1 = rec1.getAbsolutePath();
		String REC_2 = rec2.getAbsolutePath();
		String COEFF = coeffOutput.getAbsolutePath();
		
		File IMPULSE_RESULT_1 = new File(dir, "impulse1");
		File IMPULSE_RESULT_2 = new File(dir, "impulse2");
		File IMPULSE_DIFF_RESULT_8KHZ = new File(dir, "impulse-diff-8KHz");
		File IMPULSE_DECONV_RESULT_8KHZ = new File(dir, "impulse-deconv-8KHz");
		File IMPULSE_DECONV_RESULT_16KHZ = new File(dir, "impulse-deconv-up16KHz");

		File MAGNITUDE_RESULT_1 = new File(dir, "magnitude1");
		File MAGNITUDE_RESULT_2 = new File(dir, "magnitude2");
		File MAGNITUDE_DIFF_RESULT_8KHZ = new File(dir, "magnitude-diff-8KHz");
		File MAGNITUDE_DECONV_RESULT_8KHZ = new File(dir, "magnitude-deconv-8KHz");

		File PHASE_RESULT_1 = new File(dir, "phase1");
		File PHASE_RESULT_2 = new File(dir, "phase2");
		File PHASE_DIFF_RESULT_8KHZ = new File(dir, "phase-diff-8KHz");
		File PHASE_DECONV_RESULT_8KHZ = new File(dir, "phase-deconv-8KHz");
		
		// Each recording is analysed against the same MLS input.
		execute(dir, ANALYZE_COMMAND, 13, MLS, REC_1);
		FileHelper.moveFile(IMPULSE_RESULT, IMPULSE_RESULT_1);
		FileHelper.moveFile(MAGNITUDE_RESULT, MAGNITUDE_RESULT_1);
		FileHelper.moveFile(PHASE_RESULT, PHASE_RESULT_1);
		
		
		execute(dir, ANALYZE_COMMAND, 13, MLS, REC_2);
		FileHelper.moveFile(IMPULSE_RESULT, IMPULSE_RESULT_2);
		FileHelper.moveFile(MAGNITUDE_RESULT, MAGNITUDE_RESULT_2);
		FileHelper.moveFile(PHASE_RESULT, PHASE_RESULT_2);

		
		// The second analysis's impulse is deconvolved against the first's.
		execute(dir, DECONVOLVE_COMMAND, 30, 0, 1, IMPULSE_RESULT_1.getAbsolutePath(), IMPULSE_RESULT_2.getAbsolutePath());
		FileHelper.moveFile(IMPULSE_RESULT, IMPULSE_DIFF_RESULT_8KHZ);
		FileHelper.moveFile(MAGNITUDE_RESULT, MAGNITUDE_DIFF_RESULT_8KHZ);
		FileHelper.moveFile(PHASE_RESULT, PHASE_DIFF_RESULT_8KHZ);


		// The first impulse is deconvolved with the difference result from the previous step.
		execute(dir, DECONVOLVE_COMMAND, 30, 0, 0, IMPULSE_RESULT_1.getAbsolutePath(), IMPULSE_DIFF_RESULT_8KHZ.getAbsolutePath());
		FileHelper.moveFile(IMPULSE_RESULT, IMPULSE_DECONV_RESULT_8KHZ);
		FileHelper.moveFile(MAGNITUDE_RESULT, MAGNITUDE_DECONV_RESULT_8KHZ);
		FileHelper.moveFile(PHASE_RESULT, PHASE_DECONV_RESULT_8KHZ);
		

		// Only the impulse is rate-doubled; this tool's output is written straight to the named
		// file, so there is nothing to move.
		execute(dir, RATE_DOUBLE_COMMAND, IMPULSE_DECONV_RESULT_8KHZ.getAbsolutePath(), IMPULSE_DECONV_RESULT_16KHZ.getAbsolutePath());
				

		// Coefficients are built from the downloaded config and the rate-doubled impulse.
		execute(dir, IMP2COEFF_COMMAND, 59, CONFIG_1, IMPULSE_DECONV_RESULT_16KHZ.getAbsolutePath(), COEFF);
	}
	
	/**
	 * From each "COE=" line it takes the text up to the first ';' or the end of the line, splits
	 * it on commas and parses each part as hex. write(int) then keeps only the low 8 bits of each
	 * value. For example, "COE= 1A,ff,100;" becomes "1A,ff,100", giving the bytes 0x1A, 0xFF and
	 * 0x00. Only the outer whitespace is trimmed, so "1A, ff" throws NumberFormatException and
	 * process2 reports a calculation failure.
	 */
	private void convertCoeffForSystem(File input, File output) throws Exception {
		output.delete();
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(input)));
		FileOutputStream writer = new FileOutputStream(output);
		
		try {
			String str = "";
			while ((str = reader.readLine()) != null) {
				if (str.startsWith(COEFF_LINE_START)) {
					int lineEnd = str.indexOf(";");
					if (lineEnd == -1) {
						lineEnd = str.length();
					}
					// comma-separated hex values after the prefix, up to an optional ';'
					str = str.substring(COEFF_LINE_START.length(), lineEnd);
					str = str.trim();
					String[] values = str.split(",");
					for (String hex : values) {
						Integer value = Integer.parseInt(hex, 16);
						writer.write(value);
					}
				}
			}
			// The trailing zero is written even when no line matched, which leaves a one-byte
			// file.
			writer.write(0); // trailing zero byte
		} finally {
			reader.close();
			writer.close();
		}
	}
	
	/**
	 * Wraps the absolute executable path and each argument's toString in double quotes. The
	 * process inherits the environment and runs in runDir, so the tools' fixed-name outputs land
	 * there.
	 */
	private void execute(File runDir, String command, Object ... args) throws Exception {
		Runtime rt = Runtime.getRuntime();
		StringBuilder cmdBuilder = new StringBuilder("\"" + (new File(command)).getAbsolutePath() + "\"");
		for (Object arg : args) {
			cmdBuilder.append(" \"").append(arg).append("\"");
		}
		
		logger.info("Execute: " + cmdBuilder.toString());
		Process proc = rt.exec(cmdBuilder.toString(), null, runDir);

		// any output?
		StreamConsumer stdOut = new StreamConsumer(proc.getInputStream(), System.out);
		// any error message?
		StreamConsumer stdErr = new StreamConsumer(proc.getErrorStream(), System.err);
		
		// kick them off
		stdOut.start();
		stdErr.start();
		
		// any error???
		int returnStatus = proc.waitFor();
		logger.info("Command Return Status: " + returnStatus);
		// A non-zero exit becomes an exception that process2 reports as a calculation failure.
		if (returnStatus != 0) {
			throw new Exception("Filed to run command: " + cmdBuilder.toString());
		}
	} 
	
	private DataManager getDataManager() {
		return communicationManager.getDataManager();
	}
}
