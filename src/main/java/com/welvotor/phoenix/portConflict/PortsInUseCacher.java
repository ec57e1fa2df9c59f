package com.welvotor.phoenix.portConflict;

import com.welvotor.phoenix.portConflict.PortInfo.Protocol;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PortsInUseCacher {
	private static PortsInUseCacher instance = null;

	/**
	 * Indexed by boxId - 1, so boxIds run from 1 to 4; a slot stays null until that box's file is
	 * parsed.
	 */
	private PortsCache[] cacheList = new PortsCache[4]; // one cache per box, filled on parse

	private static final Log logger = LogFactory.getLog(PortsInUseCacher.class);

	protected PortsInUseCacher() {
	}

	public static PortsInUseCacher getInstance() {
		if(instance == null) {
			instance = new PortsInUseCacher();
		}
		return instance;
	}

	public synchronized void parsePortsXmlFile(int boxId, File inputFile) throws ParseException {
		// Assertions may be disabled; a boxId outside 1..4 then fails on the array index.
		assert(boxId >= 1 && boxId <= 4) : "PortsInUseCacher.parsePortsXmlFile: boxId = "+boxId;

		PortInfo info;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs from the downloaded file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputFile);
			NodeList nodes = doc.getDocumentElement().getElementsByTagName("port-info");

			// A file with no port-info elements is rejected before the box's old cache is
			// replaced, so the previous data survives.
			if(nodes.getLength() == 0) {
				throw new ParseException("parsePortsXmlFile: [possibly invalid format]", -1);
			}
			// The box's cache is replaced rather than merged, so ports removed from the file
			// disappear; a failure partway leaves a partly filled cache.
			cacheList[boxId-1] = new PortsCache();

			for(int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				NamedNodeMap attributes = node.getAttributes();
				info = parsePortInfo(attributes);
				cacheList[boxId-1].addPortInfo(info);
			}
		} catch (ParserConfigurationException e) {
			throw new ParseException("parsePortsXmlFile: ["+e.getLocalizedMessage()+"]", -1);
		} catch (SAXException e) {
			throw new ParseException("parsePortsXmlFile: ["+e.getLocalizedMessage()+"]", -1);
		} catch (IOException e) {
			throw new ParseException("parsePortsXmlFile: ["+e.getLocalizedMessage()+"]", -1);
		}
	}

	public synchronized PortInfo conflicts(int boxId, PortInfo info) {
		assert(boxId >= 1 && boxId <= 4) : "PortsInUseCacher.conflicts: boxId = "+boxId;

		if(cacheList[boxId-1] != null) {
			return cacheList[boxId-1].getConflictedPort(info);
		}
		return null;
	}

	public synchronized PortInfo conflicts(PortInfo info) {
		// Returns the first conflict found, checking each box that has a cache in turn.
		for(int i=0; i<4; i++) {
			if(cacheList[i] != null) {
				PortInfo conflict = cacheList[i].getConflictedPort(info);
				if(conflict != null) {
					return conflict;
				}
			}
		}
		return null;
	}

	public synchronized PortInfo getPortInfoByNameAndProt(String appName, Protocol protocol) {
		// Like conflicts(PortInfo), this keeps searching the following boxes until a match is
		// found.
		for(int i=0; i<4; i++) {
			if(cacheList[i] != null) {
				PortInfo result = cacheList[i].getPortInfoByNameAndProt(appName, protocol);
				if(result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * This function processes an attribute list, pulling out values by value
	 * name. It does some basic checking to make sure params are valid.
	 *
	 * @param attributes attributes of one port-info element
	 * @return the parsed port
	 * @throws ParseException if appName or minPort is missing
	 */
	private PortInfo parsePortInfo(NamedNodeMap attributes) throws ParseException {
		String appName = null;
		// -1 marks a missing attribute; an explicit "-1" value is treated as missing too.
		int minPort = -1;
		int maxPort = -1;
		Protocol prot = Protocol.UDP; // default to UDP

		// Parse port info attributes
		Node appNameNode = attributes.getNamedItem("appName");
		if(appNameNode != null) {
			appName = appNameNode.getNodeValue();
		}
		if(appName == null || appName.isEmpty()) {
			throw new ParseException("parsePortInfo: appName is invalid", -1);
		}

		Node minNode = attributes.getNamedItem("minPort");
		if(minNode != null) {
			// A non-numeric value throws NumberFormatException, which is not turned into a
			// ParseException.
			minPort = Integer.parseInt(minNode.getNodeValue());
		}
		if(minPort == -1) {
			throw new ParseException("parsePortInfo: minPort is invalid", -1);
		}

		Node maxNode = attributes.getNamedItem("maxPort");
		if(maxNode != null) {
			maxPort = Integer.parseInt(maxNode.getNodeValue());
		}
		// A missing maxPort makes a single port.
		if(maxPort == -1) {
			maxPort = minPort; // no range specified, default to same as minPort
		}

		Node protNode = attributes.getNamedItem("protocol");
		// Any protocol value other than "tcp", in any case, falls back to UDP.
		if(protNode != null && protNode.getNodeValue() != null && protNode.getNodeValue().equalsIgnoreCase("tcp")) {
			prot = Protocol.TCP;
		}

		return new PortInfo(appName, minPort, maxPort, prot);
	}
}
