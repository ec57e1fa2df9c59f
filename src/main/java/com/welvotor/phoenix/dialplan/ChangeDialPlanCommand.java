/*
 * Opens a dialog for switching the dial plan mode. The command builds an anonymous
 * LoadableApplicationDialog that owns one ChangeDialPlanModel, shows it through ChangeDialPlanForm
 * and loads it with a ChangeDialPlanModelLoader built from the communicationManager bean. On
 * Finish the form is saved. If the save failure carries a bunch of entries, it becomes an error
 * dialog with one readable line per entry. Any other failure shows the generic error panel, and in
 * both cases the dialog stays open.
 */
package com.welvotor.phoenix.dialplan;

import com.welvotor.phoenix.commands.PhoenixCommand;
import com.welvotor.phoenix.common.ui.GenericErrorDialog;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.data.AbstractBunch;
import com.welvotor.phoenix.data.AbstractEntry;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import java.util.Iterator;

import javax.swing.JComponent;

import org.springframework.richclient.form.AbstractForm;

public class ChangeDialPlanCommand extends PhoenixCommand {

	@Override
	protected void doExecuteCommand() {
		LoadableApplicationDialog<ChangeDialPlanModel> preloadedDialog = new LoadableApplicationDialog<ChangeDialPlanModel>(
				"ChangeDialPlan.title", 355, 360) {

			private AbstractForm form;
			// One model instance, handed both to the form and out through getModelObject, so form
			// and dialog work on the same object.
			private ChangeDialPlanModel model = new ChangeDialPlanModel();

			@Override
			protected JComponent createForm() {
				this.form = new ChangeDialPlanForm(model);
				// Registering the form as committable ties its values into the dialog's save.
				addCommitableForm(form);
				return this.form.getControl();
			}

			@Override
			public boolean onFinish() {
				// Returning false here or after a failed save keeps the dialog open.
				if (!canClose())
					return false;

				try {
					saveForm();
				} catch (TSDataAccessException e) {
					if (e.hasBunch()) {
						GenericErrorDialog dialog = new GenericErrorDialog(
								"ChangeDialPlan.error");
						dialog.setDetails(constructErrorMessageFromBunch(e
								.getBunch()));
						dialog.showDialog();
					} else
						showErrorPanel();
					return false;
				}

				if (getLoader() != null)
					getLoader().removeAllPropertyChangeListeners();

				return true;
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}

			// Builds a new loader on each call and looks up the communicationManager bean each
			// time.
			@Override
			protected AbstractModelLoader<ChangeDialPlanModel> getLoader() {
				CommunicationManager communicationManager = (CommunicationManager) getApplicationContext()
						.getBean("communicationManager");
				return new ChangeDialPlanModelLoader(communicationManager);
			}

			@Override
			protected ChangeDialPlanModel getModelObject() {
				return this.model;
			}

			private String[] constructErrorMessageFromBunch(
					AbstractBunch<?> bunch) {
				// Array sized from the bunch's entry count, holding one message per entry in
				// iteration order.
				String[] errors = new String[bunch.getEntries().size()];

				int i = 0;
				for (Iterator<?> iterator = bunch.getEntries().iterator(); iterator
						.hasNext();) {
					AbstractEntry e = (AbstractEntry) iterator.next();
					errors[i++] = constructErrorMessageFromEntry(e);
				}

				return errors;
			}

			// Produces "<area> - <value>", where the area message is chosen by the first matching
			// path prefix. For example, a /db/localExt/box[3]/number entry with value 1234 gives
			// the /db/localExt message followed by " - 1234". Paths matching no prefix use the "?"
			// message key.
			private String constructErrorMessageFromEntry(AbstractEntry entry) {
				StringBuilder builder = new StringBuilder();

				String path = entry.getPath();
				String value = entry.getValue();

				// Determine what this error is for
				if (path.startsWith("/db/localExt"))
					builder.append(getMessage("/db/localExt"));
				else if (path.startsWith("/db/localVM"))
					builder.append(getMessage("/db/localVM"));
				else if (path.startsWith("/db/remoteExt"))
					builder.append(getMessage("/db/remoteExt"));
				else if (path.startsWith("/db/remoteVM"))
					builder.append(getMessage("/db/remoteVM"));
				else if (path.startsWith("/db/generalVM"))
					builder.append(getMessage("/db/generalVM"));
				else if (path.startsWith("/db/ringGroup"))
					builder.append(getMessage("/db/ringGroup"));
				else if (path
						.startsWith("/db/voiceMailDistributionList/entry"))
					builder.append(getMessage("/db/voiceMailDistributionList/entry"));
				else if (path
						.startsWith("/db/VoIP/sys/dialNumber"))
					builder.append(getMessage("/db/VoIP/sys/dialNumber"));
				else if (path
						.startsWith("/db/VoIP/number"))
					builder.append(getMessage("/db/VoIP/number"));
				else
					builder.append(getMessage("?"));
				
				builder.append(" - ");
				builder.append(value);

				return builder.toString();
			}

		};

		preloadedDialog.showDialog();
	}

}
