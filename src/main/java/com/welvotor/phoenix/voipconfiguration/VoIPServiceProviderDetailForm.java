/*
 * Swing detail form for one VoIP service-provider entry that switches between two layouts. The
 * entry at list index 0 shows the TS profile, TS registration and authentication panels, and every
 * other index shows the SP profile and SP registration panels. The constructor builds the provider
 * combo from ServiceProviderInfo defaults, with a manual entry first, and createFormControl builds
 * all five panels. setSelectedIndex toggles the panels, syncs the combo and signup link to
 * providerName, and recomputes button enablement from "active", "pingEnabled" and fileMode. The
 * update button copies the chosen default's settings into the form model through applyDefaults.
 * createFormControl must run before setSelectedIndex, because the panel fields and
 * viewRegistrarEntries are only assigned there.
 */
package com.welvotor.phoenix.voipconfiguration;

import com.welvotor.phoenix.commands.voipConfiguration.RegisteredEntriesDialog;
import com.welvotor.phoenix.commands.voipConfiguration.RegistrarDialog;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.forms.ValueModelHelper;
import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.common.model.ServiceProviderInfo;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.DisableConfimationDialog;
import com.welvotor.phoenix.common.ui.JHyperlink;
import com.welvotor.phoenix.common.ui.PropertiesListRenderer;
import com.welvotor.phoenix.common.ui.docmodel.LimitedLengthDocument;
import com.welvotor.phoenix.forms.AbstractPhoenixDetailForm;
import com.welvotor.phoenix.ipconfiguration.IPType;
import com.welvotor.phoenix.util.AWTEventThreadHelper;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ObservableList;
import org.springframework.richclient.form.binding.Binding;

public class VoIPServiceProviderDetailForm extends AbstractPhoenixDetailForm {

    private JComponent authenticationPanel;
    /**
     * Provider defaults in combo order: combo slot i maps to defaults.get(i - 1), because slot 0
     * is the manual entry.
     */
    private final List<ServiceProviderInfo> defaults;
    /**
     * Lets setSelectedIndex test whether the current providerName matches a default, which decides
     * between a default's slot and the manual slot.
     */
    private final List<String> defaultProviderNames = new ArrayList<String>();

    private JComponent spProfilePanel;
    private JComponent spRegistrationPanel;
    private JComponent tsProfilePanel;
    private JComponent tsRegistrationPanel;
    private final JButton updateConfigButton;
    private final JButton pingButton = getComponentFactory().createButton("Button_Settings");
    private final JComboBox spOptions;
    private JHyperlink spOptionsLink;
    /**
     * Combo entries, with length defaults.size() + 1. With three defaults there are four entries:
     * the manual label at 0, then the three names at 1 to 3.
     */
    private final String setUpOptions[];
    /**
     * Two buttons that run the same codec action: slot 0 sits in the TS profile panel and slot 1
     * in the SP profile panel, so both must be enabled together.
     */
    private final JButton codecButton[] = new JButton[2];
    private final JButton allRegistrations;
    /**
     * Cached from "locationIsRegistrar" each time the TS entry is selected.
     */
    private boolean isRegistrar;
    private JButton viewRegistrarEntries;
    /**
     * Read once in createFormControl; when true, the registration-status, registrar-entries and
     * ping buttons are kept disabled.
     */
    private boolean fileMode;

