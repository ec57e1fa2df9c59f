package ObvoLor.TextComponentFilters;

import javax.swing.text.JTextComponent;

public class NumberTextComponentFilter extends BaseTextComponentFilter {
	
	public NumberTextComponentFilter(JTextComponent comp){
		super(comp);
	}
	
	private boolean checkChar(char a){
		return a>='0' && a<='9';
	}

	@Override
	boolean isValidKey(String key, String currentText, int fixPos) {
		// Rejects the key as soon as any one character is not a digit 0-9; an empty key is accepted.
		for(int i=0;i<key.length();i++){
			if(!checkChar(key.charAt(i)))
				return false;
		}
		return true;
	}

}
