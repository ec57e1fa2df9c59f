/*
 * Lists the three forms an email notification can take.
 */
package com.welvotor.model;

public enum EmailAttachmentType {
	EMAIL_NOTIF_ATTACHMENT,
	EMAIL_NOTIF_FULL_LENGTH,
	EMAIL_NOTIF_SMS_LENGTH,
}
