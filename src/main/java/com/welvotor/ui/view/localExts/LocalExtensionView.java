/*
 * Hosts the local extension editing form, which edits the configuration database directly, and
 * guards closing it. When asked whether it can close, the view commits the form into the database.
 * Then, only if a communication session is open, it runs two checks in order: active extensions
 * per box against each box's capacity, then handset ids per MAC address for RTX_3080 phones.
 * Either check can stop the close through an error or warning dialog. close then, again only with
 * an open session, may show a warning that can be turned off when analog phones coexist with
 * extensions whose numbers begin with 4 to 7. The closing flag links the two calls so the checks
 * pass once per close.
 */
package com.welvotor.ui.view.localExts;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.LocalExt;
import com.welvotor.model.PhoneModel;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.common.SingleFormLoadingView;
import com.welvotor.ui.view.localExts.listener.ExtensionTypeListener;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.richclient.util.GuiStandardUtils;

/**
 * Parent view for the Edit Local Exts
 *
 */
public class LocalExtensionView extends SingleFormLoadingView
{
    /**
     * Set once the checks in canClose have passed, so a repeated canClose during the same close
     * does not commit and show the dialogs again; cleared whenever closing is refused.
     */
    private boolean closing = false;

    private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

    @Override
    public boolean canClose()
    {
        boolean canClose = super.canClose();

        // Checks run only if the superclass allows closing, the form is validating and no earlier
        // call has already passed them.
        if (canClose && isValidating() && !closing) {
            // Commit first so the buffered edits are written into the database object that the
            // checks read; without it the checks would see the values from before editing.
            commit();
            if (getCommunicationManager().isSessionOpened()) {
                // The capacity check runs before the sequencing check, and a failing capacity
                // check returns without ever showing the sequencing dialog.
                if (!checkExtensionCount()) {
                    canClose = false;
                } else if (!checkHandsetsInSequence()) {
                    canClose = false;
                } else {
                    closing = true;
                }
            }
        }

        // Any refusal, including one from the superclass, resets the flag so the next attempt runs
        // the checks again.
        if (!canClose) {
            closing = false;
        }

        return canClose;
    }

    @Override
    public void close()
    {
        // The dial plan warning is shown only while a session is open, matching the checks in
        // canClose; super.close runs in either case.
        if (getCommunicationManager().isSessionOpened()) {
            checkForExtendedResources();
        }

        super.close();
    }

    /**
     * Counts active extensions per box and compares each count with the box's limit, which is the
     * sum of its analog and IP extensions. Box ids are used as 1-based indexes into four-slot
     * arrays, so they must lie between 1 and 4. For example, an active box 2 with 8 analog and 4
     * IP extensions allows 12. A 13th active extension on box 2 shows the limit error with 12 and
     * 2 and returns false.
     */
    private boolean checkExtensionCount()
    {
        ConfigurationDb db = getDb();
        int[] maxCounts = new int[4];
        int[] extCounts = new int[4];
        Arrays.fill(maxCounts, 0);
        Arrays.fill(extCounts, 0);

        for (LocalExt lext : db.getAllLocalExts()) {
            if (lext.isActive()) {
                int boxId = lext.getBoxId();
                extCounts[boxId - 1]++;
            }
        }

        for (Box box : db.getBox()) {
            if (box.isActive()) {
                int analogExt = box.getExtensions();
                int ipExt = box.getIpExtensions();

                maxCounts[box.getBoxId() - 1] = analogExt + ipExt;
            } else {
                // An inactive box gets its own extension count as its limit, so it can never fail
                // the comparison. A box id with no Box entry keeps a limit of 0, so any active
                // extension on it fails.
                maxCounts[box.getBoxId() - 1] = extCounts[box.getBoxId() - 1];
            }
        }

        // Boxes are checked in id order, and only the first one over its limit is reported.
        for (int i = 0; i < extCounts.length; i++) {
            if (extCounts[i] > maxCounts[i]) {
                int maxExts = maxCounts[i];
                int boxId = i + 1;
                AWTEventThreadHelper.showDialog(new GenericErrorDialog("ExtensionDetails.unitLimitReached.error", maxExts,
                        boxId));
                return false;
            }
        }

        return true;
    }

    /**
     * Groups active RTX_3080 extensions by MAC address and requires that each group's sorted
     * handset ids run 1, 2, 3 and so on, with no gaps or repeats. Ids 1 and 3 fail at the second
     * position, because 3 is not 2; ids 1 and 1 fail there too.
     */
    private boolean checkHandsetsInSequence()
    {
        Map<String, List<Integer>> handsetIdMap = new HashMap<String, List<Integer>>();
        ConfigurationDb db = getDb();
        for (LocalExt lext : db.getAllLocalExts()) {
            if (lext.isActive() && lext.getPhoneModel() == PhoneModel.RTX_3080) {
                String mac = lext.getMacAddress();
                Integer handsetId = lext.getHandsetId();

                if (!handsetIdMap.containsKey(mac)) {
                    handsetIdMap.put(mac, new ArrayList<Integer>());
                }

                handsetIdMap.get(mac).add(handsetId);
            }
        }

        for (String mac : handsetIdMap.keySet()) {
            List<Integer> handsetIds = handsetIdMap.get(mac);
            Collections.sort(handsetIds);

            for (int i = 0; i < handsetIds.size(); i++) {
                int handsetId = handsetIds.get(i);
                if (handsetId != (i + 1)) {
                    HandsetSequencingDialog dlg = new HandsetSequencingDialog();
                    AWTEventThreadHelper.showDialog(dlg);
                    // On the first mismatch the warning dialog decides the result. Closing goes
                    // ahead only if the user chose to ignore the warning, and the remaining MAC
                    // groups are not checked.
                    return dlg.isIgnoreWarning();
                }
            }
        }

        return true;
    }

