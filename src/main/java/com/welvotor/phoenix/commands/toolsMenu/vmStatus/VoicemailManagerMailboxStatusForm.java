/*
 * Builds the mailbox status table, bound to the form model's "list" property, with seven columns
 * configured through positional arrays. Only the label column is editable. Its editor is a
 * hyperlink button that takes the whole row object from the list and opens an
 * unallocated-voicemail dialog or a download-or-delete dialog for it, passing the owning loadable
 * dialog as the parent. A mouse-motion listener shows a hand cursor over that column. Two columns
 * turn millisecond counts into text giving hours, minutes and seconds.
 */
package com.welvotor.phoenix.commands.toolsMenu.vmStatus;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.JHyperLinkButton;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.common.ui.PropertiesTableCellRenderer;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.voicemailpreferences.UnallocatedVoiceMailStats;
import com.welvotor.phoenix.voicemailpreferences.VoiceMailStats;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

/**
 * form for voicemail memory usage
 *
 */
public class VoicemailManagerMailboxStatusForm extends AbstractForm
{
	/**
	 * Model index of "label" in the column list. It is used for the maximized column and the hand
	 * cursor, and it must match the slot of the hyperlink renderer and editor in the arrays below.
	 */
	private final static int LABEL_COLUMN = 1;
	/**
	 * Passed as the parent of every dialog opened from a hyperlink.
	 */
	private final LoadableApplicationDialog<?> loadableDialog;

	public VoicemailManagerMailboxStatusForm(Object stats, LoadableApplicationDialog<?> loadableDialog)
	{
		super(FormModelHelper.createFormModel(stats, "VoicemailManagerMailboxStatusForm"));
		this.loadableDialog = loadableDialog;
	}

	@Override
	protected JComponent createFormControl()
	{
		SwingBindingFactory bindingFactory = (SwingBindingFactory)getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill");

		TableCellRenderer r = new DefaultTableCellRenderer();
		TableCellRenderer sr = new MillisecondsTableCellRenderer();
		TableCellRenderer hr = new HyperLinkCellRenderer();
		TableCellRenderer pr = new PropertiesTableCellRenderer();

		Map<String, Object> context = new HashMap<String, Object>();
		context.put("MAXIMIZED_COLS_PROP", new Integer[] {LABEL_COLUMN});
		context.put("INITIAL_SORT_COLUMN_PROP", 0);
		// Every array below is indexed like this list and must keep seven entries in the same
		// order: label gets the hyperlink renderer and editor, activationTypeKey the properties
		// renderer, and greetingTime and messageTimeTotal the milliseconds renderer.
		context.put("COLUMNS_PROP", new String[] {"displayName", "label", "activationTypeKey", "greetingTime", "messageNumNew", "messageNumTotal", "messageTimeTotal"});
		// Label must be editable, or clicks never reach the hyperlink editor that opens the
		// follow-up dialogs.
		context.put("EDITABLE_PROP", new Boolean[] {false, true, false, false, false, false, false});
		context.put("CUSTOM_RENDERERS_PROP", new TableCellRenderer[] { r, hr, pr, sr, r, r, sr });
		// The editor gets the list's value model, so it can fetch the full row object instead of
		// just the cell text.
		context.put("CUSTOM_EDITORS_PROP", new TableCellEditor[] { null, new HyperLinkCellEditor(getValueModel("list")), null, null, null, null, null });
		Binding binding = getBindingFactory().createBinding(JTable.class, "list", context);

		JTable table = (JTable)binding.getControl();
		table.addMouseMotionListener(new HyperLinkMouseMotionListener(table));
		// growprioy 101 is one above MigLayout's default of 100, so the table claims spare
		// vertical space before other growing components.
		builder.addSingleInScrollPane(binding, "growy, growprioy 101, growx, span");
		builder.addHelpBorder("VOICEMAIL_MEMORY_USAGE", "Help_VMPrefer_ViewVM");

		return builder.getForm();
	}

	/**
	 * One button serves every edited cell. currentValue holds the row's model object, so
	 * getCellEditorValue returns that object, not edited text.
	 */
	private class HyperLinkCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
	{
		private final JHyperLinkButton hyperLink;
		private final ValueModel listVM;
		private Object currentValue = null;
		
