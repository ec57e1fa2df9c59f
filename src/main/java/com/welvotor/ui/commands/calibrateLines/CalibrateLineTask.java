/*
 * Calibrates one PSTN line in eleven progress steps. It starts an asynchronous measurement command
 * on the system and waits up to 30 seconds for a COMPLETE sequence event that names four remote
 * files. It then downloads those files into a local Temp directory and runs four external analysis
 * programs in sequence to compute coefficients. The coefficient text is converted to bytes and
 * uploaded back to the system. sequenceEvent and onCancel wake the waiting process2 through this
 * object's monitor, and they share the file-name fields and the response flag with it. preProcess
 * creates the Temp directory and postProcess deletes it.
 */
package com.welvotor.ui.commands.calibrateLines;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.AsyncCommandEntry;
import com.welvotor.data.impl.AsyncSequenceObserver;
import com.welvotor.data.impl.FileTransferEntry;
import com.welvotor.data.impl.FtpFileTransferEntry;
import com.welvotor.model.PSTN;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.util.FileHelper;
import com.welvotor.phoenix.util.StreamConsumer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

/**
 * Task to trigger a single line and calculate coefficients.
 * 
 * 
 */
public class CalibrateLineTask extends Task implements AsyncSequenceObserver {
	/**
	 * process2 formats this with {0} as the PSTN id and {1} as the box id, so the line's id
	 * selects the entry.
	 */
	private static final MessageFormat UPLOAD_COEFF_PATH = new MessageFormat(
			"/db/coefficients/box[{1}]/entry[{0}]/file");
	private static final MessageFormat CALIBRATE_PATH = new MessageFormat(
			"/db/PSTN[{0}]/box[{1}]/runMLSAsyncCommand");

	/**
	 * Parsing yields the five fields in order. For example, "COMPLETE: capture1=a capture2=b
	 * config1=c config2=d input=e" gives [a, b, c, d, e], and the last field takes the rest of the
	 * string.
	 */
	private static final MessageFormat RESPONSE_FMT = new MessageFormat(
			"COMPLETE: capture1={0} capture2={1} config1={2} config2={3} input={4}");

	/**
	 * Milliseconds passed to wait.
	 */
	private static final long MAX_CALIBRATION_TIME = 30000L;

	private final CommunicationManager communicationManager;

	private PSTN pstn;

	/**
	 * A relative path under the working directory. All downloads and tool outputs go here, and
	 * postProcess deletes it as a whole.
	 */
	private File TEMP_DIR = new File("Temp");

	/**
	 * Written by sequenceEvent on a successful parse and read by process2 after the wait.
	 */
	private boolean recievedValidResponse;

	private String capture1;

	private String capture2;

	private String config1;

	private String input;

	/**
	 * Appended after process2 whatever status it returns.
	 */
	private Task extraTask = null;

	/**
	 * The denominator for every progressUpdate call.
	 */
	private static final long CALIBRATION_STEPS = 11L;

	/**
	 * Resolved against the working directory by execute.
	 */
	private static final String ANALYZE_COMMAND = "ApplicationFiles\\Exec\\MLSAnalysis.exe";

	private static final String DECONVOLVE_COMMAND = "ApplicationFiles\\Exec\\ImpulseResponseDeconvolution.exe";

	private static final String RATE_DOUBLE_COMMAND = "ApplicationFiles\\Exec\\RateDouble.exe";

	private static final String IMP2COEFF_COMMAND = "ApplicationFiles\\Exec\\ImpulseResponsetoCoefficients.exe";

	/**
	 * Only lines with this prefix are converted into output bytes.
	 */
	private static final String COEFF_LINE_START = "COE=";

	public CalibrateLineTask(PSTN pstn, CommunicationManager communicationManager) {
		super(false, true);
		this.pstn = pstn;
		this.communicationManager = communicationManager;
	}

	@Override
	public String getName() {
		return getMessage("CalibrateLineTask.label") + getMessage(pstn);
	}

	public void setExtraTask(Task extraTask) {
		this.extraTask = extraTask;
	}

	@Override
	public void preProcess() {
		// Does nothing if the directory already exists.
		TEMP_DIR.mkdirs();
	}

	@Override
	public void postProcess() {
		FileHelper.recursiveDeleteFile(TEMP_DIR);
	}

	@Override
	public boolean isFatalOnFailure() {
		return false;
	}

