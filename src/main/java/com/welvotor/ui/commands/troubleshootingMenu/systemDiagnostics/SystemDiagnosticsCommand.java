/*
 * Opens a system diagnostics dialog whose tabs all read from one form model. That model is built
 * over the live database plus two added value models: the connection type and a running clock
 * seeded from the system's current time. While the dialog is shown, it listens to data manager
 * property changes and reloads itself after queued messages are deleted or the last active box's
 * unassigned entries are deleted. A reload first asks the system to clear its XML cache. The
 * selected tab index lives in the command so a rebuilt tab pane reopens on the same tab, and the
 * clock is stopped once showDialog returns.
 */
package com.welvotor.ui.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.DataEntry;
import com.welvotor.model.Box;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.valueModel.RunningCalendarValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

@SuppressWarnings("serial")
public class SystemDiagnosticsCommand extends PhoenixCommand {
	/**
	 * Index of the tab last selected; it is reset to 0 when the dialog is about to show and
	 * restored each time the tab pane is built.
	 */
	private int showingTab = 0;
	/**
	 * Created fresh on each execution and shared with the form model as "systemTime"; it is
	 * stopped after the dialog call returns.
	 */
	private RunningCalendarValueModel runningValueModel = null;

	@Override
	protected void doExecuteCommand() {
		
		runningValueModel = new RunningCalendarValueModel(getDb().getSystem().getTime().getDateAndTime());
		
		new LoadingDialog(this, 940, 480)
		{
			private AbstractCommand exportCommand = new ExportToExcelCommand();
			
			@Override
			protected void onAboutToShow()
			{
				showingTab = 0;
				// Registered here and removed in onWindowClosing, so the listener triggers reloads
				// only while this dialog is open.
				getDataManager().addPropertyChangeListener(reloadListener);
			}
			
			@Override
			protected void onWindowClosing() {
				getDataManager().removePropertyChangeListener(reloadListener);
			}
			
			@Override
			protected void onReload() {
				
				//dont care if command fails
				try {
					// The cache clear is best effort: a failure is swallowed so the reload below
					// still runs.
					getDataManager().execute("/db/System/clearXMLCache");
				} catch(TSDataAccessException ex) {}
				
				super.onReload();
			}
			
			@Override
			protected String getLayoutConstraints()
			{
				return "ins 0 0 2 2, fill, gapy 10";
			}			
			
			@Override
			protected ValidatingFormModel createFormModel() {
				ValidatingFormModel formModel = FormModelHelper.createFormModel(getDb());

				/* add some value models manually */
				FormHelper.addValueModelToFormModel(formModel, "connectionType", getCommunicationManager().getSystemConnectionType());
				FormHelper.addValueModelToFormModel(formModel, "systemTime", runningValueModel);
				
				return formModel;
			}
			
			@Override
			protected Form createForm() {
				return new SystemDiagnosticsForm(getFormModel());
			}
			
			@Override
			public void preCreateForm()
			{
				// Export and reload stay disabled while the form is being built and are re-enabled
				// in postCreatedForm.
				getReloadCommand().setEnabled(false);
				getExportCommand().setEnabled(false);
			}
			
			@Override
			public void postCreatedForm()
			{
				getReloadCommand().setEnabled(true);
				getExportCommand().setEnabled(true);
			}
			
			@Override
			protected Object[] getCommandGroupMembers()
			{
				return new AbstractCommand[]{
					getExportCommand(),
					getReloadCommand(),
					getCancelCommand()
				};
			}
			
			@Override
			protected String getCancelCommandId()
			{
				return "Button_Close";
			}
			
			private AbstractCommand getExportCommand()
			{
				return exportCommand;
			}
			
			// The property name is treated as a data path; only paths ending in one of the two
			// command names trigger a reload.
			private final PropertyChangeListener reloadListener = new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					String path = evt.getPropertyName();
					
					// Reload on delete queued messages
					if (path.endsWith("deleteMessagesCommand"))
					{
						onReload();
					}
					// Reload if deleting unassigned boxes
					else if (path.endsWith("deleteUnassignedCommand"))
					{
						/* translate box path down to box ID */
				        int lastActiveBox = -1;
				        // Keeps the ID of the last active box in iteration order; if no box is
				        // active it stays -1, and the path check below then matches only
				        // "box[-1]".
				        for (Box box: getDb().getBox()) {
				            if (box.isActive()) {
				            	lastActiveBox = box.getBoxId();
				            }
				        }
				        
				        // For example, with active boxes 1 and 3, only a path containing "box[3]"
				        // causes a reload.
				        if (path.contains("box["+ lastActiveBox + "]"))
				        {
				        	onReload();
				        }
					}
					
				}
			};
		}.showDialog();
		
		if (runningValueModel!= null) {
			runningValueModel.stop();
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private class SystemDiagnosticsForm extends PhoenixForm {

		public SystemDiagnosticsForm(FormModel formModel) {
			super(formModel);
		}

		@Override
		protected JComponent createFormControl()
		{
			ComponentFactory componentFactory = getComponentFactory();
			JTabbedPane tabPane = componentFactory.createTabbedPane();
			
			//build system info form
			SystemInfoForm systemInfoForm = new SystemInfoForm(getFormModel());
			componentFactory.addConfiguredTab(tabPane,
										systemInfoForm.getId()+".title",
										systemInfoForm.getControl());
			
			//build local extension info form
			LocalExtensionInfoForm lextInfoForm = new LocalExtensionInfoForm(getFormModel());
			componentFactory.addConfiguredTab(tabPane,
										lextInfoForm.getId()+".title",
										lextInfoForm.getControl());
			
			//build voip number info form
			VoIPNumberInfoForm voipInfoForm = new VoIPNumberInfoForm(getFormModel());
			componentFactory.addConfiguredTab(tabPane,
										voipInfoForm.getId()+".title", 
										voipInfoForm.getControl());
			
			//build network info form
			String ipAddress = SystemDiagnosticsCommand.this.getDataManager().getConnectionInfo().split(":")[0];
						
			DataEntry portEntry = new DataEntry("/db/System/httpPort");
			portEntry.setDirectToBox(true);
			
			try {
				// If the read fails, the exception is ignored and portEntry's value is passed on
				// as it stands.
				SystemDiagnosticsCommand.this.getDataManager().get(portEntry);
			} catch (TSDataAccessException e) {
				//ignored, user cannot set port from here
			}
			
			// ipAddress is the connection info up to its first colon, so a "host:port" string
			// yields just the host.
			NetworkInfoForm networkInfoForm = new NetworkInfoForm(getFormModel(), ipAddress, portEntry.getValue());
			componentFactory.addConfiguredTab(tabPane,
										networkInfoForm.getId()+".title", 
										networkInfoForm.getControl());		
			
			//build memory info form
			MemoryInfoForm memoryInfoForm = new MemoryInfoForm(getFormModel());
			componentFactory.addConfiguredTab(tabPane,
										memoryInfoForm.getId()+".title", 
										memoryInfoForm.getControl());
			
			//restore showing tab
			tabPane.setSelectedIndex(showingTab);
			// Keeps showingTab in step with the user's choice, so the next build of this pane
			// reopens on that tab.
			tabPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					showingTab = tabPane.getSelectedIndex();
				}
			});
			
			return tabPane;
		}
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// Enabled only in the SYSTEM state; INITIAL, FILE and any other state disable it.
		switch (newState) {
		case INITIAL: return false;
		case FILE: return false;
		case SYSTEM: return true;
		}
		return false;
	}
}
