/*
 * Builds a stage from one byte stream over a series of step calls, then updates and draws it.
 * loadStage fetches the bytes and resets the step counter, and each call to step runs one phase.
 * The phases parse the header, tile tables and scripts, then typed blocks that become tile maps,
 * actor groups, units and scenery groups in objects, then compact those objects and set up the
 * view. Most reads go through readByte and readShort, which advance the static dataPos cursor
 * shared by every phase. Once loaded, update scrolls the groups and tests non-enemy groups against
 * enemy groups, and render draws objects in load order with the overlay on top.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class StageScene
{
	/**
	 * addObject does no bounds check, so a stage may add at most 32 objects.
	 */
	private static final byte MAX_OBJECTS =  32;

	public int width, height;
	
	private int layerCount, cellTotal, nextSlot = 0;

	/**
	 * Only resetData sets this back to 0; neither loadStage nor step does, so it must be reset
	 * before a new stage is parsed.
	 */
	private static int dataPos = 0;

	public  SpriteGroup overlay;

	private Drawable[] objects;

	private boolean isScrolling;

	public  Cover   mainUnit;
	private static byte[][]  dataBytes;
	private static short[][] dataShorts;
	
	private int stageId;

	private static byte[] stageBytes;
	private static int     stepIndex;

	public  void update(int t)
	{
		Viewport.update();

		this.overlay.tick(t);    


		// Ticker only advances for stages where a tile layer was loaded with its wrap flag set.
		if(isScrolling)
		    Ticker.advance(t);

		for(int i = 0; i < objects.length; i++)
		{
			if (objects[i] instanceof SpriteGroup)
			{
				SpriteGroup group = (SpriteGroup)(objects[i]);
				group.scroll();
			
				if (!group.isEnemyGroup())
				{
					// Before collisions are tested, the busy flag of every actor in this group is
					// cleared.
					for (int j = 0; j < group.sprites.length; j++)
					{
					    Actor p = (Actor)(group.sprites[j]);
					    if(p != null)
						p.busy = false;
					}

					// The scan starts at i, so a group is only tested against enemy groups placed
					// at or after it in objects.
					for (int j = i; j < objects.length; j++) 
					{
						if (objects[j] instanceof SpriteGroup) 
						{
							SpriteGroup group2 = (SpriteGroup)(objects[j]);
							if (group2.isEnemyGroup())
								group.checkCollisions(group2);
						}
					}
				}
			}
		}
	}

	 private static void initView()
	 {
	     // The view spans two more columns and rows than are visible, at 24 units each, so 10
	     // visible columns give 288.
	     int viewW = 24 * (Viewport.getViewCols() + 2);
	     int viewH = 24 * (Viewport.getViewRows() + 2);

	     TileMap.setViewport(viewW, viewH);
	 }
	
	public  final void render(Graphics g)
	{
		for(int i = objects.length, j = 0; j < i; j++)
			objects[j].draw(g);
		
		this.overlay.draw(g);
	}
	
	/**
	 * The layout is a short count, then for each entry a short length followed by that many pairs
	 * of one byte and one short. These fill the parallel dataBytes and dataShorts tables.
	 */
	private void loadTileData(byte[] data)
	{
		int tileCount = readShort(data);
		
		dataBytes  = new byte [tileCount][];
		dataShorts = new short[tileCount][];			

		for(int i = 0; i < tileCount; i++)
		{
			int count = readShort(data);
			
			byte[]  bytes  = new byte [count];
			short[] shorts = new short[count];
			
			for(int j = 0; j < count; j++)
			{
				bytes[j]    = data[dataPos++];
				shorts[j] = readShort(data);
			}
			
			dataBytes[i]  = bytes;
			dataShorts[i] = shorts;
		}
	}
	
	public static void resetData()
	{
		dataBytes  = null;
		dataShorts = null;
		dataPos      = 0;
	}
	
	/**
	 * Reads at the given pos without moving dataPos and returns the bytes it consumed: 2 for the
	 * count, then 2 plus 2 per op for each set. One set of three ops uses 10 bytes.
	 */
	public static int readBlock(byte[] data, int pos) 
	{
		int i = 0;
		
		int count = readShortAt(data, pos);
		i += 2;
		pos  += 2;
		
		byte[][] opSets = new byte[count][];
		byte[][] argSets = new byte[count][];
		
		for(int j = 0; j < count; j++)
		{
			
			int len = readShortAt(data, pos);
			i += 2;
			pos += 2;
			
			byte[] ops = new byte[len];
			byte[] args = new byte[len];
			
			for(int k = 0; k < len; k++, i += 2)
			{
				ops[k] = data[pos++];
				args[k] = data[pos++];
			}
			
			opSets[j] = ops;
			argSets[j] = args;
		}
		
		MapScreen.setSelectScripts(opSets, argSets);
		return i;
	}
	
	/**
	 * Uses the same layout and return value as readBlock; flag picks stage scripts when true and
	 * briefing scripts when false.
	 */
	public  static int readBlockMode(byte[] data, int pos, boolean flag)
	{
		int i = 0;
		
		int count = readShortAt(data, pos);
		i += 2;
		pos += 2;
		
		byte[][] opSets = new byte[count][];
		byte[][] argSets = new byte[count][];
		
		for(int j = 0; j < count; j++)
		{
			int len = readShortAt(data, pos);
			i += 2;
			pos += 2;
			
			byte[] ops = new byte[len];
			byte[] args = new byte[len];
			
			for(int k = 0; k < len; k++, i += 2)
			{
				ops[k] = data[pos++];
				args[k] = data[pos++];
			}
			
			opSets[j] = ops;
			argSets[j] = args;
		}
		
		if (flag) 
			MapScreen.setStageScripts(opSets, argSets);
		else
			MapScreen.setBriefingScripts(opSets, argSets);

		return i;
	}
	
	private int addObject(Drawable obj)
	{
		int index = nextSlot;
		objects[nextSlot++] = obj;
		return index;
	}
	
	/**
	 * Copying only the first count entries is enough, because addObject fills objects from index 0
	 * without gaps.
	 */
	private void compact()
	{
		int count = 0;    	
		for(int i = 0; i < objects.length; i++)
			if(objects[i] != null) 
			    count++;
		
		Drawable[] newArr = new Drawable[count];
		for(int i = 0; i < count; i++)
		{
			if(objects[i] != null) 
				newArr[i] = objects[i];
		}
		objects = newArr;
	}
	
	public final void showUnits(int unitA, int unitB) 
	{
		int length = objects.length;
		
		for(int i = 0; i < length; i++) 
		{
			if (objects[i] != null && objects[i] instanceof SpriteGroup)
				((SpriteGroup)objects[i]).selectUnits(unitA, unitB);
		}
	}
	
	public final void filterScenery(boolean all) 
	{
		int length = objects.length;
		SpriteGroup group = null;
		
		for(int i = 0; i < length; i++) 
		{
			if (objects[i] != null && objects[i] instanceof SpriteGroup) 
			{
				group = (SpriteGroup)objects[i];
				if (group.type == 2)
					group.filterVisible(all);
			}
		}
	}
	
	 public StageScene()
	 {
		 new Random();
	 }

	
	public final SpriteGroup getObject(byte index) 
	{
		return (SpriteGroup)(objects[index]);
	}
	
	public final  void loadStage(int stageId)
	{
		this.stageId = stageId;
		
		stageBytes = Game.getInstance().loadStageData(this.stageId);	
		stepIndex    = 0;
		mainUnit   = null;
	}
	
	public static void clearStage() 
	{
		stageBytes = null;
		stepIndex   = 0;
	}
	
	/**
	 * Runs one loading phase per call and returns progress as a percentage of 11 steps, e.g. after
	 * the third call it returns 27. Calls must start with step 0, because each phase reads from
	 * where the previous one left dataPos.
	 */
	public final int step()
	{
		final int total = 11;
	    
		// Past the last step the index is pinned to the last one and the level is rebuilt.
		if(stepIndex >= total) 
		{
			stepIndex = total - 1;

			GameScene.rebuildLevel();
		}

		byte[] data = stageBytes;
		
		switch(stepIndex)
		{
		case 0:
			MapScreen.loadResources();
			MapScreen.loadStageTiles(GameData.getStage());
			
			TileMap.loadFrameSet(GameData.getStage());
			TileMap.buildImages();
		
			// The header gives width and height in cells, and cellTotal sizes every tile layer
			// read in step 1.
			width  = readShort(data);
			height = readShort(data);
			
			cellTotal = width * height;

			objects = new Drawable[MAX_OBJECTS];
			
			loadTileData(data);
			// Actor.setTables must follow loadTileData, which fills the tables it receives.
			Actor.setTables(dataBytes, dataShorts);

			// readBlockMode does not move dataPos, so its byte count is added here.
			dataPos += readBlockMode(data, dataPos, false);
			break;
		case 1:
			// Blocks run until the bytes end, each led by a type byte. An unknown type reads
			// nothing more, so the next byte is taken as another type.
			while(dataPos < stageBytes.length) 
			{ 
				byte type = readByte(data);
				
				switch(type) 
				{
				case 0:
					{
						byte frame = readByte(data);
						byte wrapDir  = readByte(data);
                        
						if(wrapDir == 1)
							isScrolling = true;
                            
						// A type 0 tile layer carries a frame byte, a wrap byte and cellTotal tile
						// bytes; wrap 1 also sets isScrolling for the stage.
						TileMap tileMap = new TileMap(cellTotal, width);
						
						for(int j = 0; j < cellTotal; j++)
						   tileMap.setTile(j,readByte(data));
							
						tileMap.selectFrame(frame);
						tileMap.wrapEnabled = (wrapDir == 1);

						addObject(tileMap);
					}
					break;
				case 1:
					{			
						this.layerCount++;
						
						short spriteCount = readShort(data);
						byte isScroll      = readByte(data);
						
						SpriteGroup grp   = new SpriteGroup(spriteCount, (byte)1);
						grp.scrolling    = (isScroll == 1);
						grp.scrollX    = FixedMath.toFixed(this.width);
						
						int groupIdx = addObject(grp);
						
						// Each actor record is 12 bytes: script, kind, x, y, rank, health, id and
						// start tick. The actor joins the unit found for its rank, and that unit's
						// actors array exists only after allocActors in a type 2 block.
						for(int j = 0; j < spriteCount; j++)
						{
							short script = readShort(data);
							byte kind = readByte(data);
							
							int x = FixedMath.toFixed(readShort(data));
							int y = FixedMath.toFixed(readShort(data));
							byte unitRank = readByte(data);
							byte health  = readByte(data);
														
							byte id = readByte(data);
							
							short startTick = readShort(data);
														
							Actor  p = new Actor(script, kind, x, y, health, id, startTick, groupIdx);
							p.setStartTick(startTick);
							
							grp.addSprite(p);
							
							Unit c = GameScene.getWorld().findUnit(unitRank);
							c.addActor(p);
						}
					}   
					break;
				case 2:
					{
						byte count = readByte(data);
						GameScene.getWorld().initialize(count);
						    
						MapScreen.setPanel(0, 0, 240, 300);        
                        
						// Each unit record is 11 bytes, and its duration short is multiplied by
						// 1000.
						for(int j = 0; j < count; j++) 
					    {
					    	byte      rank =      readByte(data);
					    	short  startX =     readShort(data);
					    	short  startY =     readShort(data);
					    	int   duration = 1000 * readShort(data);

					    	byte      coverType =  readByte(data);
					    	byte      moveBriefing =         readByte(data);
					    	byte      inputBriefing =         readByte(data);
					    	byte      timerBriefing =         readByte(data);
		
					    	Unit s = new Unit(startX, startY, rank, duration);
					    	s.setBriefings(moveBriefing, inputBriefing, timerBriefing);
		
					    	// Only the first unit's coverType creates the Cover; every later
					    	// unit shares that same instance.
					    	if(mainUnit == null)
							{
								switch(coverType)
								{
							    		case 1:
							    			mainUnit = new Cover(1, 30, 0, GameMath.toScreenY(190), 0, 0, -1, 100, false, 0);
							    			break;
							    		case 2:
							    			mainUnit = new Cover(1, 32, 0, GameMath.toScreenY(190), 0, 0, -1, 100, false, 0);
							    			break;
							    		case 3:
							    			mainUnit = new Cover(1, 47, 0, GameMath.toScreenY(190), 0, 0, -1, 100, false, 0);
							    			break;
							    		case 4:
							    			mainUnit = new Cover(1, 50, 0, GameMath.toScreenY(190), 0, 0, -1, 100, false, 1);
							    			break;
							    		default:
							    			mainUnit = new Cover(1, 30, 0, GameMath.toScreenY(190), 0, 0, -1, 100, false, 0);
							    			break;
								}
							}
							
					    	s.cover = mainUnit;
					    	s.allocActors();
		
					    	GameScene.getWorld().addUnit(s);
					    }
					}
					break;
				case 3:
					{
						short objCount = readShort(data);
						byte scrollFlag = readByte(data);
	
						SpriteGroup grp2  = new SpriteGroup(objCount, (byte)2);
						
						grp2.scrolling    = (scrollFlag == 1);
						grp2.scrollX    = FixedMath.toFixed(this.width);
	
						int grpIdx = addObject(grp2);
	
						// Each scenery record is 9 bytes: x, y, kind, frame, two offsets and
						// variant.
						for(int j = 0; j < objCount; j++) 
						{
							int objX = FixedMath.toFixed(readShort(data));
							int objY = FixedMath.toFixed(readShort(data));
							
							int kind  = readByte(data);
							byte frame     = readByte(data);
							byte offsetX = readByte(data);
	
							byte offsetY  = readByte(data);	
	
							byte variant   = readByte(data);
	
							// The variant shifts kind into a separate range, e.g. 3 becomes
							// 19 for variant 1 and 29 for variant 2.
							switch(variant)
							{
							    	case 1:
							    	    kind += 16;
							    	    break;
							    	case 2:
							    	    kind += 26;
							    	    break;
							}
						    grp2.addSprite(new Sprite(objX, objY, (byte)kind, frame, offsetX, offsetY, (byte)grpIdx));
						}
					}
					break;
		            default: 
		                break;
				}
			}
			
	        // The scroll length comes from the columns past the first 11, so width 31 gives 480
	        // and 4000.
	        if(isScrolling)
		          Ticker.configure((width-11)*24, (width-11)*200);
	       
	        Viewport.setup(width, height);
	        Viewport.setCameraX(0);
	        Viewport.setCameraY(0);
		
		GameScene.getWorld().releaseAll();
		GameScene.getWorld().selectUnit(GameScene.getStartUnit());
		showUnits(GameScene.getStartUnit(), 0);
		filterScenery(true);
			
		// render walks objects without a null check, so the array is cut here to exactly the added
		// objects.
		compact();
		break;
		case 2:
			for(int j = 0; j < objects.length; j++)
			{
				if(objects[j] instanceof SpriteGroup)
				   ((SpriteGroup)objects[j]).compact();
			}
			// update and render use overlay without a null check, so this step must run before
			// either.
			this.overlay = new SpriteGroup(16, (byte)3);
		    break;
		// Steps 3 to 6 and 9 do nothing but still count toward progress.
		case 7:
		    initView();
		    break;
		case 8:
			// The raw bytes are dropped once parsing is done; clearStage does the same.
			stageBytes = null;
		    break;

		case 10:
			GameScene.getWorld().findUnit(GameScene.getStartUnit()).setState(Unit.UNIT_WAITING, true);
		break;
		}
			
		stepIndex++;
		
		return stepIndex * 100 / total;
	}
	

	private static byte readByte(byte[] data) 
	{
		return data[dataPos++];
	}

	/**
	 * Decodes a big-endian signed short: bytes 0x01 0x2C give 300, and 0xFF 0xFF give -1.
	 */
	private static short readShort(byte[] data)
	{	
		return (short)((data[dataPos++] << 8 & 0xFF00) | (data[dataPos++] & 0xFF));
	}
	
	/**
	 * Decodes the same way as readShort, but at an explicit position, and leaves dataPos
	 * untouched.
	 */
	private static short readShortAt(byte[] data, int pos) 
	{
		return (short)((data[pos++] << 8 & 0xFF00) | (data[pos] & 0xFF));
	}
}
