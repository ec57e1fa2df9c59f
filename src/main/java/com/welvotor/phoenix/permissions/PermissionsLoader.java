/*
 * Loads and saves the permissions model: an activate flag, access codes numbered 1 to 150, and
 * which extensions require an access code. fetchModel reads system properties first, then loads
 * every access code by its id, then the activate flag, and then the extensions. Extensions come
 * from two bulk reads over the active boxes, one for VM activation entries and one for extension
 * attributes, which are then joined by extension index and box id. Saving walks the form's change
 * entries: access code changes are written by id, and a Permissions change also rewrites the
 * requireAccessCode flag of each known extension. Loading also replaces AccessCode's class-level
 * code list and name list.
 */
package com.welvotor.phoenix.permissions;

import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.CountryInfoDataAccessType;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.lext.Extension;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ChangeModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PermissionsLoader extends AbstractModelLoader<Permissions> {
    /**
     * Access codes are numbered 1 through this value inclusive, and fetchModel adds an AccessCode
     * to the list for every number in that range.
     */
    public static final int MAX_ACCESS_CODE = 150;
    private static Log logger = LogFactory.getLog(PermissionsLoader.class);

    /**
     * Property table for the Permissions object itself; its single path has no placeholder, so it
     * is loaded and saved without an index.
     */
    private DataAccessProperties[] permissionsProperties = new DataAccessProperties[] {
        new DataAccessProperties("activate",
                                 new MessageFormat("/db/System/permissions/activate"),
                                 DataAccessType.BOOLEAN),
    };

    /**
     * Per-access-code property table: {0} in the name and code paths is filled with the access
     * code id. The countryInfo path has no placeholder, so every access code reads the same
     * country code.
     */
    private DataAccessProperties[] accessCodeProperties = new DataAccessProperties[] {
            new DataAccessProperties("name",
                                     new MessageFormat("/db/System/permissions/accessCode[{0}]/name"),
                                     DataAccessType.STRING),
            new DataAccessProperties("code",
                                     new MessageFormat("/db/System/permissions/accessCode[{0}]/code"),
                                     DataAccessType.STRING),
            new DataAccessProperties("countryInfo",
                                     new MessageFormat("/db/countryInfo/countryCode"),
                                     CountryInfoDataAccessType.instance()),
    };

    /**
     * In these templates {0} is the extension (or VM) index and {1} the box id. fetchExtensions
     * formats them with an empty string as {0}, e.g. box 3 gives
     * /db/localVM[]/box[3]/activationType, to request a box in bulk. With both numbers filled they
     * name one stored entry, which is how results are looked up and how saveExtensions writes.
     */
    private static final MessageFormat
    ALL_VM_PATH_TEMPLATE = new MessageFormat("/db/localVM[{0}]/box[{1}]/activationType"),
    ALL_EXT_NAME_PATH_TEMPLATE = new MessageFormat("/db/localExt[{0}]/box[{1}]/displayName"),
    ALL_EXT_FIRST_NAME_PATH_TEMPLATE = new MessageFormat("/db/localExt[{0}]/box[{1}]/firstName"),
    ALL_EXT_LAST_NAME_PATH_TEMPLATE = new MessageFormat("/db/localExt[{0}]/box[{1}]/lastName"),
    ALL_EXT_CODE_REQUIRED_PATH_TEMPLATE = new MessageFormat("/db/localExt[{0}]/box[{1}]/requireAccessCode");

    /**
     * Context names given to DataEntry.getPathContext to read the index back from a returned path:
     * the localVM index, then the box index beneath it.
     */
    private static final String VM_ID_CONTEXT = "/db/localVM";
    private static final String VM_BOX_ID_CONTEXT = VM_ID_CONTEXT + "/box";


    /**
     * If system properties cannot be read, the error is logged and this method returns without
     * setting anything on the model, so no access codes or extensions are loaded.
     */
    @Override
    protected void fetchModel(Permissions model) throws TSDataAccessException {

        TSProperties tsProp = null;

        try {
            tsProp = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
        } catch (TSDataAccessException e) {
            logger.error("Failed to retrieve TS Properties", e);
            return;
        }

        //Create AccessCode list
        List<AccessCode> theAccessCodes = new ArrayList<AccessCode>();
        // Ids start at 1, not 0, and the same id fills {0} in the access code paths, so id 7 reads
        // /db/System/permissions/accessCode[7]/name.
        for (int id = 1; id <= MAX_ACCESS_CODE; id++) {
            AccessCode accessCode = new AccessCode(id);
            loadModelObject(accessCodeProperties, accessCode, accessCode.getId());
            theAccessCodes.add(accessCode);
        }

        loadModelObject(permissionsProperties, model);

        // The class-level list and the model share the same list instance.
        AccessCode.setAccessCodeList(theAccessCodes);
        model.setAccessCodes(theAccessCodes);
        // The active boxes in tsProp decide which boxes are searched for extensions.
        fetchExtensions(model, tsProp);
    }

    /**
     * Produces three results: all active extensions sorted by display name, the subset that
     * requires an access code (left in the order the VM entries came back), and the sorted display
     * values handed to AccessCode.setAllNames.
     */
    private void fetchExtensions(Permissions model, TSProperties tsProp) throws TSDataAccessException {
        List<Extension> selected = new ArrayList<Extension>();
        List<Extension> all = new ArrayList<Extension>();
        List<String> accessCodes = new ArrayList<String>();

        DataBunch vmActivations = new DataBunch();
        DataBunch allExtensions = new DataBunch();

        // Each active box adds one VM activation request and four extension attribute requests, so
        // two boxes give 2 and 8 entries.
        for (TSBox box : tsProp.getActiveBoxes()) {
            vmActivations.add(new DataEntry(ALL_VM_PATH_TEMPLATE.format(new Object[] { "", box.getId() })), true);

            allExtensions.add(new DataEntry(ALL_EXT_NAME_PATH_TEMPLATE.format(new Object[] { "", box.getId() })), true);
            allExtensions.add(new DataEntry(ALL_EXT_FIRST_NAME_PATH_TEMPLATE.format(new Object[] { "", box.getId() })), true);
            allExtensions.add(new DataEntry(ALL_EXT_LAST_NAME_PATH_TEMPLATE.format(new Object[] { "", box.getId() })), true);
            allExtensions.add(new DataEntry(ALL_EXT_CODE_REQUIRED_PATH_TEMPLATE.format(new Object[] { "", box.getId() })), true);
        }
        // Only the VM activation results drive the loop below; allExtensions is used purely as a
        // lookup table.
        getDataManager().get(vmActivations);
        getDataManager().get(allExtensions);

        for (DataEntry vmActivation : vmActivations.getEntries()) {
            // The localVM index doubles as the extension id and is used as {0} in the localExt
            // paths, so a VM and its extension must share the same index within a box.
            int extId = vmActivation.getPathContext(VM_ID_CONTEXT);
            int boxId = vmActivation.getPathContext(VM_BOX_ID_CONTEXT);
            DataEntry displayName = allExtensions.get(ALL_EXT_NAME_PATH_TEMPLATE.format(new Object[] { extId, boxId }));
            DataEntry firstName = allExtensions.get(ALL_EXT_FIRST_NAME_PATH_TEMPLATE.format(new Object[] { extId, boxId }));
            DataEntry lastName = allExtensions.get(ALL_EXT_LAST_NAME_PATH_TEMPLATE.format(new Object[] { extId, boxId }));
            DataEntry codeRequired = allExtensions.get(ALL_EXT_CODE_REQUIRED_PATH_TEMPLATE.format(new Object[] { extId, boxId }));
            Extension ext = new Extension(boxId, extId);
            ext.setDisplayName(displayName.getValue());
            ext.setFirstName(firstName.getValue());
            ext.setLastName(lastName.getValue());
            // Only the exact string "1" marks the extension as requiring a code; "0", any other
            // text or null gives false.
            ext.setRequireAccessCode("1".equals(codeRequired.getValue()));

            // Extensions whose activation value is not active are left out of every list, so
            // saveExtensions never writes their flag.
            if (Extension.isActive(vmActivation.getValue())) {
                accessCodes.add(ext.getDisplayValue());
                all.add(ext);
                if (ext.isRequireAccessCode()) {
                    selected.add(ext);
                }
            }
        }
        // Sorted with String.compareTo on the display name, which is case-sensitive, so "Zed"
        // sorts before "adam".
        Collections.sort(all, new Comparator<Extension>() {
                    @Override
                    public int compare(Extension o1, Extension o2) {
                        return o1.getDisplayName().compareTo(o2.getDisplayName());
                    }
                });
        // Sorted separately in natural String order of the display values, which need not match
        // the display-name order of the all list.
        Collections.sort(accessCodes);
        model.setSelectedExtensions(selected);
        model.setAllExtensions(all);
        AccessCode.setAllNames(accessCodes);
    }

    /**
     * Writes requireAccessCode as "1" for every selected extension and "0" for every other
     * extension in the all list, all in one set call. The difference relies on Extension equality:
     * with all = {A, B, C} and selected = {B}, B is written "1" and A and C "0". A selected
     * extension missing from all is still written "1".
     */
    private void saveExtensions(Permissions model) throws TSDataAccessException {
        Set<Extension> toSelect = new HashSet<Extension>(model.getSelectedExtensions());
        Set<Extension> toUnselect = new HashSet<Extension>(model.getAllExtensions());
        toUnselect.removeAll(model.getSelectedExtensions());

        DataBunch bunch = new DataBunch();
        for (Extension ext : toSelect) {
            DataEntry dEntry = bunch.createEntry(ALL_EXT_CODE_REQUIRED_PATH_TEMPLATE.format(new Object[] { ext.getExtId(), ext.getBoxId() }));
            dEntry.setValue("1");
            bunch.add(dEntry);
        }
        for (Extension ext : toUnselect) {
            DataEntry dEntry = bunch.createEntry(ALL_EXT_CODE_REQUIRED_PATH_TEMPLATE.format(new Object[] { ext.getExtId(), ext.getBoxId() }));
            dEntry.setValue("0");
            bunch.add(dEntry);
        }

        getDataManager().set(bunch);
    }

    /**
     * Change entries are handled in order. An AccessCode change is written through the indexed
     * table using its id; a Permissions change writes the activate flag and then the extension
     * flags. Any other model type is ignored.
     */
    @Override
    protected void saveChangeModel(ChangeSetProvider changeSetProvider) throws TSDataAccessException {
        for (ChangeModel changeModel : changeSetProvider.getDetailChanges()) {
            Object theModel = changeModel.getModel();

            if (theModel instanceof AccessCode) {
                int id = ((AccessCode)theModel).getId();
                saveChangeModel(accessCodeProperties, changeModel, id);
            } else if (theModel instanceof Permissions) {
                saveChangeModel(permissionsProperties, changeModel);
                saveExtensions((Permissions)theModel);
            }
        }
    }
}
