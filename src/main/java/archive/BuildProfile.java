package archive;

import arc.export.matching.parser.ExSyntaxError;
import arc.export.matching.parser.ProfileCompiler;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * A Profile holds a list of constructs and a list of nested profiles.
 */
public final class BuildProfile {
	public String name;
	public String description;
	public List constructs;
	public List profiles;

	/**
	 * Builds the default profile; the instance is not kept
	 */
	static {
		new BuildProfile(
		    "default",
		    "Consumes all assets");
	}

	/**
	 * Creates a Profile with a single enabled default construct.
	 *
	 * @param name                the name of the profile
	 * @param description         a description of the profile
	 */
	private BuildProfile(
		String name,
		String description) {

		this.name = name;
		this.description = description;
		this.constructs = new Vector();

		// no nested profiles
		this.profiles = null;

		// setup default handling
		TypeDescriptor spec = new DefaultTypeDescriptor(null);

		spec.enabled = true;

		// add to list of component handlers
		constructs.add(spec);
	}

	/**
	 * Creates a Profile holding a single construct. The description is not
	 * kept.
	 *
	 * @param name
	 * @param description
	 * @param spec
	 */
	public BuildProfile(
		String name,
		String description,
		TypeDescriptor spec) {

		this.name = name;
		this.description = null;
		this.constructs = new Vector();

		this.constructs.add(spec);
		this.profiles = null;
	}

	/**
	 * Creates a Profile from the given nested profiles and constructs.
	 *
	 * @param name                the name of the profile
	 * @param description         a description of the profile
	 * @param profiles            the nested profiles, or null
	 * @param constructs          the constructs, or null for none
	 */
	public BuildProfile(
		String name,
		String description,
		List profiles,
		List constructs) {

		this.name = name;
		this.description = description;
		this.profiles = profiles;
		this.constructs = (constructs == null) ? new Vector() : new Vector(
		            constructs);
	}

	private void validate() {
		try {
			for (int n = 0; n < constructs.size(); n++) {
				TypeDescriptor spec = (TypeDescriptor) constructs.get(n);

				// unnamed constructs are not checked
				if (spec.name != null) {
					String name = spec.name;
					boolean dup = false;

					// check for an occurrence of this name later on this level
					int k = n + 1;

					while (k < constructs.size()) {
						TypeDescriptor other = (TypeDescriptor) constructs.get(k);

						if (other.name != null && other.name.equals(name)) {
							dup = true;

							break;
						}

						k++;
					}

					if (dup) {
						throw new Exception(
						    "The construct \"" +
						    spec.name +
						    "\" has been declared more than once in profile: " +
						    this.name);
					}
				}
			}

			// test nested profiles recursively
			if (profiles != null) {
				for (int n = 0; n < profiles.size(); n++) {
					BuildProfile p = (BuildProfile) profiles.get(n);

					// check for an occurrence of this name later on this level
					String name = p.name;
					int k = n + 1;

					if (isDuplicateProfile(name, k)) {
						throw new Exception(
						    "The profile \"" +
						    name +
						    "\" has been declared more than once in profile: " +
						    this.name);
					}

					// test nest profile recursively
					p.validate();
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private boolean isDuplicateProfile(String name, int k) {
		if (profiles == null) {
			return false;
		}

		BuildProfile other;

		while (k < profiles.size()) {
			other = (BuildProfile) profiles.get(k);

			if (other.name.equals(name)) {
				return true;
			}

			++k;
		}

		return false;
	}

	/**
	 * Parses a Profile, including any nested instances, from the specified
	 * file and validates it.
	 *
	 * @param file  the file to parse the profile from
	 * @return  the Profile instance
	 * @exception ExSyntaxError             when an invalid descriptor was
	 * read from the file
	 * @exception IOException               when the file could not be read
	 */
	public static BuildProfile load(File file)
		throws ExSyntaxError, IOException {

		BuildProfile profile;
		FileReader reader = new FileReader(file);

		try {
			profile = ProfileCompiler.parse(reader);

			// validate after building. This should catch and report multiple
			// definitions
			profile.validate();
		} finally {
			reader.close();
		}

		return profile;
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
