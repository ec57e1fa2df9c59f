package com.welvotor.ui.component;

import com.welvotor.model.ExtLocation;
import com.welvotor.model.LineAppearanceTarget;
import com.welvotor.model.LineAppearanceTargetType;
import com.welvotor.model.PhoneModel;
import com.welvotor.ui.view.localExts.lineAppearance.LineAppearanceProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;

import org.springframework.binding.form.FormModel;
import org.springframework.core.closure.Constraint;

/**
 * {@link Constraint} applied to the action {@link ComboBoxListModel}.
 * 
 */
public class LineAppearanceActionFilter extends Observable implements Constraint, PropertyChangeListener {
	
	private final FormModel formModel;
	private final LineAppearanceProperties laProperties;
	private final int currentLAIndex;
	
	/**
	 * Constructs an action constraint.
	 * 
	 * @param formModel provides access to phone and license properties.
	 * @param laProperties line appearance count
	 * @param currentLAIndex index of the line appearance key associated with
	 * this {@link ComboBoxListModel}.
	 */
	public LineAppearanceActionFilter (FormModel formModel,
			LineAppearanceProperties laProperties, int currentLAIndex) {
		
		this.formModel = formModel;
		this.laProperties = laProperties;
		this.currentLAIndex = currentLAIndex;
		
		// add property change listener to every LA key and on BLF count
		int lineAppearanceCount = 
			(laProperties.getMaxLineAppearance() + 
				(laProperties.getMaxModules()*laProperties.getModuleSize()));
		for (int index=0; index<lineAppearanceCount; index++) {
			formModel.getValueModel(
					"lineAppearanceKey[" + index + "].value").addValueChangeListener(this);
		}
		formModel.getValueModel("numBLFModules").addValueChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		setChanged();
		notifyObservers();
	}

	@Override
	public boolean test(Object argument) {
		
		// get LA count
		Integer activeModules = (Integer)formModel.getValueModel("numBLFModules").getValue();
		// Counts only the keys of modules currently active. A null numBLFModules value throws
		// NullPointerException when it is unboxed.
		int lineAppearanceCount = 
			(laProperties.getMaxLineAppearance() + (activeModules*laProperties.getModuleSize()));
		
		// skip filter if currentLAIndex isn't in the model
		if (currentLAIndex > lineAppearanceCount)
			return true;
		
		// get phone model and location
		PhoneModel phoneModel = (PhoneModel)formModel.getValueModel("phoneModel").getValue();
		Object location = formModel.getValueModel("location").getValue();
		
		// check whether the action is allowed for this phone and location
		LineAppearanceTargetType type = (LineAppearanceTargetType)argument;
		boolean keyAllowed;
		switch(type) {
		
			case LA_KEY_HOTLINE:
				keyAllowed = false;
				break;
				
			case LA_KEY_INTERCOM:
				keyAllowed = (phoneModel != PhoneModel.AASTRA_480I);
				break;
			case LA_KEY_QUEUESHOWLIST:
				keyAllowed = (phoneModel == PhoneModel.AASTRA_480I);
				break;
				
			case LA_KEY_GROUPPAGE:
				// GROUPPAGE needs an internal location and an isLGNortel model. phoneModel must
				// not be null here and on the later calls.
				keyAllowed = (location == ExtLocation.LOC_INTERNAL) && phoneModel.isLGNortel();
				break;
				
			case LA_KEY_RESERVED:
				// RESERVED is never offered, whatever the other keys hold.
				return false;
				
			case LA_KEY_USERDEFINED:
			case LA_KEY_PHONEBOOK:
			case LINE_APPEARANCE_SPEEDDIAL:
				keyAllowed = phoneModel.isLGNortel();
				break;
			default:
				keyAllowed = true;
		}
		
		// return false if is assigned elsewhere
		if (keyAllowed && !type.isDuplicatesAllowed()) {
			for (int index=0; index<lineAppearanceCount; index++) {
				// skip its own index
				if (index == currentLAIndex) continue;

				// test if other LA uses the same action
				String property = "lineAppearanceKey[" + index + "].value";
				Object value = formModel.getValueModel(property).getValue();
				LineAppearanceTarget laTarget = (LineAppearanceTarget)value;
				if (laTarget.getType() == type) {
					return false;
				}
			}
			return true;
		}
		
		// else return allows
		return keyAllowed;
	}
}
