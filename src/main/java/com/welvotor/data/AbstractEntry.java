package com.welvotor.data;

import com.welvotor.phoenix.data.impl.QueryUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The abstract class used for all entries
 *
 * @see CommandEntry
 * @see FileTransferEntry
 * @see DataEntry
 */
public abstract class AbstractEntry {
	
	//all these constants are used to read from the entry's param map
	public static final String VALUE_PARAM = "value" ;
	public static final String RESPONSE_PARAM = "response" ;
	public static final String VOLATILE_PARAM = "isVolatile" ;
	public static final String INSTANCE_ID_PARAM = "instanceId" ;
	public static final String ERROR_PARAM = "error" ;
	public static final String WARNING_PARAM = "warning" ;
	
	public static final String VALUE_TRANSLATION_FAILED = "VALUE_TRANSLATION_FAILED";
	public static final String VALUE_LIST_TRANSLATION_FAILED = "VALUE_LIST_TRANSLATION_FAILED";
	
	private String path ; 
	private Map<String,String> parameters = new HashMap<String,String>() ;
	private Map<String,Integer> context = new HashMap<String,Integer>() ;

	/**
	 * Will set the path and call {@link #refreshContext()} to get and update the context
	 * @param path
	 */
	public AbstractEntry(String path){
		// setPath also builds the context, so a null path gives an empty context instead of
		// failing.
		setPath( path ) ;
	}
	
	/**
	 * Gets the unique id based on the entry's {@link AbstractEntry#getPath() path}
	 * @return Returns the entry's path by default
	 * @see AbstractEntry#getPath() entry path
	 */
	public String getUniqueId(){
		return getPath() ;
	}
	
	
	/**
	 * Will go over the entry's path and add any context information stored in the path to {@link #context}
	 */
	private void refreshContext(){
		context.clear() ;
		if (null == path)
			return ;
		// Replaces the map object, so a map obtained earlier from getContext keeps the old
		// contents.
		context = buildContext(path) ; 
	}
	
	/**
	 * Builds a context map from the given path
	 * @param str The path to build context from
	 * @return The {@link Map<String, Integer>} containing the context information
	 */
	public static Map<String,Integer> buildContext(String str){
		Map<String,Integer> context = new HashMap<String,Integer>(); 
		
		// Leading "/" gives an empty first segment, which the check below skips.
		String[] split = str.split("/") ;
		
		String pathToEntry = "" ;
		for (String str2 : split){
			try{
				if (!"".equals(str2)){
					int first = str2.indexOf("[") ;
					int last = str2.indexOf("]") ;
					String entry = str2; //a string that would contain only the entry name (localExt, generalVM etc..)
					if (first != -1){//means we have a path like box[1]
						entry = str2.substring(0, first) ;
					}
					pathToEntry += "/"+entry ;
					if (first != -1){
						// Example: "/db/localExt[3]/box[1]/name" gives {"/db/localExt"=3,
						// "/db/localExt/box"=1}; keys hold names without indices.
						Integer ctx = Integer.parseInt(str2.substring(first+1, last)) ;
						context.put(pathToEntry, ctx) ;
					}
				}
			}catch (Exception e){
				//malformed segments are skipped
			}
		}
		return context;
	}
	
	/**
	 * Gets the context value for the given entry
	 * @param entry The name of the entry to get the context for 
	 * @return Returns the context value as an {@link Integer} for the given entry as an {@link Integer}
	 */
	public Integer getPathContext(String entry){
		return context.get(entry);
	}
	
	/**
	 * Updates the context for the given entry name to the provided value
	 * @param entry The name of the entry to get the context for 
	 * @param value The new context value for the given entry
	 */
	public void setPathContext(String entry,Integer value){
		HashMap<String,Integer> updatedContext = new HashMap<String,Integer>();
		updatedContext.put(entry, value);
		// Only the given key changes; every other index in the path is kept from the current path.
		setContext(updatedContext);
	}

	/**
	 * Will iterate over the provided context map and will go over the paths in {@link #path} and will update the context
	 * @param context A map of a path and a context value for that path to be updated in this entries {@link AbstractEntry#path}
	 * @see AbstractEntry#getPath()
	 */
	public void setContext(Map<String,Integer> context){
		if (null == path)
			return ;
		String[] split = path.split("/") ;
		String ctxPath = "" ;
		String newPath = "" ;
		for (String str2 : split){
			if (!"".equals(str2)){
				int first = str2.indexOf("[") ;
				int last = str2.indexOf("]") ;
				String entry = str2; //a string that would contain only the entry name (localExt, generalVM etc..)
				if (first != -1){//means we have a path like box[1]
					entry = str2.substring(0, first) ;
				}
				ctxPath += "/"+entry ;
				newPath += "/"+entry ;
				// Keys must be bracket-free prefixes like "/db/localExt"; a key matching an
				// unindexed segment adds an index to it.
				if (context.containsKey(ctxPath)){
					Integer ctx = context.get(ctxPath);
					newPath += "["+ctx+"]" ;
				}else if (first != -1){
					// Unlike buildContext, a malformed index here throws NumberFormatException out
					// of the method.
					Integer ctx = Integer.parseInt(str2.substring(first+1, last)) ;
					newPath += "["+ctx+"]" ;
				}
			}
		}
		
		// The path is rebuilt, so the unique id changes; an entry already keyed in a bunch under
		// its old id stays under that old key.
		this.path = newPath ;
		this.refreshContext() ;
	}
	
	/**
	 * Gets the entry's context
	 * @return The entry's context is set through a map where the key is the table name and the value is the context value stored for that table<br/>
	 * The actual context value indicates the table's index inside of the path<br/>
	 * For example, the path /db/remoteExt[0]/number would equal a context of 0
	 * @see AbstractEntry#getPath()
	 */
	public Map<String, Integer> getContext(){
		return context ;
	}
	
