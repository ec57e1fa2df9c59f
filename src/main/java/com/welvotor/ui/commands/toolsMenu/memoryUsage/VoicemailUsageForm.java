/*
 * Builds a read-only table of voicemail usage from the boxes in the parent form model, with one
 * row per voicemail plus one summed row for unallocated messages. The constructor gathers the rows
 * into a "list" value model, and createFormControl binds a JTable to it with seven columns. In the
 * label column a hyperlink renderer and editor turn a click into a dialog chosen by the row's
 * type. A mouse motion listener shows a hand cursor over that same column.
 */
package com.welvotor.ui.commands.toolsMenu.memoryUsage;

import com.welvotor.model.ActivationType;
import com.welvotor.model.UnallocatedStats;
import com.welvotor.model.VoicemailStats;
import com.welvotor.ui.component.JHyperLinkButton;
import com.welvotor.ui.component.renderer.MillisecondsTableCellRenderer;
import com.welvotor.ui.component.renderer.TranslatedTableCellRenderer;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

/**
 * A form that is used for if you're trying to look at the stats of a voicemail.
 * It will show the stats of every voicemail.
 */
public class VoicemailUsageForm extends AbstractForm {

	/**
	 * Model index of the "voicemail.label" column, used both to maximize that column and for the
	 * hand-cursor test, so it must match that column's position in COLUMNS_PROP.
	 */
	private static final int LABEL_COLUMN = 1;

	public VoicemailUsageForm(HierarchicalFormModel formModel) {
		// The getValue calls below read from this child page model, not from the parent model
		// passed in.
		super(FormModelHelper.createChildPageFormModel(formModel, "VoicemailManagerMailboxStatusForm"));

		List<Object> allStats = new ArrayList<Object>();
		UnallocatedHolder unallocatedHolder = new UnallocatedHolder();

		// Box indexes 0 to 3 are read; a box whose active flag is false adds neither voicemail
		// rows nor unallocated totals.
		for(int i = 0 ; i < 4 ; i ++) {
			if ((Boolean)getValue("box["+i+"].active")) {

				@SuppressWarnings("unchecked")
				List<VoicemailStats> vmStats = (List<VoicemailStats>)getValue("box["+i+"].memoryStats.voicemailStats");
				for(VoicemailStats stat : vmStats) {
					// Stats without a voicemail are left out because the label column and the
					// editor call getVoicemail().getLabel() on each row.
					if (stat.getVoicemail() != null) {
						allStats.add(stat);
					}
				}

				@SuppressWarnings("unchecked")
				List<UnallocatedStats> unallocs = (List<UnallocatedStats>)getValue("box["+i+"].memoryStats.unallocatedStats");
				for(UnallocatedStats unalloc : unallocs) {
					// Totals run across all active boxes; for example, boxes with 3 and 2
					// unallocated messages give a single row with a total of 5.
					unallocatedHolder.updateWithStats(unalloc);
				}

			}
		}

		// The unallocated row appears only if at least one message is counted; greeting time alone
		// does not add it.
		if (unallocatedHolder.getMessageNumTotal() > 0) {
			allStats.add(unallocatedHolder);
		}
		// Both the table binding and HyperLinkCellEditor look the rows up through this "list"
		// property, so its order is the model row order.
		FormHelper.addValueModelToFormModel(getFormModel(), "list", allStats);
	}

	/**
	 * Row holding the summed unallocated stats of all boxes; clicking it opens the unallocated voicemail dialog.
	 */
	private class UnallocatedHolder {
		/**
		 * Running sums filled by updateWithStats; the getters expose them under the same property
		 * names as VoicemailStats so the table columns resolve on both row types.
		 */
		private long greetingTime = 0L;
		private int messageNumTotal = 0;
		private long messageTimeTotal = 0L;

		public UnallocatedHolder() {
		}

		public void updateWithStats(UnallocatedStats stats) {
			this.greetingTime += stats.getGreetingTime();
			this.messageNumTotal += stats.getMessageNumTotal();
			this.messageTimeTotal += stats.getMessageTimeTotal();
		}

		public String getDisplayName() {
			return getMessage("NOT_APPLICABLE");
		}

		public Long getGreetingTime() {
			return this.greetingTime;
		}

