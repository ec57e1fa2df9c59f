/*
 * Builds a form holding a table of UPnP port-mapping entries, in one of two layouts chosen by the
 * manualPortMapping flag. Manual mode adds insets, its own intro text and a help border, and drops
 * the state column. Normal mode shows a state column rendered as a status message with an icon,
 * plus a supplemental label. The table comes from the binding factory for the form model's entry
 * property, configured by a context map of columns, sizing, editability, renderers and a filter.
 */
package com.welvotor.ui.commands.upnpStatus;

import com.welvotor.ui.component.renderer.PropertiesTableCellRenderer;
import com.welvotor.ui.constraints.PropertyNotEqualsConstraint;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class UPnPStatusForm extends AbstractForm {
    /**
     * Set once at construction; every layout choice in createFormControl reads it.
     */
    private final boolean manualPortMapping;

    public UPnPStatusForm(FormModel formModel, boolean manualPortMapping) {
        super(formModel);
        this.manualPortMapping = manualPortMapping;
    }

    @Override
    protected JComponent createFormControl() {
        ComponentFactory componentFactory = getComponentFactory();
        BindingFactory bindingFactory = getBindingFactory();

        MiGLayoutFormBuilder builder;
        // The row constraints give three rows: the intro label, the growing table row and a
        // trailing label or border. Only manual mode adds insets of 10.
        if (manualPortMapping) {
            builder = new MiGLayoutFormBuilder(bindingFactory,
                    "ins 10, gapy 10, fill", "", "[][grow][]");
        } else {
            builder = new MiGLayoutFormBuilder(bindingFactory,
                    "gapy 10, fill", "", "[][grow][]");
        }
        String introTextKey = null;
        if (manualPortMapping) {
            introTextKey = "Manual_Port_Forward_Text";
        } else {
            introTextKey = "UPnPStatusForm.Label1";
        }
        builder.add(componentFactory.createLabel(introTextKey));
        builder.row();

        // Create bindings...
        Map<String, Object> context = new HashMap<String, Object>();
        String[] colProps;
        if (manualPortMapping) {
            // The per-column arrays below are matched to these columns by position.
            colProps = new String[] { "description", "externalPort",
                    "internalIP", "protocol" };
        } else {
            colProps = new String[] { "description", "externalPort",
                    "internalIP", "protocol", "state" };
        }
        context.put("COLUMNS_PROP", colProps);
        // Positions 0 and 4, which in normal mode are the description and state columns.
        context.put("MAXIMIZED_COLS_PROP", new Integer[] { 0, 4 });
        // Every column is read-only.
        context.put("EDITABLE_PROP",
                new Boolean[] { false, false, false, false, false });
        // Renderers by position: description uses PropertiesTableCellRenderer, the next three use
        // the default renderer, and state uses the status renderer.
        context.put(
                "CUSTOM_RENDERERS_PROP",
                new TableCellRenderer[] {
                        new PropertiesTableCellRenderer(),

                        new DefaultTableCellRenderer(),
                        new DefaultTableCellRenderer(),

                        new DefaultTableCellRenderer(),
                        new StateTableCellRendrer() });
        // Filter constraint on the description property against the empty string, handed to the
        // table binding.
        context.put("FILTER_PROP", new PropertyNotEqualsConstraint(
                "description", ""));
        // Create the table.
        Binding binding = bindingFactory
                .createBinding(JTable.class, "entry", context);
        // The table sits in the growing middle row, so it takes any extra height.
        builder.addSingleInScrollPane(binding, "grow");
        builder.row();

        if (!manualPortMapping) {
            builder.add(componentFactory
                    .createLabel("UPnPStatusForm.SupplementalText"));
        }
        if (manualPortMapping) {
            builder.addHelpBorder("Manual_Port_Forward_Border",
                    "Help_IPCfg_RouterPortFwd");
        }
        return builder.getForm();
    }

    /**
     * Maps the raw state value to a message and an icon. Only "enbl", matched without regard to
     * case, gives the success text and the accept icon. Every other value, null included, gives
     * the requires-config text and the exclamation icon.
     */
    private class StateTableCellRendrer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // The superclass applies colours and selection styling and returns this renderer, so
            // the setText and setIcon calls below change the component that is returned.
            Component comp = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
            // Trimmed so that padded values such as "enbl  " still match.
            String state = String.valueOf(value).trim();
            if (state.equalsIgnoreCase("NOT_MAPPED")) {
                setText(UPnPStatusForm.this
                        .getMessage("UPnP_REQUIRES_CONFIG"));
                // Icons are loaded from the classpath on each render call.
                setIcon(new ImageIcon(getClass().getResource(
                        "/images/icons/exclamation.png")));
            } else {
                if (state.equalsIgnoreCase("pend")) {
                    setText(UPnPStatusForm.this
                            .getMessage("UPnP_REQUIRES_CONFIG"));
                    setIcon(new ImageIcon(getClass().getResource(
                            "/images/icons/exclamation.png")));
                } else if (state.equalsIgnoreCase("enbl")) {
                    setText(UPnPStatusForm.this
                            .getMessage("UPnP_SUCCESSFULLY_FORWARDED"));
                    setIcon(new ImageIcon(getClass().getResource(
                            "/images/icons/accept.png")));
                } else if (state.equalsIgnoreCase("dsbl")) {
                    setText(UPnPStatusForm.this
                            .getMessage("UPnP_REQUIRES_CONFIG"));
                    setIcon(new ImageIcon(getClass().getResource(
                            "/images/icons/exclamation.png")));
                } else if (state.equalsIgnoreCase("unkn")) {
                    setText(UPnPStatusForm.this
                            .getMessage("UPnP_REQUIRES_CONFIG"));
                    setIcon(new ImageIcon(getClass().getResource(
                            "/images/icons/exclamation.png")));
                } else {
                    setText(UPnPStatusForm.this
                            .getMessage("UPnP_REQUIRES_CONFIG"));
                    setIcon(new ImageIcon(getClass().getResource(
                            "/images/icons/exclamation.png")));
                }
            }

            return comp;
        }
    }

}
