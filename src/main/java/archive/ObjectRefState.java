package archive;

import java.util.Date;

/**
 * Description of the state of an object reference.
 *
 */
public final class ObjectRefState
{
	/**
	 * Label of the reference.
	 */
	public String            label         = null;

	/**
	 * Creation time
	 */
	public Date              createdAt     = null;
	/** Modification time*/
	public Date              modifiedAt    = null;
	/** Content stream start*/
	public long              startOffset   = -1L;
	/** Content stream end */
	public long              endOffset     = -1L;
	/** Matching options */
	public ToggleFlags options       = null;
	/** Set if ref is resolved */
	public boolean           resolved      = false;
	/** Set if ref is no longer valid */
	public boolean           dirty         = false;
	/**
	 * Like resolved and dirty, this starts false. A fresh state is created for each dispatched
	 * node.
	 */
	public boolean           complete      = false;

}
