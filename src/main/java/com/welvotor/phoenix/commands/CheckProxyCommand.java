/*
 * Checks before saving that the configured proxy unit is in service. Execution loads the proxy
 * setting and the operating state of each of the four units. If the chosen unit is not active, a
 * dialog offers three choices: pick a unit automatically, pick one by hand, or ignore. In the
 * manual list, out-of-service units are greyed out and cannot be selected. Both dialogs share this
 * command's loader and holder, and the operating states live on the enum constants themselves.
 * Only an automatic or manual save leads to executeSave, which runs the inherited save.
 */
package com.welvotor.phoenix.commands;

import com.welvotor.phoenix.commands.fileMenu.save.AbstractSaveCommand;
import com.welvotor.phoenix.common.forms.FormHelper;
import com.welvotor.phoenix.common.model.BoxOperState;
import com.welvotor.phoenix.common.support.MiGLayoutBuilder;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.GenericWrappedListSelectionModel;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.dialog.ApplicationDialog;
import org.springframework.richclient.dialog.FormBackedDialogPage;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;

public class CheckProxyCommand extends AbstractSaveCommand {
	private static Log logger = LogFactory.getLog(CheckProxyCommand.class);

	/**
	 * Shared with both dialogs. Each of them reads and writes the same holder through the same
	 * loader.
	 */
	ProxyHolderLoader loader = new ProxyHolderLoader();

	ProxyHolder proxyHolder = new ProxyHolder();
	
	@Override
	protected void doExecuteCommand() {
		// Set on every run, because the loader needs the communication manager before load.
		loader.setCommunicationManager(getCommunicationManager());
		
		// Ask for a new proxy when the configured unit is not in service
		try {
			loader.load(proxyHolder);
			
			// isActive reads the operating states that fetchModel has just refreshed through
			// ProxyEnum.load.
			if (!proxyHolder.getProxy().isActive()) {
				AWTEventThreadHelper.showDialog(setProxyDialog);
			}
		} catch (TSDataAccessException e) {
			// A failed load is only logged. No dialog is shown and nothing is saved.
			logger.error("Failed to correct proxy", e);
		}		
	}

	/**
	 * Runs the inherited save without repeating the proxy check.
	 */
	final void executeSave() {
		// Calls the superclass method directly, because this class's own doExecuteCommand would
		// run the proxy check again.
		super.doExecuteCommand();
	}
	
	@Override
	protected boolean checkPassword() {
		return false;
	}

	@Override
	protected boolean showConfirmationDialog() {
		return false;
	}

	private ApplicationDialog setProxyDialog = new ApplicationDialog() {

		private ActionCommand autoSetProxyCommand = new ActionCommand("Button_Automatic_Save") {
			@Override
			protected void doExecuteCommand() {
				try {
					// Takes the first in-service unit in declaration order. If UNIT_1 is out of
					// service and UNIT_2 is in service, UNIT_2 is chosen. If none is active, the
					// current proxy is saved unchanged.
					for (ProxyEnum unit : ProxyEnum.values()) {
						if (unit.isActive()) {
							proxyHolder.setProxy(unit);
							break;
						}
					}
					loader.save(proxyHolder);
				} catch (TSDataAccessException e) {
					logger.error("Failed to save proxy", e);
					// On a failed save the dialog stays open and the inherited save does not run.
					return;
				}
				dispose();
				executeSave();
			}
		};
		
		private ActionCommand manualSetProxyCommand = new ActionCommand("Button_Manual") {
			@Override
			protected void doExecuteCommand() {
				dispose();
				// The manual dialog gets the same loader and holder, so it edits the value already
				// loaded.
				new ManualSetProxyDialog(loader, proxyHolder).showDialog();
			}
		};
				
		@Override
		protected String getCancelCommandId() {
			// The cancel button is labelled Ignore. It closes the dialog without saving.
			return "Button_Ignore";
		}

		@Override
		protected JComponent createDialogContentPane() {
			setTitle(getMessage("PROXY_SET_TITLE"));
			
			MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 0, gap 10");
			builder.add(new JLabel(new ImageIcon(getClass().getResource("/images/icons/error.png"))), "top");
			builder.add(getComponentFactory().createLabel("PROXY_SET_TEXT"));
			
			return builder.getPanel();
		}

		@Override
		protected Object[] getCommandGroupMembers() {
			return new AbstractCommand[] { autoSetProxyCommand, manualSetProxyCommand, getCancelCommand() };
		}

		// Finish is not among the listed command group members, so the dialog is closed only
		// through those three commands.
		@Override
		protected boolean onFinish() {
			return false;
		}
	};

	class ManualSetProxyDialog extends LoadableApplicationDialog<ProxyHolder> {
		private ProxyHolderLoader loader;
		private ProxyHolder proxyHolder;

		public ManualSetProxyDialog(ProxyHolderLoader loader, ProxyHolder proxyHolder) {
			super("SET_PROXY_TITLE", 14, 100);
			this.loader = loader;
			this.proxyHolder = proxyHolder;
		}

		@Override
		protected JComponent createForm() {
			ManualSetProxyForm form = new ManualSetProxyForm(proxyHolder);
			addCommitableForm(form);

			return new FormBackedDialogPage(form).getControl();
		}

		@Override
		protected String getFinishCommandId() {
			return "Button_Save";
		}

