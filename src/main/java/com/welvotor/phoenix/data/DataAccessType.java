package com.welvotor.phoenix.data;

import com.welvotor.phoenix.data.accesstypes.BooleanDataAccessType;
import com.welvotor.phoenix.data.accesstypes.DateDataAccessType;
import com.welvotor.phoenix.data.accesstypes.DateListDataAccessType;
import com.welvotor.phoenix.data.accesstypes.IntegerDataAccessType;
import com.welvotor.phoenix.data.accesstypes.LongDataAccessType;
import com.welvotor.phoenix.data.accesstypes.NegatedBooleanDataAccessType;
import com.welvotor.phoenix.data.accesstypes.NullableIntegerDataAccessType;
import com.welvotor.phoenix.data.accesstypes.StringDataAccessType;
import com.welvotor.phoenix.data.accesstypes.StringListDataAccessType;
import com.welvotor.phoenix.data.accesstypes.TimeDataAccessType;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents the type of data access that is performed. This is used to translate values from the database format to the format used by the data model.
 */
public abstract class DataAccessType<T> {

	/**
	 * Shared by every subclass that does not declare its own logger, so parse failures are logged
	 * under this class's name.
	 */
	protected static Log logger = LogFactory.getLog(DataAccessType.class);

	/**
	 * These shared instances are reused for every path, so an implementation must keep no per-call
	 * state between translations.
	 */
	public static DataAccessType<String> STRING = new StringDataAccessType();
	public static DataAccessType<List<String>> STRING_LIST = new StringListDataAccessType();
	public static DataAccessType<Integer> INTEGER = new IntegerDataAccessType();
	public static DataAccessType<Integer> NULLABLE_INTEGER = new NullableIntegerDataAccessType();
	public static DataAccessType<Long> LONG = new LongDataAccessType();
	public static DataAccessType<Boolean> BOOLEAN = new BooleanDataAccessType();
	/**
	 * Translates a boolean value for the DB, and reverses it for the model. Basically useful for things like "disabled, enabled" pairs.
	 */
	public static DataAccessType<Boolean> NEGATED_BOOLEAN = new NegatedBooleanDataAccessType();
	/**
	 * Holds one SimpleDateFormat shared by all callers, so concurrent translations through this
	 * instance share that formatter.
	 */
	public static DataAccessType<Date> DATE = new DateDataAccessType();
	public static DataAccessType<List<Date>> DATE_LIST = new DateListDataAccessType();
	/** time only */
	public static DataAccessType<Date> TIME = new TimeDataAccessType();

	/**
	 * Translate the value for the model
	 */
	public abstract T translateValueForModel(String path, String dbValue);

	/**
	 * Translate the value for PBX
	 */
	public abstract String translateValueForDB(String path, T value);
}
