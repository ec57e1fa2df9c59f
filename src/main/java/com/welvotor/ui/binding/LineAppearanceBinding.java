/*
 * Keeps a LineAppearanceCombo and a form property in step both ways, using a flag to tell the
 * combo's own selection changes apart from the user's.
 */
package com.welvotor.ui.binding;

import com.welvotor.model.LineAppearanceTarget;
import com.welvotor.ui.component.LineAppearanceCombo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

/**
 * Binds a line appearance combo to a LineAppearanceTarget property: a selection the user makes
 * goes to the property, a change of the property shows in the combo.
 */
public class LineAppearanceBinding extends CustomBinding implements ItemListener {

	private final LineAppearanceCombo combo;
	/**
	 * True while valueModelChanged sets the combo, so the item events this causes are not sent
	 * back to the form.
	 */
	private boolean showingValue = false;

	public LineAppearanceBinding(LineAppearanceCombo combo, FormModel formModel, String formPropertyPath) {
		super(formModel, formPropertyPath, LineAppearanceTarget.class);
		this.combo = combo;
	}

	@Override
	protected JComponent doBindControl() {
		combo.addItemListener(this);
		// Shows the property's current value once, before any change arrives.
		valueModelChanged(getValue());
		return combo;
	}

	@Override
	protected void valueModelChanged(Object newValue) {
		showingValue = true;
		combo.setSelectedObject(newValue);
		showingValue = false;
	}

	public void itemStateChanged(ItemEvent evt) {
		// Only SELECTED events count, because a change of selection also fires DESELECTED for the
		// old item.
		if (!showingValue && evt.getStateChange() == ItemEvent.SELECTED) {
			controlValueChanged(combo.getSelectedObject());
		}
	}

	@Override
	protected void enabledChanged() {
		combo.setEnabled(fieldMetadata.isEnabled() && !fieldMetadata.isReadOnly());
	}

	@Override
	protected void readOnlyChanged() {
		// Read-only and disabled both turn the combo off, so both changes share one rule.
		enabledChanged();
	}
}
