/*
 * Holds a named profile: an ordered list of constructs plus optional nested profiles. load parses
 * a file with ProfileCompiler and then validates it. Validation rejects a construct name or a
 * profile name declared twice at one level and checks nested profiles recursively. The private
 * constructor and the list constructor each append a ConsumeConstruct, preserving and not
 * preserving respectively; the single-construct constructor appends none.
 */
package archive;

import arc.file.matching.parser.ExSyntaxError;
import arc.file.matching.parser.ProfileCompiler;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public final class Profile {


	/** The profile used when an import names none. */
	public static final Profile DEFAULT;

	static {
		DEFAULT = new Profile("default", "Consumes all files");
		}


	public String name;

	public String description;

	public List constructs;

	public List profiles;


	/**
	 * Used only for DEFAULT: the list holds one preserving ConsumeConstruct, and there are no
	 * nested profiles.
	 */
	private Profile(String name, String description) {

		this.name = name;
		this.description = description;
		this.constructs = new Vector();
		this.profiles = null;

		Construct construct = new ConsumeConstruct(null);
		construct.preserve = true;

		constructs.add(construct);
		}

	public Profile(String name, String description, Construct construct) {

		this.name = name;
		this.description = description;
		this.constructs = new Vector();
		this.constructs.add(construct);
		this.profiles = null;
		}

	public Profile(String name, String description, List profiles,
		List constructs) {

		this.name = name;
		this.description = description;
		// Nested profiles are kept by reference and may be null.
		this.profiles = profiles;

		// The given constructs are copied into a new Vector, so the appended ConsumeConstruct
		// never changes the caller's list. A null list is treated as empty.
		if (constructs == null)
			this.constructs = new Vector();
		else
			this.constructs = new Vector(constructs);

		// Every profile built this way ends with a non-preserving ConsumeConstruct placed after
		// the given constructs.
		Construct construct = new ConsumeConstruct(null);
		construct.preserve = false;

		this.constructs.add(construct);
		}


	private void validate() {

		for (int i = 0; i < constructs.size(); i++) {
			Construct construct = (Construct)constructs.get(i);
			String label1 = construct.name;

			// Unnamed constructs are skipped. Each name is compared only with later entries, so
			// names [a, b, a] fail when i is 0.
			if (label1 != null) {

				boolean duplicate = false;

				for (int j = i + 1; j < constructs.size(); j++) {
					Construct construct2 = (Construct)constructs.get(j);

					if (construct2.name != null && construct2.name.equals(label1)) {
						duplicate = true;
						break;
						}
					}

				if (duplicate)
					throw rethrow(new Exception(
						"The construct \"" + label1 + "\" has been declared more than once in profile: " + name
						));
				}
			}

		if (profiles != null) {
			for (int i = 0; i < profiles.size(); i++) {
				Profile profile1 = (Profile)profiles.get(i);
				String label2 = profile1.name;


				// Sibling profile names are checked the same way as construct names, starting
				// after position i.
				if (hasDuplicateProfile(label2, i + 1))
					throw rethrow(new Exception(
						"The profile \"" + label2 + "\" has been declared more than once in profile: " + name
						));

				// Each nested profile is validated in turn, so a duplicate at any depth fails the
				// load.
				profile1.validate();
				}
			}
		}

	private boolean hasDuplicateProfile(String label, int offset) {

		if (profiles == null)
			return false;

		for (int i = offset; i < profiles.size(); i++) {
			Profile profile = (Profile)profiles.get(i);

			if (profile.name.equals(label))
				return true;
			}

		return false;
		}

	public static Profile load(File profileFile) throws ExSyntaxError, IOException {

		// The reader uses the default charset and is closed in the finally block, even when
		// parsing or validation throws.
		FileReader freader = new FileReader(profileFile);

		try {
			Profile profile = ProfileCompiler.parse(freader);
			profile.validate();

			return profile;
			}
		finally {
			freader.close();
			}
		}

	// Throws any exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {

		// The unchecked cast lets any throwable pass undeclared.
		throw (T)thrown;
		}


}
