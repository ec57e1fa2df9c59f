/*
 * View hosting the remote extension master form over a form model of the whole configuration
 * database. Closing commits the edits when validation is on. It then refuses to close if any box
 * has more active remote extensions than that box allows. At form creation it decides once whether
 * same-line connect can be offered. It can only when some active box has a usable PSTN line with
 * three-way calling or transfer.
 */
package com.welvotor.ui.view.remoteExts;

import com.welvotor.model.Box;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.PSTN;
import com.welvotor.model.PSTNOption;
import com.welvotor.model.RemoteExt;
import com.welvotor.ui.dialog.GenericErrorDialog;
import com.welvotor.ui.view.common.SingleFormLoadingView;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.util.Arrays;
import java.util.List;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class RemoteExtensionView extends SingleFormLoadingView {
    @Override
    public boolean canClose() {
        boolean canClose = super.canClose();
        if ( canClose && isValidating() ) {
            // Commits first so the count below sees the user's latest activations.
            commit();
            if ( !checkExtensionCount() ) {
                canClose = false;
            }
        }
        return canClose;
    }

    private boolean checkExtensionCount() {
        // One slot per box, indexed boxId - 1, so box ids must run from 1 to 4.
        int[] maxCounts = new int[4];
        int[] extCounts = new int[4];
        Arrays.fill(maxCounts, 0);
        Arrays.fill(extCounts, 0);

        ConfigurationDb db = getDb();

        for (RemoteExt ext : db.getAllRemoteExts()) {
            if (ext.isActive()) {
                int boxId = ext.getBoxId();
                ++extCounts[boxId - 1];
            }
        }

        for (Box box : db.getBox()) {
            if (box.isActive()) {
                maxCounts[box.getBoxId() - 1] = box.getRemoteExtensions();
            } else {
                // An inactive box's limit is set to its own count, so it can never exceed it.
                // Three active extensions on an inactive box give a limit of three.
                maxCounts[box.getBoxId() - 1] = extCounts[box.getBoxId() - 1];
            }
        }

        // The first box over its limit shows an error with that limit and box id. For example, box
        // 2 with 5 active extensions and a limit of 4 gives arguments 4 and 2 and blocks the
        // close.
        for (int i = 0; i < extCounts.length; ++i) {
            if (extCounts[i] > maxCounts[i]) {
                int maxExts = maxCounts[i];
                int boxId = i + 1;
                AWTEventThreadHelper.showDialog(new GenericErrorDialog("RemoteExtensionDetails.unitLimitReached.error", maxExts, boxId));
                return false;
            }
        }

        return true;
    }

    @Override
    public Form createForm() {
        // Same-line support is computed once here, so later PSTN changes do not reach an already
        // built form.
        return new RemoteExtensionMasterForm(getFormModel(), isSameLineConnectAllowed(getDb()));
    }

    /**
     * Returns on the first active box with a target-active, supported PSTN line listing THREE_WAY
     * or TRANSF; otherwise false.
     */
    protected static boolean isSameLineConnectAllowed(ConfigurationDb db) {
        for (Box box : db.getBox()) {
            if (box.isActive()) {
                for (PSTN pstn : box.getPSTN()) {
                    if (pstn.isTargetActive() && pstn.isSupported()) {
                        List<PSTNOption> options = pstn.getOptions();
                        if (options.contains(PSTNOption.THREE_WAY) || options.contains(PSTNOption.TRANSF)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected ValidatingFormModel createFormModel() {
        return FormModelHelper.createFormModel(getDb(), "RemoteExtensionMaster");
    }
}
