/*
 * Conversion rule that rewrites, in the target document only, the location of certain extension
 * phones from LOC_BOTH to LOC_INTERNAL. applyRule never reads the source document; for each
 * phoneType element under /db/localExt/box whose text is in TS_PHONE_TYPES, it finds the location
 * element of the same box and changes it.
 */
package com.welvotor.phoenix.util;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;

public class FixTSPhoneLocationRule implements FileConversionRule {
    private static final String IPOTHER 			= "IPOTHER";
    private static final String LinksysSPA941__942  = "LinksysSPA941/942";
    private static final String Polycom301 			= "Polycom301";
    private static final String Polycom430 			= "Polycom430";
    private static final String Polycom501 			= "Polycom501";
    private static final String Polycom601 			= "Polycom601";
    private static final String GXP_2000 			= "GXP-2000";
    private static final String CPATH_EYEBEAM 		= "CPATH-EYEBEAM";
    private static final String AASTRA_9133I 		= "AASTRA-9133I";
    private static final String AASTRA_9143I 		= "AASTRA-9143I";
    private static final String AASTRA_480I 		= "AASTRA-480I";
    private static final String AASTRA_480ICT 		= "AASTRA-480ICT";
    private static final String AASTRA_9112I 		= "AASTRA-9112I";
    private static final String Polycom320 			= "Polycom320";
    private static final String Polycom550 			= "Polycom550";
    private static final String Polycom650 			= "Polycom650";
    private static final String RTX_3080 			= "RTX-3080";
    private static final String LG_NORTEL_8820 		= "LG-NORTEL-8820";
    private static final String LG_NORTEL_8815 		= "LG-NORTEL-8815";
    private static final String LG_NORTEL_8830 		= "LG-NORTEL-8830";
	/**
	 * Only types in this array are changed, and matching is exact and case-sensitive through
	 * equals.
	 */
	private static final String[] TS_PHONE_TYPES = {
		AASTRA_9133I, AASTRA_9143I, AASTRA_480I, AASTRA_480ICT, AASTRA_9112I, RTX_3080, LG_NORTEL_8820, LG_NORTEL_8815, LG_NORTEL_8830
	};
	
	private static final String LOC_INTERNAL		= "LOC_INTERNAL";
	private static final String LOC_EXTERNAL		= "LOC_EXTERNAL";
	private static final String LOC_BOTH			= "LOC_BOTH";
	
	private static boolean isTSPhoneType(String type) {
		for (String tsType : TS_PHONE_TYPES) {
			if (tsType.equals(type)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isLocationBoth (String location)
	{
		return LOC_BOTH.equals(location);
	}
	
	@Override
	public void applyRule(Document sourceDoc, Document targetDoc) {
		//iterate extension phone types
		List<Node> nodes = targetDoc.selectNodes("/db/localExt/box/phoneType");
		for (Node node : nodes) {
			String typeStr = node.getText();
			if (isTSPhoneType(typeStr)) {
				// Turns the phoneType element's unique XPath into its box's location path, e.g.
				// /db/localExt/box[3]/phoneType becomes /db/localExt/box[3]/location.
				String locPath = node.getUniquePath();
				locPath = locPath.replace("phoneType", "location");
				Node locNode = targetDoc.selectSingleNode(locPath);
				String locStr = locNode.getText();
				// Only LOC_BOTH is rewritten; LOC_INTERNAL and LOC_EXTERNAL are left unchanged.
				if (isLocationBoth(locStr)) {
					locNode.setText(LOC_INTERNAL);
				}
			}
		}
	}

}
