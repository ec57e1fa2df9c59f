/*
 * Derives each service provider's authenticationType in the target document from its
 * authenticationUserNameRegistrationEnabled flag: 0 becomes NO_AUTHENTICATION, 1 becomes
 * NUMBER_SPECIFIC_AUTHENTICATION, and any other value leaves the type as it was.
 */
package com.welvotor.data.file;

import com.welvotor.phoenix.util.FileConversionRule;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;

public class FixSPAuthTypeRule implements FileConversionRule {

	@Override
	public void applyRule(Document sourceDoc, Document targetDoc) {
		List<Node> nodes = targetDoc.selectNodes("/db/VoIP/sys/sp/authenticationUserNameRegistrationEnabled");
		for (Node node : nodes) {
			if (node.getText().equals("0")) {
				// The unique path keeps any sp index, so a flag at
				// /db/VoIP/sys/sp[2]/authenticationUserNameRegistrationEnabled updates the
				// authenticationType of that same sp[2].
				String locPath = node.getUniquePath();
				locPath = locPath.replace("authenticationUserNameRegistrationEnabled","authenticationType");
				Node locNode = targetDoc.selectSingleNode(locPath);
				locNode.setText("NO_AUTHENTICATION");
			} else if (node.getText().equals("1")) {
				String locPath = node.getUniquePath();
				locPath = locPath.replace("authenticationUserNameRegistrationEnabled","authenticationType");
				Node locNode = targetDoc.selectSingleNode(locPath);
				locNode.setText("NUMBER_SPECIFIC_AUTHENTICATION");
			}
		}
	}
}
