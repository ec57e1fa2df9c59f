// Stand-in for Spring Rich Client: ApplicationDialog, a dialog with content (createDialogContentPane) over a bar of
// finish and cancel buttons; finish runs onFinish and closes the dialog when it returns true, cancel runs onCancel.
package org.springframework.richclient.dialog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.config.ApplicationObjectConfigurer;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.CommandGroupFactoryBean;
import org.springframework.richclient.command.config.CommandConfigurer;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.util.GuiStandardUtils;

public abstract class ApplicationDialog {

    protected final Log logger = LogFactory.getLog(getClass());

	public static final String DEFAULT_FINISH_COMMAND_ID = "okCommand";

	public static final String DEFAULT_CANCEL_COMMAND_ID = "cancelCommand";

	private String title;

	private Component parentComponent;

	private CloseAction closeAction = CloseAction.DISPOSE;

	private boolean modal = true;

	private boolean resizable = true;

	private Dimension preferredSize;

	private JDialog dialog;

	private ActionCommand finishCommand;

	private ActionCommand cancelCommand;

	private ActionCommand callingCommand;

	public ApplicationDialog() {
	}

	public ApplicationDialog(String title, Component parentComponent) {
		this.title = title;
		this.parentComponent = parentComponent;
	}

	public ApplicationDialog(String title, Component parentComponent, CloseAction closeAction) {
		this(title, parentComponent);
		this.closeAction = closeAction;
	}

	public void setTitle(String title) {
		this.title = title;
		if (dialog != null) {
			dialog.setTitle(getTitle());
		}
	}

	/**
	 * The title shown: the one set, else the text of the command that opened the dialog (less a trailing "..."). A
	 * title given as a command's encoded label ("&Close", "&Save@ctrl S") shows as that command's text.
	 */
	public String getTitle() {
		if (title == null || title.isEmpty()) {
			String text = callingCommand != null ? callingCommand.getText() : null;
			if (text == null) {
				return title;
			}
			return text.endsWith("...") ? text.substring(0, text.length() - 3) : text;
		}
		if (title.indexOf('&') < 0 && title.indexOf('@') < 0) {
			return title;
		}
		ActionCommand label = new ActionCommand() {
			protected void doExecuteCommand() {
			}
		};
		label.setLabel(title);
		return label.getText();
	}

	public void setParentComponent(Component parentComponent) {
		this.parentComponent = parentComponent;
	}

	public Component getParentComponent() {
		return parentComponent;
	}

	public void setModal(boolean modal) {
		this.modal = modal;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
		if (dialog != null) {
			dialog.setResizable(resizable);
		}
	}

	public void setPreferredSize(Dimension preferredSize) {
		this.preferredSize = preferredSize;
	}

	/** The command that opened the dialog: it is disabled while the dialog shows, and names a dialog without title. */
	public void setCallingCommand(ActionCommand callingCommand) {
		this.callingCommand = callingCommand;
	}

	/** The dialog window, made with its content the first time it is asked for. */
	public JDialog getDialog() {
		if (dialog == null) {
			createDialog();
		}
		return dialog;
	}

