/*
 * Shows the active ring groups in a table with add, edit and remove buttons, and sends the user to
 * the "AddRingGroupPage" to create or change one. The form model wraps the database and adds an
 * extra "selectedRG" value model. The table writes its selection into that value model, and a
 * listener on it enables the edit and remove commands. Add and edit store their target (null for a
 * new group) in the wizard context under EDIT_RG_KEY. They then route through the add page, which
 * leads back here. Remove deactivates the group instead of deleting it, and the table only lists
 * groups whose "active" property is true.
 */
package com.welvotor.ui.wizard.initialSetup.ringGroups;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.RingGroup;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.ui.component.renderer.TranslatedTableCellRenderer;
import com.welvotor.ui.constraints.ObservablePropertyEqualsConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizard;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.wizard.WizardPage;

public class RingGroupsPage extends PhoenixWizardPage
{
    /**
     * Wizard context key for the ring group the add page should edit; the add command stores null
     * here to ask for a new group.
     */
    public static final String EDIT_RG_KEY = "EDIT_RG_KEY";
    /**
     * Kept so the anonymous commands can hand this page to the add page, since inside them "this"
     * refers to the command.
     */
    private WizardPage thisPage = this;
    private final ConfigurationDb db;

    public RingGroupsPage(ConfigurationDb db)
    {
        super("RingGroupsPage");
        this.db = db;
    }

    @Override
    protected ValidatingFormModel createFormModel()
    {
        ValidatingFormModel formModel = FormModelHelper.createFormModel(db, "RingGroupsPage");
        // The value model must exist before the listener is attached below and before the table
        // binds its selection to "selectedRG".
        FormHelper.addValueModelToFormModel(formModel, "selectedRG", RingGroup.class);
        formModel.getValueModel("selectedRG").addValueChangeListener(selectionListener);
        return formModel;
    }

    @Override
    protected Form createForm()
    {
        return new ListRingGroupForm(getFormModel());
    }

    @Override
    public void onAboutToShow()
    {
        updateButtons();
    }

    private void updateButtons()
    {
        // Adding is allowed only while ModelHelper can still find an available ring group; a null
        // result means every slot is used.
        boolean hasFreeRG = ModelHelper.findNextAvailableRingGroup(db) != null;
        addCommand.setEnabled(hasFreeRG);
        // Called with a null event, which is fine because the listener ignores its argument and
        // rereads the selection.
        selectionListener.propertyChange(null);
    }

    private final ActionCommand addCommand = new ActionCommand("Button_AddAnotherRingGroup")
    {
        @Override
        protected void doExecuteCommand()
        {
            // Clearing the key makes the add page start a new group instead of showing the last
            // one edited.
            setWizardContextValue(EDIT_RG_KEY, null);
            PhoenixWizardPage addPage = (PhoenixWizardPage) getWizard().getPage("AddRingGroupPage");
            // Next page is pointed at the add page only long enough for onNext to move there, and
            // both of the add page's links lead back here.
            setNextPage(addPage);
            addPage.setNextPage(thisPage);
            addPage.setPreviousPage(thisPage);
            ((PhoenixWizard) getWizard()).onNext();
            // Reset so the wizard's ordinary Next button does not lead to the add page.
            setNextPage(null);
        }
    };

    private final ActionCommand editCommand = new ActionCommand("Button_Edit")
    {
        @Override
        protected void doExecuteCommand()
        {
            PhoenixWizardPage addPage = (PhoenixWizardPage) getWizard().getPage("AddRingGroupPage");
            RingGroup rg = (RingGroup) getFormModel().getValueModel("selectedRG").getValue();
            if (rg != null)
            {
                // Unlike add, the chosen group is passed on so the add page opens it for editing.
                setWizardContextValue(EDIT_RG_KEY, rg);
                setNextPage(addPage);
                addPage.setNextPage(thisPage);
                addPage.setPreviousPage(thisPage);
                ((PhoenixWizard) getWizard()).onNext();
                setNextPage(null);
            }
        }
    };

    private final ActionCommand removeCommand = new ActionCommand("Button_Remove")
    {
        @Override
        protected void doExecuteCommand()
        {
            RingGroup rg = (RingGroup) getFormModel().getValueModel("selectedRG").getValue();
            if (rg != null)
                rg.setActive(false);
            // Refreshes the add button, which may become enabled now that a slot is free again.
            updateButtons();
        }
    };

