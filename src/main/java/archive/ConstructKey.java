package archive;

/**
 * A key made of a path, a name and an optional flag. Equality looks at the
 * path and the name only.
 */
public final class ConstructKey {
	public String path;
	public String name;
	public boolean optional = false;

	public ConstructKey(
		String path,
		String name,
		boolean optional) {
		this.path = path;
		this.name = name;
		this.optional = optional;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((path == null) ? 0 : path.hashCode());

		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj instanceof ConstructKey) {
			ConstructKey other = (ConstructKey) obj;

			if (!StringUtils.equalsNullSafe(name, other.name)) {
				return false;
			}

			if (!StringUtils.equalsNullSafe(path, other.path)) {
				return false;
			}

			return true;
		} else {
			return false;
		}
	}
}
