package archive;

/**
 * Empty class used as an anchor point to load application JAR resources.
 */
 
final class ResourceAnchor {

		// This is just an anchor class for loading resources.

		private ResourceAnchor() {
		}

		/**
		 * The byte argument is ignored; it only gives a package-visible way to create the class.
		 */
		ResourceAnchor(byte b) {
			this();
		}
}
