import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GameData {
   public static final int initialSeed;
   public static int tally;
   public static byte[] configBytes;
   public static int[] slotValues;
   private static byte phase;
   private static byte stage;
   private static byte mode;
   private static int score;
   private static int timer;
   private static int lives;
   private static int roundScore;
   public static int credits;
   public static boolean inGame;
   public static int rank;
   private static byte difficulty;
   private static boolean flipFlag;
   public static boolean started;
   private static byte savedPhase;
   private static byte savedStage;
   private static byte savedMode;
   private static int savedTimer;
   private static int savedScore;
   public static int[] savedSlots;
   public static boolean resetPending;
   public static int savedRank;
   public static int savedRound;
   private static int savedRoundScore;
   private static int savedTimeMs;
   private static int savedStartTime;
   private static byte savedPhase2;
   private static byte savedStage2;
   private static byte savedMode2;
   private static int savedTimer2;
   private static int savedScore2;
   public static int[] savedSlots2;
   public static boolean pendingReset2;
   public static int savedRank2;
   public static int savedRound2;
   private static int savedRoundScore2;
   private static int savedTimeMs2;
   private static int savedStartTime2;
   public static byte[] encodedBytes;
   public static String[] topGameNames;
   public static int[] topScores;
   private static int topIndex;
   public static String[] altGameNames;
   public static int[] altScores;
   private static int altIndex;
   private static int timeMs;
   private static int startTime;
   private static int roundsPlayed;
   private static int roundsHit;
   // Triples of (lower percent, upper percent, points per percent above the lower bound)
   private static final int[] bonusTiers;
   public static int counter;
   public static boolean finished;

   public static boolean isResetPending() {
      return resetPending;
   }

   public static boolean isPendingReset2() {
      return pendingReset2;
   }

   public static void clearPending() {
      if (isInGame()) {
         pendingReset2 = false;
      } else {
         resetPending = false;
      }

   }

   public static int getRank() {
      return rank;
   }

   public static void setRank(int value) {
      rank = value;
   }

   public static boolean isInGame() {
      return inGame;
   }

   public static void endGame() {
      inGame = false;
   }

   public static void startGame() {
      inGame = true;
   }

   public static byte getEncodedByte(int index) {
      return encodedBytes[index];
   }

   public static void setEncodedByte(int index, byte value) {
      encodedBytes[index] = value;
   }

   public static boolean isStarted() {
      return started;
   }

   public static final void start() {
      if (!started) {
         StateUpdater.enableHelp();
         started = true;
      }

   }

   public static final void recordScore() {
      if (inGame) {
         insertScore();
      } else {
         insertAltScore();
      }

   }

   /**
    * Used while in game, this fills the alt table even though its name suggests the top one;
    * insertAltScore fills the top table.
    */
   private static final void insertScore() {
      int slot = getTimer();
      // The ranked total adds the current timer to the score without changing either.
      int total = score + slot;
      // Only a total beating the fifth entry enters; it overwrites that entry and bubbles up past
      // every strictly smaller score, so ties keep the older entry above.
      if (total > altScores[4]) {
         altScores[4] = total;
         slot = 4;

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

               // Remembers where the new total settled so setName can label that row.
               altIndex = slot;
            }

            if (slot == 0) {
               altIndex = 0;
            }

            StateUpdater.checkGameOver();
            return;
         }
      } else {
         // -1 marks that no row was earned, and setName then skips this table.
         altIndex = -1;
      }
   }

   private static final void insertAltScore() {
      int slot = getTimer();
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

            StateUpdater.checkGameOver();
            return;
         }
      } else {
         topIndex = -1;
      }
   }

   /**
    * While in game the alt row is named only if one was earned; otherwise, or out of game, the top
    * row is named if set.
    */
   public static final void setName(String name) {
      if (inGame && altIndex != -1) {
         altGameNames[altIndex] = name;
      } else if (topIndex != -1) {
         topGameNames[topIndex] = name;
      }

   }

   /**
    * Clearing is immediately followed by the default table, so persisted scores become the
    * defaults, not empty rows.
    */
   public static final void resetScores() {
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

   public static void addTime(int startMs, int elapsedMs) {
      timeMs += elapsedMs;
      startTime += startMs;
   }

   /**
    * The round score is kept separately because computeRank and getRoundScore read it after it is
    * added to the total.
    */
   public static void updateScore() {
      roundScore = computeTimeBonus() + getTimer() + computeBonus();
      score += roundScore;
   }

   public static void resetAll() {
      timeMs = 0;
      startTime = 0;
      roundScore = 0;
      timer = 0;
      roundsPlayed = 0;
      roundsHit = 0;
      tally = 0;
   }

   /**
    * Awards 25 points per whole second by which timeMs exceeds startTime; a negative difference
    * gives a negative bonus.
    */
   public static int computeTimeBonus() {
      int diff = timeMs - startTime;
      int seconds = diff / 1000;
      return seconds * 25;
   }

   public static int getStartTime() {
      return startTime;
   }

   public static int getRoundScore() {
      return roundScore;
   }

   /**
    * roundsPlayed and roundsHit feed getHitPercent and are saved and restored in the slot fields
    * named savedRound and savedRoundScore.
    */
   public static void recordAttempt(boolean hit) {
      ++roundsPlayed;
      if (hit) {
         ++roundsHit;
      }

   }

   /**
    * Integer percent truncates, e.g. 2 hits in 3 attempts gives 66; zero attempts gives 0 instead
    * of dividing by zero.
    */
   public static int getHitPercent() {
      return roundsPlayed == 0 ? 0 : roundsHit * 100 / roundsPlayed;
   }

   /**
    * Credits refill to the difficulty value, which increaseDifficulty caps at 9.
    */
   public static void resetCredits() {
      credits = difficulty;
   }

   public static void useCredit() {
      if (credits > 0) {
         --credits;
      }

   }

   public static void increaseDifficulty() {
      if (difficulty < 9) {
         ++difficulty;
      }

   }

   /**
    * Sums every tier the hit percent passes, capping each at its upper bound. Example: 75% gives
    * (55-40)*25 + (70-55)*50 + (75-70)*100 = 375 + 750 + 500 = 1625.
    */
   public static int computeBonus() {
      int percent = getHitPercent();
      int bonus = 0;

      for(int i = 0; i < bonusTiers.length; i += 3) {
         int low = bonusTiers[i];
         int high = bonusTiers[i + 1];
         int rate = bonusTiers[i + 2];
         // Strictly greater, so a percent exactly on a lower bound earns nothing from that tier.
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

   public static int getTimer() {
      return timer;
   }

   public static int getLives() {
      return lives;
   }

   /**
    * Stored one lower than given, so getStagePlusOne returns the value passed here.
    */
   public static void setStage(byte value) {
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

   public static void setTimer(int value) {
      timer = value;
   }

   public static void setLives(int value) {
      lives = value;
   }

   public static void addTimer(int amount) {
      timer += amount;
   }

   public static void addLives(int amount) {
      lives += amount;
   }

   /**
    * Only slot indices 1 to 3 are saved and restored; slotValues[0] is left as copyConfig set it.
    */
   public static void restoreLive() {
      phase = savedPhase;
      stage = savedStage;
      mode = savedMode;
      timer = savedTimer;
      score = savedScore;
      slotValues[1] = savedSlots[1];
      slotValues[2] = savedSlots[2];
      slotValues[3] = savedSlots[3];
      rank = savedRank;
      roundsPlayed = savedRound;
      roundsHit = savedRoundScore;
      timeMs = savedTimeMs;
      startTime = savedStartTime;
   }

   public static void backupLive() {
      savedPhase = phase;
      savedStage = stage;
      savedMode = mode;
      savedTimer = timer;
      savedScore = score;
      savedSlots[1] = slotValues[1];
      savedSlots[2] = slotValues[2];
      savedSlots[3] = slotValues[3];
      savedRank = rank;
      savedRound = roundsPlayed;
      savedRoundScore = roundsHit;
      savedTimeMs = timeMs;
      savedStartTime = startTime;
   }

   /**
    * The second set of saved fields mirrors the first and is the one used while inGame is true.
    */
   public static void restoreAlt() {
      phase = savedPhase2;
      stage = savedStage2;
      mode = savedMode2;
      timer = savedTimer2;
      score = savedScore2;
      slotValues[1] = savedSlots2[1];
      slotValues[2] = savedSlots2[2];
      slotValues[3] = savedSlots2[3];
      rank = savedRank2;
      roundsPlayed = savedRound2;
      roundsHit = savedRoundScore2;
      timeMs = savedTimeMs2;
      startTime = savedStartTime2;
   }

   public static void backupAlt() {
      savedPhase2 = phase;
      savedStage2 = stage;
      savedMode2 = mode;
      savedTimer2 = timer;
      savedScore2 = score;
      savedSlots2[1] = slotValues[1];
      savedSlots2[2] = slotValues[2];
      savedSlots2[3] = slotValues[3];
      savedRank2 = rank;
      savedRound2 = roundsPlayed;
      savedRoundScore2 = roundsHit;
      savedTimeMs2 = timeMs;
      savedStartTime2 = startTime;
   }

   // Only the settings and score records decide success; the two save slots are loaded if present.
   public static boolean loadAll() {
      if (loadMeta() && loadScores()) {
         loadSaveA();
         loadSaveB();
         return true;
      }
      return false;
   }

   /**
    * Record 0 holds the out-of-game save; its field order must match saveSaveA exactly. A missing
    * record returns false; a truncated one raises an assertion yet still returns true.
    */
   public static boolean loadSaveA() {
      byte[] data = null;

      try {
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
            savedPhase = in.readByte();
            savedStage = in.readByte();
            savedMode = in.readByte();
            savedTimer = in.readInt();
            savedScore = in.readInt();
            savedSlots[1] = in.readByte();
            savedSlots[2] = in.readByte();
            savedSlots[3] = in.readByte();
            resetPending = in.readBoolean();
            savedRank = in.readByte();
            savedRound = in.readInt();
            savedRoundScore = in.readInt();
            savedTimeMs = in.readInt();
            savedStartTime = in.readInt();
         } catch (Exception e) {
            // Fields read before the failure keep their new values, the rest keep their old ones.
            Console.getInstance().assertTrue(false, "Remove RMS or uninstall and install application again.");
         }

         return true;
      }
   }

   /**
    * Record 1 holds the in-game save, written by saveSaveB in the same field order.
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
            savedPhase2 = in.readByte();
            savedStage2 = in.readByte();
            savedMode2 = in.readByte();
            savedTimer2 = in.readInt();
            savedScore2 = in.readInt();
            savedSlots2[1] = in.readByte();
            savedSlots2[2] = in.readByte();
            savedSlots2[3] = in.readByte();
            pendingReset2 = in.readBoolean();
            savedRank2 = in.readByte();
            savedRound2 = in.readInt();
            savedRoundScore2 = in.readInt();
            savedTimeMs2 = in.readInt();
            savedStartTime2 = in.readInt();
         } catch (Exception e) {
            Console.getInstance().assertTrue(false, "Remove RMS or uninstall and install application again.");
         }

         return true;
      }
   }

   /**
    * Record 2 holds both tables, top then alt, each as five name and score pairs.
    */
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
               name = in.readUTF();
               // An empty string is how saveScores stores a null name.
               if (name.compareTo("") == 0) {
                  topGameNames[i] = null;
               } else {
                  topGameNames[i] = name;
               }

               topScores[i] = in.readInt();
            }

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

   /**
    * Record 3 holds settings; the field order must match saveMeta.
    */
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
            difficulty = in.readByte();
            credits = in.readByte();
            started = in.readBoolean();
            inGame = in.readBoolean();
            Game.soundOn = in.readBoolean();
            Game.language = in.readByte();
            flipFlag = in.readBoolean();
         } catch (Exception e) {
            Console.getInstance().assertTrue(false, "Remove RMS or uninstall and install application again.");
         }

         return true;
      }
   }

   /**
    * Only the save slot matching the current game mode is written; the other slot's record stays
    * as it was.
    */
   public static void saveAll() {
      if (!isInGame()) {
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
      // Copies live state into the saved fields first, so the record reflects the current moment.
      backupLive();

      try {
         out.writeByte(savedPhase);
         out.writeByte(savedStage);
         out.writeByte(savedMode);
         out.writeInt(savedTimer);
         out.writeInt(savedScore);
         out.writeByte(savedSlots[1]);
         out.writeByte(savedSlots[2]);
         out.writeByte(savedSlots[3]);
         out.writeBoolean(resetPending);
         out.writeByte(savedRank);
         out.writeInt(savedRound);
         out.writeInt(savedRoundScore);
         out.writeInt(savedTimeMs);
         out.writeInt(savedStartTime);
      } catch (Exception e) {
      }

      Game.getInstance().save(byteStream.toByteArray(), 0);
   }

   private static void saveSaveB() {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);
      backupAlt();

      try {
         out.writeByte(savedPhase2);
         out.writeByte(savedStage2);
         out.writeByte(savedMode2);
         out.writeInt(savedTimer2);
         out.writeInt(savedScore2);
         out.writeByte(savedSlots2[1]);
         out.writeByte(savedSlots2[2]);
         out.writeByte(savedSlots2[3]);
         out.writeBoolean(pendingReset2);
         out.writeByte(savedRank2);
         out.writeInt(savedRound2);
         out.writeInt(savedRoundScore2);
         out.writeInt(savedTimeMs2);
         out.writeInt(savedStartTime2);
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
         out.writeByte(difficulty);
         out.writeByte(credits);
         out.writeBoolean(started);
         out.writeBoolean(inGame);
         out.writeBoolean(Game.soundOn);
         out.writeByte((byte)Game.language);
         out.writeBoolean(flipFlag);
      } catch (Exception e) {
      }

      Game.getInstance().save(byteStream.toByteArray(), 3);
   }

   private static void resetScoresToDefault() {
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

   /**
    * Restores defaults; the scores are set to defaults twice, and resetScores also saves them.
    */
   public static void resetGame() {
      phase = 1;
      stage = 0;
      mode = 1;
      score = 0;
      timer = 0;
      difficulty = 3;
      credits = difficulty;
      Game.soundOn = true;
      rank = 3;
      tally = 0;
      flipFlag = false;
      copyConfig();
      resetScores();
      resetScoresToDefault();
   }

   /**
    * Needs configBytes to be set beforehand and hold at least 13 bytes, since it starts as null.
    */
   public static void copyConfig() {
      slotValues[0] = configBytes[3];
      slotValues[1] = configBytes[4];
      slotValues[2] = configBytes[8];
      slotValues[3] = configBytes[12];
   }

   public static int getMinVersion() {
      return 1;
   }

   public static int getMaxVersion() {
      return 1;
   }

   /**
    * Rank runs from 1 to 6 using per-stage thresholds on whole thousands of the last round score.
    * For example, 19500 on stage 1 is 19 thousands, over 18, giving 5. Stages outside 1 to 12
    * always give 1.
    */
   public static int computeRank() {
      int thousands = getRoundScore() / 1000;
      switch(getStagePlusOne()) {
      case 1:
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

   public static int getRegion() {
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
      lives = 0;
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
      tally = 0;
      copyConfig();
   }

   /**
    * On the final results the run is over, so its save slot can no longer be continued.
    */
   public static void prepareResults() {
      clearPending();
   }

   public static void finalizeResults() {
      saveAll();
   }

   // The aim grid is shown when the player turned it on in the options.
   public static boolean isBoardActive() {
      return flipFlag;
   }

   /**
    * A level starts with its own points, bonus pool, times and hit count.
    */
   public static void resetTimers() {
      resetAll();
      lives = 0;
   }

   /**
    * Retrying goes back to the progress last saved for the current mode.
    */
   public static void restoreLevel() {
      if (isInGame()) {
         restoreAlt();
      } else {
         restoreLive();
      }
      // A checkpoint at a stage start still holds the banked stage's values; the stage starts
      // from none.
      if (phase == 1) {
         resetAll();
      }
   }

   public static void pauseAudio() {
      StateUpdater.cancelAction();
   }

   public static void finishGame() {
      StateUpdater.resetScore();
      finished = true;
   }

   public static void toggleFlip() {
      if (flipFlag) {
         flipFlag = false;
      } else {
         flipFlag = true;
      }

   }

   public static boolean isFlipped() {
      return flipFlag;
   }

   static {
      initialSeed = FixedMath.fixedDiv(FixedMath.toFixed(40), FixedMath.toFixed(24));
      tally = 0;
      configBytes = null;
      slotValues = new int[4];
      phase = 1;
      stage = 0;
      mode = 0;
      score = 0;
      timer = 0;
      lives = 0;
      roundScore = 0;
      credits = 0;
      inGame = false;
      rank = -1;
      difficulty = 3;
      flipFlag = false;
      started = false;
      savedPhase = 1;
      savedStage = 0;
      savedMode = 0;
      savedTimer = 0;
      savedScore = 0;
      savedSlots = new int[4];
      resetPending = false;
      savedRank = -1;
      savedRound = 0;
      savedRoundScore = 0;
      savedTimeMs = 0;
      savedStartTime = 0;
      savedPhase2 = 1;
      savedStage2 = 0;
      savedMode2 = 0;
      savedTimer2 = 0;
      savedScore2 = 0;
      savedSlots2 = new int[4];
      pendingReset2 = false;
      savedRank2 = -1;
      savedRound2 = 0;
      savedRoundScore2 = 0;
      savedTimeMs2 = 0;
      savedStartTime2 = 0;
      topGameNames = new String[5];
      topScores = new int[5];
      topIndex = -1;
      altGameNames = new String[5];
      altScores = new int[5];
      altIndex = -1;
      timeMs = 0;
      startTime = 0;
      // Tiers: 40-55% at 25, 55-70% at 50, 70-80% at 100, 80-95% at 250, 95-100% at 500. A full
      // 100% gives 375 + 750 + 1000 + 3750 + 2500 = 8375.
      bonusTiers = new int[]{40, 55, 25, 55, 70, 50, 70, 80, 100, 80, 95, 250, 95, 100, 500};
      counter = 0;
      finished = false;
   }
}
