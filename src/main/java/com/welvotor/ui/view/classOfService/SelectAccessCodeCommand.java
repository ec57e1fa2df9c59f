/*
 * A browse button that opens a dialog for picking one active LocalExt from the root form model's
 * "allLocalExts" list, then writes that extension's translated message text into the caller's
 * "name" property. The constructor captures three value models: the caller's "name" text, the
 * shared extension list, and a private holder for the dialog's choice. When run, the dialog binds
 * that holder as "name" in a throwaway form model, preselects an extension just before showing,
 * and on finish turns the chosen object back into text.
 */
package com.welvotor.ui.view.classOfService;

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

import java.util.Collections;
import java.util.Comparator;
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
	 * Text-valued "name" of the caller's form; read to pick the initial choice and written only
	 * when the dialog finishes with a selection.
	 */
	private final ValueModel nameVM;
	private final ValueModel availableVM;
	private final ValueModel selectedVM;
	
	public SelectAccessCodeCommand( FormModel formModel) {
		super("Button_Browse");
		// Shared by every dialog this command opens; onAboutToShow overwrites it each time, so a
		// new dialog does not start from an earlier choice.
		selectedVM = new ValueHolder();
		nameVM = formModel.getValueModel("name");

		// The extension list lives on the root form model, not on the one passed in, so the lookup
		// walks up first.
		FormModel parentFormModel = PhoenixFormHelper.getRootFormModel(formModel);
		availableVM = parentFormModel.getValueModel("allLocalExts");
	}

	@Override
	protected void doExecuteCommand() {
		AWTEventThreadHelper.showDialog( new NoLoadingDialog("PermissionsCodeBrowse.title") {
			@Override
			protected ValidatingFormModel createFormModel() {
				// The form object is a bare Object; the only property is the "name" model added
				// next, so edits in the dialog touch no domain object until onFinish copies them.
				ValidatingFormModel formModel = FormModelHelper.createFormModel( new Object(), "PermissionsCodeBrowse" );
				FormHelper.addValueModelToFormModel(formModel, "name", selectedVM, LocalExt.class);
				return formModel;
			}  

			@Override
			protected void onAboutToShow() {
				// Assumes the root model holds a non-null list; Collections.sort would throw on
				// null.
				List<LocalExt> allLocalExts = (List<LocalExt>) availableVM.getValue();
				String currentName = (String) nameVM.getValue();

				LocalExt initialExt = null;
				Collections.sort( allLocalExts, new Comparator() {
					public int compare( Object o1, Object o2 ) {
						LocalExt ext1 = (LocalExt) o1;
						LocalExt ext2 = (LocalExt) o2;
						return ext1.getDisplayName().compareTo(ext2.getDisplayName() );
					}
				});

				// pick the extension matching the current name, else the first active one
				for( LocalExt ext : allLocalExts ) {
					if( !ext.isTargetActive() )
						continue;
					// Matching uses the translated message for the extension, the same text
					// onFinish writes back, not getDisplayName used for sorting; with active A
					// then B and currentName equal to B's message, B wins over A.
					String display = getMessages().getMessage(ext);
					if( currentName != null && currentName.equals(display)) {
						initialExt = ext;
						break;
					} else {
						if( initialExt == null )
							initialExt = ext;
					}
				}
				// Setting the dialog's "name" model fills selectedVM; if no extension is active
				// this stays null and the combo starts empty.
				getForm().getValueModel("name").setValue(initialExt);
			}

			@Override
			protected Form createForm() {
				return new SelectAccessCodeForm( getFormModel() );
			}	
			@Override
			protected boolean onFinish() {
				// A null selection still returns true, closing the dialog but leaving the caller's
				// name unchanged.
				if( super.onFinish() ) {
					LocalExt selected = (LocalExt) selectedVM.getValue();
					if( selected != null ) {
						String code = getMessages().getMessage(selected);
						nameVM.setValue(code);
					}
					return true;
				}
				return false;
			}
			public boolean isCommitViewOnShow() {
				return false;
			}
		} );
	}
	private class SelectAccessCodeForm extends PhoenixForm {
		public SelectAccessCodeForm( FormModel formModel ) {
			super( formModel );
		}
		/**
		 * The combo offers the same list, shown translated and filtered to targetActive == true,
		 * so its items match those the preselection loop considers.
		 */
		protected JComponent createFormControl() {
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder( getBindingFactory(), "ins 10");

			Map<String, Object> context = new HashMap<String, Object>();
			context.put("renderer", new TranslatedListRenderer());
			context.put("selectableItems", availableVM );
			context.put("comparator", new TranslatedValueComparator());
			context.put("filter", new PropertyEqualsConstraint("targetActive", true));
			
			Binding binding = getBindingFactory().createBinding(JComboBox.class, "name", context);
			builder.add(binding);

			return builder.getForm();
		}
	}
}
