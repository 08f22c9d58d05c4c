/*
 * Holds up to 128 actors that share a start position, a duration, three briefing ids and one
 * cover, and runs a small state machine over them. setState applies a state at once when forced or
 * when canChangeState allows it, and otherwise queues it. advance applies any queued state once
 * the cover stops moving, counts down the timer shared by all units, and advances actors while the
 * unit is moving or awaiting input. onActorDone counts finished actors and forces MOVING when that
 * count reaches the number added. allocActors must run before anything touches actors.
 */
import javax.microedition.lcdui.Graphics;

public final class Unit {
    /**
     * Shared by every unit: setTimer loads 500 to run or -500 to stop, and only a positive value
     * counts down in advance.
     */
    private static int timer = 0;
    
    private boolean busy = false;

    public int duration = -1, moveBriefing = -1, inputBriefing = -1, timerBriefing = -1;
    public int rank = -1, baseX = -1, baseY = -1, offsetX = -1, offsetY = -1;
    public int sizeX = FixedMath.toFixed(9), sizeY = FixedMath.toFixed(9);

    public Cover cover;

    /**
     * addedCount counts actors accepted by addActor and doneCount counts calls to onActorDone;
     * entering IDLE resets only doneCount.
     */
    private int addedCount, doneCount;

    public Actor[] actors = null;

    public boolean active = false;

    public byte state = -1;

    /**
     * Holds a single refused state, and a later refusal overwrites it.
     */
    private boolean hasQueued;
    private byte queuedState;
    
    public Unit(int x, int y, int r, int t) {
        baseX = FixedMath.toFixed(x);
        baseY = FixedMath.toFixed(y);
        rank = r;
        duration = t;
    }
    
    public final void allocActors() 
    {
        // Must be called before addActor, findActor or any loop over actors; until then actors is
        // null.
        actors = new Actor[128];
    }
    
    public final void setBriefings(int onMove, int onInput, int onTimer) 
    {
        moveBriefing = onMove;
        
        inputBriefing = onInput;
        
        timerBriefing = onTimer;
    }
    
    public final void setActorModes(int mode) 
    {
        int length = actors.length;
        Actor actor = null;
        
        for (int i = 0; i < length; i++) 
        {
            if ((actor = actors[i]) != null)
                actor.setMode(mode);
        }
    }
    
    /**
     * Takes the first empty slot and sets the actor's owner. When all 128 slots are full, the
     * actor is not stored, not owned and not counted.
     */
    public final void addActor(Actor actor) 
    {
        int unitsLen = actors.length;
        
        for (int i = 0; i < unitsLen; i++) 
        {
            if (actors[i] == null) 
            {
                actors[i] = actor;       
                actor.owner = this;
                addedCount++;
                return;
            } 
        } 
    }
    
    public final void onActorDone() 
    {
        doneCount++;
        
        if (allDone())
            setState(UNIT_MOVING, true);
    }
    
    public final void broadcast(Actor p)
    {
        int key = p.id;
        for (int i = 0; i < actors.length; i++) 
        {
            if(actors[i] != null)
                actors[i].onBroadcast(key);
        }
    }
    
    /**
     * This compares counts only, so calling onActorDone twice for one actor can trigger MOVING
     * early.
     */
    private boolean allDone() 
    {    
        if(this.doneCount == this.addedCount)
           return true;
        else
      	 return false;
    }
    
    public final int getWorldX() 
    {
        return baseX + offsetX;
    }


    public final int getWorldY()
    {
        return baseY + offsetY;
    }
    
   public final Actor findActor(int id) 
   {
        for (int i = 0; i < actors.length; i++) 
        {
            if (actors[i] != null && actors[i].id == id) 
                return actors[i];
        }
        
        return null;
    }
    
    public final boolean setState(byte s, boolean force) 
    {
        boolean ok = true;
        
        // force skips canChangeState. A refused state is queued for flushQueued, and the call
        // returns false.
        if(!force) 
            ok = canChangeState();
            
        if(ok) 
        {
            state = s;
           applyState();
        } 
        else 
        {
            hasQueued = true;
            queuedState = s;
        }
        
        return ok;
    }
    
    private boolean flushQueued()
    {
        if (this.hasQueued) {
            this.setState(this.queuedState, true);
            this.hasQueued = false;
            return true;
        } 
        else {
            return false;
        }
    }
    
    private void applyState() {
        switch (state) 
        {
        case UNIT_INIT:         
            return;
        // Resetting doneCount here starts a fresh completion count for the next run of actors.
        case UNIT_IDLE: 
            doneCount = 0;
            resetActors();
            return;
        // Entering MOVING sets every actor to mode 4, unpauses, starts a level cooldown of 500,
        // restarts the shared timer at 500 and calls filterScenery(false).
        case UNIT_MOVING:
            GameScene.setPaused(false);
            for (int i = 0; i < actors.length; i++) {
                Actor actor;
                if ((actor = actors[i])!=null) 
                    actor.setMode(4);
            }
            GameScene.enterLevelCooldown(500);
            Unit.setTimer(false);
            GameScene.getStageScene().filterScenery(false);
            break;
        case UNIT_INPUT: 
            // In story mode the input briefing is shown and its id is then set to -1.
            if (!GameData.isArcade())
            {
                MapScreen.showBriefing(this.inputBriefing);
                this.inputBriefing = -1;
            }
            GameScene.syncCover(true);
        }
    }
    
