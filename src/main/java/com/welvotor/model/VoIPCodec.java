/*
 * Voice codecs that can be chosen for VoIP calls.
 */
package com.welvotor.model;

public enum VoIPCodec {
    G729,
    G711u,
    G711a;
}
