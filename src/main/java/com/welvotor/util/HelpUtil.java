/*
 * Opens help content in two ways. One path turns a local help folder into a file URL and passes it
 * to WWHelpUtility; the folder comes from the HelpRootDir system property or is Help under the
 * working directory, with the current language added. showHelpPage instead sends the desktop
 * browser to a fixed web address.
 */
package com.welvotor.util;

import com.welvotor.phoenix.util.OSUtils;
import Utils.GUIUtils.WWHelpUtility;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HelpUtil 
{
	private static Log logger = LogFactory.getLog(HelpUtil.class);

	private static WWHelpUtility getWWHelpUtility() 
	{	
		//Optional help root directory, relative to the user directory
		String developmentRootDir = System.getProperty("HelpRootDir");
		String propertyUserDir  = System.getProperty("user.dir");
		String baseURL;

		File userDirFile = new File(propertyUserDir);
		File helpRootDir = userDirFile;

		// Each backslash-separated HelpRootDir segment is applied in turn, starting at user.dir.
		// Empty segments are skipped and ".." climbs to the parent, so with user.dir C:\app and
		// HelpRootDir "..\docs" the root becomes C:\docs.
		if (developmentRootDir != null)
		{
			//Build the help root path from the backslash separated property
			String[] devDirectory = developmentRootDir.split("\\\\");
			for(String nextDevDirectory : devDirectory)
			{
				if(nextDevDirectory.length() != 0)
				{
					if(nextDevDirectory.equals(".."))
					{
							helpRootDir = helpRootDir.getParentFile();
					}
					else
					{
						helpRootDir = new File(helpRootDir, nextDevDirectory);
					}
				}
			}
		}
		else
			//Default help root path below the user directory
			helpRootDir = new File(helpRootDir, "Help");

		
		String currLang = Locale.getDefault().getLanguage(); 
		// The default locale's language code becomes the last directory, e.g. C:\docs\en for
		// English.
		helpRootDir = new File(helpRootDir, currLang);

		
		//Convert to a file URL
		baseURL = helpRootDir.toURI().toString();
		
		String trimmedParamBaseUrl = baseURL.trim();
		if(trimmedParamBaseUrl.isEmpty())
		{
			logger.error("Base URL is empty");
			return null;
		}

		if (trimmedParamBaseUrl.endsWith("/"))
		{
			trimmedParamBaseUrl = trimmedParamBaseUrl.substring(0, (trimmedParamBaseUrl.length()-1));
		}

		if(!trimmedParamBaseUrl.startsWith("file:///"))
		{
			trimmedParamBaseUrl = trimmedParamBaseUrl.replaceFirst("file:/", "file:///");
		}
		logger.debug("trimmedParamBaseUrl=" + trimmedParamBaseUrl);
		
		return WWHelpUtility.getWWHelpUtility(trimmedParamBaseUrl);
	}

	


	static public void showHelpPage()
	{
	    String helpURIStr = "http://docs.example/help/index.html";
	    
		OSUtils osUtils = OSUtils.getInstance();
		// Both branches browse the same address; they differ only in whether failures go to the
		// log or to standard error.
		if(osUtils.isWinXPorHigher()) {
			try {
				Desktop.getDesktop().browse(new URI(helpURIStr));

			} catch (IOException e) {
				logger.error("Failed to browse to url: "+helpURIStr, e);
			} catch (URISyntaxException e) {
				logger.error("Failed to browse to url: "+helpURIStr, e);
			}
		}else {
			try {
				Desktop.getDesktop().browse(new URI(helpURIStr));
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (URISyntaxException us) {
			    us.printStackTrace();
			}
		}

	}
}
