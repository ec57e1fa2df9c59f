/*
 * Answers queries about local extensions across every active box through its own query methods;
 * fetchModel and saveModel do nothing here. Each query method asks TSPropertiesLoader for the
 * active boxes and walks extension positions Constants.MIN_LOCAL_EXTENSION to MAX_LOCAL_EXTENSION
 * in each box. For each position it loads names and activation type into a fresh ActiveExtension,
 * using the box id and position as path arguments, then filters on the activation type. The DVType
 * given to each entry decides only the key prefix that its toString produces. Any data access
 * failure makes a method return an empty collection instead of the partial result.
 */
package com.welvotor.phoenix.common.loaders;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.ActivationTypeDataAccessType;
import com.welvotor.phoenix.lext.ActivationType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.DisplayValueProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the local Extension entries
 */
public class ActiveExtensionEntryLoader extends AbstractModelLoader<Object> {

    /**
     * One extension slot. Box, position and key kind are fixed at construction, while the names
     * and activation type come from the load.
     */
    private static class ActiveExtension implements DisplayValueProvider {

        private final DVType isExt;
        private String displayName;
        private String firstName;
        private String lastName;
        private ActivationType activationType;
        private final int boxId;
        private final int extId;

        ActiveExtension(int boxId, int extId, DVType isExt) {
            super();
            this.boxId = boxId;
            this.extId = extId;
            this.isExt = isExt;
        }

