/*
 * A dialog for choosing one local file and uploading it through the progress machinery inherited
 * from TaskProgressDialog. Browsing stores the chosen file, runs the postBrowse hook and shows the
 * path in a read-only field, shortened in the middle when it is too wide. Load builds tasks from
 * getFileLoadTasks and runs them; preStart disables Load and postDone disposes the dialog. Each
 * FileLoadTask streams the file to dbPath through the DataManager and feeds transfer progress back
 * to its bar. The caller must set the DataManager and dbPath before Load is pressed.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.PhoenixComponentFactory;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.FileTransferMonitor;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.FileTransferEntry;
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
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;

public class AbstractFileLoadingDialog extends TaskProgressDialog {
	
	/**
	 * the button for browsing to a file
	 */
	private AbstractButton browseButton;
	private final JTextField fileNameField = new JTextField();
	private final JLabel messageLabel = new JLabel();
	private File fileToLoad = null;
	protected JLabel promptTextLabel;
	
	private DataManager dataManager;//	THE PATH OF THE FILE ON THE DATABASE
	private String dbPath;
	private FileFilter filter;
	/**
	 * the key to find the user's previous selection of directory to browse
	 */
	private String userSettingsKey = null;
	
	/**
	 * the default directory to start browsing (in the chooser pops)
	 */
	private String defaultFilePath = null;
	
	private String chooserDialogKey = null;
	private String chooserApproveKey = null;
	
	/**
	 * Nothing happens when no file is chosen or the choice is a directory. The tasks are rebuilt
	 * on every execution, so an override of getFileLoadTasks decides what runs.
	 */
	private AbstractCommand loadCommand = new ActionCommand("Button_Load") {

		protected void doExecuteCommand() {
			if(getFileToLoad() != null && !getFileToLoad().isDirectory()){
				setTasks(getFileLoadTasks());
				doRun();
			}
		}
	};
	
	/**
	 * The key names the saved last-used-directory setting that the chooser reads and writes; null
	 * means the directory is not remembered.
	 */
	public AbstractFileLoadingDialog(String title, String userSettingsKey, Component parentComponent){
		this(title, parentComponent);
		//set the user settings key for the file browser
		this.userSettingsKey = userSettingsKey;
	}
	
	public AbstractFileLoadingDialog(String title, Component parentComponent){
		super(title);
		setParentComponent(parentComponent);
		this.setPerTaskProgress(true);
	}
	
	protected boolean fileCheck(){
		return true;
	}
	
	public AbstractCommand getLoadCommand(){
		return loadCommand;
	}
	
	public File getFileToLoad(){
		return fileToLoad;
	}
	
	public void setFileToLoad(File f){
		fileToLoad = f;
	}
	
	public void setDataManager(DataManager dataManager){
		this.dataManager = dataManager;
	}
	
	public void setDbPath(String dbPath){
		this.dbPath = dbPath;
	}
	
	public String getDbPath(){
		return dbPath;
	}
	
	public void setFilter(FileFilter filter){
		this.filter = filter;
	}
	
	/**
	 * @param key the message key for the file chooser's dialog title; set this before the browse
	 * button is built
	 */
	public void setChooserDialogKey(String key) {
		this.chooserDialogKey = key;
	}
	
	/**
	 * @param key the message key for the file chooser's approve button text; set this before the
	 * browse button is built
	 */
	public void setChooserApproveKey(String key) {
		this.chooserApproveKey = key;
	}
	
	public JTextField getFileNameField(){
		return fileNameField;
	}
	
	public JLabel getMessageLabel(){
		return messageLabel;
	}
	
	public void setDefaultFilePath(String defaultFilePath) {
		this.defaultFilePath = defaultFilePath;
	}
	
	/**
	 * Falls back to the CHOOSE_FILE prompt when no file is set, the same text the content pane
	 * starts with.
	 */
	protected void  updateFileName(){
		if(getFileToLoad() == null){
			fileNameField.setText(getMessage("CHOOSE_FILE"));
		}else{
			fileNameField.setText(getDisplayFileName());
		}
	}
	/**
	 * Estimates the characters that fit from the average pixel width of the path, then keeps
	 * firstChars from each end around "...". Example: a 100-char path needing 800 px gives 8 px
	 * per char; a 400 px field fits 50 chars, so firstChars is 22 and the result is 22 + 3 + 22 =
	 * 47 chars.
	 */
	private String getDisplayFileName(){
		String filePath = getFileToLoad().getAbsolutePath();
		int neededLength = getFileNameField().getFontMetrics(getFileNameField().getFont()).stringWidth(filePath);
		
		String file = getFileToLoad().getAbsolutePath();
		
		int availableLength = getFileNameField().getWidth();
		if(neededLength <= availableLength){
			return file;
		}else{
			int c =file.length();
			int charWidth = neededLength / c;
			int numChars = availableLength/charWidth;
			int firstChars = numChars / 2 - 3;
			StringBuilder fileBuilder = new StringBuilder(file.substring(0,firstChars));
			fileBuilder.append("...");
			fileBuilder.append(file.substring(c - firstChars,c));
			return fileBuilder.toString();
		}
	}
	
	/**
	 * The argument is a message key, not display text. Call this only after
	 * createDialogContentPane has placed the label in its panel, because before that the label has
	 * no parent.
	 */
	public void setMessage(String message){
		messageLabel.setText(getMessage(message));
		// The shown dialog is already invalid (its hidden details pane), so the label's own revalidate stops short of
		// the panel, whose layout would keep the label at the size of its empty text; the panel is told itself.
		messageLabel.getParent().revalidate();
	}
	
	/**
	 * Built once and cached, so the settings key, default path and chooser title and approve keys
	 * are read only on the first call, which createDialogContentPane makes. The same chooser is
	 * reused on every click, so the directory the user last browsed stays current while the dialog
	 * is open.
	 */
	protected final AbstractButton getBrowseButton(){
		if (browseButton==null){
			final JFileChooser fileChooser = PhoenixComponentFactory.createFileChooser(userSettingsKey, defaultFilePath);
			//if they provided a message key, crack open the message source to get it
			if(chooserDialogKey != null) {
				fileChooser.setDialogTitle(getMessage(chooserDialogKey));
			}
			if(chooserApproveKey != null) {
				fileChooser.setApproveButtonText(getMessage(chooserApproveKey));
			}
			
			browseButton = getComponentFactory().createButton("Button_Browse");
			browseButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					
					// The filter is applied again on each click, so setFilter still takes effect
					// after the button exists.
					fileChooser.setFileFilter(filter);
					fileChooser.setMultiSelectionEnabled(false);
					// When a settings key was given, the factory's chooser saves the approved
					// file's path under that key.
					int returnVal = fileChooser.showOpenDialog(getParentComponent());
					if (JFileChooser.APPROVE_OPTION == returnVal ){
						setFileToLoad(fileChooser.getSelectedFile());
					}
					// Runs even when the user cancels, and before the field is refreshed, so a
					// subclass can react to the choice or change the file first.
					postBrowse();
					updateFileName();
				}
			});
			browseButton.setOpaque(false);
		}
		return browseButton;
	}
	
	
	protected void postBrowse(){
	}
	
	/**
	 * Row one holds the path field and the browse button, row two the message label, and the
	 * inherited task pane spans the bottom. Its task label and progress panel stay hidden until
	 * doRun shows the progress panel.
	 */
	@Override
	protected JComponent createDialogContentPane(){
		MiGLayoutBuilder layout = new MiGLayoutBuilder("fill");
		
		setResizable(false);
		
		fileNameField.setEditable(false);
		fileNameField.setText(getMessage("CHOOSE_FILE"));
		
		layout.add(fileNameField, "wmin 300, growx");
		layout.add(getBrowseButton(),"alignx right");
		layout.row();
		layout.add(messageLabel);
		layout.row();
		
		JComponent tasks = super.createDialogContentPane();
		this.setTaskLabelVisible(false);
		this.setTaskProgressPanelVisible(false);
		tasks.setBorder(null);
		layout.add(tasks, "span, growx"); 
		
		return layout.getPanel();
	}
	
	/**
	 * Disabling browse stops the file from changing while the tasks that read getFileToLoad are
	 * running.
	 */
	protected void doRun(){
		this.setTaskProgressPanelVisible(true);
		getBrowseButton().setEnabled(false);
		run();
	}

	@Override
	protected String getCancelCommandId(){
		return "Button_Cancel";
	}
	
	@Override
	protected AbstractCommand[] getCommandGroupMembers(){
		return new AbstractCommand[]{getLoadCommand(),getCancelCommand()};
	}
	
	@Override
	protected boolean isButtonFlowY() {
		return false;
	}
	
	@Override
	protected void postDone(){
		dispose();
	}
	
	@Override
	protected void preStart(){
		setCommandEnabled(loadCommand, false);
	}
	
	
	/**
	 * process opens the file, wraps the stream in an entry aimed at dbPath and registers itself as
	 * the entry's monitor so that progress counts reach the task bar. A missing file or a data
	 * access error is logged and yields FAILED. On an upload error, shouldRetry asks the user
	 * through a confirmation dialog and retries only if they confirm.
	 */
	protected class FileLoadTask extends Task implements FileTransferMonitor{
		
		@Override
		public String getName() {
			return null;
		}
		
		@Override
		public TaskStatus process() {
			try {						
				
				FileInputStream in = new FileInputStream(getFileToLoad());
				FileTransferEntry entry = new FileTransferEntry(getDbPath(), in) {
					@Override
					public boolean shouldRetry() {
						GenericConfimationDialog dlg = new GenericConfimationDialog("ERROR", "UPLOAD_FILE_ERROR", new Object[]{""});
						AWTEventThreadHelper.showDialog(dlg);
						return dlg.isConfirmed();
					}
				};
				entry.addMonitor(this);		
				getDataManager().upload(entry);
				return TaskStatus.DONE;
			}catch (FileNotFoundException e) {
				logger.error("FileLoadTask.process()",e);
			} catch (TSDataAccessException exception) {
				logger.error("FileLoadTask.process()",exception);
			}
			return TaskStatus.FAILED;
		}

		@Override
		public void progressUpdate(FileTransferEntry entry, long current, long total) {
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
	
	/**
	 * Returns a single upload task; subclasses can override it to run more or different tasks.
	 */
	protected Task[] getFileLoadTasks(){
		return new Task[]{new FileLoadTask()};
	}

	public DataManager getDataManager() {
		return dataManager;
	}
}
