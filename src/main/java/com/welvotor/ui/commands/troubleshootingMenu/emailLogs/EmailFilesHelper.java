/*
 * Collects support files into a timestamped zip under the working directory's Logs folder, then
 * starts an email to support about it. Callers register EmailFilesAction instances by key;
 * createArchive runs each enabled action, in the order they were added, against one shared zip
 * stream. The archive name is made once and cached, so createArchive, sendEmail and
 * deleteLogsArchive all refer to the same file. On Windows with Outlook as the default mail
 * client, the zip is attached through a native call; otherwise a mailto message is opened whose
 * body gives the file location.
 */
package com.welvotor.ui.commands.troubleshootingMenu.emailLogs;

import com.welvotor.phoenix.commands.troubleshootingMenu.emailLogs.EmailFilesAction;
import com.welvotor.util.BuildTypeHelper;
import com.welvotor.util.api.TSNativeUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.ApplicationServicesLocator;

public class EmailFilesHelper {
    private static Log logger = LogFactory.getLog(EmailFilesHelper.class);
    /**
     * The backslash separators build a Windows-style path under the working directory.
     */
    private static final String ARCHIVE_PREFIX = "\\Logs\\TSPackage_";
	private static final String DEFAULT_MAIL_CLIENT_REG_PATH = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Clients\\Mail";
	private static final String WELVOTOR_SUPPORT_EMAIL_ADDRESS = "support@vendor.example";
	private static final String FORTINET_SUPPORT_EMAIL_ADDRESS = "partner_support@vendor.example";

    private MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services()
            .getService(MessageSourceAccessor.class);

    private String archiveName = null;
    private String caseId = "";
	private Map<String, EmailFilesAction> actions;

    public EmailFilesHelper() {
    	actions = new LinkedHashMap<String, EmailFilesAction>();
    }
    
    /**
     * Generated lazily and then cached, so every later call returns the same path.
     */
    public String getArchiveName() {
        if (archiveName == null) {
            archiveName = generateArchiveName();
        }
        return archiveName;
    }

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public Map<String, EmailFilesAction> getActions() {
		return actions;
	}
    
    /**
     * The LinkedHashMap keeps insertion order; adding an existing key replaces its action but
     * keeps its original position.
     */
    public void addAction(String key, EmailFilesAction action) {
    	actions.put(key, action);
    }

    /**
     * The zip stream is closed in finally even if an action throws; the exception is logged and
     * rethrown to the caller.
     */
    public void createArchive() throws Exception {
        try {
            String archiveName = getArchiveName();
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archiveName));
            try {
            	for (EmailFilesAction action : actions.values()) {
            		if (action.isEnabled()) {
            			action.addFilesToStream(out);
            		}
            	}
            } finally {
                out.close();
            }
        } catch (Exception e) {
            logger.error("Failed to create email archive", e);
            throw e;
        }
    }

    /**
     * Does nothing if no name was ever generated, so no file was created.
     */
    public void deleteLogsArchive() {
        if (archiveName != null) {
            if (!new File(archiveName).delete()) {
                logger.error("Could not delete log archive: " + archiveName);
            }
        }
    }

    /**
     * With user.dir C:\App, specification version "1.2", implementation version "345" and time
     * 1700000000000, this gives C:\App\Logs\TSPackage__1.2345_1700000000000.zip, with a double
     * underscore because the prefix ends in one. Without version data it gives
     * C:\App\Logs\TSPackage_1700000000000.zip.
     */
    public String generateArchiveName() {

        Date identifier = new Date();

        StringBuffer uniqueArchiveName = new StringBuffer(System.getProperty("user.dir"));
        uniqueArchiveName.append(ARCHIVE_PREFIX);

        // Version from this package's manifest, if present
        Package p = this.getClass().getPackage();
        String specVersion = p.getSpecificationVersion();
        String implVersion = p.getImplementationVersion();

        // Both versions must be present and must not be the literal text "null" before the version
        // part is added.
        if (specVersion != null && specVersion.compareTo("null") != 0 && implVersion != null
                && implVersion.compareTo("null") != 0) {
            String version = specVersion + implVersion;
            uniqueArchiveName.append("_");
            uniqueArchiveName.append(version);
            uniqueArchiveName.append("_");
        }

        uniqueArchiveName.append(identifier.getTime());
        uniqueArchiveName.append(".zip");

        return uniqueArchiveName.toString();
    }
    
    /**
     * The support address depends on the build type reported by BuildTypeHelper.
     */
    private String getSupportEmailAddress() {
    	if (BuildTypeHelper.isFortinetBuild()) {
    		return FORTINET_SUPPORT_EMAIL_ADDRESS;
    	} 
    	return WELVOTOR_SUPPORT_EMAIL_ADDRESS;
    }
    
    /**
     * The subject is the message prefix, a space, then the case id; with an empty case id it ends
     * in a trailing space.
     */
    public void sendEmail() {

        String subjectPrefix = messageSource.getMessage("EmailLogsHelper.SubjectPrefix");
        String subject = subjectPrefix + " " + caseId;
        String body = messageSource.getMessage("EmailLogsHelper.EmailBody");

        if (isWindows() && isDefaultClientOutlook()) {
            sendEmailViaOutlook(getSupportEmailAddress(), subject, new File(archiveName).getAbsolutePath(), body);
        } else {
            // Without Outlook the file cannot be attached, so the body instead tells the user
            // where the zip is.
            body += "\r\n\r\n";
            body += messageSource.getMessage("EmailLogsHelper.mailBody_LogFileLocation");
            body += "\r\n";
            body += new File(archiveName).getAbsolutePath();
            sendEmailViaDesktop(getSupportEmailAddress(), subject, body);
        }
    }

    public boolean isWindows() {
        String os = System.getProperty("os.name");
        return os != null && os.toLowerCase().contains("windows");
    }

    /**
     * Looks up the default mail client's registry value and checks, ignoring case, whether it
     * mentions outlook.
     */
    public boolean isDefaultClientOutlook() {
        String regValue = TSNativeUtil.getRegValue(DEFAULT_MAIL_CLIENT_REG_PATH);
        return regValue != null && regValue.toLowerCase().contains("outlook");
    }

    private boolean sendEmailViaOutlook(final String emailAddr, final String subject, String attachmentPath, String body) {
        return TSNativeUtil.sendOutlookMail(emailAddr, null, null, subject, attachmentPath, body);
    }

    /**
     * Builds the mailto scheme-specific part as address?SUBJECT=s&BODY=b; the three-argument URI
     * constructor quotes characters that are not allowed in a URI, such as spaces and line breaks.
     * Failures are logged only.
     */
    private void sendEmailViaDesktop(final String emailAddr, final String subject, final String body) {
        // mailto:user@example.com?SUBJECT=Subject&BODY=Body
        StringBuffer uriPreProcess = new StringBuffer(emailAddr);

        if (subject != null && !subject.isEmpty()) {
            uriPreProcess.append("?SUBJECT=" + subject);
        }

        if (body != null && !body.isEmpty()) {
            uriPreProcess.append("&BODY=" + body);
        }

        try {
            URI tsSupport = new URI("mailto", uriPreProcess.toString(), null);
            Desktop.getDesktop().mail(tsSupport);
        }
        catch (Exception ex) {
            logger.error("Failed sending email via Desktop", ex);
        }
    }
    
}
