/*
 * Builds the support archive and hands it to a mail client. Callers register named actions with
 * addAction. createArchive then opens one zip file at the archive path and lets each enabled
 * action write its entries, in the order the actions were added. The archive name is generated
 * once and cached. sendEmail reads the archive name field directly, so it needs the archive to
 * have been named first. It either attaches the file through a native mail call or puts the file
 * path in the body of a mailto link. deleteLogsArchive removes the file afterward.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.emailLogs;

import com.welvotor.phoenix.common.ui.GenericErrorDialog;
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
  private static final String ARCHIVE_PREFIX = "/Logs/TSPackage_";
  private static final String DEFAULT_MAIL_CLIENT_REG_PATH = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Clients\\Mail";
  private static final String WELVOTOR_SUPPORT_EMAIL_ADDRESS = "support@vendor.example";

  private MessageSourceAccessor messageSource = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(MessageSourceAccessor.class);

  /**
   * Stays null until getArchiveName runs, so deleteLogsArchive does nothing before an archive was
   * named.
   */
  private String archiveName = null;
  /**
   * An empty case ID leaves the subject as the prefix followed by a single space.
   */
  private String caseId = "";
  /**
   * LinkedHashMap keeps insertion order. Adding an existing key again replaces the action but
   * keeps its original position.
   */
  private Map<String, EmailFilesAction> actions = new LinkedHashMap<String, EmailFilesAction>();

  public String getArchiveName() {
    // The name is generated only once, so createArchive, sendEmail and deleteLogsArchive all refer
    // to the same file.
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

  public void addAction(String key, EmailFilesAction action) {
    actions.put(key, action);
  }

  public void createArchive() throws Exception {
    try {
      String archiveName = getArchiveName();
      // FileOutputStream throws FileNotFoundException if the Logs folder under the working
      // directory does not exist.
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archiveName));

      try {
        for (EmailFilesAction action : actions.values()) {
          // Disabled actions are skipped, so an action turned off at construction adds nothing.
          if (action.isEnabled()) {
            action.addFilesToStream(out);
          }
        }
      } finally {
        // The stream is closed even when an action throws, so the partial archive is flushed to
        // disk.
        out.close();
      }
    } catch (Exception e) {
      logger.error("Failed to create email archive", e);
      // The failure is logged here and also rethrown, so the caller still sees it.
      throw e;
    }
  }

  public void deleteLogsArchive() {
    // File.delete reports failure by returning false. The failure is only logged, never thrown.
    if ((archiveName != null) && !new File(archiveName).delete()) {
      logger.error("Could not delete log archive: " + archiveName);
    }
  }

  public String generateArchiveName() {
    Date identifier = new Date();
    // Example name: working directory + "/Logs/TSPackage_" + optional "_<spec><impl>_" +
    // millisecond timestamp + ".zip".
    StringBuffer uniqueArchiveName = new StringBuffer(System.getProperty("user.dir"));
    uniqueArchiveName.append(ARCHIVE_PREFIX);

    Package p = this.getClass().getPackage();
    String specVersion = p.getSpecificationVersion();
    String implVersion = p.getImplementationVersion();

    // The version is added only when both values exist and neither is the literal text "null".
    // Spec "A" with impl "B" gives "_AB_" before the timestamp.
    if ((specVersion != null && specVersion.compareTo("null") != 0) && (implVersion != null && implVersion.compareTo("null") != 0)) {
      String version = specVersion + implVersion;
      uniqueArchiveName.append("_");
      uniqueArchiveName.append(version);
      uniqueArchiveName.append("_");
    }

    // The millisecond timestamp keeps names from successive runs distinct.
    uniqueArchiveName.append(identifier.getTime());
    uniqueArchiveName.append(".zip");

    return uniqueArchiveName.toString();
  }

  public void sendEmail() {

    String subjectPrefix = messageSource.getMessage("EmailLogsHelper.SubjectPrefix");
    String subject = subjectPrefix + " " + caseId;
    String body = messageSource.getMessage("EmailLogsHelper.EmailBody");

    // The native route is used only on Windows and only when the registry's default mail client
    // value contains "outlook". It is the only route that attaches the archive itself.
    if (isWindows() && isDefaultClientOutlook()) {
      sendEmailViaOutlook(WELVOTOR_SUPPORT_EMAIL_ADDRESS, subject, new File(archiveName).getAbsolutePath(), body);
    } else {

      // a mailto link can't carry an attachment, so the archive location goes in the body
      body += "\r\n\r\n";
      body += messageSource.getMessage("EmailLogsHelper.mailBody_LogFileLocation");
      body += "\r\n";
      body += new File(archiveName).getAbsolutePath();
      sendEmailViaDesktop(WELVOTOR_SUPPORT_EMAIL_ADDRESS, subject, body);
    }
  }

  public boolean isWindows() {
    String os = System.getProperty("os.name");
    // The match ignores case, so "Windows 10" and "windows" both count.
    if (os != null && os.toLowerCase().contains("windows")) {
      return true;
    }
    return false;
  }

  public boolean isDefaultClientOutlook() {
    String regValue = TSNativeUtil.getRegValue(DEFAULT_MAIL_CLIENT_REG_PATH);
    // A null registry value, meaning nothing was read, counts as false.
    if (regValue != null && regValue.toLowerCase().contains("outlook")) {
      return true;
    }
    return false;
  }

  private boolean sendEmailViaOutlook(String emailAddr, String subject, String attachmentPath, String body) {
    // The native call's result is returned, but sendEmail does not use it.
    return TSNativeUtil.sendOutlookMail(emailAddr, null, null, subject, attachmentPath, body);
  }

  private void sendEmailViaDesktop(String emailAddr, String subject, String body) {

    // This builds the part of the mailto URI after the scheme. The three-argument URI constructor
    // quotes characters that are illegal in a URI, such as the spaces and line breaks in the body.
    StringBuffer uriPreProcess = new StringBuffer(emailAddr);
    if (subject != null && !subject.isEmpty()) {
      uriPreProcess.append("?SUBJECT=" + subject);
    }
    if (body != null && !body.isEmpty()) {
      uriPreProcess.append("&BODY=" + body);
    }

    try {
      URI tsSupport = new URI("mailto", uriPreProcess.toString(), null);
      // Desktop.mail opens the default mail client. When the platform does not support it, the
      // exception is caught below.
      Desktop.getDesktop().mail(tsSupport);

    } catch (Exception ex) {
      logger.error("Failed sending email via Desktop", ex);
      // The archive's path is shown in the error dialog so the user can still find the archive and
      // send it by hand.
      new GenericErrorDialog("EmailLogsHelper.mailFailed", new File(archiveName).getAbsolutePath()).showDialog();
    }
  }

}
