/*
 * Master list of all remote extensions, bound to the "allRemoteExts" property of the parent form
 * model and sorted by displayName. The table shows number, first name and last name columns.
 * Selecting a row builds a RemoteExtensionDetailForm, which receives the same-line-connect flag
 * given at construction. The add and remove commands are created once per master form and returned
 * on every request. The info message carries the dial plan's REXT number range.
 */
package com.welvotor.ui.view.remoteExts;

import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.Ext;
import com.welvotor.model.RemoteExt;
import com.welvotor.ui.form.PhoenixAddRemoveMasterForm;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.form.AbstractDetailForm;

public class RemoteExtensionMasterForm extends PhoenixAddRemoveMasterForm {
    private final boolean sameLineConnectAllowed;
    /**
     * Field initializers run before the constructor body, so both commands receive this form
     * before sameLineConnectAllowed is assigned.
     */
    private ActionCommand addCommand = new AddRemoteExtensionCommand(this);
    private ActionCommand removeCommand = new RemoveRemoteExtensionCommand(this);

    public RemoteExtensionMasterForm(ValidatingFormModel parentFormModel, boolean sameLineConnectAllowed) {
        super(parentFormModel, "allRemoteExts", parentFormModel.getId(), RemoteExt.class);
        this.sameLineConnectAllowed = sameLineConnectAllowed;
        
        setSortProperty("displayName");
    }

    @Override
    protected String[] getColumnPropertyNames() {
        return new String[] {"displayName", "firstName", "lastName"};
    }

    @Override
    protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel valueHolder,
            ObservableList masterList) {
        // The flag is passed unchanged to every detail form this master creates.
        return new RemoteExtensionDetailForm(parentFormModel, valueHolder, masterList, sameLineConnectAllowed);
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
        return "RemoteExtension.info.label";
    }
    
    @Override
    public Object[] getInfoMessageArgs() {
        // Reads the dial plan mode from the base model and formats its REXT bounds as strings. For
        // bounds 200 and 299 the arguments are "200" and "299".
        DialPlanMode dialPlanMode = (DialPlanMode) getBaseFormModel().getValueModel("system.dialPlanMode").getValue();
        return new Object[] {String.valueOf(dialPlanMode.getLowerBound(DialPlanNumberType.REXT)), String.valueOf(dialPlanMode.getUpperBound(DialPlanNumberType.REXT))};
    }
    
    @Override
    protected String getEmptyListMessageKey() {
        return "RemoteExtension.emptyList.label";
    }

    @Override
    protected boolean isDetailDisplayable(Object detailObject) {
        // Only extensions whose target is active get a detail pane; the cast assumes every row is
        // an Ext.
        return ((Ext) detailObject).isTargetActive();
    }

}
