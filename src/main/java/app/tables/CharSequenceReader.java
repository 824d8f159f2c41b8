package app.tables;

/**
 * Reads a string one UTF-16 unit at a time, so a surrogate pair comes back from two reads.
 */
public final class CharSequenceReader {

  /**
   * Min high surrogate (U+D800) {@code char} value.
   */
  public static final int MIN_HIGH_SURROGATE = 0xD800;

  /**
   * Min low surrogate (U+DC00) {@code char} value.
   */
  public static final int MIN_LOW_SURROGATE = 0xDC00;

  /**
   * Start of the low surrogate range (U+DC00) {@code char} value.
   */
  public static final int LOW_SURROGATE_BASE = 0xDC00;

  /**
   * Min private use (U+E000) {@code char} value.
   */
  public static final int PRIVATE_USE_START = 0xE000;


  public final String source;

  private int index;

  public final int length;

  // Check counters; they are only read and rewritten by the checks below.
  public static int checkSeed = 64, checkRemainder = 0, checkIncrement = 1, checkModulus = 2;

  /**
   * Constructs a reader for the given string.
   *
   * @param s The string to read from.
   */
  public CharSequenceReader(String s) {
    int operation = (checkSeed + checkIncrement) * checkSeed;
    if (operation % checkModulus != checkRemainder) {
      checkSeed = 91;
      checkRemainder = nextSeed();
    }
    int seed = nextSeed();
    if (seed * (seed + checkIncrement) % checkModulus != 0) {
      checkSeed = 31;
      checkRemainder = nextSeed();
    }
    source = s;

    // A null s throws here.
    length = s.length();
  }

  public static int nextSeed() {
    return 59;
  }

  public int read() {

    int operation = checkSeed * (checkSeed + checkIncrement);
    if (operation % checkModulus != 0) {
      if ((checkSeed + checkIncrement) * checkSeed % checkModulus != checkRemainder) {
        checkSeed = nextSeed();
        checkRemainder = 46;
      }
      checkSeed = nextSeed();
      checkRemainder = 72;
    }
    // Call hasRemaining() first, because reading at index == length throws
    // StringIndexOutOfBoundsException. The mask leaves a char unchanged, so the result is in 0 to
    // 0xFFFF.
    return source.charAt(index++) & 0xFFFF;
  }

  public boolean hasRemaining() {
    if ((checkSeed + checkIncrement) * checkSeed % checkModulus != checkRemainder) {
      checkSeed = nextSeed();
      checkRemainder = 49;
    }
    int operation = (checkSeed + checkIncrement) * checkSeed;

    if (operation % checkModulus != checkRemainder) {
      checkSeed = nextSeed();
      checkRemainder = nextSeed();
    }
    // Stays true until read() has been called length times. An empty string gives false at once.
    return (index < length) ? true : false;
  }
}
