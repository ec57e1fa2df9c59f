/*
 * Fills an ObjectListHolder with click-to-dial data for the active boxes. fetchModel first reads
 * the address values into the holder's valueMap. It then adds a ClickToDial for each local
 * extension number on each active box and lets the LightExtensionLoader fill them. Last, it reads
 * the phone model and SIP password only for active extensions and removes the inactive ones.
 * setCommunicationManager must be called before loading, because it passes the same manager to the
 * inner loader.
 */
package com.welvotor.phoenix.commands.toolsMenu.clickToDial;

import com.welvotor.phoenix.common.Constants;
import com.welvotor.phoenix.common.loaders.LightExtensionLoader;
import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.lext.PhoneModelEnum;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.text.MessageFormat;
import java.util.Iterator;

public class ClickToDialLoader extends AbstractModelLoader<ObjectListHolder<ClickToDial>> {

    // Port that is not appended to the displayed addresses
    private static final Integer HIDE_SIP_PORT = Integer.valueOf(5060);

    /**
     * In this path the box goes in {0} and the extension in {1}, the reverse of the order used by
     * dataAccessProperties below.
     */
    private final LightExtensionLoader extensionLoader = new LightExtensionLoader("/db/localExt[{1}]/box[{0}]/");

    /**
     * {0} in the internal IP path is filled with the unit number taken from the proxy value.
     */
    private static final DataAccessProperties[] valueMapProperties = {
        new DataAccessProperties("valueMap[internalIP]", "/db/System/ipConfig/box[{0}]/ipAddressInUse", true, "Not Savable", DataAccessType.STRING),
        new DataAccessProperties("valueMap[wanIP]", "/db/System/ipConfig/wanIPAddress", DataAccessType.STRING),
        new DataAccessProperties("valueMap[trunkSipPort]", new MessageFormat("/db/VoIP/sys/trunkSipPort"), DataAccessType.INTEGER)
    };
    private static final DataAccessProperties[] dataAccessProperties = {
        new DataAccessProperties("phoneModel", "/db/localExt[{0}]/box[{1}]/phoneType", new EnumDataAccessType(
                PhoneModelEnum.class, true)),
        new DataAccessProperties("sipPassword", "/db/localExt[{0}]/box[{1}]/sipPassword", DataAccessType.STRING)
    };

    @Override
    public void setCommunicationManager(CommunicationManager communicationManager) {
        super.setCommunicationManager(communicationManager);
        extensionLoader.setCommunicationManager(communicationManager);
    }

    @Override
    protected void fetchModel(ObjectListHolder<ClickToDial> model) throws TSDataAccessException {
        // Clearing first keeps repeated loads from adding the same extensions twice.
        model.clear();

        TSProperties tsProps = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
        // For example, a proxy value of "UNIT_2" becomes "2", which is then used as {0} in
        // valueMapProperties.
        String proxy = getDataManager().get("/db/System/ipConfig/proxy").replace("UNIT_", "");
        loadModelObject(valueMapProperties, model, proxy);

        for (TSBox box : tsProps.getActiveBoxes()) {
            int boxId = box.getId();

            String unitMac = box.getMacAddress();
            // Every number from MIN_LOCAL_EXTENSION through MAX_LOCAL_EXTENSION is added for each
            // box, including both ends. Unused ones are filtered out later.
            for (int i = Constants.MIN_LOCAL_EXTENSION; i <= Constants.MAX_LOCAL_EXTENSION; i++) {
                ClickToDial clickToDial = new ClickToDial(i, boxId);
                clickToDial.setUnitMacAddress(unitMac);
                model.add(clickToDial);
            }
        }

        Object sipPort = model.getValueFromMap("trunkSipPort");
        if (!HIDE_SIP_PORT.equals(sipPort)) {
            model.addValueToMap("internalIP", model.getValueFromMap("internalIP") + ":" + sipPort);
            model.addValueToMap("wanIP", model.getValueFromMap("wanIP") + ":" + sipPort);
        }

        // The loop below tests isActive, so the extensions must be loaded here first.
        extensionLoader.load(model.getList());

        for (Iterator<ClickToDial> iter = model.getList().iterator(); iter.hasNext();) {
            ClickToDial clickToDial = iter.next();
            if (clickToDial.isActive()) {
                // The arguments go in the order extId, boxId to match localExt[{0}]/box[{1}].
                loadModelObject(dataAccessProperties, clickToDial, clickToDial.getExtId(), clickToDial.getBoxId());
            } else {
                // Removing through the iterator drops inactive extensions while the list is being
                // scanned, without a ConcurrentModificationException.
                iter.remove();
            }
        }
    }
}
