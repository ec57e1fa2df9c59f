package com.welvotor.model;

import com.welvotor.data.CommunicationManager;
import com.welvotor.data.DataManager;
import com.welvotor.data.TSDataAccessException;
import com.welvotor.data.impl.FileTransferEntry;
import com.welvotor.ui.commands.PhoenixCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds all GlobalDialPlan file related data: the MasterPassword for the file, the location
 * entries in the file and the dirty/encrypted state. The GlobalDialPlanFileLocation class holds
 * the individual Location entries.
 * 
 * There are 3 main functions: to populate the data from the Phoenix, to generate an (encrypted)
 * XML input stream of the file data, and to keep track of the dirty state.
 */
public class GlobalDialPlanFile {

	private final static Log LOG = LogFactory.getLog(GlobalDialPlanFile.class);
	private String masterPassword;
	private HashMap<Integer, GlobalDialPlanFileLocation> locations;
	private boolean isDirty;
	private boolean isEncrypted;
	/* private key used with the ciphering functions */
	private final String privateKey = "REPLACE_WITH_KEY";

	public GlobalDialPlanFile()
	{
		/* initialize all members */
		masterPassword = new String();
		locations = new HashMap<Integer, GlobalDialPlanFileLocation>();
		isDirty = false;
		isEncrypted = false;
	}

	public String getMasterPassword() {
		return masterPassword;
	}

	public void setMasterPassword(String masterPassword) {
		this.masterPassword = masterPassword;
		isDirty = true;
	}
	
	public void addLocation(GlobalDialPlanFileLocation location)
	{
		// Keyed by getId(), so adding a location whose id is already present replaces that entry.
		locations.put(location.getId(), location);
		isDirty = true;
	}

	public void removeLocation(int id)
	{
		// Marks the file dirty even when no entry had this id.
		locations.remove(id);
		isDirty = true;
	}
	
	public void updateLocation(GlobalDialPlanFileLocation location)
	{
		// Only an id that is already present is replaced. An unknown id changes nothing and leaves
		// the dirty flag as it was.
		GlobalDialPlanFileLocation foundLocation = locations.get(location.getId());
		if(foundLocation != null)
		{
			locations.remove(foundLocation.getId());
			locations.put(location.getId(), location);
			isDirty = true;
		}	
	}
	
	/**
	 * Returns all Location entries contained in this file, keyed by their id.
	 *
	 * @return HashMap<Integer, GlobalDialPlanFileLocation>
	 */
	public HashMap<Integer, GlobalDialPlanFileLocation> getLocations() {
		// This is the live map, so changes made through it do not set the dirty flag.
		return locations;
	}
	
	public List<GlobalDialPlanFileLocation> getLocationsList() {
		// Never returns null; an empty map gives an empty list. The order follows HashMap
		// iteration, not id or insertion order.
		List<GlobalDialPlanFileLocation> locationsList = new ArrayList<GlobalDialPlanFileLocation>();
		if(locations != null)
		{
			for(Map.Entry<Integer, GlobalDialPlanFileLocation> locationsEntry : locations.entrySet()) {
				GlobalDialPlanFileLocation location = locationsEntry.getValue();
				locationsList.add(location);
			}
		}

		return locationsList;
	}

