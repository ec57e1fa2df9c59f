/*
 * Builds Swing panels for call routing that are bound to a Spring rich-client form model. It
 * offers either a holiday-mode tab or a per-mode panel with an action combo, a target combo, a
 * ring-count combo and an optional ring-extensions tier. Property paths come from a
 * caller-supplied prefix and mode. Listeners on the action, ring-count and optional enable value
 * models keep each control's visibility and enabled state in step with those values. The Edit
 * button turns the extension-rings path and the owner into a database path and opens a ring
 * sequence dialog on it, so the owner fixed at construction drives both that path and a heading
 * label.
 */
package com.welvotor.phoenix.common.forms.callcascade;

import com.welvotor.phoenix.common.model.CallAction;
import com.welvotor.phoenix.common.model.CallActionOptions;
import com.welvotor.phoenix.common.model.CallHandlingOptions;
import com.welvotor.phoenix.common.model.NotificationOptions;
import com.welvotor.phoenix.common.model.RingSequence;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.GenericInfoDialog;
import com.welvotor.phoenix.common.ui.JHyperLinkButton;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.scheduling.ModeEnum;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.list.TextValueListRenderer;

public class CallRoutingPanel {

    /**
     * Chooses which database path template editExtensions fills, and for CALLER_ID also which
     * heading label getPanel shows.
     */
    public enum Owner {
        CALLER_ID,
        PSTN,
        VOIP;
    }
    
    /**
     * Templates filled by editExtensions with values read from the form model; the owner decides
     * which one is used.
     */
    private static final MessageFormat DB_CALLERID = new MessageFormat("/db/callerID/routingSchemas[{0}]");
    private static final MessageFormat DB_PSTN = new MessageFormat("/db/PSTN[{0}]/box[{1}]/{2}");
    /**
     * Argument 0 is the box id and argument 1 the index, so the index lands in number[...] and the
     * box id in box[...].
     */
    private static final MessageFormat DB_VOIP = new MessageFormat("/db/VoIP/number[{1}]/box[{0}]");

    private final ApplicationContext applicationContext;
    private final BindingFactory bindingFactory;
    private CallCascadeAssistant callCascadeAssistant;
    private final ComponentFactory componentFactory;
    private final FormModel formModel;
    
    private Owner owner;
    
    /**
     * The assistant is fetched from CallCascadeAssistant.getInstance with the binding factory, and
     * the owner is kept for the later branching in getPanel and editExtensions.
     */
    public CallRoutingPanel(BindingFactory bindingFactory, ComponentFactory componentFactory, ApplicationContext applicationContext, FormModel formModel, Owner owner) {
        this.bindingFactory = bindingFactory;
        this.componentFactory = componentFactory;
        this.formModel = formModel;
        this.applicationContext = applicationContext;
        initCallCascadeAssistant();
        this.owner = owner;
    }
    
