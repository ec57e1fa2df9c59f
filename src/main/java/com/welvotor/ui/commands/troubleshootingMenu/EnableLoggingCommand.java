/*
 * Shows a small dialog with two links that open troubleshooting web pages served by the connected
 * system. The command reads the host from the connection info and the HTTP port from the system
 * database, then builds the dialog. The dialog turns both values into the two page URLs and gives
 * each link a listener that opens its own HTML window. The command is available only while
 * connected to a live system.
 */
package com.welvotor.ui.commands.troubleshootingMenu;

import com.welvotor.data.impl.DataEntry;
import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.component.JHyperlink;
import com.welvotor.ui.dialog.HTMLWindowDialog;
import com.welvotor.ui.form.FormHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.dialog.ApplicationDialog;

public class EnableLoggingCommand extends PhoenixCommand {

    private static Log logger = LogFactory.getLog(EnableLoggingCommand.class);

    protected void doExecuteCommand() {
        try {
            String ipAddress = getDataManager().getConnectionInfo().split(":")[0];

            DataEntry portEntry = new DataEntry("/db/System/httpPort");
            portEntry.setDirectToBox(true);
            getDataManager().get(portEntry);

            EnableLoggingDialog dialog = new EnableLoggingDialog(ipAddress, portEntry.getValue());
            dialog.showDialog();
        } catch (Exception e) {
            logger.error("Failed to load system http ip and port", e);
            return;
        }
    }

    /**
     * Enabled only in SYSTEM state, since the URLs need a live box address; INITIAL, FILE and any
     * other state disable it.
     */
    @Override
    public boolean isEnabled(CommandState newState) {
        switch (newState) {
        case INITIAL:
            return false;
        case FILE:
            return false;
        case SYSTEM:
            return true;
        default:
            return false;
        }
    }

    private class EnableLoggingDialog extends ApplicationDialog {
        private ActionListener sipAction;
        private ActionListener cpAction;

        /**
         * Both message templates are formatted with the same arguments, host as the first and port
         * as the second, and each HTML window is created here, once per dialog.
         */
        public EnableLoggingDialog(String ipAddress, String port) {
            this.setTitle(getMessage("EnableLoggingCommand.title"));
            Object[] urlArgs = {ipAddress, port};
            sipAction = new HtmlDialogActionListner(getMessage("EnableLoggingCommand.SipTrace.url", urlArgs));
            cpAction = new HtmlDialogActionListner(getMessage("EnableLoggingCommand.CPLogging.url", urlArgs));
        }

        @Override
        protected JComponent createDialogContentPane() {
            JPanel panel = getComponentFactory().createPanel(new MigLayout("gapy 10, w 150"));

            panel.add(new JHyperlink(getMessage("EnableLoggingCommand.SipTrace.label"), sipAction), "wrap");
            panel.add(new JHyperlink(getMessage("EnableLoggingCommand.CPLogging.label"), cpAction), "wrap");

            FormHelper.addHelpBorder(panel, getTitle(), "Help_TRBLshoot_EnableLogging");
            return panel;
        }

        @Override
        protected String getCancelCommandId() {
            return "Button_Close";
        }

        /**
         * Only the Close button is shown, so the dialog has no finish action.
         */
        @Override
        protected Object[] getCommandGroupMembers() {
            return new AbstractCommand[] {getCancelCommand()};
        }

        @Override
        protected boolean onFinish() {
            return true;
        }

    }

    /**
     * Holds a single HTMLWindowDialog made in the constructor, and shows that same instance on
     * every click.
     */
    private class HtmlDialogActionListner implements ActionListener {
        private HTMLWindowDialog dialog;

        public HtmlDialogActionListner(String url) {
            dialog = new HTMLWindowDialog(url);
        }

        public void actionPerformed(ActionEvent e) {
            dialog.showDialog();
        }
    }

}
