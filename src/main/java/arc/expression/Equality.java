package arc.expression;

import archive.ExpressionFunction;

import java.util.Vector;

public final class Equality extends ExpressionFunction
{
  static {

    // the comparison operators supported by the equality functions
    final Vector  ops;

    (ops = new Vector(6)).add(">=");
    ops.add("<=");
    ops.add("!=");
    ops.add("=");
    // The two-character operators '>=' and '<=' come before '>' and '<', which are their first
    // characters.
    ops.add(">");
    ops.add("<");
  }

}
