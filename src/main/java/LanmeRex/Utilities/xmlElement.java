/*
 * Builds and handles a small XML tree in which each element has a name, an optional text value, a
 * parent and ordered children that are also indexed by name. readTree builds a tree from a stream
 * by splitting the text on '<' and '>'. writeTree prints a tree back, tab-indented with CRLF line
 * endings. mergeFiles reads two files, fills the first from the second with recursiveMerge, and
 * writes the result. pathLookup walks a slash-separated path down from the root, and both readTree
 * and writeTree close the stream they are given.
 */
package LanmeRex.Utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class xmlElement {
    private String elemName;
    private String elemValue;
    private xmlElement parent = null;
    private List<xmlElement> children;
    /**
     * Maps each name to a child. When names repeat, the child added last replaces the earlier one
     * here, while children keeps them all.
     */
    private HashMap<String, xmlElement> childrenHash;
    private static final int readbufferSize = 1024;
    public xmlElement(String name){
        this(name, null);
    }
    public xmlElement(String name, String value){
        elemName = name;
        elemValue = value;
        children = new ArrayList<>();
        childrenHash = new HashMap<>();
    }
    public String getName(){
        return elemName;
    }
    public void setValue(String val){
        elemValue = val;
    }
    public String getValue(){
        return elemValue;
    }
    public List<xmlElement> getChildren(){
        return children;
    }
    public xmlElement getParent(){
        return parent;
    }
    public void setParent(xmlElement parent){
        this.parent = parent;
    }
    public void addChild(xmlElement child){
        children.add(child);
        // addChild keeps the list and the map in step and sets the parent, whereas setParent on
        // its own touches neither.
        childrenHash.put(child.getName(), child);
        child.parent = this;
    }
    public void removeChild(xmlElement child){
        // List removal uses equals, which matches by name, so this drops the first child with the
        // same name. Neither remove method changes childrenHash.
        children.remove(child);
    }
    public void removeChildExact(xmlElement child){
        // Compares by identity, unlike removeChild, so only this exact object is taken out.
        for(int i=0; i<children.size(); i++){
            xmlElement e = children.get(i);
            if(e == child){
                children.remove(i);
                break;
            }
        }
    }
    @Override
    public boolean equals(Object o){
        // Two elements are equal when their names match, whatever their values or children.
        if(o instanceof xmlElement){
            xmlElement i = (xmlElement)o;
            return i.getName().compareTo(getName()) == 0;
        }else{
            return false;
        }
    }
    public xmlElement getChildByName(String name){
        return childrenHash.get(name);
    }
    public void writeTree(OutputStream out) throws IOException{
        writeTreeIndent(0, out);
        // The stream is closed once the tree is written.
        out.close();
    }
    private void writeTreeIndent(int indent, OutputStream out) throws IOException{
        String indentString = "";
        boolean doIndent = false;
        for(int i=0; i<indent; i++){
            indentString += "\t";
        }
        // An element with children writes its opening tag, then each child one tab deeper, then a
        // closing line, and it never writes its own value. A leaf with a value goes on one line,
        // and a leaf without one is self-closing. For example, a with child b="x" writes
        // "<a>\r\n\t<b>x</b>\r\n</a>\r\n".
        if(getChildren().size() > 0){
            out.write(new String(indentString+"<"+getName()+">").getBytes());
            out.write(new String("\r\n").getBytes());
            doIndent = true;
            for(Iterator<xmlElement> i = getChildren().iterator(); i.hasNext();){
                i.next().writeTreeIndent(indent+1, out);
            }
            out.write(new String((doIndent?indentString:"")+"</"+getName()+">\r\n").getBytes());
        } else {
            if(getValue() != null){
                out.write(new String(indentString+"<"+getName()+">").getBytes());
                String escapedValue = escapeFilter(getValue());
                out.write(escapedValue.getBytes());
                // doIndent is still false in this branch, so nothing is put before the closing
                // tag.
                out.write(new String((doIndent?indentString:"")+"</"+getName()+">\r\n").getBytes());
            } else {
                out.write(new String(indentString+"<"+getName()+"/>\r\n").getBytes());
            }
        }
}
    private String escapeFilter(String unEscapedSequence){
        if(unEscapedSequence == null){
            return "";
        }
        String escapedStr = unEscapedSequence.replaceAll("&","&amp;");
        escapedStr = escapedStr.replaceAll("<","&lt;");
        escapedStr = escapedStr.replaceAll(">","&gt;");
        escapedStr = escapedStr.replaceAll("\"","&quot;");
        escapedStr = escapedStr.replaceAll("'","&apos;");
        // dodgy thing to check for already escaped sequences
        escapedStr = escapedStr.replaceAll("&amp;(amp|lt|gt|quot|apos);", "&$1;");
        return escapedStr;
    }
    public static xmlElement readTree(InputStream in) throws IOException{
        xmlElement root = null;
        String leftString = "";
        xmlElement temp = root;
        HashMap<String, xmlElement> currentNodes = new HashMap<>();
        // Reads chunks of at most 1024 bytes while available() reports data. In a chunk that is
        // not the last, the piece after the final '<' is not parsed but kept in leftString and put
        // in front of the next chunk, so a tag split across two reads is rejoined.
        while(in.available() > 0){
            boolean last = readbufferSize > in.available();
            byte buff[] = new byte[(readbufferSize > in.available())?in.available():readbufferSize];
            in.read(buff);
            String str = leftString+(new String(buff));
            String parm[] = str.split("<");
            int count = 0;
            int extra = last?1:0;
            // For "<a><b>x</b></a>" the pieces are "", "a>", "b>x", "/b>" and "/a>". "a>" becomes
            // the root, "b>x" adds child b with value x and moves into it, "/b>" returns to a, and
            // "/a>" moves to the root's parent, which is null. Pieces starting with '?' are
            // skipped.
            for(int i=0; i<parm.length - 1 + extra; i++){
                count += 1+parm[i].length();
                if(parm[i].length() != 0){
                    String parm2[] = parm[i].split(">");
                    if(parm2[0].startsWith("?")){
                        continue;
                    }
                    if(root == null){
                        temp = root = new xmlElement(parm2[0]);
                    }else if(parm2[0].startsWith("/")){
                        // A closing tag must name the current element exactly, or the parse stops
                        // with an exception.
                        if(parm2[0].substring(1, parm2[0].length()).compareTo(temp.getName()) != 0){
                            // Simple corruption check
                            throw new IllegalArgumentException("Corrupt XML");
                        }
                        temp = temp.getParent();
                    }else if(parm2[0].endsWith("/")){
                        String ptr = parm2[0].substring(0, parm2[0].length() -1);
                        xmlElement e = new xmlElement(cleanWhiteSpace(ptr));
                        temp.addChild(e);
                    }else if(parm2.length == 1){
                        xmlElement e = new xmlElement(cleanWhiteSpace(parm2[0]));
                        temp.addChild(e);
                        temp = e;
                    }else if(parm2[1].contains(new String("\t")) || parm2[1].contains(new String("\n")) || parm2[1].contains(new String("\r")) ||parm2[1].length() == 0){
                        xmlElement e = new xmlElement(cleanWhiteSpace(parm2[0]));
                        temp.addChild(e);
                        temp = e;
                    }else{
                        // The name and value lose their leading and trailing spaces, and entities
                        // in the value are kept as written.
                        xmlElement e = new xmlElement(cleanWhiteSpace(parm2[0]), cleanWhiteSpace(parm2[1]));
                        temp.addChild(e);
                        temp = e;
                    }
                }
            }
            if(count > str.length())
                leftString = "";
            else
                leftString = str.substring(count, str.length());
        }
        // Returns null when the stream had no data.
        in.close();
        return root;
    }
    private static String cleanWhiteSpace(String val){
        String ptr = val;
        // Only spaces are removed; tabs and line breaks stay.
        while(ptr.endsWith(" ")){
            ptr = ptr.substring(0, ptr.length()-1);
        }
        while(ptr.startsWith(" ")){
            ptr = ptr.substring(1, ptr.length());
        } 
        return ptr;
    }
    /**
     * Merges a.xml and b.xml from the working directory into c.xml.
     */
    public static void main(String args[]){
        mergeFiles("a.xml", "b.xml", "c.xml");
    }
    /**
     * Works in three passes. First it adds each child of s whose name m lacks, copying only the
     * name and value. Then it fills m's empty or null values from s's child of the same name. Then
     * it recurses into m's children that have children of their own and a namesake in s. A
     * non-empty value in m always wins. For example, m with p="" and s with p="1", q="2" ends with
     * p="1" plus a new q="2".
     */
    private static void recursiveMerge(xmlElement m, xmlElement s){
        for(xmlElement e : s.getChildren()){
            if(m.getChildByName(e.getName()) == null){
                m.addChild(new xmlElement(e.getName(), e.getValue()));
            }
        }
        for(xmlElement e : m.getChildren()){
            if(e.getValue() == null || e.getValue().length() == 0){
                xmlElement es = s.getChildByName(e.getName());
                if (es != null){
                    e.setValue(es.getValue());
                }
            }
        }
        for(xmlElement e : m.getChildren()){
            if(e.getChildren().size() > 0 && s.getChildByName(e.getName()) != null){
                recursiveMerge(e, s.getChildByName(e.getName()));
            }
        }
    }
    private void merge(xmlElement other){
        recursiveMerge(this, other);
    }
    /**
     * Any exception is logged at SEVERE level and not rethrown, so the caller gets no sign of
     * failure and the output file may be missing or incomplete.
     */
    public static void mergeFiles(String master, String slave, String output){
        try {
            xmlElement m = readTree(new BufferedInputStream(new FileInputStream(master)));
            xmlElement s = readTree(new BufferedInputStream(new FileInputStream(slave)));
            m.merge(s);
            m.writeTree(new BufferedOutputStream(new FileOutputStream(output)));
        } catch (Exception ex) {
            Logger.getLogger(xmlElement.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    /**
     * The first segment must equal the root's name, and each later segment is looked up by name
     * among the current element's children. With root cfg, "cfg/net/ip" returns ip under net.
     * "x/net" returns null, and so does any segment that is not found.
     */
    public static xmlElement pathLookup(String path, xmlElement root){
        xmlElement ret = root;
        String p[] = path.split("/");
        int i =0;
        for(String str : p){
            if(ret == null){
                break;
            }
            if(ret.getName().equals(str)){
                if(i+1 == p.length){
                   break;
                }else{
                    i++;
                    ret = ret.getChildByName(p[i]);
                }
            }else{
                ret = null;
                break;
            }
        }
        return ret;
    }
}
