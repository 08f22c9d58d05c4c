import static org.junit.Assert.*;

import org.junit.Test;

/** The rules play rests on: weapon slots, lives and cover, combo scoring, the stage order. */
public class PlayRulesTest {

    @Test
    public void weaponSlotsSpendAmmoByTheirRules() throws Exception {
        PlayStageTest.newGame(false);
        // (key 7 aims at the empty bottom row, so the unit goes on)
        // * from the first slot wraps to the last: one charge per shot, spread over the row
        PlayStageTest.tap(42);
        assertEquals(3, GameData.weapon);
        // Two charges, so one shot leaves one.
        GameData.ammo[3] = 2;
        Thread.sleep(400);
        PlayStageTest.tap(55);
        assertEquals(1, GameData.ammo[3]);

        // * again: slot 2, then the burst slot 1 that fires three times a shot
        // (# is the next slot too, but console.jad gives # to the debug console)
        PlayStageTest.tap(42);
        assertEquals(2, GameData.weapon);
        PlayStageTest.tap(42);
        assertEquals(1, GameData.weapon);
        // Five rounds and bursts of three: 5 leaves 2, and the next burst stops after two.
        GameData.ammo[1] = 5;
        Thread.sleep(400);
        PlayStageTest.tap(55);
        assertEquals(2, GameData.ammo[1]);
        // ... and stops early when it runs dry; an empty slot does not fire
        Thread.sleep(400);
        PlayStageTest.tap(55);
        assertEquals(0, GameData.ammo[1]);
        // A longer pause, so a tap that fails to fire can only be due to the empty slot.
        Thread.sleep(1100);
        PlayStageTest.tap(55);
        assertEquals(0, GameData.ammo[1]);
        PlayStageTest.toMainMenu();
    }

    @Test
    public void livesAreLostOutsideCoverAndWhenTheUnitTimeRunsOut() throws Exception {
        PlayStageTest.newGame(false);
        // a unit starts with the player in cover: hits miss
        assertTrue(GameScene.isInCover());
        GameScene.onPlayerShot();
        assertEquals(3, GameData.getLives());

        // key 0 leaves cover: a hit costs a life
        PlayStageTest.tap(48);
        Harness.waitFor(() -> !GameScene.isInCover() && !GameScene.isCoverMoving(), 2000);
        GameScene.onPlayerShot();
        assertEquals(2, GameData.getLives());

        // the unit's time running out costs a life, in cover too and starts the time again
        SceneManager world = GameScene.getWorld();
        // 1 ms left, so the time runs out on the next update.
        world.countdown = 1;
        // Back into cover, so the life lost comes from the time, not a hit.
        PlayStageTest.tap(48);
        Harness.waitFor(() -> GameData.getLives() == 1, 2000);
        // The time starts again instead of staying at 0.
        assertTrue(world.countdown > 1000);
        PlayStageTest.toMainMenu();
    }

    @Test
    public void comboBonusesAreBankedIntoTheScoreWhenTheComboEnds() throws Exception {
        PlayStageTest.newGame(false);
        int start = GameData.getPoints();
        // no combo: points go straight to the score
        GameScene.addScore(100);
        assertEquals(start + 100, GameData.getPoints());
        // x2 and x3: points plus a bonus of 25 go to the combo pool ...
        GameScene.raiseCombo();
        GameScene.addScore(100);
        GameScene.raiseCombo();
        GameScene.addScore(100);
        // Two combo hits of 100 + 25 each make the 250 pool; with the first 100 the score gains
        // 350.
        assertEquals(250, GameData.getComboBonus());
        // ... which the score gets once the 1.5 s combo window closes
        Harness.waitFor(() -> GameData.getComboBonus() == 0, 3000);
        assertEquals(start + 350, GameData.getPoints());
        PlayStageTest.toMainMenu();
    }

    @Test
    public void aCellsTopActorIsThePriorityOneAndTheDestroyedAreDropped() throws Exception {
        PlayStageTest.newGame(false);
        int kind = GameScene.getWorld().activeUnit.actors[0].getType();
        Actor near = new Actor(0, kind, 0, FixedMath.toFixed(9), 1, 1, -1, 1);
        Actor destroyed = new Actor(0, kind, 0, FixedMath.toFixed(6), 1, 2, -1, 1);
        destroyed.destroyed = true;
        Actor marked = new Actor(0, kind, 0, FixedMath.toFixed(3), 1, 3, -1, 1);
        // Pushed last, with priority set.
        marked.priority = true;
        NodeStack cell = new NodeStack();
        cell.allocate();
        cell.allocateStack(0);
        cell.push(0, near);
        cell.push(0, destroyed);
        cell.push(0, marked);
        cell.sortStack(0);
        // a priority actor comes before a nearer one; then the nearer one, and no destroyed one
        assertSame(marked, cell.pop(0));
        assertSame(near, cell.pop(0));
        assertTrue(cell.isEmpty(0));
        PlayStageTest.toMainMenu();
    }

    /** Plays the last unit of a stage (0-based) to its statistics; returns the stage that follows. */
    private static int stageAfter(int stage) throws Exception {
        PlayStageTest.toMainMenu();
        GameData.selectArcade();
        // setStage counts from 1; enterLevel and getStage count from 0.
        GameData.setStage((byte) (stage + 1));
        GameData.setLives(3);
        // Stage index 4 starts at unit 2 + 4/3 = 3, and index 3 at 2 + 3/3 = 3.
        GameScene.setStartUnit(2 + stage / 3);
        GameScene.enterLevel(stage, true);
        PlayStageTest.waitForAim();
        Game.unlimitedAmmo = true;
        Game.unlimitedLife = true;
        PlayStageTest.shootUntil(() -> GameScene.getState() == 4, 60000);
        return GameData.getStage();
    }

    @Test
    public void theStageAfterStages1_5And9IsSkipped() throws Exception {
        // Index 4 (stage 5) skips to 6; index 3 goes on to 4.
        assertEquals(6, stageAfter(4));
        assertEquals(4, stageAfter(3));
        PlayStageTest.toMainMenu();
    }
}
