package archive;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

/**
 * Abstract class for matching objects.
 */

public abstract class ObjectMatcher {
	
	/**
	 * @param fo The object to match against, depending on the implementation of this abstract class.
	 * @returns true if the object matches in the implementation's way, otherwise returns false.
	 */
		
	public abstract boolean matches(Object fo) throws ExSyntaxError, XPath.ExInvalid;
}
