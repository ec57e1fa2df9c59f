// Stand-in for the unit's communication library (com.welvotor.comm.api): a unit attached by USB. This machine's
// stand-in unit is reached over IP only, so the systems manager lists none.
package com.welvotor.comm.api;

public class USBConnectionPoint {
}
