package archive;

/**
 * Matches every file, as ConsumeConstruct. Each parsed profile ends with one that does not preserve, so files no other construct takes are skipped.
 */
public final class ExcludeConstruct extends ConsumeConstruct {


	public ExcludeConstruct(String name) {

		super(name);
		}

}
