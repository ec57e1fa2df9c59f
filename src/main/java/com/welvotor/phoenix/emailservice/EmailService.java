/*
 * Bean model for the email service settings: POP and SMTP servers, credentials, ports, the logon
 * mode and a list of Email entries, with property-change events from ChangeSupportModel. Three
 * boolean flags, logonRequired, smtpAuth and pop3Auth, encode the outgoing logon mode.
 * getServerReqLogon reads the mode from them, and setServerReqLogon writes all three at once. The
 * model also supplies a disable rule, a validation rule for the dedicated address, and text
 * filters for fixed fields and for email address rows 1 to 255.
 */
package com.welvotor.phoenix.emailservice;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.model.Email;
import com.welvotor.phoenix.common.model.Interval;
import com.welvotor.phoenix.common.ui.filters.AndTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.EmailTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.constraints.EmailAddressConstraint;
import com.welvotor.phoenix.constraints.IfNotEmptyConstraint;
import com.welvotor.phoenix.model.ChangeSupportModel;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.support.DefaultRulesSource;

/**
 * <p>Represents the entirety of email service configuration - From incoming
 * mail server settings to email user email addresses, labels etc..
 */
public class EmailService extends ChangeSupportModel implements DisableRulesProvider, ValidationRulesProvider, ComponentFilterProvider {

	/**
	 * Key template for per-row filters; formatting 3 and emailAddress gives
	 * emailAddresses[3].emailAddress.
	 */
	private static final MessageFormat EMAIL_FIELD = new MessageFormat("emailAddresses[{0}].{1}");

	private String dedicatedEmailAddress;
	private boolean deleteSaveEnabled;
	private boolean deleteUnrecognized;
	/**
	 * A single rule shared by all instances, passing serverPOP, deleteSaveEnabled and false to
	 * DisabledRule. getDisableRules returns this same array.
	 */
	private static final DisabledRule[] disabledRules = { new DisabledRule("serverPOP", "deleteSaveEnabled", false) };
	/**
	 * Starts as an empty list, so getEmailAddresses returns null only after setEmailAddresses is
	 * given null.
	 */
	private List<Email> emailAddresses = new ArrayList<Email>();
	private String outSMTP;
	private String passwordPOP;
	private String passwordSMTP;
	private String portPOP;
	private String portSMTP;
	private String replyAddress;
	private Interval requestInterval;

	private String serverPOP;
	private String usernamePOP;
	private String usernameSMTP;
	private boolean logonRequired;
	private boolean pop3Auth;
	private boolean smtpAuth;

	public String getDedicatedEmailAddress()
	{
		return dedicatedEmailAddress;
	}

	public DisabledRule[] getDisableRules()
	{
		return disabledRules;
	}

	public List<Email> getEmailAddresses()
	{
	    return emailAddresses;
	}

	public String getOutSMTP()
	{
	    return outSMTP;
	}

	public String getPasswordPOP()
	{
	    return passwordPOP;
	}

	public String getPasswordSMTP()
	{
	    return passwordSMTP;
	}

	public String getPortPOP()
	{
	    return portPOP;
	}

	public String getPortSMTP()
	{
	    return portSMTP;
	}

	public String getReplyAddress()
	{
	    return replyAddress;
	}

	public Interval getRequestInterval()
	{
	    return requestInterval;
	}

	public String getServerPOP()
	{
	    return serverPOP;
	}

	public SmtpLogonRequired getServerReqLogon()
	{
		// The flags are read in order. logonRequired false gives NO_SERVER_AUTH_REQ whatever the
		// others hold. Otherwise smtpAuth true gives SMTP_LOGON_INFO, and anything else gives
		// IN_MAIL_SERVER, so pop3Auth is never consulted.
		if(!logonRequired)
		{
			return SmtpLogonRequired.NO_SERVER_AUTH_REQ;
		}

		if(smtpAuth)
		{
			return SmtpLogonRequired.SMTP_LOGON_INFO;
		}

		return SmtpLogonRequired.IN_MAIL_SERVER;
	}

	public String getUsernamePOP()
	{
	    return usernamePOP;
	}

	public String getUsernameSMTP()
	{
	    return usernameSMTP;
	}

	public boolean isDeleteSaveEnabled()
	{
	    return deleteSaveEnabled;
	}

	public boolean isDeleteUnrecognized()
	{
	    return deleteUnrecognized;
	}

	public boolean isLogonRequired()
	{
	    return logonRequired;
	}

	public boolean isPop3Auth()
	{
	    return pop3Auth;
	}

	public boolean isSmtpAuth()
	{
	    return smtpAuth;
	}

	public void setDedicatedEmailAddress(String dedicatedEmailAddress)
	{
	    this.dedicatedEmailAddress = dedicatedEmailAddress;
	}

	public void setDeleteSaveEnabled(boolean deleteSaveEnabled)
	{
	    this.deleteSaveEnabled = deleteSaveEnabled;
	}

	public void setDeleteUnrecognized(boolean deleteUnrecognized)
	{
	    this.deleteUnrecognized = deleteUnrecognized;
	}

	public void setEmailAddresses(List<Email> emailAddresses)
	{
	    this.emailAddresses = emailAddresses;
	}

	public void setLogonRequired(boolean logonRequired)
	{
	    this.logonRequired = logonRequired;
	    // The event carries the negated new value as its old value.
	    firePropertyChange("logonRequired", !logonRequired, logonRequired);
	}

