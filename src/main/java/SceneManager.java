public final class SceneManager{
   
    public int countdown;
    public Unit activeUnit;
    private Unit[] units;
 
    
    private int currentIndex;
    private NodeStack cells;
    private boolean ending;
    private int endTimer;
    
    public  boolean pendingAdvance;
 
    
    private boolean waitingForClear;
   
    public int spawnCount;

    public SceneManager() {
        this.currentIndex = -1;
        this.activeUnit = null;
        this.countdown = 0;
        this.cells = null;
        this.ending = false;
        this.endTimer = 0;
        this.pendingAdvance = false;
        this.waitingForClear = false;
        this.spawnCount=0;
        
        Console.getInstance().logWithMask("SceneManager.SceneManager() !!!",1024);
    }

    /**
     * Order matters: reset() nulls units and cells, so both must be rebuilt after it and before
     * allocateCells() uses the cell stacks.
     */
    public final void initialize(int count) {
        this.ending = false;
        this.reset();
        this.units = new Unit[count];
      
        this.cells = new NodeStack();
        this.cells.allocate();
       
this.allocateCells();
         
     Viewport.setListener(this);
    }
    public final void release() {
        this.activeUnit = null;
        this.units = null;
        this.cells = null;
    }

	 /**
	  * Runs once per ending; the ending flag keeps a second call from restarting the 3000 ms delay
	  * or pausing again.
	  */
	 private void startEnding() {
        if (!this.ending) {
           this.ending = true;
            this.endTimer = 3000;
            GameScene.setPaused(true);
        }

    }

    /**
     * Allocates stacks 0 to 9: 0 to 8 are the board cells and 9 is scratch space for leaveCell
     * and shootThrough.
     */
    private void allocateCells() {
        this.cells.allocateStack(7);
        this.cells.allocateStack(6);
        this.cells.allocateStack(8);
        this.cells.allocateStack(4);
        this.cells.allocateStack(3);
        this.cells.allocateStack(5);
        this.cells.allocateStack(1);
        this.cells.allocateStack(0);
        this.cells.allocateStack(2);
        this.cells.allocateStack(9);
    }
    
    /**
     * Clears the same ten stacks that allocateCells allocates, including scratch stack 9.
     */
    private void clearCells() {
        this.cells.clearStack(7);
        this.cells.clearStack(6);
        this.cells.clearStack(8);
        this.cells.clearStack(4);
        this.cells.clearStack(3);
        this.cells.clearStack(5);
        this.cells.clearStack(1);
        this.cells.clearStack(0);
        this.cells.clearStack(2);
        this.cells.clearStack(9);
    }

    public final boolean isInCell(int cell, Actor actor) {
        return this.cells.contains(actor, cell);
    }

    public final boolean addUnit(Unit unit) {
        for(int i = 0; i < this.units.length; ++i) {
            if (this.units[i] == null) {
                this.units[i] = unit;
                return true;
            }
        }

        return false;
    }
    
    public final void enterCell(Actor actor, int cell, boolean sort) {
    	
        this.cells.push(cell, actor);
        if(sort)
        this.cells.sortStack(cell);
    }
    public final  void resortCells(Actor actor) {
    // Only cells 0 to 8 are searched, so scratch stack 9 is never re-sorted here.
    for(int i = 0; i < 9; ++i) {
        if (this.cells.contains(actor, i)) {
            this.cells.sortStack(i);
        }
    }

}
    public final void leaveCells(Actor actor,boolean fixedPos) {
        // Scratch stack 9 is skipped because leaveCell uses it for its own work.
        for(int i = 0; i < 9; ++i) {
            if (this.cells.contains(actor, i)) {
                this.leaveCell(actor, i,fixedPos);
            }
        }
    }
    /**
     * The actor must be in this cell's stack; the dig-out loop pops until it reaches the actor.
     * Actors above it keep their order after the removal.
     */
    public final void leaveCell(Actor actor, int cell,boolean fixedPos) {
        if (actor == this.cells.peek(cell)) {
            this.cells.pop(cell);
            // Taking the top element leaves the stack ordered, so no sort follows.
            fixedPos=false;
        } else {
            // stack 9 is used as scratch space while digging the actor out
            this.cells.clearStack(9);
            while(actor != this.cells.peek(cell)) {
                this.cells.push(9, this.cells.pop(cell));
            }

            this.cells.pop(cell);
            while(!this.cells.isEmpty(9)) {
                this.cells.push(cell, this.cells.pop(9));
            }
        }

        if(fixedPos)
        this.cells.sortStack(cell);
    }

    
    private void reset() {        
        
        this.units = null;
        this.activeUnit = null;
        this.cells = null;
        this.ending = false;
        System.gc();
    }

    /**
     * Countdown only runs while the active unit is in state 3. When it reaches zero with units
     * left, a life is lost. If lives remain, the timer is refilled and this frame
     * stops.
     */
    public final void update(int dt) {
        this.activeUnit.advance(dt);
        if (this.pendingAdvance) {
        	this.pendingAdvance = false;
        	
            if (this.activeUnit.allClear(false) && !this.ending) {
                this.startEnding();
            } else if (this.activeUnit.allClear(true)) {
            	this.activeUnit.setActorModes(6);
            }
        }
        
    // An advance deferred by checkEnd happens only once the player is out of cover and the cover has stopped moving.
    if (!GameScene.isInCover()&&!GameScene.isCoverMoving()) {
            this.resumeAfterPause();
        }

        if (this.ending) {
            this.endTimer -= dt;
            if (this.endTimer <= 0) {
                this.checkEnd();
            }
        } else {
            
            if (this.activeUnit.state == Unit.UNIT_MOVING) {
                this.countdown -= dt;
            }

            if (this.countdown <= 0) {
                if (!this.activeUnit.allClear(false)) {
                    GameScene.onLifeLost();
                    if (GameData.getLives() > 0) {
                        this.syncTimer();
                        return;
                    }
                } else {
                   this.startEnding();
                }
            }
        }

        
    }

    /**
     * If no unit has this rank, currentIndex becomes -1 and activeUnit keeps its old value.
     */
    public final void selectUnit(int rank) {
        for(int i = 0; i < this.units.length; ++i) {
            if (this.units[i].rank == rank) {
                 this.activeUnit = this.units[i];
                this.currentIndex = i;
                this.syncTimer();
                if (GameScene.getStartUnit() != 1) {
                    this.updateView(true);
                } else {
                    this.updateView(false);
                }

                return;
            }
        }

        this.currentIndex = -1;
    }

    public final Unit findUnit(int rank) {
        for(int i = 0; i < this.units.length; ++i) {
            if (this.units[i] != null && this.units[i].rank == rank) {
                return this.units[i];
            }
        }

        return null;
    }

public final void updateView(boolean immediate) {
    
    Viewport.lockOnUnit(this.activeUnit, immediate);

    }
   /**
    * Relies on ranks of neighbouring units differing by one.
    */
   private Unit previousUnit() {
       if (this.currentIndex == 0) 
           return null;
        else {
            return findUnit(activeUnit.rank-1);
        }
    }
 /**
  * If the unit does not settle at once, or the player is in cover or the cover is moving, the
  * advance is deferred through waitingForClear to resumeAfterPause.
  */
 private void checkEnd() {
    
        if (!this.waitingForClear) {
           if (this.activeUnit.setState((byte)6, false) && !GameScene.isInCover()&&!GameScene.isCoverMoving()) {
                this.advanceStage();
            }else{
            this.waitingForClear = true;  
            if(GameScene.isInCover())
            GameScene.toggleCover();
            }

        }

    }

   
private void advanceStage() {
        this.ending=false;
        this.currentIndex++;
        // Time used is the full timer minus what remains; for example, duration 60000 with countdown
        // 15000 records 45000.
        int elapsed = this.activeUnit.duration - this.countdown;
        GameData.addTime(elapsed, this.activeUnit.duration);
                // Past the last unit, the whole stage is finished and the switch chooses what
                // follows.
                if(this.currentIndex>this.units.length-1){
                switch(GameData.getStagePlusOne()){
                case 1:
                case 2: 
                case 3:
                case 5:   
                case 6:   
                case 7:   
                case 9: 
                case 10:    
                case 11:  
                    break;
                case 4:
                case 8:
                    GameData.setLives(3);
                    break;
                // Final stage: progress is reset to stage 1, phase 1, mode 1, and the game leaves
                // through state 2.
                case 12:
                    GameData.updateScore();
                    GameData.showStatistics();
                    GameData.finishGame();    
                     GameData.setStage((byte) 1);
                    GameData.setPhase((byte) 1);
                   GameData.setMode((byte) 1);
                   GameScene.setStartUnit(1);
                    GameData.refillAmmo();
                    GameData.clearSaved();
                    GameData.saveAll();
                    GameScene.setState(2);
                    return;
                default:
                    return;
                }
               if(GameData.getStagePlusOne()!=3 && GameData.getStagePlusOne()!=7)
                GameData.showStatistics();
        if(!GameData.isArcade())   {
            GameData.setLives(3);}
            GameData.updateScore();
            // The statistics were built before the stage was banked: their rank icons now.
            StateUpdater.refreshRankIcons();
           // For stages 1, 5 and 9, setStage runs here and again just below.
           switch(GameData.getStagePlusOne()){
                 case 1:
                 case 5:
                case 9: GameData.setStage((byte) (GameData.getStagePlusOne()+1));
                 break;
            }
        GameData.setStage((byte) (GameData.getStagePlusOne()+1));
        GameData.setPhase((byte) 1);
        GameData.setMode((byte) 1);
        GameData.saveAll();
        GameScene.setState(4);
                return;
                }
  
   int previousRank = activeUnit.rank;
        // The next unit is found by rank + 1, not by currentIndex.
        activeUnit = this.findUnit(this.activeUnit.rank + 1) ;       
        this.activeUnit .setState(Unit.UNIT_WAITING, false);
        GameScene.getStageScene().showUnits(activeUnit.rank,previousRank);
        GameScene.getStageScene().filterScenery(true);
        this.updateView(false);
        
        this.syncTimer();
        
        GameData.setPhase((byte) this.activeUnit.rank);
        GameData.saveAll();
   
    }

    private void resumeAfterPause() {
     
         if (this.waitingForClear) {
        	
            this.advanceStage();
            this.waitingForClear = false;
          
        }

    }

    public final void syncTimer() {
         this.countdown = this.activeUnit.duration;
    }

    
   
    /**
     * Returns false without spawning once every unit is clear. Otherwise a cell with no actor
     * spawns a marker near it.
     */
    public final boolean shoot(int cell, boolean flag) {
        boolean used = false;
        if (this.activeUnit.allClear(false)) {
            return false;
        } else {
            if (this.activeUnit.state == Unit.UNIT_MOVING) {
                if (!this.cells.isEmpty(cell)) {
                    this.cells.peek(cell).hit(1, cell, flag);
                    used = true;
                }

                if (this.activeUnit.allClear(false) && !this.ending) {
                    this.startEnding();
                } else if (this.activeUnit.allClear(true)) {
                	 this.activeUnit.setActorModes(6);
                }
            }

            if(!used)
                this.spawnMiss(cell);
            return used;
        }
    }
    /**
     * Shoots each actor from the top of the cell until the stack empties or an actor of kind 40 is
     * reached. Actors whose hit() returns true are parked on stack 9 and then pushed back, so
     * their original order is restored.
     */
    public final boolean shootThrough(int cell, int power, boolean flag, boolean unusedFlag){
        boolean used = false;

            if (this.activeUnit.state == Unit.UNIT_MOVING) {
               this.cells.clearStack(9);
 
                while(!this.cells.isEmpty(cell)){
                    used=true;
                    Actor top;
                    if(  (top= this.cells.peek(cell)).kind==40)
                        break;
                    if(top.hit(power,cell,flag))
                        this.cells.push(9, this.cells.pop(cell));
                }
               
                while( !this.cells.isEmpty(9)){               
                    this.cells.push( cell,this.cells.pop(9));
                }   

                if (this.activeUnit.allClear(false) && !this.ending) 
                        this.startEnding();
                else 
                    if (this.activeUnit.allClear(true)) {
                        this.activeUnit.setActorModes(6);
                    }
                
            }
           if(!used)
               this.spawnMiss(cell);
            return used;
            }

public final void releaseAll(){
for (int i = 0; i < this.units.length; i++) {
            if(this.units[i] !=null)
            this.units[i].setState(Unit.UNIT_IDLE, true);
        }
clearCells();
}
    public final void clearLinks() {
for (int i = 0; i < this.units.length; i++) {
            if(this.units[i] !=null){
            this.units[i].cover.renderer=null;
            this.units[i].cover=null;
            }
        }
    }

    /**
     * Spawn position is the unit centre, plus random jitter of about ±1.5 units, plus the cell's
     * cell. Slots form a 3x3 grid with rows at y = 3, 6, 9 and columns at x = 1.5 + 3 * col. For
     * example, cell 4 gives x 4.5 and y 6. A cell outside 0 to 8 adds no cell offset.
     */
    public final void spawnMiss(int cell){                
        int centerX = this.activeUnit.baseX + this.activeUnit.offsetX;
        int centerY = this.activeUnit.baseY + this.activeUnit.offsetY ;
        int randomX = FixedMath.nextRandomBelow(300);
        int randomY = FixedMath.nextRandomBelow(300);
        // Half of the 3-unit jitter range, so randomX 0..299 maps to roughly -1.5..+1.5.
        int half = FixedMath.toFixed(150) / 100;
        int jitterX = FixedMath.toFixed(randomX) / 100 - half;
        int jitterY = FixedMath.toFixed(randomY) / 100 - half;
        int cellX = 0;
        int cellY = 0;
        // cells form a 3x3 grid: pick the cell's column and row
        if(cell >=0 && cell <=2){
            cellY += FixedMath.toFixed(3);
            cellX  += FixedMath.toFixed(3) >> 1;
            cellX  += FixedMath.toFixed(3)* cell;
        }
        if(cell >=3 && cell <=5){
           cellY += FixedMath.toFixed(6);
            cellX += FixedMath.toFixed(3) >> 1;
            cellX  += FixedMath.toFixed(3)* (cell-3);
        }
        
      if(cell >=6 && cell <=8){
           cellY += FixedMath.toFixed(9);
            cellX  += FixedMath.toFixed(3) >> 1;
            cellX  += FixedMath.toFixed(3)* (cell-6);
        }
      spawn(centerX+jitterX+cellX, centerY+jitterY+cellY,27);
    }
    public final void spawn(int x,int y,boolean isPop,int typ){
    placeUnit(x, y, isPop, typ, (byte) 0, null, 0);
    }
    public final void spawn2(int x, int y,boolean isPop,int typ) { 
        placeUnit(x, y, isPop, typ, (byte) 0, null, 0);
    } 
    public final void spawn(int x, int y, int typ) {
        placeUnit(x, y, false, typ, (byte) 0, null, 0);
    }

    public final void spawn(int x, int y, int typ, byte payload, Unit owner) {
        placeUnit(x, y, false, typ, payload, owner, 0);
    }
    
     public final void spawn(int x, int y, int typ, byte payload, int param) {
        placeUnit(x, y, false, typ, payload, null, param);
    }
/**
 * Spawned objects are lifted 1.5 units. If the overlay has no empty entry and none in slot state
 * 27, nothing is spawned.
 */
private void placeUnit(int x, int y,boolean isPop, int typ, byte payload, Unit owner, int param) {
    int count = GameScene.getStageScene().overlay.visibleSprites.length;
    Actor actor = null;
    SpriteGroup overlay = GameScene.getStageScene().overlay;
    int lift = FixedMath.toFixed(1);
    lift += lift >> 1;
    y -= lift;
    // A non-zero typ wins unless isPop is set; otherwise isPop picks 20 and plain picks 21.
    int kind =typ!=0 && !isPop?typ: isPop? 20:21;
    Sprite[] entries = overlay.visibleSprites;
        // reuse the first free entry or one whose slot state is 27
        for(int i = 0; i < count; ++i) {
            if ((actor = (Actor)entries[i]) == null) {
                actor = new Actor(0, kind, x, y, 0, 0, -1, 100);
                GameScene.getStageScene().overlay.addShot(actor);
            spawnCount++;
            if(typ ==24||typ ==23){
                actor.payload = payload;
                actor.owner = owner;
                }
            actor.setParam(param);
            return;
          
        }else  if  (actor.state == 27) {
                actor.setType(kind);
                actor.setX(x);
                actor.setY(y);
                if(typ ==24||typ ==23){
                actor.payload = payload;
                actor.owner = owner;
                }
                actor.setParam(param);
                return;
        
            }
        

    }

    }
    /**
     * In state 3 the turn hands over once. Otherwise this unit goes to state 7 and the previous
     * one to state 4.
     */
    public final void onViewSettled() {
        Unit unit;
    if ((unit = this.activeUnit).state == Unit.UNIT_MOVING) {
            unit.setActorModes(5);
            if (unit.active) {
                unit.active = false;
               
               GameScene.unlockInput();
                GameScene.toggleCover();
                GameScene.setPaused(false);
            }
        } else {
            unit.setState(Unit.UNIT_INPUT, true);
            if (this.previousUnit() != null) {
                this.previousUnit().setState((byte) 4, true);
            }
        }
      

    }
}
