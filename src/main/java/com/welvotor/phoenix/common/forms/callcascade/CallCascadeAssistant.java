package com.welvotor.phoenix.common.forms.callcascade;

import com.welvotor.phoenix.common.loaders.CallHandlingLoader;
import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallActionFactory;
import com.welvotor.phoenix.common.model.CallTargetEntry;
import com.welvotor.phoenix.common.ui.DisplayValueComparator;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.model.DisplayValueProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.swing.ComboBoxBinding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.richclient.list.ComboBoxListModelAdapter;
import org.springframework.richclient.list.SortedListModel;

/**
 * Builds the linked action and target combo boxes for call cascade forms. The target entries,
 * their key list and the loader are static, so every instance and every form shares one table,
 * refilled by setCallHandlingLoader.
 */
public final class CallCascadeAssistant {
	private static final class TargetComparator extends DisplayValueComparator<String> {

		@Override
		protected String convertToString(String obj) {
			// Sorts target keys by the display value of their entry; a key with no entry sorts as
			// the empty string.
			CallTargetEntry e = targetEntries.get(obj);
			return (e != null) ? e.getDisplayValue() : "";
		}

	}

	private static final class TargetRenderer extends PropertiesListRenderer {
		@Override
		protected String getTextValue(Object value) {
			// Null, empty and unknown keys all render as null text rather than raising an error.
			if (null == value) {
				return null;
			}
			String key = (String) value;
			if (key.length() == 0) {
				return null;
			}
			if (! targetEntries.containsKey(key)) {
				return null;
			}
			return targetEntries.get(key).getDisplayValue();
		}

	}

	private static final Log LOG = LogFactory.getLog(CallCascadeAssistant.class);
	/**
	 * Key is the provider's toString(), as set in initEntries, or the context passed to
	 * setTargetEntry.
	 */
	private static final HashMap<String, CallTargetEntry> targetEntries = new HashMap<String, CallTargetEntry>();
	private static final TargetComparator COMPARATOR = new TargetComparator();
	private static CallHandlingLoader callHandlingLoader;
	/**
	 * Stays null until initEntries has run, so clearTargetEntry, setTargetEntry and
	 * createActionResourceCombos need setCallHandlingLoader to be called first.
	 */
	private static List<String> entryKeys;