	public void setOutSMTP(String outSMTP)
	{
	    this.outSMTP = outSMTP;
	}

	public void setPasswordPOP(String passwordPOP)
	{
	    this.passwordPOP = passwordPOP;
	}

	public void setPasswordSMTP(String passwordSMTP)
	{
	    this.passwordSMTP = passwordSMTP;
	}

	public void setPop3Auth(boolean pop3Auth)
	{
	    this.pop3Auth = pop3Auth;
	    // Also fires an smtpAuth event whose new value is the inverse of pop3Auth, while only the
	    // pop3Auth field is assigned here.
	    firePropertyChange("pop3Auth", !pop3Auth, pop3Auth);
	    firePropertyChange("smtpAuth", pop3Auth, !pop3Auth);
	}

	public void setPortPOP(String portPOP)
	{
	    this.portPOP = portPOP;
	}

	public void setPortSMTP(String portSMTP)
	{
	    this.portSMTP = portSMTP;
	}

	public void setReplyAddress(String replyAddress)
	{
	    this.replyAddress = replyAddress;
	}

	public void setRequestInterval(Interval requestInterval)
	{
	    this.requestInterval = requestInterval;
	}

	public void setServerPOP(String serverPOP)
	{
	    this.serverPOP = serverPOP;
	}

	/**
	 * Sets the logon flags that correspond to the given server logon mode.
	 * @param serverReqLogon logon mode of the outgoing server
	 */
	public void setServerReqLogon(SmtpLogonRequired serverReqLogon)
	{
		// Switching on a null mode throws NullPointerException. Each mode sets all three flags, so
		// getServerReqLogon afterwards returns the same mode. For example, IN_MAIL_SERVER sets
		// logonRequired true and smtpAuth false, which reads back as IN_MAIL_SERVER.
		switch(serverReqLogon)
		{
			case NO_SERVER_AUTH_REQ:
				smtpAuth = false;
				pop3Auth = false;
				logonRequired = false;
				break;
			case SMTP_LOGON_INFO:
				smtpAuth = true;
				pop3Auth = false;
				logonRequired = true;
				break;
			case IN_MAIL_SERVER:
				smtpAuth = false;
				pop3Auth = true;
				logonRequired = true;
				break;
		}

		// A single serverReqLogon event with a null old value is fired; the three flag changes
		// fire no events of their own.
		firePropertyChange("serverReqLogon", null, serverReqLogon);
	}

	public void setSmtpAuth(boolean smtpAuth)
	{
	    this.smtpAuth = smtpAuth;
	    firePropertyChange("smtpAuth", !smtpAuth, smtpAuth);
	    // Also fires a pop3Auth event whose new value is the inverse of smtpAuth, while only the
	    // smtpAuth field is assigned here.
	    firePropertyChange("pop3Auth", smtpAuth, !smtpAuth);
	}

	public void setUsernamePOP(String usernamePOP)
	{
	    this.usernamePOP = usernamePOP;
	}

	public void setUsernameSMTP(String usernameSMTP)
	{
	    this.usernameSMTP = usernameSMTP;
	}

    @Override
    public RulesSource getValidationRules()
    {
        DefaultRulesSource source = new DefaultRulesSource();
        Rules rules = new Rules(this.getClass());

        // The address check on dedicatedEmailAddress, with 127 passed as its limit, is wrapped in
        // IfNotEmptyConstraint.
        rules.add(
            new IfNotEmptyConstraint(
                new EmailAddressConstraint("dedicatedEmailAddress", 127)
           )
        );

        source.addRules(rules);

        return source;
    }

    @Override
    public Map<String, ComponentFilter> getComponentFilters()
    {
        // Keys are property paths. The dedicated address gets an email filter combined with a
        // limit of 127, the server names a limit of 127, and the four credentials a limit of 31.
        Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();

        filters.put(
            "dedicatedEmailAddress",
            new AndTextComponentFilter(new EmailTextComponentFilter(), new LimitedDigitTextComponentFilter(127))
        );

        filters.put("serverPOP", new LimitedDigitTextComponentFilter(127));
        filters.put("outSMTP", new LimitedDigitTextComponentFilter(127));

        filters.put("usernameSMTP", new LimitedDigitTextComponentFilter(31));
        filters.put("passwordSMTP", new LimitedDigitTextComponentFilter(31));
        filters.put("usernamePOP", new LimitedDigitTextComponentFilter(31));
        filters.put("passwordPOP", new LimitedDigitTextComponentFilter(31));

        // filters for the fields of each email address row
        for(int ix = 1; ix < 256; ix ++)
        {
            // Rows 1 to 255 each get two keys, such as emailAddresses[1].emailAddress and
            // emailAddresses[1].label. That gives 510 row filters beside the seven fixed ones;
            // index 0 and rows above 255 get none.
            filters.put(
                EMAIL_FIELD.format(new Object[]{ ix, "emailAddress" } ),
                new AndTextComponentFilter(new EmailTextComponentFilter(), new LimitedDigitTextComponentFilter(127))
            );

            filters.put(
                EMAIL_FIELD.format(new Object[]{ ix, "label" } ),
                new LimitedDigitTextComponentFilter(127)
            );
        }

        return filters;
    }
}
