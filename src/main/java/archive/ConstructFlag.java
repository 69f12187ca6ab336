package archive;

/**
 * Construct.hasCallback only tests whether an instance of this class is set.
 */
public final class ConstructFlag
{

}
