/*
 * Builds cascade combo boxes for form properties. createControl picks a renderer-aware or plain
 * combo from the context. doBind gives the combo its target types, a filter provider and a map of
 * each type to its targets, then returns a CallCascadeBinding. Target lists come from a static
 * cache shared by all binder instances. The cache is emptied whenever the configuration database
 * reached through the communication manager is no longer the one it was filled from.
 */
package com.welvotor.ui.binding;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.Targetable;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.component.CallCascadeCombo;
import com.welvotor.ui.component.CallCascadeFilterProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.ListCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.support.AbstractBinder;

public class CallCascadeBinder extends AbstractBinder {

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	public static final String OPTIONS_PROP = "OPTIONS_PROP";

	public static final String ACTION_RENDERER_PROP = "ACTION_RENDERER_PROP";

	public static final String CONSTRAINT_PROVIDER_PROP = "CONSTRAINT_PROVIDER_PROP";

	private CommunicationManager communicationManager;

	// Since many combo boxes can be displayed on the UI with the same content,
	// we can cache them and just set the model
	private static WeakReference<ConfigurationDb> lastUpdatedWith = null;
	/**
	 * Static, so combos bound against the same database get the very same List instances per type.
	 */
	private static Map<CallHandlingTargetType, List<Targetable>> cachedTargets = new HashMap<CallHandlingTargetType, List<Targetable>>();

	/**
	 * A null source class plus the three keys declares which context entries this binder accepts.
	 */
	protected CallCascadeBinder() {
		super(null,
				new String[]{OPTIONS_PROP, ACTION_RENDERER_PROP, CONSTRAINT_PROVIDER_PROP});
	}

	@Override
	protected JComponent createControl(Map context) {
		if (context.containsKey(ACTION_RENDERER_PROP)){
			ListCellRenderer renderer = (ListCellRenderer)context.get(ACTION_RENDERER_PROP);
			return new CallCascadeCombo(getComponentFactory(), renderer);
		}

		return new CallCascadeCombo(getComponentFactory());
	}

	@Override
	protected Binding doBind(JComponent control, FormModel formModel,
			String formPropertyPath, Map context) {
		CallCascadeCombo combo = (CallCascadeCombo) control;
		// The options entry must be in the context, since the loop below iterates over it.
		CallHandlingTargetType[] options = (CallHandlingTargetType[]) context.get(OPTIONS_PROP);

		combo.setTargetTypes(options);

		// A caller-supplied provider wins; otherwise a default provider is built on this form
		// model.
		if (context.containsKey(CONSTRAINT_PROVIDER_PROP)){
			Object provider = context.get(CONSTRAINT_PROVIDER_PROP);
			combo.setConstraintProvider((CallCascadeFilterProvider)provider);
		} else {
			CallCascadeFilterProvider provider = new CallCascadeFilterProvider(formModel);
			combo.setConstraintProvider(provider);
		}

		// Every option type gets an entry, so the combo can look up any type it offers.
		Map<CallHandlingTargetType, List<Targetable>> typeToTargets = new HashMap<CallHandlingTargetType, List<Targetable>>();
		for (CallHandlingTargetType type : options) {
			typeToTargets.put(type, getTargetsForType(type));
		}
		combo.setTargetsMap(typeToTargets);

		return new CallCascadeBinding(combo, formModel, formPropertyPath);
	}

	public List<Targetable> getTargetsForType(CallHandlingTargetType type) {
		ConfigurationDb currentdb = getDb();

		// If the weakly held database has been garbage collected, lastDb is null and the cache is
		// treated as stale.
		ConfigurationDb lastDb = lastUpdatedWith == null ? null : lastUpdatedWith.get();
		// Identity comparison: on the first call lastDb is null, so a non-null currentdb clears
		// the cache and records it; later calls with the same instance reuse cached lists.
		if (lastDb != currentdb) {
			cachedTargets.clear();
			lastUpdatedWith = new WeakReference<ConfigurationDb>(currentdb);
		}

		List<Targetable> list;
		// Each type's list is computed at most once per database, on first request.
		if (!cachedTargets.containsKey(type)) {
			list = new ArrayList<Targetable>();

			list = ModelHelper.getCallCascadeTargetList(currentdb, type);
			cachedTargets.put(type, list);
		} else {
			list = cachedTargets.get(type);
		}
		return list;
	}

	public CommunicationManager getCommunicationManager() {
		// Falls back to a lookup in the running Application's context on first use; the bean is
		// then kept, so the lookup happens once.
		if(communicationManager == null){
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public DataManager getDataManager() {
		return getCommunicationManager().getDataManager();
	}

	public ConfigurationDb getDb() {
		return getDataManager().getDb();
	}
}
