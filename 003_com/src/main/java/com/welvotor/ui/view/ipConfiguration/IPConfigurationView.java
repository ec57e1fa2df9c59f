/*
 * Composite view that creates one validating form model over the configuration database and passes
 * it to four forms. The IP, proxy, public networking and port forwarding forms therefore edit the
 * same object graph. Once the components are loaded, it listens to the WAN IP type. It shows a
 * warning dialog when a dynamic WAN address is combined with the TS location acting as registrar
 * and no FQDN is set.
 */
package com.welvotor.ui.view.ipConfiguration;

import com.welvotor.model.WanIpType;
import com.welvotor.ui.dialog.GenericWarningDialog;
import com.welvotor.ui.view.common.CompositeFormLoadingView;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class IPConfigurationView extends CompositeFormLoadingView {

	/**
	 * The property whose changes trigger the FQDN check
	 */
	private static final String WAN_IP_TYPE_PROP = "system.ipConfig.wanIpType";
	
	private PropertyChangeListener wanIpTypeListener;
	
	@Override
	protected Form[] createForms() {
		return new Form[]{new IPConfigForm(getFormModel()), new ProxyForm(getFormModel()), new PublicNetworkingForm(getFormModel()), new PortForwardingForm(getFormModel())};
	}

	@Override
	protected ValidatingFormModel createFormModel() {
		return FormModelHelper.createFormModel(getDb(), "ipconfiguration");
	}

	@Override
	public void componentLoaded() {
		// The listener is registered only on the WAN IP type. Changing the FQDN or the registrar
		// flag alone does not re-run the check.
		wanIpTypeListener = new WanIpTypeListener(getFormModel());
		getFormModel().getValueModel(WAN_IP_TYPE_PROP).addValueChangeListener(wanIpTypeListener);
		// A direct call runs the check once on the loaded values. The listener ignores its event
		// and reads everything from the form model, so a null event is accepted.
		wanIpTypeListener.propertyChange(null);
	}
	
	private class WanIpTypeListener implements PropertyChangeListener {

		private final FormModel formModel;

		public WanIpTypeListener(FormModel formModel) {
			this.formModel = formModel;
		}

		private Object getValue(String propertyName) {
			return formModel.getValueModel(propertyName).getValue();
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			String wanIpFQDN = (String) getValue("system.ipConfig.wanIpFQDN");
			boolean hasWanIpFQDN = (wanIpFQDN != null) && (wanIpFQDN.length() > 0);
			WanIpType wanIpType = (WanIpType) getValue(WAN_IP_TYPE_PROP);
			Boolean isTSRegistrar = (Boolean) getValue("voIPSys.tsLocationIsRegistrar");
			// For example, DYNAMIC with the registrar flag true and an FQDN of "" shows the
			// dialog. Any non-empty FQDN, or a non-dynamic type, shows nothing. A null FQDN counts
			// as missing.
			if (wanIpType == WanIpType.DYNAMIC && isTSRegistrar && !hasWanIpFQDN) {
				AWTEventThreadHelper.showDialogLater(new GenericWarningDialog("FQDN_ERROR_TEXT", 350));
			}
		}
		
	}
}
