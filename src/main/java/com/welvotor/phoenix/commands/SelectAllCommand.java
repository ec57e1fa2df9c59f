/*
 * Copies every possible value into a form's selected-value property in one step. The possible
 * values come either from another property of the same form model, read at execution time, or from
 * a fixed collection given to the constructor. Either way the selection receives a fresh
 * ArrayList.
 */
package com.welvotor.phoenix.commands;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.binding.form.FormModel;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.command.ActionCommand;

/**
 * A command used for forms that select a user value among possible values. This command
 * is used to set all possible values as the selected value.
 *
 */
public class SelectAllCommand extends ActionCommand {

	private FormModel formModel;
	private String selectedProperty;
	/**
	 * Only one source is ever set: each constructor fills either this property name or the
	 * collection below.
	 */
	private String possibleProperty=null;
	private Collection<?> possibleCollection =null;

	public SelectAllCommand(FormModel formModel, String selectedProperty, String possibleProperty){
		super("Button_SelectAll");
		this.formModel = formModel;
		this.selectedProperty = selectedProperty;
		this.possibleProperty = possibleProperty;
	}

	public SelectAllCommand(FormModel formModel, String selectedProperty, Collection<?> collection){
		super("Button_SelectAll");
		this.formModel = formModel;
		this.selectedProperty = selectedProperty;
		possibleCollection = collection;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doExecuteCommand(){
		ValueModel selectedValueModel = formModel.getValueModel(selectedProperty);
		// The property source is checked first; with neither source set the command does nothing,
		// and a null value in the possible property makes the ArrayList copy throw
		// NullPointerException.
		if(possibleProperty!=null){
			ValueModel allValueModel = formModel.getValueModel(possibleProperty);
			Collection allCollection = (Collection)allValueModel.getValue();
			// Setting a new list keeps the selected value from sharing the possible-values
			// collection, so later edits to one do not change the other.
			selectedValueModel.setValue(new ArrayList(allCollection));
		}else if(possibleCollection!=null){
			selectedValueModel.setValue(new ArrayList(possibleCollection));
		}
	}
}
