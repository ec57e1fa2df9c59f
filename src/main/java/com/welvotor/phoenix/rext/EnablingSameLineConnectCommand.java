/*
 * Decides whether to prompt the user to turn on the system setting that clears the PSTN line after
 * a remote transfer. It loads that setting into a shared TransferPreferences model. If the setting
 * is off, it scans every analog trunk line of each active box for an active line whose options
 * contain "TRANSF". Only when such a line is found is a dialog queued on the event thread; the
 * dialog edits the same model through the same loader.
 */
package com.welvotor.phoenix.rext;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.commands.optionsMenu.transferPreferences.TransferPreferences;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.text.MessageFormat;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;

public class EnablingSameLineConnectCommand extends PhoenixCommand {
    private static final MessageFormat PSTN_ACTIVE = new MessageFormat("/db/PSTN[{1}]/box[{0}]/dist[1]/active");
    private static final MessageFormat PSTN_OPTIONS = new MessageFormat("/db/PSTN[{1}]/box[{0}]/options");

    private final DataAccessType<Boolean> booleanType = DataAccessType.BOOLEAN;

    /**
     * The command loads this model and hands it to the dialog, so the dialog starts from the
     * values just loaded.
     */
    private TransferPreferences model = new TransferPreferences();
    private EnablingSameLineConnectLoader loader = new EnablingSameLineConnectLoader();

    /**
     * Maps the single remoteClearPSTNAfterTransfer property to its system path, both for loading
     * and for saving.
     */
    private static class EnablingSameLineConnectLoader extends AbstractModelLoader<TransferPreferences> {
        private DataAccessProperties[] accessProperties = new DataAccessProperties[] {
                new DataAccessProperties("remoteClearPSTNAfterTransfer", "/db/System/transfer/remote/clearPSTNAfterTransfer", DataAccessType.BOOLEAN)
        };

        @Override
        protected void fetchModel(TransferPreferences model) throws TSDataAccessException {
            loadModelObject(accessProperties, model);
        }

        @Override
        protected void saveModel(TransferPreferences model) throws TSDataAccessException {
            saveModelObject(accessProperties, model);
        }
    }

    private class EnablingSameLineConnectDialog extends LoadableApplicationDialog<TransferPreferences> {
        public EnablingSameLineConnectDialog() {
            super("SystemFeature_EnableTransferClear_Dialog_title", 450, 180);
        }

        @Override
        public JComponent createDialogContentPane() {
            // Adds the loading panel before loadForm, and the dialog's content is whatever
            // getRootForm returns afterwards.
            addLoadingPanel();

            super.loadForm();

            return getRootForm();
        }

        @Override
        protected JComponent createForm() {
            AbstractForm form = new EnablingSameLineConnectForm(getModelObject());

            addCommitableForm(form);
            return new FormBackedDialogPage(form).getControl();
        }

        @Override
        protected ChangeSetProvider getChangeSetProvider() {
            // This dialog supplies no change set provider.
            return null;
        }

        @Override
        protected AbstractModelLoader<TransferPreferences> getLoader() {
            // Returns the outer command's loader and model instead of new ones. The communication
            // manager set on the command therefore also serves the dialog.
            return EnablingSameLineConnectCommand.this.loader;
        }

        @Override
        protected TransferPreferences getModelObject() {
            return EnablingSameLineConnectCommand.this.model;
        }
    }

    private static class EnablingSameLineConnectForm extends AbstractForm {
        public EnablingSameLineConnectForm(TransferPreferences model) {
            super(FormModelHelper.createFormModel(model, "TransferPreferencesForm"));
        }

        @Override
        protected JComponent createFormControl() {
            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10, fill");
            builder.add(getComponentFactory().createLabel("SystemFeature_EnableTransferClear_Description"), "top, pushy");
            builder.row();

            MiGLayoutFormBuilder subBuilder = new MiGLayoutFormBuilder(getBindingFactory());
            // The checkbox writes straight to remoteClearPSTNAfterTransfer and sits inside a
            // help-titled border.
            Binding binding = getBindingFactory().createBinding(JCheckBox.class, "remoteClearPSTNAfterTransfer");
            ((JCheckBox)binding.getControl()).setBorderPainted(true);
            subBuilder.add(binding);
            subBuilder.addHelpBorder("OPT_TRANSF_REPanelTitle3", "Help_Options_XferPref_REXT");
            builder.add(subBuilder.getForm(), "growx");
            return builder.getForm();
        }
    }

    @Override
    protected void doExecuteCommand() {
        boolean lineHasTansferClear = false;
        try {
            // If the setting is already on, the scan is skipped, the flag stays false and no
            // dialog appears.
            loader.load(model);
            if (!model.isRemoteClearPSTNAfterTransfer()) {
                TSProperties tsProperties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
                for (TSBox box : tsProperties.getActiveBoxes()) {
                    int boxId = box.getId();
                    // Lines are numbered from 1 up to the box's analog trunk count, so a count of
                    // 0 means this box is not scanned.
                    int pstnLines = box.getAnalogTrunks();
                    for (int lineId = 1; lineId <= pstnLines; lineId++) {
                        Object[] args = new Object[] {boxId, lineId};
                        String active = getDataManager().get(PSTN_ACTIVE.format(args));
                        // The raw string read from the data manager is turned into a Boolean. Only
                        // active lines have their options read.
                        if (booleanType.translateValueForModel(null, active)) {
                            String opts = getDataManager().get(PSTN_OPTIONS.format(args));
                            if (opts.contains("TRANSF")) {
                                lineHasTansferClear = true;
                                // This break leaves only the line loop. Later boxes are still
                                // read, but the flag cannot go back to false.
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (TSDataAccessException e) {}

        // A TSDataAccessException ends the scan with no message. The dialog then shows only if a
        // match was found before the exception.
        if (lineHasTansferClear) {
            AWTEventThreadHelper.showDialogLater(new EnablingSameLineConnectDialog());
        }
    }

    @Override
    public void setCommunicationManager(CommunicationManager communicationManager) {
        super.setCommunicationManager(communicationManager);

        loader.setCommunicationManager(communicationManager);
    }
}
