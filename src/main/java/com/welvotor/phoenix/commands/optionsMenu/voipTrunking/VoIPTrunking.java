/*
 * Holds the VoIP trunking settings: a server registration interval plus SIP and RTP port numbers.
 * It also supplies the form layer with validation rules and per-field input filters.
 * getValidationRules builds its rules from the port values present when it is called. Each port
 * must be non-empty and is passed to a PortConflictConstraint, which checks it against the other
 * port as well. The port fields accept only whole numbers from 1 to 65535.
 */
package com.welvotor.phoenix.commands.optionsMenu.voipTrunking;

import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedValueNumberTextComponentFilter;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.constraints.PortConflictConstraint;
import com.welvotor.phoenix.model.ValidationRulesProvider;
import com.welvotor.phoenix.portConflict.PortInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.factory.Constraints;
import org.springframework.rules.support.DefaultRulesSource;

public class VoIPTrunking implements ValidationRulesProvider, ComponentFilterProvider {
	/**
	 * Null until set or loaded.
	 */
	private RegistrationInterval serverRegInterval;
	/**
	 * Zero until set or loaded; the loader fills it from the trunk SIP port path.
	 */
	private int sipPort;
	private int rtpPort;

	/**
	 * Looked up once when the class is initialized, so the application services locator must
	 * already be set up before this class is first used.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) 
		ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);

	public RegistrationInterval getServerRegInterval() {
		return serverRegInterval;
	}
	public void setServerRegInterval(RegistrationInterval serverRegInterval) {
		this.serverRegInterval = serverRegInterval;
	}
	public int getSipPort() {
		return sipPort;
	}
	public void setSipPort(int sipPort) {
		this.sipPort = sipPort;
	}
	public int getRtpPort() {
		return rtpPort;
	}
	public void setRtpPort(int rtpPort) {
		this.rtpPort = rtpPort;
	}
	@Override
	public RulesSource getValidationRules() {
		DefaultRulesSource source = new DefaultRulesSource();
		// Rules are keyed to this class so they apply to VoIPTrunking form models.
		Rules rules = new Rules(this.getClass());
		Constraints constraints = Constraints.instance();

		// The names "SIP" and "RTPWAN" with UDP match the entries that VoIPTrunkingLoader looks up
		// in PortsInUseCacher after a save or a reset to defaults.
		PortInfo sipPortInfo = new PortInfo("SIP", sipPort, PortInfo.Protocol.UDP);
		PortInfo rtpPortInfo = new PortInfo("RTPWAN", rtpPort, PortInfo.Protocol.UDP);

		// each port is checked for conflicts against the other one as well
		Properties otherPropsforSip = new Properties();
		otherPropsforSip.setProperty("rtpPort", "rtpPort");

		Properties otherPropsforRtp = new Properties();
		otherPropsforRtp.setProperty("sipPort", "sipPort");

		rules.add(new NotEmptyConstraint("sipPort"));
		rules.add(new PortConflictConstraint("sipPort", sipPortInfo, true, otherPropsforSip));

		rules.add(new NotEmptyConstraint("rtpPort"));
		rules.add(new PortConflictConstraint("rtpPort", rtpPortInfo, true, otherPropsforRtp));
		
		source.addRules(rules);
		
		return source;
	}
	
	@Override
	public Map<String, ComponentFilter> getComponentFilters() {
		Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();
		
		// 65535 is the highest UDP/TCP port number; the lower bound of 1 keeps port 0 out.
		filters.put("sipPort", new LimitedValueNumberTextComponentFilter(1, 65535));
		filters.put("rtpPort", new LimitedValueNumberTextComponentFilter(1, 65535));
		
		return filters;
	}
}
