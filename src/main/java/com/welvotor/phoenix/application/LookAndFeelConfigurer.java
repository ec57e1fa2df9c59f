/*
 * Spring bean that installs the look and feel whose class name setLAF received once properties are
 * set. An unloadable name makes afterPropertiesSet throw.
 */
package com.welvotor.phoenix.application;

import javax.swing.UIManager;

import org.springframework.beans.factory.InitializingBean;

public class LookAndFeelConfigurer implements InitializingBean {

	private String lookAndFeelName;
	
	public void setLAF(String lafName) {
		this.lookAndFeelName = lafName;
	}
	
	public void afterPropertiesSet() throws Exception {
		UIManager.setLookAndFeel(lookAndFeelName);
	}

}
