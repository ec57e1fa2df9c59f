/*
 * Downloads a remote item named by a system URL into a local file and reports transfer events on
 * the console. notifyCommandEntered checks the connection, builds an entry through createEntry and
 * passes it to the data manager. The monitor field receives start, progress, done, clone and
 * failure callbacks and posts each one. If the first, stream-backed download throws
 * TSDataAccessException, a second entry built on the File itself is tried. suppressProgressInfo is
 * set for each command before the download and is read by the monitor, so it must be assigned
 * before download is called.
 */
package com.welvotor.phoenix.commands.toolsMenu.terminalWindow;

import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.data.DataManager;
import com.welvotor.phoenix.data.FileTransferMonitor;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.impl.FileTransferEntry;
import com.welvotor.phoenix.data.impl.FtpFileTransferEntry;
import com.welvotor.phoenix.data.impl.HttpFileTransferEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class DownloadConsoleCommand extends XPathTabCompleteSupport {

    private CommunicationManager communicationManager;
    /**
     * The command word users type, and the value getName returns.
     */
    public static final String name = "download"; //$NON-NLS-1$
    
    public DownloadConsoleCommand(ConsoleDocument doc, CommunicationManager communicationManager) {
        super(doc);
        this.communicationManager = communicationManager;
    }
    
    public DataManager getDataManager() {
        return communicationManager.getDataManager();
    }
    
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String commandHelp() {
        StringBuilder builder = new StringBuilder();
        builder.append("Usage: download SystemURL FilePath"); //$NON-NLS-1$
        builder.append("\n"); //$NON-NLS-1$
        builder.append("    Options: -f ftp transfer"); //$NON-NLS-1$
        builder.append("\n"); //$NON-NLS-1$
        builder.append("             -h http transfer"); //$NON-NLS-1$
        builder.append("\n"); //$NON-NLS-1$
        builder.append("             -s suppress progress info"); //$NON-NLS-1$
        return builder.toString();
    }

    @Override
    public void notifyCommandEntered(ParsedCommand command) {
        // File-backed connections are rejected before the connection check, so they get their own
        // message.
        if(communicationManager.isFile()) {
            post("Not supported when connected to a file."); //$NON-NLS-1$
        } else if(!communicationManager.isConnected()) {
            post("Not Connected"); //$NON-NLS-1$
        } else if(command.hasArgs(2)) {
            // Kept in a field because the anonymous monitor reads it on every progress callback.
            // It is reassigned for each command, so -s applies only to this run.
            suppressProgressInfo = command.hasOption("s"); //$NON-NLS-1$
            try {
                // Opening the output stream here can throw FileNotFoundException, for example when
                // the directory does not exist. The outer handler posts that message, and no
                // download is attempted.
                FileTransferEntry entry = createEntry(command, true);
                entry.addMonitor(monitor);
                try {
                    getDataManager().download(entry);
                } catch(TSDataAccessException e) {
                    // Retry with a file based entry instead of a stream
                    entry = createEntry(command, false);
                    // The fallback is a new entry, so the monitor has to be attached to it again.
                    entry.addMonitor(monitor);
                    try {
                        getDataManager().download(entry);
                    } catch(TSDataAccessException e2) {
                        // Only the second failure is posted; the first exception is dropped.
                        post(e2.getLocalizedMessage());
                    }
                }
            } catch(FileNotFoundException e) {
                post(e.getLocalizedMessage());
            }
        } else {
            post(commandHelp());
        }
    }

    /**
     * -f takes priority over -h when both are given, and with neither a plain FileTransferEntry is
     * used. useStream decides whether the entry wraps a FileOutputStream opened right away, which
     * truncates any existing file, or only the File.
     */
    private FileTransferEntry createEntry(ParsedCommand command, boolean useStream) throws FileNotFoundException { 
        String xpath = command.getArg(0);
        String filePath = command.getArg(1);
        File file = new File(filePath);
        if(useStream) {
            if(command.hasOption("f")) { //$NON-NLS-1$
                return new FtpFileTransferEntry(xpath, new FileOutputStream(file));
            } else if(command.hasOption("h")) { //$NON-NLS-1$
                return new HttpFileTransferEntry(xpath, new FileOutputStream(file));
            } else {
                return new FileTransferEntry(xpath, new FileOutputStream(file));
            }
        } else {
            if(command.hasOption("f")) { //$NON-NLS-1$
                return new FtpFileTransferEntry(xpath, file);
            } else if(command.hasOption("h")) { //$NON-NLS-1$
                return new HttpFileTransferEntry(xpath, file);
            } else {
                return new FileTransferEntry(xpath, file);
            }
        }
    }
    
    private boolean suppressProgressInfo = false; 
    /**
     * One monitor instance serves every download this command runs, so lastUpdateAt carries over
     * between transfers until start resets it.
     */
    private FileTransferMonitor monitor = new FileTransferMonitor() {
        
        // Minimum growth in current between two progress posts.
        private final static long MIN_UPDATE_SIZE = 1024;
        private long lastUpdateAt = 0;
        
        @Override
        public void done(FileTransferEntry entry) {
            post("File Transfer Complete"); //$NON-NLS-1$
        }    

        @Override
        public void cloned(FileTransferEntry entry) {
            post("File Cloned"); //$NON-NLS-1$
        }    

        @Override
        public void fail(FileTransferEntry entry) {
            post("File Transfer Failed"); //$NON-NLS-1$
        }

        @Override
        public void progressUpdate(FileTransferEntry entry, long current, long total) {
            // Posts only when current has grown by more than 1024 since the last post. With
            // lastUpdateAt at 0, current 1024 is skipped and 1025 is posted, which sets
            // lastUpdateAt to 1025, so the next post needs current above 2049.
            if(!suppressProgressInfo && lastUpdateAt + MIN_UPDATE_SIZE < current) {
                lastUpdateAt = current;
                post("File Progress: " + current + " / " + total);  //$NON-NLS-1$//$NON-NLS-2$
            }
        }

        @Override
        public void start(FileTransferEntry entry) {
            // Clears the throttle left by an earlier transfer so that early progress of this one
            // is shown.
            lastUpdateAt = 0;
            post("File Transfer Started"); //$NON-NLS-1$
        }
    };
}