        public ActivationType getActivationType() {
            return activationType;
        }

        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getDisplayValue() {
            // Uses the first non-empty of first and last name as the second slot. With both names
            // it shows "first last". With only one, that name is followed by a trailing space; for
            // example, display "201" with last name "Lee" gives "201 - Lee ". With neither, it
            // returns the bare display name, which may be null if none was loaded.
            if ((null != firstName) && (firstName.length() != 0)) {
                if ((null != lastName) && (lastName.length() != 0)) {
                    return LEXT_DISPLAYVALUE.format(new Object[] { displayName, firstName, lastName });
                } else {
                    return LEXT_DISPLAYVALUE.format(new Object[] { displayName, firstName, "" });
                }
            } else if ((null != lastName) && (lastName.length() != 0)) {
                return LEXT_DISPLAYVALUE.format(new Object[] { displayName, lastName, "" });
            } else {
                return displayName;
            }
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setActivationType(ActivationType activationType) {
            this.activationType = activationType;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        @Override
        public String toString() {
            // The key prefix follows the kind given at construction. For box 1, position 5: EXT
            // gives LEXT_BOX1_POS5, VM gives LVM_BOX1_POS5, and QEXT gives QUEUE-EXT_BOX1_POS5.
            switch (isExt) {
                case EXT:
                    return LEXT_DBVALUE.format(new Object[] { boxId, extId });
                case VM:
                    return LVM_DBVALUE.format(new Object[] { boxId, extId });
                case QEXT:
                    return QLEXT_DBVALUE.format(new Object[] { boxId, extId });
                default:
                    throw new IllegalStateException("Shouldn't reach here");
            }
        }

    }

    /**
     * Chooses which key format toString uses; it does not change which data is loaded.
     */
    private static enum DVType {
        EXT, QEXT, VM
    }

    /**
     * The single quotes make MessageFormat keep {1} and {0} as literal braces and replace only the
     * last {0}. Formatting with "displayName" therefore yields the new pattern
     * /db/localExt[{1}]/box[{0}]/displayName, where {0} later becomes the box id and {1} the
     * extension position.
     */
    private static final MessageFormat EXTENSION_TEMPLATE = new MessageFormat("/db/localExt['{1}']/box['{0}']/{0}");
    private static final MessageFormat LEXT_DBVALUE = new MessageFormat("LEXT_BOX{0}_POS{1}");
    private static final MessageFormat LEXT_DISPLAYVALUE = new MessageFormat("{0} - {1} {2}");
    private static final MessageFormat LVM_DBVALUE = new MessageFormat("LVM_BOX{0}_POS{1}");
    private static final MessageFormat QLEXT_DBVALUE = new MessageFormat("QUEUE-EXT_BOX{0}_POS{1}");
    /**
     * The activation type is read from the localVM tree with the same box and position arguments,
     * so box 2, position 7 reads /db/localVM[7]/box[2]/activationType.
     */
    private DataAccessProperties[] accessProperties = {
            new DataAccessProperties("displayName", new MessageFormat(EXTENSION_TEMPLATE.format(new Object[] { "displayName" })),
                    DataAccessType.STRING),
            new DataAccessProperties("firstName", new MessageFormat(EXTENSION_TEMPLATE.format(new Object[] { "firstName" })),
                    DataAccessType.STRING),
            new DataAccessProperties("lastName", new MessageFormat(EXTENSION_TEMPLATE.format(new Object[] { "lastName" })),
                    DataAccessType.STRING),
            new DataAccessProperties("activationType", new MessageFormat("/db/localVM[{1}]/box[{0}]/activationType"),
                    ActivationTypeDataAccessType.getInstance()) };

    /**
     * Returns entries with the queue (QEXT) key prefix for extensions whose activation type
     * reports the owner enabled.
     */
    public List<DisplayValueProvider> getActiveExtensionQueues() {
        try {
            List<DisplayValueProvider> activeExtensions = new ArrayList<DisplayValueProvider>();
            for (TSBox box : TSPropertiesLoader.getSystemProperties(getCommunicationManager()).getActiveBoxes()) {
                int boxId = box.getId();
                for (int i = Constants.MIN_LOCAL_EXTENSION; i <= Constants.MAX_LOCAL_EXTENSION; i++) {

                    ActiveExtension model = new ActiveExtension(boxId, i, DVType.QEXT);
                    loadModelObject(accessProperties, model, boxId, i);
                    if (model.activationType.isOwnerEnabled()) {
                        activeExtensions.add(model);
                    }

                }

            }
            return activeExtensions;
        } catch (TSDataAccessException tde) {
            // A failure on any box or position discards everything gathered so far, and the
            // returned list is immutable.
            return Collections.emptyList();
        }
    };

    /**
     * Runs the same scan with the same owner-enabled filter as getActiveExtensionQueues; only the
     * EXT key prefix differs.
     */
    public List<DisplayValueProvider> getActiveExtensions() {
        try {
            List<DisplayValueProvider> activeExtensions = new ArrayList<DisplayValueProvider>();
            for (TSBox box : TSPropertiesLoader.getSystemProperties(getCommunicationManager()).getActiveBoxes()) {
                int boxId = box.getId();
                for (int i = Constants.MIN_LOCAL_EXTENSION; i <= Constants.MAX_LOCAL_EXTENSION; i++) {

                    ActiveExtension model = new ActiveExtension(boxId, i, DVType.EXT);
                    loadModelObject(accessProperties, model, boxId, i);
                    if (model.activationType.isOwnerEnabled()) {
                        activeExtensions.add(model);
                    }

                }

            }
            return activeExtensions;
        } catch (TSDataAccessException tde) {
            return Collections.emptyList();
        }
    };

    /**
     * Keeps extensions whose activation type reports isVmEnabled, keyed with the LVM prefix.
     */
    List<DisplayValueProvider> getExtensionsWithActiveVm() {
        try {
            List<DisplayValueProvider> activeExtensions = new ArrayList<DisplayValueProvider>();
            for (TSBox box : TSPropertiesLoader.getSystemProperties(getCommunicationManager()).getActiveBoxes()) {
                int boxId = box.getId();
                for (int i = Constants.MIN_LOCAL_EXTENSION; i <= Constants.MAX_LOCAL_EXTENSION; i++) {

                    ActiveExtension model = new ActiveExtension(boxId, i, DVType.VM);
                    loadModelObject(accessProperties, model, boxId, i);
                    if (model.activationType.isVmEnabled()) {
                        activeExtensions.add(model);
                    }

                }

            }
            return activeExtensions;
        } catch (TSDataAccessException tde) {
            return Collections.emptyList();
        }
    };

    /**
     * Uses the same VM key prefix as getExtensionsWithActiveVm but filters on isAnnType instead.
     */
    List<DisplayValueProvider> getExtensionsWithAnnoucements() {
        try {
            List<DisplayValueProvider> activeExtensions = new ArrayList<DisplayValueProvider>();
            for (TSBox box : TSPropertiesLoader.getSystemProperties(getCommunicationManager()).getActiveBoxes()) {
                int boxId = box.getId();
                for (int i = Constants.MIN_LOCAL_EXTENSION; i <= Constants.MAX_LOCAL_EXTENSION; i++) {

                    ActiveExtension model = new ActiveExtension(boxId, i, DVType.VM);
                    loadModelObject(accessProperties, model, boxId, i);
                    if (model.activationType.isAnnType()) {
                        activeExtensions.add(model);
                    }

                }

            }
            return activeExtensions;
        } catch (TSDataAccessException tde) {
            return Collections.emptyList();
        }
    };

    @Override
    protected void fetchModel(Object model) throws TSDataAccessException {
    }

    @Override
    protected void saveModel(Object model) throws TSDataAccessException {
    }

    /**
     * Maps each extension key to its display text for every position of every active box. There is
     * no activation filter, so positions are included whatever their activation type.
     */
    public Map<String, String> getAllExtensions() {
        Map<String, String> allExtensions = new HashMap<String, String>();
        try {
            for (TSBox box : TSPropertiesLoader.getSystemProperties(getCommunicationManager()).getActiveBoxes()) {
                int boxId = box.getId();
                for (int i = Constants.MIN_LOCAL_EXTENSION; i <= Constants.MAX_LOCAL_EXTENSION; i++) {

                    ActiveExtension model = new ActiveExtension(boxId, i, DVType.EXT);
                    loadModelObject(accessProperties, model, boxId, i);
                    // Keys use the EXT form; for example, box 1, position 5 is stored under
                    // LEXT_BOX1_POS5.
                    allExtensions.put(model.toString(), model.getDisplayValue());

                }

            }
            return allExtensions;
        } catch (TSDataAccessException tde) {
            // As with the list methods, a failure discards the partly filled map and returns an
            // immutable empty one.
            return Collections.emptyMap();
        }
    }

}
