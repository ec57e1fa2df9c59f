/*
 * Opens a dialog where the user picks addresses for one property of an existing form model. The
 * choices are every populated entry under /db/System/emailAddress. The command wraps that property
 * in a holder once. Each execution builds a dialog whose loader fills the holder's list of all
 * addresses. The dialog's form then shows either a hint label or a checkbox list bound to the
 * holder's emailAddresses. Edits go straight through to the caller's value model, and the holder
 * also supplies the size rule for the selection.
 */
package com.welvotor.phoenix.common.forms;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.ui.EmailAddressCheckBoxRenderer;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.constraints.ListSizeRangeConstraint;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.model.ValidationRulesProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.rules.Rules;
import org.springframework.rules.RulesSource;
import org.springframework.rules.support.DefaultRulesSource;

public class EditEmailListCommand extends PhoenixCommand {

	private EmailListHolder formObject;
	private String dialogTitle;

	public EditEmailListCommand(ValidatingFormModel fm, String property, String dialogTitle) {
		super("Button_Edit");
		formObject = new EmailListHolder(fm, property);
		this.dialogTitle = dialogTitle;
	}

	@Override
	protected void doExecuteCommand() {
		EditEmailListDialog dlg;
		dlg = new EditEmailListDialog(dialogTitle, formObject, getCommunicationManager());
		dlg.showDialog();
	}

	@Override
	public CommunicationManager getCommunicationManager() {
		// Looks up the communicationManager bean from the application context on every call
		// instead of keeping a reference.
		return (CommunicationManager)Application.instance().getApplicationContext().getBean("communicationManager");
	}

	/**
	 * Adapts one property of the caller's form model to the bean properties emailAddresses and
	 * allEmailAddresses that the form binds to. emailAddresses is not stored here but read from
	 * and written to the wrapped value model. allEmailAddresses is plain local state filled by the
	 * loader.
	 */
	private static class EmailListHolder implements ValidationRulesProvider {

		private final ValueModel emailAddressesVM;
		private List<String> allEmailAddresses;

		public EmailListHolder(ValidatingFormModel fm, String property) {
			emailAddressesVM = fm.getValueModel(property);
		}

		public List<String> getAllEmailAddresses() {
			return allEmailAddresses;
		}

		public void setAllEmailAddresses(List<String> allEmailAddresses) {
			this.allEmailAddresses = allEmailAddresses;
		}

		@SuppressWarnings("unchecked")
		public List<String> getEmailAddresses() {
			return (List<String>)emailAddressesVM.getValue();
		}

		/**
		 * Writing here changes the caller's form model directly, which is why the loader's
		 * saveModel has nothing to do.
		 */
		public void setEmailAddresses(List<String> emailAddresses) {
			emailAddressesVM.setValue(emailAddresses);
		}

		/**
		 * Builds a fresh rule source on each call; it checks emailAddresses with a size-range
		 * constraint bounded by 1 and 4, keyed to this holder class.
		 */
		@Override
		public RulesSource getValidationRules() {
			DefaultRulesSource rs = new DefaultRulesSource();
			Rules r = new Rules(this.getClass());
			r.add(
				new ListSizeRangeConstraint("emailAddresses", 1, 4)
			);
			rs.addRules(r);
			return rs;
		}
	}

	private static class EditEmailListForm extends AbstractPhoenixForm {

		private final boolean hasEmails;
		private final CommunicationManager communicationManager;

		public EditEmailListForm(EmailListHolder formObject, CommunicationManager cm) {
			super(FormModelHelper.createFormModel(formObject, "voicemail"));
			// The loader must already have set allEmailAddresses; if it is null, isEmpty throws
			// NullPointerException. The flag is fixed here, so createFormControl picks its layout
			// from the list as loaded at construction.
			hasEmails = !formObject.getAllEmailAddresses().isEmpty();
			communicationManager = cm;
		}

