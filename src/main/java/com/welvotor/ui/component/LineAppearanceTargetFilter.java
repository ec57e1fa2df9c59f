package com.welvotor.ui.component;

import com.welvotor.model.LineAppearanceTarget;
import com.welvotor.model.LineAppearanceTargetType;
import com.welvotor.model.Targetable;
import com.welvotor.ui.view.localExts.lineAppearance.LineAppearanceProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;

import org.springframework.binding.form.FormModel;
import org.springframework.core.closure.Constraint;

/**
 * {@link Constraint} applied to the target {@link ComboBoxListModel}.
 * 
 */
public class LineAppearanceTargetFilter extends Observable implements Constraint, PropertyChangeListener {
	
	private final FormModel formModel;
	private final LineAppearanceProperties laProperties;
	private final int currentLAIndex;
	
	/**
	 * Constructs a target constraint.
	 * 
	 * @param formModel provides access to phone and license properties.
	 * @param laProperties line appearance count
	 * @param currentLAIndex index of the line appearance key associated with
	 * this {@link ComboBoxListModel}.
	 */
	public LineAppearanceTargetFilter (FormModel formModel,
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
		int lineAppearanceCount = 
			(laProperties.getMaxLineAppearance() + (activeModules*laProperties.getModuleSize()));
		
		// skip filter if currentLAIndex isn't in the model
		if (currentLAIndex > lineAppearanceCount)
			return true;
		
		// get action
		String property = "lineAppearanceKey[" + currentLAIndex + "].value";
		Object value = formModel.getValueModel(property).getValue();
		LineAppearanceTargetType currentType = ((LineAppearanceTarget)value).getType();
		
		Targetable filtering = (Targetable)argument;
		// excludes inactive targets
		if (!filtering.isTargetActive())
			return false;
		
		// if action has no target just return true
		if (currentType.hasTarget()) {
			
			Class<?> targetClass = filtering.getClass();
			
			// Use currentType to find the number of allowed targets
			int allowedCount = currentType.getAllowedTargetCount(targetClass);
			
			// go through each LA to find out if the allowed number of occurrences was reached
			for (int index=0; index<lineAppearanceCount; index++) {
				// skip its own index
				if (index == currentLAIndex) continue;

				// test if other LA uses the same action
				property = "lineAppearanceKey[" + index + "].value";
				value = formModel.getValueModel(property).getValue();
				LineAppearanceTargetType otherType = ((LineAppearanceTarget)value).getType();
				Targetable otherTarget = ((LineAppearanceTarget)value).getTarget();
				
				// same action on other LA
				if (currentType.equals(otherType)) {
					
					// same target on other LA
					if (filtering.equals(otherTarget)) {
						// select based on allowed occurrences
						if (--allowedCount <= 0) {
							return false;
						}	// else keep looking
					}	// else keep looking
				}
			}
			
			// if all LA were passed, return true
			return true;
			
		} else {
			// actions with no targets are allowed
			return true;
		}
	}
}
