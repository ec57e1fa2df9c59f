/*
 * Holds one dial plan location entry: name, number, address, SIP and HTTP ports, extension length
 * and an entry id. It can be built from an XML entry element, whose direct child elements are read
 * by tag name into a map and copied into fields, or from explicit values, or left empty and filled
 * through setters.
 */
package com.welvotor.model;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GlobalDialPlanFileLocation {
	private String locName;
	private String code;
	private String FQDN;
	private String sipPort;
	private String httpPort;
	private int extensionLength;
	/* this is the id of the file entry and not the database ID. It is used to find the entry to remove or to edit. */ 
	private int id = -1;
	/**
	 * Maps the tag name of each direct child element to its text; only the parsing constructor
	 * fills it, so it stays null otherwise.
	 */
	private Map<String, String> readValues;

	public GlobalDialPlanFileLocation(Element globalConfigInfo)
	{
		NodeList children = globalConfigInfo.getChildNodes();
		readValues = new HashMap<String, String>();
		for (int child = 0; child < children.getLength(); child++) {
			
			Node childNode = children.item(child);
			if (Node.ELEMENT_NODE == childNode.getNodeType())
			{
				// A repeated tag keeps the text of its last occurrence, and the check above skips
				// text and comment nodes.
				readValues.put(childNode.getNodeName(), ((Element)childNode).getTextContent());
			}
		}
		
		locName = getValueOrEmptyString("name");
		code = getValueOrEmptyString("number");
		FQDN = getValueOrEmptyString("address");
		sipPort = getValueOrEmptyString("port");
		httpPort = getValueOrEmptyString("portHttp");
		// A missing extLength or id tag becomes an empty string, which Integer.parseInt rejects
		// with NumberFormatException, so both tags are required.
		extensionLength = Integer.parseInt(getValueOrEmptyString("extLength"));
		id = Integer.parseInt(getValueOrEmptyString("id"));
	}
	
	private String getValueOrEmptyString(String key)
	{
		String value = readValues.get(key);
		return null == value ? "" : value;
	}

	public GlobalDialPlanFileLocation(String name, String code, String FQDN, int extlength, String sipPort, String portHTTP, int id) {
		locName = name;
		this.code = code;
		this.FQDN = FQDN;
		this.sipPort = sipPort;
		this.httpPort = portHTTP;
		this.extensionLength = extlength;
		this.id = id;
	}
	
	/**
	 * Leaves id at -1, extensionLength at 0 and every string null.
	 */
	public GlobalDialPlanFileLocation() {
	}

	public String getLocName() {
		return locName;
	}
	
	public void setLocName(String name) {
		locName = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFQDN() {
		return FQDN;
	}

	public void setFQDN(String fQDN) {
		FQDN = fQDN;
	}

	public String getSipPort() {
		return sipPort;
	}

	public void setSipPort(String sipPort) {
		this.sipPort = sipPort;
	}

	public String getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(String httpPort) {
		this.httpPort = httpPort;
	}

	public int getExtensionLength() {
		return extensionLength;
	}

	public void setExtensionLength(int extensionLength) {
		this.extensionLength = extensionLength;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

}