		/**
		 * This row reports zero here rather than a summed value.
		 */
		public Long getMessageMemoryUsageTotal() {
			return 0L;
		}

		/**
		 * The new-message column always shows 0 for the unallocated row.
		 */
		public Integer getMessageNumNew() {
			return 0;
		}

		public Integer getMessageNumTotal() {
			return this.messageNumTotal;
		}

		public Long getMessageTimeTotal() {
			return this.messageTimeTotal;
		}

		/**
		 * Returning itself lets the "voicemail.label" and "voicemail.activationType" column paths
		 * resolve to getLabel and getActivationType on this holder.
		 */
		public UnallocatedHolder getVoicemail()  {
			return this;
		}

		public String getLabel() {
			return getMessage("UnallocatedVoiceMailStats.label");
		}

		public ActivationType getActivationType() {
			return new ActivationType();
		}
	}


	@Override
	protected JComponent createFormControl() {
		SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill");

		TableCellRenderer defaultRenderer = new DefaultTableCellRenderer();
		TableCellRenderer millisecondsRenderer  = new MillisecondsTableCellRenderer(true);
		TableCellRenderer hyperLinkRenderer = new HyperLinkCellRenderer();
		TableCellRenderer activationTypeRenderer  = new ActivationTypeRenderer();


		Map<String,Object> context = new HashMap<String,Object>();
		// Only the label column takes extra width when the table is resized.
		context.put("MAXIMIZED_COLS_PROP", new Integer[] { Integer.valueOf(LABEL_COLUMN) });
		context.put("INITIAL_SORT_COLUMN_PROP", Integer.valueOf(0));
		// The editable, renderer and editor arrays below are indexed in this column order, so a
		// new column needs an entry in each.
		context.put("COLUMNS_PROP", new String[] { "displayName", "voicemail.label", "voicemail.activationType", "greetingTime", "messageNumNew", "messageNumTotal", "messageTimeTotal" });
		// Only the label column is editable, which is what routes clicks there to
		// HyperLinkCellEditor.
		context.put("EDITABLE_PROP",new Boolean[] { Boolean.FALSE, true, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE });
		context.put("CUSTOM_RENDERERS_PROP", new TableCellRenderer[] { defaultRenderer, hyperLinkRenderer, activationTypeRenderer, millisecondsRenderer, defaultRenderer, defaultRenderer, millisecondsRenderer });
		context.put("CUSTOM_EDITORS_PROP", new TableCellEditor[] { null, new HyperLinkCellEditor(getValueModel("list")), null, null, null, null, null });

		// Create the table binding
		Binding binding = getBindingFactory().createBinding(JTable.class, "list", context);
		final JTable table = (JTable) binding.getControl();
		table.addMouseMotionListener(new HyperLinkMouseMotionListener(table));

		// The table, inside a scroll pane, grows in both directions and spans the row.
		builder.addSingleInScrollPane(binding, "growy, growprioy 101, growx, span");

		builder.addHelpBorder("VOICEMAIL_MEMORY_USAGE", "Help_VMPrefer_ViewVM");

		return builder.getForm();
	}


	/**
	 * Shows the label as a clickable link while editing. It stores the whole row object rather
	 * than the cell text, so a click can open a dialog for that row.
	 */
	private class HyperLinkCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
		// The hyperlink component
		private final JHyperLinkButton hyperLink;
		private final ValueModel listVM;
		private Object currentValue = null;

		public HyperLinkCellEditor(ValueModel listVM) {
			this.listVM = listVM;
			hyperLink = new JHyperLinkButton();
			hyperLink.addActionListener(this);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, final Object value, boolean isSelected, int row, int column) {
			hyperLink.setOpaque(true);
			Color bg = table.getSelectionBackground();
			Color fg = table.getSelectionForeground();
			hyperLink.setBackground(bg);
			hyperLink.setForeground(fg);
			Border border = UIManager.getBorder("Table.cellNoFocusBorder");
			if (border != null){
				hyperLink.setBorder(border);
			}

			@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>) listVM.getValue();
			// The view row is converted to a model row because the table can be sorted; for
			// example, after sorting, view row 0 may be list entry 3.
			currentValue = list.get(table.convertRowIndexToModel(row));

