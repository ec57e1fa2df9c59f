/*
 * Runs the mode-change command: it saves the active loadable view's form if it can close, then
 * loads the modes, and if the third mode is active but not currently in effect it asks the user to
 * confirm before a forced save without the usual confirmation. Whether or not that save happens,
 * and even when loading the modes fails, it then opens a small dialog that loads and edits the
 * current mode through CurrentModeHolderLoader and ChangeModeForm.
 */
package com.welvotor.phoenix.commands.changeMode;

import com.welvotor.phoenix.commands.CommandState;
import com.welvotor.phoenix.commands.fileMenu.save.AbstractSaveCommand;
import com.welvotor.phoenix.common.ui.GenericConfimationDialog;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.scheduling.ModeEnum;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.application.PageComponent;
import org.springframework.richclient.dialog.FormBackedDialogPage;

public class ChangeModeCommand extends AbstractSaveCommand
{
	private static Log logger = LogFactory.getLog(ChangeModeCommand.class);

	@Override
	protected void doExecuteCommand()
	{
		PageComponent activeComponent = getApplicationWindow().getPage().getActiveComponent();
		if (activeComponent instanceof AbstractLoadableView)
		{
			// A view that refuses to close stops the whole command, so neither the save nor the
			// mode dialog runs.
			if (!activeComponent.canClose())
			{
				return;
			}
			((AbstractLoadableView) activeComponent).saveForm();
		}

		try
		{
			ModeEnum.load(getCommunicationManager());
			ModeEnum holiday = ModeEnum.MODENAME3;
			// Only this case triggers the confirmation and save; when the mode is inactive or
			// already current, the command goes straight to the dialog.
			if (holiday.isActive() && !holiday.isCurrentlyActive())
			{
				GenericConfimationDialog dialog = new GenericConfimationDialog(this, "ChangeModeCommand.saveWarning");
				AWTEventThreadHelper.showDialog(dialog);
				if (dialog.isConfirmed())
				{
					super.doExecuteCommand();
				}
			}
		}
		catch (TSDataAccessException e)
		{
			logger.error("Failed to load all modes", e);
		}
		
		// Runs after the save step or after a failed mode load, so the mode dialog is shown in
		// every path that gets past the view check.
		new LoadableApplicationDialog<CurrentModeHolder>(ChangeModeCommand.this, 274, 110)
		{
			CurrentModeHolderLoader loader = new CurrentModeHolderLoader();
			CurrentModeHolder holder = new CurrentModeHolder();

			/*
			 * (non-Javadoc)
			 * @see com.welvotor.phoenix.common.ui.LoadableApplicationDialog#postLoad()
			 */
			@Override
			protected void postLoad() throws Exception
			{
			}

			/*
			 * (non-Javadoc)
			 * @see com.welvotor.phoenix.common.ui.LoadableApplicationDialog#createForm()
			 */
			@Override
			protected JComponent createForm()
			{
				ChangeModeForm form = new ChangeModeForm(holder);
				addCommitableForm(form);
				return new FormBackedDialogPage(form).getControl();
			}

			/*
			 * (non-Javadoc)
			 * @see com.welvotor.phoenix.common.ui.LoadableApplicationDialog#getLoader()
			 */
			@Override
			protected AbstractModelLoader<CurrentModeHolder> getLoader()
			{
				// The loader gets this command's communication manager each time it is requested,
				// before it loads or saves.
				loader.setCommunicationManager(ChangeModeCommand.this.getCommunicationManager());
				return loader;
			}

			/*
			 * (non-Javadoc)
			 * @see com.welvotor.phoenix.common.ui.LoadableApplicationDialog#getChangeSetProvider()
			 */
			@Override
			protected ChangeSetProvider getChangeSetProvider()
			{
				return null;
			}

			/*
			 * (non-Javadoc)
			 * @see com.welvotor.phoenix.common.ui.LoadableApplicationDialog#getModelObject()
			 */
			@Override
			protected CurrentModeHolder getModelObject()
			{
				return holder;
			}
		}.showDialog();
	}

	/*
	 * (non-Javadoc)
	 * @see com.welvotor.phoenix.commands.fileMenu.save.AbstractSaveCommand#showConfirmationDialog()
	 */
	@Override
	protected boolean showConfirmationDialog()
	{
		return false;
	}

	@Override
	protected boolean isForceSave()
	{
		return true;
	}

	@Override
	public boolean isEnabled(CommandState newState)
	{
		// Enabled only in the FILE and SYSTEM states, and disabled in INITIAL and any other state.
		switch (newState)
		{
			case FILE:
			case SYSTEM:
				return true;
			case INITIAL:
				return false;
			default:
				return false;
		}
	}
}
