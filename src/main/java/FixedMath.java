public abstract class FixedMath extends BaseScreen {

  // Defaults for fixed-point mult.
  private static final int FIXED_BITS = 10;
  /**
   * One unit is 1024, so values carry 10 fractional bits and 1.5 is 1536.
   */
  private static final int FIXED_ONE = 1 << FIXED_BITS;

  /**
   * @param i value to convert.
   * @return value in fixed point representation.
   */
  public static int toFixed(int i) {
    return i << FIXED_BITS;
  } // toFixed

  /**
   * @param i fixed point value to convert.
   * @return Integer value.
   */
  public static int fixedToInt(int i) {
    // Shifts the magnitude, so this truncates toward zero: -1.5 (-1536) gives -1, not -2.
    return i < 0 ? -((-i) >> FIXED_BITS) : i >> FIXED_BITS;
  } // fixedToInt

  public static int fixedRound(int i) {
    // Rounds half away from zero: 1.5 gives (1536 + 512) >> 10 = 2, and -1.5 gives -2.
    return i < 0 ? -((-i + (FIXED_ONE / 2)) >> FIXED_BITS): (i + (FIXED_ONE / 2)) >> FIXED_BITS;
  } // fixedRound

  public static long fixedMulLong(int a, int b) {
    return (((long) a) * b) >> FIXED_BITS;
  } // fixedMulLong

  public static int fixedMul(int a, int b) {
    if (a < 0) {
      if (b < 0)
        return fixedMul(-a, -b);
      else
        return -fixedMul(-a, b);
    } else if (b < 0)
      return -fixedMul(a, -b);
    else
      return (int) fixedMulLong(a, b);
  } // fixedMul

  /**
   * Multiplies by a reciprocal with 20 extra bits: 2^30 / b, then shifts by 20. For 2.0 / 1.0 that
   * is 2048 * 2^20 >> 20 = 2048. b == 0 throws ArithmeticException.
   */
  public static int fixedDiv(int a, int b) {
    if (a < 0) {
      if (b < 0)
        return fixedDiv(-a, -b);
      else
        return -fixedDiv(-a, b);
    } else if (b < 0)
      return -fixedDiv(a, -b);
    else
      return (int) ((long) a * (FIXED_ONE * (1 << (30 - FIXED_BITS)) / b) >> (30 - FIXED_BITS));
  } // fixedDiv


  /***** RANDOM NUMBER LOGIC *****/

  public static long randomSeed;

  // Returns a random number less then upperLimit. when upperLimit is 0, returns 0.
  public static int nextRandomBelow(int upperLimit) {
    // advance LCG state: x = a*x + c (mod 2^48) with the java.util.Random constants.
    final long a = 0x5DEECE66DL;
    final long m = (1L << 48) - 1;
    randomSeed = (a * randomSeed + 0xBL) & m;
    // The top 31 of the 48 state bits, so res is never negative.
    int res = (int) (randomSeed >>> 17);

    // Avoids the ArithmeticException that % 0 would throw.
    if (upperLimit == 0) {
      return 0;
    } else {
      return res % upperLimit;
    }
  } // nextRandomBelow
}
