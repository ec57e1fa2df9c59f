/*
 * Shows a dialog with a registration table that can be narrowed to one service provider picked in
 * a combo box below it. The nested form adds a SELECTED_SP value holder to the form model. The
 * combo box writes the chosen provider into that holder. VoIPRegistrationFilter listens to the
 * same holder and, on each change, notifies its observers so the table filter can be applied
 * again. A null selection means all providers. The command is enabled only in the SYSTEM command
 * state.
 */
package com.welvotor.ui.view.voipconfiguration;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.component.renderer.TranslatedTableCellRenderer;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.support.BeanPropertyAccessStrategy;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.rules.constraint.property.PropertyConstraint;

public class ViewRegistrationEntriesCommand extends PhoenixCommand {
    
    protected void doExecuteCommand() {
        AWTEventThreadHelper.showDialogLater(new LoadingDialog("REGISTRATION_STATUS", 415, 300) {

            @Override
            protected ValidatingFormModel createFormModel() {
                return FormModelHelper.createFormModel(getDb());
            }

            @Override
            protected Form createForm() {
                // The form class used here is this file's own static nested class, not the one in
                // the registrar command.
                return new ViewRegistrarEntriesForm(getFormModel());
            }

            @Override
            protected Object[] getCommandGroupMembers() {
                return new AbstractCommand[] { getReloadCommand(),
                        getCancelCommand() };
            }
            
            @Override
            protected String getCancelCommandId() {
                return "Button_Close";
            }
            
            @Override
            public String getReloadCommandId() {
                return "Button_Refresh";
            }
        });
    }

    private static class ViewRegistrarEntriesForm extends PhoenixForm {
        private static final String SELECTED_SP_PROP = "SELECTED_SP";
        
        public ViewRegistrarEntriesForm(final FormModel formModel) {
            super(formModel);
            
            // The holder has to be registered in the constructor, before createFormControl runs.
            // Both the filter constructor and the combo box binding look up SELECTED_SP_PROP, and
            // the holder starts with a null value, meaning no provider is selected.
            FormHelper.addValueModelToFormModel(getFormModel(), SELECTED_SP_PROP, new ValueHolder());
        }

        protected JComponent createFormControl() {
            BindingFactory bindingFactory = getBindingFactory();
            // The outer builder has zero insets and holds two rows: the titled table panel from
            // innerBuilder, then the provider combo box.
            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 0");
            MiGLayoutFormBuilder innerBuilder = new MiGLayoutFormBuilder(bindingFactory);

            Map<String, Object> context = new HashMap<String, Object>();            
            context.put("COLUMNS_PROP", new String[] { "client.digits", "status", "expires" });
            context.put("EDITABLE_PROP", new Boolean[] { false, false, false });
            context.put("FILTER_PROP", new VoIPRegistrationFilter(getFormModel()));
            context.put("CUSTOM_RENDERERS_PROP", new TableCellRenderer[] { null, new TranslatedTableCellRenderer(), null});                        
            // Index 1 refers to the second entry of COLUMNS_PROP, so the status column takes the
            // spare width.
            context.put("MAXIMIZED_COLS_PROP", new Integer[] { 1 });//status column            
            Binding binding = bindingFactory.createBinding(JTable.class, "voIPSys.registration", context);

            innerBuilder.addSingleInScrollPane(binding, "grow");
            innerBuilder.addTitleBorder("REGISTRATION_STATUS");            
            builder.add(innerBuilder.getForm());

            builder.row();

            context = new HashMap<String, Object>();            
            List<Object> spFilterValues = new ArrayList<Object>();
            // The leading null entry is the "all providers" choice; the renderer, built with the
            // "SP_ALL" key, is given that item to draw.
            spFilterValues.add(null);
            // This line assumes "voIPSys.sp" holds a Collection of providers; they follow the null
            // entry in their original order.
            spFilterValues.addAll((Collection)getValue("voIPSys.sp"));
            context.put("selectableItems", spFilterValues);
            // The combo box offers only providers whose active property is TRUE. The override lets
            // the null "all" entry through, which the plain equality test would otherwise reject.
            context.put("filter", new PropertyEqualsConstraint("active", Boolean.TRUE) {
            	public boolean test(Object input) {
            		if(input == null) {
            			return true;
            		}
            		return super.test(input);
            	};
            });
            context.put("renderer", new TranslatedListRenderer("SP_ALL"));            
            binding = bindingFactory.createBinding(JComboBox.class, SELECTED_SP_PROP, context);
            builder.addSingle(binding, "center");

            return builder.getForm();
        }
        
        /**
         * Row filter for the registration table. It also acts as an Observable, so that a change
         * to the selected provider can trigger re-filtering.
         */
        private static class VoIPRegistrationFilter extends Observable implements PropertyConstraint, PropertyChangeListener {
            private final ValueModel selectedSPVM;
            
            public VoIPRegistrationFilter(FormModel formModel) {
                selectedSPVM = formModel.getValueModel(SELECTED_SP_PROP);
                selectedSPVM.addValueChangeListener(this);
            }
            
            @Override
            public boolean test(Object o) {
                // Plain row objects are wrapped in a BeanPropertyAccessStrategy, so both overloads
                // read properties the same way.
                if (o instanceof PropertyAccessStrategy) {
                    return test((PropertyAccessStrategy)o);
                }
                else {
                    return test(new BeanPropertyAccessStrategy(o));
                }
            }

            public boolean test(PropertyAccessStrategy accessStrategy) {
                Object selectedSP = selectedSPVM.getValue();
                
                // A row with no client is rejected before the selection is checked, so it is
                // hidden even when "all" is selected.
                if(accessStrategy.getPropertyValue("client") == null) {
                	return false;
                }
                
                if(selectedSP == null) {
                	return true;
                }
                
                // For example, if provider A is selected, a row is kept only when its
                // client.serviceProvider equals A by equals().
                Object sp = accessStrategy.getPropertyValue("client.serviceProvider");
                return selectedSP.equals(sp);
            }

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // setChanged must come first; without it Observable.notifyObservers does nothing.
                setChanged();
                notifyObservers();
            }

            @Override
            public String getPropertyName() {
                return SELECTED_SP_PROP;
            }

            public boolean isCompoundRule() {
                return false;
            }

            @Override
            public boolean isDependentOn(String propertyName) {
                // Only a change to the selected provider makes this constraint's result change.
                return SELECTED_SP_PROP.equals(propertyName);
            }
        }
    }

	@Override
	public boolean isEnabled(CommandState newState) {
		// Only the SYSTEM state enables this command.
		switch (newState) {
		case SYSTEM:
			return true;
		default:
			return false;
		}
	}
}