	@Override
	public TaskStatus process() {
		// Because extraTask is appended after the status is known, it still runs after a failure
		// or cancel.
		TaskStatus status = process2();
		if (extraTask != null) {
			appendTask(extraTask);
		}
		return status;
	}

	public TaskStatus process2() {
		appendInfo("CalibrateLineTask.start.label", getMessage(pstn));

		// Prepare parameters.
		Object[] pathArgs = new Object[] { pstn.getPstnId(), pstn.getBoxId() };
		// For example, PSTN 2 on box 1 gives "/db/PSTN[2]/box[1]/runMLSAsyncCommand" and
		// "/db/coefficients/box[1]/entry[2]/file".
		String cmdPath = CALIBRATE_PATH.format(pathArgs);
		String uploadPath = UPLOAD_COEFF_PATH.format(pathArgs);

		File mlsFile = new File(TEMP_DIR, "MLS");
		File configFile1 = new File(TEMP_DIR, "CONFIG");
		File resultFile1 = new File(TEMP_DIR, "REC1");
		File resultFile2 = new File(TEMP_DIR, "REC2");
		File coeffFile = new File(TEMP_DIR, "COEFF");
		File uploadFile = new File(TEMP_DIR, "TSCOEFF");

		long currentProgress = 0L;
		// Reset so that a response from an earlier run cannot count for this one.
		recievedValidResponse = false;
		try {
			// trigger analysis
			appendInfo("CalibrateLineTask.startAsyncCommand.label");
			// Passing this as the observer is what routes the system's sequence events to
			// sequenceEvent.
			getDataManager().execute(new AsyncCommandEntry(cmdPath, this));
			progressUpdate(1L, CALIBRATION_STEPS);
		} catch (TSDataAccessException e) {
			appendError("CalibrateLineTask.startAsyncCommand.error", e, new Object[] { e.getMessage() });
			return TaskStatus.FAILED;
		}

		// Give MAX_CALIBRATION_TIME ms to calibrate the line.
		synchronized (this) {
			try {
				appendInfo("CalibrateLineTask.wait.label");
				// wait releases the monitor, so sequenceEvent and onCancel can enter and
				// notifyAll. If the response arrives before this block starts, the full timeout
				// elapses, but the flag still lets the run continue.
				wait(MAX_CALIBRATION_TIME);
				// currentProgress starts at 0, so this update repeats step 1. The later steps then
				// count up to 9 after the upload.
				progressUpdate(++currentProgress, CALIBRATION_STEPS);
			} catch (InterruptedException e) {
				// This should only happen if we are being canceled.
			}
		}

		// Cancel is checked before the response flag, so a cancel wins even when a response has
		// arrived. The remote command is stopped on every early exit.
		if (isCanceled()) {
			stopAsyncCommand(cmdPath);
			return TaskStatus.CANCELED;
		}
		// No parsed COMPLETE event arrived within the timeout.
		if (!recievedValidResponse) {
			appendError("CalibrateLineTask.timeout.error");
			stopAsyncCommand(cmdPath);
			return TaskStatus.FAILED;
		}

		try {
			// Get files.
			downloadFile(input, mlsFile);
			progressUpdate(++currentProgress, CALIBRATION_STEPS);
			downloadFile(config1, configFile1);
			progressUpdate(++currentProgress, CALIBRATION_STEPS);
			downloadFile(capture1, resultFile1);
			progressUpdate(++currentProgress, CALIBRATION_STEPS);
			downloadFile(capture2, resultFile2);
			progressUpdate(++currentProgress, CALIBRATION_STEPS);
		} catch (TSDataAccessException e) {
			// The remote command is stopped on download failure too, so the system can release its
			// files.
			stopAsyncCommand(cmdPath);
			return TaskStatus.FAILED;
		}
		// Done with files, tell system to clean up.
		stopAsyncCommand(cmdPath);
		// Counts the stop request as a progress step.
		progressUpdate(++currentProgress, CALIBRATION_STEPS);

		// Run coeff.
		try {
			appendInfo("CalibrateLineTask.calculateCoeffs.label");
			// The tools run with TEMP_DIR as their working directory, where they write their
			// fixed-name outputs.
			calcualteCoeffs(mlsFile, configFile1, resultFile1, resultFile2, coeffFile, TEMP_DIR);
			progressUpdate(++currentProgress, CALIBRATION_STEPS);
			convertCoeffForSystem(coeffFile, uploadFile);
			progressUpdate(++currentProgress, CALIBRATION_STEPS);
		} catch (Exception e) {
			appendError("CalibrateLineTask.calculateCoeffs.error", e, new Object[] { e.getMessage() });
			return TaskStatus.FAILED;
		}

		// A second cancel check, so a cancel during the long calculation skips the upload.
		if (isCanceled()) {
			appendInfo("CalibrateLineTask.cancel.label");
			return TaskStatus.CANCELED;
		}

		// Upload to system.
		try {
			appendInfo("CalibrateLineTask.uploadCoeffs.label");
			InputStream in = new FileInputStream(uploadFile);
			getDataManager().upload(new FileTransferEntry(uploadPath, in));
			progressUpdate(++currentProgress, CALIBRATION_STEPS);
		} catch (Exception e) {
			appendError("CalibrateLineTask.uploadCoeffs.error", e, new Object[] { e.getMessage() });
			return TaskStatus.FAILED;
		}

		appendInfo("CalibrateLineTask.finish.label", getMessage(pstn));

		return TaskStatus.DONE;
	}

