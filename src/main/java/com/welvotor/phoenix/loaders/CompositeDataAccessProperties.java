/*
 * Maps one stored entry value onto several model properties and back again. On load, the splitter
 * breaks the entry's value into parts; part i is translated by the access type of types[i] and
 * written to that type's field on the model. On save, each field is read and translated for the
 * DB, and the splitter joins the resulting strings into one entry value. The order of the types
 * array must match the order of the parts the splitter yields and expects. Because there is no
 * single field or access type, getField and getAccessType throw, so callers must use
 * appliesToField to match a field.
 */
package com.welvotor.phoenix.loaders;

import com.welvotor.phoenix.data.AbstractEntry;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.accesstypes.CompositeDataAccessType;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.InvalidPropertyException;
import org.springframework.beans.NotReadablePropertyException;
import org.springframework.binding.support.ObjectPropertyAccessStrategy;

/**
 * creates a custom {@link DataAccessProperties} from a {@link CompositeDataSplitter} and a varargs of
 * {@link CompositeDataAccessType}s.
 * 
 * @see CompositeDataSplitter
 * @see CompositeDataAccessType
 */
public class CompositeDataAccessProperties extends DataAccessProperties {
	private static Log logger = LogFactory.getLog(CompositeDataAccessProperties.class);
	private CompositeDataSplitter splitter;
	/**
	 * Position i pairs with part i from split on load and with argument i to join on save.
	 */
	private CompositeDataAccessType[] types;

	public CompositeDataAccessProperties(String pathTemplate, CompositeDataSplitter splitter,
			CompositeDataAccessType... types) {
		// The same template serves as both load and save path; the superclass keeps a null field
		// and a null access type.
		super(new MessageFormat(pathTemplate), new MessageFormat(pathTemplate));
		this.splitter = splitter;
		this.types = types;
	}

	public CompositeDataAccessProperties(String loadPathTemplate, String savePathTemplate,
			CompositeDataSplitter splitter, CompositeDataAccessType... types) {
		super(new MessageFormat(loadPathTemplate), new MessageFormat(savePathTemplate));
		this.splitter = splitter;
		this.types = types;
	}

	public CompositeDataAccessProperties(String loadPathTemplate, String savePathTemplate, boolean isSaveCommand,
			CompositeDataSplitter splitter, CompositeDataAccessType... types) {
		super(new MessageFormat(loadPathTemplate), new MessageFormat(savePathTemplate), isSaveCommand);
		this.splitter = splitter;
		this.types = types;
	}

	@Override
	public void setValueOnModel(Object model, AbstractEntry entry) {
		String currentField = null;
		String currentDBValue = null;
		Object currentModelValue = null;

		try {
			ObjectPropertyAccessStrategy accessStrategy = new ObjectPropertyAccessStrategy(model);

			currentDBValue = entry.getValue();

			// The split may yield fewer parts than there are types; a FormatDataSplitter whose
			// format fails to parse yields none at all.
			String[] splitValues = splitter.split(currentDBValue);

			// The loop runs over the types, not the parts, so extra parts are ignored and a
			// missing part is translated from null; with three types and two parts, the third
			// field gets the translation of null.
			for (int i = 0; i < types.length; i++) {
				String splitDBValue = null;
				if (i < splitValues.length) {
					splitDBValue = splitValues[i];
				}

				DataAccessType type = types[i].getType();
				// currentField and currentModelValue are updated on each pass so that the catch
				// blocks can log the field that failed.
				currentField = types[i].getField();
				currentModelValue = type.translateValueForModel(entry.getPath(), splitDBValue);
				accessStrategy.getPropertyValueModel(currentField).setValue(currentModelValue);
			}
		} catch (NotReadablePropertyException ex) {
			logger.error("NotReadablePropertyException: " + model.getClass().getSimpleName(), ex);
			logger.error("field: " + currentField);
			logger.error("entry.value: " + currentDBValue);
			logger.error("model.value: " + currentModelValue);
		} catch (InvalidPropertyException ex) {
			logger.error("Could not load model object, didn't recognize property: " + ex.getPropertyName());
			logger.error("field: " + currentField);
			logger.error("entry.value: " + currentDBValue);
			logger.error("model.value: " + currentModelValue);
		} catch (Exception ex) {
			logger.error("Could not load model object: " + model.getClass().getSimpleName(), ex);
			logger.error("field: " + currentField);
			logger.error("entry.value: " + currentDBValue);
		}
	}

	@Override
	public void setValueOnEntry(Object model, AbstractEntry entry) {
		ObjectPropertyAccessStrategy accessStrategy = new ObjectPropertyAccessStrategy(model);

		// One string per type, in order; with a FormatDataSplitter using "{0}-{1}" and translated
		// values "Hello" and "World", the entry becomes "Hello-World".
		String[] fmtArgs = new String[types.length];

		for (int i = 0; i < types.length; i++) {
			DataAccessType type = types[i].getType();
			String field = types[i].getField();
			Object value = accessStrategy.getPropertyValue(field);
			fmtArgs[i] = type.translateValueForDB(entry.getPath(), value);
		}

		// Unlike the load path, exceptions from reading or translating a property propagate to the
		// caller here.
		entry.setValue(splitter.join(fmtArgs));
	}

	@Override
	public String getField() {
		throw new UnsupportedOperationException("Cannot call getField() on CompositeDataAccessProperties");
	}

	@Override
	public boolean appliesToField(String field) {
		// True if any of the types names this field, with an exact equals match.
		for (CompositeDataAccessType type : types) {
			if (type.getField().equals(field))
				return true;
		}
		return false;
	}

	@Override
	public DataAccessType getAccessType() {
		throw new UnsupportedOperationException("Cannot call getType() on CompositeDataAccessProperties");
	}

}
