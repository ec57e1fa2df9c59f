/*
 * Builds the add/edit form for one location of the global dial plan file, registering extra value
 * models, input filters and validation rules in the constructor and laying out six fields in
 * createFormControl. Three inner constraints check that the name, code and FQDN are not already
 * used by another location. They read the stored location list through a communication manager
 * that each one looks up lazily from the Spring application context. Validation therefore sees the
 * locations already saved, not the list passed in to the constructor.
 */
package com.welvotor.ui.view.globalDialPlan;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.DialPlanMode;
import com.welvotor.model.GlobalDialPlanFile;
import com.welvotor.model.GlobalDialPlanFileLocation;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.filter.NumberTextComponentFilter;
import com.welvotor.ui.constraints.AbstractPhoenixConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.view.globalDialPlan.constraint.RestrictedCodeRangeConstraint;
import com.welvotor.ui.view.globalDialPlan.constraint.RestrictedLocationCodeConstraint;

import java.util.List;

import javax.swing.JComponent;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.ConfigurableFormModel;
import org.springframework.binding.form.FormModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.form.binding.BindingFactory;

public class AddEditLocationPage extends PhoenixForm {

	public AddEditLocationPage(FormModel formModel, final int dialPlanMode, GlobalDialPlanFile gdpFile, Boolean editMode) {
		super(formModel);
		// Only modes 3, 4 and 5 add a dialPlanMode value model; for any other value none is added,
		// although createFormControl still lays out a "dialPlanMode" field.
		if (dialPlanMode == 3) {
			FormHelper.addValueModelToFormModel((ConfigurableFormModel) formModel, "dialPlanMode", DialPlanMode.THREE_DIGIT_MODE);
		}
		if (dialPlanMode == 4) {
			FormHelper.addValueModelToFormModel((ConfigurableFormModel) formModel, "dialPlanMode", DialPlanMode.FOUR_DIGIT_MODE);
		}
		if (dialPlanMode == 5) {
			FormHelper.addValueModelToFormModel((ConfigurableFormModel) formModel, "dialPlanMode", DialPlanMode.FIVE_DIGIT_MODE);
		}
		// Exposes the file's locations to the form model; the uniqueness constraints below do not
		// use this model and read the list from the data manager instead.
		FormHelper.addValueModelToFormModel((ConfigurableFormModel) formModel, "locationsList", gdpFile.getLocationsList());
		// Name and FQDN get a filter with a limit of 30, while the port and code fields get
		// number-only filters.
		addComponentFilter("locName",new LimitedDigitTextComponentFilter(30));
		addComponentFilter("FQDN",new LimitedDigitTextComponentFilter(30));
		addComponentFilter("httpPort",new NumberTextComponentFilter());
		addComponentFilter("sipPort",new NumberTextComponentFilter());
		addComponentFilter("code",new NumberTextComponentFilter());
		addValidation(new NotEmptyConstraint("locName"));
		addValidation(new NotEmptyConstraint("FQDN"));
		addValidation(new NotEmptyConstraint("code"));
		addValidation(new NotEmptyConstraint("sipPort"));
		addValidation(new NotEmptyConstraint("httpPort"));
		// The code field ends up with four checks: not empty, restricted code, restricted range
		// and unique.
		addValidation(new RestrictedLocationCodeConstraint("code"));
		addValidation(new RestrictedCodeRangeConstraint("code"));
		addValidation(new UniqueNameConstraint("locName"));
		addValidation(new UniqueCodeConstraint("code"));
		addValidation(new UniqueFQDNConstraint("FQDN"));
	}

	@Override
	protected JComponent createFormControl() {
		final BindingFactory bindingFactory = getBindingFactory();
		// MiG layout constraints: a vertical gap of 10 between rows, fill the available width, and
		// standard dialog insets.
		final MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10,fillx, ins dialog");
		// Fields are added two per row, and each row() call closes the current row, giving three
		// rows.
		builder.add("locName");
		builder.add("code");
		builder.row();
		builder.add("FQDN");
		builder.add("dialPlanMode");
		builder.row();
		builder.add("sipPort");
		builder.add("httpPort");
		builder.row();
		
		return builder.getForm();
	}
    /**
     * Fails when another location in the stored dial plan file already has the entered name.
     */
    public class UniqueNameConstraint extends AbstractPhoenixConstraint{
    	/**
    	 * Null until set through the setter or fetched by the lazy getter.
    	 */
    	private CommunicationManager communicationManager;

    	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
    	public UniqueNameConstraint(String propertyName) {
			super(propertyName);
		}

		/**
		 * On the first call with no manager set, logs a warning, looks up the bean by name and
		 * caches it, so later calls skip the lookup.
		 */
		public CommunicationManager getCommunicationManager() {
			if (communicationManager == null) {
				logger.warn("Communication manager not set attempting to retrieve from app context");
				Application app = Application.instance();
				ApplicationContext ctx = app.getApplicationContext();
				communicationManager = (CommunicationManager)ctx.getBean(COMMUNICATION_MANAGER_NAME);
			}
			return communicationManager;
		}

