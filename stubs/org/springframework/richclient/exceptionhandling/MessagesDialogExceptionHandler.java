// Stand-in for Spring Rich Client: MessagesDialogExceptionHandler, handles an uncaught exception: logs it and shows
// it to the user in a message dialog, with caption and text from the messages "<exception class>.caption" and
// "<exception class>.description" (else the exception's class and message).
package org.springframework.richclient.exceptionhandling;

import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSource;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class MessagesDialogExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final Log logger = LogFactory.getLog(MessagesDialogExceptionHandler.class);

	public void uncaughtException(Thread thread, Throwable throwable) {
		logger.error("Uncaught exception in thread " + thread.getName(), throwable);
		notifyUserAboutException(thread, throwable);
	}

	public void notifyUserAboutException(Thread thread, final Throwable throwable) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame parent;
				try {
					parent = resolveParentFrame();
				} catch (RuntimeException e) {
					parent = null;
				}
				JOptionPane.showMessageDialog(parent, createExceptionContent(throwable),
						resolveExceptionCaption(throwable), JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	protected String resolveExceptionCaption(Throwable throwable) {
		return message(throwable.getClass().getName() + ".caption", throwable.getClass().getSimpleName());
	}

	protected Object createExceptionContent(Throwable throwable) {
		String text = throwable.getMessage() != null ? throwable.getMessage() : throwable.getClass().getName();
		return message(throwable.getClass().getName() + ".description", text);
	}

	/** The frame of the application's active window. */
	protected JFrame resolveParentFrame() {
		return Application.instance().getActiveWindow().getControl();
	}

	private String message(String code, String defaultText) {
		MessageSource messages = ApplicationServicesLocator.services().getService(MessageSource.class);
		return messages.getMessage(code, null, defaultText, Locale.getDefault());
	}
}
