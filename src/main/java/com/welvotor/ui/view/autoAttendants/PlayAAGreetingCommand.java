package com.welvotor.ui.view.autoAttendants;

import java.text.MessageFormat;

import org.springframework.binding.form.FormModel;

/**
 * AutoAttendant greeting commands run on a remote phone: This class prompts for the user to select
 * one of their active Extension Targets and play the AutoAttendant greeting.
 */
public class PlayAAGreetingCommand extends AbstractAAGreetingCommand
{
	/**
	 * Create a new PlayAAGreetingCommand using a FormModel for the AutoAttendant
	 * 
	 * @param aaFormModel the <code>FormModel</code> to operate relative to
	 */
	public PlayAAGreetingCommand(FormModel aaFormModel)
	{
		// This ID names both the command bean and the form model built in
		// AbstractAAGreetingCommand.
		super("playAAGreetingCommand", aaFormModel);
	}
	
	@Override
	protected MessageFormat getCommandFormat()
	{
		return new MessageFormat("/db/autoAttendant[{0}]/playFromExtensionCommand");
	}
	
	@Override
	protected Object[] getCommandArgs(FormModel autoAttendantFormModel)
	{
		// The AA id fills {0} in the path.
		return new Object[] {autoAttendantFormModel.getValueModel("id").getValue()};
	}
	
	@Override
	protected String getDialogMessageKey()
	{
		return "playAAGreetingCommand.info";
	}
}
