/*
 * Holds the settings of one auto call-back entry, identified by an entry index and a box id, and
 * gives the detail form disable rules, validation rules and input filters for its fields. The
 * loader fills the fields, then hands every entry the same list of all trigger lines and the same
 * list of sibling entries. getTriggerLines narrows the shared trigger lines to the choices for
 * this entry's combo box, and the validation rules check password and trigger line against the
 * sibling list.
 */
package com.welvotor.phoenix.autocallback;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.common.model.HuntGroupOptions;
import com.welvotor.phoenix.common.ui.filters.AndTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilter;
import com.welvotor.phoenix.common.ui.filters.ComponentFilterProvider;
import com.welvotor.phoenix.common.ui.filters.CustomCharTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.common.ui.filters.LimitedValueNumberTextComponentFilter;
import com.welvotor.phoenix.constraints.IfThenConstraint;
import com.welvotor.phoenix.constraints.NotEmptyConstraint;
import com.welvotor.phoenix.constraints.StringLengthConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;
import com.welvotor.phoenix.model.DisableRulesProvider;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.factory.Constraints;
import org.springframework.rules.support.DefaultRulesSource;

public class AutoCallBack implements DisableRulesProvider, ComponentFilterProvider, ValidationRulesProvider
{
	private boolean active = false;
	private String label = "";
	private boolean allowCallbridge = false;
	private boolean useAnnouncement = false;
	private String number = "";
	private boolean usePrefix = false;
	private String prefix = "";
	private boolean usePassword = false;
	private String password = "";
	private TriggerLine triggerLine;
	private HuntGroupOptions huntGroupOptions = new HuntGroupOptions();

	/**
	 * Written only by the two-argument constructor. The loader passes the entry index, 1 to
	 * MAX_AUTO_CALL_BACK, as id and the box id as boxId, and both fill the database paths when
	 * saving.
	 */
	@SuppressWarnings("unused")
	private int id;
	@SuppressWarnings("unused")
	private int boxId;


	//TODO: Do both setTriggerLines and allTriggerLines do the same things?
	private List<TriggerLine> allTriggerLines = new ArrayList<TriggerLine>();
	/**
	 * Held weakly, so getAutoCallBackList returns null until setAutoCallBackList runs, and again
	 * once nothing else keeps the list alive. The loader also hands that list to the holder's
	 * setList.
	 */
	private WeakReference<List<AutoCallBack>> autoCallBackList = new WeakReference<List<AutoCallBack>>(null);

	public AutoCallBack()
	{
	}

	public AutoCallBack(int id, int boxId)
	{
		this.id = id;
		this.boxId = boxId;
	}

	public int getId()
	{
		return id;
	}