    public VoIPServiceProviderDetailForm(HierarchicalFormModel parentFormModel, String formId, ValueModel childFormObjectHolder, ObservableList masterList) {
        super(parentFormModel, formId, childFormObjectHolder, masterList);
        updateConfigButton = getComponentFactory().createButton("VoIPCFG_UpdateConfig");
        defaults = ServiceProviderInfo.getServiceProviderDefaults();
        setUpOptions = new String[defaults.size()+1];
        setUpOptions[0] = getMessage("spdefaults.manual");
        int next = 1;
        for (ServiceProviderInfo defaultInfo : defaults) {
            String name = defaultInfo.getName();
            setUpOptions[next++] = name;
            defaultProviderNames.add(name);
        }
        // Starts empty and hidden; it only gets a URL and text when a default with signup info for
        // the current language is shown or applied.
        spOptionsLink = new JHyperlink("", "");
        spOptionsLink.setVisible(false);
        spOptions = new JComboBox(setUpOptions);
        spOptions.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                // JComboBox fires a DESELECTED and a SELECTED event per change; only SELECTED is
                // handled, so the button follows the new choice. Slot 0 (manual) disables update
                // and any other slot enables it.
                if (ItemEvent.SELECTED == evt.getStateChange()) {
                    int selectedIndex = spOptions.getSelectedIndex();
                    updateConfigButton.setEnabled(selectedIndex != 0);
                }
            }
        });

        codecButton[0] = createCodecButton();
        codecButton[1] = createCodecButton();
        allRegistrations = new JButton(getMessage("Button_ViewRegistrationStatus"));
        allRegistrations.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                RegisteredEntriesDialog dialog = new RegisteredEntriesDialog();
                dialog.showDialog();
            }
        });
        allRegistrations.setOpaque(false);
        // Keeps the buttons in step when "active" toggles. Ping needs both "active" and
        // "pingEnabled" to be true; a null value counts as false.
        getFormModel().getValueModel("active").addValueChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                boolean active = Boolean.TRUE.equals(evt.getNewValue());
                boolean pingEnabled = Boolean.TRUE.equals(getFormModel().getValueModel("pingEnabled").getValue());
                pingButton.setEnabled(active && pingEnabled);
                codecButton[0].setEnabled(active);
                codecButton[1].setEnabled(active);
                allRegistrations.setEnabled(active && !fileMode);
                spOptions.setEnabled(active);
            }
        });
        getValueModel("notTSProvider");
    }

    /**
     * Called by the master form right after construction; hands this form, the "active" property
     * and three message keys to DisableConfimationDialog.
     */
    public void initialize() {
        new DisableConfimationDialog(this, "active", "DISABLE_SP_TITLE", "SP_DISABLE_TEXT", "SP_DISABLE_TEXT2");
    }

    /**
     * Points the form back at the SP_TS entry.
     */
    public void reset() {
        setFormObject(ServiceProviderEnum.SP_TS);
    }

    /**
     * Upper-cases the install region, so "gb" becomes "GB". Only a null region becomes "US"; an
     * empty string is returned as "".
     */
    public String getCurrentRegion() {
        XMLConfiguration installSettings = XMLConfiguration.getInstallSettings();
        String region = installSettings.get("installSettings/region");
        if (region == null) {
            return "US";
        } else {
            return region.toUpperCase();
        }
    }

    /**
     * Upper-cased language of the JVM default locale, so "en" becomes "EN".
     */
    public String getCurrentLanguage() {
        return Locale.getDefault().getLanguage().toUpperCase();
    }

    @Override
    public void setSelectedIndex(int index) {
        super.setSelectedIndex(index);
        // Index 0 is the TS entry; each TS panel is shown together with the authentication panel,
        // and each SP panel is shown only when the TS panels are hidden.
        boolean showTS = index == 0;
        authenticationPanel.setVisible(showTS);
        tsProfilePanel.setVisible(showTS);
        spProfilePanel.setVisible(!showTS);
        tsRegistrationPanel.setVisible(showTS);
        spRegistrationPanel.setVisible(!showTS);
        String name = (String) getFormModel().getValueModel("providerName").getValue();
        if (defaultProviderNames.contains(name)) {
            spOptions.setSelectedItem(name);
            // The combo was just moved to the matching name, so subtracting 1 skips the manual
            // slot. For example, the name at combo slot 2 reads defaults.get(1).
            ServiceProviderInfo defaultInfo = defaults.get(spOptions.getSelectedIndex() - 1);
            String region = getCurrentRegion();
            String lang = getCurrentLanguage();
            if (defaultInfo.hasSignupInfo(lang)) {
                spOptionsLink.setUrl(defaultInfo.getSignupurl(region, lang));
                spOptionsLink.setText(defaultInfo.getSignuptext(lang));
                spOptionsLink.setVisible(true);
            } else {
                spOptionsLink.setVisible(false);
            }
        } else {
            spOptionsLink.setVisible(false);
            // Names that match no default fall back to the manual slot; if this changes the
            // selection, the item listener also disables the update button.
            spOptions.setSelectedIndex(0);
        }
        // Both "active" and "pingEnabled" must hold non-null Booleans here, because unboxing null
        // throws.
        boolean active = (Boolean) getFormModel().getValueModel("active").getValue();
        boolean pingEnabled = (Boolean) getFormModel().getValueModel("pingEnabled").getValue();
        pingButton.setEnabled(active && pingEnabled && !fileMode);
        codecButton[0].setEnabled(active);
        codecButton[1].setEnabled(active);
        allRegistrations.setEnabled(active && !fileMode);
        viewRegistrarEntries.setEnabled(active && !fileMode);
        spOptions.setEnabled(active);

        // Needed after the visibility changes: with "hidemode 3" hidden panels take no space, so
        // the layout must be recomputed.
        getControl().revalidate();
        if (showTS) {
            isRegistrar = (Boolean) getFormModel().getValueModel("locationIsRegistrar").getValue();
            // For the TS entry, this overrides the earlier enablement: registrar entries are
            // viewable only when this location is the registrar and not in file mode.
            viewRegistrarEntries.setEnabled(isRegistrar && !fileMode);
            if (isRegistrar) {
                // Same rule as the locationIsRegistrar listener: a dynamic WAN IP uses the FQDN as
                // proxy, any other type uses the WAN IP address.
                if (IPType.DYNAMIC == getValue("tsWanIpType")) {
                    getValueModel("proxy").setValue(getValue("tsWanIpFQDN"));
                }
                else {
                    getValueModel("proxy").setValue(getValue("tsWanIPAddress"));
                }
            }
        }
    }

    protected JComponent createFormControl() {
        // Read before the panels are built, because the panel builders set button enablement from
        // it.
        fileMode = (Boolean) getFormModel().getValueModel("fileMode").getValue();
        MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("ins 0, flowy, fill, gapy 10");

        createSPProfilePanel();
        createTSProfilePanel();
        // Each TS/SP panel pair occupies one stacked slot; with hidemode 3 only the visible panel
        // of each pair takes space.
        layoutBuilder.add(tsProfilePanel, "growx, growy, hidemode 3");
        layoutBuilder.add(spProfilePanel, "growx, growy, hidemode 3");

        createTSRegistrationPanel();
        createSPRegistrationPanel();
        layoutBuilder.add(tsRegistrationPanel, "growx, growy, hidemode 3");
        layoutBuilder.add(spRegistrationPanel, "growx, growy, hidemode 3");

        createAuthenticationPanel();
        // "pushy" gives the authentication panel the spare vertical space.
        layoutBuilder.add(authenticationPanel, "growx, growy, hidemode 3, pushy");

        getFormModel().getValueModel("pingEnabled").addValueChangeListener(new PropertyChangeListener() {

            // Reacts only to the new pingEnabled value; "active" and fileMode are not consulted
            // here.
            public void propertyChange(PropertyChangeEvent evt) {
                pingButton.setEnabled(Boolean.TRUE.equals(evt.getNewValue()));
            }
        });

        return layoutBuilder.getPanel();
    }

    private void createAuthenticationPanel() {
        JComboBox authenticationValues = new JComboBox(VoIPConfiguration.Authentication.values());
        authenticationValues.setRenderer(new PropertiesListRenderer());
        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10lp");

        // Binds the combo of Authentication values to "tsRegistrarAuthentication"; the username
        // and password rows below are bound by property name.
        Binding binding = getBindingFactory().bindControl(authenticationValues, "tsRegistrarAuthentication");
        authenticationValues.setEditable(false);
        formBuilder.add(binding);
        formBuilder.row();
        formBuilder.add("tsRegistrarUsername", "right", "");
        formBuilder.row();
        formBuilder.add("tsRegistrarPassword", "right", "");

        formBuilder.addHelpBorder("voipconfig.authentication.title", "Help_VOIPCfg_Auth");

        authenticationPanel = formBuilder.getForm();
    }

    /**
     * Each call builds a new button with its own listener; the constructor calls it twice, once
     * for each profile panel.
     */
    private JButton createCodecButton() {

        JButton codecButton = new JButton(getMessage("Button_CodecOptions"));
        codecButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // The codec dialog only opens when the page's active component agrees to close.
                if (getActiveWindow().getPage().getActiveComponent().canClose()) {

                    ServiceProviderEnum sp = (ServiceProviderEnum) getFormObject();
                    String region = XMLConfiguration.getInstallSettings().get("installSettings/region");
                    // Here an empty region also falls back to "US", unlike getCurrentRegion. The
                    // region is passed to the dialog without being upper-cased.
                    if (null == region || region.length() == 0) {
                        region = "US"; // default
                    }

                    String lang = Locale.getDefault().getLanguage().toUpperCase();
                    CodecDialog dialog = new CodecDialog(sp, region, lang);
                    dialog.showDialog();
                    // The dialog's VAD flag and codec list are read after showDialog returns,
                    // written into the form model and then committed.
                    getFormModel().getValueModel("vadEnabled").setValue(dialog.isVadEnabled());
                    getFormModel().getValueModel("codecs").setValue(dialog.getCodecs());
                    getFormModel().commit();
                }
            }
        });
        codecButton.setOpaque(false);
        return codecButton;
    }

    private void createSPProfilePanel() {

        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10lp");

        spOptions.setEditable(false);

        // Applies the defaults for whatever combo slot is selected when the button is pressed.
        updateConfigButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                applyDefaults(spOptions.getSelectedIndex());
            }
        });
        // Starts disabled; only the combo listener enables it, for a non-manual choice.
        updateConfigButton.setEnabled(false);
        updateConfigButton.setOpaque(false);

        formBuilder.add(getComponentFactory().createLabel("TelephoneLines_ServiceProvider"), "right");
        formBuilder.add(spOptions, "split 2");
        formBuilder.add(updateConfigButton);
        formBuilder.row();
        // add returns the label and the bound component, and [1] is the text field. Its existing
        // document is wrapped in a LimitedLengthDocument with the limit argument 24.
        final JTextField name = (JTextField) formBuilder.add("providerName", "right", "split 2")[1];
        name.setDocument(new LimitedLengthDocument(24, name.getDocument()));
        formBuilder.add(spOptionsLink);
        formBuilder.row();
        formBuilder.add("disableWanIpAddrSubstitution");
        formBuilder.row();
        formBuilder.add("userNameAuthentication");
        formBuilder.row();


        // "split 2" keeps the pingEnabled checkbox and the ping button in the same cell.
        formBuilder.add("pingEnabled", "", "split 2");

        pingButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                PingSettingsDialog dialog = new PingSettingsDialog(getFormModel());
                dialog.showDialog();
            }
        });
        pingButton.setOpaque(false);

        // Later enabled by the active/pingEnabled listeners or by setSelectedIndex.
        pingButton.setEnabled(false); // this is off by default
        formBuilder.add(pingButton);
        formBuilder.row();

        formBuilder.add(codecButton[1]);

        // The border checkbox is bound to "active", whose listener drives this panel's buttons.
        formBuilder.addCheckedBorder("active", "Help_VOIPCfg_SPProfile");

        spProfilePanel = formBuilder.getForm();
    }

    /**
     * Slot 0 resets the fields to manual values without committing. Other slots copy a default and
     * commit; slot 3, for example, reads defaults.get(2).
     */
    private void applyDefaults(int index) {
        // index 0 is the manual setup entry; others map to the provider defaults
        if (index == 0) {
            getFormModel().getValueModel("proxy").setValue("0.0.0.0");
            getFormModel().getValueModel("outBoundProxy").setValue("");
            getFormModel().getValueModel("realm").setValue("");
            getFormModel().getValueModel("registrar").setValue("");
            getFormModel().getValueModel("codecs").setValue(Arrays.asList(ServiceProviderEnum.ALL_CODECS));
            getFormModel().getValueModel("vadEnabled").setValue(Boolean.FALSE);
            getFormModel().getValueModel("userNameAuthentication").setValue(Boolean.TRUE);
            // The default name is formatted with the form's selected list index, not the combo
            // slot.
            String defaultName = getMessage("spdefaults.name", new Object[]{getSelectedIndex()});
            getFormModel().getValueModel("providerName").setValue(defaultName);
            getFormModel().getValueModel("pingEnabled").setValue(false);

        } else {
            ServiceProviderInfo defaultInfo = defaults.get(index - 1);
            String region = getCurrentRegion();
            String lang = getCurrentLanguage();
            if (defaultInfo.hasSignupInfo(lang)) {
                spOptionsLink.setUrl(defaultInfo.getSignupurl(region, lang));
                spOptionsLink.setText(defaultInfo.getSignuptext(lang));
                spOptionsLink.setVisible(true);
            } else {
                spOptionsLink.setVisible(false);
            }
            // Each of these fields is copied only when the default defines it, so fields the
            // default lacks keep their current values.
            if (defaultInfo.hasValue("proxy")) {
                getFormModel().getValueModel("proxy").setValue(defaultInfo.getProxy());
            }
            if (defaultInfo.hasValue("outbound")) {
                getFormModel().getValueModel("outBoundProxy").setValue(defaultInfo.getOutbound());
            }
            if (defaultInfo.hasValue("realm")) {
                getFormModel().getValueModel("realm").setValue(defaultInfo.getRealm());
            }
            if (defaultInfo.hasValue("registrar")) {
                getFormModel().getValueModel("registrar").setValue(defaultInfo.getRegistrar());
            }
            if (defaultInfo.hasValue("supportedCodecs")) {
                getFormModel().getValueModel("codecs").setValue(defaultInfo.getSupportedCodecs());
            }
            if (defaultInfo.hasValue("keepAlive")) {
                getFormModel().getValueModel("pingEnabled").setValue(defaultInfo.isKeepAlive());
            }
            // The keep-alive method is used only when keep-alive is on; otherwise "pingSupported"
            // becomes "PING_DISABLED".
            if (defaultInfo.hasValue("keepAliveMethod")) {
                if (defaultInfo.isKeepAlive()) {
                    getFormModel().getValueModel("pingSupported").setValue(defaultInfo.getKeepAliveMethod());
                } else {
                    getFormModel().getValueModel("pingSupported").setValue("PING_DISABLED");
                }
            }
            if (defaultInfo.hasValue("keepAliveTimer")) {
                getFormModel().getValueModel("pingFrequency").setValue(defaultInfo.getKeepAliveTimer());
            }
            if (defaultInfo.hasValue("disablePublicIP")) {
                getFormModel().getValueModel("disableWanIpAddrSubstitution").setValue(defaultInfo.isDisablePublicIP());
            }
            if (defaultInfo.hasValue("userNameAuthentication")) {
               getFormModel().getValueModel("userNameAuthentication").setValue(defaultInfo.isUserNameAuthentication());
            }
            // VAD, userNameAuthentication and the provider name are written whatever the default
            // defines.
            getFormModel().getValueModel("vadEnabled").setValue(defaultInfo.isVad());
            getFormModel().getValueModel("userNameAuthentication").setValue(defaultInfo.isUserNameAuthentication());
            getFormModel().getValueModel("providerName").setValue(defaultInfo.getName());
            getFormModel().commit();
        }
    }

    /**
     * Holds the proxy, registrar, outbound proxy and realm fields for non-TS entries, plus the
     * shared registration-status button.
     */
    private void createSPRegistrationPanel() {

        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10lp");

        formBuilder.add("proxy", "right", "");
        formBuilder.row();
        formBuilder.add("registrar", "right", "");
        formBuilder.row();
        formBuilder.add("outBoundProxy", "right", "");
        formBuilder.row();
        formBuilder.add("realm", "right", "");
        formBuilder.row();
        formBuilder.add(allRegistrations);
        // The shared registration-status button is disabled in file mode.
        allRegistrations.setEnabled(!fileMode);

        JComponent registrationPanel = formBuilder.getForm();

        FormHelper.addHelpBorder(registrationPanel, "voipconfig.registrationDetail.title", "Help_VOIPCfg_SPReg");

        spRegistrationPanel = registrationPanel;
    }

    /**
     * Profile panel for the TS entry: providerName is read-only here, and the border checkbox is
     * bound to "tsActive".
     */
    private void createTSProfilePanel() {

        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10lp");

        JTextField name = (JTextField) formBuilder.add("providerName")[1];
        name.setEditable(false);
        formBuilder.row();
        formBuilder.add("baseVoIPNumber");
        formBuilder.add(getComponentFactory().createLabel("spDetail.baseVoIPNumber.label2"));
        formBuilder.row();
        formBuilder.add("disableWanIpAddrSubstitution");
        formBuilder.row();
        formBuilder.add(codecButton[0]);

        formBuilder.addCheckedBorder("tsActive", "Help_VOIPCfg_TSProfile");

        tsProfilePanel = formBuilder.getForm();
    }

    private void createTSRegistrationPanel() {

        MiGLayoutFormBuilder formBuilder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, gapy 10lp");

        formBuilder.add("locationIsRegistrar");
        formBuilder.row();
        JButton viewRegistrations = new JButton(getMessage("spDetail.viewRegistrationStatus"));
        viewRegistrarEntries = new JButton(getMessage("spDetail.viewRegistrarEntries"));
        formBuilder.add("proxy");
        // Checking registrar copies this location's WAN address into "proxy", and unchecking
        // reverts "proxy" through ValueModelHelper. Registrar-entries enablement also follows the
        // flag, but never in file mode.
        getFormModel().getValueModel("locationIsRegistrar").addValueChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                boolean localIsRegistrar = Boolean.TRUE.equals(evt.getNewValue());
                viewRegistrarEntries.setEnabled(localIsRegistrar && !fileMode);
                if (localIsRegistrar) {
                    if (IPType.DYNAMIC == getValue("tsWanIpType")) {
                        // An empty FQDN queues a NoFQDNDialog on the event thread, but "proxy" is
                        // still set to that empty FQDN.
                        if ("".equals(getValue("tsWanIpFQDN"))) {
                            AWTEventThreadHelper.showDialogLater(new NoFQDNDialog(getBindingFactory()));
                        }
                        getValueModel("proxy").setValue(getValue("tsWanIpFQDN"));
                    }
                    else {
                        getValueModel("proxy").setValue(getValue("tsWanIPAddress"));
                    }
                }
                else {
                    ValueModelHelper.revertValueModel(getValueModel("proxy"));
                }
            }
        });


        formBuilder.row();

        viewRegistrations.setOpaque(false);
        viewRegistrarEntries.setOpaque(false);

        // Opens the same RegisteredEntriesDialog as the shared allRegistrations button.
        viewRegistrations.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                RegisteredEntriesDialog dialog = new RegisteredEntriesDialog();
                dialog.showDialog();
            }
        });
        viewRegistrarEntries.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                RegistrarDialog dialog = new RegistrarDialog();
                dialog.showDialog();
            }
        });       
       
        formBuilder.add(viewRegistrarEntries);
        // Registrar entries start enabled unless in file mode; setSelectedIndex and the listener
        // narrow this to when the location is the registrar.
        viewRegistrarEntries.setEnabled(!fileMode);
        
        viewRegistrations.setEnabled(!fileMode);
        formBuilder.add(viewRegistrations);        
        formBuilder.add(allRegistrations);

        JPanel registrationPanel = formBuilder.getForm();

        FormHelper.addHelpBorder(registrationPanel, "voipconfig.registrationDetail.title", "Help_VOIPCfg_Reg");

        tsRegistrationPanel = registrationPanel;
    }
}
