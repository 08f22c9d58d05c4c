/**
* Drives a timed three-stage sequence and a sine-based wave offset.
*/

public class WaveScheduler extends ScreenRenderer
{
   /**
    * While true, scrollMarquee decrements marqueeX toward its limit; while false it counts back up
    * to 0.
    */
   public static boolean rising = true;
   private static int[] sineTable;
   private static int elapsed = 0;
   /**
    * leftIndex and rightIndex are the slots in MenuState.waveValues that updateWave writes.
    */
   private static int leftIndex = 0;
   private static int rightIndex = 1;
   /**
    * Stage lengths in the time units passed to tick.
    */
   private static final int[] stageDurations =
   {
      150, 200, 200
   };
   private static int mode = 0;
   private static int stage = 0;  
   private static int stageLength = 0;
   private static int stageElapsed = 0;  
   private static boolean hadLeft = false;
   private static boolean hadRight = false;
   private static int pressedKey;
   public static int offsetA = 0;
   public static int offsetB = 0;
   public static int offsetC = 0;
   public static int[] offsets = { 0, 0, 0, 0, 0, 0};
   /**
    * The stage whose handler tick still has to run, or 0 for none.
    */
   private static int pendingStage = 0;


   public static void setMode(int mode, int subMode)
   {
      MenuState.active = true;
      MenuState.running = true;

      // associate params with mode
      WaveScheduler.mode = mode;
      // For mode 1, shows the alternate mask chosen by the key last stored through setPressedKey.
      switch (WaveScheduler.mode)
      {
         case 1:
            showKeyPress();
            break;
      }

      switch (subMode)
      {
         case 0:
         case 2:
         case 3:

            // Any subMode not listed here leaves the stage timers as they were.
            stage = 0;
            stageLength = stageDurations[0];
            stageElapsed = 0;
            break;

         case 1:
            stage = 1;
            stageLength = stageDurations[1];
            stageElapsed = stageLength;

            clearKeyPress();
            // stageElapsed already equals the length, so tick(0) moves straight to stage 2 and, in
            // mode 1, runs its handler at once.
            tick(0);
            return;
      }
   }
   
   
   /**
    * The timers, the wave and the marquee advance in every mode. Stages advance only while mode is
    * nonzero.
    */
   public static void tick(int amount)
   {
      stageElapsed += amount;
      elapsed += amount;
      updateWave();
      scrollMarquee();

      if (mode == 0)
      {
         return;
      }

      advanceStage(amount);

      // Trigger any state-specific handlers
      if (pendingStage != 0)
      {
         runPendingStage();
      }
   }
   
   
   private static void advanceStage(int amount)
   {
      if (stageElapsed < stageLength)
      {
         return;
      }
      
      // The tick that first reaches the end is trimmed to it exactly, and the stage changes on a
      // later tick. With length 150, 140 elapsed and amount 20: 160 is cut back by 10 to 150, and
      // the next tick of 20 advances.
      if (stageElapsed - amount < stageLength)
      {
         // How far past the end of the stage we went
         int excess = stageElapsed - stageLength;

         // Rewind the timers back to the end of the stage
         stageElapsed -= excess;
         elapsed -= excess;
         return;
      }

      // Progress to the next stage      
      if (stage == 0)
      {
         stage = 1;
         pendingStage = 1;
      }
      else if (stage == 1)
      {
         stage = 2;
         pendingStage = 2;
      }
      else if (stage == 2)
      {
         // reset leaves stage at 2; the next setMode sets it again.
         reset();
         MenuState.running = false;
         return;
      }
      
      // Reached only after stages 0 and 1.
      stageElapsed = 0;
      stageLength = stageDurations[stage];
   }


   /**
   * Trigger any state-specific handlers
   */
   private static void runPendingStage()
   {
      switch (mode)
      {
         case 1:
            runStage(pendingStage);
            break;
      }
      // Cleared in every mode, so each transition's handler runs at most once.
      pendingStage = 0;
   }
   
   
   /**
    * Keeps elapsed and the offsets array. setOffsets zeroes offsetA to offsetC and
    * MenuState.baseX.
    */
   public static void reset()
   {
      mode = 0;
      stageElapsed = 0;
      stageLength = 0;
      pressedKey = 0;
      setOffsets(0, 0, 0, 0, 0);

      hadLeft = false;
      hadRight = false;
   }

      
   private static void clearOffsets()
   {
      // Zeroing elapsed also restarts the wave at phase 0.
      elapsed = 0;
      for (int i = 0; i < offsets.length; i++)
      {
         offsets[i] = 0;
      }
         
      for (int i = 0; i < MenuState.counters.length; i++)
      {
         MenuState.counters[i] = 0;
      }
   }                                                       


   public static void buildSineTable(int amplitude)
   {
      final int count = 21;
      // 42 entries: index 0 is zero, 1..21 rise to the amplitude, 22..41 mirror back down.
      // buildSineTable must run before the first call to updateWave.
      sineTable = new int[count * 2];
      sineTable[0] = 0;
      // Rising quarter of the period
      for (int i = 1; i <= count; i++)
      {
         // With amplitude 10, entry 1 is 10*sin(pi/42) = 0.75, rounded to 1, and entry 21 is 10.
         sineTable[i] = (int)(amplitude * Math.sin(Math.PI / 2 * (float) i / count) + 0.5);
      }

      // Mirror it for the falling quarter
      for (int i = 0; i < count - 1; i++)
      {
         sineTable[count + 1 + i] = sineTable[count - 1 - i];
      }
   }


