/*
 * Holds one mailbox's settings and its voicemail messages in the order they were added.
 * getMessages returns the internal list itself, so a caller that changes that list changes this
 * mailbox.
 */
package LanmeRex.Utilities;

import java.util.ArrayList;
import java.util.List;

public class Mailbox {
    private String password;
    private long playTimeStamp;
    private String Init;
    private int CurGreeting;
    List<VoicemailMessage> msgs;
    int id;
    
    public Mailbox(int index, String pw, long timeStamp,  String init, int curGreeting){
        id = index;
        password = pw;
        playTimeStamp = timeStamp;
        Init = init;
        CurGreeting = curGreeting;
        msgs = new ArrayList<VoicemailMessage>();
    }
    
    public void addMsg(VoicemailMessage m){
        msgs.add(m);
    }
    
    public List<VoicemailMessage> getMessages(){
        return msgs;
    }
}
