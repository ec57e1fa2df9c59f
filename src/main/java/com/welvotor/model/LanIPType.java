/*
 * AUTO and CONFIGURED are the two values IpConfig's obtainIpInfo setting can hold.
 */
package com.welvotor.model;

public enum LanIPType {
    AUTO, CONFIGURED;
}
