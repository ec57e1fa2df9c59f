/*
 * Builds the troubleshooting form for IP extensions. It covers internal and external registration
 * intervals, the HTTP and external SIP/RTP ports, line appearance optimization, the phone time
 * mode, an optional link to a phone configuration page and an optional external codec selection.
 * The constructor registers port validations and input filters and seeds an extra preferred-codec
 * property from the first entry of the codec list. PreferedCodecFilter limits that property to the
 * codecs currently checked and resets it when the list changes. commit folds it back by moving the
 * preferred codec to the front of the list before the superclass commit.
 */
package com.welvotor.ui.commands.troubleshootingMenu.extensionsIp;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.PhoneTimeMode;
import com.welvotor.model.VoIPCodec;
import com.welvotor.ui.component.JHyperlink;
import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;
import com.welvotor.phoenix.common.ui.ToggleListSelectionModel;
import com.welvotor.ui.component.renderer.TranslatedCheckBoxListRender;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.NotEmptyConstraint;
import com.welvotor.ui.constraints.PortConflictConstraint;
import com.welvotor.ui.dialog.GenericWarningDialog;
import com.welvotor.ui.dialog.HTMLWindowDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.portConflict.PortInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.context.ApplicationContext;
import org.springframework.core.closure.Constraint;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

/**
 * Form whose sub-panels are assembled in createFormControl; the communication manager it exposes
 * is resolved lazily from the application context when not injected.
 */
public class ExtensionsIpSettingsForm extends PhoenixForm {

    /**
     * When true, switching line appearance optimization on pops up a warning dialog.
     */
    private final boolean hasNonLAOptimizablePhone;

    /**
     * Together with port, must be non-null for the phone configuration link panel to be shown;
     * both are formatted into its URL.
     */
    private final String ipAddress;

    private final String port;

    /**
     * Name of the extra form-model property registered in the constructor that holds the preferred
     * codec apart from the codec list.
     */
    private static final String PREFERED_CODEC_PROP = "PREFERRED_CODEC";

    /**
     * When true, createFormControl adds the external extension codec panel as a final full-width
     * row.
     */
    private final boolean hasExternalExtensionCodecs;

    /**
     * Bean name used by getCommunicationManager when no manager has been injected.
     */
    private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

    /**
     * Passes null address and port, so this form never shows the phone configuration link.
     */
    public ExtensionsIpSettingsForm(FormModel formModel, boolean hasNonLAOptimizablePhone, boolean hasExternalExtensionCodecs) {
        this(formModel, hasNonLAOptimizablePhone, null, null, hasExternalExtensionCodecs);
    }

    public ExtensionsIpSettingsForm(FormModel formModel, boolean hasNonLAOptimizablePhone, String ipAddress, String port, boolean hasExternalExtensionCodecs) {
        super(formModel);
        this.hasNonLAOptimizablePhone = hasNonLAOptimizablePhone;
        this.ipAddress = ipAddress;
        this.port = port;

        this.hasExternalExtensionCodecs = hasExternalExtensionCodecs;

        // Each port field must be filled in before the form validates.
        addValidation(new NotEmptyConstraint("system.httpPort"));
        addValidation(new NotEmptyConstraint("voIPSys.extSipPort"));
        addValidation(new NotEmptyConstraint("voIPSys.extRtpPort"));

        // The HTTP port is read once here, so the conflict check is built from the value loaded
        // into the form model at construction time.
        PortInfo httpPortInfo = new PortInfo("HTTP", (Integer) getValue("system.httpPort"), PortInfo.Protocol.TCP);
        Properties otherPropsforHttp = new Properties();
        otherPropsforHttp.setProperty("system.httpPort", "httpPort");

        addValidation(new PortConflictConstraint("system.httpPort", httpPortInfo, true, otherPropsforHttp));

        // Restricts typed values to 1..65535, the range of valid TCP/UDP port numbers.
        addComponentFilter("system.httpPort", new LimitedValueNumberTextComponentFilter(1, 65535));
        addComponentFilter("voIPSys.extSipPort", new LimitedValueNumberTextComponentFilter(1, 65535));
        addComponentFilter("voIPSys.extRtpPort", new LimitedValueNumberTextComponentFilter(1, 65535));

        // The first codec in the list is the preferred one
        ValueModel prefVM;
        @SuppressWarnings("unchecked")
        List<?> codecs = (List) getFormModel().getValueModel("voIPSys.externalExtensionsCodecs").getValue();
        // An empty codec list gives a holder with a null value, so the preferred-codec combo
        // starts with nothing selected.
        if (codecs.size() > 0) {
            prefVM = new ValueHolder(codecs.get(0));
        } else {
            prefVM = new ValueHolder();
        }

        // Must run before createExternalExtCodecs binds this property and before
        // PreferedCodecFilter looks up its value model.
        FormHelper.addValueModelToFormModel(getFormModel(), PREFERED_CODEC_PROP, prefVM);
    }

