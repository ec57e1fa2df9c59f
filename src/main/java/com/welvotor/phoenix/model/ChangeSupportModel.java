package com.welvotor.phoenix.model;

import com.welvotor.phoenix.data.DataAccessType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.springframework.binding.support.BeanPropertyAccessStrategy;
import org.springframework.binding.value.ValueModel;
import org.springframework.binding.value.support.AbstractPropertyChangePublisher;

/**
 * This class acts as a bridge between a possible externally rooted change support model and Spring. It maps
 * changed paths back to properties of the main interface.
 */
public class ChangeSupportModel extends AbstractPropertyChangePublisher implements PropertyChangeListener
{
	/**
	 * Paths with no mapping are ignored by propertyChange.
	 */
	private final Map<String, String> pathToPropertyMap = new HashMap<String, String>();
	private final Map<String, DataAccessType<?>> pathToTypeMap = new HashMap<String, DataAccessType<?>>();
	private final BeanPropertyAccessStrategy accessStrategy;

	/**
	 * Constructs this class with the target object that contains the properties from the main interface
	 * @param targetObject Any object that contains properties are are settable from the main interface
	 */
	public ChangeSupportModel( Object targetObject )
	{
		accessStrategy = new BeanPropertyAccessStrategy( targetObject );
	}

	public ChangeSupportModel()
	{
		accessStrategy = new BeanPropertyAccessStrategy( this );
	}

	@Override
	public void propertyChange( PropertyChangeEvent evt )
	{
		final String path = evt.getPropertyName();
		final String property = pathToPropertyMap.get( path );
		final DataAccessType<?> type = pathToTypeMap.get( path );
		if ( null != property )
		{
			// The target property is set synchronously on the calling thread; only the
			// notification is deferred.
			final ValueModel valueModel = accessStrategy.getPropertyValueModel( property );
			final Object oldValue = valueModel.getValue();
			final Object newValue;
			// With a type mapped, the new value must be a String or the cast throws
			// ClassCastException.
			if ( null != type )
				newValue = type.translateValueForModel( path,(String)evt.getNewValue() );
			else
				newValue = evt.getNewValue();
			valueModel.setValue( newValue );
			// Publish the change on the event dispatch thread
			SwingUtilities.invokeLater( new Runnable()
				{
					@Override
					public void run()
					{
						firePropertyChange( property, oldValue, newValue );
					}
				} );
		}
	}

	/**
	 * Passing a null type makes the raw event value be stored unconverted.
	 */
	public void addChangeMapping( String path, String property, DataAccessType<?> type )
	{
		pathToPropertyMap.put( path, property );
		pathToTypeMap.put( path, type );
	}
}
