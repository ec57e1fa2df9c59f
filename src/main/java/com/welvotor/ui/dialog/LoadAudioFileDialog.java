/*
 * Lets the user pick a WAV file, check it, preview it and upload it to a database path through a
 * task. The chooser filter and postBrowse both run the WAV header check, and postBrowse enables
 * the load command only when the recording fits maxFileSize. setDbPath picks the mode: unless the
 * path ends in musicOnHoldFile, it sets the ADPCM conversion filter and a size limit, and
 * getFileLoadTasks then returns the converting task. Playback state in ac and isPlaying is shared
 * by the play and stop handlers, and doRun and onClose stop playback before loading or closing.
 */
package com.welvotor.ui.dialog;

import com.welvotor.data.FileTransferMonitor;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.FileTransferEntry;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.common.audio.ADPCMFilter;
import com.welvotor.phoenix.common.audio.GeneralFilteredInputStream;
import com.welvotor.phoenix.common.audio.InputStreamFilter;
import com.welvotor.phoenix.common.audio.PreDataInputStream;
import com.welvotor.phoenix.common.audio.WelvoTorADPCMHeader;
import com.welvotor.phoenix.common.audio.WelvoTorWavHeader;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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
    private static final String MUSIC_FILES_PATH_KEY = "userSettings/lastMusicOnHoldPath";
    /**
     * Byte limit applied by isValidFileLength once setDbPath selects ADPCM conversion; with
     * conversion it is compared against the filtered stream's available() count, not the WAV data
     * length.
     */
    private static final long MAX_ADPCM_FILE_SIZE = 1200000;
    private final JButton playButton;
    private final JButton stopButton;
    /**
     * Three icons per button, indexed 0 to 2; the constructor uses 0 as the icon and 1 as the
     * rollover, and updateMediaIcons swaps among all three depending on isPlaying.
     */
    private static final ImageIcon[] playSet = {
        new ImageIcon(LoadAudioFileDialog.class.getResource("/images/icons/play_small.png")),
        new ImageIcon(LoadAudioFileDialog.class.getResource("/images/icons/play_blue.png")),
        new ImageIcon(LoadAudioFileDialog.class.getResource("/images/icons/play_gray.png"))
    };
    private static final ImageIcon[] stopSet = {
        new ImageIcon(LoadAudioFileDialog.class.getResource("/images/icons/stop_small.png")),
        new ImageIcon(LoadAudioFileDialog.class.getResource("/images/icons/stop_blue.png")),
        new ImageIcon(LoadAudioFileDialog.class.getResource("/images/icons/stop_gray.png"))
    };
    /**
     * Instantiated on each use by getConversionFilter; null means the file is uploaded as WAV,
     * while non-null selects ConvertingFileLoadTask and measures length on the filtered stream.
     */
    private Class<? extends InputStreamFilter> conversionFilter = null;
    /**
     * Null means no length limit; only setDbPath sets it.
     */
    private Long maxFileSize = null;
    /**
     * Set together with isPlaying in playButtonActionPerformed and cleared together with it in
     * stopPlayer.
     */
    private AudioClip ac = null;
    private boolean isPlaying = false;

    public LoadAudioFileDialog(final String title, final Component parentComponent) {
        super(title, MUSIC_FILES_PATH_KEY, parentComponent);
        // The chooser lists directories plus .wav files whose header validates, so each candidate
        // file's header is read while browsing.
        setFilter(new FileFilter() {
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
        // Only the icon and rollover are set here; the border, listeners and disabled state are
        // applied when createAudioControlsPanel builds the panel.
        playButton = new JButton(playSet[0]);
        playButton.setRolloverIcon(playSet[1]);

        stopButton = new JButton(stopSet[0]);
        stopButton.setRolloverIcon(stopSet[1]);
    }

    /**
     * Places stop and then play side by side in a GridBagLayout, flat and unfocusable, with both
     * disabled; postBrowse enables play once a valid file is chosen.
     */
    protected JPanel createAudioControlsPanel() {
        JPanel audioControlsPanel = getComponentFactory().createPanel(new GridBagLayout());
        audioControlsPanel.setOpaque(false);
        stopButton.setBorder(null);
        stopButton.setContentAreaFilled(false);
        stopButton.setFocusable(false);
        stopButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopButtonActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        audioControlsPanel.add(stopButton, gridBagConstraints);


        playButton.setBorder(null);
        playButton.setContentAreaFilled(false);
        playButton.setFocusable(false);
        playButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                playButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        audioControlsPanel.add(playButton, gridBagConstraints);

        playButton.setEnabled(false);
        stopButton.setEnabled(false);

        return audioControlsPanel;
    }

    /**
     * Lays out the prompt, a non-editable file name field showing a placeholder next to the browse
     * button, the message label, and then the progress panel sharing a row with the audio
     * controls.
     */
    @Override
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

    /**
     * Stops any preview before loading; stopButtonActionPerformed re-enables play only if
     * something was playing, so play is disabled explicitly afterward.
     */
    @Override
    protected void doRun() {
        stopButtonActionPerformed(null);
        playButton.setEnabled(false);
        super.doRun();
    }

    @Override
    protected void onClose() {
        stopButtonActionPerformed(null);
        super.onClose();
    }

    /**
     * Load starts disabled until postBrowse accepts a file.
     */
    @Override
    protected AbstractCommand[] getCommandGroupMembers() {
        getLoadCommand().setEnabled(false);
        return new AbstractCommand[] {
                getLoadCommand(),
                getCancelCommand()
        };
    }

    @Override
    protected void postBrowse() {
        super.postBrowse();
        setMessage(""); //resets the error message to empty
        // The header is re-checked without the extension test, so a file with a valid WAV header
        // and another extension is accepted here. A null file only disables the controls; a
        // rejected file also shows the invalid-file message.
        if (getFileToLoad() == null || !isValid(getFileToLoad(), false)) {
            getLoadCommand().setEnabled(false);
            playButton.setEnabled(false);
            if (getFileToLoad() != null) {
                setMessage("audiofile.invalidFile.error");
            }
        } else {
            // A valid but too long file still enables play, so it can be previewed though not
            // loaded.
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
     * With no limit every file passes. Otherwise the size is the header's data length, or, when
     * conversion applies, available() on the file run through a new conversion filter; with the
     * ADPCM limit of 1200000, a size of 1300000 fails. Any exception while measuring counts as too
     * long.
     */
    private boolean isValidFileLength(File file) {
        if (maxFileSize != null) {
            try {
                WelvoTorWavHeader header = new WelvoTorWavHeader(file);
                long recordingSize = header.getDataLength();
                if (isConversionRequired()) {
                    recordingSize = new GeneralFilteredInputStream(new FileInputStream(getFileToLoad()), getConversionFilter()).available();
                }
                return recordingSize <= maxFileSize;
            } catch (Exception e) {
                logger.error("Could not determine file recording size", e);
                return false;
            }
        } else {
            return true;
        }
    }

    private boolean isValid(File file) {
        return isValid(file, true);
    }

    /**
     * Directories always pass so the chooser can navigate into them. Otherwise the extension is
     * optionally checked case-insensitively, then the header; any exception while parsing is
     * logged at info and means invalid.
     */
    private boolean isValid(File file, boolean checkExtension) {
        if (file.isDirectory()) {
            return true;
        }

        String filePath = file.getAbsolutePath();
        if (checkExtension && !filePath.toLowerCase().endsWith(".wav")) {
            return false;
        }
        try {
            WelvoTorWavHeader header = new WelvoTorWavHeader(file);
            return header.validateWavHeader();
        } catch (Exception e) {
            logger.info("Invalid wav file: " + filePath, e);
            return false;
        }
    }

    /**
     * A path ending in musicOnHoldFile clears the filter; any other path gets ADPCM conversion and
     * the size limit. This must run before browsing and loading, because postBrowse reads
     * maxFileSize and getFileLoadTasks reads conversionFilter.
     */
    @Override
    public void setDbPath(String dbPath) {
        super.setDbPath(dbPath);
        if (dbPath.endsWith("musicOnHoldFile")) {
            conversionFilter = null;
        } else {
            conversionFilter = ADPCMFilter.class;
            maxFileSize = MAX_ADPCM_FILE_SIZE;
        }
    }

    /**
     * Does nothing while playing or when no file is chosen. Builds a file: URL from the absolute
     * path; on a malformed URL it returns with the state untouched. After play() only stop is
     * enabled.
     */
    private void playButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (!isPlaying) {
            if (null == getFileToLoad()) {
                return;
            }
            try {
                ac = Applet.newAudioClip(new java.net.URL("file:" + getFileToLoad().getAbsolutePath()));
            } catch (java.net.MalformedURLException ex) {
                ex.printStackTrace();
                return;
            }
            ac.play();
            isPlaying = true;
            updateMediaIcons();
            playButton.setEnabled(false);
            stopButton.setEnabled(true);
        }
    }

    /**
     * A no-op unless playing, which lets doRun and onClose call it with a null event.
     */
    private void stopButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (isPlaying) {
            stopPlayer();
            updateMediaIcons();
            stopButton.setEnabled(false);
            playButton.setEnabled(true);
        }
    }

    /**
     * Clearing ac means the next play creates a new clip.
     */
    private void stopPlayer() {
        if (ac != null) {
            ac.stop();
            ac = null;
        }
        isPlaying = false;
    }

    /**
     * While playing, play shows icon 1 and stop shows icon 0 with rollover 2; when stopped, play
     * shows 0 with rollover 2 and stop shows 1.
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
     * Always a single task; the converting subclass differs only in how it builds the input
     * stream.
     */
    protected Task[] getFileLoadTasks() {
        if (isConversionRequired()) {
            return new Task[]{
                    new ConvertingFileLoadTask()
            };
        } else {
            return new Task[]{
                    new FileLoadTask()
            };
        }
    }


    private boolean isConversionRequired() {
        return conversionFilter != null;
    }

    /**
     * Creates a new filter through the no-arg constructor on every call and returns null after
     * logging if that fails; callers reach it only when conversionFilter is non-null.
     */
    private InputStreamFilter getConversionFilter() {
        try {
            return conversionFilter.newInstance();
        } catch (Exception e) {
            logger.error("Could not create a instance of " + conversionFilter, e);
            return null;
        }
    }

    /**
     * Uploads the stream from getInputStream to getDbPath() and reports transfer progress as the
     * task's progress; subclasses change only the stream.
     */
    private class FileLoadTask extends Task implements FileTransferMonitor {

        public FileLoadTask() {
        }

        public String getName() {
            return "File Conversion";
        }


        /**
         * A null stream means getInputStream has already reported the error. The cache-clear
         * command runs before the upload, and the stream is closed here only on
         * TSDataAccessException.
         */
        public TaskStatus process() {
            InputStream inputStream = getInputStream();
            try {
                if (inputStream == null) {
                    return TaskStatus.FAILED;
                }

                FileTransferEntry transferEntry = new FileTransferEntry(getDbPath(),
                        inputStream) {

                    // Called on upload failure: shows a confirmation dialog through
                    // AWTEventThreadHelper and retries if the user confirms.
                    @Override
                    public boolean shouldRetry() {
                        GenericConfimationDialog dialog = new GenericConfimationDialog("ERROR", "UPLOAD_FILE_ERROR", new Object[]{""});
                        AWTEventThreadHelper.showDialog(dialog);
                        return dialog.isConfirmed();
                    }


                };
                transferEntry.addMonitor(this);

                getDataManager().execute("/db/System/clearXMLCache");
                getDataManager().upload(transferEntry);
                return TaskStatus.DONE;
            } catch (TSDataAccessException e) {
                logger.error("FileLoadTask.process()", e);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                        logger.error("closing input stream failed", e1);
                    }
                }
                return TaskStatus.FAILED;
            }
        }

        /**
         * Parses the WAV header, opens the file, skips to the header's data offset, and sets the
         * rebuilt header as data read ahead of the audio. Each failure appends an error and
         * returns null, which process turns into FAILED.
         */
        protected InputStream getInputStream() {
            File fileToLoad = getFileToLoad();

            WelvoTorWavHeader header1;
            try {
                appendInfo("audiofile.convert.readheader", fileToLoad);
                header1 = new WelvoTorWavHeader(fileToLoad);
            } catch (Exception e) {
                appendError("audiofile.convert.createHeader.error", e);
                return null;
            }

            try {
                appendInfo("audiofile.convert.writeheader", fileToLoad);
                PreDataInputStream inputStream = new PreDataInputStream(new FileInputStream(fileToLoad));
                inputStream.skip(header1.getDataFileOffset());
                inputStream.setPreData(header1.constructWavHeader());
                return inputStream;
            } catch (IOException e) {
                appendError("audiofile.convert.writeheader.error", e);
                return null;
            }
        }

        /**
         * Ignores the entry and passes bytes sent and total bytes to the task's progress.
         */
        public void progressUpdate(FileTransferEntry entry,
                                   long numBytesTransferred, long totalBytesToTransfer) {
            super.progressUpdate(numBytesTransferred, totalBytesToTransfer);
        }

        /**
         * The remaining monitor callbacks are not used by this task.
         */
        public void start(FileTransferEntry entry) {
        }

        public void cloned(FileTransferEntry entry) {
        }

        public void done(FileTransferEntry entry) {
        }

        public void fail(FileTransferEntry entry) {
        }
    }

    /**
     * Same upload, but the header comes from WelvoTorADPCMHeader and the file bytes pass through a
     * new conversion filter; the offset skip is called on the stream that wraps the filtered
     * input.
     */
    private class ConvertingFileLoadTask extends FileLoadTask {
        protected InputStream getInputStream() {
            File fileToLoad = getFileToLoad();

            WelvoTorADPCMHeader header;
            try {
                appendInfo("audiofile.convert.readheader", fileToLoad);
                header = new WelvoTorADPCMHeader(fileToLoad);
            } catch (Exception e) {
                appendError("audiofile.convert.createHeader.error", e);
                return null;
            }

            try {
                appendInfo("audiofile.convert.writeheader", fileToLoad);
                PreDataInputStream inputStream = new PreDataInputStream(new GeneralFilteredInputStream(new FileInputStream(fileToLoad), getConversionFilter()));
                inputStream.skip(header.getDataFileOffset());
                inputStream.setPreData(header.constructWavHeader());
                return inputStream;
            } catch (IOException e) {
                appendError("audiofile.convert.writeheader.error", e);
                return null;
            }
        }

    }
}
