/*
 * Maps call handling settings between a CallHandlingOptions model and database paths under a root
 * path given by the subclass. The constructor builds one fixed array of access properties,
 * arranged per mode and tab, which fetch, default and save all share. Each property fills its path
 * placeholders from the model's format arguments. Fetching loads ModeEnum before reading and ends
 * in a post-processing hook; saving writes values as data sets or commands in one pass.
 */
package com.welvotor.phoenix.common.loaders;

import com.welvotor.phoenix.common.callcascade.CallCascadeDataAccessType;
import com.welvotor.phoenix.common.model.AnsweredAction;
import com.welvotor.phoenix.common.model.CallHandlingOptions;
import com.welvotor.phoenix.data.AbstractBunch;
import com.welvotor.phoenix.data.AbstractEntry;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.impl.CommandBunch;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.scheduling.ModeEnum;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseCallHandlingLoader extends AbstractModelLoader<CallHandlingOptions> {

    private static final MessageFormat RINGS_DB_FIELD = new MessageFormat("{0}/{2}/mode[{1}]/callHandling[{3}]/rings");
    private static final MessageFormat ACTION_DB_FIELD = new MessageFormat(
            "{0}/{2}/mode[{1}]/callHandling[{3}]/action");
    private static final MessageFormat ANNOUNCEMENT_DB_FIELD = new MessageFormat("{0}/answered/mode[{1}]/playName");
    private static final MessageFormat RINGS_MODEL_FIELD = new MessageFormat("modes[{0}].tabs[{1}].ringCounts[{2}]");
    private static final MessageFormat ACTION_MODEL_FIELD = new MessageFormat("modes[{0}].tabs[{1}].handlers[{2}]");
    private static final MessageFormat ANNOUNCEMENT_MODEL_FIELD = new MessageFormat("modes[{0}].tabs[answered].announcement");

    private final DataAccessProperties[] accessProperties;

    /**
     * Walks modes in declaration order and stops at MODENAME3, so that mode and any after it get
     * no properties. For non-local extensions the tab loop stops at dnd, dropping dnd and any tab
     * sorted after it. The announcement property is still added for every included mode, because
     * that break only leaves the tab loop.
     */
    protected BaseCallHandlingLoader(String rootPath, boolean isLocalExtension) {
        List<DataAccessProperties> accessProperties = new ArrayList<DataAccessProperties>();
        for (CallHandlingOptions.Mode mode : CallHandlingOptions.Mode.values()) {
            if (CallHandlingOptions.Mode.MODENAME3.equals(mode)) {
                break;
            }
            for (CallHandlingOptions.CallHandlingTab tab : CallHandlingOptions.CallHandlingTab.sortedValues()) {
                if (CallHandlingOptions.CallHandlingTab.dnd.equals(tab) && !isLocalExtension) {
                    break;
                }
                // Each tab has three handler slots, and each slot gets an action and a rings
                // property. The model index is zero-based while the DB index is one-based, so i =
                // 1 maps handlers[1] to callHandling[2].
                for (int i = 0; i < 3; i++) {
                    // The root path, mode index, tab and slot are fixed into the DB pattern here,
                    // for example {root}/{tab}/mode[{index}]/callHandling[2]/action. The result is
                    // parsed again as a MessageFormat, so any placeholders carried in by the root
                    // path can be filled from the model's format arguments.
                    accessProperties.add(new DataAccessProperties(ACTION_MODEL_FIELD.format(new Object[] { mode, tab, i }),
                            new MessageFormat(ACTION_DB_FIELD.format(new Object[] { rootPath, mode.getDbIndex(),
                                    tab.toString(), i + 1 })), CallCascadeDataAccessType.getInstance()));
                    accessProperties.add(new DataAccessProperties(RINGS_MODEL_FIELD.format(new Object[] { mode, tab, i }),
                            new MessageFormat(RINGS_DB_FIELD.format(new Object[] { rootPath, mode.getDbIndex(), tab.toString(),
                                    i + 1 })), DataAccessType.NULLABLE_INTEGER));

                }
            }
            accessProperties.add(new DataAccessProperties(ANNOUNCEMENT_MODEL_FIELD.format(new Object[] { mode }),
                    ANNOUNCEMENT_DB_FIELD.format(new Object[] { rootPath, mode.getDbIndex() }),
                    new EnumDataAccessType(AnsweredAction.class, true)));
        }
        // Fixed once here and used by fetch, default and save alike.
        this.accessProperties = accessProperties.toArray(new DataAccessProperties[0]);
    }

    @Override
    public final void fetchModel(CallHandlingOptions model) throws TSDataAccessException {
        // ModeEnum is loaded from the communication manager before the model is read; defaultModel
        // skips this step.
        ModeEnum.load(getCommunicationManager());
        loadModelObject(accessProperties, model, model.getFormatArgs());
        fetchModelPostProcess(model);
    }

    @Override
    public final void defaultModel(CallHandlingOptions model) throws TSDataAccessException {
        // Applies defaults through the same properties and then runs the same hook as fetchModel,
        // so subclasses see defaulted and fetched models the same way.
        defaultModelObject(accessProperties, model, model.getFormatArgs());
        fetchModelPostProcess(model);
    }

    protected void fetchModelPostProcess(CallHandlingOptions model) throws TSDataAccessException {
        // hook for subclasses; does nothing by default
    }

    @Override
    public final void saveChangeModel(ChangeSetProvider changeSetProvider) throws TSDataAccessException {
        // Only CallHandlingOptions objects in the change set are saved; other model objects in a
        // change are ignored.
        for (ChangeModel change : changeSetProvider.getDetailChanges()) {
            for (Object modelObject : change.getModels()) {
                if (modelObject instanceof CallHandlingOptions) {
                    saveModel((CallHandlingOptions) modelObject);
                }
            }
        }
    }

    @Override
    protected final void saveModel(CallHandlingOptions model) throws TSDataAccessException {
        saveModelObject(accessProperties, model, model.getFormatArgs());
    }

    @Override
    protected final void saveModelObject(DataAccessProperties[] dAProps, Object model, Object... formatArgs)
            throws TSDataAccessException {
        // The running flag brackets the whole save and is cleared in the finally block even when
        // building the entries throws.
        setRunning(true);
        try {

        DataBunch setBunch = new DataBunch();
        CommandBunch cmdBunch = new CommandBunch();

        for (DataAccessProperties accessProp : dAProps) {
            // Properties flagged as save commands go to the command bunch, and the rest go to the
            // data bunch.
            AbstractBunch bunch = accessProp.isSaveCommand() ? cmdBunch : setBunch;
            AbstractEntry entry = accessProp.createEntry(bunch, false, formatArgs);
            accessProp.setValueOnEntry(model, entry);
            // Entries left with a null value after copying from the model are not sent, so a null
            // model field is not written.
            if (null != entry.getValue()) {
                bunch.add(entry);
            }
        }

        try {
            // Data sets are sent before commands, and an empty bunch is not sent at all. If the
            // set fails, the commands are not executed.
            if (setBunch.hasEntries()) {
                getDataManager().set(setBunch);
            }
            if (cmdBunch.hasEntries()) {
                getDataManager().execute(cmdBunch);
            }

        } catch (TSDataAccessException e) {
            LOG.error("Could not save model object: " + model.getClass().getSimpleName(), e);
            // The running flag is still cleared in the finally block below when this rethrows.
            throw e;
        }

        } finally {
            setRunning(false);
        }
    }

    private static final Log LOG = LogFactory.getLog(BaseCallHandlingLoader.class);

}
