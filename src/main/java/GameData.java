/*
 * Keeps the game's progress, scoring and settings in static fields and moves them to and from four
 * numbered store records through Game's read and save. The backup methods copy live fields such as
 * phase, stage, points, score, ammo, lives and the round counters into one of two save slots,
 * story or arcade as the arcade flag picks, and the restore methods copy them back. Round scoring
 * adds the time bonus, stage points and the tiered accuracy bonus, and recordScore then ranks the
 * total in one of two five-row high-score tables. Records 3 and 2 (settings, then scores) must
 * load for loadAll to succeed, and each reader must consume fields in the order its writer
 * produced them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GameData {
   /**
    * Computed once in the static block as the FixedMath quotient of 40 over 24, both converted
    * with toFixed first.
    */
   public static final int rotationSpan;
   public static int weapon;
   public static byte[] configBytes;
   /**
    * Four loads indexed 0 to 3, filled from configBytes by refillAmmo; only indices 1 to 3 go into
    * the save slots.
    */
   public static int[] ammo;
   /**
    * Starts at 1; restoreLevel clears the stage counters when the restored phase is 1.
    */
   private static byte phase;
   /**
    * Zero-based: setStage stores its argument minus one and getStagePlusOne adds it back, while
    * setLevel stores the value as given.
    */
   private static byte stage;
   private static byte mode;
   private static int score;
   private static int points;
   private static int comboBonus;
   /**
    * Set by updateScore and read by computeRank in whole thousands.
    */
   private static int roundScore;
   public static int credits;
   public static boolean arcade;
   public static int lives;
   /**
    * Refill value for credits; resetGame sets 3 and addContinue raises it by one up to 9.
    */
   private static byte continues;
   private static boolean aimMarker;
   public static boolean completed;
   /**
    * Slot A mirrors the live fields for story mode and is persisted as record 0.
    */
   private static byte savedPhase;
   private static byte savedStage;
   private static byte savedMode;
   private static int savedPoints;
   private static int savedScore;
   public static int[] savedAmmo;
   public static boolean storySaved;
   public static int savedLives;
   public static int savedRoundsPlayed;
   private static int savedRoundsHit;
   private static int savedTimeAllowed;
   private static int savedTimeUsed;
   /**
    * Slot B has the same layout for arcade mode and is persisted as record 1.
    */
   private static byte savedPhase2;
   private static byte savedStage2;
   private static byte savedMode2;
   private static int savedPoints2;
   private static int savedScore2;
   public static int[] savedAmmo2;
   public static boolean arcadeSaved;
   public static int savedLives2;
   public static int savedRoundsPlayed2;
   private static int savedRoundsHit2;
   private static int savedTimeAllowed2;
   private static int savedTimeUsed2;
   public static byte[] encodedBytes;
   public static String[] topGameNames;
   public static int[] topScores;
   /**
    * Row of the latest entry placed in topScores, or -1 when the last story total did not qualify;
    * setName writes the name there.
    */
   private static int topIndex;
   public static String[] altGameNames;
   public static int[] altScores;
   private static int altIndex;
   /**
    * Millisecond totals summed by addTime and zeroed by resetAll; their difference drives
    * computeTimeBonus.
    */
   private static int timeAllowed;
   private static int timeUsed;
   private static int roundsPlayed;
   private static int roundsHit;
   // Triples of (lower percent, upper percent, points per percent above the lower bound)
   private static final int[] bonusTiers;
   public static int counter;
   public static boolean finished;

   public static boolean isStorySaved() {
      return storySaved;
   }

   public static boolean isArcadeSaved() {
      return arcadeSaved;
   }

   public static void clearSaved() {
      // Only the flag of the current mode is cleared, and only in memory; the next save of that
      // slot writes it out.
      if (isArcade()) {
         arcadeSaved = false;
      } else {
         storySaved = false;
      }

   }

   public static int getLives() {
      return lives;
   }

   public static void setLives(int value) {
      lives = value;
   }

   public static boolean isArcade() {
      return arcade;
   }

   public static void selectStory() {
      arcade = false;
   }

   public static void selectArcade() {
      arcade = true;
   }

   public static byte getEncodedByte(int index) {
      return encodedBytes[index];
   }

   public static void setEncodedByte(int index, byte value) {
      encodedBytes[index] = value;
   }

   public static boolean isCompleted() {
      return completed;
   }

   public static final void markCompleted() {
      // The hook runs only on the first call; completed is set after it, and the flag reaches
      // storage only when saveMeta runs.
      if (!completed) {
         StateUpdater.onFirstCompletion();
         completed = true;
      }

   }

   public static final void recordScore() {
      if (arcade) {
         insertAltScore();
      } else {
         insertTopScore();
      }

   }

   /**
    * Ranks an arcade run in the alt table; insertTopScore ranks a story run in the top table.
    */
   private static final void insertAltScore() {
      int slot = getPoints();
      // The ranked total adds the stage points to the score without changing either.
      int total = score + slot;
      // Only a total strictly above the lowest row enters: it overwrites row 4, then moves up
      // while strictly greater than the row above, carrying the row names along, so a tie stays
      // below the older score.
      if (total > altScores[4]) {
         altScores[4] = total;
         slot = 4;

         // With the default 50000 to 10000 rows, a total of 35000 replaces 10000 at row 4, swaps
         // past 20000 and 30000, stops under 40000 and leaves the index at 2.
         while(true) {
            if (slot > 0) {
               if (altScores[slot] > altScores[slot - 1]) {
                  int swapScore = altScores[slot - 1];
                  altScores[slot - 1] = altScores[slot];
                  altScores[slot] = swapScore;
                  String swapName = altGameNames[slot - 1];
                  altGameNames[slot - 1] = altGameNames[slot];
                  altGameNames[slot] = swapName;
                  --slot;
                  continue;
               }

               altIndex = slot;
            }

            // Reached when the new total climbed to the first row, where the loop skips the index
            // assignment.
            if (slot == 0) {
               altIndex = 0;
            }

            StateUpdater.onHighScore();
            return;
         }
      } else {
         // -1 tells setName there is no new row to name.
         altIndex = -1;
      }
   }

   /**
    * Mirrors insertAltScore step for step on the top table, so a change to one ranking rule must
    * be made in both.
    */
   private static final void insertTopScore() {
      int slot = getPoints();
      int total = score + slot;
      if (total > topScores[4]) {
         topScores[4] = total;
         slot = 4;

         while(true) {
            if (slot > 0) {
               if (topScores[slot] > topScores[slot - 1]) {
                  int swapScore = topScores[slot - 1];
                  topScores[slot - 1] = topScores[slot];
                  topScores[slot] = swapScore;
                  String swapName = topGameNames[slot - 1];
                  topGameNames[slot - 1] = topGameNames[slot];
                  topGameNames[slot] = swapName;
                  --slot;
                  continue;
               }

               topIndex = slot;
            }

            if (slot == 0) {
               topIndex = 0;
            }

            StateUpdater.onHighScore();
            return;
         }
      } else {
         topIndex = -1;
      }
   }

   /**
    * In arcade mode the alt row is named only if one was earned; otherwise, or in story mode, the
    * top row is named if set.
    */
   public static final void setName(String name) {
      if (arcade && altIndex != -1) {
         altGameNames[altIndex] = name;
      } else if (topIndex != -1) {
         topGameNames[topIndex] = name;
      }

   }

   public static final void resetScores() {
      // The tables are cleared, then defaults are reloaded and record 2 is written, so the reset
      // survives a restart.
      for(int i = 0; i < 5; ++i) {
         topGameNames[i] = null;
         topScores[i] = 0;
         altGameNames[i] = null;
         altScores[i] = 0;
      }

      topIndex = -1;
      altIndex = -1;
      resetScoresToDefault();
      saveScores();
   }

   public static void addTime(int used, int allowed) {
      timeAllowed += allowed;
      timeUsed += used;
   }

   public static void updateScore() {
      // For example a time bonus of 675, 3000 stage points and an accuracy bonus of 1625 give a
      // roundScore of 5300; each call adds roundScore to score again.
      roundScore = computeTimeBonus() + getPoints() + computeBonus();
      score += roundScore;
   }

   public static void resetAll() {
      // Clears the per-level counters but not score or comboBonus; resetProgress and resetTimers
      // clear those as well.
      timeAllowed = 0;
      timeUsed = 0;
      roundScore = 0;
      points = 0;
      roundsPlayed = 0;
      roundsHit = 0;
      weapon = 0;
   }

   /**
    * Awards 25 points per whole second by which timeAllowed exceeds timeUsed; a negative difference
    * gives a negative bonus.
    */
   public static int computeTimeBonus() {
      int diff = timeAllowed - timeUsed;
      // Integer division truncates toward zero: 90000 allowed and 62500 used give 27500, so 27
      // seconds and 675 points, while a 1500 overrun gives -1 and -25.
      int seconds = diff / 1000;
      return seconds * 25;
   }

   public static int getTimeUsed() {
      return timeUsed;
   }

   public static int getRoundScore() {
      return roundScore;
   }

   /**
    * roundsPlayed and roundsHit feed getHitPercent and are saved and restored with the save slot.
    */
   public static void recordAttempt(boolean hit) {
      ++roundsPlayed;
      if (hit) {
         ++roundsHit;
      }

   }

   public static int getHitPercent() {
      // Whole percent rounded down, with zero rounds giving 0 instead of dividing by zero; 2 hits
      // in 3 rounds give 66.
      return roundsPlayed == 0 ? 0 : roundsHit * 100 / roundsPlayed;
   }

   /**
    * Credits refill to the continues value, which addContinue caps at 9.
    */
   public static void resetCredits() {
      credits = continues;
   }

   public static void useCredit() {
      // Credits never drop below zero.
      if (credits > 0) {
         --credits;
      }

   }

   public static void addContinue() {
      if (continues < 9) {
         ++continues;
      }

   }

   public static int computeBonus() {
      int percent = getHitPercent();
      int bonus = 0;

      // Each tier adds its rate for every percent above its lower bound, capped at its upper
      // bound, and tiers stack: 75 percent earns 15 times 25 plus 15 times 50 plus 5 times 100, or
      // 1625.
      for(int i = 0; i < bonusTiers.length; i += 3) {
         int low = bonusTiers[i];
         int high = bonusTiers[i + 1];
         int rate = bonusTiers[i + 2];
         // The strict comparison means a percent equal to a lower bound earns nothing from that
         // tier, so 40 percent or less earns 0 and 100 percent earns the full 8375.
         if (percent > low) {
            int capped = Math.min(percent, high);
            bonus += (capped - low) * rate;
         }
      }

      return bonus;
   }

   public static int getStage() {
      return stage;
   }

   public static int getStagePlusOne() {
      return stage + 1;
   }

   public static int getPhase() {
      return phase;
   }

   public static int getScore() {
      return score;
   }

   public static int getPoints() {
      return points;
   }

   public static int getComboBonus() {
      return comboBonus;
   }

   public static void setStage(byte value) {
      // setStage(3) stores 2, which getStagePlusOne reports as 3.
      stage = (byte)(value - 1);
   }

   public static void setMode(byte value) {
      mode = value;
   }

   public static void setPhase(byte value) {
      phase = value;
   }

   public static void setScore(int value) {
      score = value;
   }

   public static void setPoints(int value) {
      points = value;
   }

   public static void setComboBonus(int value) {
      comboBonus = value;
   }

   public static void addPoints(int amount) {
      points += amount;
   }

   public static void addComboBonus(int amount) {
      comboBonus += amount;
   }

   /**
    * Only slot indices 1 to 3 are saved and restored; ammo[0] is left as refillAmmo set it.
    */
   public static void restoreSaveA() {
      phase = savedPhase;
      stage = savedStage;
      mode = savedMode;
      points = savedPoints;
      score = savedScore;
      ammo[1] = savedAmmo[1];
      ammo[2] = savedAmmo[2];
      ammo[3] = savedAmmo[3];
      lives = savedLives;
      roundsPlayed = savedRoundsPlayed;
      roundsHit = savedRoundsHit;
      timeAllowed = savedTimeAllowed;
      timeUsed = savedTimeUsed;
   }

   public static void backupSaveA() {
      // saveSaveA calls this before writing, so the stored record holds the live fields at save
      // time; storySaved is not copied here and is written from its own current value.
      savedPhase = phase;
      savedStage = stage;
      savedMode = mode;
      savedPoints = points;
      savedScore = score;
      savedAmmo[1] = ammo[1];
      savedAmmo[2] = ammo[2];
      savedAmmo[3] = ammo[3];
      savedLives = lives;
      savedRoundsPlayed = roundsPlayed;
      savedRoundsHit = roundsHit;
      savedTimeAllowed = timeAllowed;
      savedTimeUsed = timeUsed;
   }

   /**
    * The second set of saved fields mirrors the first and is the one used while arcade is true.
    */
   public static void restoreSaveB() {
      phase = savedPhase2;
      stage = savedStage2;
      mode = savedMode2;
      points = savedPoints2;
      score = savedScore2;
      ammo[1] = savedAmmo2[1];
      ammo[2] = savedAmmo2[2];
      ammo[3] = savedAmmo2[3];
      lives = savedLives2;
      roundsPlayed = savedRoundsPlayed2;
      roundsHit = savedRoundsHit2;
      timeAllowed = savedTimeAllowed2;
      timeUsed = savedTimeUsed2;
   }

   public static void backupSaveB() {
      // Same copy as backupSaveA into the second slot; saveSaveB calls it before writing record 1.
      savedPhase2 = phase;
      savedStage2 = stage;
      savedMode2 = mode;
      savedPoints2 = points;
      savedScore2 = score;
      savedAmmo2[1] = ammo[1];
      savedAmmo2[2] = ammo[2];
      savedAmmo2[3] = ammo[3];
      savedLives2 = lives;
      savedRoundsPlayed2 = roundsPlayed;
      savedRoundsHit2 = roundsHit;
      savedTimeAllowed2 = timeAllowed;
      savedTimeUsed2 = timeUsed;
   }

   // Only the settings and score records decide success; the two save slots are loaded if present.
   public static boolean loadAll() {
      // Short-circuit order means a missing settings record stops the scores record from being
      // read at all.
      if (loadMeta() && loadScores()) {
         loadSaveA();
         loadSaveB();
         return true;
      }
      return false;
   }

   /**
    * Record 0 holds the story save; its field order must match saveSaveA exactly. A missing
    * record returns false; a truncated one raises an assertion yet still returns true.
    */
   public static boolean loadSaveA() {
      byte[] data = null;

      try {
         // A NullPointerException raised while reading is handled the same as an absent record.
         data = Game.getInstance().read(0);
      } catch (NullPointerException e) {
         data = null;
      }

      if (data == null) {
         return false;
      } else {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream in = new DataInputStream(byteStream);

         try {
            // Bytes, ints and a boolean are read in the exact sequence saveSaveA writes them;
            // adding or reordering a field must change both together, or stored records will
            // misread.
            savedPhase = in.readByte();
            savedStage = in.readByte();
            savedMode = in.readByte();
            savedPoints = in.readInt();
            savedScore = in.readInt();
            savedAmmo[1] = in.readByte();
            savedAmmo[2] = in.readByte();
            savedAmmo[3] = in.readByte();
            storySaved = in.readBoolean();
            savedLives = in.readByte();
            savedRoundsPlayed = in.readInt();
            savedRoundsHit = in.readInt();
            savedTimeAllowed = in.readInt();
            savedTimeUsed = in.readInt();
         } catch (Exception e) {
            // Fields read before the failure keep their new values and the rest keep their old
            // ones.
            Console.getInstance().assertTrue(false, "Remove RMS or uninstall and install application again.");
         }

         return true;
      }
   }

   /**
    * Record 1 holds the arcade save, written by saveSaveB in the same field order.
    */
   public static boolean loadSaveB() {
      byte[] data = null;

      try {
         data = Game.getInstance().read(1);
      } catch (NullPointerException e) {
         data = null;
      }

      if (data == null) {
         return false;
      } else {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream in = new DataInputStream(byteStream);

         try {
            // Order must match saveSaveB; arcadeSaved is restored from this record.
            savedPhase2 = in.readByte();
            savedStage2 = in.readByte();
            savedMode2 = in.readByte();
            savedPoints2 = in.readInt();
            savedScore2 = in.readInt();
            savedAmmo2[1] = in.readByte();
            savedAmmo2[2] = in.readByte();
            savedAmmo2[3] = in.readByte();
            arcadeSaved = in.readBoolean();
            savedLives2 = in.readByte();
            savedRoundsPlayed2 = in.readInt();
            savedRoundsHit2 = in.readInt();
            savedTimeAllowed2 = in.readInt();
            savedTimeUsed2 = in.readInt();
         } catch (Exception e) {
            Console.getInstance().assertTrue(false, "Remove RMS or uninstall and install application again.");
         }

         return true;
      }
   }

   public static boolean loadScores() {
      byte[] data = null;

      try {
         data = Game.getInstance().read(2);
      } catch (NullPointerException e) {
         data = null;
      }

      if (data == null) {
         return false;
      } else {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream in = new DataInputStream(byteStream);

         try {
            // Starts from the defaults so a short record leaves default rows instead of stale
            // ones; the stored record stays as it is.
            resetScoresToDefault();

            int i;
            String name;
            for(i = 0; i < 5; ++i) {
               // An empty string stands for an unnamed row, matching what saveScores writes for
               // null, so a stored empty name comes back as null.
               name = in.readUTF();
               if (name.compareTo("") == 0) {
                  topGameNames[i] = null;
               } else {
                  topGameNames[i] = name;
               }

               topScores[i] = in.readInt();
            }

            // The arcade table follows the five story rows in the same name-then-score layout.
            for(i = 0; i < 5; ++i) {
               name = in.readUTF();
               if (name.compareTo("") == 0) {
                  altGameNames[i] = null;
               } else {
                  altGameNames[i] = name;
               }

               altScores[i] = in.readInt();
            }
         } catch (Exception e) {
            Console.getInstance().assertTrue(false, "Remove RMS or uninstall and install application again.");
         }

         return true;
      }
   }

   public static boolean loadMeta() {
      byte[] data = null;

      try {
         data = Game.getInstance().read(3);
      } catch (NullPointerException e) {
         data = null;
      }

      if (data == null) {
         return false;
      } else {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
         DataInputStream in = new DataInputStream(byteStream);

         try {
            // Field order must match saveMeta: continues, credits, completed, arcade, sound,
            // language and the aim marker.
            continues = in.readByte();
            credits = in.readByte();
            completed = in.readBoolean();
            arcade = in.readBoolean();
            // Sound and language are stored in this record but are held on Game.
            Game.soundOn = in.readBoolean();
            Game.language = in.readByte();
            aimMarker = in.readBoolean();
         } catch (Exception e) {
            Console.getInstance().assertTrue(false, "Remove RMS or uninstall and install application again.");
         }

         return true;
      }
   }

   public static void saveAll() {
      // Only the current mode's slot is written, while the scores and settings records are
      // rewritten on every call.
      if (!isArcade()) {
         saveSaveA();
      } else {
         saveSaveB();
      }

      saveScores();
      saveMeta();
   }

   private static void saveSaveA() {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);
      backupSaveA();

      // Any exception while writing is swallowed, and whatever bytes were produced so far are
      // still saved as record 0.
      try {
         out.writeByte(savedPhase);
         out.writeByte(savedStage);
         out.writeByte(savedMode);
         out.writeInt(savedPoints);
         out.writeInt(savedScore);
         out.writeByte(savedAmmo[1]);
         out.writeByte(savedAmmo[2]);
         out.writeByte(savedAmmo[3]);
         out.writeBoolean(storySaved);
         // lives is stored as one byte, so only its low eight bits survive and readByte brings
         // them back signed, which keeps -1 intact.
         out.writeByte(savedLives);
         out.writeInt(savedRoundsPlayed);
         out.writeInt(savedRoundsHit);
         out.writeInt(savedTimeAllowed);
         out.writeInt(savedTimeUsed);
      } catch (Exception e) {
      }

      Game.getInstance().save(byteStream.toByteArray(), 0);
   }

   private static void saveSaveB() {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);
      backupSaveB();

      try {
         out.writeByte(savedPhase2);
         out.writeByte(savedStage2);
         out.writeByte(savedMode2);
         out.writeInt(savedPoints2);
         out.writeInt(savedScore2);
         out.writeByte(savedAmmo2[1]);
         out.writeByte(savedAmmo2[2]);
         out.writeByte(savedAmmo2[3]);
         out.writeBoolean(arcadeSaved);
         out.writeByte(savedLives2);
         out.writeInt(savedRoundsPlayed2);
         out.writeInt(savedRoundsHit2);
         out.writeInt(savedTimeAllowed2);
         out.writeInt(savedTimeUsed2);
      } catch (Exception e) {
      }

      Game.getInstance().save(byteStream.toByteArray(), 1);
   }

   private static void saveScores() {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);

      try {
         int i;
         for(i = 0; i < 5; ++i) {
            // Null names become empty strings because writeUTF needs a non-null string.
            if (topGameNames[i] == null) {
               out.writeUTF("");
            } else {
               out.writeUTF(topGameNames[i]);
            }

            out.writeInt(topScores[i]);
         }

         for(i = 0; i < 5; ++i) {
            if (altGameNames[i] == null) {
               out.writeUTF("");
            } else {
               out.writeUTF(altGameNames[i]);
            }

            out.writeInt(altScores[i]);
         }
      } catch (Exception e) {
      }

      Game.getInstance().save(byteStream.toByteArray(), 2);
   }

   public static void saveMeta() {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);

      try {
         out.writeByte(continues);
         out.writeByte(credits);
         out.writeBoolean(completed);
         out.writeBoolean(arcade);
         out.writeBoolean(Game.soundOn);
         // language is narrowed to a byte to fit the one-byte field loadMeta reads.
         out.writeByte((byte)Game.language);
         out.writeBoolean(aimMarker);
      } catch (Exception e) {
      }

      Game.getInstance().save(byteStream.toByteArray(), 3);
   }

   private static void resetScoresToDefault() {
      // Rows are filled in descending order, 50000 down to 10000, the order the insertion methods
      // keep; a run must beat 10000 to enter a default table.
      topGameNames[0] = "Gee Bee";
      topGameNames[1] = "Galaxian";
      topGameNames[2] = "Pac-Man";
      topGameNames[3] = "Phozon";
      topGameNames[4] = "Xevious";
      altGameNames[0] = "Rally-X";
      altGameNames[1] = "Mappy";
      altGameNames[2] = "Gaplus";
      altGameNames[3] = "Baraduke";
      altGameNames[4] = "Quester";
      topScores[0] = 50000;
      topScores[1] = 40000;
      topScores[2] = 30000;
      topScores[3] = 20000;
      topScores[4] = 10000;
      altScores[0] = 50000;
      altScores[1] = 40000;
      altScores[2] = 30000;
      altScores[3] = 20000;
      altScores[4] = 10000;
   }

   public static void resetGame() {
      // Restores a fresh game's live fields; completed, arcade, language and the save slots are
      // left as they are.
      phase = 1;
      stage = 0;
      mode = 1;
      score = 0;
      points = 0;
      continues = 3;
      credits = continues;
      Game.soundOn = true;
      lives = 3;
      weapon = 0;
      aimMarker = false;
      refillAmmo();
      resetScores();
      resetScoresToDefault();
   }

   public static void refillAmmo() {
      // configBytes must be loaded first and hold at least 13 bytes; it is null at class load, so
      // an earlier call throws.
      ammo[0] = configBytes[3];
      ammo[1] = configBytes[4];
      ammo[2] = configBytes[8];
      ammo[3] = configBytes[12];
   }

   public static int getAccuracyRank() {
      return 1;
   }

   public static int getPointsRank() {
      return 1;
   }

   public static int computeRank() {
      // Whole thousands of the last roundScore are compared, per stage 1 to 12, against five
      // thresholds that must be strictly exceeded, giving ranks 6 down to 2; anything else,
      // including a stage outside 1 to 12, ranks 1.
      int thousands = getRoundScore() / 1000;
      switch(getStagePlusOne()) {
      case 1:
         // For stage 1, a roundScore of 15500 gives 15, which first passes the test above 14 for
         // rank 3, while 14999 gives 14 and rank 2.
         if (thousands > 20) { return 6; } else if (thousands > 18) { return 5; } else if (thousands > 16) { return 4; } else if (thousands > 14) { return 3; } else if (thousands > 13) { return 2; }
         break;
      case 2:
         if (thousands > 17) { return 6; } else if (thousands > 16) { return 5; } else if (thousands > 14) { return 4; } else if (thousands > 13) { return 3; } else if (thousands > 12) { return 2; }
         break;
      case 3:
         if (thousands > 17) { return 6; } else if (thousands > 16) { return 5; } else if (thousands > 15) { return 4; } else if (thousands > 14) { return 3; } else if (thousands > 13) { return 2; }
         break;
      case 4:
         if (thousands > 13) { return 6; } else if (thousands > 11) { return 5; } else if (thousands > 10) { return 4; } else if (thousands > 9) { return 3; } else if (thousands > 8) { return 2; }
         break;
      case 5:
         if (thousands > 17) { return 6; } else if (thousands > 16) { return 5; } else if (thousands > 14) { return 4; } else if (thousands > 12) { return 3; } else if (thousands > 11) { return 2; }
         break;
      case 6:
         if (thousands > 6) { return 6; } else if (thousands > 5) { return 5; } else if (thousands > 4) { return 4; } else if (thousands > 3) { return 3; } else if (thousands > 2) { return 2; }
         break;
      case 7:
         if (thousands > 13) { return 6; } else if (thousands > 12) { return 5; } else if (thousands > 11) { return 4; } else if (thousands > 10) { return 3; } else if (thousands > 9) { return 2; }
         break;
      case 8:
         if (thousands > 12) { return 6; } else if (thousands > 11) { return 5; } else if (thousands > 10) { return 4; } else if (thousands > 9) { return 3; } else if (thousands > 8) { return 2; }
         break;
      case 9:
         if (thousands > 18) { return 6; } else if (thousands > 17) { return 5; } else if (thousands > 16) { return 4; } else if (thousands > 14) { return 3; } else if (thousands > 13) { return 2; }
         break;
      case 10:
         if (thousands > 8) { return 6; } else if (thousands > 7) { return 5; } else if (thousands > 6) { return 4; } else if (thousands > 5) { return 3; } else if (thousands > 4) { return 2; }
         break;
      case 11:
         if (thousands > 17) { return 6; } else if (thousands > 15) { return 5; } else if (thousands > 14) { return 4; } else if (thousands > 13) { return 3; } else if (thousands > 12) { return 2; }
         break;
      case 12:
         if (thousands > 28) { return 6; } else if (thousands > 26) { return 5; } else if (thousands > 24) { return 4; } else if (thousands > 23) { return 3; } else if (thousands > 22) { return 2; }
         break;
      default:
         break;
      }
      return 1;
   }

   public static int getTimeRank() {
      return 1;
   }

   // The level index that getStage returns.
   public static void setLevel(int value) {
      stage = (byte)value;
   }

   /**
    * A new run starts from no points, no pending bonus and no stage counters.
    */
   public static void resetProgress() {
      score = 0;
      comboBonus = 0;
      resetAll();
   }

   // A new story run gets its continues.
   public static void resetStats() {
      resetCredits();
   }

   /**
    * Closes a round: the weapons go back to their start loads with the first one chosen.
    */
   public static void finishRound() {
      weapon = 0;
      refillAmmo();
   }

   /**
    * On the final results the run is over, so its save slot can no longer be continued.
    */
   public static void prepareResults() {
      clearSaved();
   }

   public static void finalizeResults() {
      // When prepareResults ran first, the slot written here carries the cleared saved flag.
      saveAll();
   }

   // The aim grid is shown when the player turned it on in the options.
   public static boolean isBoardActive() {
      return aimMarker;
   }

   /**
    * A level starts with its own points, bonus pool, times and hit count.
    */
   public static void resetTimers() {
      resetAll();
      comboBonus = 0;
   }

   /**
    * Retrying goes back to the progress last saved for the current mode.
    */
   public static void restoreLevel() {
      if (isArcade()) {
         restoreSaveB();
      } else {
         restoreSaveA();
      }
      // A checkpoint at a stage start still holds the banked stage's values; the stage starts
      // from none.
      if (phase == 1) {
         resetAll();
      }
   }

   public static void showStatistics() {
      StateUpdater.openStatistics();
   }

   public static void finishGame() {
      StateUpdater.onGameCompleted();
      finished = true;
   }

   public static void toggleAimMarker() {
      if (aimMarker) {
         aimMarker = false;
      } else {
         aimMarker = true;
      }

   }

   public static boolean isAimMarkerOn() {
      return aimMarker;
   }

   static {
      // Initial values before any record is loaded; lives and both saved lives start at -1.
      rotationSpan = FixedMath.fixedDiv(FixedMath.toFixed(40), FixedMath.toFixed(24));
      weapon = 0;
      configBytes = null;
      ammo = new int[4];
      phase = 1;
      stage = 0;
      mode = 0;
      score = 0;
      points = 0;
      comboBonus = 0;
      roundScore = 0;
      credits = 0;
      arcade = false;
      lives = -1;
      continues = 3;
      aimMarker = false;
      completed = false;
      savedPhase = 1;
      savedStage = 0;
      savedMode = 0;
      savedPoints = 0;
      savedScore = 0;
      savedAmmo = new int[4];
      storySaved = false;
      savedLives = -1;
      savedRoundsPlayed = 0;
      savedRoundsHit = 0;
      savedTimeAllowed = 0;
      savedTimeUsed = 0;
      savedPhase2 = 1;
      savedStage2 = 0;
      savedMode2 = 0;
      savedPoints2 = 0;
      savedScore2 = 0;
      savedAmmo2 = new int[4];
      arcadeSaved = false;
      savedLives2 = -1;
      savedRoundsPlayed2 = 0;
      savedRoundsHit2 = 0;
      savedTimeAllowed2 = 0;
      savedTimeUsed2 = 0;
      topGameNames = new String[5];
      topScores = new int[5];
      topIndex = -1;
      altGameNames = new String[5];
      altScores = new int[5];
      altIndex = -1;
      timeAllowed = 0;
      timeUsed = 0;
      // Five tiers covering 40 to 100 percent; the rates rise from 25 to 500 per percent as the
      // bounds rise.
      bonusTiers = new int[]{40, 55, 25, 55, 70, 50, 70, 80, 100, 80, 95, 250, 95, 100, 500};
      counter = 0;
      finished = false;
   }
}