    /**
     * Builds the holiday-mode row from the assistant's action and target combos, a rings combo
     * bound to ringCounts[MODENAME3] and a label naming the mode used for holidays. The prefix is
     * prepended unchanged to every path, so a non-empty prefix needs its own trailing dot.
     */
    public JComponent createHolidayModeTab(String prefix) {

        String targetPropertyPath = prefix+"callHandling.actions[MODENAME3].callTarget";
        String ringField = prefix+"callHandling.ringCounts[MODENAME3]";
        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10");
        formBuilder.add(new JLabel(getMessage("callroutingpanel.holidaymode.label1")));
        formBuilder.row("5");
        JComboBox[] combos = callCascadeAssistant.createActionResourceCombos(CallActionOptions.callRoutingHolidayMode, targetPropertyPath, null);

        //Action combo
        formBuilder.add(combos[0], "split 3, w 145lp!");
        // Shows the NOTHING action under the RINGONLY text key; every other value renders under
        // its own key.
        combos[0].setRenderer(new PropertiesListRenderer() {
            @Override
            protected String getTextValue(Object value) {
                if (CallAction.NOTHING.equals(value)) {
                    return super.getTextValue("RINGONLY");
                }
                else {
                    return super.getTextValue(value);
                }
            }
        });

        //Target combo
        formBuilder.add(combos[1], "w 140lp:200lp:200lp");

        //Rings combo
        NotificationOptions.RingsBetween[] ringsBetweenOptions = NotificationOptions.RingsBetween.values();
        // Offers every RingsBetween constant, unlike getPanel, which drops the first one.
        final JComboBox ringsCombo = new JComboBox(ringsBetweenOptions);
        Binding ringsBinding = bindingFactory.bindControl(ringsCombo, ringField);
        formBuilder.add(ringsCombo, "wmin 35");
        ringsCombo.setRenderer(new PropertiesListRenderer());
        formBuilder.row();
        // Shows NONE until modeForHolidayMode first changes. After that the listener sets the
        // formatted label2 message with the mode's display value, which needs a non-null mode.
        final JLabel holidayModeLabel = new JLabel("NONE");
        formModel.getValueModel(prefix+"callHandling.modeForHolidayMode").addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                ModeEnum mode = (ModeEnum) evt.getNewValue();
                holidayModeLabel.setText(getMessage("callroutingpanel.holidaymode.label2", new Object[] {mode.getDisplayValue()}));
            }
        });

        // The rings combo is disabled while the target's new value equals the name string of
        // NOTHING, and enabled for any other value.
        formModel.getValueModel(targetPropertyPath).addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                boolean enable = CallAction.NOTHING.name().equals(evt.getNewValue());
                if (enable) {
                    ringsCombo.setEnabled(false);
                }
                else {
                    ringsCombo.setEnabled(true);
                }
            }
        });

        // The listener only reacts to later changes, so the starting enabled state is set here
        // from the current action value: NOTHING disables the rings combo.
        String actionPropertyPath = prefix+"callHandling.actions[MODENAME3].callAction";
        Object other = formModel.getValueModel(actionPropertyPath).getValue();
        boolean disable = CallAction.NOTHING.equals(other);
        ringsBinding.getControl().setEnabled(!disable);

        formBuilder.add(holidayModeLabel);

        return formBuilder.getForm();

    }

    /**
     * Uses paths rooted at the form itself. For a mode whose text is 2, this gives
     * callHandling.actions[2] and callHandling.extRings[2].
     */
    public JComponent getPanel(CallHandlingOptions.Mode mode, String enableField) {
        String actionPrefix = "callHandling.actions[" + mode.toString() + "]";
        String extensionPrefix = "callHandling.extRings[" + mode.toString() + "]";
        return getPanel(actionPrefix, extensionPrefix, "", enableField);
    }
    
    /**
     * Like the two-argument form, but every path starts with prefix. For editExtensions a
     * non-empty prefix must contain a [ followed by a single digit before .callHandling.
     */
    public JComponent getPanel(CallHandlingOptions.Mode mode, String prefix, String enableField) {
        String actionPrefix = prefix + "callHandling.actions[" + mode.toString() + "]";
        String extensionPrefix = prefix + "callHandling.extRings[" + mode.toString() + "]";
        return getPanel(actionPrefix, extensionPrefix, prefix, enableField);
    }
    
    /**
     * The button opens the ring sequence editor for this panel's extension-rings path.
     */
    private JButton createEditButton(final String extensionPrefix) {
        JButton editButton = new JButton(getMessage("Button_Edit"));
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editExtensions(extensionPrefix);
            }
        });
        editButton.setOpaque(false);
        return editButton;
    }

    /**
     * Turns the part of the path before .callHandling into a PSTN path segment by adding one to
     * its index. For example, lines[0].callHandling.extRings[2] with dot 8 gives lines[0] and
     * returns lines[1]; with no prefix (dot -1) it returns an empty string. Only the first
     * character after the first [ is read, so the index must be one digit or parseInt throws.
     */
    private String determinePrefix(final String extensionPrefix, int dot) {
        if (dot == -1) {
        	return "";
        }
        
    	String prefix = extensionPrefix.substring(0, dot);
    	
    	int leftBracket = prefix.indexOf("[");
    	String index = prefix.substring(leftBracket + 1, leftBracket + 2);
    	
    	int intIndex = Integer.parseInt(index);
    	intIndex++;

    	return prefix.replace(index, Integer.toString(intIndex));

    }
    
    /**
     * Builds the database path for this panel's owner and opens a LoadableRingSequenceDialog on a
     * RingSequence for that path and mode. The mode is the single character before the last ],
     * e.g. callHandling.extRings[2] gives 2, so it must be one digit.
     */
    private void editExtensions(final String extensionPrefix) {
        
        int dot = extensionPrefix.indexOf(".callHandling");
        String prefixEnd = determinePrefix(extensionPrefix, dot);
        
        int modeIndex = extensionPrefix.lastIndexOf("]")-1;
        int mode = Integer.parseInt(extensionPrefix.substring(modeIndex, modeIndex+1));
        String prefix;
        
        switch(owner) {
            case PSTN :
                // PSTN paths combine lineId, boxId and the incremented segment. For example,
                // values 1 and 2 with lines[1] give /db/PSTN[1]/box[2]/lines[1].
                prefix = DB_PSTN.format(new Object[] { formModel.getValueModel("lineId").getValue(), formModel.getValueModel("boxId").getValue(), prefixEnd});
                break;
            case CALLER_ID :
                // Caller-ID paths use only the form's index value; prefixEnd is ignored here.
                prefix = DB_CALLERID.format(new Object[] { formModel.getValueModel("index").getValue() });
                break;
            default:
                // With three owners, only VOIP reaches this branch.
                prefix = DB_VOIP.format(new Object[] {formModel.getValueModel("boxId").getValue(), formModel.getValueModel("index").getValue()});
                break;
        }
        
        RingSequence ringSequence = new RingSequence(prefix, mode);
        LoadableRingSequenceDialog dialog = new LoadableRingSequenceDialog(ringSequence);
        dialog.showDialog();
    }
    
    /**
     * Looks the key up for the default locale and falls back to the key itself when no message is
     * defined.
     */
    private String getMessage(String string) {
        return applicationContext.getMessage(string, null, string, Locale.getDefault());
    }

    private String getMessage(String string, Object[] args) {
        return applicationContext.getMessage(string, args, string, Locale.getDefault());
    }
    
    /**
     * Builds the per-mode panel around a single action value model. A dummy combo lists the
     * routing actions with a ring-extensions marker in place of the last one. That combo, the edit
     * button, labels 2 to 4 and the rings combo are shown only while the ring count is not
     * immediate. Picking a real action in the dummy combo moves it into the action model and sets
     * the count to immediate, which hides that tier.
     */
    private JComponent getPanel(String actionPrefix, final String extensionPrefix, final String prefix, final String enableField) {

        // Ring counts sit beside actions under the same index, so callHandling.actions[2] becomes
        // callHandling.ringCounts[2].
        final String ringField = actionPrefix.replace("actions", "ringCounts");
        final String targetPath = actionPrefix + ".callTarget";
        final String actionPath = actionPrefix + ".callAction";
        
        final ValueModel ringsVM = formModel.getValueModel(ringField);
        final ValueModel actionVM = formModel.getValueModel(actionPath);
        
        CallAction[] actions = CallActionOptions.callRoutingMode1;

        // Copies the routing actions and overwrites the last slot with a private marker object, so
        // with four actions the dummy combo offers the first three plus the marker.
        Object[] tier1Actions = new Object[actions.length];
        System.arraycopy(actions, 0, tier1Actions, 0, actions.length);
        final Object ringExtensionsAction = new Object();
        tier1Actions[tier1Actions.length - 1] = ringExtensionsAction;

        CallAction[] tier2Actions = actions;
        // The real action combo gets the full, unmodified list, including the action the dummy
        // list dropped.
        ValueModel actionListVM = new ValueHolder(tier2Actions);
        
        JComboBox[] combos = callCascadeAssistant.createActionResourceCombos(actionListVM, targetPath);
        final JComboBox actionCombo = combos[0];
        final JComboBox targetCombo = combos[1];

        JButton editButton = createEditButton(extensionPrefix);

        final JComboBox dummyActionCombo = new JComboBox(tier1Actions);
        // The marker stays selected, so the dummy combo works as a chooser rather than showing the
        // current action.
        dummyActionCombo.setSelectedItem(ringExtensionsAction);
        
        // While the dummy tier is hidden, NOTHING is shown as RING_EXTENSIONS; otherwise it
        // renders under its own key.
        actionCombo.setRenderer(new PropertiesListRenderer() {
            @Override
            protected String getTextValue(Object value) {
                if (value == CallAction.NOTHING && !dummyActionCombo.isVisible()) {
                    value = "RING_EXTENSIONS";
                }
                return super.getTextValue(value);
            }
        });

        dummyActionCombo.setRenderer(new PropertiesListRenderer() {
            @Override
            protected String getTextValue(Object value) {
                // Identity comparison with the marker, which renders under the RING_EXTENSIONS
                // key.
                if (value == ringExtensionsAction) {
                    value = "RING_EXTENSIONS";
                }
                return super.getTextValue(value);
            }
        });
        
        JComboBox ringsCombo = componentFactory.createComboBox();
        NotificationOptions.RingsBetween[] ringsList = NotificationOptions.RingsBetween.values();
        // Drops the first RingsBetween constant from the choices, and each entry is displayed as
        // its ordinal, so the second constant shows as 1.
        ringsList = Arrays.copyOfRange(ringsList, 1, ringsList.length);
        DefaultComboBoxModel ringsModel = new DefaultComboBoxModel(ringsList);
        ringsCombo.setModel(ringsModel);
        ringsCombo.setRenderer(new TextValueListRenderer() {
            @Override
            protected String getTextValue(Object value) {
                return String.valueOf(((NotificationOptions.RingsBetween) value).ordinal());
            }

        });
        bindingFactory.bindControl(ringsCombo, ringField);
        
        JLabel label1;
        if (owner.equals(Owner.CALLER_ID)) {
            label1 = new JLabel(getMessage("Line_Handling_CallerID_label"));
        }
        else {
            label1 = new JLabel(getMessage("Line_Handling_label"));
        }

        JLabel label2 = new JLabel(getMessage("Line_Handling_label2"));
        JLabel label3 = new JLabel(getMessage("Line_Handling_label3"));
        JLabel label4 = new JLabel(getMessage("Line_Handling_label4"));
        final JLabel label5 = new JLabel(getMessage("Line_Handling_label5"));
        final JHyperLinkButton link6 = new JHyperLinkButton(getMessage("Line_Handling_label6_Link"));
        link6.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                new GenericInfoDialog("Line_Handling_label6_Title", "Line_Handling_label6", 350).showDialog();
            }

        });

        // ringListener shows or hides these together; the action, target and hint controls are not
        // in the set.
        final JComponent[] tier2hideComps = new JComponent[] { dummyActionCombo, editButton, label2, ringsCombo, label3, label4 };

        // Shows label5 for LEXT, REXT and RG, shows the link for VOIPLOC, and shows neither for
        // any other selection, null included. The event is ignored, so calling it with null sets
        // the first state.
        ItemListener infoListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                CallAction action = (CallAction) actionCombo.getSelectedItem();
                if (action == CallAction.LEXT) { 
                    label5.setVisible(true);
                    link6.setVisible(false);
                }
                else if (action == CallAction.REXT) {
                    label5.setVisible(true);
                    link6.setVisible(false);
                }
                else if (action == CallAction.RG) {
                    label5.setVisible(true);
                    link6.setVisible(false);
                }
                else if (action == CallAction.VOIPLOC) {
                    label5.setVisible(false);
                    link6.setVisible(true);
                }
                else {
                   label5.setVisible(false);
                   link6.setVisible(false);
                }
            }
        };
        // Applies the starting visibility before the listener is attached, since no item event
        // fires for the action already selected.
        infoListener.itemStateChanged(null);
        actionCombo.addItemListener(infoListener);

        // Stops NOTHING from being paired with immediate ringing by moving the count to rings_5;
        // for example, NOTHING with rings_immediately becomes rings_5 and the tier is shown.
        // Setting ringsVM here re-enters this listener once, and that nested call sees rings_5 and
        // changes nothing. Tier components are visible exactly when the count is not immediate.
        final PropertyChangeListener ringListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                Object action = actionVM.getValue();
                NotificationOptions.RingsBetween rings = (NotificationOptions.RingsBetween) ringsVM.getValue();
                if (action == CallAction.NOTHING && rings == NotificationOptions.RingsBetween.rings_immediately) {
                    ringsVM.setValue(NotificationOptions.RingsBetween.rings_5);
                    rings = (NotificationOptions.RingsBetween) ringsVM.getValue();
                }
                boolean showTier1 = rings != NotificationOptions.RingsBetween.rings_immediately;
                for (JComponent comp : tier2hideComps) {
                    comp.setVisible(showTier1);
                }
            }
        };
        ringsVM.addValueChangeListener(ringListener);
        ringListener.propertyChange(null);
        
        // Treats any selection other than the marker as a command: it reselects the marker, writes
        // the action to the model and sets the count to immediate, which hides the tier.
        // Reselecting the marker re-enters this listener, and that call only refreshes visibility.
        final ItemListener dummyActionListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                Object action = dummyActionCombo.getSelectedItem();
                if (action != ringExtensionsAction) {
                    dummyActionCombo.setSelectedItem(ringExtensionsAction);
                    actionVM.setValue(action);
                    ringsVM.setValue(NotificationOptions.RingsBetween.rings_immediately);
                }
                ringListener.propertyChange(null);
            }
        };
        dummyActionCombo.addItemListener(dummyActionListener);
        // Called once with null to apply the state before any user choice; with the marker
        // selected, this only refreshes visibility.
        dummyActionListener.itemStateChanged(null);
        
        // Action changes from any source, such as the real action combo, re-run the ring check,
        // because it depends on both the action and the count.
        final PropertyChangeListener actionListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                ringListener.propertyChange(null);
            }
        };
        actionVM.addValueChangeListener(actionListener);
        actionListener.propertyChange(null);
        
        // When given, the enable field must hold a non-null Boolean because its value is unboxed.
        // It is read again from the form model on each change and enables only the edit button and
        // the dummy combo.
        if (null != enableField) {
            PropertyChangeListener enabledFieldListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    ValueModel enabledVM = formModel.getValueModel(enableField);
                    editButton.setEnabled((Boolean) enabledVM.getValue());
                    dummyActionCombo.setEnabled((Boolean) enabledVM.getValue());
                }
            };
            formModel.getValueModel(enableField).addValueChangeListener(enabledFieldListener);
            enabledFieldListener.propertyChange(null);
        }
        
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "insets 10 10 10 10, gapy 10");
        builder.add(label1, "spanx");
        builder.row("5");
        // hidemode 3 lets hidden components take no space, so the rows collapse while the tier is
        // hidden.
        builder.add(dummyActionCombo, "hidemode 3, w 120lp, split 2");
        builder.add(editButton, "hidemode 3, wmin button"); 
        builder.row();
        builder.add(label2, "hidemode 3, split 3");
        builder.row("5");
        builder.add(actionCombo, "w pref!, split 2, growx");
        builder.add(targetCombo, "w 140lp:200lp:200lp, growx");
        builder.add(label3, "hidemode 3");                 
        builder.add(ringsCombo, "hidemode 3");                 
        builder.add(label4, "hidemode 3");
        builder.add(label5, "newline, spanx, hidemode 3");
        builder.add(link6, "newline, spanx, hidemode 3");

        // Runs after all bindings are made, so for VOIP the value model is fetched before the form
        // is returned.
        prefetchProblematicValueModels();
        
        return builder.getForm();
    }
        
    private void initCallCascadeAssistant() {
        callCascadeAssistant = CallCascadeAssistant.getInstance(bindingFactory);
    }

    /**
     * For VOIP owners, asks the form model for the voipNumbers value model and reads its value
     * once; the value itself is discarded.
     */
    private void prefetchProblematicValueModels() {
        
        if (Owner.VOIP.equals(owner)) {
            
            String[] fields = new String[] {
                    "voipNumbers"
            };

            for (String field : fields) {
                ValueModel valueModel = formModel.getValueModel(field);
                valueModel.getValue();
            }
        }
    }
}