    private final PropertyChangeListener selectionListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Reads the value model directly rather than the event, so updateButtons can call this
            // with null.
            Object selection = getFormModel().getValueModel("selectedRG").getValue();
            if (selection == null)
            {
                removeCommand.setEnabled(false);
                editCommand.setEnabled(false);
            }
            else
            {
                removeCommand.setEnabled(true);
                editCommand.setEnabled(true);
            }
        }
    };

    private class ListRingGroupForm extends AbstractForm
    {
        public ListRingGroupForm(FormModel formModel)
        {
            super(formModel);
        }

        @Override
        protected JComponent createFormControl()
        {
            // The commands are configured before createButton is called below, so the buttons pick
            // up the configured text.
            getCommandConfigurer().configure(addCommand);
            getCommandConfigurer().configure(editCommand);
            getCommandConfigurer().configure(removeCommand);

            ComponentFactory componentFactory = getComponentFactory();
            BindingFactory bindingFactory = getBindingFactory();
            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, ins 0, gapy 10", "[grow][]", "[][grow]");
            builder.add(componentFactory.createLabel(getId() + ".intro"), "spanx");
            builder.row();

            Map<String, Object> context = new HashMap<String, Object>();
            // Three columns; MAXIMIZED_COLS_PROP uses zero-based indices, so 1 and 2 are "label"
            // and "extension".
            context.put("COLUMNS_PROP", new String[] {"displayName", "label", "extension"});
            context.put("FILTER_PROP", new ObservablePropertyEqualsConstraint("active", true));
            context.put("EDITABLE_PROP", false);
            context.put("MAXIMIZED_COLS_PROP", new Integer[] {1, 2});
            // Only the third column, the extension list, gets a custom renderer; null entries keep
            // the default.
            context.put("CUSTOM_RENDERERS_PROP", new TableCellRenderer[] { null, null, new ExtensionListRenderer()});
            // Ties the table's selection to the "selectedRG" value model that drives the selection
            // listener.
            context.put("SELECTED_PROP", "selectedRG");

            Binding binding = bindingFactory.createBinding(JTable.class, "ringGroup", context);
            builder.addSingleInScrollPane(binding, "grow");

            AbstractButton b = addCommand.createButton();
            // The command text becomes the tooltip so the button shows only its icon.
            b.setToolTipText(b.getText());
            b.setText(null);
            b.setIcon(new ImageIcon(getClass().getResource("/images/icons/add.png")));
            // "split 3, flowy" stacks the three buttons in one cell at the top, and "sg btn" gives
            // them the same size.
            builder.add(b, "split 3, flowy, top, pushy, sg btn");

            b = editCommand.createButton();
            b.setToolTipText(b.getText());
            b.setText(null);
            b.setIcon(new ImageIcon(getClass().getResource("/images/icons/edit.png")));
            builder.add(b, "sg btn");

            b = removeCommand.createButton();
            b.setToolTipText(b.getText());
            b.setText(null);
            b.setIcon(new ImageIcon(getClass().getResource("/images/icons/remove.png")));
            builder.add(b, "sg btn");

            return builder.getForm();
        }
    }

    private static class ExtensionListRenderer extends TranslatedTableCellRenderer
    {
        @Override
        protected String getTextValue(Object value)
        {
            if (value instanceof List<?>)
            {
                // Sorts a copy so the bound list itself is not reordered by rendering.
                List<?> list = new ArrayList<Object>((List<?>) value);

                Collections.sort(list, new TranslatedValueComparator());

                StringBuilder valueBuilder = new StringBuilder();
                StringBuilder toolTipBuilder = new StringBuilder("<html>");

                for (Object obj : list)
                {
                    String text = super.getTextValue(obj);

                    // Entries whose translated text is null or empty are skipped. For example,
                    // texts "A", "", "B" give the cell "A, B" and the tooltip
                    // "<html>A<br>B<br></html>".
                    if ((text != null) && (text.length() > 0))
                    {
                        if (valueBuilder.length() > 0)
                            valueBuilder.append(", ");

                        valueBuilder.append(text);
                        toolTipBuilder.append(text);
                        toolTipBuilder.append("<br>");
                    }
                }

                toolTipBuilder.append("</html>");

                setToolTipText(toolTipBuilder.toString());

                return valueBuilder.toString();
            }

            return super.getTextValue(value);
        }
    }
}
