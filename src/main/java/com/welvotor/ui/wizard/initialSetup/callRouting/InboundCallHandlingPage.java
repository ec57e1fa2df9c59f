/*
 * Shows a wizard page with a checkbox table that lists every supported PSTN line and every enabled
 * VoIP number, along with the call-handling action for each line's first two modes. The select and
 * deselect buttons toggle all rows. The edit button collects the checked rows and opens a nested
 * one-page wizard. When exactly one row is checked, that line is the template the wizard edits;
 * otherwise the template is a blank VoIPNumber. On finish, the template's rings, actions, targets
 * and extension-ring lists for both modes are copied onto each checked line, and the table is
 * rebuilt. The edit command and onFinish share selectedObj and linesTable, so edit must run before
 * finish and the form control must be built first.
 */
package com.welvotor.ui.wizard.initialSetup.callRouting;

import com.welvotor.data.DataManager;
import com.welvotor.model.CallHandlingLocalExtRing;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.Context;
import com.welvotor.model.PSTN;
import com.welvotor.model.Targetable;
import com.welvotor.model.VoIPNumber;
import com.welvotor.model.WeakChangeSupport;
import com.welvotor.model.type.LoadableCallHandlingTarget;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.ui.wizard.common.PhoenixWizard;
import com.welvotor.ui.wizard.common.PhoenixWizardDialog;
import com.welvotor.ui.wizard.common.PhoenixWizardPage;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class InboundCallHandlingPage extends PhoenixWizardPage {

    /**
     * Resolved once when the class loads; getNumber uses it for the localized unit and line words
     * in PSTN labels.
     */
    private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services()
            .getService(MessageSourceAccessor.class);
    /**
     * Built in the constructor against the page's form model; they change the "selected" value on
     * that model's children.
     */
    private final ActionCommand selectAllCommand;
    private final ActionCommand deselectAllCommand;
    /**
     * Bean behind the page's form model; its "list" property is bound to the table in
     * createFormControl and refilled by buildList.
     */
    private final WrappingListHolder model = new WrappingListHolder();
    private final ConfigurationDb db;
    private final DataManager dataManager;
    /**
     * Snapshot of the form model's "list" value, taken after a commit each time the edit command
     * runs.
     */
    public List<WrappingListHolder.WrappingSelectableValue> lines;
    /**
     * Lines that were checked the last time edit ran; onFinish of the nested wizard copies the
     * template settings onto exactly these lines.
     */
    public List<WrappingListHolder.WrappingSelectableValue> selectedObj;
    /**
     * Turns either a target key or an action type name into the action object stored on a mode,
     * through parseModelValue.
     */
    private final LoadableCallHandlingTarget loadableAction;
    /**
     * Assigned in createFormControl; until the form is built it stays null, which the edit
     * command, onFinish and updateTable all check.
     */
    private JTable linesTable = null;

    @SuppressWarnings("serial")
    private final ActionCommand editCommand = new ActionCommand("Button_Edit") {
        @Override protected void doExecuteCommand() {

            // Template used when zero or several rows are checked, so the nested wizard starts
            // from a fresh VoIPNumber rather than from any listed line.
            Targetable defaultLineObject = new VoIPNumber();

            // Commit pushes pending table edits such as checkbox clicks into the model before the
            // list is read back.
            getFormModel().commit();
            lines = (List<WrappingListHolder.WrappingSelectableValue>) getFormModel().getValueModel("list").getValue();

            if (lines != null && linesTable != null) {
                selectedObj = new ArrayList<WrappingListHolder.WrappingSelectableValue>();
                // Walks the table's rows in view order, taking column 0 as the checkbox and column
                // 1 as the displayed number. Each checked row is mapped back to a wrapper by
                // case-insensitive comparison with getNumber, and the first match wins. For
                // example, a checked row showing digits 1234 picks the VoIP wrapper whose digits
                // are 1234. If two lines display the same text, both rows resolve to the first of
                // them.
                for (int i = 0; i < linesTable.getRowCount(); i++) {
                    if (linesTable.getValueAt(i, 0).toString().equalsIgnoreCase("true")) {
                        String number = linesTable.getValueAt(i, 1).toString();
                        for (WrappingListHolder.WrappingSelectableValue line : lines) {
                            if (line.getNumber().equalsIgnoreCase(number)) {
                                selectedObj.add(line);
                                break;
                            }
                        }
                    }
                }
            }

            // Only a single checked line becomes the template. The cast depends on the line's
            // type, PSTN or VoIPNumber.
            if (selectedObj.size() == 1) {
                if (selectedObj.get(0).getObject() instanceof PSTN) {
                    defaultLineObject = (PSTN) selectedObj.get(0).getObject();
                }

                if (selectedObj.get(0).getObject() instanceof VoIPNumber) {
                    defaultLineObject = (VoIPNumber) selectedObj.get(0).getObject();
                }
            }

            // The dialog is trimmed to OK and Cancel only, with OK acting as the finish command,
            // so the settings are applied in CallHandlingSettingsWizard.onFinish.
            CallHandlingSettingsWizard wizard = new CallHandlingSettingsWizard(
                    "InboundCallHandlingSettings", defaultLineObject);
            PhoenixWizardDialog dialog = new PhoenixWizardDialog(wizard) {
                @Override protected String getFinishCommandId() {
                    return "Button_OK";
                }
                @Override protected Object[] getCommandGroupMembers() {
                    return new AbstractCommand[] { getFinishCommand(), getCancelCommand() };
                }
            };
            dialog.setPreferredSize(new Dimension(550, 250));
            dialog.showDialog();
        }
    };

    /**
     * Needs a DataManager whose getDb supplies the configuration the table is built from; the
     * Context built from both backs the action parser.
     */
    public InboundCallHandlingPage(DataManager dataManager) {
        super("InboundCallHandlingPage");
        // Both commands keep this form model and iterate its children when executed.
        selectAllCommand = new SelectAllCommand(getFormModel());
        deselectAllCommand = new DeselectAllCommand(getFormModel());
        this.db = dataManager.getDb();
        this.dataManager = dataManager;
        Context context = new Context(dataManager, db);
        // The parser is created once per page and reused for every line updated in onFinish.
        this.loadableAction = new LoadableCallHandlingTarget(context, "");
        // Fills the list at construction; it is filled again when the form control is built and
        // after each finished edit.
        this.model.buildList(db);
        // The page starts incomplete, and no code in this class marks it complete.
        setPageComplete(false);
    }

    /**
     * Bean whose list holds one wrapper per displayed row; the form model is created directly on
     * this object.
     */
    public class WrappingListHolder {
        private List<WrappingSelectableValue> list = new ArrayList<WrappingSelectableValue>();

        public List<WrappingSelectableValue> getList() {
            return list;
        }

        public void setList(List<WrappingSelectableValue> list) {
            this.list = list;
        }

        /**
         * Clears and refills the same list object instead of replacing it, with PSTNs first and
         * VoIP numbers after, every entry unchecked. For example, 2 supported PSTNs and 3 enabled
         * VoIP numbers give 5 rows, with the PSTNs at indexes 0 and 1.
         */
        private void buildList(ConfigurationDb db) {
            this.list.clear();
            for (PSTN line : db.getAllPSTNs()) {
                if (line.isSupported()) {
                    list.add(new WrappingSelectableValue(false, line));
                }
            }
            for (VoIPNumber line : db.getAllVoIPNumbers()) {
                if (line.isEnabled()) {
                    list.add(new WrappingSelectableValue(false, line));
                }
            }
        }

        @SuppressWarnings("serial")
        public class WrappingSelectableValue extends WeakChangeSupport {
            /**
             * Scratch fields that hold the cast line; each getter overwrites them on every call,
             * so they carry no state between calls.
             */
            private PSTN pstnLine;
            private VoIPNumber voipLine;
            private boolean selected;
            private Targetable object;

            public WrappingSelectableValue(boolean selected, Targetable obj) {
                this.selected = selected;
                this.object = obj;
            }

            public boolean isSelected() {
                return this.selected;
            }

            /**
             * Fires a "selected" property change with the old boolean boxed, so bound listeners
             * see the checkbox change.
             */
            public void setSelected(boolean selected) {
                Object oldValue = this.selected;
                this.selected = selected;
                this.firePropertyChange("selected", oldValue, selected);
            }

            public Object getObject() {
                return this.object;
            }

            /**
             * A PSTN label is built from the localized unit word, the box id, the localized line
             * word and the PSTN id, with the first distribution's number appended after " - " when
             * it is non-empty. For example, box 1, PSTN 2 and number 555 give "<unit> 1 <line> 2 -
             * 555". A VoIP number shows its digits, and any other type gives null. The edit
             * command relies on this text to find rows.
             */
            public String getNumber() {
                if (object instanceof PSTN) {
                    pstnLine = (PSTN) object;
                    String number = pstnLine.getDist().get(0).getNumber();
                    String unit = messageSource.getMessage("InboundCallHandlingPage.unit") + " ";
                    String line = " " + messageSource.getMessage("InboundCallHandlingPage.line") + " ";
                    String prefix = unit + pstnLine.getBoxId() + line + pstnLine.getPstnId()+ "";
                    if (number.length() > 0) {
                        return prefix + " - " + number;
                    }
                    return prefix;
                } else if (object instanceof VoIPNumber) {
                    voipLine = (VoIPNumber) object;
                    return voipLine.getDigits();
                }
                return null;
            }

            /**
             * Label for mode index 0, taken from the localized name of the action type. For a
             * PSTN, any extension-ring entry switches the label to RING_EXTENSIONS. For a VoIP
             * number, only an entry whose local extension is target-active does so. The
             * not-configured text remains only for other types.
             */
            public String getMode1() {
                String mode1 = getMessage("CH_NOT_CONFIGURATED_INFO");
                if (object instanceof PSTN) {
                    pstnLine = (PSTN) object;
                    CallHandlingTargetType action = pstnLine.getDist().get(0).getCallHandling().getMode().get(0).getAction().getType();
                    mode1 = getMessages().getMessage(action.name());
                    if (pstnLine.getDist().get(0).getCallHandling().getMode().get(0).getExtRing().size() > 0) {
                        mode1 = getMessages().getMessage("RING_EXTENSIONS");
                    }
                } else if (object instanceof VoIPNumber) {
                    voipLine = (VoIPNumber) object;
                    CallHandlingTargetType action = voipLine.getCallHandling().getMode().get(0).getAction().getType();
                    mode1 = getMessages().getMessage(action.name());
                    for (CallHandlingLocalExtRing chExtRing : voipLine.getCallHandling().getMode().get(0).getExtRing()) {
                        if (chExtRing.getLocalExt().isTargetActive()) {
                            mode1 = getMessages().getMessage("RING_EXTENSIONS");
                        }
                    }
                }
                return mode1;
            }

            /**
             * Same rules as getMode1 applied to mode index 1, so every line's call handling must
             * have at least two modes.
             */
            public String getMode2() {
                String mode2 = getMessage("CH_NOT_CONFIGURATED_INFO");
                if (object instanceof PSTN) {
                    pstnLine = (PSTN) object;
                    CallHandlingTargetType action = pstnLine.getDist().get(0).getCallHandling().getMode().get(1).getAction().getType();
                    mode2 = getMessages().getMessage(action.name());
                    if (pstnLine.getDist().get(0).getCallHandling().getMode().get(1).getExtRing().size() > 0) {
                        mode2 = getMessages().getMessage("RING_EXTENSIONS");
                    }
                } else if (object instanceof VoIPNumber) {
                    voipLine = (VoIPNumber) object;
                    CallHandlingTargetType action = voipLine.getCallHandling().getMode().get(1).getAction().getType();
                    mode2 = getMessages().getMessage(action.name());
                    for (CallHandlingLocalExtRing chExtRing : voipLine.getCallHandling().getMode().get(1).getExtRing()) {
                        if (chExtRing.getLocalExt().isTargetActive()) {
                            mode2 = getMessages().getMessage("RING_EXTENSIONS");
                        }
                    }
                }
                return mode2;
            }
        }
    }

    @Override protected Form createForm() {
        return new EditCHSettingsForm(getFormModel());
    }

    @Override protected ValidatingFormModel createFormModel() {
        // Wraps the list holder in a validating form model with the page id as form id, so column
        // bindings read wrapper properties.
        return FormModelHelper.createFormModel(model, getId());
    }

    private final class EditCHSettingsForm extends AbstractForm {
        public EditCHSettingsForm(FormModel formModel) {
            super(formModel);
        }

        /**
         * Rebuilds the list from the database before binding, so the table reflects the current
         * configuration each time the control is created. The commands are configured before their
         * buttons are made, so each button gets its configured text.
         */
        @Override protected JComponent createFormControl() {

            model.buildList(db);
            getCommandConfigurer().configure(editCommand);
            getCommandConfigurer().configure(selectAllCommand);
            getCommandConfigurer().configure(deselectAllCommand);

            ComponentFactory componentFactory = getComponentFactory();
            BindingFactory bindingFactory = getBindingFactory();
            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill, ins dialog, gapy 10", "[grow][]", "[][grow]");

            // Info label
            builder.add(componentFactory.createLabel(getId() + ".info.label"), "spanx");
            builder.row();

            // Header and list
            Map<Object, Object> context = new HashMap<Object, Object>();
            // Column order matches the wrapper properties. Only the checkbox column is editable,
            // and rows are sorted by the number column at first.
            context.put("COLUMNS_PROP", new String[] { "selected", "number", "mode1", "mode2" });
            context.put("EDITABLE_PROP", new Boolean[] { true, false, false, false });
            context.put("INITIAL_SORT_COLUMN_PROP", 1);
            context.put("SELECTED_PROP", null);
            Binding binding = bindingFactory.createBinding(JTable.class, "list", context);
            customizeTable((JTable) binding.getControl());
            builder.addInScrollPane(binding.getControl(), "grow"); // Table
            // Kept so the edit command can read checked rows and updateTable can rewrite cells.
            linesTable = (JTable) binding.getControl();

            // Each command button shows only an icon; its configured text is moved to the tooltip
            // before the text is cleared.
            AbstractButton b = editCommand.createButton();
            b.setBorder(null);
            b.setBorderPainted(false);
            b.setContentAreaFilled(false);
            b.setFocusable(false);
            b.setToolTipText(b.getText());
            b.setText(null); // Button label uses icon
            b.setIcon(new ImageIcon(getClass().getResource("/images/icons/wizardEdit.png")));
            // The three buttons stack vertically in one cell at the top and share one size group.
            builder.add(b, "split 3, flowy, top, pushy, sg btn");

            b = selectAllCommand.createButton();
            b.setBorder(null);
            b.setBorderPainted(false);
            b.setContentAreaFilled(false);
            b.setFocusable(false);
            b.setToolTipText(b.getText());
            b.setText(null); // Button label uses icon
            b.setIcon(new ImageIcon(getClass().getResource("/images/icons/select-all.png")));
            builder.add(b, "sg btn");

            b = deselectAllCommand.createButton();
            b.setBorder(null);
            b.setBorderPainted(false);
            b.setContentAreaFilled(false);
            b.setFocusable(false);
            b.setToolTipText(b.getText());
            b.setText(null); // Button label uses icon
            b.setIcon(new ImageIcon(getClass().getResource("/images/icons/deselect-all.png")));
            builder.add(b, "sg btn");

            return builder.getForm();
        }

        /**
         * Leaves the checkbox header blank and sizes columns 1 to 3 to fit their header and cell
         * text.
         */
        private void customizeTable(JTable table) {
            table.getColumnModel().getColumn(0).setHeaderValue("");
            table.getColumnModel().getColumn(1).setHeaderValue(getMessage("InboundCallHandlingPage.list.number.label"));
            table.getColumnModel().getColumn(2).setHeaderValue(getMessage("InboundCallHandlingPage.list.mode1.label"));
            table.getColumnModel().getColumn(3).setHeaderValue(getMessage("InboundCallHandlingPage.list.mode2.label"));
            FormHelper.autoResizeTable(table, new Integer[] {1, 2, 3}, FormHelper.DEFAULT_TABLE_HEADER_PADDING, FormHelper.DEFAULT_TABLE_CELL_PADDING);
        }
    }

    @SuppressWarnings("serial")
    private final class SelectAllCommand extends ActionCommand {
        private final HierarchicalFormModel formModel;

        public SelectAllCommand(HierarchicalFormModel formModel) {
            super("Button_SelectAll");
            this.formModel = formModel;
        }
        /**
         * Sets "selected" to true on each child form model that has that property; children
         * without it are skipped.
         */
        @Override protected void doExecuteCommand() {
            for (FormModel child : formModel.getChildren()) {
                if (child.hasValueModel("selected")) {
                    child.getValueModel("selected").setValue(true);
                }
            }
        }
    }

    @SuppressWarnings("serial")
    private final class DeselectAllCommand extends ActionCommand {
        private final HierarchicalFormModel formModel;

        public DeselectAllCommand(HierarchicalFormModel formModel) {
            super("Button_DeselectAll");
            this.formModel = formModel;
        }
        /**
         * Mirror of select-all, setting "selected" to false on the same children.
         */
        @Override protected void doExecuteCommand() {
            for (FormModel child : formModel.getChildren()) {
                if (child.hasValueModel("selected")) {
                    child.getValueModel("selected").setValue(false);
                }
            }
        }
    }

    private class CallHandlingSettingsWizard extends PhoenixWizard {

        CallRoutingSetupPage chPage;
        Targetable object;

        /**
         * The single page edits the template object passed in; onFinish later reads that object's
         * settings back.
         */
        private CallHandlingSettingsWizard(String wizardId, Targetable object) {
            super(wizardId);
            this.object = object;
            chPage = new CallRoutingSetupPage(dataManager, object);
            addPage(chPage);
        }

        /**
         * Reads rings, extension-ring list, action name and target for modes 0 and 1 from the
         * template the page edited. A template that is not a PSTN is handled as a VoIPNumber.
         * These values are then copied onto each line in selectedObj.
         */
        @Override protected boolean onFinish() {
            if (chPage != null) {

                PSTN pstnLine = null;
                VoIPNumber voipLine = null;
                String actionMode1 = null;
                String actionMode2 = null;
                // Placeholder ring counts; both branches below overwrite them from the template.
                int ringsMode1 = 5;
                int ringsMode2 = 5;
                Targetable targetMode1 = null, targetMode2 = null;
                Boolean hasTargetMode1 = false, hasTargetMode2 = false;
                List<CallHandlingLocalExtRing> extRingMode1, extRingMode2;

                if (object instanceof PSTN) {
                    PSTN currentLine = (PSTN) object;
                    ringsMode1 = currentLine.getDist().get(0).getCallHandling().getMode().get(0).getRings();
                    extRingMode1 = currentLine.getDist().get(0).getCallHandling().getMode().get(0).getExtRing();
                    actionMode1 = currentLine.getDist().get(0).getCallHandling().getMode().get(0).getAction().getType().toString();
                    hasTargetMode1 = currentLine.getDist().get(0).getCallHandling().getMode().get(0).getAction().getType().hasTarget();
                    if (hasTargetMode1)
                        targetMode1 = currentLine.getDist().get(0).getCallHandling().getMode().get(0).getAction().getTarget();
                    ringsMode2 = currentLine.getDist().get(0).getCallHandling().getMode().get(1).getRings();
                    extRingMode2 = currentLine.getDist().get(0).getCallHandling().getMode().get(1).getExtRing();
                    actionMode2 = currentLine.getDist().get(0).getCallHandling().getMode().get(1).getAction().getType().toString();
                    hasTargetMode2 = currentLine.getDist().get(0).getCallHandling().getMode().get(1).getAction().getType().hasTarget();
                    if (hasTargetMode2)
                        targetMode2 = currentLine.getDist().get(0).getCallHandling().getMode().get(1).getAction().getTarget();
                } else {
                    VoIPNumber currentLine = (VoIPNumber) object;
                    ringsMode1 = currentLine.getCallHandling().getMode().get(0).getRings();
                    extRingMode1 = currentLine.getCallHandling().getMode().get(0).getExtRing();
                    actionMode1 = currentLine.getCallHandling().getMode().get(0).getAction().getType().toString();
                    hasTargetMode1 = currentLine.getCallHandling().getMode().get(0).getAction().getType().hasTarget();
                    if (hasTargetMode1)
                        targetMode1 = currentLine.getCallHandling().getMode().get(0).getAction().getTarget();
                    ringsMode2 = currentLine.getCallHandling().getMode().get(1).getRings();
                    extRingMode2 = currentLine.getCallHandling().getMode().get(1).getExtRing();
                    actionMode2 = currentLine.getCallHandling().getMode().get(1).getAction().getType().toString();
                    hasTargetMode2 = currentLine.getCallHandling().getMode().get(1).getAction().getType().hasTarget();
                    if (hasTargetMode2)
                        targetMode2 = currentLine.getCallHandling().getMode().get(1).getAction().getTarget();
                }

                // When there is no selection or no table, nothing is copied, but the table is
                // still rebuilt and finish still closes the dialog.
                if ((selectedObj != null) && (linesTable != null)) {
                    for (WrappingListHolder.WrappingSelectableValue line : selectedObj) {
                        if (line.getObject() instanceof PSTN) {
                            pstnLine = (PSTN) line.getObject();

                            pstnLine.getDist().get(0).getCallHandling().getMode().get(0).setRings(ringsMode1);
                            pstnLine.getDist().get(0).getCallHandling().getMode().get(1).setRings(ringsMode2);

                            // If either mode's action type has a target, a mode that has a target
                            // is set from its target key and the other from its action name. For
                            // example, if mode 0 has a target and mode 1 does not, mode 0 gets
                            // targetMode1's key and mode 1 gets actionMode2. If neither has a
                            // target, both modes use their action names.
                            if (hasTargetMode1 || hasTargetMode2) {
                                if (targetMode1 != null)
                                    pstnLine.getDist().get(0).getCallHandling().getMode().get(0).setAction(
                                        loadableAction.parseModelValue(targetMode1.getTargetKey()));
                                else
                                    pstnLine.getDist().get(0).getCallHandling().getMode().get(0).setAction(
                                        loadableAction.parseModelValue(actionMode1));
                                if (targetMode2 != null)
                                    pstnLine.getDist().get(0).getCallHandling().getMode().get(1).setAction(
                                        loadableAction.parseModelValue(targetMode2.getTargetKey()));
                                else
                                    pstnLine.getDist().get(0).getCallHandling().getMode().get(1).setAction(
                                        loadableAction.parseModelValue(actionMode2));
                            } else {
                                pstnLine.getDist().get(0).getCallHandling().getMode().get(0).setAction(
                                    loadableAction.parseModelValue(actionMode1));
                                pstnLine.getDist().get(0).getCallHandling().getMode().get(1).setAction(
                                    loadableAction.parseModelValue(actionMode2));
                            }

                            // The same list objects taken from the template are passed to every
                            // selected line's setter.
                            pstnLine.getDist().get(0).getCallHandling().getMode().get(0).setExtRing(extRingMode1);
                            pstnLine.getDist().get(0).getCallHandling().getMode().get(1).setExtRing(extRingMode2);
                        } else if (line.getObject() instanceof VoIPNumber) {
                            voipLine = (VoIPNumber) line.getObject();

                            voipLine.getCallHandling().getMode().get(0).setRings(ringsMode1);
                            voipLine.getCallHandling().getMode().get(1).setRings(ringsMode2);

                            if (hasTargetMode1 || hasTargetMode2) {
                                if (targetMode1 != null)
                                    voipLine.getCallHandling().getMode().get(0).setAction(
                                        loadableAction.parseModelValue(targetMode1.getTargetKey()));
                                else
                                    voipLine.getCallHandling().getMode().get(0).setAction(
                                        loadableAction.parseModelValue(actionMode1));
                                if (targetMode2 != null)
                                    voipLine.getCallHandling().getMode().get(1).setAction(
                                        loadableAction.parseModelValue(targetMode2.getTargetKey()));
                                else
                                    voipLine.getCallHandling().getMode().get(1).setAction(
                                        loadableAction.parseModelValue(actionMode2));
                            } else {
                                voipLine.getCallHandling().getMode().get(0).setAction(
                                    loadableAction.parseModelValue(actionMode1));
                                voipLine.getCallHandling().getMode().get(1).setAction(
                                    loadableAction.parseModelValue(actionMode2));
                            }

                            voipLine.getCallHandling().getMode().get(0).setExtRing(extRingMode1);
                            voipLine.getCallHandling().getMode().get(1).setExtRing(extRingMode2);

                        }
                    }
                }
                // Runs even when nothing was copied, so the table always reflects the database
                // after finish.
                updateTable();
            }
            return true;
        }

        @Override protected boolean onCancel() {
            return true;
        }

        /**
         * Rebuilds the list and writes each wrapper's four values into the table model by index.
         * This relies on the table having the same row count and order as the list. Because
         * buildList creates unchecked wrappers, every checkbox is cleared after an edit.
         */
        private void updateTable() {
            model.buildList(db);
            if (linesTable != null) {
                int entry = 0;
                while (entry < model.getList().size()) {
                    linesTable.getModel().setValueAt(model.getList().get(entry).isSelected(), entry, 0);
                    linesTable.getModel().setValueAt(model.getList().get(entry).getNumber(), entry, 1);
                    linesTable.getModel().setValueAt(model.getList().get(entry).getMode1(), entry, 2);
                    linesTable.getModel().setValueAt(model.getList().get(entry).getMode2(), entry, 3);
                    entry++;
                }
                linesTable.revalidate();
                linesTable.repaint();
            }
        }
    }
}
