/*
 * Builds the dialog that splits the total trunk count into reserved line counts for external
 * calls, registrar calls and four service providers, with the rest left as shared lines. The
 * constructor wraps a fresh VoIPTrunks in an unbuffered form model. createForm builds the
 * reservation rows first, which fills the models list, and the totals panel second, which seeds
 * the shared available count and refreshes those models. Each combo selection refreshes every
 * model and then writes the new available and reserved counts back to the form model. The form
 * model's available listener then recolours the totals and shows or hides the per-row warnings
 * when no shared lines are left.
 */
package com.welvotor.phoenix.voipconfiguration;

import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.richclient.list.TextValueListRenderer;

public class ReserveVoIPLinesDialog extends LoadableApplicationDialog<VoIPTrunks> {
    private SwingBindingFactory bindingFactory;
    private final FormModel formModel;
    /**
     * One filtering combo model per reservation row, appended by createComboBinding; every combo
     * selection and the totals panel call update(null, null) on each of them.
     */
    private final List<FilteredIntegerModel> models = new ArrayList<FilteredIntegerModel>();
    private final VoIPTrunks voIPTrunks = new VoIPTrunks();
    /**
     * Warning label per reservation field path, shown by updateWarningMessages only while no
     * shared lines are left and that field is set to 0 (shared); rows of inactive providers get no
     * entry.
     */
    private final Map<String,JComponent> warningLabelMap = new HashMap<String,JComponent>(); 
    /**
     * Totals-panel labels (the shared-lines caption and the bound available count) that turn red
     * when the available count reaches 0.
     */
    private final List<JComponent> warningLabelList = new ArrayList<JComponent>(); 
    
    public ReserveVoIPLinesDialog(VoIPConfiguration voipConfiguration) {
        super("reservedLinesDialog.title", 550, 380);
        // Only the external-line reservation is copied from the given configuration before the
        // form model wraps the object.
        voIPTrunks.setReservedExternalLines(voipConfiguration.getTsReservedExternalLines());
        // Unbuffered, so every combo binding and setValue call writes straight through to
        // voIPTrunks, the object getModelObject hands back.
        this.formModel = FormModelHelper.createUnbufferedFormModel(voIPTrunks);
        bindingFactory = new SwingBindingFactory(formModel);
    }

    @Override
    public boolean onFinish() {
        return super.onFinish();
    }

