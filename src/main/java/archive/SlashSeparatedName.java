package archive;

import java.util.HashMap;
import java.util.Map;

/**
 * A slash separated name (directory path) that represents an entity relative to its parent.
 */
public class SlashSeparatedName implements HierarchicalName,Comparable {

    private String[] segments;
	/**
	 * Shared by all instances and guarded by its own monitor. Entries are only added, never
	 * removed.
	 */
	private static Map segmentCache = new HashMap();

	
	public SlashSeparatedName(String name) {
		if(name==null || name.length()==0)
			throw new AssertionError("MIME type cannot be null or empty");
		// segments[0] is the full name; hashing, equality, ordering and toString use only it.
		this.segments = splitSegments(name);
	}

    public int hashCode() {
        return this.segments[0].hashCode();
    }
    
    public boolean equals(Object object) {
        if (object instanceof HierarchicalName) {
            HierarchicalName name = (HierarchicalName)object;
            return this.segments[0].equals(name.getName());  
        }
        else {
        	// Any other object compares by its toString, so an equal String matches.
        	return object != null && this.segments[0].equals(object.toString());
        }
    }

	public String getParameters() {
		return null;
	}

	public final String getName() {
		return this.segments[0];
	}

	public final HierarchicalName getParent() {
		// Return null if there is only one element
		if( this.segments.length==1 )
			return null;
		// Else return a new object for the immediate parent prefix
		return new SlashSeparatedName(this.segments[1]);
	}

	public String toString() {
		return this.segments[0];
	}

	/**
	 * Splits '/' separated hierarchical name into the name and its parent prefixes.
	 * @param name	The name
	 * @return	Array whose first element is the entire name, followed by its prefixes; the last element is the shortest prefix.
	 */
	private static String[] splitSegments(String name) {
		if(name==null)
			return null;
		
		// Check cache
		synchronized(SlashSeparatedName.segmentCache) {
			// Cached arrays are shared between instances and must not be modified.
			String[] segments = (String[])segmentCache.get(name);
			if(segments!=null)
				return segments;
		}
		
		// Determine the number of segments
		int count = 1;
		
		// Index of next separator
		int next = name.indexOf('/', 0);
		// Count is the number of separators plus one, e.g. 3 for "a/b/c".
		while(next!=-1) { count++; next = name.indexOf('/', next+1); }

		
		// Initialise the array
		String[] segments = new String[count];
		
		// Prefixes are filled in from the end; the shortest goes last
		int index = count-1;
		
		// Parse the request name and add parent segments
		next = name.indexOf('/', 0);
		while(next!=-1) {
			// Store the parent
			segments[index--] = name.substring(0, next);
			// Find next separator
			next = name.indexOf('/', next+1);
		}
		segments[0] = name;
		
		// Add segments to cache
		synchronized(SlashSeparatedName.segmentCache) {
			// Concurrent callers may compute the same name; a later put replaces it with an equal
			// array.
			segmentCache.put(name, segments);
		}
		
		return segments;
	}

	public int compareTo(Object obj) {
		return this.segments[0].compareTo(((HierarchicalName)obj).getName()); 
	}
}
