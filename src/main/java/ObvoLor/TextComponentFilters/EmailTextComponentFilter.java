package ObvoLor.TextComponentFilters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.JTextComponent;

public class EmailTextComponentFilter extends BaseTextComponentFilter {
	
	PhoenixKeymapper keymap;
	
	public EmailTextComponentFilter(JTextComponent comp){
		super(comp);
	}

	@Override
	boolean isValidKey(String key, String currentText, int fixPos) {
		//no leading dots, www, or @'s
		Pattern sp = Pattern.compile("^\\.|^\\@|^www\\.|\\p{Cntrl}|\\p{Space}");
		//non-standard characters
		Pattern rx = Pattern.compile("[^A-Za-z0-9\\.\\@_\\-~#]+");
		
		// A backspace key is always reported invalid here.
		if(key.compareTo("\b")==0)
			return false;
		
		currentText+=key;
		
		Matcher m1 = sp.matcher(currentText);
		Matcher m2 = rx.matcher(currentText);

		
		
		if(m1.find() || m2.find())
			return false;
		else
			return true;
	}

}
