package archive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Utility class to return the AMANIFEST.MF name-value pairs for use with classes compiled as part of this module. The name-value pairs are loaded from /META-INF/AMANIFEST.MF.
 */

public final class ManifestInfo {
	
	/**
	 * Indicates we have loaded the singleton instance of this class.
	 **/
	
	private static boolean initialized = false;
	
	/**
	 * Singleton instance of the ManifestInfo class.
	 **/
	
	private static ManifestInfo instance = null; 
	
	/**
	 * @returns The singleton instance for this class. Parses the AMANIFEST.MF file the first time it is called to populate the name-value pairs.
	 */
	
	public static synchronized ManifestInfo getInstance() {
		URL url;
		ManifestInfo manifest;
		TokenReader tokenizer;
		InputStream input;
		String name, value;
		
		if (initialized) {
			return instance;
		}
		
		// Set before parsing, so a failed load leaves instance null for every later call with no
		// retry.
		initialized = true;		

		try {
			url = (new ResourceAnchor((byte) 0)).getClass().getResource("/META-INF/AMANIFEST.MF");
			
			// With no manifest resource, defaults are used: version "development" and target-jvm
			// from java.vm.version.
			if (url == null) {
				instance = new ManifestInfo();
				instance.putEntry("version", "development");
				instance.putEntry("target-jvm", System.getProperty("java.vm.version"));
			}	
			
			else {
				input = url.openStream();
				try {				
					manifest = new ManifestInfo();	
					
					tokenizer = new TokenReader(new InputStreamReader(input));
					
					while (tokenizer.hasNext()) {
						if (tokenizer.pending) {
							tokenizer.next(false);
						}
						tokenizer.pending = true;
						name = tokenizer.token;
						tokenizer.next(true);
						value = tokenizer.token;
						// Names are lower-cased here and in getValue, so lookups ignore case.
						manifest.putEntry(name.toLowerCase(), value);
					}	
				
					// Assigned only after the whole file is read, so a parse error leaves instance
					// null.
					instance = manifest;
				}
				
				finally {
					input.close();
				}
			}			
		}		
		
		catch (Throwable t) {
			t.printStackTrace();
		}
			
		return instance;		
	}
	
	/**
	 * Get named value from this module's manifest file.
	 * @returns String value, or null if not present.
	 */
	
	public final String getValue(String name) {
		// A null name throws NullPointerException.
		return (String)entries.get(name.toLowerCase());
	}
	
	/**
	 * @returns All names present in the manifest.
	 */
		
	public final Collection getKeys() {
		// Returns the map's live key set, sorted and lower-cased.
		return entries.keySet();
	}	
		
	// Private _______________________________________________________________________________________
	
	/**
	 * Private Map for storing the name-value pairs loaded from this module's AMANIFEST.MF file.
	 **/
	
	private Map entries = new TreeMap();
	
	/**
	 * Private constructor.
	 */
		
	private ManifestInfo() {
	}
	
	/**
	 * Put (name, value)  pair into map.
	 * @param name String representing name.
	 * @param value String representing value.
	 */
	
	private void putEntry(String name, String value) {
		entries.put(name, value);
	}
}
