/*
 * Adds a copy and select-all popup menu to a JTable and keeps the enabled state of both commands
 * in step with the table. The constructor registers the instance as a mouse, focus, selection and
 * model listener on the table. attachPopup keeps no reference, so those registrations keep it
 * alive. Each selection, model or focus-gained event reruns updateState. A popup-trigger press or
 * release builds the menu from one command group that is created on first use and reused
 * afterwards.
 */
package com.welvotor.ui.component;

import com.welvotor.ui.support.PhoenixCommandGroup;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.CommandGroup;

/**
 * Enables a read-only copy/selectAll popup menu for a given table. The
 * commands are enabled according to the current row selection.
 * 
 */

public class TableComponentPopup extends MouseAdapter implements FocusListener,
		ListSelectionListener, TableModelListener {

	private final JTable component;

	/**
	 * Attach a popup menu to a given table.
	 * 
	 * @param component
	 *            the table to attach a popup menu to
	 */
	public static void attachPopup(JTable component) {

		new TableComponentPopup(component);
	}

	private final ActionCommand copy = new CopyCommand();

	private final ActionCommand selectAll = new SelectAllCommand();

	private CommandGroup readOnlyGroup = null;

	protected TableComponentPopup(JTable component) {

		this.component = component;
		registerListeners();
		updateState();
	}

	private void registerListeners() {

		component.addMouseListener(this);
		component.addFocusListener(this);
		component.getSelectionModel().addListSelectionListener(this);
		component.getModel().addTableModelListener(this);
	}

	/**
	 * Both press and release check for the popup trigger, because platforms differ in which of the
	 * two events reports isPopupTrigger.
	 */
	public void mousePressed(MouseEvent evt) {

		maybeShowPopup(evt);
	}

	public void mouseReleased(MouseEvent evt) {

		maybeShowPopup(evt);
	}

	private void maybeShowPopup(MouseEvent evt) {

		if (evt.isPopupTrigger() && isSelectable()) {
			createPopup().show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}

	private boolean isSelectable() {

		return component.getSelectionModel().getSelectionMode() > -1;
	}

	public void valueChanged(ListSelectionEvent e) {

		updateState();
	}

	public void tableChanged(TableModelEvent e) {

		updateState();
	}

	public void focusGained(FocusEvent e) {

		updateState();
	}

	public void focusLost(FocusEvent e) {

		// nothing to do
	}

	private JPopupMenu createPopup() {

		return getReadOnlyCommandGroup().createPopupMenu();
	}

	private void updateState() {

		int selectedRows = component.getSelectedRows().length;
		int rows = component.getRowCount();
		// Copy needs at least one selected row, and select-all turns off once every row is
		// selected. With 4 rows all selected, copy is on and select-all is off. An empty table
		// with no selection disables both.
		copy.setEnabled(selectedRows > 0);
		selectAll.setEnabled(selectedRows != rows);
	}

	protected CommandGroup getReadOnlyCommandGroup() {

		// Built on the first popup only, so every later popup shows the same two command
		// instances.
		if (readOnlyGroup == null) {
			readOnlyGroup = PhoenixCommandGroup.createCommandGroup(
					"readOnlyTextEditMenu", new Object[] { copy, "separator",
							selectAll });
		}
		return readOnlyGroup;
	}

	private class CopyCommand extends ActionCommand {

		public CopyCommand() {

			super("copyCommand");
		}

		protected void doExecuteCommand() {

			// Delegates to the action the table holds under the "copy" key in its action map, with
			// the table as the event source.
			ActionEvent nev = new ActionEvent(TableComponentPopup.this.component,
					ActionEvent.ACTION_PERFORMED, "copy");
			TableComponentPopup.this.component.getActionMap()
					.get(nev.getActionCommand()).actionPerformed(nev);
		}
	}

	private class SelectAllCommand extends ActionCommand {

		public SelectAllCommand() {

			super("selectAllCommand");
		}

		public void doExecuteCommand() {

			TableComponentPopup.this.component.selectAll();
		}
	}
}
