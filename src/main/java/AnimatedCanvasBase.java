/**
 * Runs the game loop on one background thread. startThread creates that thread once, at minimum
 * priority, and seeds both timing fields with the current time. run then calls tick repeatedly
 * until stopThread clears the shared thread reference. Any other thread running this object only
 * clears bit 0x10000000 of gameState and returns.
 */
public abstract class AnimatedCanvasBase extends SoundPlayer implements Runnable
{
   
   public abstract void tick();
   
   public static int gameState;
   public static long nextTickTime;
   public static long lastUpdateTime;
   public static Thread thread;
   
   public final void startThread()
   {
      if (thread == null)
      {
         thread = new Thread(this);
         thread.setPriority(Thread.MIN_PRIORITY);
         thread.start();
         nextTickTime = System.currentTimeMillis();
         lastUpdateTime = nextTickTime;
      }
   }

   public static void stopThread()
   {
      thread = null;
   }
   
   public void run()
   {
      // A thread started by setGameState is not the loop thread; it only clears the 0x10000000 bit and
      // exits.
      if (Thread.currentThread() == thread)
      {
         do
         {
            tick();
         }
         while (thread != null);
      }
      else
      {
         if ((gameState & 0x10000000) != 0)
         {
            gameState &= ~0x10000000;
         }
      }
   }
}
