/*
 * Shows web pages in an embedded read-only HTML pane with Back and Refresh buttons, and hands
 * links to other hosts to the desktop browser. Every navigation goes through setPage, which
 * compares the link's host with the initial URL's host, loads same-host pages on the event thread
 * and keeps earlier pages on a stack for Back. A card panel switches between loading, error and
 * page views, and the toolbar buttons are enabled or disabled along with those switches. A popup
 * menu on the pane adds a command that saves its text to a file.
 */
package com.welvotor.ui.dialog;

import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.PhoenixComponentFactory;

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

public class HTMLWindowDialog extends ApplicationDialog {

	private static Log logger = LogFactory.getLog(HTMLWindowDialog.class);

	private static final String LOADING_PANEL = "LOADING_PANEL";
	private static final String ERROR_PANEL = "ERROR_PANEL";
	private static final String HTML_PANEL = "HTML_PANEL";

	/**
	 * The url to show when this dialog is activated.
	 */
	private String initialUrl;
	/**
	 * URL last requested for the pane; Refresh loads it again.
	 */
	private URL currentUrl = null;
	private JPanel cardPanel;
	private CardLayout cardLayout;
	private JEditorPane htmlPane;
	private ActionCommand backCommand;
	private ActionCommand refreshCommand;
	/**
	 * Pages left behind by following links, newest on top; Back pops from it.
	 */
	private Stack<URL> history;
	private final String htmlPaneArgs;

	public HTMLWindowDialog(String initialUrl) {
		this(initialUrl, 850, 400);
	}

	public HTMLWindowDialog(String initialUrl, int width, int height) {
		super();
		// Becomes the MiG size constraints for the page area, so 850 and 400 give "w 850, h 400".
		htmlPaneArgs = "w " + width + ", h " + height;
		setTitle(getMessage("Web_Title"));
		setResizable(true);
		this.initialUrl = initialUrl;
		history = new Stack<URL>();
	}

