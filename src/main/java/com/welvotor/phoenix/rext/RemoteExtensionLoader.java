/*
 * Reads and writes remote extension data through path templates that take the model's vmId and
 * boxId. The name, number and id properties load first, and fetchInitial also works out whether
 * same-line connect is available from the active analog lines. The detail properties load once, on
 * demand, in fetchDetail. Saving writes both sets, and only for models whose details have been
 * loaded.
 */
package com.welvotor.phoenix.rext;

import com.welvotor.phoenix.common.model.DelayedLoadable;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.ActivationTypeDataAccessType;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractDelayedModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ChangeModel;

import java.text.MessageFormat;

/**
 * The Data Access Loader for RemoteExtensions.
 */
public class RemoteExtensionLoader extends AbstractDelayedModelLoader<RemoteExtension> {

    /**
     * Loaded lazily by fetchDetail. activationType is read from the remoteVM node rather than
     * remoteExt, which is the field that addChange records when "enabled" changes.
     */
    private final static DataAccessProperties[] detailProperties = {

    new DataAccessProperties("useSameLine", "/db/remoteExt[{0}]/box[{1}]/sameLineConnect", DataAccessType.BOOLEAN),
            new DataAccessProperties("huntGroup", "/db/remoteExt[{0}]/box[{1}]/huntGroup", new EnumDataAccessType(HuntGroupEnum.class)),
            new DataAccessProperties("systemPromptLanguage", "/db/remoteExt[{0}]/box[{1}]/promptLang", DataAccessType.STRING),
            new DataAccessProperties("activationType", "/db/remoteVM[{0}]/box[{1}]/activationType", ActivationTypeDataAccessType.getInstance())
    };

    /**
     * Loaded up front by fetchInitial. The model's "id" is read from the displayName path.
     */
    private final static DataAccessProperties[] initialProperties = {

    new DataAccessProperties("id", "/db/remoteExt[{0}]/box[{1}]/displayName", DataAccessType.STRING),
            new DataAccessProperties("lastName", "/db/remoteExt[{0}]/box[{1}]/lastName", DataAccessType.STRING),
            new DataAccessProperties("firstName", "/db/remoteExt[{0}]/box[{1}]/firstName", DataAccessType.STRING),
            new DataAccessProperties("phoneNumber", "/db/remoteExt[{0}]/box[{1}]/number", DataAccessType.STRING)
    };

    public void fetchDetail(DelayedLoadable model) throws TSDataAccessException {
        RemoteExtension rext = (RemoteExtension) model;
        // Repeat calls do nothing. The flag is set only after the load returns, so a load that
        // throws is tried again on the next call.
        if (!rext.isFullyLoaded()) {
            loadModelObject(detailProperties, rext, rext.getVmId(), rext.getBoxId());
            rext.setFullyLoaded(true);
        }
    }

    public void defaultModel(RemoteExtension model) throws TSDataAccessException {
        defaultModelObject(initialProperties, model, model.getVmId(), model.getBoxId());
        defaultModelObject(detailProperties, model, model.getVmId(), model.getBoxId());
    }

    private final static MessageFormat PSTN_ACTIVE = new MessageFormat("/db/PSTN[{1}]/box[{0}]/dist[1]/active");
    private final static MessageFormat PSTN_OPTIONS = new MessageFormat("/db/PSTN[{1}]/box[{0}]/options");

    protected void fetchInitial(RemoteExtension model) throws TSDataAccessException {
        loadModelObject(initialProperties, model, model.getVmId(), model.getBoxId());

        DataAccessType<Boolean> booleanType = DataAccessType.BOOLEAN;
        TSProperties tsProperties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());

        // same line connect is available if any active analog line allows transfer or 3-way calls
        for (TSBox box : tsProperties.getActiveBoxes()) {
            int boxId = box.getId();
            int pstnLines = box.getAnalogTrunks();
            // Lines are numbered from 1 up to the box's analog trunk count; a box with no trunks
            // is skipped.
            for (int lineId = 1; lineId <= pstnLines; lineId++) {
                Object[] args = { boxId, lineId };
                String active = getDataManager().get(PSTN_ACTIVE.format(args));
                // The stored text is converted with the same boolean type used for the mapped
                // properties.
                if (booleanType.translateValueForModel(null, active)) {
                    String opts = getDataManager().get(PSTN_OPTIONS.format(args));
                    if (opts.contains("TRANSF") || opts.contains("3WAY")) {
                        model.setUseSameLineEnabled(true);
                        // Leaves only the line loop of this box; the other boxes are still
                        // checked. The flag is only ever set to true here, never back to false.
                        break;
                    }
                }
            }
        }

    }

    protected void saveChangeModel(ChangeSetProvider changeSetProvider) throws TSDataAccessException {
        Object model;
        RemoteExtension rext;

        // Only RemoteExtension change models are saved, each one in full rather than field by
        // field. A model listed in several changes is saved once per entry.
        for (ChangeModel change : changeSetProvider.getDetailChanges()) {
            model = change.getModel();
            if (model instanceof RemoteExtension) {
                rext = (RemoteExtension) model;
                saveModel(rext);
            }
        }
    }

    @Override
    protected void saveModel(RemoteExtension model) throws TSDataAccessException {
        // A model whose details were never fetched is not written at all, even if its initial
        // fields were edited.
        if (model.isFullyLoaded()) {
            saveModelObject(initialProperties, model, model.getVmId(), model.getBoxId());
            saveModelObject(detailProperties, model, model.getVmId(), model.getBoxId());
        }
    }

}