	public boolean isControlCreated() {
		return dialog != null;
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	protected String getFinishCommandId() {
		return DEFAULT_FINISH_COMMAND_ID;
	}

	protected String getCancelCommandId() {
		return DEFAULT_CANCEL_COMMAND_ID;
	}

	/** Runs onFinish and closes the dialog when it succeeds. */
	protected ActionCommand getFinishCommand() {
		if (finishCommand == null) {
			finishCommand = new ActionCommand(getFinishCommandId()) {
				protected void doExecuteCommand() {
					if (onFinish()) {
						close();
					}
				}
			};
			getCommandConfigurer().configure(finishCommand);
		}
		return finishCommand;
	}

	protected ActionCommand getCancelCommand() {
		if (cancelCommand == null) {
			cancelCommand = new ActionCommand(getCancelCommandId()) {
				protected void doExecuteCommand() {
					onCancel();
				}
			};
			getCommandConfigurer().configure(cancelCommand);
		}
		return cancelCommand;
	}

	/** Enables or disables finishing. */
	public void setEnabled(boolean enabled) {
		getFinishCommand().setEnabled(enabled);
	}

	public boolean isEnabled() {
		return getFinishCommand().isEnabled();
	}

	/** Shows the dialog, making it first if needed; a modal dialog returns when it is closed. */
	public void showDialog() {
		if (dialog == null) {
			createDialog();
		}
		onAboutToShow();
		if (callingCommand != null) {
			callingCommand.setEnabled(false);
		}
		dialog.setVisible(true);
	}

	/** Makes the dialog window with its content and buttons. */
	protected void createDialog() {
		Window owner = resolveOwner();
		dialog = new JDialog(owner, getTitle(), modal ? JDialog.DEFAULT_MODALITY_TYPE : java.awt.Dialog.ModalityType.MODELESS);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				onWindowClosing();
			}

			public void windowActivated(WindowEvent e) {
				onWindowActivated();
			}
		});
		dialog.setResizable(resizable);
		JPanel content = new JPanel(new BorderLayout());
		dialog.setContentPane(content);
		addDialogComponents();
		registerDefaultButton(content);
		content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				"cancelDialog");
		content.getActionMap().put("cancelDialog", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (getCancelCommand().isEnabled()) {
					getCancelCommand().execute();
				}
			}
		});
		dialog.pack();
		dialog.setLocationRelativeTo(getLocationRelativeTo());
	}

	/** Puts the content over the button bar into the dialog's content pane. */
	protected void addDialogComponents() {
		JComponent dialogContentPane = createDialogContentPane();
		GuiStandardUtils.attachDialogBorder(dialogContentPane);
		if (preferredSize != null) {
			dialogContentPane.setPreferredSize(preferredSize);
		}
		getDialogContentPane().add(dialogContentPane, BorderLayout.CENTER);
		getDialogContentPane().add(createButtonBar(), BorderLayout.SOUTH);
	}

	protected Container getDialogContentPane() {
		return dialog.getContentPane();
	}

	protected Dimension getPreferredSize() {
		return preferredSize;
	}

	/** Makes the command's button in this dialog the one that Enter presses. */
	protected void registerDefaultCommand(ActionCommand command) {
		java.util.Iterator<AbstractButton> buttons = command.buttonIterator();
		while (dialog != null && buttons.hasNext()) {
			AbstractButton button = buttons.next();
			if (button instanceof JButton && SwingUtilities.isDescendingFrom(button, dialog)) {
				dialog.getRootPane().setDefaultButton((JButton) button);
				return;
			}
		}
	}

	private void registerDefaultButton(JComponent content) {
		java.util.Iterator<AbstractButton> buttons = getFinishCommand().buttonIterator();
		while (buttons.hasNext()) {
			AbstractButton button = buttons.next();
			if (button instanceof JButton && SwingUtilities.isDescendingFrom(button, content)) {
				dialog.getRootPane().setDefaultButton((JButton) button);
				return;
			}
		}
	}

	/** The component the dialog is centred on: its parent, else the active window. */
	protected Component getLocationRelativeTo() {
		return parentComponent != null ? parentComponent : resolveOwner();
	}

	private Window resolveOwner() {
		if (parentComponent != null) {
			return parentComponent instanceof Window ? (Window) parentComponent
					: SwingUtilities.getWindowAncestor(parentComponent);
		}
		ApplicationWindow window = getActiveWindow();
		return window != null ? window.getControl() : null;
	}

	protected abstract JComponent createDialogContentPane();

	/** Called just before the dialog shows. */
	protected void onAboutToShow() {
	}

	/** Finishes the dialog; true closes it. */
	protected abstract boolean onFinish();

	protected void onCancel() {
		close();
	}

	/** Called when the dialog window becomes the active window. */
	protected void onWindowActivated() {
	}

	/** The window's close button cancels. */
	protected void onWindowClosing() {
		onCancel();
	}

	/** The members of the button bar: the finish and cancel commands. */
	protected Object[] getCommandGroupMembers() {
		return new Object[] { getFinishCommand(), getCancelCommand() };
	}

	protected JComponent createButtonBar() {
		CommandGroupFactoryBean factory = new CommandGroupFactoryBean();
		factory.setCommandConfigurer(getCommandConfigurer());
		factory.setMembers(getCommandGroupMembers());
		return factory.getCommandGroup().createButtonBar();
	}

	/** Hides or disposes of the dialog, as its close action says. */
	public void close() {
		if (callingCommand != null) {
			callingCommand.setEnabled(true);
		}
		if (dialog == null) {
			return;
		}
		if (closeAction == CloseAction.HIDE) {
			dialog.setVisible(false);
		} else {
			dispose();
		}
	}

	/** Hides the dialog, to show it again later; the calling command is enabled again. */
	public void hide() {
		if (callingCommand != null) {
			callingCommand.setEnabled(true);
		}
		if (dialog != null) {
			dialog.setVisible(false);
		}
	}

	public void dispose() {
		if (callingCommand != null) {
			callingCommand.setEnabled(true);
		}
		if (dialog != null) {
			disposeDialogContentPane();
			dialog.dispose();
			dialog = null;
		}
	}

	/** Called when the dialog is disposed of, to release what the content holds. */
	protected void disposeDialogContentPane() {
	}

	protected ApplicationWindow getActiveWindow() {
		return Application.isLoaded() ? Application.instance().getActiveWindow() : null;
	}

	protected ApplicationContext getApplicationContext() {
		return Application.instance().getApplicationContext();
	}

	protected <T> T getService(Class<T> serviceType) {
		return ApplicationServicesLocator.services().getService(serviceType);
	}

	protected ComponentFactory getComponentFactory() {
		return ApplicationServicesLocator.services().getService(ComponentFactory.class);
	}

	protected ApplicationObjectConfigurer getObjectConfigurer() {
		return ApplicationServicesLocator.services().getService(ApplicationObjectConfigurer.class);
	}

	protected CommandConfigurer getCommandConfigurer() {
		return ApplicationServicesLocator.services().getService(CommandConfigurer.class);
	}

	protected MessageSourceAccessor getMessages() {
		return ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);
	}

	protected String getMessage(String code) {
		return getMessages().getMessage(code);
	}

	protected String getMessage(String code, Object[] args) {
		return getMessages().getMessage(code, args);
	}
}
