/*
 * Lets the user pick a WAV file, checks its header and, for some destinations, its size after
 * conversion, previews it through an applet audio clip, and uploads it to a database path. The
 * chooser filter and postBrowse both validate the WAV header, while setDbPath decides whether
 * uploads pass through an ADPCM conversion filter and whether a size cap applies. When loading
 * runs, getFileLoadTasks picks a plain or converting task. Each task builds a stream that skips
 * the file's own header and puts a newly constructed header in front, then hands it to the data
 * manager for upload. Playback state lives in isPlaying and ac, and starting a load or closing the
 * dialog stops playback first.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.audio.ADPCMFilter;
import com.welvotor.phoenix.common.audio.GeneralFilteredInputStream;
import com.welvotor.phoenix.common.audio.InputStreamFilter;
import com.welvotor.phoenix.common.audio.PreDataInputStream;
import com.welvotor.phoenix.common.audio.WelvoTorADPCMHeader;
import com.welvotor.phoenix.common.audio.WelvoTorWavHeader;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.data.FileTransferMonitor;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.FileTransferEntry;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;

public class LoadAudioFileDialog extends AbstractFileLoadingDialog {

	private static Log logger = LogFactory.getLog(LoadAudioFileDialog.class);

	/**
	 * Passed to the base dialog as the settings key for this dialog's file path.
	 */
	private static final String MUSIC_FILES_PATH_KEY = "userSettings/lastMusicOnHoldPath"; //$NON-NLS-1$

	/**
	 * Cap on the recording size that isValidFileLength applies once setDbPath selects ADPCM
	 * conversion.
	 */
	private static final long MAX_ADPCM_FILE_SIZE = 1200000;

	private final JButton playButton;
	private final JButton stopButton;
	/**
	 * Index 0 is the plain icon, 1 the blue icon and 2 the gray icon; updateMediaIcons swaps
	 * between them as playback starts and stops.
	 */
	private static final ImageIcon[] playSet = {
		new ImageIcon(LoadAudioFileDialog.class.getResource("/images/icons/play_small.png")),
		new ImageIcon(LoadAudioFileDialog.class.getResource("/images/icons/play_blue.png")),
		new ImageIcon(LoadAudioFileDialog.class.getResource("/images/icons/play_gray.png")),
	};
	private static final ImageIcon[] stopSet = {
		new ImageIcon(LoadAudioFileDialog.class.getResource("/images/icons/stop_small.png")),
		new ImageIcon(LoadAudioFileDialog.class.getResource("/images/icons/stop_blue.png")),
		new ImageIcon(LoadAudioFileDialog.class.getResource("/images/icons/stop_gray.png")),
	};

	/**
	 * Null means the WAV data is uploaded unconverted; otherwise this filter class is instantiated
	 * again for each stream through getConversionFilter.
	 */
	private Class<? extends InputStreamFilter> conversionFilter = null;
	/**
	 * Null means no size check; it is set only together with the ADPCM filter in setDbPath.
	 */
	private Long maxFileSize = null;

	/**
	 * The current preview clip and the playing flag; stopPlayer clears both together.
	 */
	private AudioClip ac = null;
	private boolean isPlaying = false;

    public LoadAudioFileDialog(String title, Component parent) {
    	super(title, MUSIC_FILES_PATH_KEY, parent);
    	// The chooser accepts only files with a .wav extension whose header validates; directories
    	// always pass so the user can move between folders.
    	setFilter(new FileFilter() {

			@Override
			public boolean accept(File file) {
				return isValid(file);
			}

			@Override
			public String getDescription() {
				StringBuilder builder = new StringBuilder(getMessage("TS_AUDIO_FILE"));
				builder.append(" (*.WAV)");
				return builder.toString();
			}
    	});
    	// The buttons are created here because they are final and are used by postBrowse, doRun
    	// and onClose; createAudioControlsPanel only styles and wires them.
    	playButton = new JButton(playSet[0]);
    	playButton.setRolloverIcon(playSet[1]);
    	stopButton = new JButton(stopSet[0]);
    	stopButton.setRolloverIcon(stopSet[1]);
    }

    protected JPanel createAudioControlsPanel() {
    	JPanel audioControlsPanel = getComponentFactory().createPanel(new GridBagLayout());
    	audioControlsPanel.setOpaque(false);
    	stopButton.setBorder(null);
    	stopButton.setContentAreaFilled(false);
    	stopButton.setFocusable(false);
    	stopButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				stopButtonActionPerformed(evt);
			}
		});
    	GridBagConstraints gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.insets = new Insets(2,2,2,2);
    	audioControlsPanel.add(stopButton, gridBagConstraints);
    	playButton.setBorder(null);
    	playButton.setContentAreaFilled(false);
    	playButton.setFocusable(false);
    	playButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				playButtonActionPerformed(evt);
			}
		});
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.insets = new Insets(2,2,2,2);
    	audioControlsPanel.add(playButton, gridBagConstraints);

    	// Both buttons start disabled; postBrowse enables play once a file with a valid header is
    	// chosen.
    	playButton.setEnabled(false);
		this.stopButton.setEnabled(false);

    	return audioControlsPanel;
    }

	/**
	 * The layout has two columns and the first grows. The prompt spans the full width, then come
	 * the read-only file name field beside the browse button, the message label, the progress
	 * panel and the play and stop controls.
	 */
	protected JComponent createDialogContentPane() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("gapx 10, fill", "[grow][]");
		setResizable(false);
		promptTextLabel = FormHelper.createHTMLLabel(getMessage("AUDIO_FILE_TEXT"), 425);
		builder.add(promptTextLabel, "span, growx");
		builder.row("10");
		getFileNameField().setEditable(false);
		getFileNameField().setText(getMessage("CHOOSE_FILE"));
		builder.add(getFileNameField(), "wmin 300, growx");
		builder.add(getBrowseButton(), "alignx right");
		builder.row();
		builder.add(getMessageLabel());
		builder.row();
		getTaskProgressPanel().initComponents(null);
		builder.add(getTaskProgressPanel(), "growx");
		setTaskLabelVisible(false);
		builder.add(createAudioControlsPanel());
		return builder.getPanel();
	}

	@Override
	protected void doRun() {
		// Playback is stopped before the load runs, and play stays disabled while it runs.
		stopButtonActionPerformed(null);
		playButton.setEnabled(false);
		super.doRun();
	}

	@Override
	protected void onClose() {
		// Passing null works because the stop handler never reads its event.
		stopButtonActionPerformed(null);
		super.onClose();
	}

	@Override
	protected AbstractCommand[] getCommandGroupMembers() {
		// Load stays disabled until postBrowse accepts a file.
		getLoadCommand().setEnabled(false);
		return new AbstractCommand[] { getLoadCommand(), getCancelCommand() };
	}

	@Override
	protected void postBrowse() {
		super.postBrowse();
		setMessage("");
		// The extension test is skipped here. An invalid choice disables both load and play. A
		// valid header with an oversized recording still enables play so the user can preview it,
		// but load stays off. For example, under the ADPCM cap a converted size of 1300000 fails
		// 1300000 <= 1200000.
		if (getFileToLoad() == null || !isValid(getFileToLoad(), false)) {
			getLoadCommand().setEnabled(false);
			playButton.setEnabled(false);
			if (getFileToLoad() != null) {
				setMessage("audiofile.invalidFile.error");
			}
		} else {
			if (isValidFileLength(getFileToLoad())) {
				getLoadCommand().setEnabled(true);
			} else {
				getLoadCommand().setEnabled(false);
				setMessage("audiofile.fileLength.error");
			}
			playButton.setEnabled(true);
		}
	}

	/**
	 * Without a cap, any length passes. With a cap, the size comes from the header's data length
	 * or, when conversion is on, from available() on the filtered stream of the file. Any
	 * exception is logged and makes the result false.
	 */
	private boolean isValidFileLength(File file) {
		boolean validFileLength = false;
		if (maxFileSize != null) {
			InputStream in = null;
			try {
				WelvoTorWavHeader header = new WelvoTorWavHeader(file);
				long recordingSize = header.getDataLength();
				if (isConversionRequired()) {
					in = new GeneralFilteredInputStream(new FileInputStream(getFileToLoad()), getConversionFilter());
					recordingSize = in.available();
				}
				validFileLength = recordingSize <= maxFileSize;
			} catch (Exception e) {
				logger.error("Could not determine file recording size", e);
			} finally {
				try {
					// Any failure while closing is ignored, so the computed result is kept.
					in.close();
				} catch (Exception e1) {
					// ignore
				}
			}
		} else {
			validFileLength = true;
		}
		return validFileLength;
	}

	private boolean isValid(File file) {
		return isValid(file, true);
	}

	/**
	 * Directories are always valid. A file is read through WelvoTorWavHeader and is valid only if
	 * validateWavHeader returns true; any exception is logged at info level and counts as invalid.
	 * Passing false skips the .wav extension test.
	 */
	private boolean isValid(File file, boolean checkExtension) {
		boolean isValid = false;
		if (file.isDirectory()) {
			isValid = true;
		} else {
			String filePath = file.getAbsolutePath();
			if (!checkExtension || filePath.toLowerCase().endsWith(".wav")) {
				try {
					WelvoTorWavHeader header = new WelvoTorWavHeader(file);
					isValid = header.validateWavHeader(); 
				} catch (Exception e) {
					logger.info("Invalid wav file: " + filePath, e);
				}
			}
		}
		return isValid;
	}

	@Override
	public void setDbPath(String dbPath) {
		super.setDbPath(dbPath);
		// A path ending in musicOnHoldFile uploads the WAV data unconverted; any other path
		// converts through ADPCMFilter and sets MAX_ADPCM_FILE_SIZE as the cap.
		if (dbPath.endsWith("musicOnHoldFile")) {
			conversionFilter = null;
		} else {
			conversionFilter = ADPCMFilter.class;
			maxFileSize = MAX_ADPCM_FILE_SIZE;
		}
	}
	
	private void playButtonActionPerformed(ActionEvent evt) {
    	// Nothing happens while a clip is already playing or when no file is chosen. The clip is
    	// loaded from a file: URL built from the absolute path; a malformed URL is printed and
    	// leaves the state unchanged.
    	if (!isPlaying) {
    		if (null == getFileToLoad()) {
    			return;
    		}
    		try {
    			ac = Applet.newAudioClip(new URL("file:"+getFileToLoad().getAbsolutePath()));
    		} catch (MalformedURLException ex) {
    			ex.printStackTrace();
    			return;
    		}
    		// The state changes only after play has been called, and afterwards only stop is
    		// enabled.
    		ac.play();
    		isPlaying = true;
    		updateMediaIcons();
    		playButton.setEnabled(false);
    		stopButton.setEnabled(true);
    	}
    }

    private void stopButtonActionPerformed(ActionEvent evt) {
    	if (isPlaying) {
    		stopPlayer();
    		updateMediaIcons();
    		stopButton.setEnabled(false);
    		playButton.setEnabled(true);
    	}
    }

    private void stopPlayer() {
    	if (ac != null) {
    		ac.stop();
    		ac = null;
    	}
    	isPlaying = false;
    }

    /**
     * While playing, play shows blue and stop shows plain with a gray rollover. When idle, play
     * shows plain with a gray rollover and stop shows blue.
     */
    private void updateMediaIcons() {
    	if (isPlaying) {
    		playButton.setIcon(playSet[1]);
    		stopButton.setIcon(stopSet[0]);
    		playButton.setRolloverIcon(playSet[1]);
    		stopButton.setRolloverIcon(stopSet[2]);
    	} else {
    		playButton.setIcon(playSet[0]);
    		stopButton.setIcon(stopSet[1]);
    		playButton.setRolloverIcon(playSet[2]);
    		stopButton.setRolloverIcon(stopSet[1]);
    	}
    }

    /**
     * Exactly one task is returned; the converting variant is chosen when setDbPath has set a
     * filter.
     */
    @Override
    protected Task[] getFileLoadTasks() {
    	Task[] tasks;
    	if (isConversionRequired()) {
    		tasks = new Task[] { new ConvertingFileLoadTask() };
    	} else {
    		tasks = new Task[] { new FileLoadTask() };
    	}
    	return tasks;
    }

    private boolean isConversionRequired() {
    	return conversionFilter != null;
    }

    /**
     * Builds a new filter instance on each call, so each stream gets its own filter. If
     * instantiation fails, the error is logged and null is returned.
     */
    private InputStreamFilter getConversionFilter() {
    	InputStreamFilter filter = null;
    	try {
    		filter = conversionFilter.newInstance();
    	} catch (Exception e) {
    		logger.error("Could not create a instance of " + conversionFilter, e);
    	}
    	return filter;
    }

    /**
     * Uploads the stream from getInputStream to getDbPath through the data manager and passes
     * transfer progress on to the task. It returns DONE once upload returns, and FAILED when no
     * stream could be built or a TSDataAccessException is thrown.
     */
    private class FileLoadTask extends Task implements FileTransferMonitor {

		@Override
		public String getName() {
			return "File Conversion";
		}

		@Override
		public TaskStatus process() {
			TaskStatus status = TaskStatus.FAILED;
			try {
				InputStream inputStream = getInputStream();
				if (inputStream != null) {
					FileTransferEntry entry = new FileTransferEntry(getDbPath(), inputStream){

						@Override
						public boolean shouldRetry() {
							// On an upload error the user is asked whether to retry. The dialog is
							// shown through AWTEventThreadHelper, and the user's answer decides
							// the retry.
							GenericConfimationDialog dialog = new GenericConfimationDialog("ERROR", "UPLOAD_FILE_ERROR", new Object[] {""});
							AWTEventThreadHelper.showDialog(dialog);
							return dialog.isConfirmed();
						}
					};
					entry.addMonitor(this);
					getDataManager().upload(entry);
					status = TaskStatus.DONE;
				}
			} catch (TSDataAccessException tsdaEx) {
				logger.error("FileLoadTask.process()", tsdaEx);
			}
			return status;
		}

		/**
		 * The file stream is advanced by the header's data offset, then the header from
		 * constructWavHeader is set as pre-data. The uploaded stream is therefore the rebuilt
		 * header followed by the samples. Header or stream errors are reported through appendError
		 * and return null, which process treats as failure.
		 */
		protected InputStream getInputStream() {
			WelvoTorWavHeader header;
			File fileToLoad = getFileToLoad();
			try {
				appendInfo("audiofile.convert.readheader", fileToLoad);
				header = new WelvoTorWavHeader(fileToLoad);
			} catch (Exception e) {
				appendError("audiofile.convert.createHeader.error", e);
				return null;
			}
			try {
				appendInfo("audiofile.convert.writeheader", fileToLoad);
				PreDataInputStream in = new PreDataInputStream(new FileInputStream(fileToLoad));
				in.skip(header.getDataFileOffset());
				in.setPreData(header.constructWavHeader());
				return in;
			} catch (IOException ioEx) {
				appendError("audiofile.convert.writeheader.error", ioEx);
			}

			return null;
		}

		@Override
		public void cloned(FileTransferEntry entry) {
			//no op
		}

		@Override
		public void done(FileTransferEntry entry) {
			//no op
		}

		@Override
		public void fail(FileTransferEntry entry) {
			//no op
		}

		/**
		 * This is the only monitor callback that acts: it hands the current and total counts to
		 * the Task progress update.
		 */
		@Override
		public void progressUpdate(FileTransferEntry entry, long current, long total) {
			super.progressUpdate(current, total);
		}

		@Override
		public void start(FileTransferEntry entry) {
			//no op
		}
		
	}
    
    /**
     * Follows the same flow as the parent but reads the header as ADPCM. It skips within the
     * filtered stream, so the offset counts converted output rather than raw file bytes.
     */
    private class ConvertingFileLoadTask extends FileLoadTask {

		@Override
		protected InputStream getInputStream() {
			WelvoTorADPCMHeader header;
			File fileToLoad = getFileToLoad();
			
			try {
				appendInfo("audiofile.convert.readheader", fileToLoad);
				header = new WelvoTorADPCMHeader(fileToLoad);
			} catch (Exception e) {
				appendError("audiofile.convert.createHeader.error", e);
				return null;
			}
			try {
				appendInfo("audiofile.convert.writeheader", fileToLoad);
				PreDataInputStream in = new PreDataInputStream(new GeneralFilteredInputStream(new FileInputStream(fileToLoad), getConversionFilter()));
				in.skip(header.getDataFileOffset());
				in.setPreData(header.constructWavHeader());
				return in;
			} catch (IOException ioEx) {
				appendError("audiofile.convert.writeheader.error", ioEx);
			}
			return null;
		}
    	
    }

}
