/*
 * Lets the user pick a file, or shows one given by the caller, and uploads it through a
 * DataManager to the path set by setDbPath, with progress shown for each task. The load command
 * builds its tasks from getFileLoadTasks and runs them. The default task opens the file, wraps it
 * in a FileTransferEntry and registers itself as the monitor, so upload progress feeds the task's
 * progress. The data manager, the db path and a file must be set before loading, and the dialog
 * disposes itself when the run is done.
 */
package com.welvotor.ui.dialog;

import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.data.DataManager;
import com.welvotor.data.FileTransferMonitor;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.FileTransferEntry;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.PhoenixComponentFactory;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;

public class AbstractFileLoadingDialog extends TaskProgressDialog {

	private AbstractButton browseButton;
	private final JTextField fileNameField = new JTextField();
	private final JLabel messageLabel = new JLabel();

	private File fileToLoad = null;

	protected JLabel promptTextLabel;
	private DataManager dataManager;
	
	private String dbPath;
	private FileFilter filter;
	private String userSettingsKey = null;
	private String defaultFilePath = null;
	private String chooserDialogKey = null;
	private String chooserApproveKey = null;
	/**
	 * True when the caller gives the file to load: its name is shown and no other can be browsed
	 * for.
	 */
	private boolean fixedFile = false;
	/**
	 * Does nothing until a file that is not a directory is chosen. It then replaces the task list
	 * with getFileLoadTasks() and starts it through doRun, so subclasses change what loading does
	 * by overriding that method.
	 */
	private	AbstractCommand loadCommand = new ActionCommand("Button_Load") {
		@Override
		protected void doExecuteCommand() {
			if (getFileToLoad() != null && !getFileToLoad().isDirectory()) {
				setTasks(getFileLoadTasks());
				AbstractFileLoadingDialog.this.doRun();
			}
		}
	};

	/**
	 * The user settings key goes to the file chooser factory when the browse button is first
	 * built, so it has to be set at construction.
	 */
	public AbstractFileLoadingDialog(String title, String userSettingsKey, Component parent) {
		this(title, parent);
		this.userSettingsKey = userSettingsKey;
	}

	/**
	 * With fixedFile true and a file set before the content pane is built, only that file's name
	 * is shown and the browse button is hidden.
	 */
	public AbstractFileLoadingDialog(String title, boolean fixedFile, Component parent) {
		this(title, parent);
		this.fixedFile = fixedFile;
	}

	public AbstractFileLoadingDialog(String title, Component parent) {
		super(title);
		setParentComponent(parent);
		// Per-task progress is switched on so that each loading task reports its own progress.
		setPerTaskProgress(true);
	}

	public AbstractCommand getLoadCommand() {
		return loadCommand;
	}

	public File getFileToLoad() {
		return fileToLoad;
	}

	public void setFileToLoad(File initialFile) {
		this.fileToLoad = initialFile;
	}

