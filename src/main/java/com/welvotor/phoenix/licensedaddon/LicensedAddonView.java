/*
 * Shows a LicensedAddonForm over one LicensedAddon object, which is filled by the
 * licensedAddonLoader bean. After loading, an interceptor is attached to the two apply-license-key
 * commands. It hands them this model before they run and clears it afterwards. close detaches it
 * again.
 */
package com.welvotor.phoenix.licensedaddon;

import com.welvotor.phoenix.forms.ChangeSetProvider;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.views.AbstractLoadableView;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.ActionCommandInterceptor;
import org.springframework.richclient.command.CommandManager;

public class LicensedAddonView extends AbstractLoadableView<LicensedAddon> {
	private static Log logger = LogFactory.getLog(LicensedAddonView.class);
	/**
	 * One instance is shared by the form, the loader result and the interceptor, so all of them
	 * see the same data.
	 */
	private LicensedAddon licensedAddon = new LicensedAddon();
	private LicensedAddonForm form;
	/**
	 * It casts to ApplyLicenseKeyCommand, so it must only be attached to commands of that type.
	 */
	private final ActionCommandInterceptor preloadInterceptor = new ActionCommandInterceptor() {
		public boolean preExecution(ActionCommand command) {
			((ApplyLicenseKeyCommand) command).preloadObject(licensedAddon);
			return true;
		}

		public void postExecution(ActionCommand command) {
			((ApplyLicenseKeyCommand) command).preloadObject(null);
		}
	};

	@Override
	protected JComponent createForm() {
		JPanel viewPanel = getComponentFactory().createPanel(new BorderLayout());
		form = new LicensedAddonForm(licensedAddon);
		viewPanel.add(form.getControl(), BorderLayout.NORTH);
		return viewPanel;
	}

	@Override
	protected ChangeSetProvider getChangeSetProvider() {
		// Returns null, so the view provides no change set.
		return null;
	}

	@Override
	protected void postLoad() throws Exception {
		try {
			CommandManager commandManager = getActiveWindow().getCommandManager();
			commandManager.addCommandInterceptor("applyBoxLicenseKeyCommand", preloadInterceptor);
			commandManager.addCommandInterceptor("applySystemLicenseKeyCommand", preloadInterceptor);
		}
		catch (Exception e) {
			// A failure is only logged; the view still works, but the commands then run without
			// the preloaded model.
			logger.warn("Failed to add licensed addon preload command interceptor", e);
		}
	}

	@Override
	public void close() {
		try {
			CommandManager commandManager = getActiveWindow().getCommandManager();
			commandManager.removeCommandInterceptor("applyBoxLicenseKeyCommand", preloadInterceptor);
			commandManager.removeCommandInterceptor("applySystemLicenseKeyCommand", preloadInterceptor);
		}
		catch (Exception e) {
			logger.warn("Failed to remove licensed addon preload command interceptor", e);
		}

		// The interceptors are removed before the superclass close runs.
		super.close();
	}

	@Override
	protected AbstractModelLoader<LicensedAddon> createLoader() {
		return (LicensedAddonLoader) getApplicationContext().getBean("licensedAddonLoader");
	}

	@Override
	protected LicensedAddon getModelObject() {
		return licensedAddon;
	}
}
