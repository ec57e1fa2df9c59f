/*
 * Base for commands that open a dialog listing eligible extensions and save the chosen one to a
 * command path in the data store. Each execution builds a new dialog that reuses this command's
 * single model object and loader. The loader's fetchModel reads and filters the extension list
 * into the model, the subclass form edits the selection, and saveModel writes the selected
 * extension's string to a path built from getSaveCommandFormat and the model's save arguments. The
 * command is enabled and visible only in the SYSTEM state.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.common.loaders.LightExtensionLoader;
import com.welvotor.phoenix.common.model.LightExtension;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.data.impl.CommandEntry;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.lext.ExtensionType;
import com.welvotor.phoenix.lext.PhoneModelEnum;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.form.AbstractForm;

public abstract class SelectLextActionCommand extends PhoenixCommand {

	/**
	 * Calls the subclass's getSaveCommandFormat while this base part is being constructed, before
	 * any subclass field is set; both subclasses here return a literal.
	 */
	private final SelecteExtensionModelLoader loader = new SelecteExtensionModelLoader(getSaveCommandFormat());
	private final SelecteExtensionModel formObject = new SelecteExtensionModel();
	
	@Override
	protected void doExecuteCommand() {
		new LoadableApplicationDialog<SelecteExtensionModel>(this,300,75){

			@Override
			protected JComponent createForm() {
				// The subclass form is built around the same model object that the loader fills
				// and saves, so the selection made in the form is the one that is written.
				AbstractForm form = createDialogForm(getModelObject());
				addCommitableForm(form);
				return new FormBackedDialogPage(form).getControl();
			}

			@Override
			protected ChangeSetProvider getChangeSetProvider() {
				return null;
			}

			@Override
			protected AbstractModelLoader<SelecteExtensionModel> getLoader() {
				return loader;
			}

			@Override
			protected SelecteExtensionModel getModelObject() {
				return formObject;
			}
			
		}.showDialog();
	}

	protected abstract AbstractForm createDialogForm(SelecteExtensionModel formObject);

	protected abstract String getSaveCommandFormat();
	
	public SelecteExtensionModel getFormObject(){
		return formObject;
	}
	
	@Override
	public void setCommunicationManager(
			CommunicationManager communicationManager) {
		// Passes the manager down so the loader, and through it the extension loader, use the same
		// one for their reads and writes.
		super.setCommunicationManager(communicationManager);
		loader.setCommunicationManager(communicationManager);
	}
	
	@Override
	public boolean isEnabled(CommandState newState) {
		return CommandState.SYSTEM == newState;
	}
	
	@Override
	public boolean isVisible(CommandState newState) {
		return CommandState.SYSTEM == newState;
	}
	
	protected static class SelecteExtensionModel{
		
		private LightExtension selectedExtension;
		private List<LightExtension> extensions;
		/**
		 * Empty by default, and MessageFormat leaves {0} as written in the save path until a
		 * subclass sets arguments.
		 */
		private Object[] saveCommandArgs = new Object[0];
		
		public void setSelectedExtension(LightExtension selectedExtension) {
			this.selectedExtension = selectedExtension;
		}
		public LightExtension getSelectedExtension() {
			return selectedExtension;
		}
		public void setExtensions(List<LightExtension> extensions) {
			// A non-empty list preselects its first entry; a null or empty list keeps the previous
			// selection but still replaces the list.
			if(extensions!=null && extensions.size()>0){
				selectedExtension = extensions.get(0);
			}
			this.extensions = extensions;
		}
		public List<LightExtension> getExtensions() {
			return extensions;
		}
		public void setSaveCommandArgs(Object ... args) {
			this.saveCommandArgs = args;
		}
		public Object[] getSaveCommandArgs() {
			return saveCommandArgs;
		}
	}
	
	protected static class SelecteExtensionModelLoader extends	AbstractModelLoader<SelecteExtensionModel> {
		
		/**
		 * This pattern puts the box at {0} and the extension at {1}, while the two paths below put
		 * the extension at {0} and the box at {1}, matching the order of pathArgs.
		 */
		private final LightExtensionLoader lextLoader = new LightExtensionLoader("/db/localExt[{1}]/box[{0}]/");
		private final MessageFormat phonePath = new MessageFormat("/db/localExt[{0}]/box[{1}]/phoneType");
		private final MessageFormat registeredPath = new MessageFormat("/db/localExt[{0}]/box[{1}]/registered");
		
		private final DataAccessType<PhoneModelEnum> phoneDataType = new EnumDataAccessType<PhoneModelEnum>(PhoneModelEnum.class, true);
		private final DataAccessType<Boolean> registeredDataType = DataAccessType.BOOLEAN;
		
		private final MessageFormat saveCommand;
		
		public SelecteExtensionModelLoader(String command){
			saveCommand = new MessageFormat(command);
		}
		
		/**
		 * Filters out the lexts that aren't appropriate by the rules of the RecordFromExtension
		 * or PlayFromExtension command
		 */
		@Override
		protected void fetchModel(SelecteExtensionModel model) 
			throws TSDataAccessException {
			// The list from the extension loader is filtered and then set on the model, which also
			// resets the selection to the first surviving entry.
			model.setExtensions(filterExtensions(lextLoader.getLextList()));
		}

		private List<LightExtension> filterExtensions(List<LightExtension> extList)
			throws TSDataAccessException{
			// Removes entries in place from the loaded list through the iterator and returns that
			// same list.
			Iterator<LightExtension> iter = extList.iterator();
			while(iter.hasNext()){
				LightExtension ext = iter.next();
				
				//filter out any non active exts
				if(!ext.isActive()){
					// Inactive extensions are dropped before any data read is made.
					iter.remove();
					continue;
				}
				
				//ip phones need to be registered to be listed
				Object[] pathArgs = {ext.getExtId(), ext.getBoxId()};
				String phoneStr = getDataManager().get(phonePath.format(pathArgs));
				PhoneModelEnum phoneType = phoneDataType.translateValueForModel(null, phoneStr);
				// Only IP extensions need the second read. For example, an active IP extension
				// whose registered value translates to false is removed, while an active extension
				// of any other type stays after the single phone type read.
				if(phoneType.getPhoneType().getExtensionType()==ExtensionType.IPEXT){
					String regStr = getDataManager().get(registeredPath.format(pathArgs));
					if(!registeredDataType.translateValueForModel(null, regStr)){
						iter.remove();
					}
				}
			}
			return extList;
		}

		@Override
		protected void saveModel(SelecteExtensionModel model)
				throws TSDataAccessException {
			// The stored value is the selected extension's toString, so a null selection throws
			// here before any command is sent.
			String resourceStr = model.getSelectedExtension().toString();
			// For example, the format /db/autoAttendant[{0}]/recordFromExtensionCommand with
			// arguments {7} yields /db/autoAttendant[7]/recordFromExtensionCommand.
			CommandEntry entry = new CommandEntry(saveCommand.format(model.getSaveCommandArgs()));
			entry.setValue(resourceStr);
			getDataManager().execute(entry);
		}
		
		@Override
		public void setCommunicationManager(
				CommunicationManager communicationManager) {
			super.setCommunicationManager(communicationManager);
			// Keeps the extension list loader on the same manager as this loader, so the list and
			// the per-extension reads come from the same source.
			lextLoader.setCommunicationManager(communicationManager);
		}
		
	}

}
