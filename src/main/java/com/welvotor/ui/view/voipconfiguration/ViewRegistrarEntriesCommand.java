/*
 * Opens a dialog that lists registrar entries in a read-only table bound to
 * "voIPSys.tsRegEntries". The command can run only on a live system and only in the SYSTEM command
 * state. Running it schedules a LoadingDialog through AWTEventThreadHelper.showDialogLater. The
 * dialog builds a form model over getDb() and hands it to the nested form. That form lays out the
 * table and hides rows whose client is an empty string.
 */
package com.welvotor.ui.view.voipconfiguration;

import com.welvotor.ui.commands.CommandState;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.component.renderer.TranslatedTableCellRenderer;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;
import org.springframework.rules.constraint.Not;

public class ViewRegistrarEntriesCommand extends PhoenixCommand {

	@Override
	public boolean isEnabled() {
		// Both conditions must hold, so the command stays disabled on a system that is not live
		// even when the base command would enable it.
		return super.isEnabled() && getDb().isLiveSystem();
	}

    protected void doExecuteCommand() {
        // The dialog is created here but shown later through the helper; 400 by 300 is the size it
        // is given.
        AWTEventThreadHelper.showDialogLater(new LoadingDialog("REGISTRAR_ENTIES", 400, 300) {

            @Override
            protected ValidatingFormModel createFormModel() {
                return FormModelHelper.createFormModel(getDb());
            }

            @Override
            protected Form createForm() {
                return new ViewRegistrarEntriesForm(getFormModel());
            }

            @Override
            protected Object[] getCommandGroupMembers() {
                // Reload comes first, then cancel, which is relabelled as a close button by the id
                // override below.
                return new AbstractCommand[] { getReloadCommand(),
                        getCancelCommand() };
            }
            
            @Override
            protected String getCancelCommandId() {
                return "Button_Close";
            }
            
            @Override
            public String getReloadCommandId() {
                return "Button_Refresh";
            }
        });
    }

    private class ViewRegistrarEntriesForm extends PhoenixForm {

        public ViewRegistrarEntriesForm(final FormModel formModel) {
            super(formModel);
        }

        protected JComponent createFormControl() {
            BindingFactory bindingFactory = getBindingFactory();
            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory);

            Map<String, Object> context = new HashMap<String, Object>();            
            // The three arrays in this context are matched by index: column 0 is client, 1 is
            // contact, 2 is expires.
            context.put("COLUMNS_PROP", new String[] { "client", "contact", "expires" });
            context.put("EDITABLE_PROP", new Boolean[] { false, false, false });
            // Wrapping the equality test in Not keeps a row unless its client equals the empty
            // string, so rows with a blank client never appear.
            context.put("FILTER_PROP", new Not(new PropertyEqualsConstraint("client", "")));
			// A null slot uses the table's default renderer, so only the contact column is
			// rendered through TranslatedTableCellRenderer.
			context.put("CUSTOM_RENDERERS_PROP",
					new TableCellRenderer[] { null,
                    new TranslatedTableCellRenderer(), null});
            Binding binding = bindingFactory.createBinding(JTable.class,
                    "voIPSys.tsRegEntries", context);

            builder.addSingleInScrollPane(binding, "grow");
            builder.addTitleBorder("REGISTRATION_STATUS");
            
            return builder.getForm();
        }
    }

	@Override
	public boolean isEnabled(CommandState newState) {
		// The state switch enables the command for SYSTEM and disables it for every other state.
		switch (newState) {
		case SYSTEM:
			return true;
		default:
			return false;
		}
	}
}
