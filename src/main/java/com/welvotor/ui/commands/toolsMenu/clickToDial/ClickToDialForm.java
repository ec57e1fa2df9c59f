/*
 * Lays out the Click to Dial form: an intro label, two labels bound to the internal and WAN
 * addresses, and a read-only table over the "list" wrappers, all inside a help border. The table's
 * columns, sorting, comparators and row filter are passed to the binding factory as entries in a
 * context map.
 */
package com.welvotor.ui.commands.toolsMenu.clickToDial;

import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class ClickToDialForm extends PhoenixForm {

    public ClickToDialForm(FormModel model) {
    	super(model);
    }

    @Override
    protected JComponent createFormControl() {
        BindingFactory bf = getBindingFactory();
        MiGLayoutFormBuilder b = new MiGLayoutFormBuilder(bf, "ins 10, gapy 10");
        b.add(getComponentFactory().createLabel("ClickToDialForm.intro"), "spanx");
        b.row();
        b.add(bf.createBinding(JLabel.class, "valueMap[internalIP]"));
        b.row();
        b.add(bf.createBinding(JLabel.class, "valueMap[wanIP]"));
        b.row();
        // bind the list to a JTable
        Map<String,Object> context = new HashMap<String,Object>(); 
        // Each column name is a ClickToDialWrapper getter (getName, getDisplayName,
        // getSipPassword), and this order fixes the column indices that the other entries refer
        // to.
        context.put("COLUMNS_PROP", new String[] {
        	"name",
        	"displayName",
        	"sipPassword",
        });
        // Column 0, the full name, is the one that takes up spare width.
        context.put("MAXIMIZED_COLS_PROP", new Integer[] {
        	0,        	
        });
        // One flag per column, all false, so no cell can be edited; keep the length equal to the
        // column count.
        context.put("EDITABLE_PROP", new Boolean[] {
        	false, false, false
        });
        context.put("COLUMN_SELECTION_ALLOWED_PROP", true);
        // The table opens sorted by column 1, the display name.
        context.put("INITIAL_SORT_COLUMN_PROP", 1);
        // Comparators are indexed by column: only the SIP password column sorts
        // case-insensitively, and a null entry leaves that column with the default ordering.
        context.put("COMPARATORS_PROP", new Comparator[] {
        	null, null, String.CASE_INSENSITIVE_ORDER
        });
        // Shows only wrappers whose isTargetActive() returns true.
        context.put("FILTER_PROP", 
        		new PropertyEqualsConstraint("targetActive", true));
        
        Binding binding = bf.createBinding(JTable.class, "list", context);
        
        b.addSingleInScrollPane(binding, "spanx");
        b.addHelpBorder("ClickToDialForm.title", "Help_Tools_Click_To_Dial");
        return b.getForm();
    }


}
