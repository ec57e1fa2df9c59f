package com.welvotor.ui.binding;

import com.welvotor.phoenix.common.ui.binding.SplitTextBinding;
import com.welvotor.ui.component.IPAddressComponent;

import java.text.MessageFormat;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.springframework.binding.form.FormModel;

/**
 * Manages the display of an IP address against a string field.
 * 
 * 
 */
public class IPAddressBinding extends SplitTextBinding {
	
	/**
	 * Returned when parsing fails, so all four fields show 0.
	 */
	private static final String[] EMPTY_ADDRESS = {"0", "0", "0", "0"};
	private static final MessageFormat IP_ADDRESS = new MessageFormat("{0}.{1}.{2}.{3}");
	
	private final IPAddressComponent component;


	/**
	 * Initializes the instance.
	 * 
	 * @param formModel The form controller.
	 * @param formPropertyPath The form field.
	 */
	public IPAddressBinding(FormModel formModel, String formPropertyPath) {
		super(formModel, formPropertyPath);
		this.component = new IPAddressComponent(getComponentFactory());
	}
	
	/**
	 * Initializes the instance.
	 * 
	 * @param component The component displaying the address.
	 * @param formModel The form controller.
	 * @param formPropertyPath The form field.
	 */
	public IPAddressBinding(IPAddressComponent component, FormModel formModel, String formPropertyPath) {
		super(formModel, formPropertyPath);
		this.component = component;
	}
	
	@Override
	protected JTextField[] getFields() {
		return component.getOctets();
	}

	@Override
	protected JComponent getSplitControl() {
		return component;
	}
	
	@Override
	protected String join(String[] octets) {
		return IP_ADDRESS.format(octets);
	}
	
	@Override
	protected String[] split(String address) {
		String[] result = new String[4];
		try {
			Object[] segments = IP_ADDRESS.parse(address);
			for (int ix = 0; ix < result.length; ix++) {
				result[ix] = segments[ix].toString();
			}
			return result;
		} catch (ParseException exception) {
			return EMPTY_ADDRESS;
		}
	}
	
}
