/*
 * Shows a refreshable, read-only memory-usage dialog built from an injected MemoryStatsLoader. The
 * loader fills the holder's list and map. createForm then stacks the total, time, voicemail and,
 * when a connected box was found, attendant sections in one column. The finish button is
 * relabelled Refresh and reloads the data in place of closing.
 */
package com.welvotor.phoenix.commands.toolsMenu.memoryUsage;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.commands.toolsMenu.vmStatus.VoicemailManagerMailboxStatusForm;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ObjectListHolder;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class MemoryUsageCommand extends PhoenixCommand {
	/**
	 * Injected through the setter. If it is never set, getLoader returns null.
	 */
	private MemoryStatsLoader memoryStatsLoader;

	@Override
	protected void doExecuteCommand() {
		new LoadableApplicationDialog<ObjectListHolder<MemoryStats>> ("MEMORY_USAGE", 900, 600) {
			private ObjectListHolder<MemoryStats> memoryStatsHolder = new ObjectListHolder<MemoryStats>();
			
			@Override
			protected String getFinishCommandId() {
				return "Button_Refresh";
			}

			@Override
			protected String getCancelCommandId() {
				return "Button_Close";
			}

			@Override
			protected JComponent createForm() {
				JPanel panel = getComponentFactory().createPanel(new MigLayout("gap 10, fill, flowy"));
				
            	// These keys must match the ones MemoryStatsLoader puts into the holder's map.
            	Object voicemailStats = memoryStatsHolder.getValueFromMap("voicemailStats");
            	Object connectedBoxStat = memoryStatsHolder.getValueFromMap("connectedBoxStats");

				panel.add(new TotalUsageForm(memoryStatsHolder).getControl(), "growx");
				panel.add(new TimeUsageForm(memoryStatsHolder).getControl(), "growx");
				panel.add(new VoicemailManagerMailboxStatusForm(voicemailStats, this).getControl(), "growx");
	    		// Present only when a box matched the connected-box id during loading.
	    		if (connectedBoxStat != null) {
	    			panel.add(new AttendantUsageForm(connectedBoxStat).getControl(), "growx");
	    		}
	    		
	    		FormHelper.addHelpBorder( panel, "MEMORY_USAGE", "Help_Tools_MemUsage" );

				return panel;
			}

			@Override
			protected AbstractModelLoader<ObjectListHolder<MemoryStats>> getLoader() {
				return MemoryUsageCommand.this.memoryStatsLoader;
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}

			@Override
			protected ObjectListHolder<MemoryStats> getModelObject() {
				return memoryStatsHolder;
			}

			@Override
			public boolean onFinish() {
				// Returning false keeps the dialog open after the reload, so Refresh never closes
				// it.
				reload();
				return false;
			}
		}.showDialog();
	}

	public void setMemoryStatsLoader(MemoryStatsLoader memoryStatsLoader) {
		this.memoryStatsLoader = memoryStatsLoader;
	}

	@Override
	public boolean isEnabled(CommandState newState) {
		// The command is available only in the SYSTEM state. Every other state, including any
		// added later, falls back to false.
		switch(newState){
			case INITIAL: return false;
			case FILE: return false;
			case SYSTEM: return true;
			default: return false;
		}
	}

}
