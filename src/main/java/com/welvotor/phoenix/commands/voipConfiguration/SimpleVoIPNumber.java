/*
 * Identifies a VoIP number by box and position and carries its digits, enabled flag and service
 * provider. Box and position are fixed at construction, while the other fields are set afterwards.
 * toString renders the identity as the key both registration loaders use to index numbers.
 */
package com.welvotor.phoenix.commands.voipConfiguration;

import com.welvotor.phoenix.common.model.ServiceProviderEnum;

import java.text.MessageFormat;

public class SimpleVoIPNumber
{
   /**
    * Box 2 and number 5 format as "VOIPNUM_BOX2_POS5".
    */
   private static final MessageFormat VOIPNUM_DB_FORMAT =
         new MessageFormat("VOIPNUM_BOX{0}_POS{1}");


   private boolean enabled;


   private final int box;
   /**
    * Starts as "" rather than null.
    */
   private String digits = "";
   private final int number;


   private ServiceProviderEnum serviceProvider;


   SimpleVoIPNumber()
   {
      // Uses -1 for both, so toString gives "VOIPNUM_BOX-1_POS-1".
      this(-1, -1);
   }

   SimpleVoIPNumber(int box, int number)
   {
      this.box = box;
      this.number = number;
   }


   public boolean isEnabled()
   {
      return enabled;


   }

   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   public int getBox()
   {
      return box;
   }


   public String getDigits()
   {
      return digits;
   }


   public int getNumber()
   {
      return number;
   }


   public ServiceProviderEnum getServiceProvider()
   {
      return serviceProvider;
   }


   public void setDigits(String digits)
   {
      this.digits = digits;
   }


   public void setServiceProvider(ServiceProviderEnum serviceProvider)
   {
      this.serviceProvider = serviceProvider;
   }


   @Override
   public String toString()
   {
      return VOIPNUM_DB_FORMAT.format(new Object[] {box, number});


   }
}
