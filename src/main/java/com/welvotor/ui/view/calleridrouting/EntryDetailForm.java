/*
 * Edits one caller-ID entry: a tag, a match type with number digits, and a routing-schema option.
 * The stored number string is split by SplitNumberValueModelProvider into two editable properties,
 * splitNumber and matchType. Edits to either are joined back into number. Validation needs the
 * digits to be present. For begins-with and ends-with entries the joined number must be unique
 * across updatedEntries. The digits field is disabled for match types that carry no number. The
 * combo box labels each schema option with the label of the schema it points to.
 */
package com.welvotor.ui.view.calleridrouting;

import com.welvotor.model.CallerIDEntryRoutingSchemaOption;
import com.welvotor.model.CallerIDRoutingSchema;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.IfThenConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.valueModel.SplitStringValueModelProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class EntryDetailForm extends PhoenixDetailForm {

	public EntryDetailForm(HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder, ObservableList masterList) {
		super(parentFormModel, formId, childFormObjectHolder, masterList);
		final FormModel rootFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
		// The root model's updatedEntries is made reachable from this detail model, because the
		// uniqueness check below names that property.
		FormHelper.addValueModelFromFormModel(getFormModel(), rootFormModel, "updatedEntries");

		// split the stored number into the editable digits and its match type
		SplitStringValueModelProvider splitVMProvider = new SplitNumberValueModelProvider(getValueModel("number"));
		// The order follows split: slot 0 holds the digits and slot 1 holds the match type.
		ValueModel[] splitVMs = splitVMProvider.getValueModels();
		FormHelper.addValueModelToFormModel(getFormModel(), "splitNumber", splitVMs[0], String.class);
		FormHelper.addValueModelToFormModel(getFormModel(), "matchType", splitVMs[1], EntryNumberMatchType.class);

		// Both fields are limited to 15 characters.
		addComponentFilter("tag", new LimitedDigitTextComponentFilter(15).disableCharRangeCheck());
		addComponentFilter("splitNumber", new LimitedDigitTextComponentFilter(15).disableCharRangeCheck());

		addValidation(new NotEmptyConstraint("splitNumber"));
		// The check runs on the joined number, for example "0123*", and only for begins-with or
		// ends-with types. Entries that store just a type name are not checked for uniqueness.
		addValidation(new IfThenConstraint(new PropertyEqualsConstraint("matchType", EntryNumberMatchType.CALLERID_NUMBER_BEGINS_WITH, EntryNumberMatchType.CALLERID_NUMBER_ENDS_WITH),
		    new UniqueValueConstraint("number", "updatedEntries", "entry")));

		// These three types carry no digits, because join writes only the type name for them, so
		// the digit field is disabled.
		addDisableRule("splitNumber", "matchType", EntryNumberMatchType.CID_BLANK_VALUE);
		addDisableRule("splitNumber", "matchType", EntryNumberMatchType.OUT_OF_AREA);
		addDisableRule("splitNumber", "matchType", EntryNumberMatchType.PRIVATE_OR_BLOCKED);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
		builder.add(componentFactory.createLabel("entry.info.text"), "spanx");
		builder.row();
		builder.add("tag", "sgx 1");
		builder.row();
		builder.add("matchType", "sgx 1");
		builder.addSingle("splitNumber", "w 140!");
		builder.row();

		Map context = new HashMap();
		// Every option value is offered, and SchemaOptionRenderer adds the label of the matching
		// schema to each one.
		context.put("selectableItems", CallerIDEntryRoutingSchemaOption.values());
		context.put("renderer", new SchemaOptionRenderer(getFormModel()));
		Binding binding = bindingFactory.createBinding(JComboBox.class, "routingSchemaOption", context);
		builder.add(binding, "sgx 1");

		builder.addBoundBorder(getMessage("entry.title.label"), "entry");
		return builder.getForm();
	}

	/**
	 * Renders a routing-schema option as its translated text followed by the label of the schema
	 * it points to. The schema list is read at render time, so renamed schemas show up.
	 */
	private static class SchemaOptionRenderer extends TranslatedListRenderer {
		private final FormModel rootFormModel;

		public SchemaOptionRenderer(FormModel formModel) {
			this.rootFormModel = PhoenixFormHelper.getRootFormModel(formModel);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected String getTextValue(Object value) {
			if (value != null) {
				// The schema list is read from the root model's callerID.routingSchemas each time
				// rather than cached.
				List<CallerIDRoutingSchema> schemaList = (List<CallerIDRoutingSchema>) rootFormModel.getValueModel("callerID.routingSchemas").getValue();
				int index = ((CallerIDEntryRoutingSchemaOption) value).getRoutingSchemaIndex();
				String suffix = null;
				// An index of -1 or one past the list gives no suffix.
				if (index > -1 && index < schemaList.size()) {
					CallerIDRoutingSchema schema = schemaList.get(index);
					suffix = schema.getLabel();
				}

				String prefix = super.getTextValue(value);
				// For example, a translated "Schema 2" whose schema is labelled "Night" renders as
				// "Schema 2 - Night". An empty label leaves just "Schema 2".
				if (suffix != null && suffix.length() > 0) {
					return prefix + " - " + suffix;
				} else {
					return prefix;
				}
			} else {
				// A null selection renders as an empty string.
				return "";
			}
		}
	}
}