    @Override
    protected JComponent createFormControl() {
        // Two-column grid: rows 0 and 1 hold the registration and port panels, and line appearance
        // spans rows 2 and 3 in column 0 while the right column takes the time format panel and
        // optionally the phone link.
        MiGLayoutBuilder builder = new MiGLayoutBuilder("fillx, ins 0, gap 10");
        builder.add(createInternalRegControl(), "grow, sgx 1, cell 0 0");
        builder.add(createHttpPortControl(), "grow, sgx 1, cell 1 0");
        builder.row();
        builder.add(createExternalRegControl(), "grow, sgx 1, cell 0 1");
        builder.add(createVoipPortControl(), "grow, sgx 1, cell 1 1");
        builder.row();
        builder.add(createLineAppearanceControl(), "grow, sgx 1, spany 2");
        builder.row();
        // With a link, time format sits in cell 1 2 and the link in cell 1 3; without one, "cell 1
        // 2 1 2" lets time format span both rows so the column is filled.
        if (ipAddress != null && port != null) {
            builder.add(createTimeFormatControl(), "growx, sgx 1, wrap, cell 1 2");
            builder.add(createIPPhoneControl(), "grow, sgx 1, cell 1 3");
        } else {
            builder.add(createTimeFormatControl(), "grow, sgx 1, cell 1 2 1 2");
        }
        if (hasExternalExtensionCodecs) {
            builder.row();
            // Placed in row 4 and spanning every column, below the two-row line appearance panel.
            builder.add(createExternalExtCodecs(), "grow x, spanx, cell 0 4");
        }
        return builder.getPanel();
    }

    private JComponent createInternalRegControl() {
        ComponentFactory componentFactory = getComponentFactory();

        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");
        builder.add(componentFactory.createLabel("ExtensionsIpSettingsForm.Label1"), "spanx 2");
        builder.row();
        builder.add("voIPSys.internalIpExtRegistrationInterval");

        // Wraps the panel in a titled border tied to a help topic; each panel here uses the same
        // pattern.
        builder.addHelpBorder("ExtensionsIpSettingsForm.Panel1", "Help_TRBLShoot_IPExt");

        return builder.getForm();
    }

    private JComponent createExternalRegControl() {
        ComponentFactory componentFactory = getComponentFactory();

        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");
        builder.add(componentFactory.createLabel("ExtensionsIpSettingsForm.Label2"), "spanx 2");
        builder.row();
        builder.add("voIPSys.externalIpExtRegistrationInterval");

        builder.addHelpBorder("ExtensionsIpSettingsForm.Panel2", "Help_TRBLShoot_IPExt");

        return builder.getForm();
    }

