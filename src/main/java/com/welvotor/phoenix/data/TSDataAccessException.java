package com.welvotor.phoenix.data;

/**
 * Represents a checked exception thrown when there is an error on the PBX
 */
public class TSDataAccessException extends Exception {

	private AbstractEntry entry = null;
	private AbstractBunch<?> bunch = null;

	/**
	 * Creates a new exception from the data entry (This is assumed to represent an error)
	 * 
	 * @param entry
	 */
	public TSDataAccessException(AbstractEntry entry) {
		// The message is built before the entry is stored, because this(...) must be the first
		// statement.
		this(createEntryErrorString(entry));
		this.entry = entry;
	}

	/**
	 * Creates a new exception from a entry bunch. This data bunch should have an error set indicating the failure but this is not mandatory
	 * 
	 * @param bunch the data bunch from which the error is made
	 */
	public TSDataAccessException(AbstractBunch<?> bunch) {
		// Only entries that report an error appear in the message; a bunch with no errored entries
		// yields an empty message.
		this(createBunchErrorString(bunch));
		this.bunch = bunch;
	}

	public TSDataAccessException(String message) {
		super(message);
	}

	public TSDataAccessException(String message, Throwable cause) {
		super(message, cause);
	}

	public boolean hasEntry() {
		return entry != null;
	}

	/**
	 * @return The data entry that represents this error or null if no entry is available
	 */
	public AbstractEntry getEntry() {
		return entry;
	}

	public boolean hasBunch() {
		return bunch != null;
	}

	/**
	 * @return The bunch that represents this error or null if no bunch is available
	 */
	public AbstractBunch<?> getBunch() {
		return bunch;
	}

	/**
	 * Each errored entry adds one line, e.g. two failures give two "Request Error: path - error"
	 * lines each ending in a newline.
	 */
	private static String createBunchErrorString(AbstractBunch<?> bunch) {

		StringBuilder sb = new StringBuilder();

		for (AbstractEntry entry : bunch.getEntries()) {
			if (entry.hasError()) {
				sb.append(createEntryErrorString(entry)).append("\n");
			}
		}

		return sb.toString();
	}

	private static String createEntryErrorString(AbstractEntry entry) {
		return "Request Error: " + entry.getPath() + " - " + entry.getError();
	}
}
