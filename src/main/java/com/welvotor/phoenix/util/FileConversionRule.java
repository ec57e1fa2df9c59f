package com.welvotor.phoenix.util;

import org.dom4j.Document;

/**
 * A change that FileVersionControl applies when it converts an older configuration file: it reads
 * the old document and writes into the new one, after the values of equal paths were copied.
 */
public interface FileConversionRule {

	/**
	 * Called once per conversion, in list order, after values were copied into targetDoc.
	 */
	void applyRule(Document sourceDoc, Document targetDoc);
}