		public void setCommunicationManager(CommunicationManager communicationManager) {
			this.communicationManager = communicationManager;
		}
		
		/**
		 * The entry whose id matches the edited record is skipped, so a location keeps its own
		 * name on edit. The loop stops at the first clash. An empty list always passes. A null
		 * property value passes here and is left to the not-empty check.
		 */
		protected boolean test(PropertyAccessStrategy accessStrategy) {

			Object propertyValue = accessStrategy.getPropertyValue(this.getPropertyName());
			if (propertyValue == null) {
				return true;
			}
			String value = propertyValue.toString();
			// Id of the record being edited, used to skip that record's own entry in the loop
			// below.
			Integer listid = (Integer)accessStrategy.getPropertyValue("id");
			List<GlobalDialPlanFileLocation> listOfLocations = getCommunicationManager().getDataManager().getDb().getGlobalDialPlanFile().getLocationsList();
			boolean passedTest = true;
			for(GlobalDialPlanFileLocation current : listOfLocations){
				if(listid == current.getId()) {
					passedTest = true;
				} else {
				// Plain String.equals, so the match is exact and case-sensitive: "Paris" does not
				// clash with "paris".
				if(current.getLocName().equals(value)) {
					passedTest = false;
					break;
					}
				}
			}
			return passedTest;
		}
    	
    }
    /**
     * Same pattern as the name check, applied to the location code.
     */
    public class UniqueCodeConstraint extends AbstractPhoenixConstraint{
    	private CommunicationManager communicationManager;

    	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
    	public UniqueCodeConstraint(String propertyName) {
			super(propertyName);
		}

		public CommunicationManager getCommunicationManager() {
			if (communicationManager == null) {
				logger.warn("Communication manager not set attempting to retrieve from app context");
				Application app = Application.instance();
				ApplicationContext ctx = app.getApplicationContext();
				communicationManager = (CommunicationManager)ctx.getBean(COMMUNICATION_MANAGER_NAME);
			}
			return communicationManager;
		}

		public void setCommunicationManager(CommunicationManager communicationManager) {
			this.communicationManager = communicationManager;
		}
		
		protected boolean test(PropertyAccessStrategy accessStrategy) {

			Object propertyValue = accessStrategy.getPropertyValue(this.getPropertyName());
			if (propertyValue == null) {
				return true;
			}
			// Codes are compared as strings, so "012" and "12" count as different codes.
			String value = propertyValue.toString();
			Integer listid = (Integer)accessStrategy.getPropertyValue("id");
			List<GlobalDialPlanFileLocation> listOfLocations = getCommunicationManager().getDataManager().getDb().getGlobalDialPlanFile().getLocationsList();
			boolean passedTest = true;
			for(GlobalDialPlanFileLocation current : listOfLocations){
				if(listid == current.getId()) {
					passedTest = true;
				} else {
				
				// Example: entering "200" fails when a location with a different id already has
				// code "200", while a new code "300" passes.
				if(current.getCode().equals(value)) {
					passedTest = false;
					break;
					}
				}
			}
			return passedTest;
		}
		
    }
    /**
     * Same pattern as the name check, applied to the FQDN.
     */
    public class UniqueFQDNConstraint extends AbstractPhoenixConstraint{
    	private CommunicationManager communicationManager;
    	

    	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
    	public UniqueFQDNConstraint(String propertyName) {
			super(propertyName);
		}

		public CommunicationManager getCommunicationManager() {
			if (communicationManager == null) {
				logger.warn("Communication manager not set attempting to retrieve from app context");
				Application app = Application.instance();
				ApplicationContext ctx = app.getApplicationContext();
				communicationManager = (CommunicationManager)ctx.getBean(COMMUNICATION_MANAGER_NAME);
			}
			return communicationManager;
		}

		public void setCommunicationManager(CommunicationManager communicationManager) {
			this.communicationManager = communicationManager;
		}
		
		protected boolean test(PropertyAccessStrategy accessStrategy) {

			Object propertyValue = accessStrategy.getPropertyValue(this.getPropertyName());
			if (propertyValue == null) {
				return true;
			}
			String value = propertyValue.toString();
			Integer listid = (Integer)accessStrategy.getPropertyValue("id");
			List<GlobalDialPlanFileLocation> listOfLocations = getCommunicationManager().getDataManager().getDb().getGlobalDialPlanFile().getLocationsList();
			boolean passedTest = true;
			for(GlobalDialPlanFileLocation current : listOfLocations){
				if(listid == current.getId()) {
					passedTest = true;
				} else {
				// Exact, case-sensitive match, so host names differing only in letter case are
				// treated as distinct.
				if(current.getFQDN().equals(value)) {
					passedTest = false;
					break;
					}
				}
			}
			return passedTest;
		}
    	
    }
}