    /**
     * User settings key that stores the state of the warning dialog's checkbox as "true" or
     * "false".
     */
    private static final String SUPPRESS_KEY = "userSettings/suppressLocalExtDialPlanWarning";

    private void checkForExtendedResources()
    {
        /*
         * check we have an analog device and an extension starting
         * with 4 to 7
         */
        boolean analogFound = false;
        boolean extendedFound = false;

        for (LocalExt lext : getDb().getAllLocalExts()) {
            if (lext.isActive()) {
                if (lext.getPhoneModel().isAnalog()) {
                    analogFound = true;
                }
                if (lext.getDisplayName().startsWith("4") ||
                        lext.getDisplayName().startsWith("5") ||
                        lext.getDisplayName().startsWith("6") ||
                        lext.getDisplayName().startsWith("7")) {
                    extendedFound = true;
                }
            }
        }

        if (analogFound && extendedFound) {
            final XMLConfiguration userSettings = XMLConfiguration.getUserSettings();
            Boolean showDialog;
            // Boolean.parseBoolean returns false for a missing setting, so the warning is shown
            // until "true" has been stored.
            showDialog = !Boolean.parseBoolean(userSettings.get(SUPPRESS_KEY));

            if (showDialog) {
                // show dialog
                ApplicationDialog dialog =
                        new NoLoadingDialog("WARNING") {
                            // Created in createButtonBar when the dialog builds its buttons,
                            // before onFinish reads it.
                            private JCheckBox dontShowCheckbox;

                            @Override
                            protected ValidatingFormModel createFormModel()
                            {
                                return FormModelHelper.createFormModel(new Object(), "Test");
                            }

                            @Override
                            protected Object[] getCommandGroupMembers()
                            {
                                // Finish is the only command in the dialog's button group.
                                return new Object[] { getFinishCommand() };
                            }

                            @Override
                            protected Form createForm()
                            {
                                return new ExtendedExtensionsWarningForm(getFormModel());
                            }

                            @Override
                            public boolean isCommitViewOnShow()
                            {
                                return false;
                            }

                            @Override
                            public boolean onFinish()
                            {
                                // Saves the checkbox state before the dialog closes; later closes
                                // skip the warning only when "true" was stored.
                                userSettings.set(SUPPRESS_KEY, String.valueOf(dontShowCheckbox.isSelected()));
                                return super.onFinish();
                            }

                            @Override
                            protected JComponent createButtonBar()
                            {
                                // Puts the checkbox on the left and the standard button bar on the
                                // right of one transparent panel.
                                JPanel panel = new JPanel(new BorderLayout());
                                panel.setOpaque(false);

                                dontShowCheckbox = new JCheckBox(getMessage("NO_PASSWORD_ENABLE_TEXT"));

                                dontShowCheckbox.setOpaque(false);
                                GuiStandardUtils.attachDialogBorder(dontShowCheckbox);
                                panel.add(dontShowCheckbox, BorderLayout.WEST);

                                panel.add(super.createButtonBar(), BorderLayout.EAST);

                                return panel;
                            }
                        };
                AWTEventThreadHelper.showDialog(dialog);
            }
        }
    }

    /**
     * Dialog body that shows the warning text as a single HTML label 350 wide.
     */
    private class ExtendedExtensionsWarningForm extends PhoenixForm
    {

        public ExtendedExtensionsWarningForm(FormModel formModel)
        {
            super(formModel);
        }

        @Override
        protected JComponent createFormControl()
        {
            SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();

            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");

            builder.add(FormHelper.createHTMLLabel(getMessage("LEXT_EXTENDED_WARNING_TEXT"), 350), "spanx");
            builder.row();
            return builder.getForm();
        }

    }

    @Override
    public Form createForm()
    {
        return new LocalExtensionMasterForm(getFormModel());
    }

    @Override
    protected ValidatingFormModel createFormModel()
    {
        // The form edits the database object itself, which is why the commit in canClose makes the
        // edits visible to the checks.
        return FormModelHelper.createFormModel(getDb(), "Extension");
    }

    protected static Log logger = LogFactory.getLog(ExtensionTypeListener.class);

    private CommunicationManager communicationManager;

    @Override
    public CommunicationManager getCommunicationManager()
    {
        // When nothing was injected, looks the bean up by name in the application context and
        // caches it for later calls.
        if (communicationManager == null) {
            logger.warn("Communication manager not set attempting to retrieve from app context");
            Application app = Application.instance();
            ApplicationContext ctx = app.getApplicationContext();
            communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
        }
        return communicationManager;
    }

    @Override
    public void setCommunicationManager(CommunicationManager communicationManager)
    {
        this.communicationManager = communicationManager;
    }
}
