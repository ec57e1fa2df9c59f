/*
 * Reads the system IP settings, the per-unit address data and the UPnP status from the data
 * manager into an IPConfiguration, and writes the editable part back. Each DataAccessProperties
 * entry ties a model field to a database path and a value type. loadModelObject and
 * saveModelObject walk these arrays, filling {0} in per-box paths with the 1-based box number.
 * Fetching reads every group, but saving writes only writeAccessProperties and each box's
 * ipAddress, so read-only paths such as gatewayMAC or operState are never written.
 */
package com.welvotor.phoenix.ipconfiguration;

import com.welvotor.phoenix.common.model.BoxOperState;
import com.welvotor.phoenix.data.AbstractEntry;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.RequestErrorInterceptor;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IPConfigurationLoader extends AbstractModelLoader<IPConfiguration> {
	private static final Log LOG = LogFactory.getLog(IPConfigurationLoader.class);
	
	/**
	 * Formatted with a box id: id 2 gives /db/System/ipConfig/box[2]/ipAddressInUse. It is read
	 * only in DHCP mode on a system connection.
	 */
	private MessageFormat ACTIVE_IP_PATH_TEMPLATE = new MessageFormat("/db/System/ipConfig/box[{0}]/ipAddressInUse");
	
	/**
	 * These fields are both loaded and saved. Both calls pass null arguments, so none of these
	 * paths may contain a placeholder.
	 */
	private DataAccessProperties[] writeAccessProperties = {	
		new DataAccessProperties("obtainIpInfo", new MessageFormat("/db/System/ipConfig/obtainIpInfo"),DataAccessType.STRING),
		new DataAccessProperties("subnetMask", new MessageFormat("/db/System/ipConfig/subnetMask"),DataAccessType.STRING),
		new DataAccessProperties("defaultGateway", new MessageFormat("/db/System/ipConfig/defaultGateway"),DataAccessType.STRING),
		new DataAccessProperties("preferredDNS", new MessageFormat("/db/System/ipConfig/preferredDNS"),DataAccessType.STRING),
		new DataAccessProperties("alternateDNS", new MessageFormat("/db/System/ipConfig/alternateDNS"),DataAccessType.STRING),
		new DataAccessProperties("wanIPAddress", new MessageFormat("/db/System/ipConfig/wanIPAddress"),DataAccessType.STRING),   
		new DataAccessProperties("wanIpType", "/db/System/ipConfig/wanIpType", new EnumDataAccessType(IPType.class)),
		new DataAccessProperties("wanIpChecker", new MessageFormat("/db/System/ipConfig/wanIpChecker"),DataAccessType.STRING),
		
		new DataAccessProperties("wanIpFQDN", new MessageFormat("/db/System/ipConfig/wanIpFQDN"),DataAccessType.STRING), 
		new DataAccessProperties("proxy", new MessageFormat("/db/System/ipConfig/proxy"),DataAccessType.STRING),
		new DataAccessProperties("rportEnabled", new MessageFormat("/db/System/ipConfig/rPortEnabled"),DataAccessType.BOOLEAN),
		new DataAccessProperties("ipConfigurationPort", new MessageFormat("/db/System/ipConfig/ipConfigurationPort"),DataAccessType.STRING),
		
	};
	
	/**
	 * These fields are loaded but never saved, and this group includes a flag from the VoIP branch
	 * of the database.
	 */
	private DataAccessProperties[] readAccessProperties = {	
			new DataAccessProperties("gatewayName", new MessageFormat("/db/System/ipConfig/gatewayName"),DataAccessType.STRING),
			new DataAccessProperties("gatewayMAC", new MessageFormat("/db/System/ipConfig/gatewayMAC"),DataAccessType.STRING),
			new DataAccessProperties("ftpServerHostInfo", new MessageFormat("/db/System/ipConfig/ftpServerHostInfo"),DataAccessType.STRING),
			new DataAccessProperties("httpServerHostInfo", new MessageFormat("/db/System/ipConfig/httpServerHostInfo"),DataAccessType.STRING),
			new DataAccessProperties("tsLocationIsRegistrar", "/db/VoIP/sys/tsLocationIsRegistrar", DataAccessType.BOOLEAN),  
	};
	
	private DataAccessProperties[] upnpAccessProperties = {	
			new DataAccessProperties("upnpSystemStatus", new MessageFormat("/db/upnpStatus/systemStatus"),DataAccessType.STRING),
	};
	
	/**
	 * Shared by unitReadProperties and unitWriteProperties, so a box's address is shown and saved
	 * through the same path.
	 */
	private DataAccessProperties ipAddress = 
			new DataAccessProperties ("ipAddress",
					new MessageFormat("/db/System/ipConfig/box[{0}]/ipAddress"), DataAccessType.STRING);
	
	private DataAccessProperties macAddress = 
			new DataAccessProperties ("macAddress", 
					new MessageFormat("/db/System/ipConfig/box[{0}]/macAddress"), DataAccessType.STRING);
	
	private DataAccessProperties operatingState = 
			new DataAccessProperties ("operatingState", "/db/platform/box[{0}]/operState", new EnumDataAccessType(BoxOperState.class)); 
	
	private DataAccessProperties[] unitReadProperties = { 
		ipAddress, 
		macAddress, 
		operatingState};
	
	private DataAccessProperties[] unitWriteProperties = { 
			ipAddress, 
	};
	
	/**
	 * Turns a failed read of the UPnP system status into a volatile empty string with no error
	 * parameter. Entries for any other path pass through unchanged. It acts only while fetchModel
	 * has it registered.
	 */
	private final RequestErrorInterceptor upnpErrorInterceptor = new RequestErrorInterceptor() {

		@Override
		public void processError(DataManager dataManager, AbstractEntry entry) {
			if ("/db/upnpStatus/systemStatus".equals(entry.getPath())) {
				LOG.warn("Force /db/upnpStatus/systemStatus to return an empty string on error");
				entry.getParamters().put("isVolatile", "1");
				entry.getParamters().remove("error");
				entry.setValue("");
			}
		}
	};
	
	@Override
	protected void fetchModel(IPConfiguration ipConfiguration) throws TSDataAccessException {
		loadModelObject(writeAccessProperties, ipConfiguration, (Object[])null);
		loadModelObject(readAccessProperties, ipConfiguration, (Object[])null);
		// Boxes are 0-based in the model but 1-based in paths, so ix 0 loads box[1]. getBox() must
		// hold at least four entries, or this loop throws ArrayIndexOutOfBoundsException.
		for(int ix = 0; ix < 4; ix++){
			loadModelObject(unitReadProperties, ipConfiguration.getBox()[ix], ix+1);
			// Listens on the same operState path just loaded for box ix+1, with the same field and
			// enum type.
			addPropertyChangeListener(ipConfiguration.getBox()[ix], operatingState.getSavePath(ix+1), operatingState.getField(), operatingState.getAccessType());
		}
		try
		{
			// The interceptor is registered only around this one load and removed in finally. Even
			// if a TSDataAccessException is thrown, later reads keep their normal error handling.
			getDataManager().addRequestErrorInterceptor(upnpErrorInterceptor);
			loadModelObject(upnpAccessProperties, ipConfiguration, (Object[])null);
		}
		finally
		{
			getDataManager().removeRequestErrorInterceptor(upnpErrorInterceptor);
		}
		
		// Putting the constant first makes a null obtainIpInfo count as not DHCP.
		boolean isDHCP = "AUTO".equals(ipConfiguration.getObtainIpInfo());
		// In DHCP mode on a system connection, each active box's configured address is replaced by
		// the address actually in use. Inactive boxes keep the loaded value.
		if(getCommunicationManager().isSystem() && isDHCP)
		{
			for(UnitIPInformation info : ipConfiguration.getBox())
			{
				if(info.isActive())
				{
					// String.valueOf keeps MessageFormat from applying number formatting to the
					// id.
					String[] fmtArgs = { String.valueOf(info.getId()) };
					String activeIPPath = ACTIVE_IP_PATH_TEMPLATE.format(fmtArgs);
					String activeIP = getDataManager().execute(activeIPPath);
					info.setIpAddress(activeIP);
				}
			}
			
		}
	}
	@Override
	protected void saveModel(IPConfiguration ipConfiguration) throws TSDataAccessException {
		// Each box's ipAddress is saved before the shared settings in writeAccessProperties.
		for(int ix = 0; ix < 4; ix++){
			saveModelObject(unitWriteProperties, ipConfiguration.getBox()[ix], ix+1);
		}
		saveModelObject(writeAccessProperties, ipConfiguration, (Object[])null);
	}

}
