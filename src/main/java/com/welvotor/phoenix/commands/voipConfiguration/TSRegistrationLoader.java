/*
 * Reads registrar entries 1 to 255 into TSRegistration objects, stopping at the first entry whose
 * client is empty. Saving does nothing. It also collects the active service providers and builds a
 * map from VoIP number key to digits, using helper loaders that share its communication manager.
 * RegistrarDialog calls fetchModel.
 */
package com.welvotor.phoenix.commands.voipConfiguration;

import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.voipconfiguration.ServiceProviderLoader;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TSRegistrationLoader extends AbstractModelLoader<List<TSRegistration>>
{


   /**
    * {0} is filled with the entry index. The property names match TSRegistration's setters.
    */
   private DataAccessProperties[] accessProperties = new DataAccessProperties[] {
         /* 0 */new DataAccessProperties(
               "client",
               new MessageFormat("/db/VoIP/sys/tsRegEntries[{0}]/client"),
               DataAccessType.STRING),
         /* 1 */new DataAccessProperties(
               "contact",
               new MessageFormat("/db/VoIP/sys/tsRegEntries[{0}]/contact"),
               DataAccessType.STRING),
         /* 2 */new DataAccessProperties(
               "expires",
               new MessageFormat("/db/VoIP/sys/tsRegEntries[{0}]/expires"),
               DataAccessType.NULLABLE_INTEGER) };


   private final ServiceProviderLoader activeServiceProviderLoader = new ServiceProviderLoader();

   private final VoIPDigitLoader voipDigitLoader = new VoIPDigitLoader();


   @Override
   public void setCommunicationManager(CommunicationManager communicationManager)
   {
      super.setCommunicationManager(communicationManager);
      activeServiceProviderLoader.setCommunicationManager(communicationManager);
      voipDigitLoader.setCommunicationManager(communicationManager);
   }


   @Override
   protected void fetchModel(List<TSRegistration> tsRegistrations) throws TSDataAccessException
   {
      tsRegistrations.clear();


      // Only a client of exactly "" ends the loop. A null client does not, so reading goes on up
      // to index 255.
      for (int reg = 1; reg < 256; reg++)
      {
         TSRegistration registration = new TSRegistration();
         loadModelObject(accessProperties, registration, reg);
         if ("".equals(registration.getClient()))
         {
            break;
         }
         tsRegistrations.add(registration);
         
      }
   }


   @Override
   protected void saveModel(List<TSRegistration> tsRegistrations) throws TSDataAccessException
   {
      // ignored. List is read-only
   }


   /**
    * Clears the list first, then keeps each ServiceProviderEnum constant that reports active after
    * the provider loader has run.
    */
   protected void fetchActiveServiceProviders(List<ServiceProviderEnum> providers)
         throws TSDataAccessException
   {
      providers.clear();
      activeServiceProviderLoader.fetchServiceProviderEnum();


      for (ServiceProviderEnum serviceProvider : ServiceProviderEnum.values())
      {
         if (serviceProvider.isActive())
         {
            providers.add(serviceProvider);
         }
      }
   }


   public void fetchVoIPNumbers(Map<String, String> digits) throws TSDataAccessException
   {
      digits.clear();
      List<SimpleVoIPNumber> numbers = new LinkedList<SimpleVoIPNumber>();
      voipDigitLoader.fetchModel(numbers);

      for (SimpleVoIPNumber number : numbers)
      {
         // Maps the number key to its digits, for example "VOIPNUM_BOX2_POS5" to that number's
         // digits. Duplicate keys keep the last value.
         digits.put(number.toString(), number.getDigits());
      }
   }
}
