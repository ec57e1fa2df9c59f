/*
 * Loads and saves a CallerId as a fixed set of 200 entries (indices 1 to 200) and 10 routing
 * schemas (indices 1 to 10), handing each item to its own child loader. setCommunicationManager
 * must run before any fetch or save, because it is what gives the manager to both child loaders. A
 * fetch also publishes the newly loaded entries to Entry for the uniqueness rule, and this loader
 * holds that list.
 */
package com.welvotor.phoenix.calleridrouting;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;

import java.util.ArrayList;
import java.util.List;

public class CallerIdLoader extends AbstractModelLoader<CallerId> {

	private final EntryLoader entryLoader = new EntryLoader();
	private final RoutingSchemaLoader schemaLoader = new RoutingSchemaLoader();
	private List<Entry> allEntries;

	/**
	 * Constructor
	 */
	public CallerIdLoader() {
	}

	/**
	 * {@inheritDoc}
	 */
	public void setCommunicationManager(CommunicationManager communicationManager) {
		// super goes first so the parent loader and both child loaders share one manager.
		super.setCommunicationManager(communicationManager);
		entryLoader.setCommunicationManager(communicationManager);
		schemaLoader.setCommunicationManager(communicationManager);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void fetchModel(CallerId callerId) throws TSDataAccessException {
		// Clearing first keeps a reload from appending a second set of entries and schemas.
		callerId.getEntries().clear();
		callerId.getRoutingSchemas().clear();

		// A new list is made on each fetch, so a list published by an earlier fetch is not
		// changed.
		allEntries = new ArrayList<Entry>();

		for (int ix = 1; ix < 201; ix++) {
			Entry entry = new Entry(ix);
			entryLoader.load(entry);
			callerId.getEntries().add(entry);
			allEntries.add(entry);
		}
		// Published before the entries are edited so the uniqueness check sees every entry; the
		// list is held only weakly by Entry, so this loader keeps the strong reference to it.
		Entry.setAllEntries(allEntries);

		for (int ix = 1; ix < 11; ix++) {
			RoutingSchema schema = new RoutingSchema(ix);
			schemaLoader.load(schema);
			callerId.getRoutingSchemas().add(schema);
		}

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.welvotor.phoenix.loaders.AbstractModelLoader#removeAllPropertyChangeListeners()
	 */
	@Override
	protected void removeChildPropertyChangeListeners() {
		entryLoader.removeAllPropertyChangeListeners();
		schemaLoader.removeAllPropertyChangeListeners();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveModel(CallerId callerId) throws TSDataAccessException {
		for (Entry entry : callerId.getEntries())
			entryLoader.saveModel(entry);

		for (RoutingSchema schema : callerId.getRoutingSchemas())
			schemaLoader.saveModel(schema);
	}

}
