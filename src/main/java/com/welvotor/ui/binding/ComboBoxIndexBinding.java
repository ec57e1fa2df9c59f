/*
 * Binds an Integer form property to a combo box's selected position. The stored value equals the
 * selected index plus a fixed baseIndex. Model values map back to a selection, and user selections
 * write the shifted index into the model.
 */
package com.welvotor.ui.binding;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

public class ComboBoxIndexBinding extends CustomBinding{

	private final JComboBox comboBox;
	/**
	 * Offset between model values and zero-based combo positions.
	 */
	private final int baseIndex;

	public ComboBoxIndexBinding(FormModel formModel, String formPropertyPath, Object[] selectableItems) {
		this(formModel,formPropertyPath,selectableItems, 0);
	}

	public ComboBoxIndexBinding(FormModel formModel, String formPropertyPath, Object[] selectableItems, int baseIndex) {
		super(formModel,formPropertyPath,Integer.class);
		this.comboBox = getComponentFactory().createComboBox();
		this.comboBox.setModel(new DefaultComboBoxModel(selectableItems));
		this.baseIndex = baseIndex;
	}

	public void setRenderer(ListCellRenderer aRenderer){
		comboBox.setRenderer(aRenderer);
	}


	@Override
	protected void valueModelChanged(Object newValue) {
		if(comboBox != null){
			Integer newIndex = (Integer)newValue;
			// A null model value clears the selection.
			if(newIndex == null){
				comboBox.setSelectedIndex(-1);
			}else{
				// With baseIndex 1, a model value of 3 selects position 2.
				newIndex = newIndex - baseIndex;
				// A value past the last item clears the selection instead of selecting out of
				// range.
				if(comboBox.getItemCount() > newIndex){
					comboBox.setSelectedIndex(newIndex);
				}else{
					comboBox.setSelectedIndex(-1);
				}
			}
		}
	}

	@Override
	protected JComponent doBindControl() {
		// The combo is synced before the listener is added, so the initial selection is not
		// written back to the model.
		valueModelChanged(getValue());
		comboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() != ItemEvent.SELECTED) {
					return;
				}
				// With baseIndex 1, choosing the first item (index 0) stores 1.
				int newIndex = comboBox.getSelectedIndex();
				// account for index offset
				newIndex += baseIndex;
				controlValueChanged(newIndex);
			}
		});
		return comboBox;
	}
	@Override
	protected void enabledChanged() {
		comboBox.setEnabled(fieldMetadata.isEnabled() && !fieldMetadata.isReadOnly());
	}
	@Override
	protected void readOnlyChanged() {
		comboBox.setEnabled(fieldMetadata.isEnabled() && !fieldMetadata.isReadOnly());
	}

}
