/*
 * Edits a RingSequence through a table of its availableExtensions. Each row shows a selected flag,
 * a display value and a sequence number chosen from 1 to 9. A TableBinding builds the table, a
 * custom TableBindingHelper swaps in a combo for the sequence column, and customizeTable sets the
 * headers and colours. selectAll and deselectAll, triggered by the dialog's selection commands,
 * set the selected flag on every item in the collection.
 */
package com.welvotor.phoenix.common.forms.callcascade;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.model.RingSequence;
import com.welvotor.phoenix.common.model.RingSequenceItem;
import com.welvotor.phoenix.common.ui.binding.TableBinding;
import com.welvotor.phoenix.common.ui.binding.TableBindingHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class RingSequenceForm extends AbstractForm {

	public RingSequenceForm(RingSequence ringSequence) {

		// Wraps the RingSequence in a new form model named "ringSequence"; the table columns read
		// their properties through this model.
		super(FormModelHelper.createFormModel(ringSequence, "ringSequence"));
	}

	@Override
	protected JComponent createFormControl() {


		JPanel contentPane = getComponentFactory().createPanel(new MigLayout("ins 0, gapy 10lp, wrap 1, fill"));

		contentPane.setPreferredSize(new Dimension(450, 300));

		contentPane.add(new JLabel(this.getMessage("Line_Handling_RingSequenceDialog_label")), "growx");

		TableBindingHelper bindingHelper = new TableBindingHelper() {
			public Binding createColumnBinding(FormModel formModel, BindingFactory bindingFactory, String fieldName) {

				// Matches any field whose name ends with "sequence", which here is the third
				// column; other fields keep the helper's default binding.
				if (fieldName.endsWith("sequence")) {
					JComboBox combo = new JComboBox<>(new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });

					// Nine rows shows all the values 1 to 9 at once, with no scrolling.
					combo.setMaximumRowCount(9);
					combo.setOpaque(false);

					return bindingFactory.bindControl(combo, fieldName);
				}

				return super.createColumnBinding(formModel, bindingFactory, fieldName);
			}
		};

		// Column names and renderers line up by position: only displayValue, in column 1, is given
		// a DefaultTableCellRenderer, and the other two columns are given null.
		TableBinding tBinding = new TableBinding(this.getFormModel(), "availableExtensions", new String[] { "selected", "displayValue", "sequence" }, new TableCellRenderer[] { null, new DefaultTableCellRenderer(), null });

		tBinding.setTableBindingHelper(bindingHelper);

		JTable table = (JTable) tBinding.getControl();
		this.customizeTable(table);

		JScrollPane scrollPane = getComponentFactory().createScrollPane(tBinding.getControl());

		// The viewport and scroll pane are made non-opaque so the panel background shows through
		// around the table.
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setOpaque(false);
		
		contentPane.add(scrollPane, "grow");
		contentPane.validate();
		
		return contentPane;
	}

	private void customizeTable(JTable table) {
		table.setBackground(Color.WHITE);

		// Selected rows keep the white background and normal text colour, so selecting a row does
		// not change how it looks.
		table.setSelectionBackground(Color.WHITE);
		table.setSelectionForeground(table.getForeground());
		// Header indexes follow the column order given to TableBinding; changing that order
		// requires changing these indexes too.
		table.getColumnModel().getColumn(0).setHeaderValue(""); //$NON-NLS-1$
		table.getColumnModel().getColumn(1).setHeaderValue(this.getMessage("Line_Handling_RingSequenceDialog_ExtensionRing_label")); //$NON-NLS-1$
		table.getColumnModel().getColumn(2).setHeaderValue(this.getMessage("Line_Handling_RingSequenceDialog_RingSequence_label")); //$NON-NLS-1$

		FormHelper.autoResizeTable(table, new Integer[] {1}, 5, 5);
	}
	
    void selectAll() {
    	// An unchecked cast: every element must be a RingSequenceItem, or the loop throws
    	// ClassCastException.
    	Collection<RingSequenceItem> items = (Collection<RingSequenceItem>)this.getValue("availableExtensions");
    	
    	// Changes the items themselves, not the form model value.
    	for (RingSequenceItem item : items) {
    		item.setSelected(true);
    	}
    }
    
    void deselectAll() {
    	Collection<RingSequenceItem> items = (Collection<RingSequenceItem>)this.getValue("availableExtensions");
    	
    	for (RingSequenceItem item : items) {
    		item.setSelected(false);
    	}
    }
}
