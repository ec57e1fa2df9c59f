/*
 * Converts between VoIPNumberEntry objects and their stored strings. The default entry maps to the
 * fixed "VoIPCallerID_DEFAULT" token, and every other entry maps to a "VOIPNUM_BOX{box}_POS{pos}"
 * string. One shared instance comes from getInstance, and a single MessageFormat serves both
 * directions, so the written and parsed formats stay matched. Reading never throws on malformed
 * text; it logs the problem and falls back to the default entry.
 */
package com.welvotor.phoenix.lext;

import com.welvotor.phoenix.data.DataAccessType;

import java.text.MessageFormat;
import java.text.ParseException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VoIPNumberEntryDataAccessType extends DataAccessType<VoIPNumberEntry>
{
    
    //---------------------------------------------------------------------
    // variables
    //---------------------------------------------------------------------
    
    private static final VoIPNumberEntryDataAccessType INSTANCE = new VoIPNumberEntryDataAccessType();
    private static final Log LOG = LogFactory.getLog(VoIPNumberEntryDataAccessType.class);
    /**
     * Matches the pattern VoIPNumberEntry uses for its display text; changing it here changes what
     * is written to and parsed back from storage.
     */
    private MessageFormat VOIP_ENTRY = new MessageFormat("VOIPNUM_BOX{0}_POS{1}");
    
    //---------------------------------------------------------------------
    // constructors
    //---------------------------------------------------------------------
    
    private VoIPNumberEntryDataAccessType()
    {
    }
    
    //---------------------------------------------------------------------
    // methods
    //---------------------------------------------------------------------
    
    public static VoIPNumberEntryDataAccessType getInstance()
    {
        return INSTANCE;
    }
    
    //---------------------------------------------------------------------
    
    @Override
    public String translateValueForDB(String path, VoIPNumberEntry value)
    {
        // Matching uses id equality, so any entry with box 0 and position 0 is written as the
        // default token, not only the DEFAULT instance itself.
        if (VoIPNumberEntry.DEFAULT.equals(value))
            return "VoIPCallerID_DEFAULT";
        // The ids are passed as strings, so MessageFormat inserts them verbatim with no locale
        // grouping; box 2 position 5 gives "VOIPNUM_BOX2_POS5", which translateValueForModel reads
        // back.
        return VOIP_ENTRY.format(new Object[] { String.valueOf(value.getBoxId()), String.valueOf(value
                .getVoipId()) });
    }
    
    //---------------------------------------------------------------------
    
    @Override
    public VoIPNumberEntry translateValueForModel(String path, String value)
    {
        if (LOG.isDebugEnabled()) 
        {
            LOG.debug("enter translateValueForModel(path: " + path
                + ", value: " + value + ")");
        }
        try {
            VoIPNumberEntry entry;
            
            // The default token doesn't fit the pattern; without this branch it would still end at
            // DEFAULT, but through the ParseException path and its error log.
            if ("VoIPCallerID_DEFAULT".equals(value))
            {
                // Hands back the shared DEFAULT instance rather than building a new (0,0) entry.
                entry = VoIPNumberEntry.DEFAULT;
            } else {
                // For "VOIPNUM_BOX2_POS5" the parse gives "2" and "5"; numbers are stored
                // without grouping separators, so Integer.valueOf accepts them.
                Object[] coordinates = VOIP_ENTRY.parse(value);
                String box = coordinates[0].toString();
                String pos = coordinates[1].toString();
                entry = new VoIPNumberEntry(Integer.valueOf(box), Integer
                        .valueOf(pos));
            }
            LOG.debug("exit translateValueForModel(path: " + path
                    + ", value: " + value + ") - " + entry);
            return entry;
        } catch (NumberFormatException exception) {
            LOG.error("translateValueForModel(String, String)- " + value, exception);
        } catch (ParseException exception) {
            LOG.error("translateValueForModel(String, String)- " + value, exception);
        }
        // Reached only after a NumberFormatException or ParseException; for example
        // "VOIPNUM_BOX2_POSx" parses, but Integer.valueOf("x") fails, so the caller gets DEFAULT
        // instead of an exception.
        LOG.debug("errored exit translateValueForModel(path: " + path
                + ", value: " + value + ") - " + VoIPNumberEntry.DEFAULT );
        return VoIPNumberEntry.DEFAULT;
    }
    
    //---------------------------------------------------------------------
    
}
