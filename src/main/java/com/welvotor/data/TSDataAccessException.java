/*
 * Checked exception for data access failures that can carry the failing entry or bunch. Its
 * message is built from the path and error text of the entry, or of each errored entry in the
 * bunch.
 */
package com.welvotor.data;

public class TSDataAccessException extends Exception{

	private AbstractEntry entry = null ;
	private AbstractBunch<?> bunch = null ;

	/**
	 * The message is built before the entry is stored because this(...) must be the first
	 * statement.
	 */
	public TSDataAccessException(AbstractEntry entry){
		this(createEntryErrorString(entry)) ;
		this.entry =  entry ;
	}

	public TSDataAccessException(AbstractBunch<?> bunch){
		this(createBunchErrorString(bunch)) ;
		this.bunch = bunch ;
	}
	
	public TSDataAccessException(String string){
		super(string) ;
	}

	public TSDataAccessException(String string, Throwable e){
		super(string,e) ;
	}
	
	
	public boolean hasEntry(){
		return null != entry ;
	}

	public AbstractEntry getEntry(){
		return entry ;
	}

	public boolean hasBunch(){
		return null != bunch ;
	}
	
	public AbstractBunch<?> getBunch(){
		return bunch ;
	}

	/**
	 * Only entries with an error add a line, so a bunch without errors gives an empty message.
	 */
	private static String createBunchErrorString(AbstractBunch<?> bunch){
		StringBuilder sb = new StringBuilder() ;
		for (AbstractEntry entry : bunch.getEntries()){
			if (entry.hasError())
				sb.append(createEntryErrorString(entry)).append("\n") ;
		}
		return sb.toString() ;
	}

	private static String createEntryErrorString(AbstractEntry entry) {
		// A missing error text prints as null.
		return "Request Error: "+entry.getPath()+" - "+entry.getError() ;
	}
}
