/*
 * Lists the local extensions from the allLocalExts property in a table of displayName, firstName
 * and lastName, sorted by displayName, with LocalExtensionDetailForm as the detail editor. The add
 * and remove commands are created once per instance. Only active extensions can be shown in the
 * detail form, and the info message gives the LEXT range of the current dial plan mode. The first
 * column's renderer colors and bolds rows from the extension's box state and provisioning state.
 */
package com.welvotor.ui.view.localExts;

import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneType;
import com.welvotor.ui.form.PhoenixAddRemoveMasterForm;
import com.welvotor.ui.form.TextValueTableCellRenderer;
import com.welvotor.ui.view.localExts.command.AddLocalExtensionCommand;
import com.welvotor.ui.view.localExts.command.RemoveLocalExtensionCommand;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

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
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.AbstractDetailForm;

public class LocalExtensionMasterForm extends PhoenixAddRemoveMasterForm {

	/**
	 * Both commands are built while this instance is being constructed and receive it; the getters
	 * below always return these same objects.
	 */
	private ActionCommand addCommand = new AddLocalExtensionCommand(this);
	private ActionCommand removeCommand = new RemoveLocalExtensionCommand(this);

	public LocalExtensionMasterForm(ValidatingFormModel parentFormModel) {
		super(parentFormModel, "allLocalExts", parentFormModel.getId(), LocalExt.class);
		setSortProperty("displayName");
	}

	@Override
	protected String[] getColumnPropertyNames() {
		return new String[] { "displayName", "firstName", "lastName" };
	}

	@Override
	protected TableCellRenderer[] getColumnCellRenderers() {
		// One entry per column, in the same order as getColumnPropertyNames; only displayName gets
		// a custom renderer.
		return new TableCellRenderer[] { new BoldingRenderer(), null, null };
	}

	@Override
	protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel valueHolder,
			ObservableList masterList) {

		return new LocalExtensionDetailForm(parentFormModel, valueHolder, masterList);
	}

	@Override
	protected Border getContentBorder() {
		return new EmptyBorder(6, 0, 0, 0);
	}

	@Override
	protected Border getTableBorder() {
		return new EmptyBorder(7, 0, 0, 0);
	}

	@Override
	protected int getSplitterWidth() {
		return 2;
	}

	@Override
	public AbstractCommand getAddCommand() {
		return addCommand;
	}

	@Override
	public AbstractCommand getRemoveCommand() {
		return removeCommand;
	}

	@Override
	public String getInfoMessageKey() {
		return "Extension.info.label";
	}

	@Override
	public Object[] getInfoMessageArgs() {
		// Reads the dial plan mode from the base form model's system.dialPlanMode and returns the
		// LEXT lower and upper bounds as strings. For example, bounds 100 and 199 give {"100",
		// "199"}.
		DialPlanMode dialPlanMode = (DialPlanMode) getBaseFormModel().getValueModel(
				"system.dialPlanMode").getValue();
		return new Object[] { String.valueOf(dialPlanMode.getLowerBound(DialPlanNumberType.LEXT)),
				String.valueOf(dialPlanMode.getUpperBound(DialPlanNumberType.LEXT)) };
	}

	@Override
	protected String getEmptyListMessageKey() {
		return "ExtensionDetails.noActive.label";
	}

	@Override
	protected boolean isDetailDisplayable(Object detailObject) {
		return ((LocalExt) detailObject).isActive();
	}

	/**
	 * Bolds the cell for inactive or provisioned extensions and colors it red when the extension's
	 * box is inactive.
	 */
	private final class BoldingRenderer extends TextValueTableCellRenderer {

		/**
		 * Caches box activity by box id: the first row that reads a box stores its state, and
		 * every later row with that id reuses it.
		 */
		private final Map<Integer, Boolean> boxStateMap = new HashMap<Integer, Boolean>();

		@Override
		public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// ask the superclass to get the value correctly
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// get the user object;
			LocalExt ext = (LocalExt) getMasterEventList().getElementAt(row);

			// active starts as false. If getBox or isActive throws, nothing is stored, so the next
			// render tries the lookup again.
			boolean active = false;
			if (boxStateMap.containsKey(ext.getBoxId())) {
				active = boxStateMap.get(ext.getBoxId());
			} else {
				try {
					active = ext.getBox().isActive();
					boxStateMap.put(ext.getBoxId(), active);
				} catch (Exception e) {
					// box state unavailable; the extension is shown as inactive
				}
			}

			// Example: a named extension on an active box keeps the plain font and default color.
			// On an inactive box it is bold and red. An unnamed extension on an active box with a
			// MAC and a WelvoTor phone is bold in the default color.
			if (isPhoneProvisioned(ext) || !active) {
				label.setFont(label.getFont().deriveFont(Font.BOLD));
			}
			if (!active) {
				label.setForeground(Color.RED);
			} else {
				// A null foreground restores the default color, which the red from an earlier
				// inactive row would otherwise keep.
				label.setForeground(null);
			}

			return label;
		}

		/**
		 * Returns true only for an unnamed extension (both names empty) that has a MAC address and
		 * a WelvoTor phone type. An empty string counts the same as null.
		 */
		private boolean isPhoneProvisioned(LocalExt ext) {
			String firstName = ext.getFirstName();
			if (firstName != null && firstName.length() > 0) {
				return false;
			}
			String lastName = ext.getLastName();
			if (lastName != null && lastName.length() > 0) {
				return false;
			}
			String macAddress = ext.getMacAddress();
			if (macAddress != null && macAddress.length() != 0) {
				// With both names empty and a MAC present, the result depends only on the phone
				// model's phone type.
				return ext.getPhoneModel().getPhoneType() == PhoneType.PHONE_TYPE_WELVOTOR;
			}

			return false;
		}

		@Override
		protected String getTextValue(Object value) {
			// Null stays null; any other value is shown by its toString().
			return null == value ? null : value.toString();
		}
	}
}
