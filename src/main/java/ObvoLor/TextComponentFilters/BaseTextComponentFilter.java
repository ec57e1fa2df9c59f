package ObvoLor.TextComponentFilters;

import javax.swing.text.JTextComponent;

/**
 * Base of the PortSniffer filters: installs the welvotor document filter on the component given
 * to the constructor and judges each typed character with the subclass's isValidKey.
 */
public abstract class BaseTextComponentFilter extends com.welvotor.ui.component.filter.BaseTextComponentFilter {

	public BaseTextComponentFilter(JTextComponent comp) {
		applyFilter(comp);
	}

	abstract boolean isValidKey(String key, String currentText, int fixPos);

	@Override
	protected boolean isValidInput(char input, String currentText, int offset) {
		return isValidKey(String.valueOf(input), currentText, offset);
	}
}
