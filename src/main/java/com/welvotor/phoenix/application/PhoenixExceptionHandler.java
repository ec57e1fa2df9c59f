/*
 * Shows exceptions reported to the handler in a dialog with a caption, an HTML message and a
 * collapsible stack trace. Exceptions whose top stack frame belongs to a class in SUPPRESS are
 * only logged. Otherwise the dialog is built later on the Swing event thread; its finish button
 * closes the application and exits the process with status 2, and its cancel button lets the user
 * continue. A RuntimeException while building or showing the dialog is logged and also ends the
 * process with status 2.
 */
package com.welvotor.phoenix.application;

import com.welvotor.phoenix.common.forms.FormHelper;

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

public class PhoenixExceptionHandler extends
		MessagesDialogExceptionHandler {
	private static Log logger = LogFactory.getLog(PhoenixExceptionHandler.class);
	/**
	 * Exact class names compared only with the class of the exception's first stack frame.
	 */
	private static final List<String> SUPPRESS = Arrays.asList("sun.awt.shell.Win32ShellFolder2");
	
    @Override
    public void notifyUserAboutException( final Thread thread, final Throwable throwable )
    {
    	StackTraceElement[] stack = throwable.getStackTrace();
    	// An exception with an empty stack trace is never suppressed.
    	if (stack.length > 0 && SUPPRESS.contains(stack[0].getClassName())){
    		logger.info("Ignoring thrown exception from class: " + stack[0].getClassName());
    	}else {
	        Runnable r = new Runnable()
	        {
	            public void run()
	            {
	            	 // Any RuntimeException from resolving texts or building the dialog lands in
	            	 // the catch below and ends the process instead of leaving it running with no
	            	 // dialog.
	            	 try {
		                 final String title   = resolveExceptionCaption( throwable
		                 );
		                 final String message = createExceptionContent( throwable )
		                 											.toString();
		                 final String details = getDetailedMessage(throwable);
		                 
		                 JFrame parent;
		                 // If no parent frame can be resolved, the dialog is shown without an
		                 // owner.
		                 try {
		                	 parent = resolveParentFrame();
		                 }
		                 catch (RuntimeException re) {
		                	 // OK
		                	 parent = null; 
		                 }
		
		                 final ApplicationDialog doc = new ApplicationDialog( title, parent )
		                 {
		                     protected boolean onFinish() {
		                     	try {
		                     		Application.instance().close(true, 1);
		                     	}finally{
		                     		System.exit(2);
		                     	}
		                         return true;
		                     }
		                     
		                     
		                     // These command ids pick the texts for the finish and cancel buttons.
		                     protected String getFinishCommandId() {
		                         return "Button_Shutdown";
		                     }
		                     
		                     protected String getCancelCommandId() {
		                         return "Button_Continue";
		                     }
		
		                     protected JComponent createDialogContentPane()
		                     {
		                 		// Used both as the wrap width of the HTML message and as the fixed
		                 		// width of the stack-trace area.
		                 		int width = 700;
		                 		JPanel panel = getComponentFactory().createPanel(new MigLayout("fill"));
		                 		
		                         panel.add( FormHelper.createHTMLLabel( message, width), "wrap");
		                         JButton detailsButton = new JButton(getMessage("Button_Details.label"));
		                         panel.add(detailsButton, "wrap");
		                         
		                         final JTextArea exceptionTextArea = new JTextArea(details);
		                         exceptionTextArea.setEditable(false);
		                         final JScrollPane scroll = new JScrollPane(exceptionTextArea);
		                         // Hidden at first; hidemode 3 makes it take no space until the
		                         // details button toggles it, and pack then resizes the dialog to
		                         // fit.
		                         scroll.setVisible(false);
		                         detailsButton.addActionListener(new ActionListener(){
		
										@Override
										public void actionPerformed(ActionEvent e) {
											scroll.setVisible(!scroll.isVisible());
											getDialog().pack();
											
										}});
		                         // With width 700 the constraint reads "w 700, hmax 300, ...", so
		                         // the trace is at most 300 pixels tall, and growprioy 101 gives
		                         // it extra height before other rows.
		                         panel.add( scroll, "w "+ (width) +", hmax 300, growx, growy, growprioy 101, hidemode 3");
		                         return panel;
		                     }
		                 };
		                 doc.showDialog();
	            	 }catch (RuntimeException e){
	            		 logger.error("Could not display unhandled exception dialog...Forcing it to close");
	            		 System.exit(2);
	            	 }
	            }
	        };
	
	        // The dialog is always built on the event dispatch thread, whatever thread reported
	        // the exception.
	        SwingUtilities.invokeLater(r);
    	}
    }
    
    /**
     * Gets the detailed message including the stack track
     * 
     * @param exception the exception
     * @return The {@link String} version of the stack trace
     */
    public String getDetailedMessage(Throwable exception) {
        // printStackTrace writes the whole trace, including the cause chain, into the in-memory
        // writer, which is returned as one string.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        return sw.toString();
    }
}
