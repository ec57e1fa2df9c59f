/*
 * Decides each character by inserting it at the offset and testing the result, which may not
 * exceed the eleven characters of "HH:MM:SS PM". Digits are range-checked only once the text holds
 * three colon fields and a spaced suffix; colon, space and A, P, M pass by position.
 */
package com.welvotor.phoenix.common.ui.filters;

/**
 * Filters out characters that do not fit the 'hh:mm:ss a' time format.
 *
 */
public class TimeFormatComponentFilter extends BaseTextComponentFilter {

	String cacheString = null;
	
	@Override
	public boolean isValidInput(char input, String currentText, int offset) {
		if(input == '\n' || input == '\u007f'){
			return false;
		}
		
		String cat = currentText.substring(0, offset)+input+currentText.substring(offset, currentText.length());
		if(cat.length() > "HH:MM:SS PM".length()){
			return false;
		}

		try{
			// A non-digit throws here and is judged in the catch block.
			Integer.parseInt(""+input);
			
			String[] parse = cat.split(":");
			
			if(parse.length != 3){
				return true;
			}
			
			String[] secondParts = parse[2].split(" ");
			
			if(secondParts.length != 2){
				return true;
			}
			
			// Typing 5 at offset 7 of "12:30:4 PM" gives hour 12, minute 30, second 45, which
			// passes.
			int h = Integer.parseInt(parse[0]);
			int m = Integer.parseInt(parse[1]);
			int s = Integer.parseInt(secondParts[0]);
			
			return h >= 1 && h <= 12 && m >= 0 && m <= 59 && s >= 0 && s <= 59; 
		}catch(Exception ex){
			if(input == ':' || input == 'P' || input == 'M' || input == 'A'){
				if(cat.split(":").length <= 3 && input == ':'){
					return true;
				}
				
				if(offset >= "HH:MM:SS ".length()){
					return true;
				}
				
				return false;
			}else if(input == ' '){
				String[] pieces = cat.split(" ");
				if(pieces.length <= 2 && pieces[0].length() > 0){
					return true;
				}
				return false;
			}
		}
		
		return false;
	}
}
