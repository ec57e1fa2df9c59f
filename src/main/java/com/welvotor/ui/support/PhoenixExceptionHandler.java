/*
 * Shows uncaught exceptions to the user in a modal dialog, unless the innermost stack frame comes
 * from a class in the suppression list, in which case the exception is only logged. The dialog is
 * built and shown later on the Swing event thread. It offers a shutdown button that ends the
 * process with exit status 2, a continue button, and a toggle that reveals the full stack trace.
 * If building or showing the dialog throws, the process exits with the same status.
 */
package com.welvotor.ui.support;

import com.welvotor.ui.form.FormHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.exceptionhandling.MessagesDialogExceptionHandler;

public class PhoenixExceptionHandler extends MessagesDialogExceptionHandler{

	private static Log logger = LogFactory.getLog(PhoenixExceptionHandler.class);
	
	/**
	 * Holds exact class names. Only the class of the topmost stack frame is matched, so an
	 * exception that merely passes through such a class is still shown.
	 */
	private static final List<String> SUPPRESS = Arrays.asList(new String[] {"sun.awt.shell.Win32ShellFolder2"});
	
	public void notifyUserAboutException(Thread t, final Throwable throwable){
		final StackTraceElement[] stack = throwable.getStackTrace();
		// An exception with an empty stack trace skips this check and is always shown.
		if(stack.length > 0 && SUPPRESS.contains(stack[0].getClassName()))
			logger.info("Ignoring thrown exception from class: " + stack[0].getClassName());
		else
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					try{
						String title = resolveExceptionCaption(throwable);
						final String message = createExceptionContent(throwable).toString();
						final String details = getDetailedMessage(throwable);
					
						JFrame parentFrame = null;
						try{
							// If the main frame cannot be found, parentFrame stays null and the
							// dialog opens without an owner instead of aborting.
							parentFrame = resolveParentFrame();
						}catch(RuntimeException e){/*do nothing*/}
						
						ApplicationDialog exceptionDialog = new ApplicationDialog(title, parentFrame){

							protected boolean onFinish() {
								try{
									Application.instance().close(true, 1);
								}finally{
									// Placed in finally so the JVM still exits with status 2 when
									// closing the application throws.
									System.exit(2);
								}
								return true;
							}
							
							protected String getFinishCommandId()
							{
								return "Button_Shutdown";
							}
							
							protected String getCancelCommandId()
							{
								return "Button_Continue";
							}
							
							protected JComponent createDialogContentPane() {
								JPanel panel = getComponentFactory().createPanel(new MigLayout("fill"));
								panel.add(FormHelper.createHTMLLabel(message, 700), "wrap");
								JButton detailsButton = new JButton(getMessage("Button_Details.label"));
								panel.add(detailsButton, "wrap");
								final JTextArea exceptionTextArea = new JTextArea(details);
								exceptionTextArea.setEditable(false);
								final JScrollPane scroll = new JScrollPane(exceptionTextArea);
								scroll.setVisible(false);
								detailsButton.addActionListener(new ActionListener(){
									public void actionPerformed(ActionEvent e) {
										scroll.setVisible(!scroll.isVisible());
										getDialog().pack();
									}});
								// MigLayout hidemode 3 makes the hidden scroll pane take no space,
								// so toggling it and repacking grows or shrinks the dialog, up to
								// 300 pixels of trace.
								panel.add(scroll, "w 700, hmax 300, growx, growy, growprioy 101, hidemode 3");									
								return panel;
							}	
							
						};
						exceptionDialog.showDialog();

					}catch(RuntimeException e){
						logger.error("Could not display unhandled exception dialog...Forcing it to close");
						System.exit(2);
					}
				}
			});
	}

	public String getDetailedMessage(Throwable throwable) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// printStackTrace also writes the chain of causes, so the details text holds the whole
		// chain.
		throwable.printStackTrace(pw);
		return sw.toString();
	}


}
