/*
 * Status values that RegistrationLoader reads into each SIPRegistration through an enum data
 * accessor.
 */
package com.welvotor.phoenix.commands.voipConfiguration;

public enum SipRegistrationStatus
{

   SIPCODE_0, SIPCODE_200,
   SIPCODE_401, SIPCODE_404,
   SIPCODE_407, SIPCODE_406,
   SIPCODE_500;

}