	/**
	 *  Private function to generate an unencrypted XML Input Stream that represents all the
	 *  information in this GlobalDialPlanFile object. Used by getEncryptedInputStream(String userKey).
	 *  Returns null if the XML could not be generated.
	 *  
	 *  @return		ByteArrayInputStream
	 */
	private ByteArrayInputStream getFileInputStream()
	{
		ByteArrayInputStream is = null;		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc;
		
		try {
			DocumentBuilder builder = dbf.newDocumentBuilder();
			doc = builder.newDocument();
		    
			
			/* create and Authentication and masterpassword element and Add the given masterPassword value */
			Element  rootElement = doc.createElement("ConfigOverride");

			doc.appendChild(rootElement);
			
			Element authElement = doc.createElement("Authentication");

			rootElement.appendChild(authElement);

			Element passwordElement = doc.createElement("password");
			passwordElement.setTextContent(masterPassword);
			authElement.appendChild(passwordElement);

			Element authValueElement = doc.createElement("authenticate");
			// The authenticate value comes from the database flag, so the communication manager
			// must be reachable even to build the clear XML.
			if(getDb().getGlobalDialPlan().getAuthenticationDisabled())
			{
				authValueElement.setTextContent("FALSE");
			}
			else
			{
				authValueElement.setTextContent("TRUE");
			}
			authElement.appendChild(authValueElement);

			/* <locations> */
			Element locationsElement = doc.createElement("locations");

			rootElement.appendChild(locationsElement);
			
			/*
			<entry>
				<name> location name </name>
				<number> location code</number>
				<address> location address or fqdn </address>
				<port> location SIP port</port>
				<portHttp> location HTTP port</portHttp>
				<extLength> location extension length</extLength>
				<id> location id</id>
			</entry>
			*/
			for(Map.Entry<Integer, GlobalDialPlanFileLocation> locationsEntry : locations.entrySet())
			{
				Element valueElement;
				GlobalDialPlanFileLocation location = locationsEntry.getValue();
				
				// The parser reads these children by tag name, so their order inside an entry does
				// not matter; the names do.
				Element entryElement = doc.createElement("entry");
				valueElement = doc.createElement("name");
				valueElement.setTextContent(location.getLocName());
				entryElement.appendChild(valueElement);
				
				valueElement = doc.createElement("number");
				valueElement.setTextContent(location.getCode());
				entryElement.appendChild(valueElement);

				valueElement = doc.createElement("address");
				valueElement.setTextContent(location.getFQDN());
				entryElement.appendChild(valueElement);
				
				valueElement = doc.createElement("port");
				valueElement.setTextContent(location.getSipPort());
				entryElement.appendChild(valueElement);

				valueElement = doc.createElement("portHttp");
				valueElement.setTextContent(location.getHttpPort());
				entryElement.appendChild(valueElement);

				valueElement = doc.createElement("extLength");
				valueElement.setTextContent(String.valueOf(location.getExtensionLength()));
				entryElement.appendChild(valueElement);

				valueElement = doc.createElement("id");
				valueElement.setTextContent(String.valueOf(location.getId()));
				entryElement.appendChild(valueElement);
				
				locationsElement.appendChild(entryElement);
			}
			
			/* convert the Document file to an input stream */
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			Source xmlSource = new DOMSource(doc);
			Result outputTarget = new StreamResult(outputStream);
			// The default transformer writes an XML declaration and no indentation.
			// populateFromFile uses the declaration to tell a clear file from an encrypted one,
			// and StringToXML's child navigation relies on there being no whitespace nodes.
			TransformerFactory.newInstance().newTransformer().transform(xmlSource, outputTarget);
			is = new ByteArrayInputStream(outputStream.toByteArray());
	
		} catch (TransformerConfigurationException e) {
			LOG.error("Configuration of a transformation error:", e);
		} catch (TransformerException e) {
			LOG.error("Failed to transform XML file to StreamResult", e);
		} catch (TransformerFactoryConfigurationError e) {
			LOG.error("Transformation Error:", e);
		} catch (ParserConfigurationException e) {
			LOG.error("XML parser Configuration Error:", e);
		}

		// Null when any of the caught errors occurred.
		return is;
	}

	/**
	 * Creates an encrypted Input Stream of the file information contained in this class, using
	 * the data from getFileInputStream(). Returns null if the stream could not be created.
	 *   
	 * @param userKey  The string used as the initialization vector of the cipher.
	 * @return			InputStream
	 */
	public InputStream getEncryptedInputStream(String userKey)
	{
		ByteArrayInputStream clearStream = getFileInputStream();
		DataInputStream encryptedStream = null;
		
		if (clearStream != null)
		{
			try
			{
				/* Initialize the Ciphering object */
				SecretKeySpec keySpec = new SecretKeySpec(privateKey.getBytes(), "AES");
				// AES/CBC needs a 16-byte IV, so userKey must encode to exactly 16 bytes.
				// Otherwise init throws InvalidAlgorithmParameterException, which is logged, and
				// null is returned.
				IvParameterSpec ivSpec = new IvParameterSpec(userKey.getBytes());

				ByteArrayOutputStream writer = new ByteArrayOutputStream();
				int len;
				// Chunk size only; the loop copies streams of any length.
				byte []buffer = new byte[1024*100];

				/* Read the local decrypted input stream into a byteArray */
				len = clearStream.read(buffer);			           
				while(len != -1)
				{
					writer.write(buffer, 0, len);
					len = clearStream.read(buffer);	
				}

				String content = writer.toString();

				/* The data for this type of cipher must be a multiple of the block size of 16
				 * so we append spaces to it. */

				int lenMod = content.getBytes().length%16;
				int lenDiff = 16 - lenMod;
				int nextMod16 = content.length() + lenDiff;
				
				content = StringUtils.rightPad(content, nextMod16, ' ');
				
				/* Initialize the Cipher and its parameters */
				Cipher cipher = Cipher.getInstance("AES/CBC/NOPADDING");				
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

				/* encrypt the content and then convert it back to an input stream */
				byte [] encryptedContent = cipher.doFinal(content.getBytes());
				// Callers get null rather than an exception for every failure caught below.
				ByteArrayInputStream tempStream = new ByteArrayInputStream(encryptedContent);
				encryptedStream = new DataInputStream(tempStream);
			}
			catch (NoSuchAlgorithmException e)
			{
				LOG.error("No such Algorithm error:", e);
			}
			catch (NoSuchPaddingException e) 
			{
				LOG.error("No such Padding error:", e);
			} catch (InvalidKeyException e) {
				LOG.error("Invalid key error:", e);
			} catch (InvalidAlgorithmParameterException e) {
				LOG.error("Invalide Algorithm parameter:", e);
			} catch (IllegalBlockSizeException e) {
				LOG.error("Block Size error:", e);
			} catch (BadPaddingException e) {
				LOG.error("Bad Padding error:", e);
			} catch (IOException e) {
				// Only the read from the in-memory stream can throw this.
				e.printStackTrace();
			}
		}
		else
		{
			LOG.debug("FileInputStream is NULL");
		}

		return encryptedStream;
	}