	/**
	 * Sets the data manager to use
	 *
	 * @param dataManager
	 *            the data manager to use
	 */
	public void setDataManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}

	public String getDbPath() {
		return dbPath;
	}
	
	public void setFilter(FileFilter filter) {
		this.filter = filter;
	}

	public void setChooserDialogKey(String chooserDialogKey) {
		this.chooserDialogKey = chooserDialogKey;
	}

	public void setChooserApproveKey(String chooserApproveKey) {
		this.chooserApproveKey = chooserApproveKey;
	}

	public JTextField getFileNameField() {
		return fileNameField;
	}

	public JLabel getMessageLabel() {
		return messageLabel;
	}

	public void setDefaultFilePath(String defaultFilePath) {
		this.defaultFilePath = defaultFilePath;
	}
	
	protected void updateFileName() {
		// Runs after every browse, approved or not, so the field shows either the prompt or the
		// current file.
		if (getFileToLoad() == null) {
			fileNameField.setText(getMessage("CHOOSE_FILE"));
		} else {
			fileNameField.setText(getDisplayFileName());
		}
	}

	// Place filename in text box, truncate from middle if longer than the text
	// box
	private String getDisplayFileName() {
		String filePath = getFileToLoad().getAbsolutePath();
		int length = getFileNameField().getFontMetrics(getFileNameField().getFont()).stringWidth(filePath);
		String fileName = getFileToLoad().getAbsolutePath();
		int boxWidth = getFileNameField().getWidth();
		// If the whole path fits in the field's current pixel width, it is shown unchanged.
		if (length <= boxWidth) {
			return fileName;
		}
		// The average character width is taken over the whole path, so the fit is approximate. For
		// example, a 100-character path 800 pixels wide in a 300-pixel field gives charWidth 8,
		// nChars 37 and n 15, so the result is the first 15 characters, then "...", then the last
		// 15.
		int charWidth = length / fileName.length();
		int nChars = boxWidth / charWidth;
		int n = nChars / 2 - 3;
		StringBuilder nameBuilder = new StringBuilder(fileName.substring(0, n));
		nameBuilder.append("...");
		nameBuilder.append(fileName.substring(fileName.length() - n, fileName.length()));
		return nameBuilder.toString();
	}

	public void setMessage(String messageKey) {
		messageLabel.setText(getMessage(messageKey));
	}

	/**
	 * Builds the button and its chooser once and caches them. The title key, approve key, user
	 * settings key and default path are read only on this first call, while the filter is applied
	 * again on each click.
	 */
	protected final AbstractButton getBrowseButton() {
		if (browseButton == null) {
			JFileChooser fileChooser = PhoenixComponentFactory.createFileChooser(userSettingsKey, defaultFilePath);
			if (chooserDialogKey != null) {
				fileChooser.setDialogTitle(getMessage(chooserDialogKey));
			}
			if (chooserApproveKey != null) {
				fileChooser.setApproveButtonText(getMessage(chooserApproveKey));
			}

			browseButton = getComponentFactory().createButton("Button_Browse");
			browseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fileChooser.setFileFilter(filter);
					fileChooser.setMultiSelectionEnabled(false);
					int returnVal = fileChooser.showOpenDialog(getParentComponent());
					// Cancelling the chooser keeps the previous file, but postBrowse and the field
					// refresh still run.
					if (JFileChooser.APPROVE_OPTION == returnVal) {
						setFileToLoad(fileChooser.getSelectedFile());
					}
					// Hook for subclasses, called after every browse and before the field text is
					// updated.
					postBrowse();
					updateFileName();
				}
			});
			browseButton.setOpaque(false);
		}
		return browseButton;
	}

	@Override
	protected JComponent createDialogContentPane() {
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fill");
		setResizable(false);

		fileNameField.setEditable(false);
		fileNameField.setText(getMessage("CHOOSE_FILE"));

		builder.add(fileNameField, "wmin 300, growx");
		builder.add(getBrowseButton(), "alignx right");
		// The fixed-file case is checked after the browse button has been added, so the button is
		// built and then hidden. In that case the field shows only the file name, not the full
		// path.
		if (fixedFile && getFileToLoad() != null) {
			fileNameField.setText(getFileToLoad().getName());
			getBrowseButton().setVisible(false);
		}
		builder.row();
		builder.add(messageLabel);
		builder.row();
		// The superclass pane carries the task progress display. Its label and progress panel stay
		// hidden until doRun shows the panel.
		JComponent comp = super.createDialogContentPane();
		setTaskLabelVisible(false);
		setTaskProgressPanelVisible(false);
		comp.setBorder(null);
		builder.add(comp, "span, growx");

		return builder.getPanel();
	}

	protected void doRun() {
		setTaskProgressPanelVisible(true);
		// Browsing is disabled during the run so that the file cannot change while it is being
		// uploaded.
		getBrowseButton().setEnabled(false);
		run();
	}

	protected boolean fileCheck() {
		return true;
	}

	@Override
	protected String getCancelCommandId() {
		return "Button_Cancel";
	}

	@Override
	protected AbstractCommand[] getCommandGroupMembers() {
		return new AbstractCommand[] { getLoadCommand(), getCancelCommand() };
	}

	@Override
	protected boolean isButtonFlowY() {
		return false;
	}

	protected void postBrowse() {
	}

	@Override
	protected void postDone() {
		// Once the run is done, the dialog disposes itself instead of staying open.
		dispose();
	}

	@Override
	protected void preStart() {
		// Load is disabled for the run so that it cannot be started a second time.
		setCommandEnabled(loadCommand, false);
	}

	protected Task[] getFileLoadTasks() {
		return new Task[] { new FileLoadTask() };
	}

	/**
	 * Uploads getFileToLoad() to getDbPath() through getDataManager(). The task is also the
	 * transfer monitor, so byte counts feed its progress. All of the other monitor callbacks do
	 * nothing.
	 */
	protected class FileLoadTask extends Task implements FileTransferMonitor {
		@Override
		public String getName() {
			return null;
		}

		@Override
		public TaskStatus process() {
			try {
				FileInputStream fileStream = new FileInputStream(getFileToLoad());
				FileTransferEntry entry = new FileTransferEntry(getDbPath(), fileStream) {
					// When the upload asks whether to retry, a confirmation dialog is shown
					// through AWTEventThreadHelper, and the user's answer is returned.
					public boolean shouldRetry() {
						GenericConfimationDialog dialog = new GenericConfimationDialog("ERROR", "UPLOAD_FILE_ERROR",
								new Object[] { "" });
						AWTEventThreadHelper.showDialog(dialog);
						return dialog.isConfirmed();
					}
				};
				entry.addMonitor(this);
				getDataManager().upload(entry);
				return TaskStatus.DONE;
			} catch (FileNotFoundException exception) {
				logger.error("FileLoadTask.process()", exception);
			} catch (TSDataAccessException exception) {
				logger.error("FileLoadTask.process()", exception);
			}
			// A missing file or a TSDataAccessException is logged and reported as FAILED. DONE is
			// returned only after upload returns normally.
			return TaskStatus.FAILED;
		}

		public void progressUpdate(FileTransferEntry entry, long current, long total) {
			// Passes the transfer's byte counts to the task, so 512 of 2048 reads as a quarter
			// done.
			super.progressUpdate(current, total);
		}

		@Override
		public void start(FileTransferEntry entry) {
		}

		@Override
		public void cloned(FileTransferEntry entry) {
		}

		@Override
		public void done(FileTransferEntry entry) {
		}

		@Override
		public void fail(FileTransferEntry entry) {
		}
	}

	public DataManager getDataManager() {
		return dataManager;
	}
}
