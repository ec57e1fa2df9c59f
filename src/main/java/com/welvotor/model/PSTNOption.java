package com.welvotor.model;

/**
 * Line features a trunk can enable; names must match the stored values after translation.
 */
public enum PSTNOption {

	CWAIT,
	CID,
	HUNT,
	THREE_WAY,
	TRANSF;
	
	//the DB has 3WAY but that is not a legal enum name in java.
	public static String translateForModel(String optionFromDB){
		return optionFromDB.replaceFirst("3","THREE_");
		
	}
	
	/**
	 * Inverse of translateForModel: "THREE_WAY" becomes "3WAY".
	 */
	public static String translateForDB(String optionFromModel){
		return optionFromModel.replaceFirst("THREE_", "3");
	}
}
