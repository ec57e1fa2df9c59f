/*
 * Lists the active local extensions and, when finished, upgrades the firmware of the selected
 * phones. Finishing asks for a folder, builds an FTP server whose anonymous user's home is that
 * folder, then runs tasks in a progress dialog. The pre-upgrade task gets the server, the selected
 * extensions and the upgrade tasks as observers; one upgrade task follows per extension; the
 * post-upgrade task gets the server and the upgrade tasks. onFinish returns false when nothing is
 * selected, the folder chooser is cancelled or the server can't be built; then no task runs.
 */
package com.welvotor.ui.commands.upgradePhoneFirmware;

import com.welvotor.data.DataManager;
import com.welvotor.data.impl.AsyncSequenceObserver;
import com.welvotor.model.LocalExt;
import com.welvotor.phoenix.common.Task;
import com.welvotor.phoenix.common.ui.TaskProgressDialog;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.support.MiGLayoutBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.springframework.richclient.dialog.ApplicationDialog;

/**
 * Lets the user pick the phones of active local extensions and the folder with their firmware,
 * then serves that folder over FTP (port 2121, anonymous) while the phones upgrade.
 */
public class UpgradePhoneFirmwareDialog extends ApplicationDialog {

	private static final int FTP_PORT = 2121;

	private final UpgradePhoneFirmwareCommand command;
	/**
	 * Backed by a DefaultListModel so the content pane can add extensions to it.
	 */
	private final JList extList = new JList(new DefaultListModel());

	public UpgradePhoneFirmwareDialog(UpgradePhoneFirmwareCommand command) {
		this.command = command;
	}

	@Override
	protected JComponent createDialogContentPane() {
		setTitle(getMessage("UpgradePhoneFirmwareDialog.title"));
		DefaultListModel model = (DefaultListModel) extList.getModel();
		// Only active extensions are added, so every selected value is a LocalExt.
		for (LocalExt ext : command.getDb().getAllLocalExts()) {
			if (ext.isActive()) {
				model.addElement(ext);
			}
		}
		extList.setCellRenderer(new TranslatedListRenderer());
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fill");
		builder.add(getComponentFactory().createLabel("UpgradePhoneFirmwareDialog.label"));
		builder.row();
		builder.add(new JScrollPane(extList), "grow, hmin 200, wmin 300");
		return builder.getPanel();
	}

	@Override
	protected boolean onFinish() {
		List<LocalExt> selected = new ArrayList<LocalExt>();
		for (Object ext : extList.getSelectedValues()) {
			selected.add((LocalExt) ext);
		}
		if (selected.isEmpty()) {
			return false;
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Cancelling the folder choice returns before any server is built.
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		FtpServer server;
		try {
			server = createServer(chooser.getSelectedFile());
		} catch (FtpException e) {
			logger.error("Failed to set up the firmware FTP server", e);
			return false;
		}
		DataManager dataManager = command.getDataManager();
		List<Task> upgradeTasks = new ArrayList<Task>();
		List<AsyncSequenceObserver> observers = new ArrayList<AsyncSequenceObserver>();
		for (LocalExt ext : selected) {
			UpgradePhoneFirmwareTask task = new UpgradePhoneFirmwareTask(ext);
			upgradeTasks.add(task);
			// The same task object goes into both lists, as a task to run and as an observer for
			// the pre-upgrade task.
			observers.add(task);
		}
		List<Task> tasks = new ArrayList<Task>();
		// Order matters: the pre-upgrade task runs first, then every upgrade, then the
		// post-upgrade task.
		tasks.add(new PrePhoneUpgradeTask(dataManager, server, selected, observers));
		tasks.addAll(upgradeTasks);
		tasks.add(new PostPhoneUpgradeTask(dataManager, server, upgradeTasks));
		new TaskProgressDialog("UpgradePhoneFirmwareDialog.title", tasks).showAndRun();
		return true;
	}

	/**
	 * Sets up one listener named "default" on FTP_PORT and saves an anonymous user whose home is
	 * the folder; the server is returned without being started.
	 */
	private static FtpServer createServer(File firmwareFolder) throws FtpException {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setPort(FTP_PORT);
		serverFactory.addListener("default", listenerFactory.createListener());
		BaseUser user = new BaseUser();
		user.setName("anonymous");
		user.setHomeDirectory(firmwareFolder.getAbsolutePath());
		serverFactory.getUserManager().save(user);
		return serverFactory.createServer();
	}
}
