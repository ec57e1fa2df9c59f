package com.welvotor.phoenix.constraints;

import com.welvotor.phoenix.portConflict.PortInfo;
import com.welvotor.phoenix.portConflict.PortsInUseCacher;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;
import org.springframework.rules.reporting.TypeResolvable;

/**
 * Validates one end of a port range against well-known ports, other fields listed in otherPorts,
 * and ports in use; message key and arguments depend on which check failed.
 */
public class PortConflictConstraint extends AbstractPropertyConstraint
	implements TypeResolvable, TypeArgsResolvable {
	private static final Log LOG = LogFactory
		.getLog(PortConflictConstraint.class);
	
	private Properties otherPorts;
	private PortInfo targetPort;
	private String errorKey;
	private Object[] errorArgs;
	/**
	 * The matching opposite bound is taken from the in-use port record.
	 */
	private boolean min = false; //flag identifying the port bound (false=Max, true=Min)
	
	
	public PortConflictConstraint(String targetPortPropName,
		PortInfo targetPort, boolean min, Properties otherPorts) {
		super(targetPortPropName);
		this.otherPorts = otherPorts;
		this.targetPort = targetPort;
		this.min = min;
	}
	
	@Override
	public boolean isDependentOn(String propertyName) {
		if (super.isDependentOn(propertyName))
			return true;
		if (otherPorts != null) {
			// Every key in otherPorts is a property this check reads, so a change to any of them
			// re-runs it.
			for (Object otherPortPropName : otherPorts.keySet()) {
				if (otherPortPropName.equals(propertyName))
					return true;
			}
		}
		return false;
	}
	
	/** Returns true if the app name is allowed to use the given well-known port. */
	protected boolean exceptionApplies(String appName, int value){
	    // More exceptions could be added here!

	    if("HTTP".equals(appName) && value == 80) return true;

	    return false;
	}
	
	@Override
	protected boolean test(PropertyAccessStrategy accessStrategy) {
		// The property must hold a non-null Integer; null throws on unboxing.
		int value = (Integer) accessStrategy.getPropertyValue(getPropertyName());

		//Check that the port is not in the
		//Well Known Ports the first 1024 of which generally are assigned to privileged
		//services and are designated for the well-known ports.
		if(!(exceptionApplies(targetPort.getAppName(), value)) && value >= 0 && value <= 1023){
			errorKey = "ConflictWithWellKnownPorts.label";
			errorArgs = new Object[]{String.valueOf(value),
					String.valueOf(0),
					String.valueOf(1023)};
			return false;
		}
			
		//Check the conflicts in terms of the given list (Properties)
		if (otherPorts != null) {
			for (Object otherPortPropName : otherPorts.keySet()) {
				// Skips the field's own entry so a value never conflicts with itself.
				if (otherPortPropName.equals(getPropertyName()))
					continue;
				Integer value1 = (Integer) accessStrategy.getPropertyValue((String) otherPortPropName);
				// Unboxes value1 before comparing, so values compare numerically, not by Integer
				// identity.
				if (value1 != null && value1 == value) {
					errorKey = "ConflictWithAnotherField.label";
					errorArgs = new Object[] {
						String.valueOf(value),
						String.valueOf(value1) 
					};
					return false;
				}
			}
		}
		
		//Now, check the conflicts with ports currently in use
		PortsInUseCacher pCacher = PortsInUseCacher.getInstance();
		// With no cache instance the in-use check is skipped and the port passes.
		if (pCacher != null) { 
			//Look up the known port info for the target app and protocol
			PortInfo result = pCacher.getPortInfoByNameAndProt(targetPort.getAppName(), targetPort.getProt());
			if (result != null) {
				// The targetPort object is changed in place: this bound gets the entered value and
				// the other bound keeps the known one. Example: known range 5000 to 5100 and min
				// entered as 5050 gives 5050 to 5100.
				if (min) {
					targetPort.setMinPort(value);
					targetPort.setMaxPort(result.getMaxPort());
				}
				else {
					targetPort.setMinPort(result.getMinPort());
					targetPort.setMaxPort(value);
				}
	
				PortInfo conflictedPort = pCacher.conflicts(targetPort);
				if(conflictedPort != null){
					if (conflictedPort.isRange()){
						errorKey = "ConflictWithAnotherPortRange.label";
						errorArgs = new Object[]{String.valueOf(value),
							String.valueOf(conflictedPort.getAppName()),
							String.valueOf(conflictedPort.getMinPort()),
							String.valueOf(conflictedPort.getMaxPort())};
					}else{
						errorKey = "ConflictWithAnotherPort.label";
						errorArgs = new Object[]{String.valueOf(value),
							String.valueOf(conflictedPort.getAppName()),
							String.valueOf(conflictedPort.getMinPort())};		
					}
					
					return false;
				}
			}else{
				// Ports for apps without a known record are not checked against ports in use.
				LOG.info("The appname "+targetPort.getAppName()+" is not a TS port --- validation against TS ports is skipped");
			}
		}

		return true; 
	}

	/**
	 * Null until a test has failed; the key and arguments are left unchanged by a later passing
	 * test.
	 */
	@Override
	public String getType() {
		return errorKey;
	}

	@Override
	public Object[] getTypeArgs() {
		return errorArgs;
	}

}
