/*
 * Hosts a browser dialog with back and refresh buttons above three stacked cards: loading, error
 * and the HTML pane. setPage is the single navigation path used by the start page, link clicks,
 * back and refresh. It compares hosts with the start URL to choose between loading in the pane and
 * handing off to the desktop browser. A stack of earlier URLs drives the back button. Card and
 * button changes are queued on the Swing event thread.
 */
package com.welvotor.phoenix.common.ui;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.PhoenixComponentFactory;

import java.awt.CardLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.CommandGroup;
import org.springframework.richclient.command.CommandGroupFactoryBean;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.text.TextComponentPopup;

/**
 * Shows web pages from the initial URL's host; links to other hosts open in the system browser.
 */
public class HTMLWindowDialog extends ApplicationDialog {

	private static Log logger = LogFactory.getLog(HTMLWindowDialog.class);

	/**
	 * Card names used to add each panel to the CardLayout and later to switch to it.
	 */
	private static final String LOADING_PANEL = "LOADING_PANEL";
	private static final String ERROR_PANEL = "ERROR_PANEL";
	private static final String HTML_PANEL = "HTML_PANEL";

	private String initialUrl;
	/**
	 * Last URL passed to the pane, reloaded by the refresh command.
	 */
	private URL currentUrl = null;

	private JPanel cardPanel;
	private CardLayout cardLayout;
	private JEditorPane htmlPane;
	private ActionCommand backCommand;
	private ActionCommand refreshCommand;

	/**
	 * Pages shown before link navigation; pushed only when following a link and popped by back.
	 */
	private Stack<URL> history;

	/**
	 * MiG size constraints for the card area, e.g. 850 and 400 give "w 850, h 400".
	 */
	private final String htmlPaneArgs;

	public HTMLWindowDialog(String initialUrl) {
		this(initialUrl, 850, 400);
	}

	public HTMLWindowDialog(String initialUrl, int width, int height) {
		htmlPaneArgs = "w " + width + ", h " + height;
		setTitle(getMessage("Web_Title"));
		setResizable(true);

		this.initialUrl = initialUrl;

		this.history = new Stack<URL>();
	}

