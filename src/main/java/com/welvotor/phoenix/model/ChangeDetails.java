/*
 * Collects ChangeModel entries keyed by list index, merging a later change for an already-seen
 * index into the stored one so each index appears once. Iteration follows HashMap order, not index
 * order.
 */
package com.welvotor.phoenix.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChangeDetails implements Iterable<ChangeModel>
{
	Map<Integer, ChangeModel> changeModels;

	public ChangeDetails()
	{
		this.changeModels = new HashMap<Integer, ChangeModel>();
	}

	public void add( ChangeModel changeModel )
	{
		int index = changeModel.getIndex();
		if ( changeModels.containsKey( index ) )
			mergeChangeModels( changeModel, changeModels.get( index ) );
		else
			changeModels.put( index, changeModel );
	}

	private void mergeChangeModels( ChangeModel newChangeModel, ChangeModel oldChangeModel )
	{
		if ( newChangeModel.getIndex() != oldChangeModel.getIndex() )
			throw new UnsupportedOperationException( "Cannot merge ChangeModel object with different indexes" );
		oldChangeModel.getFields().addAll( newChangeModel.getFields() );
		// The newest main model replaces the stored one, while field names accumulate; for a
		// repeated field key, the newer submodel wins.
		oldChangeModel.setModel( newChangeModel.getModel() );
		oldChangeModel.getFieldModels().putAll( newChangeModel.getFieldModels() );
	}

	@Override
	public Iterator<ChangeModel> iterator()
	{
		return changeModels.values().iterator();
	}

	public int size()
	{
		return changeModels.size();
	}
}
