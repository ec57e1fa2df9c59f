/*
 * Swing form for editing permissions: a master table of access codes (id and name columns, sorted
 * by id) with a PermissionsDetailForm for the chosen code, a panel for the activate flag, and a
 * checkbox list choosing which extensions require an access code. Every control binds to the same
 * parent form model. The activate value turns the master table and the two bulk selection buttons
 * on or off. On commit, the parent model's dirty fields are recorded as one change entry for the
 * Permissions object, which the loader later saves.
 */
package com.welvotor.phoenix.permissions;

import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.FillWidthWrappingListCellRenderer;
import com.welvotor.phoenix.forms.AbstractHorizontalMasterDetailForm;
import com.welvotor.phoenix.lext.Extension;
import com.welvotor.phoenix.model.ChangeModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.AbstractDetailForm;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class PermissionsMasterForm extends AbstractHorizontalMasterDetailForm {

    public static final String FORM_ID = "PermissionsMasterForm";
    /**
     * Kept so the top-level properties activate, allExtensions and selectedExtensions can be bound
     * and read directly, separate from the accessCodes path the master table uses.
     */
    private HierarchicalFormModel parentFormModel;
    /**
     * Both buttons are only created in createGlobalControl, and updateControlsForEnabledState uses
     * them, so that method must not run before then.
     */
    private JButton clearButton;
    private JButton selectAllButton;

    @Override
    protected String[] getColumnPropertyNames() {
        return new String[] { "id", "name" };
    }

    public PermissionsMasterForm(ValidatingFormModel parentFormModel,String formModelPath, Class<?> detailType) {
        super(parentFormModel, formModelPath, FORM_ID, detailType);
        setSortProperty("id");

        this.parentFormModel = parentFormModel;
    }

    /**
     * Called by the superclass to build the editor for the access code selected in the master
     * table.
     */
    protected AbstractDetailForm createDetailForm(HierarchicalFormModel formModel, ValueModel valueModel, ObservableList list) {
        return new PermissionsDetailForm(this, formModel, valueModel, list);
    }

    @Override
    protected JComponent createFormControl() {
        SwingBindingFactory factory = new SwingBindingFactory(parentFormModel);
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(factory, "fill");
        // The access code panel sits above the extension panel; "hmin pref" keeps the extension
        // panel from shrinking below its preferred height.
        builder.add(createAccessCodeControl(), "growx");
        builder.row();
        builder.add(createGlobalControl(), "hmin pref, growx");


        return builder.getForm();
    }

    private JComponent createAccessCodeControl() {
        SwingBindingFactory factory = new SwingBindingFactory(parentFormModel);
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(factory, "gapy 10, fill");

        builder.add(new JLabel(getMessage(getId() + ".GlobalInfo.label")), "growx");
        builder.row();

        // The superclass control holds the master table and detail form; it gets a help border and
        // 10 pixels of padding inside that border.
        JComponent component = super.createFormControl();
        FormHelper.addHelpBorder(component, getId() + ".AccessCodePanel.label", "Help_Perm_ConfigureAC");
        component.setBorder(new CompoundBorder(component.getBorder(), new EmptyBorder(10, 10, 10, 10)));
        builder.add(component, "growx");

        // Adds the activate property with its help key and panel label; changes to it reach
        // updateControlsForEnabledState through the listener registered in createGlobalControl.
        builder.addCheckedBorder("activate", "Help_Perm_EnableAC", getId() + ".GlobalPanel.label");
        return builder.getForm();
    }



    protected JComponent createGlobalControl() {
        SwingBindingFactory factory = new SwingBindingFactory(parentFormModel);
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(factory, "fill");

        // The list shows allExtensions as its items and binds the checked items to
        // selectedExtensions, which saveExtensions later turns into "1"/"0" flags.
        Binding binding = factory.createBoundList("selectedExtensions", parentFormModel.getValueModel("allExtensions"));

        JList list = (JList)binding.getControl();
        FormHelper.renderAsCheckBoxList(list, true).setMargin(1, 5, 1, 5);
        // With vertical wrap and 14 visible rows, items fill a column of 14 from top to bottom
        // before starting the next column.
        list.setLayoutOrientation(JList.VERTICAL_WRAP);
        list.setVisibleRowCount(14);
        // The existing renderer is wrapped rather than replaced, so the checkbox rendering set up
        // above is kept.
        list.setCellRenderer(new FillWidthWrappingListCellRenderer(list.getCellRenderer()));

        builder.add(getComponentFactory().createScrollPane(binding.getControl(),
            JScrollPane.VERTICAL_SCROLLBAR_NEVER,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "spanx, growx, growy");
        builder.row();

        selectAllButton = getComponentFactory().createButton(getMessage("Button_SelectExtensions.label"));
        selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                @SuppressWarnings("unchecked")
                Collection<Extension> allExt = (Collection<Extension>)(parentFormModel.getValueModel("allExtensions").getValue());
                // A new list is set so the selection is not the same list instance as
                // allExtensions.
                parentFormModel.getValueModel("selectedExtensions").setValue(new ArrayList<Extension>(allExt));
            }
        });
        builder.add(selectAllButton);

        clearButton = getComponentFactory().createButton(getMessage("Button_ClearExtensions.label"));
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An empty selection means that on save every listed extension gets
                // requireAccessCode "0".
                parentFormModel.getValueModel("selectedExtensions").setValue(new ArrayList<Extension>());
            }
        });
        builder.add(clearButton, "pushx");

        // Listener keeps the controls in step with later changes; the direct call below sets their
        // state for the value already loaded.
        parentFormModel.getValueModel("activate").addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateControlsForEnabledState();
            }
        });
        updateControlsForEnabledState();

        builder.addHelpBorder(getId() + ".ExtensionsPanel.label", "Help_Perm_ExtAC");
        return builder.getForm();
    }

    /**
     * Only the two buttons and the master table are toggled; the extension checkbox list itself is
     * left as it is.
     */
    private void updateControlsForEnabledState() {
        if (Boolean.TRUE.equals(parentFormModel.getValueModel("activate").getValue())) {
            clearButton.setEnabled(true);
            selectAllButton.setEnabled(true);
            getMasterTable().setEnabled(true);
        } else {
            clearButton.setEnabled(false);
            selectAllButton.setEnabled(false);
            getMasterTable().setEnabled(false);
        }
    }

    @Override
    public void preCommit(FormModel formModel) {
        // Runs before the superclass preCommit, while the parent model is still uncommitted.
        addChange();

        super.preCommit(formModel);
    }

    @Override
    public void commit() {
        // The parent model is committed first so the Permissions object holds the edited values
        // before the superclass commit.
        parentFormModel.commit();
        super.commit();
    }

    /**
     * Collects every dirty field of the parent model into one change entry for the Permissions
     * object. If only activate was edited, the entry lists just "activate"; if nothing is dirty no
     * entry is added, and the loader then writes neither the activate flag nor the extension
     * flags.
     */
    protected void addChange() {
        ChangeModel cModel = new ChangeModel(-1);

        cModel.setModel(parentFormModel.getFormObject());

        HierarchicalFormModel theModel = parentFormModel;
        Set<String> fieldNames = theModel.getFieldNames();
        boolean foundChange = false;
        for (String fieldName : fieldNames) {
            FieldMetadata metaData = theModel.getFieldMetadata(fieldName);
            if (metaData.isDirty()) {
                cModel.addField(fieldName);
                foundChange = true;
            }
        }
        if (foundChange) {
            getDetailChanges().add(cModel);
        }
    }

}