    /**
     * Only MOVING can refuse a change, and only in story mode with moveBriefing set.
     */
    private boolean canChangeState() 
    {
        boolean ok = true;
        switch (state) 
        {
        // Nothing here clears moveBriefing. So while it is set in story mode, every unforced
        // change out of MOVING shows it again and is refused.
        case UNIT_MOVING:
            if (!GameData.isArcade() && moveBriefing != -1) 
            {
                MapScreen.showBriefing(this.moveBriefing);
                ok = false;
            }
            break;
        }
        
        return ok;
    }
    
   /**
    * The timer is static, so every Unit shares one countdown. The tick sound plays once when it
    * crosses zero.
    */
   public final void advance(int dt) {
        if(!GameScene.isCoverMoving())
            this.flushQueued();
        
        // From 500 with dt 200, the timer reads 300, then 100, then -100, and the timer briefing
        // shows on that last call only.
        if (timer > 0) {
            timer -= dt;
            if (timer <= 0 && !GameData.isArcade()) 
                MapScreen.showBriefing(this.timerBriefing);
        }
        
        this.busy = false;
        
        // WAITING marks the unit busy without advancing its actors, and all other states leave
        // busy false.
        switch (state) {
        case UNIT_MOVING:
        	case UNIT_INPUT:
            this.busy = true;
            this.advanceActors(dt);
            break;
        case UNIT_WAITING:
            this.busy = true;
        }
        
        if (busy && GameScene.noInput() == 9) {
            GameScene.setState(1);
            StateUpdater.openPauseMenu();
        }
    }
    
    public static boolean isTimerActive() 
    {    
        if(timer >  0)
            return true;
        else 
            return false;
    }
    
   public final boolean isWaiting() 
   {
        return state == UNIT_WAITING || state == UNIT_INPUT;
    }
    
    public static void setTimer(boolean stopped) {
        if (stopped) {
            // A negative value reads as inactive in isTimerActive and is not counted down.
            timer = -500;
        }
        else {
            timer = 500;
        }
    }
    
    public final void drawMarker(Graphics gfx) {
        gfx.setColor(0xFF0000);
        // The unit's position relative to the camera is multiplied by 24 before fixedRound. The
        // four crosses sit at the corners of a 72-unit square offset 72 from that point, each arm
        // reaching 20 either way.
        int x = FixedMath.fixedRound((this.baseX + this.offsetX - Viewport.getCameraX()) * 24);
        int y = FixedMath.fixedRound((this.baseY + this.offsetY - Viewport.getCameraY()) * 24);
        gfx.drawLine(x + 72 - 20, y + 72, x + 72 + 20, y + 72);
        gfx.drawLine(x + 72, y + 72 - 20, x + 72, y + 72 + 20);
        gfx.drawLine(x + 144 - 20, y + 72, x + 144 + 20, y + 72);
        gfx.drawLine(x + 144, y + 72 - 20, x + 144, y + 72 + 20);
        gfx.drawLine(x + 72 - 20, y + 144, x + 72 + 20, y + 144);
        gfx.drawLine(x + 72, y + 144 - 20, x + 72, y + 144 + 20);
        gfx.drawLine(x + 144 - 20, y + 144, x + 144 + 20, y + 144);
        gfx.drawLine(x + 144, y + 144 - 20, x + 144, y + 144 + 20);
    }
    
    public final boolean allClear(boolean criteria) {
        Actor actor = null;
        for(int i = 0; i < this.actors.length; i++) {
            
            if((actor = this.actors[i]) != null) {
                
                // With criteria true, actors reporting isDone are skipped; otherwise every actor
                // is checked.
                if(!criteria || !actor.isDone()) {
                    
                    // Type 20 actors must be in state 27, and other actors must be inactive or in
                    // state 19.
                    if(actor.getType() == 20 && actor.state != 27)
                        return false;
                    
                    if(actor.getType() != 20 && actor.isActive() && actor.state != 19)
                        return false;
                }
            }
        }
        
        return true;
    }
    
   private void advanceActors(int dt) {
        for(int i = 0; i < this.actors.length; i++) {
            
            if(this.actors[i] != null)
                this.actors[i].advanceBy(dt);
        }
    }
    
    private void resetActors() {
        for(int i = 0; i < this.actors.length; i++) {
            
            if(this.actors[i] != null)
                this.actors[i].resetState();
        }
    }

    /**
     * state starts at -1, which is UNIT_INIT. applyState has no case for WAITING, so entering it
     * only stores the value.
     */
    final static byte UNIT_IDLE   = 2;
    final static byte UNIT_MOVING  = 3;
    final static byte UNIT_WAITING  = 5;
    final static byte UNIT_INPUT  = 7;
    final static byte UNIT_INIT = -1;
}
