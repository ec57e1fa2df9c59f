/*
 * Shows a dialog for a new template and, on Finish, creates the template file on a background
 * thread. The dialog's HardwareSetupForm edits a TemplateInfo, and Finish stays disabled until at
 * least one unit is not NONE. onFinish commits the form, swaps the buttons for a progress bar and
 * starts a thread. The thread copies the bundled start file to the chosen path, connects to it,
 * writes the unit settings through TemplateInfoLoader and commits them. Side effects are switched
 * off during the file work and switched back on in a finally block.
 */
package com.welvotor.phoenix.commands.fileMenu.newTemplate;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.FileDataManagerImpl;
import com.welvotor.phoenix.data.sideEffects.SideEffectManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.form.AbstractForm;

public class NewTemplateCommand extends PhoenixCommand {
		static Log logger = LogFactory.getLog(NewTemplateCommand.class);
		/**
		 * Path of the bundled start file, relative to the working directory. It is copied under
		 * the new name and is not itself changed.
		 */
		public static final String NEW_TEMPLATE_FILE = "ApplicationFiles/Data/newDefConfigFile.tsd";
		
		/**
		 * Injected through the setter. It must be set before Finish runs, because the worker
		 * thread calls it directly.
		 */
		private SideEffectManager sideEffectManager;
		
		@Override
		protected void doExecuteCommand() {
			ApplicationDialog dlg = new ApplicationDialog() {
				
				{
					setTitle(getMessage("NewTemplateDialog.title"));
					setResizable(false);
				}

				AbstractForm form;
				TemplateInfo info = new TemplateInfo();
				
				@Override
				protected JComponent createDialogContentPane() {
					form = new HardwareSetupForm(info);
					// All four units start as NONE, so Finish begins disabled.
					getFinishCommand().setEnabled(false);
					PropertyChangeListener listener = new PropertyChangeListener() {
						
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							// Recomputed on each unit change: Finish is disabled, then re-enabled
							// at the first unit that is not NONE. For example, units {NONE,
							// HW_244vs, NONE, NONE} re-enable it at index 1.
							getFinishCommand().setEnabled(false);
							for(int i=0;i<info.getUnit().length;i++) {
								if(form.getValue("unit["+i+"]") != UnitType.NONE) {
									getFinishCommand().setEnabled(true);
									break;
								}
							}
						}
					};
					for(int i=0;i<info.getUnit().length;i++) {
						form.getValueModel("unit["+i+"]").addValueChangeListener(listener);
					}
					
					return new FormBackedDialogPage(form).getControl();
				}
				
				private JLabel progressLabel;
				private JProgressBar progressBar;
				private JComponent buttonBar;
				
				@Override
				protected JComponent createButtonBar()
				{
					// flowy stacks the label, the bar and the buttons vertically. hidemode 3 makes
					// hidden components take no space, so only the buttons or only the progress
					// widgets show at a time.
					JPanel panel = getComponentFactory().createPanel(new MigLayout("fillx, flowy"));
					
					progressLabel = new JLabel(getMessage("ONE_MOMENT_PLEASE"));
					progressLabel.setVisible(false);
					panel.add(progressLabel, "hidemode 3");
					progressBar = new JProgressBar();
					progressBar.setVisible(false);
					progressBar.setIndeterminate(true);
					panel.add(progressBar, "growx, hidemode 3");
					
					buttonBar = super.createButtonBar();
					panel.add(buttonBar, "alignx right, hidemode 3");
					return panel;
				}
				
				// Flips all three components, so calls only work in pairs. The first call hides
				// the buttons and shows the progress widgets, and the second call undoes it.
				private void toggleButtonVisible()
				{
					buttonBar.setVisible(!buttonBar.isVisible());
					progressLabel.setVisible(!progressLabel.isVisible());
					progressBar.setVisible(!progressBar.isVisible());
				}
				
				@Override
				protected boolean onFinish()
				{
					// Pushes the form values into info before the worker thread reads them.
					form.commit();
					toggleButtonVisible();
					// Through HardwareSetupForm.setEnabled this also disables the browse button.
					form.setEnabled(false);

					// The file work runs off the event thread so the progress bar keeps animating;
					// every UI change is posted back with invokeLater.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							//Create new template file
							if(info.getFilePath() == null || info.getFilePath().length() == 0) {
								SwingUtilities.invokeLater(new Runnable() {
									
									@Override
									public void run() {
										new GenericErrorDialog("NewTemplateDialog.invalidFile").showDialog();
										toggleButtonVisible();
										form.setEnabled(true);
									}
								});
							} else {
								File target = new File(info.getFilePath());
								try{
									sideEffectManager.disableSideEffects();
									// The bundled file is opened and saved under the target name,
									// so the new file starts as a copy of it.
									FileDataManagerImpl dataManager = new FileDataManagerImpl(new File(NEW_TEMPLATE_FILE));
									dataManager.openSession();
									dataManager.saveToFile(target);
									if(getCommunicationManager().connect(target)) {
										getCommunicationManager().getDataManager().openSession();
										new TemplateInfoLoader(getCommunicationManager()).save(info);
										try {
											// Closing with true commits the loader's writes. The
											// session is then reopened so the connected file stays
											// usable.
											getCommunicationManager().getDataManager().closeSession(true);
											getCommunicationManager().getDataManager().openSession();
										} catch (TSDataAccessException e) {
											logger.error("Failed to commit changes to new template", e);
											// Rethrown to the outer catch, which disconnects and
											// shows the error dialog.
											throw e;
										}
										SwingUtilities.invokeLater(new Runnable() {
											
											@Override
											public void run() {
												// Replaces the current page with the About page once
												// the new file is connected and committed.
												getApplicationWindow().getPage().close();
												getApplicationWindow().showPage("About");
											}
										});
									} else logger.error("Failed to connect to new file "+info.getFilePath());
								} catch (final TSDataAccessException e){
									getCommunicationManager().disconnect();
									SwingUtilities.invokeLater(new Runnable() {
										
										@Override
										public void run() {
											new GenericErrorDialog("ERROR_ENCOUNTERED", e.getLocalizedMessage()).showDialog();
										}
									});
									logger.error("Could not open new template file "+info.getFilePath() ,e);
								} finally {
									sideEffectManager.enableSideEffects();
								}
								// Closes the dialog on both the success and the failure path; an
								// empty path gives the buttons and the form back instead.
								SwingUtilities.invokeLater(new Runnable() {
									
									@Override
									public void run() {
										onCancel();
									}
								});
							}
						}
					}).start();
					// Returning false keeps the dialog open while the thread works. The thread
					// closes the dialog later through onCancel.
					return false;
				}
				
			};
			dlg.showDialog();
		}		
		
		public void setSideEffectManager(SideEffectManager sideEffectManager) {
			this.sideEffectManager = sideEffectManager;
		}

		@Override
		public boolean isEnabled(CommandState newState) {
			// Only the INITIAL state allows a new template. FILE, SYSTEM and every other state
			// disable the command.
			switch (newState) {			
			case INITIAL:
				return true;
			case FILE:
				return false;
			case SYSTEM:
				return false;
			default:
				return false;
			}
		}
		
	}
