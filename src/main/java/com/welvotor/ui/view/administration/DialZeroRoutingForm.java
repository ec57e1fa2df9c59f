/*
 * Form for choosing the call-handling action for the operator digit, bound to the first mode of
 * the system's dial routing. It also keeps a form-only DIAL_ZERO_VM value holding the digit, 0 or
 * 9, derived from the country information and recomputed on every country change. That value is
 * handed to the label and the help border.
 */
package com.welvotor.ui.view.administration;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.callCascade.CallCascadeViewOptions;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

/**
 * A simple form for the action taken when dialing the operator digit,
 * which is 0 or 9 depending on the country.
 */
public class DialZeroRoutingForm 
	extends PhoenixForm
{

	/**
	 * A form-only property with no backing model field; it holds the operator digit as an Integer.
	 */
	private static final String DIAL_ZERO_VM =  "DIAL_ZERO_VM";
	
	private static final String COUNTRY_VM = "countryInfo.countryCode";

	public DialZeroRoutingForm(FormModel formModel) {
		super(formModel);
		// The holder must be added before the listener is built, because the listener's
		// constructor writes to it immediately.
		FormHelper.addValueModelToFormModel(getFormModel(), DIAL_ZERO_VM, new ValueHolder());
		getValueModel(COUNTRY_VM).addValueChangeListener(new CountryInfoListener(getFormModel()));
	}

	@Override
	protected JComponent createFormControl() {
	
		final ComponentFactory componentFactory = getComponentFactory();
		final BindingFactory bindingFactory = getBindingFactory();
        final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
        builder.add(builder.createLabelFor("administration.dialZeroRouting", DIAL_ZERO_VM), "spanx");
        builder.row();
        final Map<String, Object> context = new HashMap<String, Object>();
        context.put("OPTIONS_PROP", CallCascadeViewOptions.administrationDialZero);
        // The option set in the context limits the choices shown for this action.
        final Binding binding = bindingFactory.createBinding("system.dialRouting.callHandling.mode[0].action", context);
        builder.add(componentFactory.createLabel("DialRoutingPanel_ConnectToMode1_label"));
        builder.addSingle(binding);
        // The digit's value model is passed along with the message keys for the border.
        builder.addHelpBorder("Help_Admin_Dial09", "administration.dialZeroRouting.border", DIAL_ZERO_VM);
        return builder.getForm();
	}
	
	private static class CountryInfoListener implements PropertyChangeListener {
		
		private final FormModel formModel;

		public CountryInfoListener(final FormModel formModel) {
			this.formModel = formModel;
			propertyChange(null);// init
		}

		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			final TSCountryInformation countryInfo = getCountryInfo();
			// 0 when the country's hunt group 9 is 9, otherwise 9
			Integer dialZero = 0;
			if(countryInfo.getCountryHuntGroup9() == 9){
				dialZero = 0;
			}else{
				dialZero = 9;
			}
			// Writing to the value model updates the label and border bound to DIAL_ZERO_VM.
			formModel.getValueModel(DIAL_ZERO_VM).setValue(dialZero);
		}

		private TSCountryInformation getCountryInfo() {
			// Despite its name, this property holds the whole TSCountryInformation object. It must
			// be set whenever the listener fires, including during construction.
			return (TSCountryInformation)formModel.getValueModel(COUNTRY_VM).getValue();
		}

	}

}
