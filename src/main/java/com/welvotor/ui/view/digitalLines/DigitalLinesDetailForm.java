/*
 * Detail editor for the DigitalLine selected in the master table: a digits field and an embedded
 * call-handling form, both inside a border whose check box toggles "enabled". The constructor adds
 * a "mainNumberArg" helper property that feeds the border label, input filters, a disable rule and
 * two validations on digits. setFormObject switches the label and that argument whenever the line
 * with id 1 is loaded. UniqueDigitsConstraint checks digits against every digital line in the
 * ConfigurationDb passed in.
 */
package com.welvotor.ui.view.digitalLines;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DigitalLine;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.NumberTextComponentFilter;
import com.welvotor.ui.constraints.AbstractPhoenixConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.callHandling.CallHandlingModeForm;
import com.welvotor.ui.listener.DisableWarningListener;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.Form;

public class DigitalLinesDetailForm extends PhoenixDetailForm {

	ConfigurationDb db;
	/**
	 * One JLabel instance is placed in the panel and only its text is rewritten in setFormObject,
	 * so the change shows without rebuilding the form.
	 */
	JLabel numberLabel = getComponentFactory().createLabel("DigitalLinesDetail.digits.labelColon");
	String activateNumberLabel = getMessage("DigitalLinesDetail.enableMainNumber.label");
	
	public DigitalLinesDetailForm(HierarchicalFormModel parentFormModel, ValueModel childFormObjectHolder, ObservableList masterList, ConfigurationDb db) {
		super(parentFormModel, parentFormModel.getId(), childFormObjectHolder, masterList);
		this.db = db;
		
		

		// Extra text passed as a message argument to the enable border's label; it starts as the
		// main-number text and is reset per object.
		FormHelper.addValueModelToFormModel(getFormModel(), "mainNumberArg", activateNumberLabel);
		
		// Both filters act on the same field: one caps input at 24 characters, the other admits
		// only digits.
		addComponentFilter("digits", new LimitedDigitTextComponentFilter(24));
		addComponentFilter("digits", new NumberTextComponentFilter());
		
		
		// Digits cannot be edited while the line's "enabled" is false.
		addDisableRule("digits", "enabled", false);
		addValidation(new NotEmptyConstraint("digits"));
		addValidation(new UniqueDigitsConstraint("digits"));
		
		DisableWarningListener.initialize(getFormModel(), "enabled", "DISABLE_PRI_NUMBER_TITLE", "PRINUMBER_DISABLE_PANEL_TEXT", "PRINUMBER_DISABLE_PANEL_TEXT2");
	}
	
	@Override
	public void setFormObject(Object formObject) {
		super.setFormObject(formObject);
		// Integer.valueOf(1).equals is true only for an Integer id of 1, so id 1 selects the
		// main-number texts and every other id selects the plain ones; a null id would throw here.
		boolean isMainNumber = getValue("id").equals(1);
		if (isMainNumber){
			numberLabel.setText(getMessage("DigitalLinesDetail.mainNumber.labelColon"));
			getValueModel("mainNumberArg").setValue(getMessage("DigitalLinesDetail.enableMainNumber.label"));
		}else{
			numberLabel.setText(getMessage("DigitalLinesDetail.digits.labelColon"));
			getValueModel("mainNumberArg").setValue("");
		}
	}

	@Override
	protected JComponent createFormControl() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, fillx, gapy 10");

		builder.add(createDigitsPanel(), "growx");
		builder.row("20");
		builder.add(createCallHandlingControl(), "growx");
		
		
		builder.addCheckedBorder("enabled", 
				"Help_PRI_Activate", 
				"DigitalLinesDetail.enable.label",
				"mainNumberArg" 
				);

		return builder.getForm();
	}

	private JComponent createDigitsPanel() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory());
		
		builder.add(numberLabel, "skip, right");
		builder.addSingle("digits", "w 140lp!, pushx");
		
		return builder.getForm();
	}

	private JComponent createCallHandlingControl() {

		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, fillx");

		// The call-handling form is built on this detail's form model, and the rule below disables
		// its whole control while "enabled" is false.
		Form form = CallHandlingModeForm.createForm(getFormModel(), true);
		JComponent component = form.getControl();

		addDisableRule("enabled", false, component);
		
		builder.add(component, "grow");

		builder.addHelpBorder("DigitalLinesDetail.callhandling.title", "Help_DigitalLine_CallHandling");

		return builder.getPanel();
	}	

	/**
	 * Fails when another enabled line in the db already has the same digits string.
	 */
	public class UniqueDigitsConstraint extends AbstractPhoenixConstraint {
		public UniqueDigitsConstraint( String propertyName ) {
			super(propertyName);
		}

		@Override
		protected boolean test(PropertyAccessStrategy accessStrategy) {
			DigitalLine currentSelection = (DigitalLine) accessStrategy.getDomainObject();
			// A null digits value is no duplicate; NotEmptyConstraint reports it.
			Object rawValue = accessStrategy.getPropertyValue( getPropertyName() );
			if( rawValue == null ) {
				return true;
			}
			String value = rawValue.toString();

			boolean passedTest = true;
			for( DigitalLine line : db.getAllDigitalLines() ) {
				if( !line.equals(currentSelection) && line.isEnabled() && value.equals(line.getDigits()) ) {
					passedTest = false;
					break;
				}
			}
			return passedTest;
		}
	}
}
