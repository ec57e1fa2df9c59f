/*
 * Resets the line-appearance slots of a form model to the phone model's default keys. Each default
 * key is resolved to a target through LoadableLineAppearanceTarget, using the database from
 * getDb(). If the key's type needs a target but that target is missing or inactive, a blank
 * LineAppearanceTarget is written to lineAppearanceKey[i].value in its place.
 */
package com.welvotor.ui.view.localExts.lineAppearance;

import com.welvotor.model.LineAppearanceTarget;
import com.welvotor.model.LineAppearanceTargetType;
import com.welvotor.model.Targetable;
import com.welvotor.model.type.LoadableLineAppearanceTarget;
import com.welvotor.ui.commands.PhoenixCommand;

import java.text.MessageFormat;
import java.util.List;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;

public final class DefaultLineAppearanceCommand  extends PhoenixCommand {
	/**
	 * Builds the per-slot property path; index 3 gives lineAppearanceKey[3].value.
	 */
	private static final MessageFormat LA_KEY_PROP = new MessageFormat("lineAppearanceKey[{0}].value");
	
	private final FormModel formModel;
	private final LineAppearanceProperties laProperties;
	
	public DefaultLineAppearanceCommand(FormModel formModel, LineAppearanceProperties laProperties) {
		super("Button_Default");
		this.formModel = formModel;
		this.laProperties = laProperties;
	}
	
	protected void doExecuteCommand() {			
		final List<String> defaultKeys = laProperties.getDefaults();
		final List<?> laList = (List<?>) formModel.getValueModel("lineAppearanceKey").getValue();
		if(laList != null && defaultKeys != null) {
			
			// Only indexes present in both lists are written. With 64 defaults and 30 slots, slots
			// 0 to 29 are reset and the remaining defaults are ignored. An empty defaults list
			// changes nothing.
			final int maxIndex = Math.min(defaultKeys.size(), laList.size());
			for(int index = 0; index < maxIndex; index++) {
				LineAppearanceTarget lineAppearance = LoadableLineAppearanceTarget.getModelValue(getDb(), defaultKeys.get(index));
				final LineAppearanceTargetType type = lineAppearance.getType();
				
				final Targetable target = lineAppearance.getTarget();
				if(type.hasTarget() && (target == null || !target.isTargetActive())) {
					lineAppearance = new LineAppearanceTarget();
				}
				final Object[] args = {Integer.valueOf(index)};
				final String property = LA_KEY_PROP.format(args);
			    formModel.getValueModel((property)).setValue(lineAppearance);
			}
		}
	}

	/**
	 * Restores only the slots that currently hold a group-page key and leaves every other slot as
	 * the user set it; a slot whose value is null is skipped.
	 */
	public void defaultGroupPageKeys() {
		final List<String> defaultKeys = laProperties.getDefaults();
		for(int index = 0; index < defaultKeys.size(); index++) {
			final Object[] args = {Integer.valueOf(index)};
			final String property = LA_KEY_PROP.format(args);
			final ValueModel valueModel = formModel.getValueModel(property);
			LineAppearanceTarget current = (LineAppearanceTarget) valueModel.getValue();

			if(current != null && current.getType() == LineAppearanceTargetType.LA_KEY_GROUPPAGE) {
				LineAppearanceTarget lineAppearance = LoadableLineAppearanceTarget.getModelValue(getDb(), defaultKeys.get(index));
				final LineAppearanceTargetType type = lineAppearance.getType();

				final Targetable target = lineAppearance.getTarget();
				if(type.hasTarget() && (target == null || !target.isTargetActive())) {
					lineAppearance = new LineAppearanceTarget();
				}

				valueModel.setValue(lineAppearance);
			}
		}
	}
}
