/*
 * Authentication modes for VoIP, either none or digest.
 */
package com.welvotor.model;

public enum VoIPAuthentication {
    AUTH_NONE,
    AUTH_DIGEST;
}
