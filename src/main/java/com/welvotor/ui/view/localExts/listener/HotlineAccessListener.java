/*
 * Keeps the first line appearance key in step with the hotline action field of a local extension
 * form, but only for three phone models. A private constructor, reached through initialize, binds
 * the location and hot-line action value models, registers itself on the action and then runs the
 * handler once. The handler acts only while the action field is dirty. An action of type NOTHING
 * rebuilds the default key layout for the model and location; any other action puts a hotline key
 * at index 0. The database accessor resolves its communication manager lazily.
 */
package com.welvotor.ui.view.localExts.listener;

import com.welvotor.data.CommunicationManager;
import com.welvotor.model.CallHandlingTarget;
import com.welvotor.model.CallHandlingTargetType;
import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.ExtLocation;
import com.welvotor.model.LineAppearanceTarget;
import com.welvotor.model.LineAppearanceTargetType;
import com.welvotor.model.PhoneModel;
import com.welvotor.ui.view.localExts.lineAppearance.DefaultLineAppearanceCommand;
import com.welvotor.ui.view.localExts.lineAppearance.LineAppearanceProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.form.FieldMetadata;
import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class HotlineAccessListener implements PropertyChangeListener {
	private final FormModel formModel;
	private final ValueModel hotlineAccessVM;
	private final FieldMetadata hotlineAccessMeta;
	private final ValueModel locationVM;

	/**
	 * Formatted with the argument 0, this yields lineAppearanceKey[0].value, the form path of the
	 * first key, which the comments below call K1.
	 */
	private static final MessageFormat LA_KEY_PROP = new MessageFormat("lineAppearanceKey[{0}].value");

	private HotlineAccessListener(FormModel formModel) {
		this.formModel = formModel;

		this.locationVM = formModel.getValueModel("location");
		this.hotlineAccessVM = formModel.getValueModel("hotLineAction");
		this.hotlineAccessMeta = formModel.getFieldMetadata("hotLineAction");

		this.hotlineAccessVM.addValueChangeListener(this);
		// The event argument is never read, so null is allowed; this first call changes something
		// only if the action field is already dirty.
		this.propertyChange(null);
	}


	public static void initialize(FormModel formModel) {
		new HotlineAccessListener(formModel);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		boolean isDirty = this.hotlineAccessMeta.isDirty();
		ExtLocation location = (ExtLocation)locationVM.getValue();

		// A value that has not been edited leaves the stored key layout alone.
		if (isDirty) {
			PhoneModel phoneModel = (PhoneModel)this.formModel.getValueModel("phoneModel").getValue();

			if (phoneModel == PhoneModel.AASTRA_480I || phoneModel == PhoneModel.AASTRA_9133I
					|| phoneModel == PhoneModel.AASTRA_9143I) {

				CallHandlingTarget hotline = (CallHandlingTarget)this.hotlineAccessVM.getValue();
				// NOTHING means no hotline, so the whole default layout for this model and
				// location is rebuilt, rather than only K1 being cleared.
				if (hotline.getType() == CallHandlingTargetType.NOTHING) {
					// Recalculate as we use custom location: Position K1 does not have hotline access
					LineAppearanceProperties properties = new LineAppearanceProperties(phoneModel, location);
					new DefaultLineAppearanceCommand(formModel, properties).execute();
				} else {
					// Simply set position K1 to be hotline access
					Object[] args = new Object[] { 0 };
					String property = LA_KEY_PROP.format(args);
					this.formModel.getValueModel(property).setValue(
							new LineAppearanceTarget(LineAppearanceTargetType.LA_KEY_HOTLINE));
				}
			}
		}
	}

	protected static Log logger = LogFactory.getLog(HotlineAccessListener.class);

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";
	private CommunicationManager communicationManager;

	/**
	 * Looks up the communicationManager bean from the Spring application context when no setter
	 * call has supplied one, logging a warning first, and caches the result in the field.
	 */
	public CommunicationManager getCommunicationManager() {
		if (this.communicationManager == null) { // fallback to spring configure way
			logger.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			this.communicationManager = (CommunicationManager)ctx.getBean(COMMUNICATION_MANAGER_NAME);

		}
		return this.communicationManager;
	}

	public void setCommunicationManager(CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public ConfigurationDb getDb() {
		return this.getCommunicationManager().getDataManager().getDb();
	}
}