	private void showLoadingPane() {
		// Each show method posts its card switch to the event thread, so it can be called from any
		// thread and runs after the current event has finished.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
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
	 * Parses the string anew on each call and returns null, after logging, if it is not a valid
	 * URL.
	 */
	public URL getInitialUrl() {
		try {
			return new URL(initialUrl);
		} catch (MalformedURLException e) {
			logger.error("Failed to load url: " + initialUrl, e);
			return null;
		}
	}

	/**
	 * Set the page to load. If it is an external link, open the link in the default browser. If it is an internal link, open it in the HTML panel.
	 * 
	 * @param url
	 */
	private void setPage(final URL url, final boolean addHistory) {
		// Hosts are compared case-insensitively, so only pages on the initial URL's host open
		// inside the dialog; any other host goes to the browser.
		String host1 = getInitialUrl().getHost();
		String host2 = url.getHost();

		if (host1.equalsIgnoreCase(host2)) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						logger.info("Loading url: " + url.toString());
						showLoadingPane();
						// Pushes the page still shown, before it is replaced, so Back can return
						// to it.
						if (addHistory)
							history.push(htmlPane.getPage());
						currentUrl = url;
						htmlPane.setPage(url);
						showHtmlPane();
					} catch (IOException e) {
						logger.error("Failed to load url: " + url, e);
						showErrorPane();
					}
				}
			});
		} else {
			// open in a browser
			try {
				Desktop.getDesktop().browse(url.toURI());
			} catch (Exception e) {
				// A browser failure is only logged; the dialog keeps its current page.
				logger.error("Failed to load external url: " + url, e);
			}
		}
	}

	@Override
	protected void onAboutToShow() {
		if (initialUrl != null) {
			// The first page is not pushed onto the history, so Back from it does nothing.
			setPage(getInitialUrl(), false);
			htmlPane.requestFocus();
		} else {
			// Without a URL only the error card is shown.
			showErrorPane();
		}
	}

	private JComponent createToolBar() {
		backCommand = new ActionCommand() {
			@Override
			protected void doExecuteCommand() {
				// The popped page is reloaded without pushing, so each press moves one step
				// further back; with an empty stack the press only refocuses the pane.
				if (!history.isEmpty()) {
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
				// JEditorPane.setPage skips reloading when the document's stream property already
				// holds the same URL, so clearing it forces a fresh load.
				htmlPane.getDocument().putProperty("stream", null);
				setPage(currentUrl, false);
				htmlPane.requestFocus();
			}
		};
		refreshCommand.setLabel(getMessage("Button_Refresh.label"));
		refreshCommand.setIcon(new ImageIcon(getClass().getResource("/images/icons/refresh.png")));

		CommandGroupFactoryBean cmdGroupFactory = new CommandGroupFactoryBean();
		cmdGroupFactory.setCommandConfigurer(getCommandConfigurer());
		cmdGroupFactory.setMembers(new Object[] { backCommand, refreshCommand });
		return cmdGroupFactory.getCommandGroup().createToolBar();
	}

	@Override
	protected JComponent createDialogContentPane() {
		ComponentFactory componentFactory = getComponentFactory();
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, fill");

		htmlPane = new JEditorPane();
		// Style 0 is Font.PLAIN.
		htmlPane.setFont(new java.awt.Font("MonoSpaced", 0, 12));
		htmlPane.setEditable(false);
		new HTMLPopup(htmlPane);
		htmlPane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent evt) {
				// Only a click navigates and records history; entering or leaving a link only
				// refocuses the pane.
				if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					setPage(evt.getURL(), true);
				}
				htmlPane.requestFocus();
			}
		});

		cardLayout = new CardLayout();
		cardPanel = componentFactory.createPanel(cardLayout);
		cardPanel.add(FormHelper.createLoadingPanel(), LOADING_PANEL);
		cardPanel.add(FormHelper.createErrorPanel(), ERROR_PANEL);

		// move the border from the scroll pane to the card panel
		JScrollPane htmlScroll = componentFactory.createScrollPane(htmlPane);
		cardPanel.setBorder(htmlScroll.getBorder());
		htmlScroll.setBorder(null);
		cardPanel.add(htmlScroll, HTML_PANEL);

		builder.add(createToolBar(), "spanx");
		builder.row();
		// The size from the constructor applies to the card panel, so all three cards share it.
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
	 * Context menu for the read-only pane that adds a save-to-file entry to the standard text
	 * commands.
	 */
	private static class HTMLPopup extends TextComponentPopup {

		private JTextComponent textComponent;

		private ActionCommand saveToCommand = new ActionCommand("saveToMenu") {
			@Override
			protected void doExecuteCommand() {
				saveToFile();
			}
		};

		protected HTMLPopup(JTextComponent textComponent) {
			super(textComponent, null);
			this.textComponent = textComponent;
		}

		@Override
		protected CommandGroup getReadOnlyCommandGroup() {
			CommandGroup cmdGroup = super.getReadOnlyCommandGroup();
			// The save command gets its label and other settings from the command manager before
			// it is added to the group.
			getCommandManager().configure(saveToCommand);
			cmdGroup.add(saveToCommand, true);
			return cmdGroup;
		}

		private void saveToFile() {
			JFileChooser fileChooser = PhoenixComponentFactory.createFileChooser();
			int returnVal = fileChooser.showSaveDialog(null);
			// Cancelling the chooser writes nothing.
			if (JFileChooser.APPROVE_OPTION == returnVal) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(fileChooser.getSelectedFile());
					// Writes the pane's text, for an HTML page its markup, encoded with the
					// platform default charset.
					out.write(textComponent.getText().getBytes());
				} catch (IOException e) {
					logger.error("Failed to write to file", e);
				} finally {
					try {
						out.close();
					} catch (Exception e) {
						// do nothing;
					}
				}
			}
		}
	}
}
