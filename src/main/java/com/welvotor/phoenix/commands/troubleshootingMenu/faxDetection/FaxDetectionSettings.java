/*
 * Plain bean with the enabled flag and the detection tone. Its property names are the ones the
 * form binds and the loader maps to system paths.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.faxDetection;

/**
 * Holds the fax detection settings
 */
public class FaxDetectionSettings {
	private boolean enabled;
	private DetectionTone detectionTone;
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	public DetectionTone getDetectionTone() {
		return detectionTone;
	}

	public void setDetectionTone(DetectionTone detectionTone) {
		this.detectionTone = detectionTone;
	}
	
	
}
