/*
 * Reads one dial-plan extension entry from an XML element, keeping its number, first name and last
 * name. The text of each direct child element is stored under its tag name. The three fields are
 * then taken from the "Number", "FirstName" and "LastName" tags.
 */
package com.welvotor.model;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GlobalDialPlanExtensions {
	private String number;
	private String firstName;
	private String lastName;
	private Map<String,String> readValues;

	public GlobalDialPlanExtensions( Element info ){
		NodeList children = info.getChildNodes();
	    this.readValues = new HashMap<String,String>();
	    
	    for( int child=0; child<children.getLength(); ++child ){
			Node childNode = children.item( child );
			// Only element children count, so text and comment nodes are skipped; a repeated tag
			// keeps the last text read.
			if( Node.ELEMENT_NODE == childNode.getNodeType() ){
				this.readValues.put( childNode.getNodeName(), ((Element)childNode).getTextContent() );
			}
		}
		
		this.number = this.getValueOrEmptyString( "Number" );
		this.firstName = this.getValueOrEmptyString( "FirstName" );
		this.lastName = this.getValueOrEmptyString( "LastName" );

	}
	
	private String getValueOrEmptyString( String key ){
		String value = this.readValues.get( key );
		// Missing tags become empty strings, so the getters never return null.
		return ( null == value ) ? "" : value;
	}
	
	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getNumber() {
		return number;
	}

}
