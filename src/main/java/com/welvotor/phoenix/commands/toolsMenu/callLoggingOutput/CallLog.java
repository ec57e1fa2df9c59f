/*
 * A model bean for call-detail logging settings: the output type, the unit location, email
 * delivery options, and HTTP details used to build a link to view the logs. It also gives the form
 * three sets of rules. Disable rules tie fields to the type and to emailEnabled, validation
 * requires daysToSend and emailAddress to be non-empty, and an input filter is set on
 * emailAddress. The logs count as downloadable only when both the HTTP address and the port are
 * set.
 */
package com.welvotor.phoenix.commands.toolsMenu.callLoggingOutput;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.support.DefaultRulesSource;

public class CallLog implements DisableRulesProvider, ValidationRulesProvider, ComponentFilterProvider {
    private TypeEnum type;
    private UnitEnum location;
    
    private boolean emailEnabled;
    private String emailAddress;
    private Date timeToSend;
    private List<DayEnum> daysToSend;

    // Used by the UI when setting up the link to view the online logs for this unit
    private String httpIPAddress = null;
    private String httpPort = null;
    /**
     * Stays 0 until setHttpUnitId is called.
     */
    private int httpUnitId;
       
    
    public TypeEnum getType() {
        return type;
    }
    public void setType(TypeEnum type) {
        this.type = type;
    }
    public UnitEnum getLocation() {
        return location;
    }
    public void setLocation(UnitEnum location) {
        // A null location is stored as _UNIT1, so this setter never stores null, although the
        // field is null until it is first set.
        if(location == null) {
            location = UnitEnum._UNIT1;
        }
        this.location = location;
    }
    public boolean isEmailEnabled() {
        return emailEnabled;
    }
    public void setEmailEnabled(boolean emailEnabled) {
        this.emailEnabled = emailEnabled;
    }
    public String getEmailAddress() {
        return emailAddress;
    }
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
    public Date getTimeToSend() {
        return timeToSend;
    }
    public void setTimeToSend(Date timeToSend) {
        this.timeToSend = timeToSend;
    }
    public List<DayEnum> getDaysToSend() {
        return daysToSend;
    }
    public void setDaysToSend(List<DayEnum> daysToSend) {
        this.daysToSend = daysToSend;
    }
 

    public String getHttpIPAddress() {
      return httpIPAddress;
    }
    public void setHttpIPAddress(String httpIPAddress) {
      this.httpIPAddress = httpIPAddress;
    }
    
    public String getHttpPort() {
      return httpPort;
    }
    public void setHttpPort(String httpPort) {
      this.httpPort = httpPort;
    }
    
    public int getHttpUnitId() {
      return httpUnitId;
    }
    public void setHttpUnitId(int httpUnitId) {
      this.httpUnitId = httpUnitId;
    }
    
    /**
     * Both values must be non-null; for example, an address with a null port gives false.
     */
    public boolean isLogsDownloadable() {
      return (this.httpIPAddress != null) && (this.httpPort != null);
    }

    /**
     * Each entry pairs a property with a controlling property and a value. CDR_DEACTIVATED lists
     * all five settings, CDR_REALTIME lists every one but location, and emailEnabled false lists
     * the three delivery fields.
     */
    private DisabledRule[] disabledRules = {
        
        new DisabledRule("location", "type", TypeEnum.CDR_DEACTIVATED),
        new DisabledRule("emailEnabled", "type", TypeEnum.CDR_DEACTIVATED),
        new DisabledRule("emailAddress", "type", TypeEnum.CDR_DEACTIVATED),
        new DisabledRule("timeToSend", "type", TypeEnum.CDR_DEACTIVATED),
        new DisabledRule("daysToSend", "type", TypeEnum.CDR_DEACTIVATED),
        
        new DisabledRule("emailEnabled", "type", TypeEnum.CDR_REALTIME),
        new DisabledRule("emailAddress", "type", TypeEnum.CDR_REALTIME),
        new DisabledRule("timeToSend", "type", TypeEnum.CDR_REALTIME),
        new DisabledRule("daysToSend", "type", TypeEnum.CDR_REALTIME),
        
        new DisabledRule("emailAddress", "emailEnabled", false),
        new DisabledRule("timeToSend", "emailEnabled", false),
        new DisabledRule("daysToSend", "emailEnabled", false)
    };
    
    @Override
    public DisabledRule[] getDisableRules() {
        return disabledRules;
    }
    
    @Override
    public RulesSource getValidationRules() {
        // A new rule source is built on each call. Neither constraint depends on emailEnabled or
        // type in this code.
        DefaultRulesSource rulesSource = new DefaultRulesSource();
        Rules rules = new Rules(this.getClass());
        rules.add(new NotEmptyConstraint("daysToSend"));
        rules.add(new NotEmptyConstraint("emailAddress"));
        rulesSource.addRules(rules);
        return rulesSource;
    }
    
    @Override
    public Map<String, ComponentFilter> getComponentFilters() {
        Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();
        // A new map is returned on each call, holding one filter, built with 127, for the
        // emailAddress field.
        filters.put("emailAddress", new LimitedDigitTextComponentFilter(127));
        return filters;
    }
    
}
