/*
 * Master form listing the "serviceProviders" collection of ServiceProviderEnum entries in ID and
 * providerName columns, with one VoIPServiceProviderDetailForm as its detail editor. configure
 * wires the detail form to start disabled and without validation. It refreshes the master's
 * controls whenever the detail's editing index or any of its properties change.
 */
package com.welvotor.phoenix.voipconfiguration;

import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.forms.AbstractHorizontalMasterDetailForm;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.form.AbstractDetailForm;

public class VoIPServiceProviderMasterForm extends AbstractHorizontalMasterDetailForm {

    /**
     * Reused for both the editing-index holder and the detail form's property changes, so either
     * kind of change refreshes the controls.
     */
    private class EditStateMonitor implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            updateControlsForState();
        }
    }

    public VoIPServiceProviderMasterForm(ValidatingFormModel parentFormModel, String formId) {
        super(parentFormModel, "serviceProviders", formId, ServiceProviderEnum.class);
    }

    @Override
    protected Border getSplitterBorder() {
        return new EmptyBorder(2, 2, 2, 2);
    }

    @Override
    protected String[] getColumnPropertyNames() {
        return new String[]{"ID", "providerName"};
    }

    protected AbstractDetailForm createDetailForm(HierarchicalFormModel parentFormModel, ValueModel valueHolder, ObservableList masterList) {
        VoIPServiceProviderDetailForm form = new VoIPServiceProviderDetailForm(parentFormModel, "spDetail", valueHolder, masterList);
        // initialize must follow construction; the detail form's constructor does not call it.
        form.initialize();
        return form;
    }

    @Override
    protected void configure() {
        installEventList(getRootEventList());

        // The detail editor starts pointed at the SP_TS entry, matching its reset.
        ValueModel valueHolder = new ValueHolder(ServiceProviderEnum.SP_TS);
        AbstractDetailForm detailForm = createDetailForm(getFormModel(), valueHolder, getMasterEventList());
        // The detail form starts disabled, and validation is off until something else turns it
        // back on.
        detailForm.setEnabled(false);
        detailForm.getFormModel().setValidating(false);
        detailForm.getEditingIndexHolder().addValueChangeListener(new EditStateMonitor());
        detailForm.addPropertyChangeListener(new EditStateMonitor());
        setDetailForm(detailForm);
    }
}