    @Override
    protected JComponent createForm() {
        // Cleared so a rebuilt form does not keep warning labels from an earlier build; the
        // reservation rows register theirs again.
        warningLabelMap.clear();
        MiGLayoutBuilder migLayoutBuilder = new MiGLayoutBuilder("gapy 10, wrap 1");
        migLayoutBuilder.add(new JLabel(getMessage("reservedLinesDialog.label")), "growx");
        // Must come before createTotalsPanel: this panel registers the combo models that the
        // totals panel then refreshes with the starting available count.
        migLayoutBuilder.add(createResourceReservationPanel(), "growx");
        // Add total summary view
        migLayoutBuilder.add(createTotalsPanel(), "growx");
       
        ValueModel linesAvailableModel = formModel.getValueModel("available"); 
        
        // Re-evaluates the warnings whenever a combo selection changes the shared available count.
        linesAvailableModel.addValueChangeListener(
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    updateWarningMessages(e.getNewValue());
                }
            }
        );
        // The listener was attached after createTotalsPanel set the starting value, so the first
        // evaluation is run by hand here.
        updateWarningMessages(linesAvailableModel.getValue());
        return migLayoutBuilder.getPanel();
    }
    
    /**
     * value is the shared available count, compared with Integer 0, so only an Integer zero counts
     * as none left. Example: with available 0 and reservedLines[1] set to 0, that row's warning
     * shows and the totals labels turn red; once any line is shared again, every warning hides and
     * the colour reverts.
     */
    private void updateWarningMessages( Object value) {
    	if(value.equals(0)) {
    	    for(JComponent label : warningLabelList) {
    	        label.setForeground(Color.RED);
    	    }

    		for(String field : warningLabelMap.keySet()) {
    			// A field at 0 draws from the shared pool, which is now empty, so that field is
    			// the one flagged.
    			if(formModel.getValueModel(field).getValue().equals(0)) {
    				warningLabelMap.get(field).setVisible(true);
    			} else {
    				warningLabelMap.get(field).setVisible(false);
    			}
    		}
    	} else {
            for(JComponent label : warningLabelList) {
                // A null foreground removes the red so the label takes its inherited colour again.
                label.setForeground(null);
            }
			for(JComponent label : warningLabelMap.values()) {
				label.setVisible(false);
			}
    	}
    }
    
    @Override
    protected AbstractModelLoader<VoIPTrunks> getLoader() {
        // Looks up the loader bean by name in the application context; the cast requires that bean
        // to be a VoIPTrunksLoader.
        return (VoIPTrunksLoader) getApplicationContext().getBean("reservedVoIPLinesLoader");
    }

    @Override
    protected ChangeSetProvider getChangeSetProvider() {
        // Not used
        return null;
    }

    @Override
    protected VoIPTrunks getModelObject() {
        return voIPTrunks;
    }

    @Override
    protected void onCancel() {
        super.onCancel();
    }
    
    /**
     * Builds one reservation combo over a FilteredIntegerModel sized by total, hooks selection
     * handling, registers the model, sets a renderer and preselects the field's current value
     * before binding the combo to that field path.
     */
    private Binding createComboBinding(final int total, String field) {
       final FilteredIntegerModel model = FilteredIntegerModel.createFilteredIntegerModel(total);
       final JComboBox combo = new JComboBox(model);
       combo.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent evt) {
            // Deselect events are ignored; only the newly selected item drives the recalculation.
            if (ItemEvent.SELECTED == evt.getStateChange()) {
                model.update(null, evt.getItem());
                combo.repaint();
                // The loop variable shadows model; every registered model, this one included, is
                // refreshed after the selection.
                for (FilteredIntegerModel model : models) {
                    model.update(null,null);
                }
                // After the loop, model again means this combo's model. Reserved is derived from
                // the same figure: with total 10 and an available count of 3, reserved becomes 7.
                formModel.getValueModel("available").setValue(model.getAvailable());
                formModel.getValueModel("reserved").setValue(total - model.getAvailable());
            }
           
        }
       });
       // Registered after the listener is attached and before createTotalsPanel runs its refresh
       // loop.
       models.add(model);
       combo.setRenderer(new TextValueListRenderer() {
        @Override
        protected String getTextValue(Object value) {
            Integer intVal = (Integer)value;
            String text;
            // 0 means the row takes shared lines and is shown with the shared label instead of a
            // number; the cast expects every item to be an Integer.
            if (0 == intVal) {
                text = getMessage("reservedLines.shared.label");   
            } else {
                text = intVal.toString();
            }
            return text;
        }
       });
       // Preselects the stored value in the model before bindControl ties the combo to the field
       // path.
       Integer current = (Integer)formModel.getValueModel(field).getValue();
       model.update(null,current);
       return bindingFactory.bindControl(combo, field);
    }
    
    private JComponent createResourceReservationPanel() {
        ComponentFactory componentFactory = getComponentFactory();
        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory);
        Binding binding;
        // Every row's combo is sized from this same total trunk count.
        int total = (Integer) formModel.getValueModel("total").getValue();

        //set up reserved external lines
        binding = createComboBinding(total, "reservedExternalLines");
        formBuilder.add(binding, "wmin 85, sg LINES");
        // Each warning label starts red; the initial updateWarningMessages call in createForm
        // decides whether it is visible.
        JLabel warningLabel = getComponentFactory().createLabel("reservedLinesDialog.noLinesWarning");
        warningLabel.setForeground(Color.RED);
        warningLabelMap.put("reservedExternalLines", warningLabel);
        formBuilder.add(warningLabel, "gapbefore 10");
        formBuilder.row();
        
        //set up reserved lines for registrar calls
        binding = createComboBinding(total, "reservedLines[0]");
        formBuilder.add(binding, "gaptop 10, sg LINES");
        warningLabel = getComponentFactory().createLabel("reservedLinesDialog.noLinesWarning");
        warningLabel.setForeground(Color.RED);
        warningLabelMap.put("reservedLines[0]", warningLabel);
        formBuilder.add(warningLabel, "gapbefore 10");
        formBuilder.row();
        
        //set up reserved lines for service provider calls
        binding = createComboBinding(total, "reservedLines[1]");
        // Provider rows stay in the form but are disabled while their provider is inactive, and
        // only active providers get a warning label, so inactive rows never warn.
        binding.getControl().setEnabled(ServiceProviderEnum.SP_1.isActive());
        Object[] args = { ServiceProviderEnum.SP_1.getDisplayValue() };
        // The caption text is filled in with the provider's display value.
        formBuilder.add(componentFactory.createLabel("reservedLines.calls.label", args), "right"); 
        formBuilder.addSingle(binding, "gaptop 10, sg LINES");
        if (ServiceProviderEnum.SP_1.isActive()) {
            warningLabel = getComponentFactory().createLabel("reservedLinesDialog.noLinesWarning");
            warningLabel.setForeground(Color.RED);
            warningLabelMap.put("reservedLines[1]", warningLabel);
            formBuilder.add(warningLabel, "gapbefore 10");
        }
        formBuilder.row();
        
        //set up reserved lines for service provider calls
        binding = createComboBinding(total, "reservedLines[2]");
        binding.getControl().setEnabled(ServiceProviderEnum.SP_2.isActive());
        args = new Object[] { ServiceProviderEnum.SP_2.getDisplayValue() };
        formBuilder.add(componentFactory.createLabel("reservedLines.calls.label", args), "right");
        formBuilder.addSingle(binding, "gaptop 10, sg LINES");
        if (ServiceProviderEnum.SP_2.isActive()) {
            warningLabel = getComponentFactory().createLabel("reservedLinesDialog.noLinesWarning");
            warningLabel.setForeground(Color.RED);
            warningLabelMap.put("reservedLines[2]", warningLabel);
            formBuilder.add(warningLabel, "gapbefore 10");
        }
        formBuilder.row();
        
        //set up reserved lines for service provider calls
        binding = createComboBinding(total, "reservedLines[3]");
        binding.getControl().setEnabled(ServiceProviderEnum.SP_3.isActive());
        args = new Object[] { ServiceProviderEnum.SP_3.getDisplayValue() };
        formBuilder.add(componentFactory.createLabel("reservedLines.calls.label", args), "right");
        formBuilder.addSingle(binding, "gaptop 10, sg LINES");
        if (ServiceProviderEnum.SP_3.isActive()) {
            warningLabel = getComponentFactory().createLabel("reservedLinesDialog.noLinesWarning");
            warningLabel.setForeground(Color.RED);
            warningLabelMap.put("reservedLines[3]", warningLabel);
            formBuilder.add(warningLabel, "gapbefore 10");
        }
        formBuilder.row();
        
        //set up reserved lines for service provider calls
        binding = createComboBinding(total, "reservedLines[4]");
        binding.getControl().setEnabled(ServiceProviderEnum.SP_4.isActive());
        args = new Object[] { ServiceProviderEnum.SP_4.getDisplayValue() };
        formBuilder.add(componentFactory.createLabel("reservedLines.calls.label", args), "right");
        formBuilder.addSingle(binding, "gaptop 10, sg LINES");
        if (ServiceProviderEnum.SP_4.isActive()) {
            warningLabel = getComponentFactory().createLabel("reservedLinesDialog.noLinesWarning");
            warningLabel.setForeground(Color.RED);
            warningLabelMap.put("reservedLines[4]", warningLabel);
            formBuilder.add(warningLabel, "gapbefore 10");
        }
        formBuilder.row();

        formBuilder.addHelpBorder("reservedLinesDialog.title", "Help_VOIPCfg_RsrvLines");
        return formBuilder.getForm();
    }
    
    private JComponent createTotalsPanel() {
        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory,"gapy 10");
        Binding binding;
        
        // Example: total 10 and allReserved 4 give 6 available shared lines and 4 reserved.
        Integer total = (Integer) formModel.getValueModel("total").getValue();
        Integer allReserved = (Integer) formModel.getValueModel("allReserved").getValue();
        
        // The static available count on FilteredIntegerModel is seeded before the per-model
        // refresh below.
        FilteredIntegerModel.setAvailable(total - allReserved);
        formModel.getValueModel("available").setValue(total - allReserved);
        formModel.getValueModel("reserved").setValue(allReserved);
        
        // Refreshes the models registered by createResourceReservationPanel, which must already
        // have run.
        for (FilteredIntegerModel model : models) {
            model.update(null,null);
        }       

        formBuilder.add(new JLabel(getMessage("reservedLinesDialog.availableVoIPTrunks.label")), "align right");
        // The total is shown as fixed text, not bound, so it does not follow later form model
        // changes.
        formBuilder.add(new JLabel(total.toString()));
        
        formBuilder.row();  
        JLabel label = new JLabel(getMessage("reservedLinesDialog.sharedLines.label"));
        // This caption and the bound available label are recoloured together by
        // updateWarningMessages.
        warningLabelList.add(label);
        formBuilder.add(label, "align right");
        binding = bindingFactory.createBoundLabel("available");
        warningLabelList.add(binding.getControl());
        formBuilder.addSingle(binding);

        formBuilder.row();  
        formBuilder.add(new JLabel(getMessage("reservedLinesDialog.reservedLines.label")), "align right");
        binding = bindingFactory.createBoundLabel("reserved");
        formBuilder.addSingle(binding);
        formBuilder.row();  
        return formBuilder.getForm();
    }
}
