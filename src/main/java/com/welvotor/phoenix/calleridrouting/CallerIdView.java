/*
 * Swing view for editing caller id routing, where one CallerId instance is both the object the
 * loader fills and the object the forms bind to. preLoad registers the call handling loader with
 * CallCascadeAssistant before loading. createForm stacks an entry master-detail form above a
 * routing schema master-detail form, and close undoes listener registration and static state.
 */
package com.welvotor.phoenix.calleridrouting;

import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.loaders.CallHandlingLoader;
import com.welvotor.phoenix.common.model.CallRouting;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.FormModelHelper;

/**
 * View to Edit Caller Id routing information.<br>
 * 
 */
public class CallerIdView extends AbstractLoadableView<CallerId> {

    /**
     * getModelObject returns this same instance and createForm wraps it in the form model, so
     * loaded values show up in the forms.
     */
    private CallerId callerId = new CallerId();
    private CallerIdLoader cidLoader;

    /**
     * Default constructor
     */
    public CallerIdView() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JComponent createForm() {
        JPanel form = getComponentFactory().createPanel(new MigLayout("ins 10, fill, wrap 1"));

        ValidatingFormModel callerIdModel = FormModelHelper.createFormModel(callerId);

        final EntryMasterForm entryMasterForm = new EntryMasterForm(callerIdModel, "entries", "entries");
        form.add(entryMasterForm.getControl(), "growx");

        RoutingSchemaMasterForm schemaMasterForm = new RoutingSchemaMasterForm(callerIdModel, "routingSchemas", "routingSchemas");
        form.add(schemaMasterForm.getControl(), "growx, growy, h 345!");

        // Connects the schema detail form's model to the entry form, so editing a schema label
        // repaints the entry drop-down that displays those labels.
        entryMasterForm.setRoutingSchemaDetailFormModel(schemaMasterForm.getDetailForm().getFormModel());

        addCommitableForm(entryMasterForm);
        addCommitableForm(schemaMasterForm);

        return form;
    }

    /**
     * Clean up
     * 
     * @see org.springframework.richclient.application.support.ApplicationServicesAccessor#close()
     */
    @Override
    public void close() {
        // cidLoader is assigned only in createLoader, so close relies on the loader having been
        // created.
        cidLoader.removeAllPropertyChangeListeners();

        // Both calls reset static state shared beyond this view before it closes.
        CallRouting.clearExtensionMap();
        CallCascadeAssistant.reset();

        super.close();
    }

    @Override
    protected AbstractModelLoader<CallerId> createLoader() {
        // The cast throws ClassCastException if the bean named callerIDLoader is not a
        // CallerIdLoader.
        cidLoader = (CallerIdLoader) getApplicationContext().getBean("callerIDLoader");
        return cidLoader;
    }

    @Override
    protected ChangeSetProvider getChangeSetProvider() {
        return null;
    }

    @Override
    protected CallerId getModelObject() {
        return callerId;
    }

    @Override
    protected void preLoad() throws Exception {
        super.preLoad();
        CallHandlingLoader callHandlingLoader = (CallHandlingLoader) getApplicationContext().getBean("callHandlingLoader");
        CallCascadeAssistant.setCallHandlingLoader(callHandlingLoader);
    }
}
