// Stand-in for Spring Rich Client: ActionCommand, a command that does its work (doExecuteCommand) when it is executed,
// or when one of its buttons or menu items is clicked while it is enabled, through its interceptors.
package org.springframework.richclient.command;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;

public abstract class ActionCommand extends AbstractCommand {

	private final List<ActionCommandInterceptor> interceptors = new ArrayList<ActionCommandInterceptor>();

	private final ActionListener buttonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (isEnabled()) {
				execute();
			}
		}
	};

	public ActionCommand() {
	}

	public ActionCommand(String commandId) {
		super(commandId);
	}

	public ActionCommand(String commandId, String encodedLabel) {
		super(commandId, encodedLabel);
	}

	public ActionCommand(String commandId, String encodedLabel, Icon icon, String caption) {
		super(commandId, encodedLabel, icon, caption);
	}

	public void addCommandInterceptor(ActionCommandInterceptor interceptor) {
		if (!interceptors.contains(interceptor)) {
			interceptors.add(interceptor);
		}
	}

	public void removeCommandInterceptor(ActionCommandInterceptor interceptor) {
		interceptors.remove(interceptor);
	}

	protected void onButtonAttached(AbstractButton button) {
		button.addActionListener(buttonListener);
	}

	/**
	 * Runs the command, enabled or not: the caller asks for its work. The interceptors first (any may veto), then the
	 * work, then the interceptors again. A disabled command's buttons and menu items don't run it.
	 */
	public final void execute() {
		for (ActionCommandInterceptor interceptor : new ArrayList<ActionCommandInterceptor>(interceptors)) {
			if (!interceptor.preExecution(this)) {
				return;
			}
		}
		doExecuteCommand();
		for (ActionCommandInterceptor interceptor : new ArrayList<ActionCommandInterceptor>(interceptors)) {
			interceptor.postExecution(this);
		}
	}

	protected abstract void doExecuteCommand();
}
