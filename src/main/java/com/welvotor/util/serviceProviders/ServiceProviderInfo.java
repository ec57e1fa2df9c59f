/*
 * Loads VoIP service provider defaults from an XML settings file and reads that file's version.
 * getServiceProviderDefaults parses the file with a DOM parser and builds one instance per
 * serviceProviderInfo element. Each constructor first copies that element's direct child elements
 * into a name-to-text map, then derives typed fields from the map. The version methods reread the
 * same file with dom4j and turn its dotted version string into one comparable integer. Signup text
 * is chosen per language, with English as the fallback.
 */
package com.welvotor.util.serviceProviders;

import com.welvotor.model.VoIPServiceProviderAuthenticationType;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ServiceProviderInfo {

	private static final Log LOG = LogFactory.getLog(ServiceProviderInfo.class);

	/**
	 * Arguments 0, 1 and 2 are the region, the language and the stored signup value, placed back
	 * to back by getSignupurl.
	 */
	private static final MessageFormat URL_TEMPLATE = new MessageFormat( "http://global.example/redirector/?r={0}{1}{2}" );

	/**
	 * Relative path, so it resolves against the process working directory; the version reader and
	 * the defaults reader both open it.
	 */
	public static final String SP_DEFAULTS_FILE = "ApplicationFiles/Settings/ITSPAutoConfig.xml";

	// Resolves every external entity to empty content so the parsers never load outside resources
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity( String publicId , String systemId ) {
			return new InputSource( new StringReader( "" ) );
		}
	};

	private final boolean disablePublicIP;
	private final boolean keepAlive;
	private final String keepAliveMethod;
	private final int keepAliveTimer;
	private final String name;
	private final String outbound;
	private final String proxy;
	/**
	 * Every direct child element's name mapped to its text; kept after construction so hasValue
	 * can report which fields the file supplied.
	 */
	private Map<String,String> readValues;
	private final String realm;
	private final String registrar;
	private final List<String> supportedCodecs;
	private final boolean userNameAuthentication;
	private final boolean vad;
	private final boolean pAsserted;

	/**
	 * Unlike the other settings, these are null when the element is absent, which hasSignupInfo
	 * relies on; signupurl can also be replaced through its setter.
	 */
	private String signupurl;
	private String signuptext_EN;
	private String signuptext_ES;
	private String signuptext_FR;

	private final VoIPServiceProviderAuthenticationType authType;

	private ServiceProviderInfo( Element serviceProviderInfo ) {

		// Only direct children are read, and non-element nodes such as text and comments are
		// skipped; if an element name repeats, the later one overwrites the earlier in the map.
		NodeList children = serviceProviderInfo.getChildNodes();
		readValues = new HashMap<String,String>();
		for ( int child = 0 ; child < children.getLength() ; child++ ) {
			Node childNode = children.item( child );
			if ( Node.ELEMENT_NODE == childNode.getNodeType() ) {
				readValues.put( childNode.getNodeName() , ( ( Element )childNode ).getTextContent() );
			}
		}

		this.name = getValueOrEmptyString( "name" );
		// Boolean.valueOf yields true only for the text true in any letter case, so a missing or
		// differently spelled element gives false.
		this.disablePublicIP = Boolean.valueOf( readValues.get( "disablePublicIP" ) );
		this.userNameAuthentication = Boolean.valueOf( readValues.get( "userNameAuthentication" ) );
		this.keepAlive = Boolean.valueOf( readValues.get( "keepAlive" ) );
		this.keepAliveMethod = getValueOrEmptyString( "keepAliveMethod" );
		// Missing or empty text gives 0.
		this.keepAliveTimer = getValueOrDefault( "keepAliveTimer" );
		// Example: PCMU,G729 gives [PCMU, G729], while a missing element gives a one-element list
		// holding an empty string, not an empty list; Arrays.asList returns a fixed-size list.
		this.supportedCodecs = Arrays.asList( getValueOrEmptyString( "supportedCodecs" ).split( "," ) );
		this.vad = Boolean.valueOf( readValues.get( "vad" ) );
		this.pAsserted = Boolean.valueOf( readValues.get( "pAsserted" ) );
		this.proxy = getValueOrEmptyString( "proxy" );
		this.registrar = getValueOrEmptyString( "registrar" );
		this.outbound = getValueOrEmptyString( "outbound" );
		this.realm = getValueOrEmptyString( "realm" );

		this.signupurl = getValueOrNull( "signupurl" );
		this.signuptext_EN = getValueOrNull( "signuptext_EN" );
		this.signuptext_ES = getValueOrNull( "signuptext_ES" );
		this.signuptext_FR = getValueOrNull( "signuptext_FR" );
		// The text must match an enum constant name exactly; when the element is absent the
		// provider gets no authentication.
		if ( null != getValueOrNull( "authenticationType" ) ) {
			this.authType = VoIPServiceProviderAuthenticationType.valueOf( getValueOrEmptyString( "authenticationType" ) );
		} else {
			this.authType = VoIPServiceProviderAuthenticationType.NO_AUTHENTICATION;
		}
	}

	/**
	 * True whenever the element was present, even if its text was empty.
	 */
	public boolean hasValue( String field ) {

		return readValues.containsKey( field );

	}

	public static String getServiceProviderDefaultsVersionString() {

		// Returned unchanged when the file cannot be read or has no version element, which
		// getServiceProviderDefaultsVersion turns into 0.
		String versionStr = "0.00.000";

		try {
			File file = new File( SP_DEFAULTS_FILE );
			SAXReader saxReader = new SAXReader();
			saxReader.setEntityResolver( NO_EXTERNAL_ENTITIES );
			Document document = saxReader.read( file );
			// Absolute path, so version must be a direct child of a root element named
			// serviceProviderDefaults.
			org.dom4j.Node versionNode = document.selectSingleNode( "/serviceProviderDefaults/version" );
			if ( null != versionNode ) {
				versionStr = versionNode.getText();
			}
		} catch ( DocumentException e ) {
			LOG.warn( "Could not determine service provider defaults version", e );
		}
		return versionStr;
	}

	public static int getServiceProviderDefaultsVersion() {

		final String versionStr = getServiceProviderDefaultsVersionString();

		// Example: 1.02.015 splits into 1, 02 and 015 and gives 1*100000 + 2*1000 + 15 = 102015;
		// any string without exactly three parts, or with a non-numeric part, gives 0.
		final String[] versionSplit = versionStr.split( "\\." );
		if ( versionSplit.length != 3 ) {
			return 0;
		}

		try {
			int major = Integer.parseInt( versionSplit[0] );
			int minor = Integer.parseInt( versionSplit[1] );
			int build = Integer.parseInt( versionSplit[2] );
			return major * 100000 + minor * 1000 + build;
		} catch ( NumberFormatException e ) {
			return 0;
		}
	}

	public static List<ServiceProviderInfo> getServiceProviderDefaults() {

		List<ServiceProviderInfo> serviceProviderInfos = new ArrayList<ServiceProviderInfo>();

		try {
			File file = new File( SP_DEFAULTS_FILE );
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setEntityResolver( NO_EXTERNAL_ENTITIES );
			org.w3c.dom.Document document = builder.parse( file );

			// getElementsByTagName matches at any depth under the root, in document order, so the
			// returned list keeps the file's order.
			NodeList children = document.getDocumentElement().getElementsByTagName( "serviceProviderInfo" );
			for ( int child = 0 ; child < children.getLength() ; child++ ) {
				Element serviceProviderInfo = ( Element ) children.item( child );

				ServiceProviderInfo info = new ServiceProviderInfo( serviceProviderInfo );
				serviceProviderInfos.add( info );
			}

		} catch ( ParserConfigurationException exception ) {
			LOG.error( "getServiceProviderDefaults()" , exception );
		} catch ( SAXException exception ) {
			LOG.error( "getServiceProviderDefaults()" , exception );
		} catch ( IOException exception ) {
			LOG.error( "getServiceProviderDefaults()" , exception );
		}

		// A parse or read failure happens before any element is built, so the caller gets an empty
		// list rather than an exception.
		return serviceProviderInfos;
	}

	public String getKeepAliveMethod() {
		return this.keepAliveMethod;
	}

	public int getKeepAliveTimer() {
		return this.keepAliveTimer;
	}

	public String getName() {
		return name;
	}

	public String getOutbound() {
		return this.outbound;
	}

	public String getProxy() {
		return this.proxy;
	}

	public String getRealm() {
		return this.realm;
	}

	public String getRegistrar() {
		return this.registrar;
	}

	public List<String> getSupportedCodecs() {
		return this.supportedCodecs;
	}

	public boolean isDisablePublicIP() {
		return this.disablePublicIP;
	}

	public boolean isKeepAlive() {
		return this.keepAlive;
	}

	public boolean isUserNameAuthentication() {
		return this.userNameAuthentication;
	}

	public boolean isVad() {
		return this.vad;
	}

	public boolean isPAsserted() {
		return this.pAsserted;
	}

	public VoIPServiceProviderAuthenticationType getAuthType() {
		return this.authType;
	}

	public boolean hasSignupInfo( String lang ) {

		// The text is looked up with the same fallback as getSignuptext, so an unrecognised
		// language checks the English text.
		if ( signupurl != null && signupurl.length() > 0 && getSignuptext( lang ) != null && getSignuptext( lang ).length() > 0 ) {
			return true;
		}
		return false;
	}

	public String getSignupurl( String region , String lang ) {

		// The three values are joined with no separator or encoding; region US, language EN and a
		// stored value abc fill the r parameter with USENabc.
		return URL_TEMPLATE.format( new Object[] { region , lang , signupurl } );
	}

	public void setSignupurl( String signupurl ) {
		this.signupurl = signupurl;
	}

	public String getSignuptext( String lang ) {

		// Codes compare case-insensitively; null or any code other than EN, FR or ES falls back to
		// the English text, which may itself be null.
		if ( "EN".equalsIgnoreCase( lang ) ) {
			return signuptext_EN;
		} else if ( "FR".equalsIgnoreCase( lang ) ) {
			return signuptext_FR;
		} else if ( "ES".equalsIgnoreCase( lang ) ) {
			return signuptext_ES;
		}

		return signuptext_EN;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder( "ServiceProviderInfo[" );
		builder.append( name );
		builder.append( "]" );
		return builder.toString();
	}

	private int getValueOrDefault( String key ) {

		String integer = readValues.get( key );
		if ( null == integer || 0 == integer.length() ) {
			return 0;
		}
		// Text that is not a plain decimal int, such as a value with surrounding spaces, makes
		// parseInt throw NumberFormatException, which propagates out of the constructor.
		return Integer.parseInt( integer );
	}

	private String getValueOrEmptyString( String key ) {

		String value = readValues.get( key );
		return null == value ? "" : value;
	}

	private String getValueOrNull( String key ) {
		return readValues.get( key );
	}
}
