/*
 * Stores a provider name as an empty string when it equals that provider's localized default name,
 * and turns an empty stored name back into that default. The default comes from the message key
 * VoipDefault_ProviderName plus the number inside sp[...] of the path.
 */
package com.welvotor.phoenix.voipconfiguration;

import com.welvotor.phoenix.data.DataAccessType;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class ServiceProviderNameDataAccessType extends DataAccessType<String> {
    private static MessageSourceAccessor messageSource = (MessageSourceAccessor) 
            ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);    
    private static final String NAME_PREFIX = "VoipDefault_ProviderName";
    
    public String translateValueForDB(String path, String value) {
        if (value.equals(getDefaultName(path)))
            return "";

        return value;
    }

    public String translateValueForModel(String path, String value) {
        if (value.length() == 0)
            return getDefaultName(path);

        return value;
    }
    
    private String getDefaultName(String path) {
        StringBuilder builder = new StringBuilder(NAME_PREFIX);
        // Example: /db/VoIP/sys/sp[2]/providerName gives "2", so the key is
        // VoipDefault_ProviderName2.
        String sp = path.substring((path.indexOf("sp[")+3), path.indexOf("]/providerName"));
        builder.append(Integer.parseInt(sp));
        return messageSource.getMessage(builder.toString());
    }
}
