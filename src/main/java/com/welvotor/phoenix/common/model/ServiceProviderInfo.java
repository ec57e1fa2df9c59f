/*
 * Loads service provider settings from an XML defaults file read from disk.
 * getServiceProviderDefaults parses the file into a DOM and builds one object per
 * serviceProviderInfo element. For each one, the private constructor first copies every child
 * element's text into a map keyed by tag name, then derives typed fields from that map. The file's
 * version is read separately with dom4j and packed into an int so it can be compared numerically.
 * Parse failures are logged, and the caller gets an empty list or the zero version.
 */
package com.welvotor.phoenix.common.model;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ServiceProviderInfo {

	private static final Log LOG = LogFactory.getLog(ServiceProviderInfo.class);
	/**
	 * getSignupurl fills the three slots with region, language and the stored signup URL, joined
	 * with no separator between them.
	 */
	private static final MessageFormat URL_TEMPLATE = new MessageFormat("http://global.vendor.example/redirector/?r={0}{1}{2}");

	/**
	 * A relative path, so File resolves it against the process working directory.
	 */
	public static final String SP_DEFAULTS_FILE = "ApplicationFiles/Settings/ITSPAutoConfig.xml";

	private final boolean disablePublicIP;
	private final boolean keepAlive;
	private final String keepAliveMethod;
	private final int	 keepAliveTimer;
	private final String name;
	private final String outbound;
	private final String proxy;
	/**
	 * Holds the raw text of each child element, keyed by tag name; hasValue and the getValueOr
	 * helpers read from it.
	 */
	private Map<String, String> readValues;

	private final String registrar;

	
	private final String realm;
	private final List<String> supportedCodecs;
	private final boolean userNameAuthentication;
	private final boolean vad;

	private String signupurl;
	private String signuptext_EN;
	private String signuptext_ES;
	private String signuptext_FR;

	private ServiceProviderInfo(Element serviceProviderInfo)
	{
		NodeList nodes = serviceProviderInfo.getChildNodes();
	 
		readValues = new HashMap<String, String>();
		
		for(int i=0; i<nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
		
			// Only element children are copied, so whitespace text and comment nodes between tags
			// are ignored.
			if(Node.ELEMENT_NODE == node.getNodeType())
			{
				// A repeated tag name overwrites the earlier entry, so the last occurrence wins.
				readValues.put(node.getNodeName(), ((Element)node).getTextContent());
			}
		}
		
		name = getValueOrEmptyString("name");
		// Boolean.valueOf gives true only for "true" in any letter case; a missing tag or any
		// other text gives false.
		disablePublicIP = Boolean.valueOf(readValues.get("disablePublicIP"));
		userNameAuthentication = Boolean.valueOf(readValues.get("userNameAuthentication"));
		keepAlive = Boolean.valueOf(readValues.get("keepAlive"));
		keepAliveMethod = getValueOrEmptyString("keepAliveMethod");

		keepAliveTimer = getValueOrDefault("keepAliveTimer");
		// "a,b" gives [a, b], but a missing or empty tag gives a one-element list holding ""
		// because "".split returns one empty string; spaces after commas are kept and the list is
		// fixed-size.
		supportedCodecs = Arrays.asList(getValueOrEmptyString("supportedCodecs").split(","));
		vad = Boolean.valueOf(readValues.get("vad"));
		proxy = getValueOrEmptyString("proxy");
		registrar = getValueOrEmptyString("registrar");
		outbound = getValueOrEmptyString("outbound");
		realm = getValueOrEmptyString("realm");

		// The signup fields stay null when their tag is absent, unlike the fields above that
		// default to "", so hasSignupInfo can test them.
		signupurl = getValueOrNull("signupurl");
		signuptext_EN = getValueOrNull("signuptext_EN");
		signuptext_ES = getValueOrNull("signuptext_ES");
		signuptext_FR = getValueOrNull("signuptext_FR");
		
	}
	
	/**
	 * True whenever the tag was present, even with empty text.
	 */
	public boolean hasValue(String field)
	{
		return readValues.containsKey(field);
	}
	
	public static String getServiceProviderDefaultsVersionString()
	{
		String versionStr = "0.00.000"; //Little lie to make 0 == no version
		try 
		{
			File file = new File(SP_DEFAULTS_FILE);
	
			SAXReader saxReader = new SAXReader();
			// External entities are switched off before reading.
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
			// A missing or malformed file makes read throw DocumentException, and then the default
			// string is returned.
			Document document = saxReader.read(file);
			
			// Without a version node the default above is kept.
			org.dom4j.Node versionNode = document.selectSingleNode("/serviceProviderDefaults/version");
			if (versionNode != null) versionStr = versionNode.getText();
	
		} 
		catch(DocumentException dx)
		{
			LOG.warn("Could not determine service provider defaults version", dx);
		}
		catch(SAXException sx)
		{
			LOG.warn("Could not determine service provider defaults version", sx);
		}
		
		return versionStr;
	}
	
	/**
	 * Packs major, minor and build into one int: "2.05.013" gives 200000 + 5000 + 13 = 205013.
	 * Ordering holds only while minor stays below 100 and build below 1000.
	 */
	public static int getServiceProviderDefaultsVersion()
	{
		String versionStr = getServiceProviderDefaultsVersionString();
		
		String[] versionSplit = versionStr.split("\\.");
		
		// Anything other than exactly three dot-separated parts counts as no version.
		if(versionSplit.length!=3)
			return 0;
		
		try
		{
			int major = Integer.parseInt(versionSplit[0]);
			int minor = Integer.parseInt(versionSplit[1]);
			int build = Integer.parseInt(versionSplit[2]);

			return (major*100000) + (minor*1000) + build;
		}
		catch(NumberFormatException nfx)
		{
			return 0;
		}
	}
	
	/**
	 * Returns the providers in document order; an unreadable or unparsable file gives an empty
	 * list.
	 */
	public static List<ServiceProviderInfo> getServiceProviderDefaults() {

		List<ServiceProviderInfo> serviceProviderInfos = new ArrayList<ServiceProviderInfo>();
		
		try {
			File file = new File(SP_DEFAULTS_FILE);
		
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			org.w3c.dom.Document document = documentBuilder.parse(file);

			// getElementsByTagName matches serviceProviderInfo elements at any depth under the
			// root, not only direct children.
			NodeList elements = document.getDocumentElement().getElementsByTagName("serviceProviderInfo");

			for (int i = 0; i < elements.getLength(); i++) {

				Element serviceProviderInfo = (Element) elements.item(i);
				
				ServiceProviderInfo info = new ServiceProviderInfo(serviceProviderInfo);

				serviceProviderInfos.add(info);
			}

		
		} catch (ParserConfigurationException exception) {

			LOG.error("getServiceProviderDefaults()", exception);
		
		} catch (SAXException exception) {

			LOG.error("getServiceProviderDefaults()", exception);
		
		} catch (IOException exception) {

			LOG.error("getServiceProviderDefaults()", exception);
		}

		return serviceProviderInfos;
	}

	
	public String getKeepAliveMethod() {
		return keepAliveMethod;
	}

	public int getKeepAliveTimer() {
		return keepAliveTimer;
	}

	public String getName() {
		return name;
	}

	public String getOutbound() {
		return outbound;
	}

	public String getProxy() {
		return proxy;
	}

	public String getRealm() {
		return realm;
	}

	public String getRegistrar() {
		return registrar;
	}

	public List<String> getSupportedCodecs() {
		return supportedCodecs;
	}

	public boolean isDisablePublicIP() {
		return disablePublicIP;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public boolean isUserNameAuthentication() {
		return userNameAuthentication;
	}

	public boolean isVad() {
		return vad;
	}

	/**
	 * Needs both a non-empty URL and non-empty text for the language, using the same English
	 * fallback as getSignuptext.
	 */
	public boolean hasSignupInfo(String lang) {
		if (signupurl != null && signupurl.length() > 0 && getSignuptext(lang) != null && getSignuptext(lang).length() > 0)
			return true;

		return false;
	}

	public String getSignupurl(String region, String lang) {
		return URL_TEMPLATE.format(new Object[] { region, lang, signupurl });
	}

	public void setSignupurl(String signupurl) {
		this.signupurl = signupurl;
	}

	/**
	 * Matching ignores case; any other code, including null, falls back to the English text.
	 */
	public String getSignuptext(String lang) {
		if ("EN".equalsIgnoreCase(lang))
			return signuptext_EN;
		else if ("FR".equalsIgnoreCase(lang))
			return signuptext_FR;
		else if ("ES".equalsIgnoreCase(lang))
			return signuptext_ES;
		else
			// fallback
			return signuptext_EN;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("ServiceProviderInfo[");
		result.append(name);
		result.append("]");
		return result.toString();
	}

	/**
	 * A missing or empty value gives 0; non-numeric text makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private int getValueOrDefault(String key)
	{
		String integer = readValues.get(key);
		
		return null==integer || 0 == integer.length() ? 0 : Integer.parseInt(integer);
	}
	
	private String getValueOrEmptyString(String key)
	{
		String value = readValues.get(key);
		
		return null==value ? "" : value;
	}
	
	private String getValueOrNull(String key)
	{
		return readValues.get(key);
	}
}