    private JComponent createLineAppearanceControl() {
        ComponentFactory componentFactory = getComponentFactory();

        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");
        builder.add(componentFactory.createLabel("ExtensionsIpSettingsForm.Label5"), "spanx, width 460");
        builder.row();
        builder.add("system.lineAppearanceOptimizationEnabled");
        if (hasNonLAOptimizablePhone) {
            // The listener fires on every change of the value, but only a new value of TRUE shows
            // the warning, so switching optimization off stays silent.
            getValueModel("system.lineAppearanceOptimizationEnabled").addValueChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (Boolean.TRUE.equals(evt.getNewValue())) {
                        AWTEventThreadHelper
                                .showDialogLater(new GenericWarningDialog("ExtensionsIpSettingsForm.lineApperanceOptimized.warning", 300));
                    }
                }
            });
        }

        builder.addHelpBorder("ExtensionsIpSettingsForm.Panel5", "Help_TRBLShoot_IPExt");

        return builder.getForm();
    }

    private JComponent createHttpPortControl() {
        ComponentFactory componentFactory = getComponentFactory();

        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");
        builder.add(componentFactory.createLabel("ExtensionsIpSettingsForm.Label4"), "spanx 2, width 460");
        builder.row();
        // Fixes the port field at 50 px so a five-digit port fits without stretching the panel.
        builder.add("system.httpPort", null, "w 50");

        builder.addHelpBorder("ExtensionsIpSettingsForm.Panel4", "Help_TRBLShoot_IPExt");

        return builder.getForm();
    }

    private JComponent createVoipPortControl() {
        ComponentFactory componentFactory = getComponentFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10");
        builder.add(componentFactory.createLabel("ExtensionsIpSettingsForm.Label3"), "spanx 2, width 460");
        builder.row();
        // Size group 2 gives the SIP and RTP fields the same width.
        builder.add("voIPSys.extSipPort", "sgx 2, w 50");
        builder.row();
        builder.add("voIPSys.extRtpPort", "sgx 2, w 50");

        builder.addHelpBorder("ExtensionsIpSettingsForm.Panel3", "Help_TRBLShoot_IPExt");

        return builder.getForm();
    }

    private JComponent createTimeFormatControl() {
        ComponentFactory componentFactory = getComponentFactory();
        BindingFactory bindingFactory = getBindingFactory();

        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10");
        builder.add(componentFactory.createLabel("ExtensionsIpSettingsForm.Label6"), "spanx, width 460");
        builder.row();
        Map<String, Object> context = new HashMap<String, Object>();
        // The combo offers every PhoneTimeMode value, shown through the translating renderer.
        context.put("selectableItems", PhoneTimeMode.values());
        context.put("renderer", new TranslatedListRenderer());
        Binding binding = bindingFactory.createBinding(JComboBox.class, "system.twelveHourPhoneTimeMode", context);
        builder.add(binding);

        builder.addHelpBorder("ExtensionsIpSettingsForm.Panel6", "Help_TRBLShoot_IPExt");

        return builder.getForm();
    }

    private JComponent createIPPhoneControl() {
        MiGLayoutBuilder builder = new MiGLayoutBuilder("gapy 10");

        // The URL is formatted once from the message template with the address and port and
        // captured by the listener below.
        final String url = getMessage("ExtensionsIpSettingsForm.phoneConfig.url", ipAddress, port);
        builder.add(new JHyperlink(getMessage("ExtensionsIpSettingsForm.phoneConfig.label"), new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Each click creates and shows a new dialog for the same URL.
                new HTMLWindowDialog(url).showDialog();
            }

        }));

        builder.addHelpBorder("ExtensionsIpSettingsForm.phoneConfig.title", "Help_TRBLShoot_IPExt");
        return builder.getPanel();
    }

    private JComponent createExternalExtCodecs() {
        BindingFactory bindingFactory = getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fillx, ins 10, gapy 10");
        JLabel label = FormHelper.createHTMLLabel(getMessage("EXTERNAL_CODEC_OPTIONS_TEXT"), 950);
        builder.add(label, "growx, spanx");
        Binding binding;
        Map<String, Object> context;

        context = new HashMap<String, Object>();
        context.put("selectableItems", VoIPCodec.values());

        TranslatedCheckBoxListRender renderer = new TranslatedCheckBoxListRender();
        // Bottom margin of 12 separates the check box text from the list edge.
        renderer.setMargin(3, 0, 12, 0);
        // The wrapping renderer widens each cell so the codecs spread across the list width.
        context.put("renderer", new CodecAwareFillWidthWrappingListCellRenderer(renderer));
        // The selection model and the two flags are handed to the binding factory through the
        // context map.
        context.put("SELECTION_MODEL_KEY", new ToggleListSelectionModel());
        context.put("DISABLE_MOUSE_MOTION_KEY", Boolean.TRUE);
        context.put("ALLOW_VALUES_NOT_IN_LIST_KEY", Boolean.TRUE);
        binding = bindingFactory.createBinding(JList.class, "voIPSys.externalExtensionsCodecs", context);
        JList list = (JList) binding.getControl();
        // HORIZONTAL_WRAP together with a visible row count of 1 lays all codecs out side by side
        // in a single row.
        list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        list.setFixedCellWidth(60);

        list.setVisibleRowCount(1);

        builder.addSingle(binding);

        context = new HashMap<String, Object>();
        context.put("selectableItems", VoIPCodec.values());
        context.put("renderer", new TranslatedListRenderer());
        // The filter limits the preferred-codec combo to codecs that are checked in the list
        // above.
        context.put("filter", new PreferedCodecFilter(getFormModel()));
        binding = bindingFactory.createBinding(JComboBox.class, PREFERED_CODEC_PROP, context);
        builder.add(binding);

        builder.addHelpBorder("EXTERNAL_CODEC_OPTIONS", "Help_TroubleShootingIPExtensions_SetExternalCodec");

        return builder.getForm();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void commit() {
        // Move the preferred codec to the front of the list
        List<Object> codecs = new ArrayList<Object>((List<Object>) getValue("voIPSys.externalExtensionsCodecs"));
        Object prefCodec = getValue(PREFERED_CODEC_PROP);
        // Removing the preferred codec first and then inserting it at index 0 keeps the list free
        // of a duplicate. For example, [G711u, G729, G722] with preferred G722 becomes
        // [G722, G711u, G729]. A preferred value that is not in the list (null, or a codec
        // unchecked since) is left out.
        if (codecs.remove(prefCodec)) {
            codecs.add(0, prefCodec);
        }
        // Written back before super.commit so that the reordered list is the one committed.
        getValueModel("voIPSys.externalExtensionsCodecs").setValue(codecs);

        super.commit();
    }

    /**
     * Acts as the combo filter: test accepts only codecs present in the current list, and as an
     * Observable it tells the combo to re-filter whenever the list changes.
     */
    private class PreferedCodecFilter extends Observable implements Constraint, PropertyChangeListener {

        private final ValueModel preferedCodecVM;

        private final ValueModel codecListVM;

        public PreferedCodecFilter(FormModel formModel) {
            preferedCodecVM = formModel.getValueModel(PREFERED_CODEC_PROP);
            codecListVM = formModel.getValueModel("voIPSys.externalExtensionsCodecs");
            // Registered for the lifetime of the form model; nothing removes this listener.
            codecListVM.addValueChangeListener(this);
        }

        @Override
        public boolean test(Object argument) {
            // Linear scan using equals; an empty list rejects every codec, leaving the combo with
            // no choices.
            List<?> list = (List) codecListVM.getValue();
            Iterator<?> iter = list.iterator();
            while (iter.hasNext()) {
                if (iter.next().equals(argument)) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Observers are notified first so the combo re-filters, then the preferred value is
            // repaired.
            setChanged();
            notifyObservers();

            List<?> list = (List) codecListVM.getValue();
            Object obj = preferedCodecVM.getValue();
            // If the preferred codec was unchecked, the first checked codec takes its place; for
            // example, unchecking G722 from [G711u, G729, G722] makes G711u preferred. An empty
            // list leaves the old value, which commit then drops because remove finds nothing.
            if (!list.contains(obj)) {
                if (list.size() > 0) {
                    preferedCodecVM.setValue(list.get(0));
                }
            }
        }
    }

    /**
     * Delegates drawing to the wrapped renderer and only adjusts the preferred width of the
     * returned component.
     */
    public class CodecAwareFillWidthWrappingListCellRenderer implements ListCellRenderer {

        private ListCellRenderer wrappedRenderer;

        public CodecAwareFillWidthWrappingListCellRenderer(ListCellRenderer wrappedRenderer) {
            this.wrappedRenderer = wrappedRenderer;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component comp = wrappedRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            int listWidth = list.getWidth();

            double listSize = list.getModel().getSize();
            double listWrap = list.getVisibleRowCount();
            // Columns are the item count divided by visible rows, rounded up; for example, 10
            // codecs, 1 row and a 600 px list give 10 columns of 60 px.
            int columns = new Double(Math.ceil(listSize / listWrap)).intValue();
            int columnWidth = listWidth / columns;

            Dimension size = comp.getPreferredSize();
            // One pixel less per column keeps the sum of the cell widths below the list width, for
            // example 10 × 59 = 590 for a 600 px list.
            size.width = columnWidth - 1;
            comp.setPreferredSize(size);

            return comp;
        }
    }

    private CommunicationManager communicationManager;

    public CommunicationManager getCommunicationManager() {
        // Without an injected manager, the bean is fetched from the running application's context
        // and cached, so the warning and the lookup happen only on the first call.
        if (communicationManager == null) {
            logger.warn("Communication manager not set attempting to retrieve from app context");
            Application app = Application.instance();
            ApplicationContext ctx = app.getApplicationContext();
            communicationManager = (CommunicationManager) ctx.getBean(COMMUNICATION_MANAGER_NAME);
        }
        return communicationManager;
    }

    public void setCommunicationManager(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    /**
     * Both accessors below go through getCommunicationManager, so they trigger the same lazy
     * lookup.
     */
    public DataManager getDataManager() {
        return getCommunicationManager().getDataManager();
    }

    public ConfigurationDb getDb() {
        return getDataManager().getDb();
    }
}
