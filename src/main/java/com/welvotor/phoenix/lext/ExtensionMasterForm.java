/*
 * Swing master list of extensions, with add and remove commands and a detail form for the selected
 * row. Rows are sorted by id and show id, first name and last name. The id cell is bold for a
 * provisioned phone or an inactive box, and red for an inactive box. The remove command listens to
 * the detail form's editing index from createDetailForm until removeListeners detaches it. The
 * info and empty-list messages take the extension number range from the dial plan mode held in the
 * parent form model.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.model.DialPlanMode;
import com.welvotor.phoenix.dialplan.DisplayNameType;
import com.welvotor.phoenix.forms.AbstractAddRemoveMasterDelayedDetailForm;
import com.welvotor.phoenix.forms.TextValueTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.AbstractDetailForm;

public class ExtensionMasterForm extends AbstractAddRemoveMasterDelayedDetailForm {

	/**
	 * Renderer for the id column that styles each cell from the Extension at the same index in the
	 * master event list.
	 */
	@SuppressWarnings("unchecked")
	private final class BoldingRenderer extends TextValueTableCellRenderer {

		@Override
		public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			Extension ext = (Extension) getMasterEventList().getElementAt(row);
			// Bold marks either a provisioned phone or an inactive box, and an inactive box also
			// turns the text red. For example, an unprovisioned extension on an inactive box is
			// bold and red, while a provisioned one on an active box is bold in the default
			// colour.
			if (ext.isPhoneProvisioned() || !ext.isBoxActive()) {
				label.setFont(label.getFont().deriveFont(Font.BOLD));
			}
			
			if (!ext.isBoxActive()) {
				label.setForeground(Color.RED);
			} else {
				// Setting null restores the default foreground, so if the same label is reused
				// after a red row, the colour does not carry over.
				label.setForeground(null);
			}
			
			return label;
		}

		@Override
		protected String getTextValue(Object value) {
			// A null cell value gives null text rather than the string "null".
			return null == value ? null : value.toString();
		}
	
	}

	/**
	 * Property names per table column, in the same order as the renderer array from
	 * getColumnCellRenderers.
	 */
	private static final String[] COLUMN_NAMES = {
		"id",
		"firstName",
		"lastName"
	};

	private BoldingRenderer boldingRenderer;	

	private PhoenixCommand addCommand = new AddExtensionCommand(this);
	private RemoveExtensionCommand removeCommand = new RemoveExtensionCommand(this);

	public ExtensionMasterForm(ValidatingFormModel parentFormModel, String property, String formId, ExtensionPageLoader loader) {
		super(parentFormModel, property, formId, Extension.class, loader);
		setSortProperty("id");
	}

	public void addListeners() {
	}

	/**
	 * Undoes the listener registration made in createDetailForm. addListeners has nothing to
	 * attach because that registration happens when the detail form is built.
	 */
	public void removeListeners() {
		getDetailForm().getEditingIndexHolder().removeValueChangeListener(removeCommand);
	}

	@Override
	protected boolean isDetailDisplayable(Object detailObject) {
		// Disabled extensions, such as IP phones the page loader found without a usable MAC, get
		// no detail form.
		return ((Extension) detailObject).isEnabled();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public String getInfoMessageKey() {
		return "Extension.info.label";
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object[] getInfoMessageArgs() {
		// Reads the dial plan mode stored under valueMap[dialPlanMode] on the parent form model,
		// the key ExtensionPageLoader.fetchInitial fills. It returns the lower and upper LEXT
		// bounds as strings for the message.
		DialPlanMode dialPlanMode = (DialPlanMode) getFormModel().getParent().getValueModel("valueMap[dialPlanMode]").getValue();
		return new Object[] {
			String.valueOf(dialPlanMode.getLowerBound(DisplayNameType.LEXT)),
			String.valueOf(dialPlanMode.getUpperBound(DisplayNameType.LEXT))
		};
	}

	@Override
	protected String getEmptyListMessageKey() {
		return "ExtensionDetails.noActive.label";
	}	

	@SuppressWarnings("unchecked")
	@Override
	public Object[] getEmptyListMessageArgs() {
		
		// Same range arguments as getInfoMessageArgs, used for the message shown when no extension
		// is listed.
		DialPlanMode dialPlanMode = (DialPlanMode) this.getFormModel().getParent().getValueModel("valueMap[dialPlanMode]").getValue();		
		return new Object[] {
			String.valueOf(dialPlanMode.getLowerBound(DisplayNameType.LEXT)),
			String.valueOf(dialPlanMode.getUpperBound(DisplayNameType.LEXT))};	
	}
		
	@Override
	public AbstractCommand getAddCommand() {
		// The active window is set on every call, so the command uses the window that is current
		// when it is fetched.
		addCommand.setApplicationWindow(getActiveWindow());
		return addCommand;
	}

	@Override
	public AbstractCommand getRemoveCommand() {
		removeCommand.setApplicationWindow(getActiveWindow());
		return removeCommand;
	}
	
	@SuppressWarnings("unchecked")
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel valueHolder, ObservableList masterList) {
		// The remove command is both handed to the detail form and registered on its editing
		// index, so it hears selection changes. removeListeners takes that registration back off.
		ExtensionDetailForm form = new ExtensionDetailForm(parentFormModel, "ExtensionDetails", valueHolder, masterList, this);
		form.initialize(removeCommand);
		form.getEditingIndexHolder().addValueChangeListener(removeCommand);
		return form;
	}
	
	@Override
	protected Border getContentBorder()	{
		return new EmptyBorder(6,0,0,0);
	}

	@Override
	protected Border getTableBorder() {
		return new EmptyBorder(7,0,0,0);
	}
	
	@Override
	protected int getSplitterWidth() {
		return 2;
	}

	@Override
	protected TableCellRenderer[] getColumnCellRenderers() {
		// Only the first column, id, gets the bolding renderer; the null entries give the other
		// two columns no custom renderer.
		boldingRenderer = new BoldingRenderer();
		return new TableCellRenderer[] {
			boldingRenderer,
			null,
			null
		};
	}

	@Override
	protected String[] getColumnPropertyNames() {
		return COLUMN_NAMES;
	}
	

}
