package archive;

/**
 * Describes how to export matched assets.
 *
 */
public final class ExportOptions
{
	/** Defaults to false. */
	public boolean recursive = false;

	/** Defaults to true. */
	public boolean verbose = true;

	/** The label to place on the exported assets */
	public String label;

	/** Set to true by the constructor. */
	public boolean skipErrors;

	public boolean dryRun;

	/**
	 * Creates export options.
	 * @param label - label to attach to the exported assets
	 */
	public ExportOptions(boolean dryRun, boolean recursive, String label)
	{
		this.label = label;
		this.recursive = recursive;
		// Every instance starts with errors skipped. Callers must clear the field to stop on
		// errors.
		this.skipErrors = true;
	}

}
