/*
 * Copies the first service provider's proxy address into its registrar and realm fields whenever
 * the proxy path changes. Both entries go in one bunch so they are written in a single set call. A
 * data access failure is logged and not rethrown.
 */
package com.welvotor.phoenix.data.sideEffects;

import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.DataBunch;
import com.welvotor.phoenix.data.impl.DataEntry;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VoIPProxyChange extends SideEffect<String>
{

    private static Log logger = LogFactory.getLog(VoIPProxyChange.class);

    public VoIPProxyChange()
    {
        super(DataAccessType.STRING);
    }

    @Override
    public String getDependantPath()
    {
        return "/db/VoIP/sys/sp[0]/proxy";
    }

    @Override
    public void onChange(Map<String, Integer> context, String value)
    {
        try
        {
            DataBunch bunch = new DataBunch();

            // The stored proxy value is copied unchanged, with no lookup or validation.
            String proxyAddress = value;
            bunch.add(new DataEntry("/db/VoIP/sys/sp[0]/registrar", proxyAddress));
            bunch.add(new DataEntry("/db/VoIP/sys/sp[0]/realm", proxyAddress));

            getDataManager().set(bunch);
        } catch (TSDataAccessException e)
        {
            logger.error("Failed to release VoIP reserved lines", e);
        }
    }
}
