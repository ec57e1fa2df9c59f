/*
 * Binds an IP address string to four text fields, one per octet, and shows them in an
 * IPAddressComponent.
 */
package com.welvotor.phoenix.ipconfiguration;

import com.welvotor.phoenix.common.ui.binding.SplitTextBinding;

import java.text.MessageFormat;
import java.text.ParseException;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;

public class IPAddressBinding extends SplitTextBinding {
	private static final String[] EMPTY_ADDRESS = { "0", "0", "0", "0" };
	private static final MessageFormat IP_ADDRESS = new MessageFormat("{0}.{1}.{2}.{3}");
	
	public IPAddressBinding(FormModel formModel, String formPropertyPath) {
		super(formModel, formPropertyPath);
	}
	
	@Override
	protected String join(String[] values) {
		return IP_ADDRESS.format(values);
	}

	@Override
	protected String[] split(String value) {
		String[] result = new String[4];
		try {
			Object[] parts = IP_ADDRESS.parse(value);
			for (int ix = 0; ix < 4; ix ++) {
				result[ix] = parts[ix].toString();
			}
			return result;
		} catch (ParseException exception) {
			// Ignore
		}
		return EMPTY_ADDRESS;
	}

	/**
	 * The control returned by the superclass is discarded, and the fields from getComponents are
	 * laid out in an IPAddressComponent instead.
	 */
	@Override
	protected JComponent doBindControl() {
		super.doBindControl();
		return new IPAddressComponent(getComponents());
	}
}