		@Override
		protected ChangeSetProvider getChangeSetProvider() {
			return null;
		}

		@Override
		protected AbstractModelLoader<ProxyHolder> getLoader() {
			return loader;
		}

		@Override
		protected ProxyHolder getModelObject() {
			return proxyHolder;
		}
		
		@Override
		public boolean onFinish() {
			// The dialog closes and the save runs only when the inherited finish reports success.
			if (super.onFinish()) {
				dispose();
				executeSave();
				return true;
			}
			return false;
		}
	}
	
	private static class ManualSetProxyForm extends AbstractForm {

		public ManualSetProxyForm(ProxyHolder proxyHolder) {
			super(FormModelHelper.createFormModel(proxyHolder, "test"));
		}
		
		@Override
		protected JComponent createFormControl() {
			SwingBindingFactory bindingFactory = (SwingBindingFactory) getBindingFactory();
			MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "fill");
			
			// Binds the list of all four units to the holder's proxy property.
			final Binding binding = bindingFactory.createBoundList("proxy", CheckProxyCommand.ProxyEnum.values());
			final JList unitList = (JList) binding.getControl();
			FormHelper.renderAsRadioButtonList(unitList);
			unitList.setCellRenderer(new ProxyCellRenderer(unitList.getCellRenderer()));
			// Selection requests for an inactive unit are dropped, so clicking a greyed-out row
			// keeps the previous selection. Only index0 is checked.
			unitList.setSelectionModel(new GenericWrappedListSelectionModel(unitList.getSelectionModel()) {
				public void setSelectionInterval(int index0, int index1) {
					ProxyEnum unit = (ProxyEnum)unitList.getModel().getElementAt(index0);
					
					if (unit.isActive()) {
						super.setSelectionInterval(index0, index1);
					}
				}
			});
			builder.addSingle(binding, "spanx, growx");
			
			return builder.getForm();
		}
	}
	
	private static class ProxyCellRenderer implements ListCellRenderer {

		private ListCellRenderer wrappedRenderer;

		public ProxyCellRenderer(ListCellRenderer wrappedRenderer) {
			this.wrappedRenderer = wrappedRenderer;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Component comp = wrappedRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			// Only disables the wrapped renderer's component. Every other part of its look is
			// kept.
			if (comp.isEnabled() && !((ProxyEnum) value).isActive()) {
				comp.setEnabled(false);
			}
			
			return comp;
		}
	}

	static class ProxyHolderLoader extends AbstractModelLoader<ProxyHolder> {

		/**
		 * The proxy setting is read from and written to a single path, converted as a ProxyEnum.
		 */
		private DataAccessProperties[] accessProperties = new DataAccessProperties[] { new DataAccessProperties(//
				"proxy", new MessageFormat("/db/System/ipConfig/proxy"),//
				new EnumDataAccessType(ProxyEnum.class)) };

		private ProxyHolderLoader() {
		}

		@Override
		protected void fetchModel(ProxyHolder model) throws TSDataAccessException {
			loadModelObject(accessProperties, model);
			// Refreshes every unit's operating state after the proxy value is loaded, so isActive
			// and the renderer reflect the device.
			ProxyEnum.load(getCommunicationManager());
		}

		@Override
		protected void saveModel(ProxyHolder modelObject) throws TSDataAccessException {
			saveModelObject(accessProperties, modelObject);
		}

	}

	public static class ProxyHolder {

		private ProxyEnum proxy;

		public void setProxy(ProxyEnum proxy) {
			this.proxy = proxy;
		}

		public ProxyEnum getProxy() {
			return proxy;
		}
	}

	public enum ProxyEnum {
		
		UNIT_1, UNIT_2, UNIT_3, UNIT_4;

		/**
		 * Starts out of service until loaded. Because the state sits on the enum constants, all
		 * users see the same values.
		 */
		private BoxOperState operState = BoxOperState.OUT_OF_SERVICE;

		/**
		 * The ordinal is offset by one, so UNIT_1 gives 1 and UNIT_4 gives 4. This id fills the
		 * box index in the operState path.
		 */
		public int getId() {
			return ordinal() + 1;
		}
		
		public void setOperState(BoxOperState operState) {
			this.operState = operState;
		}

		public BoxOperState getOperState() {
			return operState;
		}
		
		public boolean isActive() {
			return operState == BoxOperState.IN_SERVICE;
		}

		public static void load(CommunicationManager communicationManager) throws TSDataAccessException {
			ProxyEnumLoader loader = new ProxyEnumLoader();
			loader.setCommunicationManager(communicationManager);
			
			for (ProxyEnum unit : ProxyEnum.values()) {
				loader.load(unit);
			}
		}
		
		private static class ProxyEnumLoader extends AbstractModelLoader<ProxyEnum> {

			private DataAccessProperties[] accessProperties = new DataAccessProperties[] { //
			new DataAccessProperties("operState", new MessageFormat("/db/platform/box[{0}]/operState"), //
					new EnumDataAccessType(BoxOperState.class)), //
			};

			@Override
			protected void fetchModel(ProxyEnum model) throws TSDataAccessException {
				// The id fills {0}, so UNIT_3 reads /db/platform/box[3]/operState.
				loadModelObject(accessProperties, model, model.getId());
			}
		}

	}
}
