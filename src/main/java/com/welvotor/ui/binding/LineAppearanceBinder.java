/*
 * Creates LineAppearanceCombo controls and binds them with LineAppearanceBinding. doBind offers
 * every target type on the combo, applies any renderer and filter context entries, and fills a map
 * from each target type to its list of Targetable items. Those lists come from a static per-type
 * cache shared by all instances. The cache is cleared whenever the configuration database is a
 * different object from the one it was filled from. The database is reached through a
 * communication manager, which is looked up by bean name in the application context when none has
 * been set.
 */
package com.welvotor.ui.binding;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.LineAppearanceTargetType;
import com.welvotor.model.Targetable;
import com.welvotor.model.util.ModelHelper;
import com.welvotor.ui.component.LineAppearanceCombo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.ListCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.context.ApplicationContext;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.support.AbstractBinder;

public class LineAppearanceBinder extends AbstractBinder {

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	
	public final static String ACTION_RENDERER_PROP = "ACTION_RENDERER_PROP";
	public final static String ACTION_FILTER_PROP = "ACTION_FILTER_PROP";
	public final static String TARGET_FILTER_PROP = "TARGET_FILTER_PROP";

	/**
	 * Weak, so the cache does not hold an old database in memory; once that database is collected,
	 * get returns null and the next lookup counts as a database change.
	 */
	private static WeakReference<ConfigurationDb> lastUpdatedWith = null;

	/**
	 * Static, so every binder instance shares it; keyed by target type and emptied when the
	 * database changes.
	 */
	private static Map<LineAppearanceTargetType, List<Targetable>> cachedTargets = new HashMap<LineAppearanceTargetType, List<Targetable>>();

	protected LineAppearanceBinder() {
		// Registers the three context keys this binder reads in doBind.
		super(null, new String[] {ACTION_RENDERER_PROP, ACTION_FILTER_PROP, TARGET_FILTER_PROP });
	}
	
	@Override
	protected JComponent createControl(Map context) {
		return new LineAppearanceCombo(getComponentFactory());
	}

	@Override
	protected Binding doBind(JComponent control, FormModel formModel, String formPropertyPath, Map context) {
		LineAppearanceCombo combo = (LineAppearanceCombo) control;
		// Every enum constant is offered as a target type, in declaration order.
		LineAppearanceTargetType[] options = LineAppearanceTargetType.values();
		
		combo.setTargetTypes(options);
		if (context.containsKey(ACTION_RENDERER_PROP)) {
			ListCellRenderer renderer = (ListCellRenderer)context.get(ACTION_RENDERER_PROP);
			combo.setActionComboRenderer(renderer);
			
		}
		if (context.containsKey(TARGET_FILTER_PROP)) {
			Constraint filter = (Constraint)context.get(TARGET_FILTER_PROP);
			combo.setTargetFilter(filter);
		}
		
		if (context.containsKey(ACTION_FILTER_PROP)) {
			Constraint filter = (Constraint)context.get(ACTION_FILTER_PROP);
			combo.setActionFilter(filter);
		}

		// Fill the combo boxes
		Map<LineAppearanceTargetType, List<Targetable>> typeToTargets = new HashMap<LineAppearanceTargetType, List<Targetable>>();
		// One lookup per type; after the first binding with the same database, each lookup is
		// served from the cache.
		for (LineAppearanceTargetType type : options) {
			typeToTargets.put(type, getTargetsForType(type));
		}
		combo.setTargetsMap(typeToTargets);
		return new LineAppearanceBinding((LineAppearanceCombo) control, formModel, formPropertyPath);
	}
	
	

	public List<Targetable> getTargetsForType(LineAppearanceTargetType type) {
		
		ConfigurationDb currentdb = getDb();
		ConfigurationDb lastDb = lastUpdatedWith == null ? null : lastUpdatedWith.get();
		// Compares by identity, so a distinct database object clears the cache even if it holds
		// the same data.
		if (lastDb != currentdb) {
			cachedTargets.clear();
			lastUpdatedWith = new WeakReference<ConfigurationDb>(currentdb);
		}
		List<Targetable> list;
		if (!cachedTargets.containsKey(type)) {
			list = new ArrayList<Targetable>();
			list = ModelHelper.getLineAppearanceTargetList(currentdb, type);
			// The helper's result is stored as returned; because the check above uses containsKey,
			// even a null result is treated as cached.
			cachedTargets.put(type, list);
		} else {
			// Every caller receives the same list instance for this type until the cache is
			// cleared.
			list = cachedTargets.get(type);
		}

		return list;
	}
	
	
	public CommunicationManager getCommunicationManager() {
		// The manager is looked up lazily when no setter call supplied one, and the result is kept
		// for later calls.
		if (this.communicationManager == null) {
			logger
					.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			// Spring's getBean throws if no bean has this name, and the cast fails if the bean is
			// not a CommunicationManager.
			this.communicationManager = (CommunicationManager) ctx
					.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return this.communicationManager;
	}

	public void setCommunicationManager(
			CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public DataManager getDataManager() {
		return getCommunicationManager().getDataManager();
	}

	public ConfigurationDb getDb() {
		// Resolved again on every call, so getTargetsForType always compares against the database
		// currently held by the data manager.
		return getDataManager().getDb();
	}
	
	private CommunicationManager communicationManager;	
}
