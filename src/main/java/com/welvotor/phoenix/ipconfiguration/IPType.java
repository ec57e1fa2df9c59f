/*
 * The two WAN address types used by the loader's wanIpType field.
 */
package com.welvotor.phoenix.ipconfiguration;

public enum IPType {
STATIC,
DYNAMIC,
}
