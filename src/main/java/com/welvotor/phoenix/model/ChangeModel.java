package com.welvotor.phoenix.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Describes a change made in a list. Contains index, field and model.
 * ChangeModel is used to send info from a form to the form's parent form
 * or a table. 
 * <p>
 * Index is the position in the list where the change was made. Field is
 * a String name of the field that was changed. Model is a reference to
 * an object where the change was made.
 * <p>
 * This class overrides equals() and hashCode(). Two ChangeModels are equal
 * when they have the same index and the same set of changed fields.
 */
public class ChangeModel
{
	/**
	 * Mutated in place by ChangeDetails merging, which changes hashCode; a ChangeModel used as a
	 * set or map key must not be merged afterwards.
	 */
	private final Set<String> fieldValues = new HashSet<String>();
	private final Map<String, Object> fieldModels = new HashMap<String, Object>();
	private final int index;
	private Object model;

	public ChangeModel( int index )
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}

	public Set<String> getFields()
	{
		return fieldValues;
	}

	public Map<String, Object> getFieldModels()
	{
		return fieldModels;
	}

	public void addField( String fieldName )
	{
		fieldValues.add( fieldName );
	}

	public void addField( String fieldName, Object model )
	{
		addField( fieldName );
		fieldModels.put( fieldName, model );
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( this == obj )
			return true;
		if ( obj instanceof ChangeModel )
		{
			ChangeModel cm = (ChangeModel) obj;
			return cm.index == index && cm.fieldValues.equals( fieldValues );
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Uses only the field set, which stays consistent with equals because equal objects always
		// have equal field sets.
		return fieldValues.hashCode();
	}

	public Object getModel()
	{
		return model;
	}

	/**
	 * A submodel registered through addField(name, model) takes precedence over the main model for
	 * that field.
	 */
	public Object getModel( String fieldName )
	{
		return fieldModels.containsKey( fieldName ) // If value changed in submodel
		? fieldModels.get( fieldName )
				: model;
	}

	/**
	 * Returns a set of all models belonging to this change (the main model and the submodels)
	 * 
	 * @return the models effected by the currently edited object
	 */
	public Set<Object> getModels()
	{
		// The result may contain null when no main model has been set.
		Set<Object> models = new HashSet<Object>();
		models.addAll( fieldModels.values() );
		models.add( model );

		return models;
	}

	public void setModel( Object model )
	{
		this.model = model;
	}
}
