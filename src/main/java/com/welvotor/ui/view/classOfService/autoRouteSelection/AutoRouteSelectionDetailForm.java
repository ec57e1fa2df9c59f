/*
 * Edits one auto-route selection entry: its leading digits, an action picked from the root form's
 * hunt groups plus a block-calls target, two carrier code/time pairs with a runAlways flag, and
 * the classes of service the entry applies to. The constructor sets up disable rules, input
 * filters and validations, and createFormControl stacks three sub-panels built by the
 * create*Control methods. setFormObject gives a new entry a default action, and preCommit clears
 * the action when no leading digits were entered. Configuration data comes through getDb, which
 * fetches the communication manager bean from the application context the first time it is needed.
 */
package com.welvotor.ui.view.classOfService.autoRouteSelection;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.model.ClassOfServiceEntry;
import com.welvotor.model.ClassOfServiceRoutingEntryAction;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.Targetable;
import com.welvotor.ui.binding.JSpinnerTimeBinding;
import com.welvotor.ui.component.filter.CustomCharTextComponentFilter;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.TextValueCheckBoxListRenderer;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.AbstractPhoenixConstraint;
import com.welvotor.ui.constraints.IfThenConstraint;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.phoenix.constraints.UniqueValueConstraint;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixDetailForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AutoRouteSelectionDetailForm extends PhoenixDetailForm {
    /**
     * Filled lazily by getCommunicationManager or set from outside; getDataManager and getDb both
     * depend on it.
     */
    private CommunicationManager communicationManager;
    
    /** Name of the communication manager bean */
    private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
    
    public AutoRouteSelectionDetailForm(final HierarchicalFormModel parentFormModel,
                                final ValueModel childFormObjectHolder,
                                final ObservableList masterList) {
        super(parentFormModel, "AutoRouteSelectionDetailForm", childFormObjectHolder, masterList);
        
        FormModel rootFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
        // Registers the sibling entry list from the root form model under the same path that the
        // UniqueValueConstraint below names, so that check has this form's sibling entries to
        // compare against.
        FormHelper.addValueModelFromFormModel(getFormModel(), rootFormModel, "classOfService.routing.entries");
        // Each rule pairs a field with a property and a value; these five tie the carrier fields
        // and runAlways to the action being the block-calls target.
        Object blockcalls = ClassOfServiceRoutingEntryAction.BLOCKCALLS_TARGET;
        addDisableRule("carrier[0].code", "action",blockcalls);    //Block calls
        addDisableRule("carrier[0].time", "action",blockcalls );
        addDisableRule("carrier[1].code", "action",blockcalls );
        addDisableRule("carrier[1].time", "action",blockcalls );
        addDisableRule("runAlways", "action",blockcalls );
        
        // These rules tie the first carrier's time and the whole second carrier to runAlways being
        // false; carrier[0].code has no such rule.
        addDisableRule("carrier[0].time", "runAlways", Boolean.FALSE);
        addDisableRule("carrier[1].code", "runAlways", Boolean.FALSE);
        addDisableRule("carrier[1].time", "runAlways", Boolean.FALSE);
        /* Accept only digits and * */
        addComponentFilter("leadingDigits", new CustomCharTextComponentFilter(new char[] {'0','1','2','3','4','5','6','7','8','9','*'}));
        /* Limit the string to 11 digits */
        addComponentFilter("leadingDigits", new LimitedDigitTextComponentFilter(11));
        
        /* Accept only 0-9, *, #, comma and w */
        addComponentFilter("carrier[0].code", new CustomCharTextComponentFilter(new char[] {'0','1','2','3','4','5','6','7','8','9','*','#',',','w'}));
        /* Limit the string to 24 digits */
        addComponentFilter("carrier[0].code", new LimitedDigitTextComponentFilter(24));
        
        /* Accept only 0-9, *, #, comma and w */
        addComponentFilter("carrier[1].code", new CustomCharTextComponentFilter(new char[] {'0','1','2','3','4','5','6','7','8','9','*','#',',','w'}));
        /* Limit the string to 24 digits */
        addComponentFilter("carrier[1].code", new LimitedDigitTextComponentFilter(24));
        
        // The second carrier code must always be filled in.
        addValidation(new NotEmptyConstraint("carrier[1].code"));
        // Uniqueness of the leadingDigits and action pair across the routing entries is checked
        // only when leading digits are present, with "id" passed as the identity property.
        addValidation(new IfThenConstraint(
                        new NotEmptyConstraint("leadingDigits"),
                        new UniqueValueConstraint(new String[] {
                                "leadingDigits", "action" }, "classOfService.routing.entries", "id")));
        
        // Blocks rules that would block emergency numbers; see EMSRestrictedConstraint.
        addValidation(new EMSRestrictedConstraint("leadingDigits"));
    }
    
    @Override
    protected JComponent createFormControl() {
        // Details, carrier codes and applicable classes of service are stacked in three rows, each
        // stretched horizontally.
        final MiGLayoutBuilder builder = new MiGLayoutBuilder("gap 10");
        
        builder.add(createDetailsControl(), "growx");
        builder.row();
        builder.add(createCarrierCodeControl(), "growx");
        builder.row();
        builder.add(createApplicableCOSControl(), "growx");
        
        builder.addTitleBorder("AutoRouteSelectionDetailForm.DetailsPanel.label");
        
        return builder.getPanel();
    }
    
    /**
     * Creates the controls for the leading digits and the routing action
     */
    @SuppressWarnings("unchecked")
    protected JComponent createDetailsControl() {
        SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 5");
        Binding binding;

        builder.add("leadingDigits", "w 120");
        builder.row();
        
        Map<String, Object> context = new HashMap<>();
        // Offers hunt groups followed by the block-calls target; the filter keeps only items whose
        // targetActive property equals true.
        context.put("selectableItems", getActionsList());
        context.put("renderer", new TranslatedListRenderer());
        context.put("filter", new PropertyEqualsConstraint("targetActive", Boolean.TRUE));
        
        binding = bindingFactory.createBinding(JComboBox.class, "action", context);
        builder.add(binding);

        return builder.getForm();
    }
    
    /**
     * Creates the controls for the carrier codes and times
     */
    @SuppressWarnings("unchecked")
    protected JComponent createCarrierCodeControl() {
        SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");

        Binding binding;

        builder.add("carrier[0].code");
        builder.row();
        // Times use a spinner binding instead of the factory; the "sg time" size group gives both
        // time spinners the same size.
        binding = new JSpinnerTimeBinding(getFormModel(), "carrier[0].time");
        builder.add( binding, "sg time" );

        builder.row();

        
        
        // The runAlways checkbox shares its cell ("split 2") with the following carrier[1].code
        // field.
        binding = bindingFactory.createBinding("runAlways");
        builder.addSingle(binding, "split 2");

        builder.add("carrier[1].code");
        builder.row();
        binding = new JSpinnerTimeBinding(getFormModel(), "carrier[1].time");
        builder.add(binding, "sg time");

        builder.addHelpBorder("AutoRouteSelectionDetailForm.CarrierCodePanel.label", "Help_ARS_CarrierCode");
        
        return builder.getForm();
    }
    
    /**
     * Creates the control listing the classes of service this entry applies to
     */
    @SuppressWarnings("unchecked")
    protected JComponent createApplicableCOSControl() {
        SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
        Map<String, Object> context = new HashMap<>();
        
        // Every class of service entry from the configuration database is offered, and the bound
        // cosAccess value holds the checked ones.
        context.put("selectableItems", getDb().getClassOfService().getEntries());
        
        TranslatedCOSCheckBoxListRender renderer = new TranslatedCOSCheckBoxListRender();
        renderer.setMargin(3,6,12,0);
        context.put("renderer", renderer);
        // Toggle selection with mouse-motion selection off, and cosAccess values are kept even if
        // they are missing from the list.
        context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
        context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
        context.put("ALLOW_VALUES_NOT_IN_LIST_KEY", Boolean.TRUE);

        Binding binding = bindingFactory.createBinding(JList.class, "cosAccess", context );
        
        // Cast to JList to change its layout: with vertical wrap and 5 visible rows, items fill
        // columns of five, so 12 entries show as three columns.
        JList list = (JList)binding.getControl();
        
        list.setLayoutOrientation(JList.VERTICAL_WRAP);
        list.setVisibleRowCount(5);
        
        builder.addSingle(binding, "spany 2, growx");
        builder.addHelpBorder("AutoRouteSelectionDetailForm.applicableCOSPanel.label", "Help_ARS_AppicableCOS");
        
        return builder.getForm();
    }
    
    @Override
    public void setFormObject(Object formObject) {
        // The super call comes first so the "action" value model already reflects the new object.
        super.setFormObject(formObject);
        
        /*
         * Ensure that the value model for a newly added entry points to one of the valid targets by default.
         */
        ValueModel actionVM = getFormModel().getValueModel("action");
        Targetable action = (Targetable)actionVM.getValue();
        // Only an empty action is replaced, with the first active target in getActionsList order,
        // so hunt groups win over block calls; if none is active the action stays null.
        if( action == null ) {
            for( Iterator iterator = getActionsList().iterator(); iterator.hasNext(); ) {
                Targetable t = (Targetable)iterator.next();
                if( t.isTargetActive() ) {
                    actionVM.setValue(t);
                    break;
                }
            }
        }
    }
    
    @Override
    public void preCommit(FormModel formModel) { 
        super.preCommit(formModel);
        
        String digits = (String)formModel.getValueModel("leadingDigits").getValue();
        // An entry with null or empty leading digits is saved without an action; the master table
        // likewise shows a blank action for such rows.
        if( digits == null || digits.length() == 0 ) {
            formModel.getValueModel("action").setValue(null);
        }
    }
    
    /**
     * Builds a new list on each call from the root form's hunt groups, with the block-calls target
     * always appended last.
     */
    private List<Targetable> getActionsList() {
        FormModel rootFormModel = PhoenixFormHelper.getRootFormModel(getFormModel());
        ValueModel hgList = rootFormModel.getValueModel("huntGroups.huntGroup");
        
        List<Targetable> targets = new ArrayList<>();
        targets.addAll((Collection<Targetable>)hgList.getValue());
        targets.add(ClassOfServiceRoutingEntryAction.BLOCKCALLS_TARGET);
        
        return targets;
    }
    
    /**
     * Check-box list renderer that labels class of service entries with their id and translated
     * name and greys out inactive ones.
     */
    public class TranslatedCOSCheckBoxListRender extends TextValueCheckBoxListRenderer {
        private MessageSourceAccessor messageSource;
        private final String nullKey;
        
        public TranslatedCOSCheckBoxListRender() {
            this(null);
        }
        
        public TranslatedCOSCheckBoxListRender(String nullKey) {
            messageSource = (MessageSourceAccessor) ApplicationServicesLocator
                            .services().getService(MessageSourceAccessor.class);
            this.nullKey = nullKey;
        }
        
        @Override
        protected String getTextValue(Object value) {
            try {
                // nullKey is null with the default constructor, so a null value then falls to the
                // last branch and is looked up by the code "null".
                if (value == null && nullKey != null) {
                    return messageSource.getMessage(nullKey);
                }
                else if (value instanceof MessageSourceResolvable) {
                    // Assumes every MessageSourceResolvable passed here is a ClassOfServiceEntry;
                    // id 3 with label "Sales" gives "3 - Sales", an empty label gives just "3".
                    ClassOfServiceEntry cos = (ClassOfServiceEntry)value;
                    String label = messageSource.getMessage((MessageSourceResolvable) value);
                    if( label.isEmpty() ) {
                        label = "" + cos.getId();
                    } else {
                        label = "" + cos.getId() + " - " + label;
                    }
                    return label;
                }
                else {
                    // Any other value is treated as a message code.
                    return messageSource.getMessage(String.valueOf(value));
                }
            }
            catch (NoSuchMessageException e) {
                // A missing message falls back to the value's own string form.
                return String.valueOf(value);
            }
        }
        
        
        @Override
        public Component getListCellRendererComponent(final JList list, final Object value,
                        final int index, final boolean isSelected, final boolean cellHasFocus) {
            setText(getTextValue(value));
            
            // An inactive entry is disabled and drawn unchecked even if the list has it selected.
            if( value != null ) {
                boolean active = ((ClassOfServiceEntry)value).isActive();

                setEnabled(active);
                if (!active) {
                    setSelected(false);
                } else {                
                    setSelected(isSelected);
                }
            }
            return this;
        }
        
    }
    /**
     * Fails when the action is the block-calls target and the leading digits begin with any of the
     * comma-separated emergency numbers of the country settings.
     */
    private class EMSRestrictedConstraint extends AbstractPhoenixConstraint {
        private Object[] args = new Object[0];
        
        public EMSRestrictedConstraint(final String propertyName) {
            super(propertyName);
        }
        
        public Object[] getTypeArgs() {
            return args;
        }
        
        @Override
        protected boolean test(final PropertyAccessStrategy domainObjectAccessStrategy) {
            boolean testResult = true;
            FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(AutoRouteSelectionDetailForm.this.getFormModel());
            // For example "112, 911" with digits "9115": the entry " 911" is trimmed to "911",
            // matches, and the test fails.
            String emergString = (String)parentFormModel.getValueModel("countryInfo.countryCode.countryEmergenceNum").getValue();
            String [] emergNums = emergString.split(",");
            String digits = (String)AutoRouteSelectionDetailForm.this.getValueModel("leadingDigits").getValue();
            
            Object action = AutoRouteSelectionDetailForm.this.getValueModel("action").getValue();
            // Compared by identity against the shared block-calls constant, the same object
            // getActionsList adds.
            if(action ==  ClassOfServiceRoutingEntryAction.BLOCKCALLS_TARGET) {
            
                for( String emergNum : emergNums  ) {
                    emergNum = emergNum.trim();
                    
                    if(digits != null && digits.length() > 0 && digits.startsWith(emergNum)) {
                        testResult = false;
                        // The whole emergency number string is kept as the message argument
                        // returned by getTypeArgs.
                        args = new Object[] { emergString };
                        break;
                    }
               
                }
            }
                
            return testResult;
        }
    }
    
    /**
     * Get the resource controller for all communication.
     *
     * @return a concrete implementation of the resource controller
     */
    public CommunicationManager getCommunicationManager() {
        // Looked up by bean name only once; the result is cached in the field for later calls.
        if (communicationManager == null) {
            logger.warn("Communication manager not set attempting to retrieve from app context");
            Application app = Application.instance();
            ApplicationContext ctx = app.getApplicationContext();
            communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
        }
        
        return communicationManager;
    }
    
    /**
     * Sets the communication manager.
     *
     * @param manager communication manager to use within the application.
     */
    public void setCommunicationManager(final CommunicationManager manager) {
        
        this.communicationManager = manager;
    }
    
    /**
     * Both accessors go through getCommunicationManager and so can trigger its bean lookup.
     */
    public DataManager getDataManager() {
         return getCommunicationManager().getDataManager();
    }
    
    public ConfigurationDb getDb() {
         return getDataManager().getDb();
    }
}
