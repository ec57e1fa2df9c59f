/*
 * Holds one registrar entry read by TSRegistrationLoader: client, contact and expiry.
 */
package com.welvotor.phoenix.commands.voipConfiguration;

public class TSRegistration
{
   private String client;
   private String contact;
   private int expires;


   public TSRegistration()
   {
   }


   public String getClient()
   {
      return client;
   }

   public String getContact()
   {
      return contact;
   }
   public String getNumber()
   {
     // Returns the text before the first '@', so "1234@host" gives "1234" and a contact without
     // '@' is returned whole. The contact must not be null.
     String tmp[] = contact.split("@");
     return tmp[0];
   }


   public int getExpires()
   {
      return expires;
   }


   public void setClient(String client)
   {
      this.client = client;
   }

  
   public void setContact(String contact)
   {
		this.contact = contact;
   }


   public void setExpires(int expires)
   {
      this.expires = expires;
   }

}
