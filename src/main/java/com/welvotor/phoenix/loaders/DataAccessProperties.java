/*
 * Describes how a single model property moves between a model object and an entry at a path. It
 * holds separate load and save path templates as MessageFormat objects, the property name, and a
 * DataAccessType that converts between stored strings and model values. createEntry formats a path
 * from arguments and asks a bunch for an entry at it; setValueOnModel reads that entry and writes
 * the translated value onto the model property, and setValueOnEntry does the reverse. The command
 * and expand-path flags are only stored and reported here, for whatever consumes these properties.
 */
package com.welvotor.phoenix.loaders;

import com.welvotor.phoenix.data.AbstractBunch;
import com.welvotor.phoenix.data.AbstractEntry;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.impl.CommandEntry;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.InvalidPropertyException;
import org.springframework.beans.NotReadablePropertyException;
import org.springframework.binding.support.BeanPropertyAccessStrategy;
import org.springframework.binding.support.ObjectPropertyAccessStrategy;

/**
 * Contains all data to transfer values between model objects and tswin.<br>
 * defines paths for loading, saving, and executing<br>
 * contains an {@link DataAccessType} for translating values
 * <p>
 * consumed by {@link AbstractModelLoader} to load and save model objects
 */
public class DataAccessProperties {
	private static Log logger = LogFactory.getLog(DataAccessProperties.class);

	private String field;
	private MessageFormat loadPathTemplate, savePathTemplate;
	private boolean isLoadCommand = false;
	private boolean isSaveCommand = false;
	private boolean isSaveExpandPath = false;
	private DataAccessType accessType;

	/**
	 * Used by subclasses that override the field-based methods; field and access type stay null.
	 */
	protected DataAccessProperties(MessageFormat loadPathTemplate, MessageFormat savePathTemplate, boolean isSaveCommand) {
		this(null, loadPathTemplate, savePathTemplate, isSaveCommand, null);
	}

	protected DataAccessProperties(MessageFormat loadPathTemplate, MessageFormat savePathTemplate) {
		this(null, loadPathTemplate, savePathTemplate, null);
	}

	public DataAccessProperties(String field, String pathTemplate, DataAccessType type) {
		// One string is used for both paths, but it is compiled into two separate MessageFormat
		// objects.
		this(field, pathTemplate, pathTemplate, type);
	}

	public DataAccessProperties(String field, String loadPathTemplate, String savePathTemplate, DataAccessType type) {
		this(field, loadPathTemplate, savePathTemplate, false, type);
	}

	public DataAccessProperties(String field, String loadPathTemplate, boolean isLoadCommand, String savePathTemplate,
			DataAccessType type) {
		this(field, loadPathTemplate, isLoadCommand, savePathTemplate, false, false, type);
	}

	public DataAccessProperties(String field, String loadPathTemplate, boolean isLoadCommand, String savePathTemplate,
			boolean isSaveCommand, DataAccessType type) {
		this(field, loadPathTemplate, isLoadCommand, savePathTemplate, isSaveCommand, false, type);
	}

	public DataAccessProperties(String field, String loadPathTemplate, String savePathTemplate, boolean isSaveCommand,
			DataAccessType type) {
		this(field, loadPathTemplate, savePathTemplate, isSaveCommand, false, type);
	}

	public DataAccessProperties(String field, String loadPathTemplate, String savePathTemplate, boolean isSaveCommand,
			boolean isSaveExpandPath, DataAccessType type) {
		this(field, loadPathTemplate, false, savePathTemplate, isSaveCommand, isSaveExpandPath, type);
	}

	/**
	 * All String-based constructors end here, with every flag they omit defaulting to false; each
	 * template is compiled into its own MessageFormat.
	 */
	public DataAccessProperties(String field, String loadPathTemplate, boolean isLoadCommand, String savePathTemplate,
			boolean isSaveCommand, boolean isSaveExpandPath, DataAccessType type) {
		this.field = field;
		this.loadPathTemplate = new MessageFormat(loadPathTemplate);
		this.isLoadCommand = isLoadCommand;
		this.savePathTemplate = new MessageFormat(savePathTemplate);
		this.isSaveCommand = isSaveCommand;
		this.isSaveExpandPath = isSaveExpandPath;
		this.accessType = type;
	}

	public DataAccessProperties(String field, MessageFormat pathTemplate, DataAccessType type) {
		// Here the same MessageFormat instance is shared for both the load path and the save path.
		this(field, pathTemplate, pathTemplate, type);
	}

	public DataAccessProperties(String field, MessageFormat loadPathTemplate, MessageFormat savePathTemplate,
			DataAccessType type) {
		this(field, loadPathTemplate, savePathTemplate, false, type);
	}

	public DataAccessProperties(String field, MessageFormat loadPathTemplate, MessageFormat savePathTemplate,
			boolean isSaveCommand, DataAccessType type) {
		this(field, loadPathTemplate, savePathTemplate, isSaveCommand, false, type);
	}

