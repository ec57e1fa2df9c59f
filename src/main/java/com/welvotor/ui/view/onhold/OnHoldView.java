/*
 * Hosts the music and transfer settings forms over one form model created from the database under
 * the "OnHoldForm" id. While the component is loaded, a listener watches the date of the first
 * music-on-hold file and keeps the on-hold action consistent with it. When a file appears, file
 * playback is selected. When the file disappears while file playback is selected, the action falls
 * back to beep. The listener is registered in componentLoaded and removed in componentClosed.
 */
package com.welvotor.ui.view.onhold;

import com.welvotor.model.OnHoldAction;
import com.welvotor.ui.view.common.CompositeFormLoadingView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class OnHoldView extends CompositeFormLoadingView {
	private FileChangedListener fileChangedListener;

	@Override
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createFormModel(getDb(), "OnHoldForm");
	}

	public void componentLoaded() {
		fileChangedListener = new FileChangedListener(getFormModel());
		fileChangedListener.addListeners();
	}
	
	/**
	 * Closing without a prior load leaves the field null, so there is nothing to remove.
	 */
	public void componentClosed() {
		if(fileChangedListener != null) {
			fileChangedListener.removeListeners();
		}
	}

	@Override
	protected Form[] createForms() {
		// Both forms share one form model, so the action chosen in the music form is the same
		// value the transfer form reads for its labels.
		return new Form[] {
			new MusicSettingsForm(getFormModel()),
			new TransferSettingsForm(getFormModel()),
		};
	}
	
	private static class FileChangedListener implements PropertyChangeListener {
		private static final String FILE_DATE_PROP = "musicOnHold.files[0].fileDate";
		private static final String ACTION_PROP = "system.onHold.action";
		private final FormModel formModel;
		
		public FileChangedListener(FormModel formModel) {
			this.formModel = formModel;
		}
		
		/**
		 * Each call registers the listener again, so calls must pair with removeListeners.
		 */
		public void addListeners() {
			formModel.getValueModel(FILE_DATE_PROP).addValueChangeListener(this);
		}
		
		public void removeListeners() {
			formModel.getValueModel(FILE_DATE_PROP).removeValueChangeListener(this);
		}

		/**
		 * A non-null file date counts as a file being present. Loading a file while the action is
		 * BEEP sets it to ONHOLD_FILE. Deleting the file while the action is ONHOLD_FILE sets it
		 * to ONHOLD_BEEP. Deleting it under any other action changes nothing.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			ValueModel dateVM = formModel.getValueModel(FILE_DATE_PROP);
			ValueModel actionVM = formModel.getValueModel(ACTION_PROP);
			Object action = actionVM.getValue();
			boolean filePresent = dateVM.getValue() != null;

			if(filePresent && action != OnHoldAction.ONHOLD_FILE) {
				actionVM.setValue(OnHoldAction.ONHOLD_FILE);
			} else if (!filePresent && action == OnHoldAction.ONHOLD_FILE) {
				actionVM.setValue(OnHoldAction.ONHOLD_BEEP);
			}			
		}
	}
}
