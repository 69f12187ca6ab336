package archive;

import arc.function.ExSyntaxError;
import arc.function.NamedFunction;
import arc.function.parser.FunctionCompiler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A {@link PlaceholderProcessor} that parses
 * <pre>{%d:function(FUNCTION)}</pre> placeholders from a metadata template and
 * transforms them into the results of evaluating the specified function
 *
 */
public final class FunctionPlaceholderProcessor implements PlaceholderProcessor {

    /**
     * Constructor
     */
    public FunctionPlaceholderProcessor() {
    }

    @Override
    public final String process(String template, String src, int group, String replacement)
            throws ExSyntaxError, NamedFunction.InvalidNumberOfArguments {
        // The lazy match stops at the first ")}", so nested calls survive:
        // "{1:function(f(value))}" yields the expression "f(value)".
        String expr = String.format("\\{%s:function(.+?\\))\\}", group);
        Pattern p = Pattern.compile(expr, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(template);
        String output = template;
        while (m.find()) {
            String found = m.group(0);
            // Extract the function text as follows:
            // 1) Find the first instance of a left parenthesis in the discovered match
            // 2) Drop the trailing ")}" of the discovered match
            // 3) Extract the function text found between #1 and #2
            String dFunctionExpression = found.substring(found.indexOf('(') + 1, found.length() - 2);
            // Compilation is outside the try, so a syntax error propagates to the caller.
            // Evaluation failures are only logged and leave the placeholder in place.
            Expression e = FunctionCompiler.compile(dFunctionExpression, FunctionLibrary.standard());
            VariableScope scope = new VariableScope();
            // The function sees the trimmed group text as value and the full matched string as
            // source.
            scope.set("value", replacement);
            scope.set("source", src);
            // The previous scope is restored even when evaluate throws.
            VariableScope previousScope = VariableScope.setCurrent(scope);
            try {
                try {
                    Object r = e.evaluate();
                    output = output.replace(found, r.toString());
                } finally {
                    VariableScope.setCurrent(previousScope);
                }
            } catch (Throwable t) {
                System.out.println("MetadataDeconstructorFunctionProcesssor: Error processing function ["
                        + dFunctionExpression + "], with input [value=" + replacement + ",source=" + src + "]");
            }
        }
        return (output);
    }
}
