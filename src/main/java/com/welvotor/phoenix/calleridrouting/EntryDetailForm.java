/*
 * Detail form for one caller id entry: tag, match type and number fields bound by name, plus a
 * routing schema option drop-down whose items show the label of the schema they point to. The
 * schema list is read from the form model two levels up. setRoutingSchemaDetailFormModel links
 * label edits in the schema form to a repaint of that drop-down.
 */
package com.welvotor.phoenix.calleridrouting;

import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.binding.Binding;

/**
 * Detail form for caller id routing entries
 * 
 */
public class EntryDetailForm extends AbstractPhoenixDetailForm {

	private JComboBox routingSchemaOption;

	/**
	 * Constructor
	 * 
	 * @param parentFormModel
	 * @param formId
	 * @param childFormObjectHolder
	 * @param masterList
	 */
	public EntryDetailForm(HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder, ObservableList masterList) {
		super(parentFormModel, formId, childFormObjectHolder, masterList);
	}

	/**
	 * Create the form
	 */
	protected JComponent createFormControl() {
		MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10");
		formBuilder.setDefaultLabelContraints("align right");

		formBuilder.add(new JLabel(getMessage("entry.info.text")), "wmax 400lp, span 3");
		formBuilder.row();

		formBuilder.add("tag", "sg SAME, wmax 200lp");
		formBuilder.row();

		formBuilder.add("matchType", "sg SAME, wmax 200lp");
		formBuilder.addSingle("number", "w 140lp!");
		formBuilder.row();

		// The combo box is built by hand rather than by property name so it can take the
		// label-aware renderer, and it lists every option value.
		routingSchemaOption = new JComboBox<RoutingSchemaOption>(RoutingSchemaOption.values());
		routingSchemaOption.setMaximumRowCount(12);
		routingSchemaOption.setRenderer(new RoutingSchemaOptionListRenderer(getRoutingSchemaList()));
		Binding binding = getBindingFactory().bindControl(routingSchemaOption, "routingSchemaOption");
		formBuilder.add(binding, "sg SAME, wmax 200lp");

		formBuilder.addBoundBorder(getMessage("entry.title.label"), "entry");

		return formBuilder.getForm();
	}

	@SuppressWarnings("unchecked")
	private List<RoutingSchema> getRoutingSchemaList() {
		// Two levels up the form-model hierarchy is the model holding the routingSchemas property;
		// the cast is unchecked.
		return (List<RoutingSchema>) getParent().getParent().getValueModel("routingSchemas").getValue();
	}

	/**
	 * Repaint the drop down when a routing schema label changes.
	 * 
	 * @param formModel
	 */
	public void setRoutingSchemaDetailFormModel(FormModel formModel) {
		// The listener reads routingSchemaOption when an event fires, so createFormControl must
		// have run before then.
		formModel.getValueModel("label").addValueChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// A repaint is enough because the renderer reads labels from the schema list each
				// time it draws.
				routingSchemaOption.repaint();
			}
		});
	}

	/**
	 * Render the routing schema options together with their schema labels
	 * 
	 */
	private static class RoutingSchemaOptionListRenderer extends PropertiesListRenderer {
		private final List<RoutingSchema> schemas;

		/**
		 * Constructor
		 */
		public RoutingSchemaOptionListRenderer(List<RoutingSchema> schemas) {
			this.schemas = schemas;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected String getTextValue(Object value) {
			String str = super.getTextValue(value);

			String lbl = null;
			// Example: an option with schema index 2, where schemas.get(2) is labelled Night,
			// renders as its own text plus " - Night"; a negative or out-of-range index, or a null
			// or empty label, leaves the text unchanged.
			int index = ((RoutingSchemaOption) value).getRoutingSchemaIndex();
			if (index >= 0 && schemas.size() > index)
				lbl = schemas.get(index).getLabel();

			if (lbl != null && lbl.length() > 0)
				str += " - " + lbl;

			return str;
		}
	}
}
