/**
 * Keeps ten fixed-size stacks of actors, numbered 0 to 9, in parallel slot and size arrays.
 * allocate must run first, then allocateStack for each number used. Each stack holds 16 actors, so
 * callers must keep a stack below that size. pop and peek need a non-empty stack. sortStack
 * removes dead actors and orders the rest so that peek and pop return the best one under isBetter.
 */
public final class NodeStack
{
   
   private Actor[][] stacks;
   private int[] stackSizes;
   
   public final void allocate()
   {
      this.stacks = new Actor[10][];
      this.stackSizes = new int[10];
   }
   
   public final void allocateStack(int stack)
   {
      this.stacks[stack] = new Actor[16];
      this.stackSizes[stack] = 0;
   }
   
   public final void clearStack(int stack)
   {
      // All 16 slots are nulled, not only the used ones.
      for (int i = 0; i < this.stacks[stack].length; i++)
      {
         this.stacks[stack][i] = null;
      }
      this.stackSizes[stack] = 0;
   }
   
   public final void push(int stack, Actor sprite)
   {
      this.stacks[stack][this.stackSizes[stack]++] = sprite;
   }
   
   public final Actor pop(int stack)
   {
      Actor node = this.stacks[stack][this.stackSizes[stack] - 1];
      // Nulling the popped slot drops the stack's reference to the actor.
      this.stacks[stack][this.stackSizes[stack] - 1] = null;
      --this.stackSizes[stack];
      return node;
   }
   
   public final Actor peek(int stack)
   {
      return this.stacks[stack][this.stackSizes[stack] - 1];
   }
   
   public final boolean isEmpty(int stack)
   {
      if (this.stackSizes[stack] == 0)
      {
         return true;
      }
      return false;
   }
   
   public final boolean contains(Actor node, int stack)
   {
      int size = this.stackSizes[stack];
      for (int i = 0; i < size; i++)
      {
         // Matches by identity, and only among used slots.
         if (this.stacks[stack][i] == node)
         {
            return true;
         }
      }
      return false;
   }
   
   
   /**
    * Priority actors beat the rest, and between two priority actors the lower order wins.
    * Otherwise a blocked node1 never wins, and an unblocked one beats a blocked one. Then the
    * larger distance wins: node1 at 5 beats node2 at 3. Equal distances fall back to the lower
    * order.
    */
   private static boolean isBetter(Actor node1, Actor node2)
   {
      if (!node2.priority && node1.priority)
      {
         return true;
      }
      if (node2.priority && node1.priority)
      {
         if (node2.order > node1.order)
         {
            return true;
         }
         return false;
      }
      else if (node2.priority)
      {
         return false;
      }
      else if (node1.blocked)
      {
         return false;
      }
      else if (node2.blocked && !node1.blocked)
      {
         return true;
      }
      else if (node2.distance() < node1.distance())
      {
         return true;
      }
      else if (node2.distance() > node1.distance())
      {
         return false;
      }
      else if (node2.order > node1.order)
      {
         return true;
      }
      return false;
   }
   
   public final void sortStack(int stack)
   {
      int size = this.stackSizes[stack];
      boolean swapped = false;
      for (int i = 0; i < size; i++)
      {
         // Removes every dead actor, closing the gap so the survivors stay contiguous.
         if (this.stacks[stack][i].isDead())
         {
            int diff;
            if ((diff = this.stacks[stack].length - i - 1) > 0)
            {
               // Shifts the whole tail up to the array's end, and the freed last slot is then
               // nulled.
               System.arraycopy(this.stacks[stack], i + 1, this.stacks[stack], i, diff);
            }
            this.stacks[stack][this.stacks[stack].length - 1] = null;
            this.stackSizes[stack]--;
            size--;
            // Recheck the node shifted into this slot
            i--;
         }
      }
      if (size < 2)
      {
         return;
      }
      int last = size - 1;
      // Swapping the better actor to j+1 moves it toward the top. The early return fires only
      // while no pass so far has swapped anything.
      for (int pass = last - 1; pass >= 0; pass--)
      {
         for (int j = last - 1; j >= 0; j--)
         {
            Actor curNode = this.stacks[stack][j];
            Actor otherNode = this.stacks[stack][j + 1];
            if (isBetter(curNode, otherNode))
            {
               this.stacks[stack][j + 1] = curNode;
               this.stacks[stack][j] = otherNode;
               swapped = true;
            }
         }
         if (!swapped)
         {
            return;
         }
      }
   }
}
