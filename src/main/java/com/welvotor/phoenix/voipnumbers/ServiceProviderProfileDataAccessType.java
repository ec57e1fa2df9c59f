/*
 * Converts service provider values between the model enum and their stored strings. The xpath is
 * ignored in both directions.
 */
package com.welvotor.phoenix.voipnumbers;

import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.data.DataAccessType;

/**
 * Transforms between DB and {@link ServiceProviderEnum} values
 * 
 */
public class ServiceProviderProfileDataAccessType extends DataAccessType<ServiceProviderEnum> {

  @Override
  public String translateValueForDB(String xpath, ServiceProviderEnum modelValue) {
    return modelValue.toString();
  }

  @Override
  public ServiceProviderEnum translateValueForModel(String xpath, String dbValue) {
    // valueOf needs an exact constant name; it throws IllegalArgumentException for any other
    // string and NullPointerException for null.
    return ServiceProviderEnum.valueOf(dbValue);
  }
}
