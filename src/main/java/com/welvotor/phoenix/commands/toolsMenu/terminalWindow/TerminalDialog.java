/*
 * Hosts an interactive command console in a non-modal dialog, using a text area bound to a
 * ConsoleDocument that is created with this dialog as its ConsoleWindow. notifyEnter looks up the
 * first word of an entered line in a map of lowercase command names and runs the matching command.
 * The text area stays locked until notifyEnterComplete prints a fresh prompt and unlocks it. While
 * it is locked, Ctrl+C cancels the running command, and closing the dialog does the same. Tab goes
 * to the named command's own completion, or else completes command names from the map.
 */
package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.data.CommunicationManager;

import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

/**
 * TerminalDialog - a non-modal dialog that runs a command line console inside
 * the application.
 */
public class TerminalDialog extends ApplicationDialog implements
		ConsoleWindow, CaretListener, KeyListener {

	private CommunicationManager communicationManager;

	/**
	 * Map of possible commands to run in this terminal dialog.
	 */
	private Map<String, ConsoleCommand> commands = new HashMap<String, ConsoleCommand>();

	private JTextArea consoleTextArea = new JTextArea();

	/**
	 * Field initializers run before the constructor body, so doc already exists when
	 * initializeCommands hands it to each command.
	 */
	private ConsoleDocument doc = new ConsoleDocument(this);

	/**
	 * Set by notifyEnter (null for an unknown name) and cleared by notifyEnterComplete; only a
	 * non-null value can be cancelled by Ctrl+C or the close button.
	 */
	private ConsoleCommand runningCmd = null;

	public TerminalDialog(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
		setModal(false);
		setResizable(true);
		initializeCommands();
		setTitle(getMessage("TSCOMMANDCONSOLE"));
	}

	/**
	 * Create a map of commands that can be run in this terminal. The name
	 * should match the command (case insensitive)
	 */
	private void initializeCommands() {
		// Keys are lowercased to match the lowercased lookups in notifyEnter and notifyTab;
		// putting a repeated key would replace the earlier command.
		commands.put("get".toLowerCase(),
				new GetConsoleCommand(doc, communicationManager));
		commands.put("set".toLowerCase(),
				new SetConsoleCommand(doc, communicationManager));
		commands.put("cmd".toLowerCase(),
				new CmdConsoleCommand(doc, communicationManager));
		commands.put("at".toLowerCase(), new ATConsoleCommand(
				doc, communicationManager));
		commands.put("commit".toLowerCase(),
				new CommitConsoleCommand(doc, communicationManager));
		commands.put(UploadConsoleCommand.name.toLowerCase(),
				new UploadConsoleCommand(doc, communicationManager));
		commands.put("download".toLowerCase(),
				new DownloadConsoleCommand(doc, communicationManager));
		commands.put(VerifyCoeffsConsoleCommand.name.toLowerCase(),
				new VerifyCoeffsConsoleCommand(doc, communicationManager));
		commands.put("clear".toLowerCase(),
				new ClearConsoleCommand(doc));
		commands.put("default".toLowerCase(),
				new DefaultConsoleCommand(doc, communicationManager));
		// The help command is handed the map object itself, which the puts below go on filling.
		commands.put("?".toLowerCase(),
				new HelpConsoleCommand(doc, commands));
		commands.put("export".toLowerCase(),
				new ExportConsoleCommand(doc, communicationManager));
		commands.put("import".toLowerCase(),
				new ImportConsoleCommand(doc, communicationManager));
		commands.put("rawget".toLowerCase(),
				new RawConsoleCommand(doc, communicationManager));
	}

	/**
	 * Generates the input panel and the output text area
	 */
	@Override
	protected JComponent createDialogContentPane() {
		// MiG constraints: fill the available space with a preferred size of 750 by 250.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("fill, w 750, h 250");

		// Keeps the current style and size and switches only to a monospaced face, so output
		// columns line up.
		consoleTextArea.setFont(new Font("Monospaced", consoleTextArea
				.getFont().getStyle(), consoleTextArea.getFont().getSize()));

		consoleTextArea.setDocument(doc);
		// Starts the caret at the end of the document, after any existing text.
		consoleTextArea.setCaretPosition(doc.getLength());
		consoleTextArea.addKeyListener(this);
		consoleTextArea.addCaretListener(this);
		builder.add(new JScrollPane(consoleTextArea), "growx, growy");
		builder.addHelpBorder("CONSOLE", "Help_Tools_CLI");

		return builder.getPanel();
	}

	@Override
	protected Object[] getCommandGroupMembers() {
		// Only the close button appears in the dialog's button bar.
		return new AbstractCommand[] { getFinishCommand() };
	}

	@Override
	protected String getFinishCommandId() {
		return "Button_Close";
	}

	/**
	 * When the close button is pressed, the dialog cancels a running command
	 * then closes
	 */
	@Override
	protected boolean onFinish() {
		if (runningCmd != null) {
			runningCmd.cancelCommand();
		}
		// Returning true lets the dialog close whether or not a command was running.
		return true;
	}

	@Override
	public void notifyEnter(String parm) {
		// The area stays read-only until notifyEnterComplete; keyPressed uses this flag to tell
		// whether a command is running.
		consoleTextArea.setEditable(false);
		String cmdName;
		if (parm.contains(" ")) {
			// The name is the text up to the first space, e.g. "GET /db/x" gives "GET", looked up
			// as "get".
			cmdName = parm.substring(0, parm.indexOf((int) ' '));
		} else {
			cmdName = parm;
		}
		ConsoleCommand cmd = commands.get(cmdName.toLowerCase());
		runningCmd = cmd;
		if (cmd != null) {
			cmd.runCommand(parm, this);
		} else {
			doc.post(getMessage("TerminalDialog.invalidCommand"));
			// An unknown name completes at once, so the prompt returns and the area unlocks.
			notifyEnterComplete();
		}
	}

	@Override
	public void notifyEnterComplete() {
		runningCmd = null;
		// Swing components must be changed on the event thread, so a call from any other thread
		// posts the same steps with invokeLater.
		if (SwingUtilities.isEventDispatchThread()) {
			doc.insertCommandPrompt();
			// Passing null moves the caret to the end of the document.
			setCaretPosition(null);
			consoleTextArea.setEditable(true);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					runningCmd = null;
					doc.insertCommandPrompt();
					setCaretPosition(null);
					consoleTextArea.setEditable(true);
				}
			});

		}
	}

	@Override
	public void notifyTab(String parm, int index) {
		String cmdName = parm.split(" ")[0];
		ConsoleCommand cmd = commands.get(cmdName.toLowerCase());
		if (cmd != null) {
			cmd.tabPressed(parm, index);
		} else {
			tabPressed(parm, index);
		}
	}

	/**
	 * Holds the matches for lastTabMatch; a repeated Tab with the same text reuses the list and
	 * only advances the index.
	 */
	private List<String> cachedTabMatches = new ArrayList<String>();
	private String lastTabMatch;

	private void tabPressed(String parm, int index) {
		if (!parm.equals(lastTabMatch)) {
			cachedTabMatches.clear();
			for (String cmd : commands.keySet()) {
				if (cmd.startsWith(parm.toLowerCase())) {
					cachedTabMatches.add(cmd);
				}
			}
			Collections.sort(cachedTabMatches, String.CASE_INSENSITIVE_ORDER);
			lastTabMatch = parm;
		}
		if (!cachedTabMatches.isEmpty()) {
			// The modulo makes repeated presses cycle, e.g. "c" matches clear, cmd and commit, and
			// index 4 gives 4 % 3 = 1, "cmd".
			index = index % cachedTabMatches.size();
			if (cachedTabMatches.size() > index) {
				doc.replaceText(cachedTabMatches.get(index));
			}
		}
	}

	@Override
	public void setCaretPosition(Integer pos) {
		if (pos == null)
			pos = doc.getLength();
		consoleTextArea.setCaretPosition(pos);
	}

	@Override
	public void caretUpdate(CaretEvent e) {
		// Keeps the document informed of the caret's current offset.
		doc.updateCaret(e.getDot());
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (consoleTextArea.isEditable()) {
			// While editable, arrows and Tab go to the document; Shift+Tab passes true only when
			// Shift is the sole modifier, because the modifier mask is compared for equality.
			if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				doc.handleArrow("DOWN");
			} else if (e.getKeyCode() == KeyEvent.VK_UP) {
				doc.handleArrow("UP");
			} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
				doc.handleTab(e.getModifiersEx() == InputEvent.SHIFT_DOWN_MASK);
			}
		} else {
			// While a command runs, Ctrl+C with no other modifier cancels it.
			if (e.getKeyCode() == KeyEvent.VK_C
					&& e.getModifiersEx() == InputEvent.CTRL_DOWN_MASK
					&& runningCmd != null) {
				runningCmd.cancelCommand();
			}
		}

	}

	@Override
	public void keyReleased(KeyEvent e) {
		// After an up or down arrow, the caret is put back at the end of the document.
		if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			setCaretPosition(null);
		} else if (e.getKeyCode() == KeyEvent.VK_UP) {
			setCaretPosition(null);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

}
