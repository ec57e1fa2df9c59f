/*
 * Builds a titled block with two panels, one for access codes and one for routing and blocking.
 * Each panel has a label, a help border and a button that starts an edit command. The commands
 * open their own editors, and this form binds no properties of its own.
 */
package com.welvotor.ui.view.classOfService;

import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.support.MiGLayoutFormBuilder;

import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.richclient.command.AbstractCommand;

public class CoSAdditionalSettingsForm extends PhoenixForm {

    public CoSAdditionalSettingsForm(FormModel formModel) {
        super(formModel);
    }

    @Override
    protected JComponent createFormControl() {
        // There is only one 50% column spec, and MiG reuses the last spec for any extra columns,
        // so the two panels added on the same row each get half the width.
        MiGLayoutBuilder builder = new MiGLayoutBuilder(
                "gap 10, ins 10, fillx", "[50%]");

        builder.add(createAccessCodePanel(), "grow");

        builder.add(createRoutingAndBlockingPanel(), "grow");

        builder.addTitleBorder("classOfService.cosAdditionalSettingsPanel.label");

        return builder.getPanel();
    }

    private JComponent createAccessCodePanel() {
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
                getBindingFactory(), "ins 10, gapy 10");

        builder.add(getComponentFactory().createLabel(
                "classOfService.accessCodes.label"));
        builder.row();

        AbstractCommand editCmd = new EditPermissionCodeCommand(
                "Button_EditAccessCodes");
        getCommandConfigurer().configure(editCmd);

        builder.add(editCmd.createButton(), "center,spanx, wmin button");
        builder.row();

        builder.addHelpBorder("classOfService.accessCodesPanel.label",
                "Help_PIN");

        return builder.getForm();
    }

    private JComponent createRoutingAndBlockingPanel() {
        MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(
                getBindingFactory(), "ins 10, gapy 10");

        // 'wrap 25' ends the row after the label and leaves a 25-unit gap before the button.
        builder.add(getComponentFactory().createLabel(
                "classOfService.routingAndBlocking.label"), "wrap 25");

        // EditArsCommand opens the auto route selection dialog inside a data-manager transaction.
        AbstractCommand editCmd = new EditArsCommand("Button_EditRules");
        getCommandConfigurer().configure(editCmd);

        builder.add(editCmd.createButton(), "center,spanx, wmin button");
        builder.row();

        builder.addHelpBorder(
                "classOfService.routingAndBlockingPanel.label",
                "Help_Routing_Blocking");

        return builder.getForm();
    }
}
