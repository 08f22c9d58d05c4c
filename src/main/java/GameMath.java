/**
 * Static helpers for the game: time since the class initialised, inclusive interval and rectangle
 * tests, a per-step share of a remaining amount, millisecond time formatting, binary search over
 * sorted shorts, alignment to 1024-unit blocks and screen scaling. The scaling methods multiply by
 * two ratios built through FixedMath when the class initialises. fixedOne is set last, in the
 * static block, after those field initialisers have run.
 */
public abstract class GameMath {
    
    /**
     * Captured when the class initialises, so elapsedMillis counts from then.
     */
    private static long startTime = System.currentTimeMillis();
    
    public static long elapsedMillis() {

        return System.currentTimeMillis() - startTime;
        
    }
    
    /**
     * True when the closed interval a..b meets rangeA..rangeB, and touching ends count: (0, 5, 5,
     * 9) is true while (0, 4, 5, 9) is false.
     */
    public final static boolean inRange(int a, int b, int rangeA, int rangeB) {
        
        return a <= rangeB && b >= rangeA;
        
    }
    
    /**
     * Edges are inclusive, so a point exactly at rx + rw or ry + rh still counts.
     */
    public static boolean inRect(int px, int py, int rx, int ry, int rw, int rh) {
        
        return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
        
    }
    
    public final static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        
        return inRange(ax, ax + aw, bx, bx + bw) && inRange(ay, ay + ah, by, by + bh);
    }

    public static boolean allCornersInside(int bx, int by, int bw, int bh, int cx, int cy, int cw, int ch)
    {
    	boolean is = false;

    	// The double negation reduces to this: all four corners of rectangle c lie in rectangle b,
    	// edges included.
    	if (
    		!(!inRect(cx, cy, bx, by, bw, bh)
    		  || !inRect(cx + cw, cy, bx, by, bw, bh)
    		  || !inRect(cx, cy + ch, bx, by, bw, bh)
    		  || !inRect(cx + cw, cy + ch, bx, by, bw, bh))
    		)
    		is = true;

    	return is;
    }

    /**
     * Returns 0 when remaining is 0. Otherwise divides remaining by a divisor of at least 1; a
     * nonzero remaining never yields 0. For example, (2, 10, 4, 5) gives a divisor of 3, so 5 / 3 = 1.
     */
    public static int scaledValue(int step, int duration, int elapsed, int remaining) {
        int result = 0;
        
        if(remaining != 0)
        {
        	int divisor;
                
        	if(step != 0) {
            
        		// This is integer division: duration 10, elapsed 4 and step 5 give a divisor of 1.
        		// Once elapsed passes duration, the divisor turns zero or negative, and the check
        		// below forces it to 1.
        		divisor = (duration - elapsed) / step;
        	}
        	else {
            
        		divisor = duration - elapsed;
        	}
            
        	if(divisor <= 0)
        		divisor = 1;
            
        	result = remaining / divisor;
        	result = clampSign(result, remaining);
        }
        
        return result;
    }
    
    /**
     * Turns a result truncated to 0 into plus or minus 1, following the sign of direction.
     */
    private static int clampSign(int value, int direction) {
        
        if(value == 0 && direction != 0) {
            
            if(direction > 0)
            	value = 1;
            else if(direction < 0)
                value = -1;
        }
        
        return value;
    }

    /**
     * The time is in milliseconds. The "hour" field holds whole minutes, and pad adds zero
     * padding, e.g. 75004 with all flags set gives "01:15.004".
     */
    public static String formatTime(int time, boolean hourMinutes, boolean formatSeconds, boolean formatHundredthOfSecond, boolean pad)
    {
        int hour, t, mili;

        // hour holds total minutes and does not wrap at 60, so 3,600,000 ms formats as 60.
        hour =     time / 60000          ;
        t =       (time / 1000) % 60;
        mili = (time % 1000)       ;
        
        StringBuffer sb = new StringBuffer(9);
        
        if(hourMinutes)     
        {
            if(pad && hour < 10) sb.append('0');
            sb.append(hour);
            if(formatSeconds || formatHundredthOfSecond) sb.append(':');
        }
        if(formatSeconds )  
        {
            if(pad && t < 10) sb.append('0');
            sb.append(t);
            if(formatHundredthOfSecond) sb.append('.');
        }
        if(formatHundredthOfSecond)
        {
            // These two checks pad milliseconds to three digits, so 4 becomes 004 and 45 becomes
            // 045.
            if(pad && mili < 100) sb.append('0');
            if(pad && mili < 10 ) sb.append('0');
            sb.append(mili);
        }
        
        return sb.toString();
    }
    
    /**
     * Needs an ascending array. Returns the index of a matching element, which may be any one of
     * several equal keys, or -1; an empty array gives -1 because hi starts at -1.
     */
    public static int binarySearch(short[] a, int key) {
        
        int lo = 0, hi = a.length - 1;
        while (lo <= hi) {
            
            final int mid = (lo + hi) / 2;

            if (key > a[mid]) {
                
                lo = mid + 1;
            } else if (key < a[mid]) {
                
                hi = mid - 1;
            } else {
                
                return mid;
            }
        }
        return -1;  
    }

    public static final int fixedOne;

    public static int alignToBlock(int pos) {
        // A position with any of its low ten bits set is cut down to a multiple of 1024 and then
        // fixedOne is added, so 1500 gives 1024 + fixedOne; exact multiples come back unchanged.
        if((pos & 1023) != 0)
            return (pos & -1024) + fixedOne;
        else
            return pos;
    }

  //
  // SCALING
  //
  private static final int DEFAULT_SCREEN_WIDTH = 240,
                           DEFAULT_BOTTOM_SCREEN_HEIGHT = 300;
  
  /**
   * The width ratio is 240 over 240 and the height ratio is 300 over 320, both built as FixedMath
   * values.
   */
  private static final int mapScaleX = FixedMath.fixedDiv(FixedMath.toFixed(DEFAULT_SCREEN_WIDTH),  FixedMath.toFixed(240));
  private static final int mapScaleY = FixedMath.fixedDiv(FixedMath.toFixed(DEFAULT_BOTTOM_SCREEN_HEIGHT), FixedMath.toFixed(320));

  public static int toScaledX(int f) {
    return FixedMath.fixedMul(FixedMath.toFixed(f), mapScaleX);
  }

  public static int toScaledY(int f) {
    return FixedMath.fixedMul(FixedMath.toFixed(f), mapScaleY);
  }

  public static int toScreenX(int f) {
    return FixedMath.fixedRound(toScaledX(f));
  }

  public static int toScreenY(int f) {
    return FixedMath.fixedRound(toScaledY(f));
  }

  static {
    fixedOne = FixedMath.toFixed(1);
  }
  
}
