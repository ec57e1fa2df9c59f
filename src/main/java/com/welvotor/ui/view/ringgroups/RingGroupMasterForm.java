/*
 * Presents ring groups as a sortable master table bound to the "ringGroup" property of the parent
 * form model, with add and remove commands and a detail form for the selected row. The info and
 * empty-list messages are both filled with the lower and upper number bounds for the RG number
 * type, read from the dial plan mode in the base form model. A row only opens a detail form when
 * its ring group reports an active target.
 */
package com.welvotor.ui.view.ringgroups;

import com.welvotor.model.DialPlanMode;
import com.welvotor.model.DialPlanNumberType;
import com.welvotor.model.RingGroup;
import com.welvotor.ui.form.PhoenixAddRemoveMasterForm;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.AbstractDetailForm;

public class RingGroupMasterForm extends PhoenixAddRemoveMasterForm
{
    /**
     * Both commands are created once per form and given this form, so getAddCommand and
     * getRemoveCommand hand back the same instances on every call.
     */
    private final AddRingGroupCommand addCommand = new AddRingGroupCommand(this);
    private final RemoveRingGroupCommand removeCommand = new RemoveRingGroupCommand(this);

    public RingGroupMasterForm(ValidatingFormModel parentFormModel)
    {
        super(parentFormModel, "ringGroup", "RingGroupMaster", RingGroup.class);
        setSortProperty("displayName");

    }

    protected String[] getColumnPropertyNames()
    {
        return new String[] { "displayName", "label" };
    }

    protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel valueHolder, ObservableList masterList)
    {
        return new RingGroupDetailForm(parentFormModel, valueHolder, masterList);
    }

    public String getInfoMessageKey()
    {
        return "RingGroups.info.label";
    }

    public Object[] getInfoMessageArgs()
    {
        // The dial plan mode is read on each call rather than cached, so the message follows the
        // current setting; the value is cast without a check and must be set. The two bounds are
        // passed as strings.
        DialPlanMode dialPlanMode = (DialPlanMode) getBaseFormModel().getValueModel("system.dialPlanMode").getValue();
        return new Object[] { String.valueOf(dialPlanMode.getLowerBound(DialPlanNumberType.RG)), String.valueOf(dialPlanMode.getUpperBound(DialPlanNumberType.RG)) };
    }

    protected String getEmptyListMessageKey()
    {
        return "RingGroups.emptyList.label";
    }

    public Object[] getEmptyListMessageArgs()
    {
        // Same two bounds as the info message, so both texts show one number range.
        DialPlanMode dialPlanMode = (DialPlanMode) getBaseFormModel().getValueModel("system.dialPlanMode").getValue();
        return new Object[] { String.valueOf(dialPlanMode.getLowerBound(DialPlanNumberType.RG)), String.valueOf(dialPlanMode.getUpperBound(DialPlanNumberType.RG)) };
    }

    public AbstractCommand getAddCommand()
    {
        return addCommand;
    }

   public AbstractCommand getRemoveCommand()
    {
        return removeCommand;
    }

   @Override
   protected boolean isDetailDisplayable(Object detailObject)
   {
       // Cast without a check, so the master list must hold only RingGroup objects; rows whose
       // target is inactive get no detail form.
       return ((RingGroup)detailObject).isTargetActive();
   }
}