	private void downloadFile(String remotePath, File localFile) throws TSDataAccessException {
		try {
			// Removes any copy left by an earlier run before downloading.
			localFile.delete();
			appendInfo("CalibrateLineTask.downloadFile.label", remotePath, localFile.getPath());
			getDataManager().download(new FtpFileTransferEntry(remotePath, localFile));
		} catch (TSDataAccessException e) {
			appendError("CalibrateLineTask.downloadFile.error", e, new Object[] { remotePath });
			// Rethrown so process2 stops the remote command and returns FAILED.
			throw e;
		}
	}

	/**
	 * Executing the command path with no observer serves as the stop request. Errors are swallowed
	 * so that cleanup never changes the status being returned.
	 */
	private void stopAsyncCommand(String cmdPath) {
		try {
			appendInfo("CalibrateLineTask.stopAsyncCommand.label");
			getDataManager().execute(new AsyncCommandEntry(cmdPath));
		} catch (TSDataAccessException e) {
		}
	}

	@Override
	protected void onCancel() {
		synchronized (this) {
			appendInfo("CalibrateLineTask.canceling.label");
			// Wakes process2 early; it then sees isCanceled and returns CANCELED.
			notifyAll();
		}
	}

	/**
	 * Parsing and the field writes happen under the monitor that process2 waits on. An event that
	 * does not match RESPONSE_FMT only logs an error and sends no notify, so waiting continues
	 * until another event or the timeout.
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
	 * Each ANALYZE_COMMAND or DECONVOLVE_COMMAND run writes impulse.dat, magnitude.dat and
	 * phase.dat into dir. Each step moves them to unique names before the next run would overwrite
	 * them. Recording 1 and recording 2 are analyzed, their impulses are differenced and
	 * deconvolved, the result is rate-doubled, and coefficients are generated using CONFIG_1.
	 */
	public void calcualteCoeffs(File mls, File config1, File rec1, File rec2, File coeffOutput, File dir)
			throws Exception {

		File IMPULSE_RESULT = new File(dir, "impulse.dat");
		File MAGNITUDE_RESULT = new File(dir, "magnitude.dat");
		File PHASE_RESULT = new File(dir, "phase.dat");

		String MLS = mls.getAbsolutePath();
		String CONFIG_1 = config1.getAbsolutePath();
		String REC_1 = rec1.getAbsolutePath();
		String REC_2 = rec2.getAbsolutePath();
		String COEFF = coeffOutput.getAbsolutePath();

		// Intermediate result files for each step.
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

		// "Analyze Rec1"
		execute(3, dir, ANALYZE_COMMAND, 13, MLS, REC_1);
		// Keeps the first recording's results before the second analysis reuses the same names.
		FileHelper.moveFile(IMPULSE_RESULT, IMPULSE_RESULT_1);
		FileHelper.moveFile(MAGNITUDE_RESULT, MAGNITUDE_RESULT_1);
		FileHelper.moveFile(PHASE_RESULT, PHASE_RESULT_1);

		// "Analyze Rec2"
		execute(3, dir, ANALYZE_COMMAND, 13, MLS, REC_2);
		FileHelper.moveFile(IMPULSE_RESULT, IMPULSE_RESULT_2);
		FileHelper.moveFile(MAGNITUDE_RESULT, MAGNITUDE_RESULT_2);
		FileHelper.moveFile(PHASE_RESULT, PHASE_RESULT_2);

		// "Diff Impulse"
		execute(5, dir, DECONVOLVE_COMMAND, 30, 0, 1, IMPULSE_RESULT_1.getAbsolutePath(), IMPULSE_RESULT_2
				.getAbsolutePath());
		FileHelper.moveFile(IMPULSE_RESULT, IMPULSE_DIFF_RESULT_8KHZ);
		FileHelper.moveFile(MAGNITUDE_RESULT, MAGNITUDE_DIFF_RESULT_8KHZ);
		FileHelper.moveFile(PHASE_RESULT, PHASE_DIFF_RESULT_8KHZ);

		// "Deconvolve Impulse"
		execute(5, dir, DECONVOLVE_COMMAND, 30, 0, 0, IMPULSE_RESULT_1.getAbsolutePath(), IMPULSE_DIFF_RESULT_8KHZ
				.getAbsolutePath());
		FileHelper.moveFile(IMPULSE_RESULT, IMPULSE_DECONV_RESULT_8KHZ);
		FileHelper.moveFile(MAGNITUDE_RESULT, MAGNITUDE_DECONV_RESULT_8KHZ);
		FileHelper.moveFile(PHASE_RESULT, PHASE_DECONV_RESULT_8KHZ);

		// "Resample Impulse"
		execute(2, dir, RATE_DOUBLE_COMMAND, IMPULSE_DECONV_RESULT_8KHZ.getAbsolutePath(), IMPULSE_DECONV_RESULT_16KHZ
				.getAbsolutePath());

		// "Create Coefficients"
		execute(4, dir, IMP2COEFF_COMMAND, 59, CONFIG_1, IMPULSE_DECONV_RESULT_16KHZ.getAbsolutePath(), COEFF);
	}