	public static final void clearTargetEntry(String context) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("enter clearTargetEntry(" + context + ")");
		}
		// After the map or key list changes, both are pushed to ResourceFilteredModel again so the
		// filtered combos see the same state.
		targetEntries.remove(context);
		entryKeys.remove(context);
		ResourceFilteredModel.setEntries(targetEntries);
		ResourceFilteredModel.setEntryKeys(entryKeys);
		if (LOG.isDebugEnabled()) {
			LOG.debug("exit clearTargetEntry(" + context + ")");
		}
	}

	/**
	 * A known key resolves through its provider; any other value is parsed directly as text.
	 */
	public static CallAction determineAction(String value) {
		CallAction action;
		CallTargetEntry callTargetEntry = targetEntries.get(value);
		if (null != callTargetEntry) {
			DisplayValueProvider dvProvider = callTargetEntry.getProvider();
			action = CallActionFactory.parse(dvProvider);
		} else {
			action = CallActionFactory.parse(value);
		}
		return action;
	}

	public static CallCascadeAssistant getInstance(BindingFactory bindingFactory) {
		return new CallCascadeAssistant(bindingFactory);
	}

	/**
	 * Clears only the map; entryKeys keeps its old keys until initEntries replaces the list.
	 */
	public static final void reset() {
		targetEntries.clear();
	}

	public static final void setCallHandlingLoader(CallHandlingLoader callHandlingLoader) throws TSDataAccessException {
		CallCascadeAssistant.callHandlingLoader = callHandlingLoader;
		// The map is cleared before loading, so entries from an earlier loader do not remain.
		reset();
		initEntries();
	}

	public static final void setTargetEntry(String context, DisplayValueProvider dvProvider) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("enter setTargetEntry( " + context + ", " + dvProvider);
		}
		// targetEntries is a final field set at class load, so this check never fires; the
		// entryKeys calls below still need the loader to be set.
		if (null == targetEntries) {
			throw new IllegalStateException("Called setTargetEntry before entries loaded!");
		}
		// Removing first and appending to the key list moves a replaced context to the end instead
		// of listing it twice.
		targetEntries.remove(context);
		targetEntries.put(context, new CallTargetEntry(dvProvider));
		entryKeys.remove(context);
		entryKeys.add(context);
		ResourceFilteredModel.setEntries(targetEntries);
		ResourceFilteredModel.setEntryKeys(entryKeys);
		if (LOG.isDebugEnabled()) {
			LOG.debug("exit setTargetEntry( " + context + ", " + dvProvider);
		}
	}

	public static final void showWarningDialog(final CallAction action) {
		// The dialog is built and shown on the Swing event thread, whatever thread calls this.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				NoResourceDialog dialog = new NoResourceDialog(action);
				dialog.showDialog();
			}
		});
	}

	private static final void initEntries() throws TSDataAccessException {
		List<DisplayValueProvider> dvProviders = callHandlingLoader.getAllEntries();
		entryKeys = new ArrayList<String>();
		for (DisplayValueProvider provider : dvProviders) {
			CallTargetEntry value = new CallTargetEntry(provider);
			targetEntries.put(provider.toString(), value);
			entryKeys.add(provider.toString());
		}
		ResourceFilteredModel.setEntries(targetEntries);
		ResourceFilteredModel.setEntryKeys(entryKeys);
		// Clears the list returned by the loader after use, so the caller's list is emptied.
		dvProviders.clear();
	}

	private final SwingBindingFactory bindingFactory;

	private CallCascadeAssistant(BindingFactory bindingFactory) {
		// The cast throws ClassCastException if the factory is not a SwingBindingFactory.
		this.bindingFactory = (SwingBindingFactory) bindingFactory;
	}

	/**
	 * Get JComboBoxes for action and corresponding resource selection.
	 *
	 * <p>
	 * Returned array consists of two JComboBoxes. The first is for the action, and the second is for the corresponding
	 * destination or resource.
	 * </p>
	 *
	 * @param actions
	 *            - array of CallActions as the possible options for the action combo box
	 * @return - array of two JComboBoxes: actionCombo and resourceCombo
	 */
	public final JComboBox[] createActionResourceCombos(CallAction[] actions, String targetPath) {
		return createActionResourceCombos(actions, targetPath, null);
	}

	/**
	 * Get JComboBoxes for action and corresponding resource selection.
	 * 
	 * <p>
	 * This method allows for a context to be specified. By specifying a context, the destination or resource list will
	 * change when the context changes.
	 * </p>
	 * <p>
	 * Returned array consists of two JComboBoxes. The first is for the action, and the second is for the corresponding
	 * destination or resource.
	 * </p>
	 * 
	 * @param actions
	 *            - array of CallActions as the possible options for the action combo box
	 * @param contextPath
	 *            - path to a property of the context
	 * @return - array of two JComboBoxes: actionCombo and resourceCombo
	 */
	public final JComboBox[] createActionResourceCombos(CallAction[] actions, String targetPath, String contextPath) {
		return createActionResourceCombos(new ValueHolder(actions), targetPath, contextPath);
	}

	/**
	 * Get JComboBoxes for action and corresponding resource selection.
	 *
	 * <p>
	 * Returned array consists of two JComboBoxes. The first is for the action, and the second is for the corresponding
	 * destination or resource.
	 * </p>
	 *
	 * @param actions
	 *            - array of CallActions as the possible options for the action combo box
	 * @return - array of two JComboBoxes: actionCombo and resourceCombo
	 */
	public final JComboBox[] createActionResourceCombos(ValueModel actions, String targetPath) {
		return createActionResourceCombos(actions, targetPath, null);
	}

	/**
	 * Get JComboBoxes for action and corresponding resource selection.
	 * 
	 * <p>
	 * This method allows for a context to be specified. By specifying a context, the destination or resource list will
	 * change when the context changes.
	 * </p>
	 * <p>
	 * Returned array consists of two JComboBoxes. The first is for the action, and the second is for the corresponding
	 * destination or resource.
	 * </p>
	 * 
	 * @param actions
	 *            - array of CallActions as the possible options for the action combo box
	 * @param contextPath
	 *            - path to a property of the context
	 * @return - array of two JComboBoxes: actionCombo and resourceCombo
	 */
	public final JComboBox[] createActionResourceCombos(ValueModel actions, String targetPath, String contextPath) {
		// The action property path is taken from the target path. For example "mode.callTarget"
		// gives "mode.callAction". A path without "callTarget" binds the action combo to that same
		// path.
		String actionPath = targetPath.replace("callTarget", "callAction");

		ComboBoxBinding binding = (ComboBoxBinding) bindingFactory.createBoundComboBox(actionPath, actions);
		binding.setRenderer(new PropertiesListRenderer());
		JComboBox actionCombo = binding.getComboBox();

		// Pushes the shared state again before building the model, so entries changed since the
		// last push are included.
		ResourceFilteredModel.setEntries(targetEntries);
		ResourceFilteredModel.setEntryKeys(entryKeys);
		final ResourceFilteredModel filteredModel = new ResourceFilteredModel();
		if (null != contextPath) {
			bindingFactory.getFormModel().getValueModel(contextPath).addValueChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Each change to the context property refilters the target list by the new
					// value.
					filteredModel.update(null, evt.getNewValue());
				}

			});
		}
		// Target keys are shown sorted by display value through COMPARATOR, at most 10 rows before
		// scrolling.
		JComboBox targetCombo = new JComboBox(new ComboBoxListModelAdapter(new SortedListModel(filteredModel,
		        COMPARATOR)));
		targetCombo.setMaximumRowCount(10);
		targetCombo.setRenderer(new TargetRenderer());

		// Bind specific actionCombo to resourceCombo
		new ActionResourcePair(actionPath, targetPath, actionCombo, targetCombo, filteredModel, bindingFactory
		        .getFormModel()).init();

		// Bind resourceCombo to main actionResource holder.
		bindingFactory.bindControl(targetCombo, targetPath);

		return new JComboBox[] { actionCombo, targetCombo };
	}

	/**
	 * Throws while no loader is set, so it needs setCallHandlingLoader first.
	 */
	public final boolean isSystem() {
		if (null == callHandlingLoader) {
			throw new IllegalArgumentException("Called isSystem while loader was null!!");
		}
		return callHandlingLoader.getCommunicationManager().isSystem();
	}

	final JComboBox createRingCountCombo() {
		// Offers ring counts 1 to 9, all shown at once without scrolling.
		JComboBox combo = new JComboBox(new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });
		combo.setMaximumRowCount(9);
		return combo;
	}
}
