/*
 * Turns a licensed feature's status into one HTML line for display. The line is a font tag whose
 * color depends on the status, an optional box-name prefix for box-wide features, the localized
 * message for langKey, and a trailing break. toEWUserFriendlyStr renders two statuses its own way
 * and hands every other case to toUserFriendlyStr. Messages come from a MessageSourceAccessor
 * fetched from the application services once, when the class is first initialized.
 */
package com.welvotor.phoenix.licensedaddon;

import java.text.MessageFormat;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class FeatureStatusRenderer {
	/**
	 * Fetched in the static initializer, so the application services must be available before any
	 * method here is first called.
	 */
	private static MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services()
			.getService(MessageSourceAccessor.class);
	
	public static String toUserFriendlyStr(boolean isFile, TSFeature feature, TSFeatureStatus status,
			String langKey, Object... boxId) {
		if (isFile) {
			return "<font color = \"blue\">" + messageSource.getMessage(langKey) + "</font><BR>";
		}
		
		String boxStr = "";
		
		// Only the first boxId is used, and the length check lets callers pass none, in which case
		// no prefix is added.
		if (feature.getCurrentScope() == TSFeatureScope.BOX_WIDE && boxId.length > 0) {
			boxStr = messageSource.getMessage("LINE_APPEARANCE_BOX" + boxId[0]) + " - ";
		}
		
		switch (status) {
			case FEATURE_FULL_DISABLED:
				return "<font color = \"blue\">" + boxStr + messageSource.getMessage(langKey) + "</font><BR>";
	
			case FEATURE_DEMO_NOT_AVAILABLE:
				return "<font color = \"red\"><B>" + boxStr + messageSource.getMessage(langKey) + "</B></font><BR>";
	
			case FEATURE_DEMO_AVAILABLE:
				return "<font color = \"808000\">" + boxStr + messageSource.getMessage(langKey) + "</font><BR>";
	
			case FEATURE_DEMO_ACTIVE:
				// remaining demo time in hours, rounded up to whole days
				int timeLeft = (int) ((feature.getCurrentStatus() + 23) / 24);
				String color = timeLeft <= 5 ? "red" : "green";
				return "<font color = \"" + color + "\">" + boxStr
					+ MessageFormat.format(messageSource.getMessage(langKey), timeLeft) + "</font><BR>";
	
			case FEATURE_FULL_ACTIVE:
				// A placeholder in the message decides the style: with {0} it is filled with the
				// current status value in blue, otherwise the plain text is shown in green.
				if (messageSource.getMessage(langKey).indexOf("{0}") != -1) {
					return "<font color = \"blue\">" + boxStr
						+ MessageFormat.format(messageSource.getMessage(langKey), feature.getCurrentStatus())
						+ "</font><BR>";
				} else {
					return "<font color = \"green\">" + boxStr + messageSource.getMessage(langKey) + "</font><BR>";
				}
		}
		return "<font color = \"blue\">" + boxStr + messageSource.getMessage(langKey) + "</font><BR>";
	}
	
	public static String toEWUserFriendlyStr(boolean isFile, TSFeature feature, TSFeatureStatus status,
			String langKey, String boxId) {
		if (isFile) {
			// A file-style line ignores status and box, so passing boxId along has no effect on
			// the result.
			return toUserFriendlyStr(isFile, feature, status, langKey, boxId);
		}
		
		String boxStr = "";
		
		if (feature.getCurrentScope() == TSFeatureScope.BOX_WIDE) {
			boxStr = messageSource.getMessage("LINE_APPEARANCE_BOX" + boxId) + " - ";
		}
		
		switch (status) {
			case FEATURE_FULL_ACTIVE:
				if (messageSource.getMessage(langKey).indexOf("{0}") != -1) {
					return "<font color = \"green\">"
						+ boxStr
						+ MessageFormat.format(messageSource.getMessage(langKey), feature.getDataMap().get(boxId))
						+ "</font><BR>";
				} else {
					return "<font color = \"green\">" + boxStr + messageSource.getMessage(langKey) + "</font><BR>";
				}
			case FEATURE_DEMO_NOT_AVAILABLE:
				return "<font color = \"blue\">" + boxStr + messageSource.getMessage(langKey) + "</font><BR>";
			default:
				return toUserFriendlyStr(isFile, feature, status, langKey, boxId);
		}
	}
}