			// The bound cell value is usually the label String; the other branches handle a whole
			// row object being passed in.
			if (value instanceof String) {
				hyperLink.setText((String) value);
			} else if (value instanceof VoicemailStats) {
				hyperLink.setText(((VoicemailStats) value).getVoicemail().getLabel());
			} else if (value instanceof UnallocatedHolder) {
				hyperLink.setText(((UnallocatedHolder) value).getVoicemail().getLabel());
			} else {
				hyperLink.setText(value.toString());
			}
			return hyperLink;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// currentValue is set by the latest getTableCellEditorComponent call, so the button's
			// action acts on the row whose editing started last.
			Object value = getCellEditorValue();
			ApplicationDialog dialog = null;
			// An unallocated row opens UnallocatedVoicemailDialog and a voicemail row opens the
			// download-or-delete dialog; any other value opens nothing.
			if (value instanceof UnallocatedHolder) {
				dialog = new UnallocatedVoicemailDialog();
			} else if (value instanceof VoicemailStats) {
				dialog = new DownloadOrDeleteVoicemailDialog((VoicemailStats)value);
			}
			if (dialog != null) {
				AWTEventThreadHelper.showDialog(dialog);
			}
		}

		@Override
		public Object getCellEditorValue() {
			return currentValue;
		}
	}

	/**
	 * A single link button is reconfigured and returned for every label cell. It uses the link
	 * colour unless the row is selected.
	 */
	private class HyperLinkCellRenderer extends TranslatedTableCellRenderer {

		private JHyperLinkButton hyperLink;

		public HyperLinkCellRenderer() {
			hyperLink = new JHyperLinkButton();
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			hyperLink.setOpaque(true);
			Color bg = (isSelected) ? table.getSelectionBackground() : table.getBackground();
			Color fg = (isSelected) ? table.getSelectionForeground() : JHyperLinkButton.LINK_COLOR;
			hyperLink.setBackground(bg);
			hyperLink.setForeground(fg);
			Border border = UIManager.getBorder("Table.cellNoFocusBorder");
			if (border != null){
				hyperLink.setBorder(border);
			}

			if (value instanceof String) {
				hyperLink.setText((String) value);
			} else if (value instanceof VoicemailStats) {
				hyperLink.setText(((VoicemailStats) value).getVoicemail().getLabel());
			} else if (value instanceof UnallocatedHolder) {
				hyperLink.setText(((UnallocatedHolder) value).getVoicemail().getLabel());
			} else {
				hyperLink.setText(value.toString());
			}
			return hyperLink;
		}

	}

	/**
	 * If we hover over the label, change the cursor to a hand
	 *
	 */
	private class HyperLinkMouseMotionListener implements MouseMotionListener {

		private final JTable table;

		public HyperLinkMouseMotionListener(JTable table) {
			this.table = table;
		}

		@Override
		public void mouseDragged(MouseEvent e) {
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			int row = table.rowAtPoint(e.getPoint());
			int col = table.columnAtPoint(e.getPoint());
			// rowAtPoint and columnAtPoint return -1 outside any cell, and that case resets the
			// cursor.
			if (row != -1 && col != -1) {
				// Converting to the model index keeps the hand cursor on the label column even
				// after the user reorders columns.
				int modelcol = table.convertColumnIndexToModel(col);
				if (modelcol == LABEL_COLUMN){
					table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
				else {
					table.setCursor(Cursor.getDefaultCursor());
				}
			} else {
				table.setCursor(Cursor.getDefaultCursor());
			}
		}
	}

	/**
	 * Turns an ActivationType into a message key: an enabled announcement-only mailbox gives
	 * Announcement, another enabled one gives Voicemail, and a disabled one gives Deactivated. The
	 * superclass then translates the key.
	 */
	private class ActivationTypeRenderer extends TranslatedTableCellRenderer {
		@Override
		protected String getTextValue(Object value) {
			ActivationType type = (ActivationType)value;
			if (type.isMailboxEnabled()) {
				if (type.isAnnouncementOnly()) {
					value = "MemoryUsage_Announcement";
				} else {
					value = "MemoryUsage_Voicemail";
				}
			} else {
				value = "MemoryUsage_Deactivated";
			}
			return super.getTextValue(value);
		}
	}

}
