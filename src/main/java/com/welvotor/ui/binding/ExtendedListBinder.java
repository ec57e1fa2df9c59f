/*
 * Creates list bindings for JList controls that accept context keys beyond the standard list ones:
 * a custom selection model, keeping values not in the list, turning off mouse-motion handling, the
 * visible row count and the layout orientation. The constructor registers all of these keys with
 * the parent binder. createListBinding builds an ExtendedListBinding. applyContext sets the
 * selection model and the allow-values flag before the parent's context handling runs, and applies
 * the remaining list settings after it.
 */
package com.welvotor.ui.binding;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.swing.AbstractListBinding;
import org.springframework.richclient.form.binding.swing.ListBinder;
import org.springframework.util.Assert;

public class ExtendedListBinder extends ListBinder {

	public static final String SELECTION_MODEL_KEY = "SELECTION_MODEL_KEY";

	public static final String ALLOW_VALUES_NOT_IN_LIST_KEY = "ALLOW_VALUES_NOT_IN_LIST_KEY";

	public static final String DISABLE_MOUSE_MOTION_KEY = "DISABLE_MOUSE_MOTION_KEY";

	public static final String VISIBLE_ROW_COUNT_KEY = "VISIBLE_ROW_COUNT_KEY";

	public static final String LAYOUT_ORIENTATION = "LAYOUT_ORIENTATION";

	public ExtendedListBinder() {
		// Passes no required source class, plus the full list of context key names this binder
		// accepts: the standard list keys and the extended ones declared above.
		super(null, new String[] { "selectableItems", "comparator", "renderer", "filter",
			"selectionMode", SELECTION_MODEL_KEY, DISABLE_MOUSE_MOTION_KEY,
			ALLOW_VALUES_NOT_IN_LIST_KEY, VISIBLE_ROW_COUNT_KEY, LAYOUT_ORIENTATION });
	}

	/**
	 * Returns a {@link ExtendedListBinding}.
	 */
	@Override
	protected AbstractListBinding createListBinding(JComponent control, FormModel formModel,
		String formPropertyPath) {
		// Fails straight away with an IllegalArgumentException for any control that is not a
		// JList, before the cast below is attempted.
		Assert.isInstanceOf(JList.class, control);

		return new ExtendedListBinding((JList) control, formModel, formPropertyPath,
			getRequiredSourceClass());
	}

	/**
	 * Apply additional context when creating a ListBinding. In particular, it
	 * applies the {@link #SELECTION_MODEL_KEY} property, which sets the
	 * selection model used by the JList.
	 * 
	 * @param binding
	 *            The newly created binding.
	 * @param context
	 *            The context passed to the binder.
	 */
	@Override
	protected void applyContext(AbstractListBinding binding, Map context) {
		// This cast holds because createListBinding here only ever returns ExtendedListBinding
		// instances.
		ExtendedListBinding listBinding = (ExtendedListBinding) binding;

		if (context.containsKey(SELECTION_MODEL_KEY)) {
			// The new model is installed before the parent's context handling, so any selection
			// setting applied there acts on this model and not on the one it replaces.
			listBinding.setSelectionModel((ListSelectionModel) context.get(SELECTION_MODEL_KEY));
		}

		if (context.containsKey(ALLOW_VALUES_NOT_IN_LIST_KEY)) {
			// The value is unboxed from Boolean, so a null stored under this key throws a
			// NullPointerException.
			listBinding.setAllowValuesNotInList((Boolean) context.get(ALLOW_VALUES_NOT_IN_LIST_KEY));
		}

		super.applyContext(binding, context);

		if (context.containsKey(DISABLE_MOUSE_MOTION_KEY)) {
			// Only the key's presence matters; the value stored under it is ignored.
			listBinding.removeMouseMotionListeners();
		}

		if (context.containsKey(VISIBLE_ROW_COUNT_KEY)) {
			listBinding.getList().setVisibleRowCount((Integer) context.get(VISIBLE_ROW_COUNT_KEY));
		}

		if (context.containsKey(LAYOUT_ORIENTATION)) {
			// Expects an Integer orientation constant accepted by JList, such as JList.VERTICAL,
			// JList.HORIZONTAL_WRAP or JList.VERTICAL_WRAP.
			listBinding.getList().setLayoutOrientation((Integer) context.get(LAYOUT_ORIENTATION));
		}
	}

}
