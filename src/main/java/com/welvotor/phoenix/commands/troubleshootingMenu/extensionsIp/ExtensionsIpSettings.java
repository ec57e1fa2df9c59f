/*
 * Holds extension IP and port settings as a bean for form binding, and supplies the validation
 * rules and input filters for the three port fields. Each of the SIP, RTP and HTTP ports is
 * required and checked for conflicts, and typed input for each is limited to 1 through 65535.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.extensionsIp;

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
import org.springframework.rules.support.DefaultRulesSource;

public class ExtensionsIpSettings implements ValidationRulesProvider, ComponentFilterProvider {
    /**
     * Looked up once when the class is initialised, so the application services must already be
     * available the first time this class is used.
     */
    private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);


    private RegInterval internalRegInterval;
	private RegInterval externalRegInterval;
	private int sipPort;
	private int rtpPort;
	private int httpPort;

	private String httpIPAddress;

	private boolean isFileMode;

	private boolean lineApperanceOptimized;

	/**
	 * Integer rather than int, so unlike the port fields it can be null.
	 */
	private Integer sipGain;

	private boolean hasNonOptimizablePhones;

	public RegInterval getInternalRegInterval() {
		return internalRegInterval;
	}

	public void setInternalRegInterval(RegInterval internalRegInterval) {
		this.internalRegInterval = internalRegInterval;
	}

	public RegInterval getExternalRegInterval() {
		return externalRegInterval;
	}

	public void setExternalRegInterval(RegInterval externalRegInterval) {
		this.externalRegInterval = externalRegInterval;
	}

	public int getSipPort() {
		return sipPort;
	}

	public void setSipPort(int sipPort) {
		this.sipPort = sipPort;
	}

    public Integer getSipGain() {
        return sipGain;
    }

    public void setSipGain(Integer sipGain) {
        this.sipGain = sipGain;
    }

    public int getRtpPort() {
		return rtpPort;
	}

	public void setRtpPort(int rtpPort) {
		this.rtpPort = rtpPort;
	}

	public int getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(int httpPort) {
		this.httpPort = httpPort;
	}

	public String getHttpIPAddress() {
		return httpIPAddress;
	}

	public void setHttpIPAddress(String httpIPAddress) {
		this.httpIPAddress = httpIPAddress;
	}

	public boolean isLineApperanceOptimized() {
		return lineApperanceOptimized;
	}

	public void setLineApperanceOptimized(boolean lineApperanceOptimized) {
		this.lineApperanceOptimized = lineApperanceOptimized;
	}

	public boolean isFileMode() {
		return isFileMode;
	}

	public void setFileMode(boolean isFileMode) {
		this.isFileMode = isFileMode;
	}

    public boolean isHasNonOptimizablePhones() {
        return hasNonOptimizablePhones;
    }

    public void setHasNonOptimizablePhones(boolean hasNonOptimizablePhones) {
        this.hasNonOptimizablePhones = hasNonOptimizablePhones;
    }

    @Override
    public RulesSource getValidationRules() {
        DefaultRulesSource source = new DefaultRulesSource();
        final Rules rules = new Rules(getClass());
        
        // PortInfo receives the port values as they are at this moment, so the rules from one call
        // check the ports set before that call. SIP and RTP are checked as UDP, HTTP as TCP.
        PortInfo sipPortInfo = new PortInfo("SIPEXT_SIPPORT_START" , sipPort, PortInfo.Protocol.UDP);
        PortInfo rtpPortInfo = new PortInfo("SIPEXT_RTPPORT_START" , rtpPort, PortInfo.Protocol.UDP);
        PortInfo httpPortInfo = new PortInfo("HTTP" , httpPort, PortInfo.Protocol.TCP);
        
        // Each of SIP and RTP gets the other port's property name mapped to its display label: SIP
        // is given rtpPort, RTP is given sipPort, and HTTP is given null.
        Properties otherPropsforSip = new Properties();
        otherPropsforSip.setProperty("rtpPort",  messageSource.getMessage("ExtensionsIpSettingsForm.rtpPort.label"));
        
        Properties otherPropsforRtp = new Properties();
        otherPropsforRtp.setProperty("sipPort",  messageSource.getMessage("ExtensionsIpSettingsForm.sipPort.label"));
        
        // Every port gets a not-empty rule followed by a conflict rule, all gathered in one Rules
        // set for this class.
        rules.add(new NotEmptyConstraint("sipPort"));
        rules.add(new PortConflictConstraint("sipPort", sipPortInfo, true, otherPropsforSip));

        rules.add(new NotEmptyConstraint("rtpPort"));
        rules.add(new PortConflictConstraint("rtpPort", rtpPortInfo, true, otherPropsforRtp));
        
        rules.add(new NotEmptyConstraint("httpPort"));
        rules.add(new PortConflictConstraint("httpPort", httpPortInfo, true, null));
        
        source.addRules(rules);
        return source;
    }

    @Override
    public Map<String, ComponentFilter> getComponentFilters() {
        Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();
        // 1 to 65535 is the full range of TCP and UDP port numbers except 0; each field gets its
        // own filter instance.
        filters.put("sipPort", new LimitedValueNumberTextComponentFilter(1, 65535));
        filters.put("rtpPort", new LimitedValueNumberTextComponentFilter(1, 65535));
        filters.put("httpPort", new LimitedValueNumberTextComponentFilter(1, 65535));
        return filters;
    }
	
}
