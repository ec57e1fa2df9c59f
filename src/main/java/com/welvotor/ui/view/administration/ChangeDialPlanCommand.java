/*
 * Runs a dial plan change through a dialog. Its form model holds the target dial plan mode and
 * seven number prefixes, and ChangeDialPlanForm displays them. On finish, the chosen values go to
 * ChangeDialPlanHelper.updateDialPlanNumbers. The mode starts at the system's current mode, and
 * the form keeps that value as its reference for comparison. If the update throws a data access
 * exception that carries a bunch of entries, each entry becomes one readable line in an error
 * dialog; otherwise a generic error panel is shown.
 */
package com.welvotor.ui.view.administration;

import com.welvotor.data.AbstractBunch;
import com.welvotor.data.AbstractEntry;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.model.DialPlanMode;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;

import java.util.Iterator;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class ChangeDialPlanCommand extends PhoenixCommand {
    @Override
    protected void doExecuteCommand() {
        new LoadingDialog("ChangeDialPlan.title", 355, 360) {
            @Override
            protected ValidatingFormModel createFormModel() {
                // The model wraps a plain Object, so every property must be added as its own value
                // model below rather than read from a bean.
                ValidatingFormModel fm = FormModelHelper.createFormModel(new Object(), "ChangeDialPlan");
                // The mode is seeded with the system's current mode; ChangeDialPlanForm reads this
                // value in its constructor as the original mode.
                FormHelper.addValueModelToFormModel(fm, "dialPlanMode", getDb().getSystem().getDialPlanMode());
                FormHelper.addValueModelToFormModel(fm, "localExtPrefix");
                FormHelper.addValueModelToFormModel(fm, "remoteExtPrefix");
                FormHelper.addValueModelToFormModel(fm, "ringGroupPrefix");
                FormHelper.addValueModelToFormModel(fm, "generalVMPrefix");
                FormHelper.addValueModelToFormModel(fm, "voipLocPrefix");
                FormHelper.addValueModelToFormModel(fm, "voipDistroPrefix");
                FormHelper.addValueModelToFormModel(fm, "speedDialPrefix");
                return fm;
            }

            @Override
            protected Form createForm() {
                return new ChangeDialPlanForm(getFormModel());
            }

            @Override
            public boolean onFinish() {
                // The update runs only when the base dialog's finish succeeds. Every path except a
                // completed update returns false.
                if (super.onFinish()) {
                    try {
                        DialPlanMode newMode = (DialPlanMode) getValue("dialPlanMode");
                        // The prefix values are null when the form offered no choices, which
                        // happens whenever the length change is neither one nor two digits.
                        Integer localExtPrefix = (Integer) getValue("localExtPrefix");
                        Integer remoteExtPrefix = (Integer) getValue("remoteExtPrefix");
                        Integer ringGroupPrefix = (Integer) getValue("ringGroupPrefix");
                        Integer generalVMPrefix = (Integer) getValue("generalVMPrefix");
                        Integer voipLocPrefix = (Integer) getValue("voipLocPrefix");
                        Integer voipDistroPrefix = (Integer) getValue("voipDistroPrefix");
                        Integer speedDialPrefix = (Integer) getValue("speedDialPrefix");

                        ChangeDialPlanHelper.updateDialPlanNumbers(
                                getDataManager(),
                                newMode, localExtPrefix, remoteExtPrefix,
                                ringGroupPrefix, generalVMPrefix,
                                voipLocPrefix,
                                voipDistroPrefix,
                                speedDialPrefix);
                        return true;
                    } catch (TSDataAccessException e) {
                        // A bunch on the exception lists the individual conflicting entries, so
                        // they are shown in detail; without one, only the generic error panel is
                        // available.
                        if (e.hasBunch()) {
                            GenericErrorDialog d2 = new GenericErrorDialog("ChangeDialPlan.error");
                            d2.setDetails(constructErrorMessageFromBunch(e.getBunch()));
                            d2.showDialog();
                        } else {
                            showErrorPanel();
                        }
                    }
                }
                return false;
            }

            private String[] constructErrorMessageFromBunch(AbstractBunch<?> bunch) {
                // The array is sized from the entry count, and the loop fills one slot per
                // iterated entry, relying on both counts being equal.
                String[] messages = new String[bunch.getEntries().size()];

                int i = 0;
                for (Iterator<?> iterator = bunch.getEntries().iterator(); iterator.hasNext();) {
                    AbstractEntry entry = (AbstractEntry) iterator.next();
                    messages[i++] = constructErrorMessageFromEntry(entry);
                }

                return messages;
            }

            // Builds one line as "category - value". For example, an entry whose path starts with
            // /db/ringGroup and whose value is 305 yields the ring group message, then " - 305".
            private String constructErrorMessageFromEntry(AbstractEntry entry) {
                StringBuilder sb = new StringBuilder();

                String path = entry.getPath();
                String val = entry.getValue();

                // Map the database path of the entry to a readable category name.
                if (path.startsWith("/db/localExt")) {
                    sb.append(getMessage("/db/localExt"));
                } else if (path.startsWith("/db/localVM")) {
                    sb.append(getMessage("/db/localVM"));
                } else if (path.startsWith("/db/remoteExt")) {
                    sb.append(getMessage("/db/remoteExt"));
                } else if (path.startsWith("/db/remoteVM")) {
                    sb.append(getMessage("/db/remoteVM"));
                } else if (path.startsWith("/db/generalVM")) {
                    sb.append(getMessage("/db/generalVM"));
                } else if (path.startsWith("/db/ringGroup")) {
                    sb.append(getMessage("/db/ringGroup"));
                } else if (path.startsWith("/db/voiceMailDistributionList/entry")) {
                    sb.append(getMessage("/db/voiceMailDistributionList/entry"));
                } else if (path.startsWith("/db/VoIP/sys/dialNumber")) {
                    sb.append(getMessage("/db/VoIP/sys/dialNumber"));
                } else if (path.startsWith("/db/VoIP/number")) {
                    sb.append(getMessage("/db/VoIP/number"));
                } else {
                    // A path matching none of the known prefixes still produces a line, labelled
                    // by the message for key "?".
                    sb.append(getMessage("?"));
                }

                sb.append(" - ").append(val);

                return sb.toString();
            }
        }.showDialog();
    }
}
