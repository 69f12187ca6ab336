package archive;

/** Filter pattern with an optional type. */
public final class FilterRule
{
   // attributes
   public String expression;
   /**
    * May be null; the filter element is then written without a type attribute.
    */
   public String type;

   // constructors
   public FilterRule(String pattern, String type)
   {
      this.expression = pattern;
      this.type = type;
   }
}