	public int getBoxId()
	{
		return boxId;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public boolean isAllowCallbridge()
	{
		return allowCallbridge;
	}

	public void setAllowCallbridge(boolean allowCallbridge)
	{
		this.allowCallbridge = allowCallbridge;
	}

	public boolean isUseAnnouncement()
	{
		return useAnnouncement;
	}

	public void setUseAnnouncement(boolean useAnnouncement)
	{
		this.useAnnouncement = useAnnouncement;
	}

	public String getNumber()
	{
		return number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public boolean isUsePrefix()
	{
		return usePrefix;
	}

	public void setUsePrefix(boolean usePrefix)
	{
		this.usePrefix = usePrefix;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public boolean isUsePassword()
	{
		return usePassword;
	}

	public void setUsePassword(boolean usePassword)
	{
		this.usePassword = usePassword;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public TriggerLine getTriggerLine()
	{
		return triggerLine;
	}

	public void setTriggerLine(TriggerLine triggerLine)
	{
		this.triggerLine = triggerLine;
	}

	public HuntGroupOptions getHuntGroupOptions()
	{
		return huntGroupOptions;
	}

	public void setHuntGroupOptions(HuntGroupOptions huntGroupOptions)
	{
		this.huntGroupOptions = huntGroupOptions;
	}

	public void setTriggerLines(List<TriggerLine> triggerLines)
	{
		// No-op: the trigger lines are derived from allTriggerLines
	}

	/**
	 * Builds a fresh list on every call, keeping the lines from allTriggerLines that are active
	 * and sit on this entry's box. For example, with lines from boxes 1 and 2, an entry on box 2
	 * sees only box 2's active lines, in the shared list's order.
	 */
	public List<TriggerLine> getTriggerLines()
	{
		List<TriggerLine> result = new ArrayList<TriggerLine>();
		for (TriggerLine line: allTriggerLines)
		{
			if (line.isActive() && (line.getBoxId() == getBoxId())){
				result.add(line);
			}
		}
		// With no matching line, the list holds just the current triggerLine, even when that is
		// null, so the bound combo box still offers the selected value.
		if (result.isEmpty()){
			result.add(getTriggerLine());
		}
		return result;
	}

	public void setAllTriggerLines(List<TriggerLine> allTriggerLines)
	{
		this.allTriggerLines = allTriggerLines;
	}

	public List<AutoCallBack> getAutoCallBackList()
	{
		return autoCallBackList.get();
	}

	public void setAutoCallBackList(List<AutoCallBack> autoCallBackList)
	{
		this.autoCallBackList = new WeakReference<List<AutoCallBack>>(autoCallBackList);
	}

	/**
	 * Each rule pairs a field with the property it depends on and the value false. Prefix and
	 * password depend on their own checkboxes, and each listed field also depends on active;
	 * huntGroupOptions gets its own rule in the detail form.
	 */
	DisabledRule[] disabledRules =

	{new DisabledRule("prefix", "usePrefix", false)

	,new DisabledRule("password", "usePassword", false)

		//Disabled Groups
	,new DisabledRule("label","active",false)
	,new DisabledRule("allowCallbridge","active",false)
	,new DisabledRule("useAnnouncement","active",false)
	,new DisabledRule("number","active",false)
	,new DisabledRule("usePrefix","active",false)
	,new DisabledRule("prefix","active",false)
	,new DisabledRule("usePassword","active",false)
	,new DisabledRule("password","active",false)
	,new DisabledRule("triggerLine","active",false)

	};

	@Override
	public DisabledRule[] getDisableRules()
	{
		return this.disabledRules;
	}


	/**
	 * Builds a new rule set on each call. The content rules apply only while active is true, so an
	 * inactive entry may keep an empty number. A password must be 4 to 8 characters only when
	 * usePassword is also true, and a prefix must be non-empty only when usePrefix is true.
	 */
	@Override
	public RulesSource getValidationRules()
	{
		DefaultRulesSource source = new DefaultRulesSource();
		Rules activeAutoCallBacksRules = new Rules(getClass());
		Constraints c = Constraints.instance();
		activeAutoCallBacksRules.add(new IfThenConstraint(c.eq("active", true), new NotEmptyConstraint("number")));
		activeAutoCallBacksRules.add(new IfThenConstraint(c.eq("active", true), new IfThenConstraint(c.eq("usePrefix", true), new NotEmptyConstraint("prefix"))));
		activeAutoCallBacksRules.add(new IfThenConstraint(c.eq("active", true), new IfThenConstraint(c.eq("usePassword", true), new StringLengthConstraint("password", 4, 8))));
		// Password and trigger line are checked for uniqueness against the entries named by the
		// autoCallBackList property, with id as the identifying property and active as the
		// condition.
		activeAutoCallBacksRules.add(new UniqueValueConstraint("password", "autoCallBackList", "id", c.eq("active", true)));
		activeAutoCallBacksRules.add(new UniqueValueConstraint("triggerLine", "autoCallBackList", "id", c.eq("active", true)));

		source.addRules(activeAutoCallBacksRules);
		return source;
	}

	@Override
	public Map<String, ComponentFilter> getComponentFilters() {
		Map<String, ComponentFilter> filters = new HashMap<String, ComponentFilter>();

		// Password input is limited to numbers from 0 to 99999999, at most eight digits, which
		// matches the upper bound of the length rule.
		filters.put("password", new LimitedValueNumberTextComponentFilter(0, 99999999));
		// Prefix and number accept only digits, comma, w, dash, star and hash, combined with the
		// 24 limit filter. Label gets the same 24 limit filter with no character set.
		filters.put("prefix", new AndTextComponentFilter(new CustomCharTextComponentFilter(new char[] {',', 'w', '-', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '*', '#'}), new LimitedDigitTextComponentFilter(24)));
		filters.put("number", new AndTextComponentFilter(new CustomCharTextComponentFilter(new char[] {',', 'w', '-', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '*', '#'}), new LimitedDigitTextComponentFilter(24)));
		filters.put("label", new LimitedDigitTextComponentFilter(24));

		return filters;
	}

}
