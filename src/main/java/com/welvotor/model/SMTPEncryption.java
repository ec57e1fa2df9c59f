/*
 * Enumerates three SMTP encryption modes; declaration order fixes each constant's ordinal.
 */
package com.welvotor.model;

public enum SMTPEncryption {
    NO_ENCRYPTION,
    SSL_ENCRYPTION,
    TLS_SSL_ENCRYPTION;
}