	/**
	 * MessageFormat-based constructors store the formats as given and never set isLoadCommand,
	 * which keeps its default of false.
	 */
	public DataAccessProperties(String field, MessageFormat loadPathTemplate, MessageFormat savePathTemplate,
			boolean isSaveCommand, boolean isSaveExpandPath, DataAccessType type) {
		this.field = field;
		this.loadPathTemplate = loadPathTemplate;
		this.savePathTemplate = savePathTemplate;
		this.isSaveCommand = isSaveCommand;
		this.isSaveExpandPath = isSaveExpandPath;
		this.accessType = type;
	}

	public String getField() {
		return field;
	}

	/**
	 * isLoad picks the template; with the template
	 * "/db/memoryStats/box[{0}]/musicStats[{1}]/musicType" and args 2 and 3, the entry path is
	 * "/db/memoryStats/box[2]/musicStats[3]/musicType".
	 */
	public AbstractEntry createEntry(AbstractBunch<?> bunch, boolean isLoad, Object... formatArgs) {
		if (isLoad)
			return bunch.createEntry(getLoadPath(formatArgs));
		else
			return bunch.createEntry(getSavePath(formatArgs));
	}

	public String getLoadPath(Object... formatArgs) {
		// {n} is replaced by formatArgs[n]; numbers are formatted in the default locale, so 1234
		// becomes "1,234" in English locales.
		return loadPathTemplate.format(formatArgs);
	}

	public String getSavePath(Object... formatArgs) {
		return savePathTemplate.format(formatArgs);
	}

	public DataAccessType getAccessType() {
		return accessType;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(DataAccessProperties.class.getSimpleName());
		builder.append(":[field = ");
		builder.append(getField());
		builder.append(", pathTemplate = ");
		// Only the load template is shown, even when the save template differs.
		builder.append(loadPathTemplate.toPattern());
		builder.append(", type = ");
		builder.append(getAccessType());
		builder.append("]");
		return builder.toString();
	}

	public Object translateValueForModel(String path, String value) {
		// Logs at debug level, then delegates the conversion to the access type.
		logger.debug("Using " + getAccessType().getClass() + " to translate '" + value + "' from DB to UI");
		return getAccessType().translateValueForModel(path, value);
	}

	/**
	 * sets a value from the given {@link AbstractEntry} onto the given {@code model}.
	 * 
	 * @param model the object to set values onto
	 * @param entry the entry to pull data from
	 */
	public void setValueOnModel(Object model, AbstractEntry entry) {
		String currentField = null;
		String currentDBValue = null;
		Object currentModelValue = null;

		try {
			BeanPropertyAccessStrategy accessStrategy = new BeanPropertyAccessStrategy(model);
			currentField = getField();

			// For a CommandEntry, the stored text comes from the response rather than from the
			// value.
			if (entry instanceof CommandEntry)
				currentDBValue = entry.getResponse();
			else
				currentDBValue = entry.getValue();
			currentModelValue = translateValueForModel(entry.getPath(), currentDBValue);
			// The property name comes from getField(), so a subclass override of getField changes
			// which property is written.
			accessStrategy.getPropertyValueModel(currentField).setValue(currentModelValue);

			if (logger.isDebugEnabled()) {
				logger.debug("Set value on model: " + model.getClass().getSimpleName());
				logger.debug("field: " + currentField);
				logger.debug("entry.value: " + currentDBValue);
				logger.debug("model.value: " + currentModelValue);
			}
		} catch (NotReadablePropertyException ex) {
			logger.error("NotReadablePropertyException: " + model.getClass().getSimpleName(), ex);
			logger.error("field: " + currentField);
			logger.error("entry.value: " + currentDBValue);
			logger.error("model.value: " + currentModelValue);
		} catch (InvalidPropertyException ex) {
			logger.error("Could not set model object, didn't recognize property: " + ex.getPropertyName(), ex);
			logger.error("field: " + currentField);
			logger.error("entry.value: " + currentDBValue);
			logger.error("model.value: " + currentModelValue);
		} catch (Exception ex) {
			logger.error("Could not set model object: " + model.getClass().getSimpleName(), ex);
			logger.error("field: " + currentField);
			logger.error("entry.value: " + currentDBValue);
		}
	}

	public String translateValueForDB(String path, Object value) {
		logger.debug("Using " + getAccessType().getClass() + " to translate '" + value + "' from UI to DB");
		return getAccessType().translateValueForDB(path, value);
	}

	/**
	 * sets a value from the given {@code model} on the given {@link AbstractEntry}.
	 * 
	 * @param model the object to pull values from
	 * @param entry the entry to set data on
	 */
	public void setValueOnEntry(Object model, AbstractEntry entry) {
		ObjectPropertyAccessStrategy accessStrategy = new ObjectPropertyAccessStrategy(model);
		// Reads the field member directly rather than calling getField().
		Object value = accessStrategy.getPropertyValue(field);
		entry.setValue(translateValueForDB(entry.getPath(), value));

	}

	public boolean isLoadCommand() {
		return isLoadCommand;
	}

	public boolean isSaveCommand() {
		return isSaveCommand;
	}

	public boolean isSaveExpandPath() {
		return isSaveExpandPath;
	}

	public boolean appliesToField(String field) {
		// Exact, case-sensitive comparison against this property's field name.
		return getField().equals(field);
	}
}
