/*
 * Builds a titled panel that lists the hunt groups held in the form model property
 * "huntGroupOptions.selectedHuntGroups", keeping only those that HuntGroupEnum.isHuntGroupActive
 * accepts, next to a button for an edit command built on the same form model. The list is refilled
 * every time that property changes. Optional disabled rules, each evaluated against the form
 * model, switch the list and the button off together, and they are re-checked whenever a rule's
 * check field changes.
 */
package com.welvotor.phoenix.common.forms;

import com.welvotor.phoenix.application.DisabledRule;
import com.welvotor.phoenix.commands.EditHuntGroupOptionCommand;
import com.welvotor.phoenix.common.model.HuntGroupEnum;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.DisplayValueProviderListRenderer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.form.AbstractForm;

public class HuntGroupOptionsForm extends AbstractForm {
	private String helpKey = null;
	private DisabledRule[] disabledRules = null;
	private EditHuntGroupOptionCommand editCommand;
	private JList list;
	
	public HuntGroupOptionsForm(FormModel formModel) {
		this(formModel, (DisabledRule[])null);
	}
	
	public HuntGroupOptionsForm(FormModel formModel, DisabledRule disableRule) {
		this(formModel, new DisabledRule[] { disableRule });
	}
	
	public HuntGroupOptionsForm(FormModel formModel, DisabledRule[] disabledRules) {
		this(formModel, disabledRules, null);
	}
	
	public HuntGroupOptionsForm(FormModel formModel, String helpKey) {
		this(formModel, (DisabledRule[])null, helpKey);
	}
	
	public HuntGroupOptionsForm(FormModel formModel, DisabledRule disableRule, String helpKey) {
		this(formModel, new DisabledRule[] { disableRule }, helpKey);
	}
	
	/**
	 * The edit command is created here, before createFormControl, so it already exists when it is
	 * configured and when the disabled rules toggle it.
	 */
	public HuntGroupOptionsForm(FormModel formModel, DisabledRule[] disabledRules, String helpKey) {
		super(formModel, "HuntGroupOptionsForm");
		this.disabledRules = disabledRules;
		this.helpKey = helpKey;
		editCommand = new EditHuntGroupOptionCommand(getFormModel());
    }
	/**
	 * The list model must be the DefaultListModel created in createFormControl, and the collection
	 * must not be null, because it is iterated directly.
	 */
	private void fillList(JList list, Collection<HuntGroupEnum> HuntGroups) {
		((DefaultListModel)list.getModel()).clear();
		for (HuntGroupEnum HuntGroup : HuntGroups) {
			if (HuntGroupEnum.isHuntGroupActive(HuntGroup)){
				((DefaultListModel)list.getModel()).addElement(HuntGroup);
			}
		}
		list.repaint();
	}
	@Override
	public JComponent createFormControl() {
        MiGLayoutBuilder builder = new MiGLayoutBuilder("fill", "[][growprio 101][]");

        list = new JList(new DefaultListModel());
        list.setCellRenderer(new DisplayValueProviderListRenderer());
        JScrollPane scroll = new JScrollPane(list);
        scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        
        getFormModel().getValueModel("huntGroupOptions.selectedHuntGroups").addValueChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				fillList(list, (Collection<HuntGroupEnum>)evt.getNewValue());
			}
        });
        // This first fill covers the value already present, since the listener above only reacts
        // to later changes.
        fillList(list, (Collection<HuntGroupEnum>)getFormModel().getValueModel("huntGroupOptions.selectedHuntGroups").getValue());
        builder.add(new JLabel(getMessage("HuntGroupOptionsForm.selectedHuntGroups.label")));
		builder.add(scroll, "hmin 150, w 230, growx");

		getCommandConfigurer().configure(editCommand);
        builder.add(editCommand.createButton(), "w button, aligny bottom");
        
        // The rules are evaluated once now for the current values, and the listeners then keep the
        // enabled state in step.
        if (disabledRules != null) {
        	applyDisableRules();
	        addDisableRuleListeners();
        }


        // Whenever any help key is set, fixed title and help keys are used rather than the
        // supplied value.
        if(helpKey != null) {
        	builder.addHelpBorder("HuntGroupOptionsForm.panel1", "Help_DISA_HuntGroups");
        } else {
        	builder.addTitleBorder("HuntGroupOptionsForm.panel1");
        }

        return builder.getPanel();
	}
	private void applyDisableRules() {
		boolean disabled = false;
        
        // One true rule is enough to disable the form, and || skips the remaining rules: with
        // results false, true, the third rule is never called.
        for (DisabledRule rule : disabledRules) {
            disabled = disabled || rule.disable(getFormModel());
        }

        editCommand.setEnabled(!disabled);
        list.setEnabled(!disabled);
	}
	 /**
	  * Each listener re-runs every rule, not just the one whose field changed, so the combined
	  * result stays consistent.
	  */
	 private void addDisableRuleListeners() {
	        for (DisabledRule rule : disabledRules) {
	            getFormModel().getValueModel(rule.getCheckField()).addValueChangeListener(new PropertyChangeListener() {
	                @Override
	                public void propertyChange(PropertyChangeEvent evt) {
	                    applyDisableRules();
	                }
	            });
	        }
    }
}
