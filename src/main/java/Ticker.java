/**
 * Moves a looping position by rate-scaled steps, and configure must come first to set the period,
 * the rate, the remaining budget and a frame length of period / 24. Each advance gets a step from
 * GameMath.scaledValue using dt, the rate, the time since the last wrap and the remaining budget.
 * Once the budget runs out it is refilled and wrapped is set. position is reduced modulo period
 * only after it exceeds period.
 */
public final class Ticker
{
    private static int position;
    private static int remaining;
    private static int offset;
    private static int step;
    private static int rate;
    private static int period;
    private static int frameLength;
    private static boolean wrapped;

    public static void configure(int maxTime, int speed)
    {
        Ticker.period = maxTime;
        Ticker.rate = speed;
        remaining = Ticker.period;
        frameLength = Ticker.period / 24;
    }

    public static int getPosition()
    {
        return position;
    }

    public static int getFrameLength()
    {
        return frameLength;
    }

    public static int getStep()
    {
        return step;
    }

    public static void advance(int dt)
    {
        step = GameMath.scaledValue(dt, rate, offset, remaining);
        offset += dt;
        remaining -= step;

        if(remaining <= 0)
        {
            remaining = period;
            offset = 0;
            wrapped = true;
        } else
        {
            wrapped = false;
        }

        position += step;

        if(position > period)
            position %= period;
    }
}
