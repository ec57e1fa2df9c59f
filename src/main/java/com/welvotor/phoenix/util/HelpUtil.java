package com.welvotor.phoenix.util;

import Utils.GUIUtils.WWHelpUtility;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HelpUtil {
	
	private static Log logger = LogFactory.getLog (HelpUtil.class);
	
	private static final String HELP_CONTEXT = "Help";
	
	/**
	 * HelpRootDir is split on backslashes and walked from user.dir: ".." steps to the parent,
	 * empty segments are skipped, and any other segment is appended. From work/bin, "..\\docs"
	 * yields work/docs, and the language code such as "en" is added after that.
	 */
	private static WWHelpUtility getWWHelpUtility ()
	{
		String developmentRootDir = System.getProperty("HelpRootDir");
		
		String propertyUserDir = System.getProperty("user.dir");
		File userDirFile = new File (propertyUserDir);
		File helpRootDir = userDirFile ;
		
		if (developmentRootDir != null)
		{
			String[] devDirectory = developmentRootDir.split("\\\\");
			
			for (String nextDevDirectory : devDirectory) 
			{
				if (nextDevDirectory.length() != 0)
				{
					if(nextDevDirectory.equals("..")){
						helpRootDir =  helpRootDir.getParentFile();
					}else{
						helpRootDir = new File(helpRootDir, nextDevDirectory);
					}
				}
			}
		} 
		else
			helpRootDir = new File (helpRootDir, HELP_CONTEXT);
		
		String currLang = Locale.getDefault().getLanguage();
		helpRootDir = new File(helpRootDir,currLang);
		
		String trimmedParamBaseUrl = helpRootDir.toURI().toString().trim();
		
		if (trimmedParamBaseUrl.isEmpty())
		{
			logger.error("Base URL is empty");
			return null;
		}
		
		if (trimmedParamBaseUrl.endsWith("/")) 
		{
			trimmedParamBaseUrl = trimmedParamBaseUrl.substring(0,trimmedParamBaseUrl.length() -1);
		}
		
		//Normalize the URL to the file:/// form
		if (!trimmedParamBaseUrl.startsWith("file:///"))
		{
			// Only the first occurrence is replaced, so a later file:/ inside the path stays as it
			// is.
			trimmedParamBaseUrl = trimmedParamBaseUrl.replaceFirst("file:/", "file:///");	
		}
		
		logger.debug("trimmedParamBaseUrl=" + trimmedParamBaseUrl);
		return WWHelpUtility.getWWHelpUtility(trimmedParamBaseUrl);
	}
    	
	public static void showHelpPage()
	{
		WWHelpUtility wwHelp = getWWHelpUtility();
		
		boolean wwHelpDisplaySuccess = false;
		// trimmedTopic stays empty, so the fallback below always takes the index.html branch.
		String trimmedTopic = "";
		
		if(wwHelp != null)
		{
			logger.debug(" trimmedContext=" + HELP_CONTEXT + " trimmedtopic="
					+ trimmedTopic);

			if (!wwHelp.displayHelpPage(HELP_CONTEXT, trimmedTopic)) {
				logger.warn("Error from wwHelp.displayHelpPage");		              	
			}
			else
			{
				wwHelpDisplaySuccess = true;
			}
		}
		else 
		{
			 logger.warn("getWWHelpUtility returned NULL");
		}
		
		if (!wwHelpDisplaySuccess)
		{
	        String helpURIStr = "";
	        
	        // Fallback URLs are built on WWHelpUtility's own base URL rather than on the one
	        // computed in getWWHelpUtility.
	        String baseURL  = WWHelpUtility.getParamBaseURL();
	        
	        OSUtils osUtils = OSUtils.getInstance();
	        
	        if (trimmedTopic.isEmpty()) {
	        	helpURIStr = baseURL + "/" + "index.html";
	        }
	        else if (osUtils.isWinXPorHigher() && !osUtils.isWinIEDefaultBrowser()){            
	        			
	        		helpURIStr = baseURL + "/" + "wwhelp/wwhimpl/js/html/wwhelp.htm";
	        		try {
	        			String queryString = "context="+URLEncoder.encode(HELP_CONTEXT,"UTF-8")+"&topic="+URLEncoder.encode(trimmedTopic,"UTF-8");
	        			helpURIStr = helpURIStr + "?" + queryString;
	        		}
	        		catch(UnsupportedEncodingException ue) {
	        			ue.printStackTrace();
	        			helpURIStr = baseURL + "/" + "index.html";
	        		}
	        }
	        else {
	        	helpURIStr = baseURL + "/" + trimmedTopic + ".html";
	        } 
	        logger.info("Before browsing: " + helpURIStr );
	        // Both branches call Desktop.browse with the same URI; they differ only in whether
	        // failures are logged or printed.
	        if(osUtils.isWinXPorHigher()){
	        	try {
	        		Desktop.getDesktop().browse(new URI(helpURIStr));
	        	}
	        	catch(IOException e) {
	        		logger.error("Failed to browse to url: " + helpURIStr, e);
	        	}
	        	catch(URISyntaxException e) {
	        		logger.error("Failed to browse to url: " + helpURIStr, e);
	        	}
	        }
	        else{
	        	try {
	        		Desktop.getDesktop().browse(new URI(helpURIStr));
	        	} catch (IOException ex) {
	        		ex.printStackTrace();
	        	} catch(URISyntaxException us) {
	        		us.printStackTrace();
	        	}
	        }
		}
	}

}
