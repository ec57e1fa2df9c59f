/*
 * Builds the Swing detail editor for one auto attendant in a master list, binding its name, active
 * flag, six keypress actions with prompt languages, fax action, timeout action and greeting audio
 * to a Spring Rich Client form model. The load, record and play greeting commands come from the
 * active window's command manager. Interceptors give record and play the attendant index before
 * they run, and commit and reload the attendant after a load. Before each commit, dirty fields go
 * into a ChangeModel in the provider's detail change set. Name and active edits are pushed to the
 * call cascade manager as soon as they happen.
 */
package com.welvotor.phoenix.autoattendants;

import com.welvotor.comm.api.TSCountryInformation;
import com.welvotor.phoenix.commands.LoadAudioFileCommand;
import com.welvotor.phoenix.commands.PlayAAGreetingCommand;
import com.welvotor.phoenix.commands.RecordAAGreetingCommand;
import com.welvotor.phoenix.common.callcascade.CallCascadeCombo;
import com.welvotor.phoenix.common.callcascade.CallCascadeManager;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.forms.callcascade.CallCascadeAssistant;
import com.welvotor.phoenix.common.model.CallActionOptions;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisableConfimationDialog;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.model.ChangeModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.ActionCommandInterceptor;
import org.springframework.richclient.command.CommandManager;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class AutoAttendantDetailForm extends AbstractPhoenixDetailForm {
    /**
     * Used only by the load interceptor's error path and the debug trace in setSelectedIndex.
     */
    private static final Log LOG = LogFactory.getLog(AutoAttendantDetailForm.class);
    /**
     * Patterns for indexed property paths, filled with one Integer argument; for example,
     * dtmfTarget with 3 gives "dtmfAction[3]" and dtmfPrompt with 3 gives "dtmfLanguage[3]".
     */
    private static final MessageFormat dtmfPrompt = new MessageFormat("dtmfLanguage[{0}]");
    private static final MessageFormat dtmfTarget = new MessageFormat("dtmfAction[{0}]");
    /**
     * Storage path handed to the load command, filled with the selected index plus one, so the
     * first attendant maps to "/db/System/ogm[1]".
     */
    private static final MessageFormat systemOgm = new MessageFormat("/db/System/ogm[{0}]");

    /**
     * Holds the shared detail change set that addChange appends to before each commit.
     */
    private final ChangeSetProvider changeSetProvider;
    /**
     * Read only when labelling the first keypress row in the during-playback panel.
     */
    private final TSCountryInformation countryInfo;

    /*
     * Audio load, record and play commands
     */
    private LoadAudioFileCommand loadAudioFileCommand;
    /**
     * Looked up once in the constructor from the window's command manager, so the same command
     * objects are shared with anything else using that manager.
     */
    private RecordAAGreetingCommand recordAudioCommand;
    private PlayAAGreetingCommand playAudioCommand;

    /**
     * Shared by both the record and play commands; whichever one runs, both get the current
     * "index" value, so neither acts on a stale attendant id.
     */
    private final ActionCommandInterceptor recordOrPlayInterceptor = new ActionCommandInterceptor() {
        @Override
        public boolean preExecution(ActionCommand command) {
            recordAudioCommand.setAutoAttendantId((Integer) getValue("index"));
            playAudioCommand.setAutoAttendantId((Integer) getValue("index"));
            // Returning true lets the command go ahead; this interceptor never vetoes.
            return true;
        }

        @Override
        public void postExecution(ActionCommand command) {
        }
    };

    /**
     * Does nothing before the load runs; after it, saves the form and has the loader reread the
     * attendant so fields such as the greeting length and date show the new audio.
     */
    private final ActionCommandInterceptor refreshAudioInterceptor = new ActionCommandInterceptor() {
        @Override
        public boolean preExecution(ActionCommand command) {
            return true;
        }

        @Override
        public void postExecution(ActionCommand command) {
            try {
                // commit the form
                getFormModel().setValidating(false);
                commit();
                getFormModel().setValidating(true);

                // refresh the model
                AutoAttendantLoader loader = (AutoAttendantLoader) getApplicationContext().getBean("autoattendantLoader");
                loader.refreshModel((AutoAttendant) getFormObject());

            } catch (TSDataAccessException exception) {
                // A data access failure is logged and swallowed; the command's result is not
                // changed and the form keeps whatever the commit left.
                LOG.error("postExecution(ActionCommand)", exception); //$NON-NLS-1$
            }
        }
    };


    public AutoAttendantDetailForm(HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder, ObservableList masterList, ChangeSetProvider changeSetProvider, TSCountryInformation countryInfo) {
        super(parentFormModel, formId, childFormObjectHolder, masterList);

        this.changeSetProvider = changeSetProvider;
        this.countryInfo = countryInfo;
        // The commands must exist in the active window's command manager under these ids; the
        // casts fail if another command type is registered under the same name.
        CommandManager commandManager = getActiveWindow().getCommandManager();
        loadAudioFileCommand = (LoadAudioFileCommand) commandManager.getCommand("loadAudioFileCommand");
        recordAudioCommand = (RecordAAGreetingCommand) commandManager.getCommand("recordAAGreetingCommand");
        playAudioCommand = (PlayAAGreetingCommand) commandManager.getCommand("playAAGreetingCommand");

        // Called only for its effect on the form model; the returned value model is discarded. The
        // prompt language renderer later reads this property through getValue.
        getValueModel("adminLanguages.defaultLanguage");
    }

    public void initialize() {
        // The dialog instance is not kept; building it with this form and the "active" property is
        // the whole of the work done here.
        new DisableConfimationDialog(this,
                                     "active",
                                     "DISABLE_AA_TITLE",
                                     "AA_DISABLE_PANEL_TEXT",
                                     "AA_DISABLE_PANEL_TEXT2"); //$NON-NLS-1$

    }

    /**
     * Must be balanced by removeListeners with the same interceptor instances, since the commands
     * live in the window's command manager beyond this form.
     */
    public void initListeners() {
        loadAudioFileCommand.addCommandInterceptor(refreshAudioInterceptor);
        recordAudioCommand.addCommandInterceptor(recordOrPlayInterceptor);
        playAudioCommand.addCommandInterceptor(recordOrPlayInterceptor);
    }

    public void removeListeners() {
        loadAudioFileCommand.removeCommandInterceptor(refreshAudioInterceptor);
        recordAudioCommand.removeCommandInterceptor(recordOrPlayInterceptor);
        playAudioCommand.removeCommandInterceptor(recordOrPlayInterceptor);
    }

    @Override
    public void preCommit(FormModel formModel) {
        // Runs before the superclass pre-commit so the dirty flags are read while they still
        // describe this edit; the entry is keyed by the currently selected row.
        addChange(getSelectedIndex());
        super.preCommit(formModel);
    }

    @Override
    public void setSelectedIndex(int index) {
        super.setSelectedIndex(index);

        // Only traces the six keypress actions of the newly selected attendant at debug level; no
        // state is changed.
        for (int dtmf = 0; dtmf < 6; ++dtmf) {
            Object args[] = new Object[] { dtmf };
            Object value = getFormModel().getValueModel(dtmfTarget.format(args)).getValue();
            LOG.debug(dtmfTarget.format(args) + " = " + value);
        }
    }

    /**
     * Builds a change entry for the attendant at the given index, listing every dirty field. Only
     * when a field is dirty is the object registered with the call cascade assistant under its
     * toString key and the entry added to the shared detail change set.
     */
    protected void addChange(int index) {
        // The index passed in becomes the ChangeModel's key; preCommit supplies the selected row
        // index.
        ChangeModel extensionChangeModel = new ChangeModel(index);

        ValidatingFormModel formModel = getFormModel();
        AutoAttendant model = (AutoAttendant) formModel.getFormObject();
        extensionChangeModel.setModel(model);
        Set<String> fieldNames = formModel.getFieldNames();
        boolean isDirty = false;
        // Each field the form model knows about is checked; a clean form leaves isDirty false and
        // the ChangeModel is simply dropped.
        for (String fieldName : fieldNames) {
            FieldMetadata metaData = formModel.getFieldMetadata(fieldName);

            if (metaData.isDirty()) {
                extensionChangeModel.addField(fieldName);
                isDirty = true;
            }
        }
        if (isDirty) {
            // The registration key is the attendant's toString value, the same key the name and
            // active listeners use with the call cascade manager.
            CallCascadeAssistant.setTargetEntry(model.toString(), model);
            this.changeSetProvider.getDetailChanges().add(extensionChangeModel);
        }
    }

    @Override
    protected JComponent createFormControl() {
        MiGLayoutFormBuilder box = new MiGLayoutFormBuilder(getBindingFactory(),
                                                            "insets 10 10 10 10, fillx, gapy 10");
        box.add(createNamePanel(), "growx");
        box.row();
        box.add(createDuringPlaybackPanel(), "growx");
        box.row();
        box.add(createAfterPlaybackPanel(), "growx");
        box.row();
        // The greetings panel is added only if the load command is enabled when the control is
        // built; enabling it later does not add the panel.
        if (loadAudioFileCommand.isEnabled()) {
            box.add(createGreetingsPanel(), "growx");
        }
        // Wraps the whole form in a border whose check box is bound to "active".
        box.addCheckedBorder("active", "Help_AA_Activate", "autoattendant.activate.label", "index");

        // Registered each time the control is created, after all bindings exist.
        addCallCascadeListeners();

        return box.getForm();
    }

    private void addCallCascadeListeners() {
        // The new name is written into the form object straight away, before any commit, so the
        // cascade manager's display value follows typing in the name field.
        getFormModel().getValueModel("name").addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                AutoAttendant aa = (AutoAttendant) getFormObject();
                aa.setName((String) evt.getNewValue());
                CallCascadeManager.getInstance().setDisplayValue(aa.toString(), aa.getDisplayValue());
            }
        });

        getFormModel().getValueModel("active").addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                AutoAttendant aa = (AutoAttendant) getFormObject();
                // The cast assumes "active" always carries a Boolean; the cascade entry is found
                // by the attendant's toString key.
                CallCascadeManager.getInstance().setActive(aa.toString(), (Boolean) evt.getNewValue());
            }
        });
    }

    private JComponent createAfterPlaybackPanel() {
        BindingFactory bindingFactory = getBindingFactory();
        ComponentFactory componentFactory = getComponentFactory();

        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory);
        formBuilder.add(componentFactory.createLabel("AutoAttendant_finish_label"), "spanx");

        formBuilder.row();

        Binding binding = null;
        Map<String, Object> context = null;

        context = new HashMap<String, Object>();
        // The timeout combo offers every TimeoutValue constant, with the properties renderer
        // supplying the displayed text.
        context.put("selectableItems", TimeoutValue.values());
        context.put("renderer", new PropertiesListRenderer());

        binding = bindingFactory.createBinding(JComboBox.class, "timeout", context);
        formBuilder.add(componentFactory.createLabel(getMessage("AutoAttendant_wait_label")));
        formBuilder.addSingle(binding);
        formBuilder.add(componentFactory.createLabel("AutoAttendant_then_label"));

        context = new HashMap<String, Object>();
        // The same binding and context variables are reused; a fresh map is made so the timeout
        // combo's options do not leak into the action combo.
        context.put("options", CallActionOptions.autoAttendantAfter);

        binding = bindingFactory.createBinding(CallCascadeCombo.class, "timeoutAction", context);
        formBuilder.addSingle(binding);

        formBuilder.addHelpBorder("AutoAttendant_PostAction_title", "Help_AA_AfterPlayback");

        return formBuilder.getForm();
    }

    private JComponent createDuringPlaybackPanel() {
        BindingFactory bindingFactory = getBindingFactory();
        ComponentFactory componentFactory = getComponentFactory();

        // The four header labels line up with the four controls each keypress row adds: key label,
        // action combo, resource combo and prompt language combo.
        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
        formBuilder.add(componentFactory.createLabel("AutoAttendant_CallerPresses_label"),
                        "bottom, center");
        formBuilder.add(componentFactory.createLabel("AutoAttendant_Action_label"),
                        "bottom, center");
        formBuilder.add(componentFactory.createLabel("AutoAttendant_Resource_label"),
                        "bottom, center");
        formBuilder.add(componentFactory.createLabel("AutoAttendant_SystemPrompts_label"),
                        "bottom, center");
        formBuilder.row("5");

        // Builds six rows, one per key 0 to 5, each bound through the indexed dtmfAction and
        // dtmfLanguage paths.
        for (int dtmf = 0; dtmf < 6; ++dtmf) {
            if (dtmf > 0) {
                formBuilder.row();
            }

            Object args[] = new Object[] { dtmf };
            JLabel label;
            // Only the first row can change its label: when the country hunt group value is not 9,
            // it reads "9 :" although it is still bound to dtmfAction[0]; otherwise it reads "0
            // :".
            if (dtmf == 0 && countryInfo.getCountryHuntGroup9() != 9) {
                label = new JLabel("9 :");
            } else {
                label = new JLabel(Integer.toString(dtmf) + " :");
            }
            formBuilder.add(label, "center");

            Map<String, Object> context = new HashMap<String, Object>();
            context.put("options", CallActionOptions.autoAttendantDuring);

            Binding binding = getBindingFactory().createBinding(CallCascadeCombo.class,
                                                                dtmfTarget.format(args),
                                                                context);
            // One CallCascadeCombo binding supplies two controls, which are laid out in separate
            // columns.
            CallCascadeCombo ccCombo = (CallCascadeCombo) binding.getControl();
            formBuilder.add(ccCombo.getActionCombo(), "w pref!");
            formBuilder.add(ccCombo.getResourceCombo(), "w 50:200:200, growx");

            // Every row's language combo draws its choices from the same selectable languages
            // property.
            ValueModel languages = getFormModel().getValueModel("adminLanguages.selectableLanguages");
            binding = ((SwingBindingFactory) getBindingFactory()).createBoundComboBox(dtmfPrompt.format(args),
                                                                                     languages);
            JComboBox languageCombo = (JComboBox) binding.getControl();
            languageCombo.setRenderer(new PropertiesListRenderer() {
                @Override
                protected String getTextValue(Object value) {
                    // Only the "PROMPT_DEF" entry gets extra text: the default language's text cut
                    // at its first space, in parentheses. If the default language renders as
                    // "English (US)", the entry shows its own text followed by " (English)".
                    if ("PROMPT_DEF".equals(value)) {
                        String prefix = super.getTextValue(value);

                        // The default language is read on each render, so the suffix follows
                        // changes to it when the combo repaints.
                        String def = super.getTextValue(getValue("adminLanguages.defaultLanguage"));
                        if (def.contains(" ")) {
                            def = def.substring(0, def.indexOf(" "));
                        }
                        String suffix = " (" + def + ")";

                        return prefix + suffix;
                    }

                    return super.getTextValue(value);
                }
            });
            formBuilder.add(languageCombo, "w pref!");
        }

        // The fax row is set apart by a larger gap; its label spans the first two columns so the
        // action and resource combos fall under the Action and Resource headers.
        formBuilder.row("20");
        formBuilder.add(componentFactory.createLabel("AutoAttendant_FaxDetected_label"),
                        "right, span 2");

        Map<String, Object> context = new HashMap<String, Object>();
        context.put("options", CallActionOptions.autoAttendantFax);

        Binding binding = getBindingFactory().createBinding(CallCascadeCombo.class,
                                                            "fax",
                                                            context);
        CallCascadeCombo ccCombo = (CallCascadeCombo) binding.getControl();
        formBuilder.add(ccCombo.getActionCombo(), "w pref!, split 2, span 2");
        formBuilder.add(ccCombo.getResourceCombo(), "w 50:200:250, growx");

        JComponent form = formBuilder.getForm();
        FormHelper.addHelpBorder(form, "AutoAttendant_DuringAction_title", "Help_AA_DuringPlayback");

        return form;
    }

    private JComponent createGreetingsPanel() {
        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(),
                                                                    "ins 10");
        formBuilder.add(getComponentFactory().createLabel("AutoAttendant_loadGreeting_label"));
        // This button belongs to the shared load command; the listener below only prepares the
        // command's target path.
        final AbstractButton loadGreetings = loadAudioFileCommand.createButton();
        loadGreetings.setText(getMessage("AutoAttendant_Load_Greeting"));
        loadGreetings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Derives the path from the selected row each click; with the second attendant
                // selected, index 1 gives aa 2 and the path "/db/System/ogm[2]".
                int aa = getSelectedIndex() + 1;
                Object[] args = { aa };
                String dbPath = systemOgm.format(args);
                loadAudioFileCommand.setDbPath(dbPath);
            }
        });
        getFormModel().getValueModel("active").addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The button is enabled only when "active" is exactly Boolean.TRUE; false or null
                // disables it. It is updated only when "active" changes.
                loadGreetings.setEnabled(Boolean.TRUE.equals(getValue("active")));
            }
        });

        MiGLayoutBuilder buttonBuilder = new MiGLayoutBuilder("ins 0");
        // Record and load share the first row and play sits below; the "sgx b" size group keeps
        // all three buttons the same width.
        buttonBuilder.add(recordAudioCommand.createButton(), "wmin button, sgx b");
        buttonBuilder.add(loadGreetings, "wmin button, sgx b");
        buttonBuilder.row();
        buttonBuilder.add(playAudioCommand.createButton(), "wmin button, sgx b");
        formBuilder.add(buttonBuilder.getPanel(), "top, gapx 10, spany");
        formBuilder.row();
        // These two labels show the greeting's length and date; the load interceptor's reload is
        // what refreshes them after a new file.
        Binding sizeBinding = ((SwingBindingFactory) getBindingFactory()).createBoundLabel("musicFileTimeSeconds");
        formBuilder.add(sizeBinding, "split 2", "w 100");
        formBuilder.row();
        Binding dateBinding = getBindingFactory().createBinding(JLabel.class,
                                                                "musicFileDate");
        formBuilder.add(dateBinding, "split 2", "w 100");

        formBuilder.addHelpBorder("AutoAttendant_LoadGreeting_title", "Help_AA_Load");
        return formBuilder.getForm();
    }

    private JComponent createNamePanel() {
        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory());
        formBuilder.add(getComponentFactory().createLabel("autoattendant.name.labelColon"));
        // Binds the "name" property that the name listener in addCallCascadeListeners watches.
        formBuilder.addSingle("name");

        return formBuilder.getForm();
    }
}
