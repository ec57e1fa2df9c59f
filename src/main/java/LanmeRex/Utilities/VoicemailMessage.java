/*
 * Pairs a message's audio file and info file with whether it is new or saved. All three are set
 * once in the constructor and only read afterwards.
 */
package LanmeRex.Utilities;

import java.io.File;

public class VoicemailMessage {
    public static enum MSG_STATUS { MSG_NEW, MSG_SAVED };
    private File audio;
    private File info;
    private MSG_STATUS status;
    
    public VoicemailMessage(File audio, File info, MSG_STATUS status){
        this.audio = audio;
        this.info = info;
        this.status = status;
    }
    public File getAudioFile(){
        return audio;
    }
    
    public File getInfoFile(){
        return info;
    }
    public MSG_STATUS getStatus(){
        return status;
    }
}
