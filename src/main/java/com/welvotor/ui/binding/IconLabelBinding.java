package com.welvotor.ui.binding;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.binding.support.CustomBinding;

/**
 * Manage binding of an Icon field to a JLabel.
 * 
 * 
 */
public class IconLabelBinding extends CustomBinding {

	/** The label component for displaying the icon */
	private final JLabel component = new JLabel();

	/**
	 * Constructor. Create a new IconLabelBinding instance.
	 * 
	 * @param formModel
	 *           the form object to bind against
	 * @param formPropertyPath
	 *           the form property to bind to
	 */
	public IconLabelBinding(FormModel formModel, String formPropertyPath) {
		super(formModel, formPropertyPath, Icon.class);
	}

	/**
	 * {@inheritDoc}. Shows the current icon and reports icon changes of the
	 * label back to the value model.
	 */
	@Override
	protected JComponent doBindControl() {
		// The initial icon is set before the listener is added, so it is not reported back.
		this.component.setIcon((Icon) getValue());
		// Icon changes on the label are pushed to the value model.
		component.addPropertyChangeListener(getProperty(),
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						Icon value = component.getIcon();
						controlValueChanged(value);
					}
				});
		return component;
	}

	@Override
	protected void enabledChanged() {
		component.setEnabled(fieldMetadata.isEnabled());
	}

	@Override
	protected void readOnlyChanged() {
		component.setEnabled(!fieldMetadata.isReadOnly());
	}

	@Override
	protected void valueModelChanged(Object newValue) {
		// The icon is read from the value model; the newValue argument is not used.
		this.component.setIcon((Icon) getValue());
	}
}
