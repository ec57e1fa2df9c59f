/*
 * Builds the list of active auto attendant entries. fetchModel clears the caller's list and
 * creates one entry for each position from Constants.MIN_AUTO_ATTENDANT to MAX_AUTO_ATTENDANT. It
 * fills each entry through loadModelObject, passing the position as the path argument, and keeps
 * only entries whose active flag came back true. Each kept entry displays as its position and
 * name, and its key is built from the position.
 */
package com.welvotor.phoenix.common.loaders;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.model.DisplayValueProvider;

import java.text.MessageFormat;
import java.util.List;

/**
 * Loads the AA Entries
 */
class AAEntryLoader extends AbstractModelLoader<List<DisplayValueProvider>> {

    /**
     * Entry for one auto attendant position. The position is fixed at construction, and the
     * property names "name" and "active" in accessProperties match its setters.
     */
    private static class AAEntry implements DisplayValueProvider {

        private static final MessageFormat GENERIC_DISPLAYVALUE = AAEntryLoader.GENERIC_DISPLAYVALUE;
        private static final MessageFormat AA_DBVALUE = AAEntryLoader.AA_DBVALUE;

        private final int aaPos;
        private String name;
        private boolean active;

        private AAEntry(int aaPos) {
            super();
            this.aaPos = aaPos;
        }

        @Override
        public String getDisplayValue() {
            // Position 3 with name Sales gives "3 - Sales". If no name was loaded, the second part
            // prints as "null".
            return GENERIC_DISPLAYVALUE.format(new Object[] { aaPos, name });
        }

        public String getName() {
            return name;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            // Key form of the entry; for example, position 3 gives "AA_POS3".
            return AA_DBVALUE.format(new Object[] { aaPos });
        }
    }

    private static final MessageFormat AA_DBVALUE = new MessageFormat("AA_POS{0}");
    private static final MessageFormat GENERIC_DISPLAYVALUE = new MessageFormat("{0} - {1}");

    /**
     * The {0} in each path is filled with the attendant position passed to loadModelObject, so
     * position 3 reads /db/autoAttendant[3]/name.
     */
    private DataAccessProperties[] accessProperties = {
            new DataAccessProperties("name", new MessageFormat("/db/autoAttendant[{0}]/name"), DataAccessType.STRING),
            new DataAccessProperties("active", new MessageFormat(
                    "/db/autoAttendant[{0}]/active"), DataAccessType.BOOLEAN) };

    @Override
    protected void fetchModel(List<DisplayValueProvider> model) throws TSDataAccessException {
        // Clearing first means entries from an earlier fetch never remain, and attendants that are
        // no longer active drop out of the list.
        model.clear();

        for (int i = Constants.MIN_AUTO_ATTENDANT; i <= Constants.MAX_AUTO_ATTENDANT; i++) {
            AAEntry aaEntry = new AAEntry(i);
            loadModelObject(accessProperties, aaEntry, i);
            if (aaEntry.active) {
                model.add(aaEntry);
            }

        }

    }

    @Override
    protected void saveModelObject(DataAccessProperties[] dAProps, Object model, Object... formatArgs)
            throws TSDataAccessException {

    }

}
