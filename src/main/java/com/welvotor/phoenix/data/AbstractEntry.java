package com.welvotor.phoenix.data;

import com.welvotor.phoenix.data.impl.QueryUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base class which represents a single Phoenix configuration entry. It contains the context path for the entry, which
 * corresponds to the path location of this configuration entry in the Phoenix tree, as well as the value and any other
 * parameters for the entry.
 */
public abstract class AbstractEntry {

	/**
	 * Parameter keys not in this list and starting with "/" are read as failed paths by
	 * getValidationErrors.
	 */
	public static final String VALUE_PARAM = "value";
	public static final String RESPONSE_PARAM = "response";
	public static final String VOLATILE_PARAM = "isVolatile";
	public static final String INSTANCE_ID_PARAM = "instanceId";
	public static final String ERROR_PARAM = "error";
	public static final String WARNING_PARAM = "warning";

	public static final String VALUE_TRANSLATION_FAILED = "VALUE_TRANSLATION_FAILED";
	public static final String VALUE_LIST_TRANSLATION_FAILED = "VALUE_LIST_TRANSLATION_FAILED";

	/**
	 * The context path of this entry, this should be unique within a bunch of entries
	 */
	private String path;

	/**
	 * The parameters for this command entry
	 */
	private Map<String, String> parameters = new HashMap<String, String>();

	/**
	 * Map containing all the context referenced in the context path
	 */
	private Map<String, Integer> context = new HashMap<String, Integer>();

	public AbstractEntry(String path) {
		setPath(path);
	}

	/**
	 * @return the unique String id for this entry.
	 */
	public String getUniqueId() {
		// The path is the identity, so equals, hashCode and bunch keys change when the path or its
		// context changes.
		return getPath();
	}

	private void refreshContext() {
		context.clear();
		if (path == null) {
			return;
		}
		// Assigns a new map, so a map obtained earlier from getContext no longer tracks this
		// entry.
		context = buildContext(path);
	}

	/**
	 * Extracts the index of each indexed level of the path.
	 * 
	 * @param path
	 *            The path to get the context from
	 * @return The map containing all the context
	 */
	public static Map<String, Integer> buildContext(String path) {
		// For example "/a[2]/b/c[5]" gives {"/a": 2, "/a/b/c": 5}; keys are built without the
		// bracket parts.
		Map<String, Integer> context = new HashMap<String, Integer>();
		String[] split = path.split("/");
		String pathToEntry = "";
		for (String str : split) {
			try {
				if (!"".equals(str)) {
					int first = str.indexOf("[");
					int last = str.indexOf("]");
					String entry = str;
					if (first != -1) {
						entry = str.substring(0, first);
					}
					pathToEntry = pathToEntry + "/" + entry;
					if (first != -1) {
						Integer ctx = Integer.parseInt(str.substring(first + 1, last));
						context.put(pathToEntry, ctx);
					}
				}
			} catch (Exception e) {
			}
		}
		return context;
	}

	/**
	 * Gets the context related to a part of the path
	 * 
	 * @param entry
	 *            The part of the path to get the context of
	 * @return
	 */
	public Integer getPathContext(String entry) {
		return context.get(entry);
	}

	/**
	 * Changes the context of part of the path and saves it in the path. Update the context only if you are creating
	 * your own batch. Be sure you add the commit operations if changing a context. Using "Errors" or "warnings" context
	 * is not recommended.
	 * 
	 * @param entry
	 *            The part of the path to change the context of
	 * @param value
	 *            the new context
	 */
	public void setPathContext(String entry, Integer value) {
		// Only the one level is changed; other indices are kept from the current path.
		Map<String, Integer> updatedContext = new HashMap<String, Integer>();
		updatedContext.put(entry, value);
		setContext(updatedContext);
	}

	/**
	 * Updates the context for this entry. See setPathContext notes.
	 * 
	 * @param context
	 *            The context map to update
	 */
	public void setContext(Map<String, Integer> context) {
		// Rebuilds the path with indices from the map taking precedence over those in the path; a
		// map level with no index in the path gains one.
		if (path == null) {
			return;
		}
		String[] split = path.split("/");

		String ctxPath = "";
		String newPath = "";

		for (String str : split) {
			if (!"".equals(str)) {
				int first = str.indexOf("[");
				int last = str.indexOf("]");
				String entry = str;

				if (first != -1) {
					entry = str.substring(0, first);
				}

				ctxPath = ctxPath + "/" + entry;
				newPath = newPath + "/" + entry;

				if (context.containsKey(ctxPath)) {
					Integer ctx = context.get(ctxPath);
					newPath = newPath + "[" + ctx + "]";
				} else if (first != -1) {
					// Unlike buildContext, a bad index here throws NumberFormatException.
					Integer ctx = Integer.parseInt(str.substring(first + 1, last));
					newPath = newPath + "[" + ctx + "]";
				}
			}
		}
		path = newPath;
		refreshContext();
	}

