/*
 * Builds the list of SIP registrations and the list of active service providers. fetchModel first
 * indexes every VoIP number by its toString key. It then reads the proxy box's operState, and only
 * if that is IN_SERVICE reads registration entries 1 to 255 in order. Each entry is joined to the
 * number whose key equals its client field, and reading stops at the first entry without an
 * enabled number. setCommunicationManager passes the manager to both helper loaders so they read
 * through the same one.
 */
package com.welvotor.phoenix.commands.voipConfiguration;

import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.voipconfiguration.ServiceProviderLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RegistrationLoader extends AbstractModelLoader<List<SIPRegistration>>
{
   /**
    * {0} is filled with the entry index. The property names match SIPRegistration's setters
    * clientAccessor, status, registered and expires.
    */
   private DataAccessProperties[] accessProperties = new DataAccessProperties[] {
         /* 0 */new DataAccessProperties(
               "clientAccessor",
               "/db/VoIP/sys/registration[{0}]/client",
               DataAccessType.STRING),
         /* 1 */new DataAccessProperties(
               "status",
               "/db/VoIP/sys/registration[{0}]/status",
               new EnumDataAccessType(SipRegistrationStatus.class)),
         /* 2 */new DataAccessProperties(
               "registered",
               "/db/VoIP/sys/registration[{0}]/registered",
               DataAccessType.STRING),
         /* 3 */new DataAccessProperties(
               "expires",
               "/db/VoIP/sys/registration[{0}]/expires",
               DataAccessType.NULLABLE_INTEGER) };


   private final ServiceProviderLoader serviceProviderLoader = new ServiceProviderLoader();

   private final VoIPDigitLoader voipDigitLoader = new VoIPDigitLoader();


   public RegistrationLoader()
   {
      super();
   }


   /**
    * Loads all service providers, then gathers all active service providers into
    * the supplied collection.
    * 
    * @param providers to load the service provider info into.
    * @throws TSDataAccessException
    */
   public void fetchActiveServiceProviders(List<ServiceProviderEnum> providers)
         throws TSDataAccessException
   {
      providers.clear();
      // Called before the loop, which reads isActive on each ServiceProviderEnum constant. The
      // result comes from the enum, not from a return value.
      serviceProviderLoader.fetchServiceProviderEnum();


      for (ServiceProviderEnum serviceProvider : ServiceProviderEnum.values())
      {
         if (serviceProvider.isActive())
         {
            providers.add(serviceProvider);
         }
      }
   }


   @Override
   public void fetchModel(List<SIPRegistration> sipRegistrations) throws TSDataAccessException
   {

      // Keys look like "VOIPNUM_BOX2_POS5" for box 2, position 5, which is the form expected in
      // each entry's client field.
      HashMap<String, SimpleVoIPNumber> voipNumbers = new HashMap<String, SimpleVoIPNumber>();
      fetchVoIPNumbers(voipNumbers);

      sipRegistrations.clear();

      // Every "UNIT_" is removed and the rest is used as the box index. For example "UNIT_3" gives
      // "/db/platform/box[3]/operState".
      String proxy = getDataManager().get("/db/System/ipConfig/proxy").replace("UNIT_", "");
      String opertState = getDataManager().get(
            "/db/platform/box[" + proxy + "]/operState");


      // Any other state leaves the list empty, since it was cleared above.
      if ("IN_SERVICE".equals(opertState))
      {
         // Entry indexes run from 1 to 255. The loop breaks at the first entry whose client key
         // matches no number or whose number is disabled, so entries after such a gap are never
         // read.
         loops: for (int registrationEntry = 1; registrationEntry < 256; registrationEntry++)
         {
            SIPRegistration sipRegistration = new SIPRegistration();
            loadModelObject(accessProperties, sipRegistration, registrationEntry);

            // The map returns null when no number has that key, which hasClient then reports.
            sipRegistration.setClient(voipNumbers.get(sipRegistration.getClientAccessor()));


            if (!sipRegistration.hasClient() || !sipRegistration.getClient()
                  .isEnabled())
            {

               break loops;
            }
            else
            {
               sipRegistrations.add(sipRegistration);
            }
         }
      }
   }


   @Override
   public void setCommunicationManager(CommunicationManager communicationManager)
   {
      super.setCommunicationManager(communicationManager);
      serviceProviderLoader.setCommunicationManager(communicationManager);
      voipDigitLoader.setCommunicationManager(communicationManager);
   }


   /**
    * Numbers are keyed by toString. If two numbers give the same key, the later one replaces the
    * earlier.
    */
   private void fetchVoIPNumbers(Map<String, SimpleVoIPNumber> voipNumbers)
         throws TSDataAccessException
   {
      voipNumbers.clear();
      List<SimpleVoIPNumber> numbers = new LinkedList<SimpleVoIPNumber>();
      voipDigitLoader.fetchModel(numbers);

      for (SimpleVoIPNumber number : numbers)
      {
         voipNumbers.put(number.toString(), number);
      }
   }
}
