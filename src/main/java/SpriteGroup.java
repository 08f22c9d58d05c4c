/*
 * Holds a fixed array of sprites plus a working list of up to 128 entries that is drawn, advanced
 * and tested for collisions. filterVisible and selectUnits rebuild the working list from the
 * sprites, while addShot and removeShot edit it directly. Types 1 and 3 back the list with an
 * Actor array, so only Actors may enter it, and a type other than 1 to 3 leaves it null.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteGroup extends Drawable {
   public int scrollX;
   public Sprite[] sprites;
   public Sprite[] visibleSprites;
   private int spriteCount = 0;
   private int visibleCount = 0;
   public byte type = -1;
   public boolean scrolling;

   public SpriteGroup(int capacity, byte groupType) {
      this.type = groupType;
      this.sprites = new Sprite[capacity];
      if (groupType == 1) {
         // Storing a plain Sprite into this Actor array throws ArrayStoreException, so these
         // groups must hold only Actors.
         this.visibleSprites = new Actor[128];
      } else if (groupType == 2) {
         this.visibleSprites = new Sprite[128];
      } else if (groupType == 3) {
         this.visibleSprites = new Actor[128];
      }

   }

   public final boolean isEnemyGroup() {
      return this.type == 2;
   }

   public final void draw(Graphics g) {
      int i = 0;
      Sprite[] visible = this.visibleSprites;

      for(int count = this.visibleCount; i < count; ++i) {
         if (visible[i] != null) {
            visible[i].draw(g);
         }
      }

   }

   public final void tick(int delta) {
      // Runs over all 128 slots rather than visibleCount, so non-null entries left past the count
      // by an earlier rebuild are advanced too.
      int length = this.visibleSprites.length;
      Sprite sprite = null;

      for(int i = 0; i < length; ++i) {
         if ((sprite = this.visibleSprites[i]) != null) {
            sprite.advance(delta);
         }
      }

   }

   public final void scroll() {
      if (this.scrolling) {
         int step = 0;
         step = Ticker.getStep();
         // The tick step is converted with toFixed and divided by 24, then every sprite is moved
         // back by it.
         step = FixedMath.toFixed(step);
         step /= 24;

         // Walks the whole sprites array, so any empty slot throws; compact must have trimmed it
         // first.
         for(int i = 0; i < this.sprites.length; ++i) {
            this.sprites[i].shift(-step, this.scrollX);
         }
      }

   }

   /**
    * Every entry in this group's visible array must be an Actor, or the cast fails. Types 19 to
    * 21 are never tested, and an entity stops at its first hit.
    */
   public final void checkCollisions(SpriteGroup other) {
      if (other != null) {
         Actor entity = null;
         Sprite[] targets = other.sprites;

         for(int i = 0; i < this.visibleSprites.length; ++i) {
            if ((entity = (Actor)this.visibleSprites[i]) != null && entity.kind != 19 && entity.kind != 20 && entity.kind != 21) {
               int j = 0;

               // other.sprites is read in full, so it must contain no empty slots.
               for(int count = targets.length; j < count; ++j) {
                  if (targets[j].collidesWith(entity)) {
                     entity.destroyed = true;
                     GameScene.dropActor(entity);
                     break;
                  }
               }
            }
         }
      }

   }

   public final void addSprite(Sprite sprite) {
      // No capacity check: adding past the constructor's capacity, or after compact, throws
      // ArrayIndexOutOfBoundsException.
      this.sprites[this.spriteCount++] = sprite;
   }

   public final void addShot(Actor entity) {
      this.visibleSprites[this.visibleCount++] = entity;
   }

   public final void compact() {
      // Trims sprites to exactly spriteCount entries so full-length loops never meet null.
      Sprite[] compacted = new Sprite[this.spriteCount];

      for(int i = 0; i < this.spriteCount; ++i) {
         compacted[i] = this.sprites[i];
      }

      this.sprites = compacted;
   }

   public final void filterVisible(boolean all) {
      if (all) {
         for(int i = 0; i < this.spriteCount; ++i) {
            this.visibleSprites[i] = this.sprites[i];
         }

         this.visibleCount = this.spriteCount;
      } else {
         // Margins around the viewport within which off-screen sprites are still kept
         int behindMargin = FixedMath.toFixed(10) >> 1;
         int aheadMargin = FixedMath.toFixed(10) << 1;
         int verticalMargin = FixedMath.toFixed(12) >> 1;
         this.visibleCount = 0;
         Sprite sprite = null;
         // From stage 9 on every sprite is kept regardless of position.
         if (GameData.getStagePlusOne() >= 9) {
            for(int i = 0; i < this.spriteCount; ++i) {
               this.visibleSprites[i] = this.sprites[i];
            }

            this.visibleCount = this.spriteCount;
         } else {
            for(int i = 0; i < this.spriteCount; ++i) {
               if ((sprite = this.sprites[i]).isOnScreen()) {
                  this.visibleSprites[this.visibleCount] = this.sprites[i];
                  ++this.visibleCount;
               } else if (sprite.x > Viewport.getCameraX()) {
                  if (sprite.x - Viewport.getCameraX() < aheadMargin) {
                     this.visibleSprites[this.visibleCount] = this.sprites[i];
                     ++this.visibleCount;
                  }
               } else if (sprite.x < Viewport.getCameraX()) {
                  if (Viewport.getCameraX() - sprite.x < behindMargin) {
                     this.visibleSprites[this.visibleCount] = this.sprites[i];
                     ++this.visibleCount;
                  } else if (sprite.y < Viewport.getCameraY() && Viewport.getCameraY() - sprite.y < verticalMargin) {
                     this.visibleSprites[this.visibleCount] = this.sprites[i];
                     ++this.visibleCount;
                  }
               }
            }

         }
      }
   }

   public final void selectUnits(int unitA, int unitB) {
      this.visibleCount = 0;

      for(int i = 0; i < this.spriteCount; ++i) {
         Actor entity;
         // Keeps Actors whose group id equals either argument; passing the same id twice selects
         // one group.
         if (this.sprites[i] instanceof Actor && (entity = (Actor)this.sprites[i]) != null && (entity.getGroupId() == unitA || entity.getGroupId() == unitB)) {
            this.visibleSprites[this.visibleCount] = entity;
            ++this.visibleCount;
         }
      }

   }

   /**
    * Takes a shot added with addShot out of the visible list, shifting later entities down one
    * place over it.
    */
   public final void removeShot(Actor entity) {
      boolean found = false;

      // Removing B from A, B, C nulls slot 1, then moves C into it and nulls slot 2, leaving A, C
      // and a count of 2.
      for(int i = 0; i < this.visibleCount; ++i) {
         if (this.visibleSprites[i] instanceof Actor) {
            if (found) {
               this.visibleSprites[i - 1] = this.visibleSprites[i];
               this.visibleSprites[i] = null;
            }

            if (this.visibleSprites[i] == entity) {
               this.visibleSprites[i] = null;
               found = true;
            }
         }
      }

      // The count drops only if the entity was present, so removing an absent shot changes
      // nothing.
      if (found) {
         --this.visibleCount;
      }
   }
}
