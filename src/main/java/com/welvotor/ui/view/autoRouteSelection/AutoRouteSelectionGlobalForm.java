/*
 * Builds the global auto route selection settings: a combo for ars.system.IDT and a button for
 * editing hunt group access, both disabled while ars.system.enabled is false. The button comes
 * from an EditHuntGroupAccessCommand given this form's model and the huntGroupAccess and
 * hg80EnforceRules property paths.
 */
package com.welvotor.ui.view.autoRouteSelection;

import com.welvotor.ui.commands.EditHuntGroupAccessCommand;
import com.welvotor.ui.component.renderer.MillisecondsRenderer;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class AutoRouteSelectionGlobalForm extends PhoenixForm {
	public AutoRouteSelectionGlobalForm(FormModel formModel) {
		super(formModel);
		addDisableRule("ars.system.IDT", "ars.system.enabled", false);
	}
	
	@Override
	protected JComponent createFormControl() {
    		final ComponentFactory componentFactory = getComponentFactory();
            final BindingFactory bindingFactory = getBindingFactory();
    		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");

    		builder.add(componentFactory.createLabel("AutoRouteSelectionMasterForm.SettingsMaxTime.label"), "span");
    		builder.row();
    		
            Map<String,Object> context = new HashMap<String,Object>();
            // Sixteen choices from 3000 to 18000 in steps of 1000, held as Long values, which the
            // renderer formats for display.
            Long[] options = new Long[]{ 3000L, 4000L, 5000L, 6000L,  7000L,  8000L,  9000L,
                        				10000L, 11000L, 12000L, 13000L, 14000L, 15000L, 16000L, 17000L, 18000L};
            context.put("selectableItems", options);
            context.put("renderer", new MillisecondsRenderer(false, true));
    		Binding binding =
    			bindingFactory.createBinding(JComboBox.class, "ars.system.IDT", context);
    		builder.add(binding);
    		
    		builder.row();
    		
    		AbstractCommand editHGAccessCommand = new EditHuntGroupAccessCommand("Button_ARS_ARSHuntGroups",
                                                                        "ARSEditHuntGroupOptionForm", 
                                                                        getFormModel(), 
                                                                        "ars.system.huntGroupAccess",
                                                                        "ars.system.hg80EnforceRules");
            
            // The command is configured through the command configurer before createButton, so the
            // button is made from the configured command.
            getCommandConfigurer().configure(editHGAccessCommand);
    		AbstractButton editButton = editHGAccessCommand.createButton();
    		// This overload attaches the rule to the button component itself, since the button has
    		// no property of its own in the form model.
    		this.addDisableRule("ars.system.enabled", false, editButton);
    		builder.add(editButton, "w button");
    		
            builder.addHelpBorder("AutoRouteSelectionMasterForm.SettingsPanel.label", "Help_ARS_ARS");
            
            return builder.getForm();
    }
}
