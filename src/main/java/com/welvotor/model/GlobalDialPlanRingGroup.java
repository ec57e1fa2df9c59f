/*
 * Reads a ring group's number and group name from the direct child elements of an XML element, and
 * stores any missing tag as an empty string.
 */
package com.welvotor.model;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GlobalDialPlanRingGroup {
	
	private String number;
	private String groupName;
	private Map<String, String> readValues;
	
	public GlobalDialPlanRingGroup(Element info)
	{
		NodeList children = info.getChildNodes();
		readValues = new HashMap<String, String>();
		for (int child = 0; child < children.getLength(); child++) {
			
			Node childNode = children.item(child);
			if (Node.ELEMENT_NODE == childNode.getNodeType())
			{
				readValues.put(childNode.getNodeName(), ((Element)childNode).getTextContent());
			}
		}
		
		// Tags are matched case-sensitively, so this one must be spelled Number with a capital N,
		// unlike groupName.
		number = getValueOrEmptyString("Number");
		groupName = getValueOrEmptyString("groupName");
	}
	
	private String getValueOrEmptyString(String key)
	{
		String value = readValues.get(key);
		return null == value ? "" : value;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getNumber() {
		return number;
	}
		
}
