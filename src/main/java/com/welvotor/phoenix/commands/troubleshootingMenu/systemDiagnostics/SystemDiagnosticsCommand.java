/*
 * A menu command that opens a 900 by 460 dialog showing one SystemDiagnostics object in five tabs
 * (system, local extensions, VoIP numbers, network and memory). The object is filled by the
 * command's SystemDiagnosticsLoader. The command hands its communication manager on to that
 * loader, so it must be set before the dialog loads anything. Reload and export are switched off
 * while a load runs and switched back on after it. The dialog keeps the selected tab index across
 * rebuilds of its form, and stops the running calendar when the window closes.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.factory.ComponentFactory;

public class SystemDiagnosticsCommand extends PhoenixCommand {

	/**
	 * One loader per command instance, reused by every dialog this command opens; its connection
	 * comes only from setCommunicationManager below.
	 */
	private final SystemDiagnosticsLoader loader = new SystemDiagnosticsLoader();
	
	@Override
	protected void doExecuteCommand() {
		
		LoadableApplicationDialog<SystemDiagnostics> dialog = 
			new LoadableApplicationDialog<SystemDiagnostics>(this, 900, 460) 
		{
			// Kept on the dialog rather than the tab pane, so if createForm runs again on this
			// dialog the new pane opens on the tab last chosen.
			private int showingTab = 0;
			private SystemDiagnostics diagnostics = new SystemDiagnostics();
			// Built with the same diagnostics instance that getModelObject hands to the loader and
			// to every form.
			private AbstractCommand exportCommand = new ExportToExcelCommand(diagnostics);

			@Override
			protected JComponent createForm() {
			
		        ComponentFactory componentFactory = getComponentFactory();
		        final JTabbedPane tabPane = componentFactory.createTabbedPane();
		        
		        SystemInfoForm systemInfoForm = new SystemInfoForm(getModelObject());
		        // Tabs are added in a fixed order, so showingTab index 0 is the system tab and
		        // index 4 is the memory tab.
		        componentFactory.addConfiguredTab(tabPane, systemInfoForm.getId() + ".title", systemInfoForm.getControl());
		        
		        LocalExtensionInfoForm lextInfoForm = new LocalExtensionInfoForm(getModelObject());
		        componentFactory.addConfiguredTab(tabPane, lextInfoForm.getId() + ".title", lextInfoForm.getControl());
		        
		        VoIPNumberInfoForm voipInfoForm = new VoIPNumberInfoForm(getModelObject());
		        componentFactory.addConfiguredTab(tabPane, voipInfoForm.getId() + ".title", voipInfoForm.getControl());
		        
		        NetworkInfoForm networkInfoForm = new NetworkInfoForm(getModelObject());
		        componentFactory.addConfiguredTab(tabPane, networkInfoForm.getId() + ".title", networkInfoForm.getControl());
		        
		        // Unlike the other forms, the memory form also receives the dialog itself, since
		        // "this" here is the anonymous dialog.
		        MemoryInfoForm memoryInfoForm = new MemoryInfoForm(getModelObject(), this);
		        componentFactory.addConfiguredTab(tabPane, memoryInfoForm.getId() + ".title", memoryInfoForm.getControl());
		        
		        // The saved index is restored before the listener is added; from then on every tab
		        // change is written back to showingTab.
		        tabPane.setSelectedIndex(showingTab);
		        tabPane.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						showingTab = tabPane.getSelectedIndex();
					}
		        });
		        
		        return tabPane;
			}

			@Override
			protected void preLoad() throws Exception {
				// Both buttons stay off until postLoad, so neither a second reload nor an export
				// can start while the model is only partly filled.
				getReloadCommand().setEnabled(false);
				getExportCommand().setEnabled(false);
			}
			
			@Override
			protected void postLoad() throws Exception {
				getReloadCommand().setEnabled(true);
				getExportCommand().setEnabled(true);				
			}
			
			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				// No change set provider, because this dialog writes nothing back.
				return null;
			}

			@Override
			protected AbstractModelLoader<SystemDiagnostics> getLoader() {
				return loader;
			}

			@Override
			protected SystemDiagnostics getModelObject() {				
				return diagnostics;
			}
			
			@Override
			protected Object[] getCommandGroupMembers() {
				// The array order is the order of the buttons in the dialog's command group.
				return new AbstractCommand[] {
						getExportCommand(), 
						getReloadCommand(), 
						getCancelCommand() 
				};
			}
			
			private AbstractCommand getExportCommand() {
				return exportCommand;
			}
			
			@Override
			protected void onWindowClosing() {
				// The calendar is null until a load has set systemRunningCalendar, so closing
				// before that skips the stop.
				if (diagnostics.getSystemRunningCalendar() != null) {
					diagnostics.getSystemRunningCalendar().stop();
				}	
			}			
		};
		
		dialog.showDialog();		
	}

	@Override
	public void setCommunicationManager(CommunicationManager communicationManager) {
		super.setCommunicationManager(communicationManager);
		// The loader must use the same connection as the command, or fetchModel would read from a
		// different system or from none.
		loader.setCommunicationManager(communicationManager);
	}
	
	@Override
	public boolean isEnabled(CommandState newState) {
		// Only the SYSTEM state enables the command; INITIAL, FILE and any other state disable it.
		switch(newState) {
		case INITIAL: return false;
		case FILE: return false;
		case SYSTEM: return true;
		default: return false;
		}
	}
}
