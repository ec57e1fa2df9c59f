/*
 * Holds the four unit choices and the target path for a new template, and suggests a file name
 * that is not yet taken in the working directory.
 */
package com.welvotor.phoenix.commands.fileMenu.newTemplate;

import java.io.File;

public class TemplateInfo {
	UnitType[] units = {UnitType.NONE, UnitType.NONE, UnitType.NONE, UnitType.NONE};
	String filePath;

	public TemplateInfo() {
		File directory = new File(System.getProperty("user.dir"));
		File file = new File(directory, "defaultTemplate.tsd");
		int i=0;
		// Tries defaultTemplate.tsd, then defaultTemplate(1).tsd up to defaultTemplate(1000).tsd.
		// If all of them exist, filePath stays null.
		while(file.exists() && i++ < 1000) {
			file = new File(directory, "defaultTemplate("+i+").tsd");
		}
		if(!file.exists()) {
			this.filePath = file.getPath();
		}
	}

	public UnitType[] getUnit() {
		return units;
	}

	public void setUnit(UnitType[] unit) {
		this.units = unit;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