		public HyperLinkCellEditor(ValueModel listVM)
		{
			this.listVM = listVM;
			hyperLink = new JHyperLinkButton();
			hyperLink.addActionListener(this);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			hyperLink.setOpaque(true);
			
			// Selection colours are used whatever isSelected says, since the edited cell is drawn
			// as selected.
			Color bg = table.getSelectionBackground();
			Color fg = table.getSelectionForeground();

			hyperLink.setBackground(bg);
			hyperLink.setForeground(fg);

			Border border = UIManager.getBorder("Table.cellNoFocusBorder");
			if (border != null)
				hyperLink.setBorder(border);
			
			@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>)listVM.getValue();
			// The view row is mapped to the model index because the table is sorted (initially on
			// column 0). Example: if view row 0 shows list element 3, this returns element 3;
			// without the conversion a sorted table would open the wrong mailbox.
			currentValue = list.get(table.convertRowIndexToModel(row));
			hyperLink.setText(String.valueOf(value));
			return hyperLink;
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			Object value = getCellEditorValue();
			ApplicationDialog dialog = null;
			// The more specific type is tested first. If UnallocatedVoiceMailStats extends
			// VoiceMailStats, reversing the tests would send it to the download dialog. Any other
			// value opens nothing.
			if (value instanceof UnallocatedVoiceMailStats)
			{
				dialog = new UnallocatedVoicemailDialog(loadableDialog);
			}
			else if (value instanceof VoiceMailStats)
			{
				dialog = new DownloadOrDeleteVoicemailDialog(loadableDialog, (VoiceMailStats)value);
			}
			
			if (dialog != null)
				AWTEventThreadHelper.showDialog(dialog);
		}
		
		@Override
		public Object getCellEditorValue()
		{
			return currentValue;
		}
	}
	
	/**
	 * A single button is reused to paint every label cell. It uses the link colour unless the row
	 * is selected.
	 */
	private class HyperLinkCellRenderer extends DefaultTableCellRenderer
	{
		private JHyperLinkButton hyperLink = new JHyperLinkButton();
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			hyperLink.setOpaque(true);
			
			Color bg = isSelected ? table.getSelectionBackground() : table.getBackground();
			Color fg = isSelected ? table.getSelectionForeground() : JHyperLinkButton.LINK_COLOR;

			hyperLink.setBackground(bg);
			hyperLink.setForeground(fg);

			// The no-focus border is applied even when hasFocus is true, so a focus border is
			// never drawn on these cells.
			Border border = UIManager.getBorder("Table.cellNoFocusBorder");
			if (border != null)
				hyperLink.setBorder(border);

			hyperLink.setText(String.valueOf(value));
			return hyperLink;
		}	
	}

	private class HyperLinkMouseMotionListener implements MouseMotionListener
	{
		private final JTable table;
		
		public HyperLinkMouseMotionListener(JTable table)
		{
			this.table = table;
		}
		
		@Override
		public void mouseMoved(MouseEvent e)
		{
			// rowAtPoint and columnAtPoint return -1 outside the table's rows and columns, which
			// resets the cursor below.
			int row = table.rowAtPoint(e.getPoint());
			int col = table.columnAtPoint(e.getPoint());
			
			if (row != -1 && col != -1)
			{
				// Converting to the model index keeps the hand cursor on the label column after
				// columns are dragged into a new order.
				int modelcol = table.convertColumnIndexToModel(col);
				
				if (modelcol == LABEL_COLUMN)
					table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				else
					table.setCursor(Cursor.getDefaultCursor());
			}
			else
			{
				table.setCursor(Cursor.getDefaultCursor());
			}
		}
		
		@Override
		public void mouseDragged(MouseEvent e)
		{
		}
	}

	private class MillisecondsTableCellRenderer extends DefaultTableCellRenderer
	{
		@Override public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);		
			// The cell value must be an Integer count of milliseconds.
			label.setText(getTimeString((Integer)value));
			return label;
		}
		
		private String getTimeString(int time)
		{
			String timeStr;
			// Integer division drops the milliseconds, so 59999 becomes 59 seconds.
			time /= 1000;

			if (time < 60) // < 60 seconds. ex: 57 seconds
				timeStr = getMessage("NUM_SECONDS", new Object[] { time });
			else if (time < 3600) // < 60 minutes. ex: 12 minutes, 42 seconds
			{
				int mins = time / 60;
				int secs = time % 60;
				timeStr = getMessage("NUM_MINUTES_AND_SECONDS", new Object[] { mins, secs});
			}
			else // >= 60 minutes. ex: 2 hours, 17 minutes, 42 seconds.
			{
				// Example: 3725000 ms becomes 3725 s, giving 3725/3600 = 1 hour, 3725/60 % 60 = 2
				// minutes and 3725 % 60 = 5 seconds.
				int hours = time / 3600;
				int mins = time / 60 % 60;
				int secs = time % 60;
				timeStr = getMessage("NUM_HOURS_MINUTES_AND_SECONDS", new Object[] { hours, mins, secs});
			}
			
			// Removes every run of a space, a 0, a space and a word, so a zero unit inside the
			// text disappears. A zero at the very start, as with 0 seconds, stays, and numbers
			// such as 10 are untouched because the 0 must follow a space.
			timeStr = timeStr.replaceAll("\\ 0\\ \\w*", "");
			return timeStr;
		}
	}
}
