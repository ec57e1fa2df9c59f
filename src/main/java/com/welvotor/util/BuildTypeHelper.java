package com.welvotor.util;

import com.welvotor.phoenix.util.XMLConfiguration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class BuildTypeHelper {
	
	/**
	 * Resolved once at class load, so the application services must be set up before this class is
	 * first used.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor)ApplicationServicesLocator.services().getService(MessageSourceAccessor.class); 
	
	public static Boolean isFortinetBuild() {
		Boolean retValue = false;
		
		XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
		
		// Only the exact value "FTNT" selects the Fortinet build; a missing setting means a
		// standard build.
		String buildType = installSettings.get("installSettings/buildType");
		if( buildType != null && buildType.equals("FTNT") ) {
			retValue = true;
		}
		
		return retValue;
	}
	
	/**
	 * The user should never see the internal database model of the Hardware.  It is not intuitive what 
	 * exactly that this represents either based on the ISDN hardware model or FVC model.
	 * 
	 * @param model The internal hardware model
	 * @return The translated model name for the end user
	 */
	public static String tranlsateHardwareModel(String model) {
		String translatedValue = "";
		
		if(isFortinetBuild()) {
			// Whole-string match needs two or more digits, but the pattern below needs three in a
			// row, so "12_VSX" matches here and still gives an empty result.
			if(model.matches("[0-9]{2,}_(VSX|vsx)")){ //Look for VSX model
			
				translatedValue = "";
				Pattern patVSX = Pattern.compile("([0-9]{1})([0-9]{1})([0-9]{1})_(VSX|vsx)"); 
				Matcher matcher = patVSX.matcher(model);
				
				if(matcher.find()){
					// "123_VSX" gives "FVC-12B"; a trailing 0 as in "120_VSX" gives "FVC-12" with
					// no suffix.
					translatedValue = "FVC-"+matcher.group(1)+matcher.group(2);
					if(false == matcher.group(3).equals("0")){
						translatedValue = translatedValue + "B"; 
					}
				}
			}else if(model.matches("[0-9]{2,}_(FVC|fvc)")){ //OEM model
				String[] split = model.split("_");
				if(split.length == 2){
					// Swaps the parts, so "300_FVC" becomes "FVC-300".
					translatedValue = split[1]+"-"+split[0]; 
				}
			}else{
				String[] split = model.split("_");
				// Names that don't split into exactly two parts give an empty string.
				if(split.length == 2){
					translatedValue = split[0]+" "+split[1]; 
				}
			}
		}else{
			if(model.matches("[0-9]{2,}_(VSX|vsx)")){

				translatedValue = "";
				Pattern patVSX = Pattern.compile("([0-9]{1})([0-9]{1})([0-9]{1})_(VSX|vsx)"); 
				Matcher matcher = patVSX.matcher(model);
				
				if(matcher.find()){
					// "123_vsx" gives "12 vsx", keeping the suffix's original case.
					translatedValue = matcher.group(1)+matcher.group(2)+" "+matcher.group(4);
				}
			}else{
				String[] split = model.split("_");
				if(split.length == 2){
					translatedValue = split[0]+" "+split[1]; 
				}
			}
		}
		// The internal "HW_NONE" model is shown as a localized message instead of raw text.
		if(translatedValue.equals("HW NONE")){
			translatedValue = messageSource.getMessage("HW_NONE");
		}
		
		return translatedValue;
	}
	
	public static String getLAPropertiesFile(String classPath){
		
		if(isFortinetBuild()){
			return classPath + ".lineappearance_FTNT";
		}else{
			return classPath + ".lineappearance";
		}
		
	}
	
}