	public Map<String, Integer> getContext() {
		return context;
	}

	/**
	 * @return the context path of this entry
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Sets the context path of this entry
	 * 
	 * @param path
	 *            The path to set
	 */
	protected void setPath(String path) {
		this.path = path;
		refreshContext();
	}

	/**
	 * @return the type of this entry
	 */
	public abstract int getRequestType();

	/**
	 * @return all the parameters of this entry
	 */
	public Map<String, String> getParamters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	/**
	 * @return the value parameter for this entry
	 */
	public String getValue() {
		return parameters.get(VALUE_PARAM);
	}

	/**
	 * Sets the value parameter of this entry
	 * 
	 * @param value
	 *            The value to set
	 */
	public void setValue(String value) {
		parameters.put(VALUE_PARAM, value);
	}

	/**
	 * @return true if the value parameter is set or false otherwise
	 */
	public boolean hasValue() {
		String value = getValue();
		if (value != null && !"".equals(value)) {
			return true;
		}
		return false;
	}

	/**
	 * @return the response value for this entry
	 */
	public String getResponse() {
		return parameters.get(RESPONSE_PARAM);
	}

	/**
	 * @return true if the response parameter is set or false otherwise
	 */
	public boolean hasResponse() {
		String value = getResponse();
		if (value != null && !"".equals(value)) {
			return true;
		}
		return false;
	}

	/**
	 * @return the warning that arose when performing the request
	 */
	public String getWarning() {
		return parameters.get(WARNING_PARAM);
	}

	/**
	 * @return true if the warning parameter is present or false otherwise
	 */
	public boolean hasWarning() {
		// Presence counts, even an empty value, unlike hasValue and hasResponse.
		return parameters.containsKey(WARNING_PARAM);
	}

	/**
	 * @return the error that arose when performing the request
	 */
	public String getError() {
		return parameters.get(ERROR_PARAM);
	}

	/**
	 * @return true if the error parameter is present or false otherwise
	 */
	public boolean hasError() {
		return parameters.containsKey(ERROR_PARAM);
	}

	public boolean hasValidationError() {
		return VALUE_TRANSLATION_FAILED.equals(getError()) || VALUE_LIST_TRANSLATION_FAILED.equals(getError());
	}

	/**
	 * Returns a list of values that were not valid that were sent in the original write.
	 * 
	 * @return set of paths and values that failed
	 */
	public Map<String, String> getValidationErrors() {
		// Keyed by path to the rejected value, in the order failed paths were read.
		LinkedHashMap<String, String> errors = new LinkedHashMap<String, String>();
		if (VALUE_TRANSLATION_FAILED.equals(getError())) {
			errors.put(getPath(), getValue());
		} else if (VALUE_LIST_TRANSLATION_FAILED.equals(getError())) {
			for (String param : parameters.keySet()) {
				if (!isKnownParameter(param) && param.startsWith("/")) {
					errors.put(param, parameters.get(param));
				}
			}
		}
		return errors;
	}

	private boolean isKnownParameter(String param) {
		return VALUE_PARAM.equals(param) || RESPONSE_PARAM.equals(param) || VOLATILE_PARAM.equals(param) || INSTANCE_ID_PARAM.equals(param) || ERROR_PARAM.equals(param) || WARNING_PARAM.equals(param);
	}

	/**
	 * @return true if this entry is based on a path that is show/log request or a value set by a volatile request
	 */
	public boolean isVolatile() {
		// Request type 3 is always volatile; otherwise an explicit flag wins, where any value but
		// "0" means volatile, and only then the path decides.
		if (getRequestType() == 3) {
			return true;
		}
		if (parameters.containsKey(VOLATILE_PARAM)) {
			String v = parameters.get(VOLATILE_PARAM);
			return !"0".equals(v);
		} else {
			return QueryUtil.isVolatilePath(path);
		}
	}

	@Override
	public int hashCode() {
		return getUniqueId().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AbstractEntry)) {
			return false;
		}
		return this.getUniqueId().equals(((AbstractEntry) obj).getUniqueId());
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

}