		protected JComponent createFormControl() {
			MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gapy 10, fill", "", "[][grow]");
			SwingBindingFactory bf = (SwingBindingFactory)getBindingFactory();

			builder.add(new JLabel(getMessage("VoicemailPanel_EmailAddressesPanel_selectLabel")));
			builder.row();

			//select/add emails components
			if(!hasEmails) {
				// With no stored addresses there is nothing to select, so a hint label takes the
				// place of the list.
				JLabel noEmailsAddedLbl = new JLabel(getMessage("VoicemailPanel_EmailAddressesPanel_InstructToAddEmail"));
				noEmailsAddedLbl.setVerticalAlignment(SwingConstants.TOP);

				//Fake border to keep the checkboxes and text label consistent
				JScrollPane scroller = getComponentFactory().createScrollPane();
				// This scroll pane is created only to borrow its default border and is never added
				// to the panel; the 10-pixel inner border pads the label text inside it.
				Border outsideBorder = scroller.getBorder();
				Border insideBorder = new EmptyBorder(10, 10, 10, 10); // top, left, bottom, right

				Border compoundBorder = new CompoundBorder(outsideBorder, insideBorder);

				noEmailsAddedLbl.setBorder(compoundBorder);

				builder.add(noEmailsAddedLbl, "growy, growx");
			} else {
				//email address chooser GUI
				//Map to specify the context for the binding of the emailAddresses List
				Map<Object, Object> context = new HashMap<Object, Object>();

				//Using the context to specify the selectableItems object
				context.put("selectableItems", getValueModel("allEmailAddresses"));

				// The context maps selectableItems to the allEmailAddresses value model, so the
				// list offers every loaded address while emailAddresses holds the selected subset.
				Binding b = bf.createBinding(JList.class, "emailAddresses", context);
				JList emailList = (JList)b.getControl();
				FormHelper.renderAsCheckBoxList(emailList, false);

				emailList.setCellRenderer(new EmailAddressCheckBoxRenderer(this.communicationManager));

				JScrollPane scroller = getComponentFactory().createScrollPane(emailList);
				builder.add(scroller, "growy, grow");
			}
			return builder.getPanel();
		}
	}

	/**
	 * Fills only allEmailAddresses. The chosen addresses already live in the caller's form model,
	 * so nothing else is fetched or saved.
	 */
	private static class EmailListHolderLoader extends AbstractModelLoader<EmailListHolder> {
		private static final MessageFormat EMAIL_REF_TEMPLATE = new MessageFormat("EMAIL_{0}");

		@Override
		protected void fetchModel(EmailListHolder model) throws TSDataAccessException {
			List<String> allEmailIDs = new ArrayList<String>();
			DataBunch db = new DataBunch();
			db.add(new DataEntry("/db/System/emailAddress/email"), true);
			getDataManager().get(db);
			for (DataEntry de : db.getEntries()) {
				// Entries without a value are skipped, so only populated address slots become
				// choices.
				if(de.hasValue()) {
					int id = de.getPathContext("/db/System/emailAddress");
					// MessageFormat renders the int with locale number formatting: id 7 becomes
					// EMAIL_7, and in a locale with grouping id 1234 becomes EMAIL_1,234.
					allEmailIDs.add(EMAIL_REF_TEMPLATE.format(new Object[] { id }));
				}
			}
			// The sort is by string, not by id, so EMAIL_10 comes before EMAIL_2.
			Collections.sort(allEmailIDs);
			model.setAllEmailAddresses(allEmailIDs);
		}

		@Override
		protected void saveModel(EmailListHolder model)	throws TSDataAccessException {
			//do nothing
		}
	}

	private static class EditEmailListDialog extends LoadableApplicationDialog<EmailListHolder> {
		private AbstractForm form;
		private CommunicationManager communicationManager;
		private EmailListHolder formObject;

		public EditEmailListDialog(String dialogTitle, EmailListHolder formObjet, CommunicationManager cm) {
			super(dialogTitle, 300, 200);
			this.formObject = formObjet;
			this.communicationManager = cm;
		}

		@Override
		protected JComponent createForm() {
			form = new EditEmailListForm(formObject, communicationManager);
			super.addCommitableForm(form);

			//Wrap the form in a dialog page
			FormBackedDialogPage page = new FormBackedDialogPage(form);
			return page.getControl();
		}

		@Override
		protected ChangeSetProvider getChangeSetProvider() {
			return null;
		}

		@Override
		protected AbstractModelLoader<EmailListHolder> getLoader() {
			EmailListHolderLoader loader = new EmailListHolderLoader();
			loader.setCommunicationManager(communicationManager);
			return loader;
		}

		@Override
		protected EmailListHolder getModelObject() {
			return formObject;
		}
	}

}
