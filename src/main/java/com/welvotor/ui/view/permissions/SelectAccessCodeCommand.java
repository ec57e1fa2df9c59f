/*
 * Backs a browse button that lets the user pick a local extension for the "name" field of another
 * form. The picked extension's translated text is written back to that field. The root form model
 * supplies the list "allLocalExts". Each time the command runs it opens a dialog whose only
 * property, "name", is bound to selectedVM. onAboutToShow seeds that holder with the extension
 * matching the current text, or else the first active one. The dialog's combo box writes the
 * user's choice into the holder, and onFinish turns it back into text.
 */
package com.welvotor.ui.view.permissions;

import com.welvotor.model.LocalExt;
import com.welvotor.ui.commands.PhoenixCommand;
import com.welvotor.ui.comparator.TranslatedValueComparator;
import com.welvotor.ui.component.renderer.TranslatedListRenderer;
import com.welvotor.ui.constraints.PropertyEqualsConstraint;
import com.welvotor.ui.dialog.NoLoadingDialog;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.form.PhoenixFormHelper;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.ValueHolder;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;

public class SelectAccessCodeCommand extends PhoenixCommand {

    /**
     * Holds display text, not a LocalExt. Both matching and write-back go through
     * getMessages().getMessage(ext).
     */
    private final ValueModel nameVM;
    /**
     * The list is read from the root form model, so the command also works when formModel is a
     * child page.
     */
    private final ValueModel availableVM;
    /**
     * One holder per command instance. It is re-seeded on every show, so a value left over from an
     * earlier run does not carry over.
     */
    private final ValueModel selectedVM = new ValueHolder();

    public SelectAccessCodeCommand(FormModel formModel) {
        super("Button_Browse");

        this.nameVM = formModel.getValueModel("name");
        FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(formModel);
        this.availableVM = parentFormModel.getValueModel("allLocalExts");
    }

    @Override
    protected void doExecuteCommand() {

        AWTEventThreadHelper.showDialog(new NoLoadingDialog("PermissionsCodeBrowse.title") {

            @Override
            protected ValidatingFormModel createFormModel() {
                // The backing Object carries no properties of its own. The "name" property added
                // next is bound straight to selectedVM, so the combo box writes into that holder.
                ValidatingFormModel formModel = FormModelHelper.createFormModel(new Object(), "PermissionsCodeBrowse");
                FormHelper.addValueModelToFormModel(formModel, "name", selectedVM, LocalExt.class);
                return formModel;
            }

            @Override
            protected void onAboutToShow() {
                // set the default extension
                List<LocalExt> allLocalExts = (List<LocalExt>)availableVM.getValue();
                String currentName = (String)nameVM.getValue();
                LocalExt initialExt = null;
                // Trace: with current text "B" and active extensions A and B, A is first kept as a
                // fallback, then B matches and the loop breaks, so B is preselected. With no match
                // A stays. With no active extension the result is null.
                for (LocalExt ext : allLocalExts) {
                    if (!ext.isTargetActive()) {
                        continue;
                    }
                    // Compares the translated text, the same form onFinish writes, so choosing an
                    // extension and browsing again reselects it.
                    String display = getMessages().getMessage(ext);
                    if (currentName != null && currentName.equals(display)) {
                        initialExt = ext;
                        break;
                    } else if (initialExt == null) {
                        initialExt = ext;
                    }
                }
                getForm().getValueModel("name").setValue(initialExt);
            }

            @Override
            protected Form createForm() {
                return new SelectAccessCodeForm(getFormModel());
            }

            @Override
            protected boolean onFinish() {
                // The name is written only when the base finish succeeds and something is
                // selected. A null selection leaves the field unchanged.
                boolean result = super.onFinish();

                if (result) {
                    LocalExt selected = (LocalExt)selectedVM.getValue();
                    if (selected != null) {
                        String code = getMessages().getMessage(selected);
                        nameVM.setValue(code);
                    }
                }

                return result;
            }

            @Override
            public boolean isCommitViewOnShow() {
                return false;
            }
        });
    }

    /**
     * The combo box filters on targetActive equal to true, the same test onAboutToShow applies.
     * This keeps the preselected extension among the listed items. Items are sorted and rendered
     * by their translated text.
     */
    private class SelectAccessCodeForm extends PhoenixForm {

        public SelectAccessCodeForm(FormModel formModel) {
            super(formModel);
        }

        @Override
        protected JComponent createFormControl() {
            MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10");

            Map<String, Object> context = new HashMap<String, Object>();
            context.put("renderer", new TranslatedListRenderer());
            context.put("selectableItems", availableVM);
            context.put("comparator", new TranslatedValueComparator());
            context.put("filter", new PropertyEqualsConstraint("targetActive", true));
            Binding binding = getBindingFactory().createBinding(JComboBox.class, "name", context);

            builder.add(binding);

            return builder.getForm();
        }
    }
}
