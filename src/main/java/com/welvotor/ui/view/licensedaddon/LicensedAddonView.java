/*
 * Builds the licensed add-ons view: one form model over a placeholder object, carrying a
 * FeatureHolder per add-on filled from every active box. A column of add-on forms is created only
 * on a live system. Each active box adds one attendant-console feature and two call-reporting
 * features, so two active boxes give holders of two and four features.
 */
package com.welvotor.ui.view.licensedaddon;

import com.welvotor.model.Box;
import com.welvotor.model.Features;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;
import com.welvotor.ui.view.common.CompositeFormLoadingView;

import javax.swing.JComponent;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.factory.ComponentFactory;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;

public class LicensedAddonView extends CompositeFormLoadingView {

	@Override
	protected ValidatingFormModel createFormModel() {
		ValidatingFormModel formModel = FormModelHelper.createFormModel(new Object());
		FeatureHolder attendantConsoleHolder = new FeatureHolder();
		FeatureHolder callReportingHolder = new FeatureHolder();
		for (Box box : getDb().getBox()) {
			if (box.isActive()) {
				Features features = box.getFeatures();
				attendantConsoleHolder.addFeature(features.getAttendantConsole());
				callReportingHolder.addFeature(features.getCallReporting1());
				callReportingHolder.addFeature(features.getCallReporting2());
			}
		}
		FormHelper.addValueModelToFormModel(formModel, "attendantConsole", attendantConsoleHolder);
		FormHelper.addValueModelToFormModel(formModel, "callReporting", callReportingHolder);
		return formModel;
	}

	@Override
	protected String getLayoutConstraints() {
		return "gap 10, wrap , fillx";
	}

	@Override
	protected String getComponentConstraints(int index) {
		// Every child form gets the same constraints, and hidemode 3 lets a form hidden by its
		// hide rule give up its space.
		return "w 100%, sgx 1, sgy 1, hidemode 3";
	}

	@Override
	protected JComponent createFormControl() {
		ComponentFactory componentFactory = getComponentFactory();
		// The second row grows so the composite of add-on forms takes the remaining height.
		MiGLayoutBuilder builder = new MiGLayoutBuilder("ins 10, fill","", "[][grow]");
		builder.add(componentFactory.createLabel("Licensed_Addons_Text"), "gap u 0 u 0");
		builder.row();
		builder.add(super.createFormControl(), "grow");
		return builder.getPanel();
	}

	@Override
	protected Form[] createForms() {
		// On a system that is not live, no add-on forms are created.
		if (getDb().isLiveSystem()) {
			return new Form[] {
						new AttendantConsoleForm(getFormModel()),
						new CallReportingForm(getFormModel())
					};
		}
		return new Form[0];
	}
}
