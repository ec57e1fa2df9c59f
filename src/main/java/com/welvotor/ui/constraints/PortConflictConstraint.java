/*
 * Validates an integer port property against three rules in order: outside the well-known range 0
 * to 1023 (except port 80 for HTTP), different from every other port property named among the keys
 * of otherPorts, and not overlapping ports the PortsInUseCacher tracks. A failing test stores a
 * message key and its arguments in fields that getType and getTypeArgs hand to the reporting
 * layer, so those getters describe the most recent failure. The shared targetPort object is
 * updated with the tested bound before the overlap check.
 */
package com.welvotor.ui.constraints;

import com.welvotor.phoenix.portConflict.PortInfo;
import com.welvotor.phoenix.portConflict.PortsInUseCacher;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.PropertyAccessStrategy;
import org.springframework.rules.constraint.property.AbstractPropertyConstraint;
import org.springframework.rules.reporting.TypeResolvable;

public class PortConflictConstraint extends AbstractPropertyConstraint implements TypeResolvable, TypeArgsResolvable {
	private static final Log LOG = LogFactory.getLog(PortConflictConstraint.class);

	private Properties otherPorts;
	private PortInfo targetPort;
	private String errorKey;
	private Object[] errorArgs;
	/**
	 * True when the tested property is the lower bound of targetPort's range, false when it is the
	 * upper bound.
	 */
	private boolean min;

	public PortConflictConstraint(String targetPortPropName, PortInfo targetPort, boolean portMin, Properties otherPorts) {
		super(targetPortPropName);
		this.otherPorts = otherPorts;
		this.targetPort = targetPort;
		min = portMin;
	}

	@Override
	public boolean isDependentOn(String propertyName) {
		// base class is not dependent on the properties in otherPorts list
		if (super.isDependentOn(propertyName))
			return true;
		// Only the keys of otherPorts are used, so an edit to any listed port property triggers
		// revalidation of this one.
		if (otherPorts != null) {
			for (Object otherPortPropName : otherPorts.keySet()) {
				if (otherPortPropName.equals(propertyName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Port 80 is allowed for the HTTP application.
	 */
	protected boolean exceptionApplies(String appName, int value) {
		if ("HTTP".equals(appName) && value == 80)
			return true;
		return false;
	}

	protected boolean test(PropertyAccessStrategy accessStrategy) {
		// The property must hold a non-null Integer; unboxing a null throws NullPointerException.
		int value = ((Integer) accessStrategy.getPropertyValue(getPropertyName())).intValue();
		// Example: 443 for app "HTTPS" fails with args {"443", "0", "1023"}, while 80 for "HTTP"
		// passes this step.
		if (!exceptionApplies(targetPort.getAppName(), value) && value >= 0 && value <= 1023) {
			errorKey = "ConflictWithWellKnownPorts.label";
			errorArgs = new Object[] { String.valueOf(value), String.valueOf(0), String.valueOf(1023) };
			return false;
		}

		if (otherPorts != null) {
			for (Object otherPortPropName : otherPorts.keySet()) {
				// skip current port name
				if (!otherPortPropName.equals(getPropertyName())) {
					Integer otherPortValue = (Integer) accessStrategy.getPropertyValue((String) otherPortPropName);
					if (otherPortValue != null && otherPortValue.intValue() == value) {
						errorKey = "ConflictWithAnotherField.label";
						errorArgs = new Object[] { String.valueOf(value), String.valueOf(otherPortValue) };
						return false;
					}
				}
			}
		}
		PortsInUseCacher pCacher = PortsInUseCacher.getInstance();
		if (pCacher != null) {
			PortInfo result = pCacher.getPortInfoByNameAndProt(targetPort.getAppName(), targetPort.getProt());
			// The other bound comes from the cached entry for the same app and protocol, so with
			// min set and a cached max of 5100, testing 5000 checks the range 5000 to 5100.
			if (result != null) {
				if (min) {
					targetPort.setMinPort(value);
					targetPort.setMaxPort(result.getMaxPort());
				} else {
					targetPort.setMinPort(result.getMinPort());
					targetPort.setMaxPort(value);
				}
			} else {
				LOG.info("The appname " + targetPort.getAppName() + " is not a TS port --- validation against TS ports is skipped");
				return true;
			}
			PortInfo conflictedPort = pCacher.conflicts(targetPort);
			if (conflictedPort != null) {
				// A conflicting range reports its app, min and max, a single port only its app and
				// min port.
				if (conflictedPort.isRange()) {
					errorKey = "ConflictWithAnotherPortRange.label";
					errorArgs = new Object[] { String.valueOf(value), String.valueOf(conflictedPort.getAppName()), String.valueOf(conflictedPort.getMinPort()),
							String.valueOf(conflictedPort.getMaxPort()) };
				} else {
					errorKey = "ConflictWithAnotherPort.label";
					errorArgs = new Object[] { String.valueOf(value), String.valueOf(conflictedPort.getAppName()), String.valueOf(conflictedPort.getMinPort()) };
				}
				return false;
			}
		}
		return true;
	}

	@Override
	public String getType() {
		return errorKey;
	}

	@Override
	public Object[] getTypeArgs() {
		return errorArgs;
	}
}