	public String getPath(){
		return path ;
	}
	
	protected void setPath(String path){
		this.path = path ;
		this.refreshContext() ;
	}
	
	/**
	 * Gets the request type for the current object
	 * @return Integer indicating request type
	 */
	public abstract int getRequestType() ;
	
	public Map<String,String> getParamters(){
		return parameters ;
	}
	
	public void setParameters(Map<String,String> parameters){
		// Stores the given map itself, so later changes by the caller are seen by this entry.
		this.parameters = parameters ;
	}
	
	/**
	 * Gets the entry's current value
	 * @return A String containing the entry's value
	 */
	public String getValue(){
		return parameters.get(VALUE_PARAM) ;
	}
	
	/**
	 * Sets the entry's value
	 * @param value A String 
	 */
	public void setValue(String value){
		parameters.put(VALUE_PARAM, value) ;
	}
	
	/**
	 * Checks if the entry has a non-empty value
	 * @return true if the entry has a value, false otherwise
	 */
	public boolean hasValue(){
		String value = getValue();
		if (null == value || "".equals(value))
			return false ;
		else
			return true ;
	}
	
	/**
	 * 
	 * @return a message returned from an executed command String
	 */
	public String getResponse(){
		return parameters.get(RESPONSE_PARAM) ;
	}
	
	/**
	 * Returns true if the entry has a response
	 * @return true if the entry has a response, false otherwise
	 */
	public boolean hasResponse(){
		String value = getResponse();
		if (null == value || "".equals(value))
			return false ;
		else
			return true ;
	}

	/**
	 * Gets a warning message if set
	 * @return A String containing the warning message
	 */
	public String getWarning(){
		return parameters.get(WARNING_PARAM) ;
	}
	
	/**
	 * Indicates if the entry has a warning
	 * @return True if warning exists
	 */
	public boolean hasWarning(){
		// Presence of the key counts even when its value is empty, unlike hasValue and
		// hasResponse.
		return parameters.containsKey(WARNING_PARAM) ;
	}
	
	/**
	 * Gets an error if set
	 * @return A String containing the error code
	 */
	public String getError(){
		return parameters.get(ERROR_PARAM) ;
	}
	
	/**
	 * Indicates if the entry has an error
	 * @return True if an error exists
	 */
	public boolean hasError(){
		return parameters.containsKey(ERROR_PARAM) ;
	}
	
	public boolean hasValidationError(){
		return (VALUE_TRANSLATION_FAILED.equals( getError()) || VALUE_LIST_TRANSLATION_FAILED.equals( getError()));
	}
	
	/**
	 * Gets the error entries Map
	 * @return {@link Map<String, String>} where the column/key is the key of the entry where the error occurred and the value is the error message or error type
	 */
	public Map<String, String> getValidationErrors(){
		LinkedHashMap<String, String> errors = new LinkedHashMap<String, String>();
		if(VALUE_TRANSLATION_FAILED.equals(getError())){
			errors.put(getPath(), getValue());
		} else if(VALUE_LIST_TRANSLATION_FAILED.equals(getError())){
			for(String param : parameters.keySet()){
				// For list failures, per-item errors are stored as extra parameters whose keys are
				// paths starting with "/".
				if(!isKnownParameter(param) && param.startsWith("/")){
					errors.put(param, parameters.get(param));
				}
			}
		}
		return errors;
	}

	/**
	 * Checks if the given parameter is one of the standard entry parameters
	 * @param param
	 * @return true if the parameter is a standard one
	 * @see #getValidationErrors()
	 */
	private boolean isKnownParameter(String param) {
		return VALUE_PARAM.equals(param)
			|| RESPONSE_PARAM.equals(param)
			|| VOLATILE_PARAM.equals(param)
			|| INSTANCE_ID_PARAM.equals(param)
			|| ERROR_PARAM.equals(param)
			|| WARNING_PARAM.equals(param);
	}
	
	/**
	 * Gets the volatile state of an entry
	 * @return True for request type 3; otherwise taken from the volatile param if present, else from the path
	 * @see #getParamters() parameters
	 */
	public boolean isVolatile(){
		if (this.getRequestType() == 3){
			return true ;
		}else if (parameters.containsKey(VOLATILE_PARAM)){
			String v = parameters.get(VOLATILE_PARAM) ;
			// Any value other than "0", including empty, counts as volatile.
			return (!"0".equals(v)) ;
		}else{
			return QueryUtil.isVolatilePath(path) ;
		}
	}

	/**
	 * Overridden hashcode of entries
	 * @return The current {@link AbstractEntry#getUniqueId()} hashcode
	 */
	@Override
	public int hashCode() {
		// Hash and equality follow the unique id, so changing the path of an entry held in a hash
		// set or map breaks lookups of it.
		return getUniqueId().hashCode() ;
	}
	
	/**
	 * for comparing entries
	 * @return true if the current is the same as the given object
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AbstractEntry))
			return false ;
		return getUniqueId().equals(((AbstractEntry)obj).getUniqueId()) ;
	}
	
	/**
	 * Clones a new entry instance 
	 * @return An {@link Object} of a cloned entry from the current object
	 */
	@Override
	public Object clone() {
		try {
			// The parameters and context maps are copied, so changes to the clone do not affect
			// the original.
			AbstractEntry copy = (AbstractEntry) super.clone();
			copy.parameters = (null == parameters) ? null : new HashMap<String,String>(parameters);
			copy.context = new HashMap<String,Integer>(context);
			return copy;
		} catch (CloneNotSupportedException e) {
			// Returns null only if a subclass stops cloning being supported; AbstractEntry does
			// not implement Cloneable here, so callers must expect null.
			return null ;
		}
	}
}
