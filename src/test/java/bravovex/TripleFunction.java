package bravovex;

import java.math.BigInteger;

/**
 * A user arithmetic function for BravoVexAPITest: triple(X) is 3 * X.
 */
public class TripleFunction implements PrologUnaryFunction {
  public String getName() { return "triple"; }
  public Number applyInteger(Integer in) { return 3 * in; }
  public Number applyBigInteger(BigInteger bi) { return bi.multiply(BigInteger.valueOf(3)); }
  public Number applyReal(Number value) { return 3 * value.doubleValue(); }
}
