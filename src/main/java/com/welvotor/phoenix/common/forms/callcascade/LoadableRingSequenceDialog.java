/*
 * Shows a RingSequence in a dialog built around a RingSequenceForm, with select-all and
 * deselect-all buttons alongside finish and cancel. The constructor creates the form and registers
 * it as committable, createForm wraps it in a dialog page, and the two extra commands forward to
 * the form's selectAll and deselectAll. The model object is loaded through the
 * "ringSequenceLoader" bean. Around that load, preLoad disables the two selection buttons and
 * postLoad enables them again, so they cannot be used while data is loading.
 */
package com.welvotor.phoenix.common.forms.callcascade;

import com.welvotor.phoenix.common.loaders.RingSequenceLoader;
import com.welvotor.phoenix.common.model.RingSequence;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class LoadableRingSequenceDialog extends LoadableApplicationDialog<RingSequence>{

	private final RingSequence ringSequence;
	private RingSequenceForm ringSequenceForm;
	/**
	 * Reads ringSequenceForm only when the command executes, so it works even though the field is
	 * assigned later, in the constructor body.
	 */
	private ActionCommand selectAllCommand = new ActionCommand("Button_SelectAll") {
		@Override
		protected void doExecuteCommand() {
			ringSequenceForm.selectAll();
		}
	};
	private ActionCommand deselectAllCommand = new ActionCommand("Button_DeselectAll") {
		@Override
		protected void doExecuteCommand() {
			ringSequenceForm.deselectAll();
		}
	};

	public LoadableRingSequenceDialog(RingSequence ringSequence) {

		super();

		this.setTitle(this.getMessage("Acronym_RingSequence")); //$NON-NLS-1$
		this.ringSequence = ringSequence;
		this.setPreferredSize(new Dimension(400, 300));

		// The form is built on the same RingSequence instance that getModelObject returns, so the
		// form edits that object.
		this.ringSequenceForm = new RingSequenceForm(ringSequence);
		this.addCommitableForm(this.ringSequenceForm);
	}

	@Override
	protected JComponent createForm() {
		return new FormBackedDialogPage(ringSequenceForm).getControl();
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		// The order here is the button order: the two selection commands come before finish and
		// cancel.
		return new Object[] { getSelectAllCommand(), getDeselectAllCommand(), getFinishCommand(), getCancelCommand() };
	}

	@Override
	protected void preLoad() throws Exception {
		// Posted with invokeLater so that the enabled state changes on the Swing event thread,
		// whichever thread runs this hook.
		SwingUtilities.invokeLater(new Runnable() {
	        public void run() {
	        	getSelectAllCommand().setEnabled(false);
	        	getDeselectAllCommand().setEnabled(false);
	        }
		});
	}

	@Override
	protected void postLoad() throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
	        public void run() {
	        	getSelectAllCommand().setEnabled(true);
	        	getDeselectAllCommand().setEnabled(true);
	        }
		});
	}

	/**
	 * @return the selectAllCommand
	 */
	private ActionCommand getSelectAllCommand() {
		return selectAllCommand;
	}

	/**
	 * @return the deselectAllCommand
	 */
	private ActionCommand getDeselectAllCommand() {
		return deselectAllCommand;
	}

	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		return null;
	}

	@Override
	protected AbstractModelLoader<RingSequence> getLoader() {
    	// The cast requires the bean registered under this name to be a RingSequenceLoader; any
    	// other type throws ClassCastException.
    	return (RingSequenceLoader) getApplicationContext().getBean("ringSequenceLoader");
	}

	@Override
	protected RingSequence getModelObject() {
		return this.ringSequence;
	}
}