	private void showLoadingPane() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Buttons are disabled while loading and re-enabled by the error or HTML card
				// switch.
				backCommand.setEnabled(false);
				refreshCommand.setEnabled(false);
				cardLayout.show(cardPanel, LOADING_PANEL);
			}
		});
	}

	private void showErrorPane() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				backCommand.setEnabled(true);
				refreshCommand.setEnabled(true);
				cardLayout.show(cardPanel, ERROR_PANEL);
			}
		});
	}

	private void showHtmlPane() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				backCommand.setEnabled(true);
				refreshCommand.setEnabled(true);
				cardLayout.show(cardPanel, HTML_PANEL);
			}
		});
	}

	/**
	 * Parses initialUrl on each call and returns null after logging when it is malformed.
	 */
	public URL getInitialUrl() {
		try {
			return new URL(initialUrl);
		} catch(MalformedURLException e) {
			logger.error("Failed to load url: " + initialUrl, e);
		}
		return null;
	}

	private void setPage(final URL url, final boolean addHistory) {
		String host1 = getInitialUrl().getHost();
		String host2 = url.getHost();

		// Hosts are compared case-insensitively; a URL from any other host is passed to the system
		// browser instead of the pane.
		if(host1.equalsIgnoreCase(host2)) {

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						logger.info("Loading url: " + url.toString());
						// showLoadingPane and showHtmlPane each queue another task, so both card
						// switches run after this task ends, in the order queued.
						showLoadingPane();

						if(addHistory) {
							// Saves the page being left before switching, so back returns to it.
							history.push(htmlPane.getPage());
						}

						currentUrl = url;
						htmlPane.setPage(url);

						showHtmlPane();
					} catch(IOException e) {
						logger.error("Failed to load url: " + url, e);
						showErrorPane();
					}
				}
			});
		} else {
			try {
				// Failures, such as a desktop with no browse support, are only logged and the
				// dialog stays as it was.
				Desktop.getDesktop().browse(url.toURI());
			} catch(Exception e) {
				logger.error("Failed to load external url: " + url, e);
			}
		}
	}

	@Override
	protected void onAboutToShow() {
		// With no start URL the error card is shown and nothing is loaded.
		if(initialUrl != null) {
			setPage(getInitialUrl(), false);
			htmlPane.requestFocus();
		} else {
			showErrorPane();
		}
	}

	private JComponent createToolBar() {
		backCommand = new ActionCommand() {

			@Override
			protected void doExecuteCommand() {
				// Back with an empty history loads nothing and only refocuses the pane.
				if(!history.isEmpty()) {
					URL url = history.pop();
					setPage(url, false);
				}

				htmlPane.requestFocus();
			}
		};

		backCommand.setLabel(getMessage("Button_Back.label"));
		backCommand.setIcon(new ImageIcon(getClass().getResource("/images/icons/previous.png")));

		refreshCommand = new ActionCommand() {

			@Override
			protected void doExecuteCommand() {
				// Clearing the document's stream property lets JEditorPane.setPage reload the URL
				// it is already showing instead of skipping it.
				htmlPane.getDocument().putProperty("stream", null);
				setPage(currentUrl, false);

				htmlPane.requestFocus();
			}
		};

		refreshCommand.setLabel(getMessage("Button_Refresh.label"));
		refreshCommand.setIcon(new ImageIcon(getClass().getResource("/images/icons/refresh.png")));

		CommandGroupFactoryBean cmdGroupFactory = new CommandGroupFactoryBean();
		cmdGroupFactory.setCommandConfigurer(getCommandConfigurer());
		// Members are laid out in this order on the tool bar: back, then refresh.
		cmdGroupFactory.setMembers(new Object[] { backCommand, refreshCommand });

		return cmdGroupFactory.getCommandGroup().createToolBar();
	}

	@Override
	protected JComponent createDialogContentPane() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");

		htmlPane = new JEditorPane();
		htmlPane.setFont(new Font("MonoSpaced", Font.PLAIN, 12));
		htmlPane.setEditable(false);
		// Support context menu with save
		new HTMLPopup(htmlPane);

		htmlPane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent evt) {
				// Only activation (a click) navigates, and it records history; entered and exited
				// events just refocus.
				if(evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					setPage(evt.getURL(), true);
				}
				htmlPane.requestFocus();
			}
		});

		cardLayout = new CardLayout();
		cardPanel = componentFactory.createPanel(cardLayout);

		cardPanel.add(FormHelper.createLoadingPanel(), LOADING_PANEL);
		cardPanel.add(FormHelper.createErrorPanel(), ERROR_PANEL);

		JScrollPane htmlScroll = componentFactory.createScrollPane(htmlPane);
		// Moving the scroll pane border onto the card panel frames all three cards alike.
		cardPanel.setBorder(htmlScroll.getBorder());
		htmlScroll.setBorder(null);
		cardPanel.add(htmlScroll, HTML_PANEL);

		builder.add(createToolBar(), "spanx");
		builder.row();
		// The card area gets the configured size and grows with the resizable dialog.
		builder.add(cardPanel, htmlPaneArgs + ", spanx, growx, growy");

		return builder.getPanel();
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		return new AbstractCommand[] { getFinishCommand() };
	}

	@Override
	protected boolean onFinish() {
		return true;
	}

	/**
	 * Adds a save-to-file entry to the read-only context menu of the HTML pane.
	 */
	private static class HTMLPopup extends TextComponentPopup {

		private JTextComponent textComponent;

		protected HTMLPopup(JTextComponent textComponent) {
			super(textComponent, null);
			this.textComponent = textComponent;
		}

		@Override
		protected CommandGroup getReadOnlyCommandGroup() {
			CommandGroup cmdGroup = super.getReadOnlyCommandGroup();
			// The command is configured before it is added so that its label and icon come from
			// the "saveToMenu" id.
			getCommandManager().configure(saveToCommand);
			cmdGroup.add(saveToCommand, true);

			return cmdGroup;
		}

		private ActionCommand saveToCommand = new ActionCommand("saveToMenu") {
			@Override
			protected void doExecuteCommand() {
				saveToFile();
			}
		};

		private void saveToFile() {
			JFileChooser fileChooser = PhoenixComponentFactory.createFileChooser();
			int returnVal = fileChooser.showSaveDialog(null);
			if(JFileChooser.APPROVE_OPTION == returnVal) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(fileChooser.getSelectedFile());
					// getText returns the pane's document as markup, written with the platform
					// default charset.
					out.write(textComponent.getText().getBytes());
				} catch(IOException e) {
					logger.error("Failed to write to file", e);
				} finally {
					try {
						// If opening the file failed, out is still null, and the resulting
						// exception is swallowed by the empty catch along with any close error.
						out.close();
					} catch(Exception e) {
					}
				}
			}
		}
	}
}
