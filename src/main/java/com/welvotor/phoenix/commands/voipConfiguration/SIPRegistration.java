/*
 * Holds one SIP registration entry. RegistrationLoader fills clientAccessor, status, registered
 * and expires from the data store, then sets the matching client number. The service provider is
 * read through the client, so getServiceProvider needs a client. hasClient tells whether one is
 * set, and toString checks it first.
 */
package com.welvotor.phoenix.commands.voipConfiguration;

import com.welvotor.phoenix.common.model.ServiceProviderEnum;

public class SIPRegistration
{

   private SimpleVoIPNumber client;
   /**
    * Key of the owning VoIP number, in the form SimpleVoIPNumber.toString produces.
    * RegistrationLoader matches it to set client.
    */
   private String clientAccessor;
   private int expires;
   private String registered;
   private SipRegistrationStatus status;


   public SIPRegistration()
   {
   }

   public SimpleVoIPNumber getClient()
   {
      return client;
   }


   public String getClientAccessor()
   {
      return clientAccessor;
   }


   public boolean hasClient()
   {
      return null != client;
   }


   public int getExpires()
   {
      return expires;
   }


   public String getRegistered()
   {
      return registered;
   }


   /**
    * Throws NullPointerException when no client is set. Callers check hasClient first.
    */
   public ServiceProviderEnum getServiceProvider()
   {
      return client.getServiceProvider();
   }


   public SipRegistrationStatus getStatus()
   {
      return status;
   }


   public void setClient(SimpleVoIPNumber client)
   {
      this.client = client;
   }


   public void setClientAccessor(String client)
   {
      this.clientAccessor = client;
   }


   public void setExpires(int expires)
   {
      this.expires = expires;
   }


   public void setRegistered(String registered)
   {
      this.registered = registered;
   }


   public void setStatus(SipRegistrationStatus status)
   {
      this.status = status;
   }


   @Override
   public String toString()
   {
      StringBuilder builder = new StringBuilder("SIPRegistration( ");

      builder.append("clientAccessor").append("=").append(clientAccessor);
      builder.append(", ");

      builder.append("status").append("=").append(status);
      builder.append(", ");

      builder.append("expires").append("=").append(expires);
      builder.append(", ");

      builder.append("registered").append("=").append(registered);
      builder.append(", ");

      // serviceProvider is only read when a client has been set.
      builder.append("serviceProvider").append("=").append(hasClient() ? getServiceProvider() : null);


      builder.append(")");
      return builder.toString();
   }

}
