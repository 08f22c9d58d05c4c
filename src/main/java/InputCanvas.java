/*
 * Turns key events into per-update key masks and steps the game in fixed 50 ms slices from the
 * loop's tick. keyPressed and keyReleased map a device code through Assets.keyMap, and updateKey
 * gathers the result into pendingKeys and currentKeys. Each due step copies those into pressedKeys
 * and heldKeys and then calls onTick. Bit 0x01 of stateFlags is the pause flag: hideNotify sets
 * it, tick skips all updates while it is set, and showNotify clears it together with every key
 * mask.
 */
import javax.microedition.lcdui.Displayable;

/**
 * Canvas base that runs the fixed 50 ms update loop, tracks key state
 * and pauses when the canvas is hidden.
 */


public abstract class InputCanvas extends AnimatedCanvasBase
{
   
   public MidletApp midlet;
   
   /**
    * Actions pressed since the previous update, as seen by the current onTick.
    */
   public static int pressedKeys;
   /**
    * Actions down at update time, plus any pressed and already released since the previous update.
    */
   public static int heldKeys;
   public static String leftSoftLabel;
   public static String rightSoftLabel;
   /**
    * Starts with the pause bit set, so nothing updates until the first tick that finds the canvas
    * shown calls showNotify.
    */
   public static int stateFlags = 0x01;
   public static int pendingKeys;
   public static int currentKeys;
   public static boolean paused;
   
   public synchronized void onTick()
   {
   }
   
   
   /**
    * A call that would set bit 0x10000000 while it is already set is ignored. Otherwise the bit
    * starts a normal-priority thread on this object, whose run clears the bit again.
    */
   public final void setGameState(int newState)
   {
      if ((gameState & 0x10000000) != 0 && (newState & 0x10000000) != 0)
      {
         return;
      }
      
      gameState = newState;
      
      if ((gameState & 0x10000000) != 0)
      {
         Thread thread = new Thread(this);
         thread.setPriority(Thread.NORM_PRIORITY);
         thread.start();
      }
   }
   
   public static void sleepMillis(int millis)
   {
      try
      {
         // Zero or a negative count yields instead of sleeping; an interruption or any other
         // exception is swallowed.
         if (millis <= 0)
         {
            Thread.yield();
         }
         else
         {
            Thread.sleep(millis);
         }
      }
      catch (Exception e)
      {
      }
   }
   
   public void hideNotify()
   {
      // The pause bit guard makes the sound stop run once per hide, and only when gameState is
      // nonzero. 0x11 also sets bit 0x10, which showNotify leaves set.
      if (gameState != 0x00 && ((stateFlags & 0x01) == 0))
      {
         stateFlags |= 0x11;
         stopAll();
         vibrate(0);
      }
   }
   
   public void showNotify()
   {
      stateFlags &= ~0x01;
      // Clearing the masks keeps a key that was held while hidden from reading as still held after
      // resume.
      resetKeys();
   }
   
   public static void resetKeys()
   {
      pressedKeys = 0;
      heldKeys = 0;
      currentKeys = 0;
      pendingKeys = 0;
   }
   
   public final void quit()
   {
      // Clearing the thread first lets the loop in run end after its current tick.
      stopThread();
      midlet.destroyApp(true);
      midlet.notifyDestroyed();
   }
   
   public final void tick()
   {
      if (isShown() == false)
      {
         hideNotify();
      }
      else
      {
         if ((stateFlags & 0x01) == 0)
         {
            int ticks;
            long time = System.currentTimeMillis();
            long timeDiff = time - lastUpdateTime;
            // Each pass spends one 50 ms step, and only the first step in a call runs an update; a
            // second due step moves nextTickTime to now and drops the backlog. With lastUpdateTime
            // and nextTickTime at 1000 and time 1120: step 50 runs an update (both become 1050, 70
            // left), the next step of 50 is also due, so nextTickTime becomes 1120 and the loop
            // ends.
            for (ticks = 0; timeDiff > 0L;)
            {
               long tickDiff;
               if (timeDiff >= (tickDiff = ((nextTickTime + 50) - lastUpdateTime)))
               {
                  if (++ticks > 1)
                  {
                     nextTickTime = time;
                     timeDiff = 0L;
                  }
                  else
                  {
                     {
                        // A key pressed and released between updates is still seen, because
                        // pendingKeys collects presses until the next update; the lock keeps a press
                        // from landing between its read and its clearing.
                        synchronized (InputCanvas.class)
                        {
                           pressedKeys = pendingKeys;
                           heldKeys = currentKeys | pendingKeys;
                           pendingKeys = 0;
                        }
                        onTick();
                     }
                     nextTickTime += 50;
                     lastUpdateTime += tickDiff;
                     timeDiff -= tickDiff;
                  }
               }
               else
               {
                  // Less than a whole step has passed; the rest is kept toward the next call.
                  timeDiff = 0L;
               }
            }
            
            // The next call measures from now, while nextTickTime keeps the 50 ms grid. After an
            // update at 1050, a call at 1070 leaves a step of only 30 for the next call at 1100.
            lastUpdateTime = time;
            
            if ((lastVibrateEnd != 0L) && (lastVibrateEnd < time))
            {
               vibrate(0);
            }
            
            // While gameState is 0, flushFrame is skipped.
            if (gameState != 0x00)
            {
               flushFrame();
            }
         }
         else if (isShown() == true)
         {
            showNotify();
         }
      }
      
      // run calls tick back to back, so this short sleep is the only pause between calls.
      sleepMillis(5);
   }
   
   /**
    * keyMap is a flat list of pairs, device code then action mask, and the first match wins. With
    * no map or no match it returns -1, which updateKey ignores.
    */
   public static int mapKey(int key)
   {
      if (Assets.keyMap != null)
      {
         for (int i = 0; i < Assets.keyMap.length; i += 2)
         {
            if (key == Assets.keyMap[i])
            {
               return Assets.keyMap[i + 1];
            }
         }
      }
      return -1;
   }
   
   public void showMessage(String message, int style)
   {
   }
   
   public void pointerPressed(int x, int y)
   {
   }
   
   public void pointerReleased(int x, int y)
   {
   }
   
   public void pointerDragged(int x, int y)
   {
   }
   
        
        public final void updateKey(int inputActionMask, boolean pressed)
        {                                                      
                if (inputActionMask != -1)
                {
                        // Action 0x2000 is never recorded: a press pauses through hideNotify and
                        // its release does nothing.
                        if (inputActionMask == 0x2000)
                        {                                    
                                if (pressed)
                                {
                                        hideNotify();
                                }
                                
                                return;
                        }                                   
                        
                        if (pressed)
                        {
                                // A soft-key action counts only while its soft label is set.
                                if (((inputActionMask & 0x02000000) != 0 && leftSoftLabel == null) || ((inputActionMask & 0x01000000) != 0 && rightSoftLabel == null))
                                {
                                        return;
                                }
                                
                                synchronized (InputCanvas.class)
                                {
                                        pendingKeys |= inputActionMask;
                                        currentKeys |= inputActionMask;
                                }
                        }
                        else
                        {
                                // A release clears only currentKeys, so pendingKeys still reports
                                // a short press at the next update.
                                currentKeys &= ~inputActionMask;
                        }
                }
        }
   
   
   public void keyPressed(int keyCode)
   {
      updateKey(mapKey(keyCode), true);
   }
   
   public void keyReleased(int keyCode)
   {
      updateKey(mapKey(keyCode), false);
   }
   
}