	/**
	 * Converts each "COE=" line into bytes: the text up to the first ';' is trimmed, split on
	 * commas, and each part is parsed as hex. For example, "COE= 1A,FF;" writes 0x1A and 0xFF.
	 * Each value keeps only its low 8 bits, and spaces after a comma or an empty list make
	 * parseInt throw, which fails the task.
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
					str = str.substring(COEFF_LINE_START.length(), lineEnd);
					str = str.trim();
					String split[] = str.split(",");
					for (String hex : split) {
						Integer value = Integer.parseInt(hex, 16);
						writer.write(value);
					}
				}
			}
			// A zero byte follows all coefficients.
			writer.write(0);

		} finally {
			// Both streams are closed even when parsing throws.
			reader.close();
			writer.close();
		}

	}

	/**
	 * size must equal args.length; one extra slot holds the command. Only the logged string has
	 * quotes around each argument, while the array passes the raw values. The first element is the
	 * absolute path wrapped in quotes.
	 */
	private void execute(int size, File runDir, String command, Object... args) throws Exception {
		Runtime rt = Runtime.getRuntime();
		String[] cmdStringArray = new String[size + 1];

		StringBuilder cmdBuilder = new StringBuilder("\"" + new File(command).getAbsolutePath() + "\"");
		int i = 0;
		cmdStringArray[i++] = cmdBuilder.toString();

		for (Object arg : args) {
			cmdBuilder.append(" \"").append(arg).append("\"");
			cmdStringArray[i++] = arg.toString();
		}

		logger.info("Execute: " + cmdBuilder.toString());
		// A null environment means the child inherits this process's environment. It runs in
		// runDir.
		Process proc = rt.exec(cmdStringArray, null, runDir);

		// any output?
		StreamConsumer stdOut = new StreamConsumer(proc.getInputStream(), System.out);

		// any error message?
		StreamConsumer stdErr = new StreamConsumer(proc.getErrorStream(), System.err);

		// kick them off
		stdOut.start();
		// Draining both streams on their own threads keeps the child from blocking on a full
		// output pipe.
		stdErr.start();

		// Blocks until the tool exits, and any non-zero exit code is thrown as an exception.
		int returnStatus = proc.waitFor();
		logger.info("Command Return Status: " + returnStatus);
		if (returnStatus != 0) {
			throw new Exception("Filed to run command: " + cmdBuilder.toString());
		}
	}

	/**
	 * Fetched on every call, so the task follows the communication manager's current DataManager.
	 */
	private DataManager getDataManager() {
		return communicationManager.getDataManager();
	}

	/**
	 * The line's own text, or its default message when there is none.
	 */
	private String getMessage(MessageSourceResolvable resolvable) {
		// The accessor is looked up from the application services on every call.
		MessageSourceAccessor messages = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
		try {
			return messages.getMessage(resolvable);
		} catch (NoSuchMessageException e) {
			return resolvable.getDefaultMessage();
		}
	}
}
