/*
 * Builds the incoming (POP) mail server settings page on a child form model bound to the parent's
 * "system.emailConfig" property. It stacks three help-bordered panels: credentials, port number
 * with a defaults button, and polling options. Each field is bound by property name through the
 * binding factory, so the names used here must exist on the email configuration object.
 */
package com.welvotor.ui.view.emailService;

import com.welvotor.model.EmailRequestInterval;
import com.welvotor.ui.component.filter.LimitedDigitTextComponentFilter;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.springframework.binding.form.HierarchicalFormModel;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class IncomingServerForm extends PhoenixForm {

    public IncomingServerForm(HierarchicalFormModel formModel) {
        // The child page model edits the nested "system.emailConfig" object, so property names
        // below are relative to it, not to the parent object.
        super(FormModelHelper.createChildPageFormModel(formModel, "IncomingServerForm", "system.emailConfig")); //$NON-NLS-1$ //$NON-NLS-2$

        // Both credential fields get the same filter with limit 31; the same limits appear on the
        // outgoing form for these properties.
        addComponentFilter("usernamePOP", new LimitedDigitTextComponentFilter(31));
        addComponentFilter("passwordPOP", new LimitedDigitTextComponentFilter(31));
    }

    @Override
    protected JComponent createFormControl() {
        // "flowy" stacks the three panels vertically with 15 units between them, and each is added
        // with growx to fill the width.
        MiGLayoutBuilder layoutBuilder = new MiGLayoutBuilder("ins 0, flowy, gapy 15"); //$NON-NLS-1$
        layoutBuilder.add(createAuthenticationPanel(), "growx"); //$NON-NLS-1$
        layoutBuilder.add(createPortNumberPanel(), "growx"); //$NON-NLS-1$
        layoutBuilder.add(createServerOptionsPanel(), "growx"); //$NON-NLS-1$
        return layoutBuilder.getPanel();
    }

    @SuppressWarnings("unchecked")
    private JPanel createAuthenticationPanel() {
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10"); //$NON-NLS-1$
        builder.add("usernamePOP"); //$NON-NLS-1$
        builder.row();
        builder.add("passwordPOP"); //$NON-NLS-1$
        builder.addHelpBorder("EMAIL_IncomingServer_Dialog_Authentication_title", "Help_Email_InAuth"); //$NON-NLS-1$ //$NON-NLS-2$
        return builder.getForm();
    }

    @SuppressWarnings("unchecked")
    private JPanel createPortNumberPanel() {
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "gapy 10"); //$NON-NLS-1$
        // "w 40lp!" fixes the port field at 40 logical pixels wide.
        builder.add("portPOP", "w 40lp!"); //$NON-NLS-1$ //$NON-NLS-2$
        JButton defaultsBtn = getComponentFactory().createButton("email.outgoingserver.defaults"); //$NON-NLS-1$
        defaultsBtn.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                // Writes 110, the standard POP3 port, through the value model, so the bound field
                // and the backing property both update.
                getValueModel("portPOP").setValue(110); //$NON-NLS-1$
            }
        });
        builder.add(defaultsBtn);
        builder.addHelpBorder("EMAIL_MoreSettings_ServerPortNumber_title", "Help_Email_InServerPort"); //$NON-NLS-1$ //$NON-NLS-2$
        return builder.getForm();
    }

    @SuppressWarnings("unchecked")
    private JPanel createServerOptionsPanel() {
        final BindingFactory bindingFactory = getBindingFactory();
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "gapy 10"); //$NON-NLS-1$

        // The combo box binding is configured through a context map instead of a plain property
        // add.
        Map<String, Object> context = new HashMap<String, Object>();
        // Every EmailRequestInterval constant becomes a choice, in the enum's declaration order.
        context.put("selectableItems", EmailRequestInterval.values()); //$NON-NLS-1$
        // The renderer shows each interval as translated text instead of the raw constant name.
        context.put("renderer", new TranslatedListRenderer()); //$NON-NLS-1$
        Binding binding = bindingFactory.createBinding(JComboBox.class, "requestInterval", context); //$NON-NLS-1$
        builder.add(binding);

        builder.row();

        // Bound by name like the credentials, so the component type comes from the binding
        // factory's default for this property.
        builder.add("deleteUnrecognized"); //$NON-NLS-1$
        builder.addHelpBorder("EMAIL_IncomingServer_Options_title", "Help_Email_InServerOptions"); //$NON-NLS-1$ //$NON-NLS-2$
        return builder.getForm();
    }
}
