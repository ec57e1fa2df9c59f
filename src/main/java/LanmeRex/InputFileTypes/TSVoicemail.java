/*
 * Converts a voicemail mailbox dump and its pooled message files into WAV audio plus XML
 * descriptors. convertFile derives the unit id and the pool folder from the input path, then hands
 * the stream to convertMailbox. convertMailbox records the mailbox's settings in a shared settings
 * XML and then walks a fixed table of linked message entries. Each live entry's pool file goes to
 * convertVoicemail; a forwarded entry whose next entry names a valid file goes to mergeVoicemail
 * together with that file. Both writers place output under a New or Saved subfolder, named from
 * the caller-ID time, and return a VoicemailMessage that is added to a Mailbox object.
 */
package LanmeRex.InputFileTypes;

import LanmeRex.Utilities.Mailbox;
import LanmeRex.Utilities.RIFFHeader;
import LanmeRex.Utilities.VoicemailChunk;
import LanmeRex.Utilities.VoicemailMessage;
import LanmeRex.Utilities.xmlElement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TSVoicemail extends FileConverter{
	/**
	 * Each message file starts with this many bytes of caller-ID data. The first CID_SKIP_SIZE
	 * bytes are skipped and the remaining 82 are parsed by CIDInfo.
	 */
	private static final int CID_HEADER_SIZE = 84;
	private static final int CID_SKIP_SIZE = 2;
	/**
	 * Bytes read from the start of the mailbox stream: the id at offset 0, the greeting at 11, the
	 * play timestamp at 14, the init code at 16 and a 9-byte password field at 17.
	 */
	private static final int MAILBOX_HEADER_SIZE = 104;
	/**
	 * The message table holds MAX_MESSAGE_SLOTS entries of this size, 2828 bytes in all, and is
	 * read right after the mailbox header. Links are slot numbers into it.
	 */
	private static final int MESSAGE_ENTRY_SIZE = 28;
	private static final int MAX_MESSAGE_SLOTS = 101;
	
	/**
	 * An index of 65535 in a follow-up entry means it names no pool file, so a forwarded message
	 * is converted alone instead of merged.
	 */
	private static final int INVALID_FILE = 0xFFFF;
	
	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args){
		// Runs only the mailbox test, reading ./mbTest as unit 1 and writing under ./output.
		testVoicemailBox();
	}
	
	/**
	 * Drops the first child of root whose MailBoxId equals mbId, so re-running a mailbox replaces
	 * its entry instead of duplicating it. It always returns a new, empty MailBox element for the
	 * caller to fill.
	 */
	private static xmlElement checkExistingNode(long mbId,xmlElement root){
		for(xmlElement x:root.getChildren()){
			xmlElement elm = x.getChildByName("MailBoxId");
			if(elm.getValue().equals(""+mbId)){
				root.removeChildExact(x);
				break;
			}
		}
		return new xmlElement("MailBox");
	}
	
	private static void testVoicemailBox(){
		File f = new File("mbTest");
		if(f.exists()){
			try {
				convertMailbox(new BufferedInputStream(new FileInputStream(f)),1, new File("pool"), new File("output"), new File("output/settings.xml"));
			} catch (Exception ex) {
				Logger.getLogger(TSVoicemail.class.getName()).log(Level.SEVERE, null, ex);
			}
		}else{
			System.err.println("mbTest Not Found");
		}
	}
	
	/**
	 * Converts ./vmTest as one new message into a New folder under the current directory, with a
	 * test_ prefix on the name.
	 */
	private static void testVoicemailMessage(){
		File f = new File("vmTest");
		if(f.exists()){
			try {
				convertVoicemail(new BufferedInputStream(new FileInputStream(f)), new File(""),VoicemailMessage.MSG_STATUS.MSG_NEW,"test_");
			} catch (Exception ex) {
				Logger.getLogger(TSVoicemail.class.getName()).log(Level.SEVERE, null, ex);
			}
		}else{
			System.err.println("vmTest Not Found");
		}
	}
	
	/**
	 * Maps the init byte: 1, 3 and 4 have names, and every other value, 0 and 2 included, reads as
	 * Incomplete.
	 */
	private static String MB_INIT2String(int val){
		switch(val){
		case 1:
			return "Complete";
		case 3:
			return "SkipPassword";
		case 4:
			return "SkipGreeting";
		default:
			return "Incomplete";
		}
	}
	
	/**
	 * Returns true only if every message was converted. Per-message failures are counted and
	 * logged rather than thrown, while a bad mailbox id, a bad link or a looping list aborts with
	 * an exception. The settings file is rewritten before any message is read.
	 */
	public static boolean convertMailbox(InputStream in,int mbUnitId,File filePoolDir,File outputDir,File settingsFile)throws Exception{
		xmlElement xml;
		File settings = settingsFile;
		if(settings.exists())
			xml = xmlElement.readTree(new BufferedInputStream(new FileInputStream(settings)));
		else
			xml = new xmlElement("VoiceMailSettings");
		byte [] header = new byte[MAILBOX_HEADER_SIZE];
		in.read(header);
		long mbId = CIDInfo.byte2long(header, 0);
		// Only ids 0 to 63 are accepted.
		if(mbId>=64||mbId<0)
			throw new Exception("Invalid MB Id "+mbId);
		xmlElement newNode = checkExistingNode(mbId,xml);
		byte [] pw = new byte[9];
		System.arraycopy(header, 17,pw , 0, 9);
		String password = new String(pw);
		int i;
		// Cuts the password at the first NUL or after 8 characters, so a field holding "1234"
		// followed by NULs yields "1234".
		for (i=0; password.charAt(i)!='\0'&&i<8;i++){}	
		password = password.substring(0, i);
		// These bytes are signed, so stored values above 127 come out negative.
		long playTimeStamp = header[14];
		int Init = header[16];
		int CurGreeting = header[11];
		newNode.addChild(new xmlElement("password",password));
		newNode.addChild(new xmlElement("MailBoxId",""+mbId));
		newNode.addChild(new xmlElement("CurrentGreetingId",""+CurGreeting));
		newNode.addChild(new xmlElement("PlayTimeStamp",""+playTimeStamp));
		newNode.addChild(new xmlElement("Init",MB_INIT2String(Init)));
		xml.addChild(newNode);
		// The whole tree is written back, which keeps other mailboxes' entries alongside this one.
		xml.writeTree(new BufferedOutputStream(new FileOutputStream(settings)));
		Mailbox mb = new Mailbox((int)mbId,password,playTimeStamp,MB_INIT2String(Init),CurGreeting);
		byte[] chunk = new byte[MESSAGE_ENTRY_SIZE*MAX_MESSAGE_SLOTS];
		in.read(chunk);
		VoicemailChunk c;
		int error_count = 0;
		boolean done = false;
		int visited = 0;
		// The walk starts at slot 0, and each entry's forward link names the next slot to read.
		i = 0;
		// Walk the linked list of message entries until a forward link of 0
		do{
			// More than 101 visits means the links loop, since there are only 101 slots.
			if(++visited > MAX_MESSAGE_SLOTS)
				throw new Exception("Message list does not terminate");
			byte[] msgChunk = new byte[MESSAGE_ENTRY_SIZE];
			System.arraycopy(chunk, i * MESSAGE_ENTRY_SIZE, msgChunk, 0, MESSAGE_ENTRY_SIZE);
			c = VoicemailChunk.parse(msgChunk);
			// From here on i is the next slot, which the forwarding code below reads as the
			// follow-up entry.
			i = c.getFLink();
			if(i < 0 || i >= MAX_MESSAGE_SLOTS)
				throw new Exception("Invalid message link "+i);
			// An index of 0 marks an entry with no message. It ends the walk only if its link is
			// also 0; otherwise the walk moves on.
			if(c.getIndex() == 0){
				if(c.getFLink() == 0){
					done = true;
				}
			}
			else{
				// Status 0 yields New messages, and 1 and 2 yield Saved ones. Other statuses are
				// passed over, but a zero link still ends the walk.
				switch(c.getMsgStatus()){
					case 0:
						try {
							// Pool files are named file<index>_<unit>; for example, index 12 on
							// unit 3 gives file12_3.
							File vm = new File(filePoolDir,"file"+c.getIndex()+"_"+mbUnitId);
							if(!vm.exists()){
								System.err.println("Missing File"+vm);
								// A missing file is reported and skipped. Here continue jumps to
								// the loop test, which still sees done as false, so the walk goes
								// on to slot i.
								if(c.getFLink() == 0){
									break;
								}else{
									continue;
								}
							}
							InputStream vIn;
							// For a forwarded message, the follow-up entry at slot i supplies the
							// file passed as the header stream, plus its sender and timestamp.
							// This entry's file becomes the body.
							if(c.getForwardIndex()!=0){
								byte[] msgChunk2 = new byte[MESSAGE_ENTRY_SIZE];
								System.arraycopy(chunk, i * MESSAGE_ENTRY_SIZE, msgChunk2, 0, MESSAGE_ENTRY_SIZE);
								VoicemailChunk c2 = VoicemailChunk.parse(msgChunk2);
								if(c2.getIndex() != INVALID_FILE){
									File vm2 = new File(filePoolDir,"file"+c2.getIndex()+"_"+mbUnitId);
									vIn = new BufferedInputStream(new FileInputStream(vm));
									InputStream vIn2= new BufferedInputStream(new FileInputStream(vm2));
									try{
										mb.addMsg(mergeVoicemail(vIn2,vIn,c2, outputDir,VoicemailMessage.MSG_STATUS.MSG_NEW));
									}catch(Exception ex){
										// Streams are closed before rethrowing, so the outer catch
										// can count the failure without leaving files open.
										vIn.close();
										vIn2.close();
										ex.printStackTrace();
										throw ex;
									}
									vIn.close();
									vIn2.close();
									break;
								}else{
									vIn = new BufferedInputStream(new FileInputStream(vm));
									try{
										mb.addMsg(convertVoicemail(vIn, outputDir,VoicemailMessage.MSG_STATUS.MSG_NEW,""));
									}catch(Exception ex){
										vIn.close();
										ex.printStackTrace();
										throw ex;
									}
									vIn.close();
									break;
								}
							}else{
								vIn = new BufferedInputStream(new FileInputStream(vm));
								try{
									mb.addMsg(convertVoicemail(vIn, outputDir,VoicemailMessage.MSG_STATUS.MSG_NEW,""));
								}catch(Exception ex){
									vIn.close();
									ex.printStackTrace();
									System.err.println("Error with file - "+vm);
									throw ex;
								}
								vIn.close();
								break;
							}
						} catch (Exception ex) {
							// Any failure of this message, including an exception rethrown above,
							// counts as one error, and the walk continues.
							ex.printStackTrace();
							error_count++;
							break;
						}
					case 1:
					case 2:
						try {
							// Unlike status 0, there is no existence check here, so a missing pool
							// file surfaces as an exception and is counted as an error.
							File vm = new File(filePoolDir,"file"+c.getIndex()+"_"+mbUnitId);
							InputStream vIn;
							if(c.getForwardIndex()!=0){
								byte[] msgChunk2 = new byte[MESSAGE_ENTRY_SIZE];
								System.arraycopy(chunk, i * MESSAGE_ENTRY_SIZE, msgChunk2, 0, MESSAGE_ENTRY_SIZE);
								VoicemailChunk c2 = VoicemailChunk.parse(msgChunk2);
								if(c2.getIndex() != INVALID_FILE){
									File vm2 = new File(filePoolDir,"file"+c2.getIndex()+"_"+mbUnitId);
									vIn = new BufferedInputStream(new FileInputStream(vm));
									InputStream vIn2= new BufferedInputStream(new FileInputStream(vm2));
									try{
										mb.addMsg(mergeVoicemail(vIn2,vIn,c2, outputDir,VoicemailMessage.MSG_STATUS.MSG_SAVED));
									}catch(Exception ex){
										vIn.close();
										vIn2.close();
										ex.printStackTrace();
										throw ex;
									}
									vIn.close();
									vIn2.close();
									break;
								}else{
									vIn = new BufferedInputStream(new FileInputStream(vm));
									try{
										mb.addMsg(convertVoicemail(vIn, outputDir,VoicemailMessage.MSG_STATUS.MSG_SAVED,""));
									}catch(Exception ex){
										vIn.close();
										ex.printStackTrace();
										throw ex;
									}
									vIn.close();
									break;
								}
							}else{
								vIn = new BufferedInputStream(new FileInputStream(vm));
								try{
									mb.addMsg(convertVoicemail(vIn, outputDir,VoicemailMessage.MSG_STATUS.MSG_SAVED,""));
								}catch(Exception ex){
									vIn.close();
									ex.printStackTrace();
									throw ex;
								}
								vIn.close();
								break;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							error_count++;
							break;
						}
					default:
						break;
				}
				// This is checked after processing, so the last entry is still converted before
				// the walk stops.
				if(c.getFLink() == 0){
					done = true;
				}
			}
		}while(!done);
		return error_count == 0;
	}
	
	
	/**
	 * Subtracts 100, then the tens digit gives the box and the units digit the index. A box above
	 * 4 is reduced by 4, with 8 added to the index. "123" gives box 2 and index 3, so 1203; "157"
	 * gives box 5 folded to 1 and index 15, so 1115. Text that is not a number gives 0.
	 */
	private static int convertExtensionToURL(String ext){
		int box,index;
		try{
			int val = Integer.parseInt(ext)-100;
			box = val/10;
			index = val % 10;
			if(box>4){
				index += 8;
				box -= 4;
			}
		}catch(Exception ex){
			return 0;
		}
		return 1000+box*100+index;
	}
	
	/**
	 * Converts a merged (forwarded) message from its header and body streams
	 */
	
	public static VoicemailMessage mergeVoicemail(InputStream header,InputStream body,VoicemailChunk chunk,File directory,VoicemailMessage.MSG_STATUS status)throws Exception{
		// The header stream's own caller-ID block is skipped, so only its audio goes into the
		// result, ahead of the body's audio. A null header yields the body alone.
		if(header != null)
			header.skip(CID_HEADER_SIZE);
		String type ;
		switch(status){
			case MSG_NEW:
				type = "New";
				break;
			case MSG_SAVED:
				type = "Saved";
				break;
			default:
				throw new Exception("Invalid Message Status");
		}
		body.skip(CID_SKIP_SIZE);
		byte[] cidHeaderBody = new byte[CID_HEADER_SIZE-CID_SKIP_SIZE];
		body.read(cidHeaderBody);
		CIDInfo infoBody = CIDInfo.parseCID(cidHeaderBody);
		// The base name is f followed by the two-digit year, month, day, hour, minute and second
		// from the body's caller ID.
		String namePrefix = String.format("f%02d%02d%02d%02d%02d%02d", infoBody.getCalendar().get(Calendar.YEAR)%100,
											  infoBody.getCalendar().get(Calendar.MONTH)+1,
											  infoBody.getCalendar().get(Calendar.DATE),
											  infoBody.getCalendar().get(Calendar.HOUR_OF_DAY),
											  infoBody.getCalendar().get(Calendar.MINUTE),
											  infoBody.getCalendar().get(Calendar.SECOND));
		File audio = new File(directory,type+"/"+namePrefix+".wav");
		char append = 'A';
		// On a name clash a letter from A to Z is appended. The 27th clash throws, because the
		// check runs after the name ending in '[' is built.
		while(audio.exists()){
			namePrefix = String.format("f%02d%02d%02d%02d%02d%02d%c", infoBody.getCalendar().get(Calendar.YEAR)%100,
											  infoBody.getCalendar().get(Calendar.MONTH)+1,
											  infoBody.getCalendar().get(Calendar.DATE),
											  infoBody.getCalendar().get(Calendar.HOUR_OF_DAY),
											  infoBody.getCalendar().get(Calendar.MINUTE),
											  infoBody.getCalendar().get(Calendar.SECOND),
											  append);
			if(append > 'Z')
				throw new Exception("Too many files with the same name");
			audio = new File(directory,type+"/"+namePrefix+".wav");
			append++;
		}
		File head = new File(directory,type+"/"+namePrefix+".xml");
		int headerSize,size;
		if(header!=null){
			// Sizes are measured after the caller-ID blocks are consumed, so they cover audio
			// only. available() is used as the remaining byte count of the file-backed streams.
			headerSize = header.available();
			size = header.available()+body.available();
		}else{
			headerSize = 0;
			size = body.available();
		}
		OutputStream out = new BufferedOutputStream(new FileOutputStream(audio));
		// The RIFF header is sized from the combined audio bytes and written before them.
		out.write(new RIFFHeader(size,RIFFHeader.TSWavType.TSWavType_ADPCM).serialise());
		if(header!=null){
			while(header.available()>0){
				// Copies in blocks of at most 512 bytes until the stream reports nothing left.
				byte[] buff = new byte[(512>header.available())?header.available():512];
				header.read(buff);
				out.write(buff);
			}	
		}
		while(body.available()>0){
			byte[] buff = new byte[(512>body.available())?body.available():512];
			body.read(buff);
			out.write(buff);
		}	
		out.close();
		// The forward block carries the follow-up entry's sender and timestamp and the header's
		// audio length, while the outer timestamp comes from the body's caller ID. Durations are
		// (bytes + 2) / 4, so 8000 audio bytes give 2000. The text ends with a NUL character,
		// which is written to the file too.
		String xml = String.format(""
				+ "<VoiceMailMessage>\r\n"
					+ "\t<file>%s</file>\r\n"
					+ "\t<numberCID>%s</numberCID>\r\n"
					+ "\t<nameCID>%s</nameCID>\r\n"
					+ "\t<forward>\r\n"
						+ "\t\t<fromURL>%d</fromURL>\r\n"
						+ "\t\t<timestamp>\r\n"
							+ "\t\t\t<year>%04d</year>\r\n"
							+ "\t\t\t<month>%02d</month>\r\n"
							+ "\t\t\t<day>%02d</day>\r\n"
							+ "\t\t\t<hour>%02d</hour>\r\n"
							+ "\t\t\t<minute>%02d</minute>\r\n"
							+ "\t\t\t<second>%02d</second>\r\n"
						+ "\t\t</timestamp>\r\n"
						+ "\t\t<duration>%d</duration>\r\n"
					+ "\t</forward>\r\n"
					+ "\t<timestamp>\r\n"
						+ "\t\t<year>%04d</year>\r\n"
						+ "\t\t<month>%02d</month>\r\n"
						+ "\t\t<day>%02d</day>\r\n"
						+ "\t\t<hour>%02d</hour>\r\n"
						+ "\t\t<minute>%02d</minute>\r\n"
						+ "\t\t<second>%02d</second>\r\n"
					+ "\t</timestamp>\r\n"
					+ "\t<duration>%d</duration>\r\n"
				+ "</VoiceMailMessage>\r\n\0",
				audio.getName(),
				infoBody.getNumber(),
				infoBody.getName(),
				convertExtensionToURL(chunk.getFrom()),
				chunk.getTimeStamp().get(Calendar.YEAR),
				chunk.getTimeStamp().get(Calendar.MONTH)+1,
				chunk.getTimeStamp().get(Calendar.DATE),
				chunk.getTimeStamp().get(Calendar.HOUR_OF_DAY),
				chunk.getTimeStamp().get(Calendar.MINUTE),
				chunk.getTimeStamp().get(Calendar.SECOND),
				(headerSize+CID_SKIP_SIZE)/4,
				infoBody.getCalendar().get(Calendar.YEAR),
				infoBody.getCalendar().get(Calendar.MONTH)+1,
				infoBody.getCalendar().get(Calendar.DATE),
				infoBody.getCalendar().get(Calendar.HOUR_OF_DAY),
				infoBody.getCalendar().get(Calendar.MINUTE),
				infoBody.getCalendar().get(Calendar.SECOND),
				(size+CID_SKIP_SIZE)/4);
		// getBytes uses the platform default charset.
		out = new BufferedOutputStream(new FileOutputStream(head));
		out.write(xml.getBytes());
		out.close();
		return new VoicemailMessage(audio,head,status);
	}
	
	/**
	 * Reads the same caller-ID block as the other writer and copies the rest of the stream into a
	 * WAV file, then writes a matching XML descriptor.
	 */
	public static VoicemailMessage convertVoicemail(InputStream in,File directory,VoicemailMessage.MSG_STATUS status,String prefix)throws Exception{
		byte [] skip = new byte[CID_SKIP_SIZE];
		in.read(skip);
		byte[] cidHeader = new byte[CID_HEADER_SIZE-CID_SKIP_SIZE];
		in.read(cidHeader);
		CIDInfo info = CIDInfo.parseCID(cidHeader);
		String type;
		switch(status){
			case MSG_NEW:
				type = "New";
				break;
			case MSG_SAVED:
				type = "Saved";
				break;
			default:
				throw new Exception("Invalid Message Status");
		}
		
		String namePrefix = String.format("%02d%02d%02d%02d%02d%02d", info.getCalendar().get(Calendar.YEAR)%100,
											  info.getCalendar().get(Calendar.MONTH)+1,
											  info.getCalendar().get(Calendar.DATE),
											  info.getCalendar().get(Calendar.HOUR_OF_DAY),
											  info.getCalendar().get(Calendar.MINUTE),
											  info.getCalendar().get(Calendar.SECOND));
		namePrefix = prefix+namePrefix;
		File audio = new File(directory,type+"/"+namePrefix+".wav");
		char append = 'A';
		while(audio.exists()){
			namePrefix = String.format("%02d%02d%02d%02d%02d%02d%c", info.getCalendar().get(Calendar.YEAR)%100,
											  info.getCalendar().get(Calendar.MONTH)+1,
											  info.getCalendar().get(Calendar.DATE),
											  info.getCalendar().get(Calendar.HOUR_OF_DAY),
											  info.getCalendar().get(Calendar.MINUTE),
											  info.getCalendar().get(Calendar.SECOND),
											  append);
			if(append > 'Z')
				throw new Exception("Too many files with the same name");
			audio = new File(directory,type+"/"+namePrefix+".wav");
			append++;
		}
		File header = new File(directory,type+"/"+namePrefix+".xml");
		// These are the bytes left after the caller-ID block. They become the WAV data and give
		// the duration (size + 2) / 4.
		int size = in.available();
		OutputStream out = new BufferedOutputStream(new FileOutputStream(audio));
		out.write(new RIFFHeader(size,RIFFHeader.TSWavType.TSWavType_ADPCM).serialise());
		while(in.available()>0){
			byte[] buff = new byte[(512>in.available())?in.available():512];
			in.read(buff);
			out.write(buff);
		}	
		out.close();
		String xml = String.format(""
				+ "<VoiceMailMessage>\r\n"
					+ "\t<file>%s</file>\r\n"
					+ "\t<numberCID>%s</numberCID>\r\n"
					+ "\t<nameCID>%s</nameCID>\r\n"
					+ "\t<timestamp>\r\n"
						+ "\t\t<year>%04d</year>\r\n"
						+ "\t\t<month>%02d</month>\r\n"
						+ "\t\t<day>%02d</day>\r\n"
						+ "\t\t<hour>%02d</hour>\r\n"
						+ "\t\t<minute>%02d</minute>\r\n"
						+ "\t\t<second>%02d</second>\r\n"
					+ "\t</timestamp>\r\n"
					+ "\t<duration>%d</duration>\r\n"
				+ "</VoiceMailMessage>\r\n\0",
				audio.getName(),
				info.getNumber(),
				info.getName(),
				info.getCalendar().get(Calendar.YEAR),
				info.getCalendar().get(Calendar.MONTH)+1,
				info.getCalendar().get(Calendar.DATE),
				info.getCalendar().get(Calendar.HOUR_OF_DAY),
				info.getCalendar().get(Calendar.MINUTE),
				info.getCalendar().get(Calendar.SECOND),
				(size+2)/4);
		out = new BufferedOutputStream(new FileOutputStream(header));
		out.write(xml.getBytes());
		out.close();
		return new VoicemailMessage(audio,header,status);
	}

	@Override
	public void convertFile(File input, File output) throws Exception {
		File outputDir = output;
		outputDir.mkdirs();
		// Message files are looked for in a vm folder inside the input's grandparent directory.
		File vmPool = new File(input.getParentFile().getParentFile(),"vm");
		// The unit id is the second underscore-separated part of the name, so mb_3 gives 3. A name
		// without an underscore throws here.
		String [] filename = input.getName().split("_");
		String unit = filename[1];
		InputStream in = new BufferedInputStream(new FileInputStream(input));
		// Both folders must exist, because message files are written into New/ and Saved/ paths.
		new File(outputDir,"New").mkdirs();
		new File(outputDir,"Saved").mkdirs();
		// Settings sit next to the output folder, so mailboxes converted into sibling output
		// folders share one vmSettings.xml.
		File settings = new File(output.getParentFile(),"vmSettings.xml");
		convertMailbox(in,Integer.parseInt(unit),vmPool, output, settings);
		in.close();
	}
}