	/**
	 * Downloads the /db/globalDialPlan/configFile file through the DataManager when connected
	 * over IP. If the file is encrypted, it is decrypted, parsed as XML and the values are set
	 * in this object.
	 */
	public void populateFromFile()
	{
		ByteArrayOutputStream inputFile;
		try {
			inputFile = new ByteArrayOutputStream();
			
			FileTransferEntry entry = new FileTransferEntry("/db/globalDialPlan/configFile", inputFile);

			// On a non-IP connection nothing is downloaded and this object is left unchanged.
			if (getCommunicationManager().getSystemConnectionType() == CommunicationManager.ConnectionType.CONNTYPE_IP)
			{
				getDataManager().download(entry);

				String content = new String();
				
				if(entry.hasOutputStream() )
				{
					String inputContent = new String(inputFile.toByteArray()); 

					/* check if the file is encrypted or not. If it is not encrypted, then it should contain <?xml version */
					if(inputContent.contains("<?xml version"))
					{
						// The declaration is what getFileInputStream's transformer writes, so its
						// presence marks plain text.
						isEncrypted = false;
						
					}
					else  /* Assume it is an encrypted file */
					{
						isEncrypted = true;

						String userKey = getDb().getGlobalDialPlan().getUserName();
						
						// The padded user name is the IV, so the file must have been encrypted
						// with the same padded name. rightPad never shortens, so a name longer
						// than 16 characters gives an IV init rejects.
						userKey = StringUtils.rightPad(userKey, 16, ' ');
										
						SecretKeySpec keySpec = new SecretKeySpec(privateKey.getBytes(), "AES");
						IvParameterSpec ivSpec = new IvParameterSpec(userKey.getBytes());

						/* Create the cipher */
						Cipher cipher = Cipher.getInstance("AES/CBC/NOPADDING");

						/* Initialize the cipher for decryption */
						cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

						// The downloaded length must be a multiple of 16, or this throws
						// IllegalBlockSizeException. The decrypted text keeps the trailing spaces
						// added at encryption; the XML parser accepts whitespace after the root
						// element.
						byte [] decryptedContent = cipher.doFinal(inputFile.toByteArray());
		
						/* Convert the decrypted array to a node */
						content = new String(decryptedContent);

						// Parsing sets the master password, so the object is dirty after a
						// successful load.
						StringToXML(content);
					}
				}
			}
		} catch (TSDataAccessException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			} catch (NoSuchPaddingException e1) {
				e1.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Parses a string containing locations file XML data to update the values contained in 
	 * this object. This makes use of the GlobalDialPlanFileLocation class. 
	 *	
	 *@param		content				The string containing the decrypted XML data of the config file
	 */
	private void StringToXML(String content) {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			/* do not allow DOCTYPE declarations to avoid external entity resolution */
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(content)));
		
			/* retrieve the master password */
			setMasterPassword(document.getDocumentElement().getFirstChild().getFirstChild().getTextContent());

			// Matches entry elements at any depth under the root.
			NodeList children = document.getDocumentElement().getElementsByTagName("entry");

			for (int child = 0; child < children.getLength(); child++) {
				Element locInfo = (Element) children.item(child);
				GlobalDialPlanFileLocation loc = new GlobalDialPlanFileLocation(locInfo);
				// Existing locations are not cleared first; an entry with the same id replaces the
				// earlier one.
				locations.put(loc.getId(), loc);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	public void clearDirty() {
		isDirty = false;
		// Clearing also marks the file encrypted. Only populateFromFile reading a plain file sets
		// it back to false.
		isEncrypted = true;
	}

	public void setAsDirty()
	{
		isDirty = true;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public boolean isEncrypted() {
		return isEncrypted;
	}

	/* Access to the application's communication manager, data manager and database */

	protected static final Log logger = LogFactory.getLog(PhoenixCommand.class);

	private static final String COMMUNICATION_MANAGER_NAME = "communicationManager";

	private CommunicationManager communicationManager;

	/*
	 * Returns the communication manager; if none is set then this
	 * will attempt to pull it out of the application context
	 */
	public CommunicationManager getCommunicationManager() {
		// Looked up once from the application context by bean name, then cached. An injected
		// manager skips the lookup.
		if (communicationManager == null) {
			logger
					.warn("Communication manager not set attempting to retrieve from app context");
			Application app = Application.instance();
			ApplicationContext ctx = app.getApplicationContext();
			communicationManager = (CommunicationManager) ctx
					.getBean(COMMUNICATION_MANAGER_NAME);
		}
		return communicationManager;
	}

	public void setCommunicationManager(
			CommunicationManager communicationManager) {
		this.communicationManager = communicationManager;
	}

	public DataManager getDataManager() {
		return getCommunicationManager().getDataManager();
	}

	public ConfigurationDb getDb() {
		return getDataManager().getDb();
	}
}