   private static void updateWave()
   {
      // One sine period spans 3000 time units over 84 positions. The first half reads the table
      // and the second half negates it. Elapsed 750 gives position 21 (peak), 1500 gives 42 (zero)
      // and 2250 gives 63 (trough).
      final int count = 2 * sineTable.length;
      int position = (elapsed % 3000) * count / 3000;
      if (position >= count)
      {
         position -= count;
      }
      
      int labelL;
      if ((position * 2) >= count)
      {
         labelL = -sineTable[position - count / 2];
      }
      else
      {
         labelL = sineTable[position];
      }
      // Scales by -1.42 in integer math: labelL 10 gives -14200/1000 = -14.
      int value3 = -labelL * 1420 / 1000;
      MenuState.waveValues[leftIndex] = labelL;
      MenuState.waveValues[rightIndex] = value3;
   }


   public static void scrollMarquee()
   {
      // marqueeX moves between 0 and focusedClipWidth - focusedWidth minus a tenth of
      // focusedWidth. Width 200 and clip 120 give a lower bound of -100.
      final int offsetLimit = -GuiItems.focusedWidth * 10 / 100;
      
      if (rising)
      {
         // Moves marqueeX one pixel per call between 0 and the upper limit. The equality tests need
         // marqueeX to land on those exact values, so it must only ever change by one.
         if (MenuState.marqueeX == -GuiItems.focusedWidth + GuiItems.focusedClipWidth + offsetLimit)
         {
            rising = false;
         }
         else
         {
            // Assigning the pre-decrement back changes marqueeX by exactly one.
            MenuState.marqueeX = --MenuState.marqueeX;
         }
      }
      else
      {
         if (MenuState.marqueeX == 0)
         {
            rising = true;
         }
         else
         {
            MenuState.marqueeX = ++MenuState.marqueeX;
         }
      }
   }
   
   
   private static void showKeyPress()
   {
      // Keys 1 and 2 show alternate mask 1, key 3 shows mask 2, and any other key changes nothing.
      switch(pressedKey)
      {
         case 1:
         case 2:
            GuiItems.setAltMask(1);
            break;
         case 3:
            GuiItems.setAltMask(2);
            break;
      }
   }
   
   
   private static void clearKeyPress()
   {
      GuiItems.clearAltMask(1);
      GuiItems.clearAltMask(2);
   }

   
   private static void setOffsets(int baseX, int extra, int valueA, int valueB, int valueC)
   {
      MenuState.baseX = baseX;

      offsetA = valueA;
      offsetB = valueB;
      offsetC = valueC;
   }
   

   /**
    * Bit 1 adds offsetC to y. Then 2 adds offsetB, or else 4 adds offsetA. 8 adds baseX to x, or
    * else 16 subtracts it. The lowest set bit from 64 to 2048 adds one of offsets[0..5]. Flags 139
    * (1|2|8|128) give y+offsetC+offsetB and x+baseX+offsets[1].
    */
   public static final int[] computeOffsets(int x, int y, int flags)
   {
      // Adjust based on offset-specific flags
      if ((flags & 1) != 0) 
      {
         y += WaveScheduler.offsetC;
      }
      if ((flags & 2) != 0) 
      {
         y += WaveScheduler.offsetB;
      }
      else if ((flags & 4) != 0)
      {
         y += WaveScheduler.offsetA;
      }
      
      if ((flags & 8) != 0)
      {
         x += MenuState.baseX;
      }
      else if ((flags & 16) != 0)
      {
         x -= MenuState.baseX;
      } 
      if ((flags & 64) != 0)
      {
         x += WaveScheduler.offsets[0];
      }
      else if ((flags & 128) != 0)
      {
         x += WaveScheduler.offsets[1];
      }
      else if ((flags & 256) != 0)
      {
         x += WaveScheduler.offsets[2];
      }
      else if ((flags & 512) != 0)
      {
         x += WaveScheduler.offsets[3];
      }
      else if ((flags & 1024) != 0)
      {
         x += WaveScheduler.offsets[4];
      }
      else if ((flags & 2048) != 0)
      {
         x += WaveScheduler.offsets[5];
      }
      
      return new int[] { x,
            y};
   }


   public static final boolean hadLeftKey()
   {
      return hadLeft;
   }


   public static final boolean hadRightKey()
   {
      return hadRight;
   }
   
   
   public static final void setPressedKey(int key)
   {
      WaveScheduler.pressedKey = key;
   }
   

   public static final boolean isActive()
   {
      return (mode != 0);
   }


   private static void runStage(int stage)
   {
      switch (stage)
      {
         case 1:
            clearKeyPress();
            break;

         case 2:
            // Takes the cursor's left and right state before the action runs. hadLeftKey and
            // hadRightKey report it until reset clears it.
            hadLeft = Cursor.hasLeft();
            hadRight = Cursor.hasRight();
            StateUpdater.runAction();
            clearOffsets();
            MenuState.active = false;
            break;
      }
   }
   
   
}
