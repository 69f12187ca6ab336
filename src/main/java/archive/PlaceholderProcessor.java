package archive;

import arc.function.ExSyntaxError;
import arc.function.NamedFunction.InvalidNumberOfArguments;

/**
 * Replaces one kind of placeholder ({i}, {i:lower}, {i:date(..)}, {i:function(..)}) for match
 * group i in a metadata template.
 */
public interface PlaceholderProcessor {

	String process(String template, String src, int group, String replacement) throws ExSyntaxError, InvalidNumberOfArguments;

}
