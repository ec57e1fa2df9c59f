/*
 * Turns the remote transfer "clear PSTN after transfer" option on through a dialog when the user
 * switches on same-line connect. An instance attaches itself to the form's "sameLineConnect" value
 * model. On each change it checks whether the user newly selected the field. It then checks
 * whether any active box has a usable PSTN line that offers transfer. If the system's remote
 * transfer setting clearPSTNAfterTransfer is still off, it schedules a dialog whose form binds
 * that setting. Each change ends by committing the value and clearing its dirty flag. The
 * configuration database is reached through a CommunicationManager, fetched from the application
 * context when none was set.
 */
package com.welvotor.ui.view.remoteExts;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.PSTN;
import com.welvotor.model.PSTNOption;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.localExts.listener.PhoneModelListener;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;

public class EnablingSameLineConnectListener implements PropertyChangeListener {
    private final ValueModel sameLineConnectVM;
    private final FieldMetadata sameLineConnectMeta;
    private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

    /**
     * Private so instances exist only through initialize; the listener registration on the value
     * model is the only reference kept to the new instance.
     */
    private EnablingSameLineConnectListener(FormModel formModel) {
        sameLineConnectVM = formModel.getValueModel("sameLineConnect");
        sameLineConnectMeta = formModel.getFieldMetadata("sameLineConnect");
        sameLineConnectVM.addValueChangeListener(this);
    }

    public static void initialize(FormModel formModel) {
        new EnablingSameLineConnectListener(formModel);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Unboxes the field's value, so a null value here throws NullPointerException.
        boolean isSelected = (Boolean) sameLineConnectVM.getValue();
        // Dirty means the value differs from its committed baseline. A field loaded as true and
        // not touched therefore never opens the dialog.
        boolean isDirty = sameLineConnectMeta.isDirty();
        if (isDirty && isSelected) {
            boolean hasTransferAndClear = isTransferAndClearAvailable();
            // Reads the committed transfer configuration rather than any form buffer. The dialog
            // is skipped when the option is already on.
            boolean hasClearPSTNAfterTransfer = getDb().getSystem().getTransfer().getRemote().getClearPSTNAfterTransfer();
            if (hasTransferAndClear && !hasClearPSTNAfterTransfer) {
                // The dialog is scheduled for later display rather than shown inside this listener
                // callback.
                AWTEventThreadHelper.showDialogLater(new LoadingDialog("SystemFeature_EnableTransferClear_Dialog_title", 470, 200) {
                    @Override
                    protected ValidatingFormModel createFormModel() {
                        // The dialog's form model wraps the system's transfer object, so the
                        // checkbox path "remote.clearPSTNAfterTransfer" resolves against it.
                        return FormModelHelper.createFormModel(getDb().getSystem().getTransfer(), "TransferPreferencesForm");
                    }

                    @Override
                    protected Form createForm() {
                        return new EnablingSameLineConnectForm(getFormModel());
                    }
                });
            }
        }
        // Commit and clear-dirty run after every change, whether or not a dialog was shown. The
        // new value becomes the baseline, so the next toggle is compared against it.
        PhoenixFormHelper.commitValueModel(sameLineConnectVM);
        PhoenixFormHelper.clearDirtyValueModel(sameLineConnectVM);
    }

    /**
     * Returns on the first active box with a target-active, supported PSTN line listing TRANSF.
     * With no boxes, or no such line, it returns false.
     */
    private boolean isTransferAndClearAvailable() {
        for (Box box : getDb().getBox()) {
            if (box.isActive()) {
                for (PSTN pstn : box.getPSTN()) {
                    if (pstn.isTargetActive()&&pstn.isSupported()) {
                        List<PSTNOption> options = pstn.getOptions();
                        if (options.contains(PSTNOption.TRANSF)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static class EnablingSameLineConnectForm extends AbstractForm {
        public EnablingSameLineConnectForm(FormModel formModel) {
            super(formModel);
        }

        @Override
        protected JComponent createFormControl() {
            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10, fill");
            
            builder.add(getComponentFactory().createLabel("SystemFeature_EnableTransferClear_Description"), "top, pushy");

            builder.row();
            
            MiGLayoutFormBuilder subBuilder = new MiGLayoutFormBuilder(getBindingFactory());
            
            // A single checkbox bound to the nested remote transfer flag, wrapped below in a help
            // border.
            Binding binding = getBindingFactory().createBinding(JCheckBox.class, "remote.clearPSTNAfterTransfer");
            subBuilder.add(binding);
            
            subBuilder.addHelpBorder("OPT_TRANSF_REPanelTitle3", "Help_Options_XferPref_REXT");

            builder.add(subBuilder.getForm(), "growx");

            return builder.getForm();
        }
    }
    
    protected static Log logger = LogFactory.getLog(PhoneModelListener.class);
    private CommunicationManager communicationManager;

    /**
     * Lazily resolves the "communicationManager" bean when nothing was injected through the
     * setter, then caches it in the field.
     */
    public CommunicationManager getCommunicationManager() {
        if ( communicationManager == null ) {
            logger.warn("Communication manager not set attempting to retrieve from app context");
            Application app = Application.instance();
            ApplicationContext ctx = app.getApplicationContext();
            this.communicationManager = (CommunicationManager) ctx.getBean("communicationManager");
        }
        return communicationManager;
    }

    public void setCommunicationManager(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }
    
    /**
     * No caching here: each call goes through getCommunicationManager and the data manager to
     * fetch the current database.
     */
    public ConfigurationDb getDb() {
        return getCommunicationManager().getDataManager().getDb();
    }
}
