/*
 * Keeps an XML settings file in memory as a dom4j document and reads and writes values by XPath,
 * writing the whole document back to its file after each change. Two shared instances, install
 * settings and user settings, live in static fields and are replaced whenever an instance's setter
 * is called with a file path. Reads go through get and getList, while set, setList and remove
 * create or change nodes and then call saveDocument, so the file on disk follows every change.
 */
package com.welvotor.phoenix.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class XMLConfiguration {
	private static Log logger = LogFactory.getLog(XMLConfiguration.class);
	private static XMLConfiguration installSettings;
	private static XMLConfiguration userSettings;
	public static XMLConfiguration getInstallSettings() {
		return installSettings;
	}
	/**
	 * An instance method that replaces the shared static instance, so the static getter returns
	 * null until some instance has called it.
	 */
	public void setInstallSettingsFile(String file) {
		installSettings = new XMLConfiguration(file);
	}
	
	public static XMLConfiguration getUserSettings() {
		return userSettings;
	}
	public void setUserSettingsFile(String file) {
		userSettings = new XMLConfiguration(file);
	}
	
	private Document document;
	private String file;
	private static final String LIST_ENTRY_ELEMENT = "entry";
	
	public XMLConfiguration() {
		
	}
	public XMLConfiguration(File f) {
		SAXReader saxReader = createReader();
		file = f.getPath();

		// A file that is missing or not well-formed leaves an empty document with the path still
		// kept, so the first later change writes the file anew.
		try {
			document = saxReader.read(f);
		} catch (DocumentException e) {
			logger.warn("Failed to load settings document from file "+f);
			document = DocumentHelper.createDocument();
		}
	}
	public XMLConfiguration(String f) {
		SAXReader saxReader = createReader();
		file = f;

		try {
			document = saxReader.read(new File(f));
		} catch (DocumentException e) {
			logger.warn("Failed to load settings document from file "+f);
			document = DocumentHelper.createDocument();
		}
	}
	
	// Reader that does not resolve external entities or DTDs
	private static SAXReader createReader() {
		SAXReader saxReader = new SAXReader();
		// If a feature cannot be set, the warning is logged and the reader is still returned
		// without that setting.
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			logger.warn("Failed to disable external entities for settings reader", e);
		}
		return saxReader;
	}
		
	
	public String get(String xPath) {
		String value = null;
		// Only the first node the XPath selects is read, and null is returned when nothing
		// matches.
		Node n = document.selectSingleNode(xPath);
		if (n != null) {
			value = n.getText();
		}
		return value;
	}
	
	public void set(String xPath, String value) {
		Node n = document.selectSingleNode(xPath);
		
		// makeElement builds each missing element along the path before the text is set.
		if (n == null) {
			n = DocumentHelper.makeElement(document, xPath);
		}
		
		n.setText(value);
		saveDocument();
	}
	
	public List<String> getList(String xPath) {
		// List values are child elements named entry, e.g. path /cfg/hosts yields the text of
		// every /cfg/hosts/entry in document order.
		List<Node> nodes = document.selectNodes(xPath+"/"+LIST_ENTRY_ELEMENT);
		List<String> values = new ArrayList<String>();
		for (Node n : nodes)
			values.add(n.getText());
		return values;
	}
	
	public void setList(String xPath , List<String> values) {
		// The path must select an element, not an attribute or text node, or the cast throws
		// ClassCastException.
		Element n = (Element)document.selectSingleNode(xPath);
		
		if (n == null) {
			n = DocumentHelper.makeElement(document, xPath);
		}
		
		//Clear the node
		n.clearContent();

		//Go through and add all the values back
		for (String s : values)
			n.addElement(LIST_ENTRY_ELEMENT).setText(s);
		
		saveDocument();
	}
	
	public void remove(String xPath) {
		Node n = document.selectSingleNode(xPath);
		if (n != null)  {
			// Saves only when something was removed, so removing a missing path leaves the file
			// untouched.
			n.getParent().remove(n);
			saveDocument();	
		}
	}
	
	public boolean hasConfiguration() {
		// False for a document with no content, such as one left empty after a failed load.
		if (document == null)
			return false;
		return document.hasContent();
	}
	
	private void saveDocument() {
		logger.info("Saving settings document out to file "+file);
		// Overwrites the file with pretty-printed XML; write errors are logged and not thrown, so
		// callers cannot tell whether the save reached disk.
		OutputFormat format = OutputFormat.createPrettyPrint();
		XMLWriter writer = null;
		try {
			writer = new XMLWriter(new FileOutputStream(file), format);
			writer.write( document );
		} catch (IOException e) {
			logger.error("Failed saving settings document out to file "+file,e);
		} finally {
			try { writer.close(); } catch (Exception e) { }
		}
		
	}
	

}
