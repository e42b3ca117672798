/*
 * Drives the local player's character. Static actionType and actionTarget hold the current target
 * (1 another player keyed in creatureTable, 2 a monster index, 4 an NPC index, 5 a collectible
 * id), and considerAction picks it from candidates by reach and distance. Each frame tickState
 * dispatches on the state code: walking, gathering, casting or attacking. Those handlers walk
 * toward the target and send attack, skill, NPC and collect packets through GameCanvas.connection.
 * The read methods fill identity, stats, skills, grid and route data from a DataInputStream, and
 * readRoleData calls resetState before reading. The calc methods derive stat values from attrs[0]
 * and level, and the drawing methods place the camera, nameplate, target marker and cast bar.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * State codes as dispatched by tickState and set by setState: 0 standing, 1 walking, 2 attacking,
 * 3 casting, 5 dead, 6 gathering at an NPC or collectible.
 */
public class GameRole extends Unit implements JobConstants {
    public static final byte[] levelValues = {
            5, 10, 20
    };
     /**
      * Counted down by tickCooldowns. While it is above zero, considerAction lets a closer
      * candidate replace the current target and recordFailedAction records keys to skip. Reaching
      * zero clears recentActions.
      */
     public static byte actionCooldown = 0;
    public static byte defaultCooldown = 60;
    public static byte roleMode;
     /**
      * Shared by every GameRole and read by other classes through isActionTarget. It is 0 when
      * nothing is selected. The meaning of actionTarget depends on it.
      */
     static byte actionType = 0;
    /**
     * Pairs of {map id, tile index} read by readAutoRoute. findRouteTarget uses the first entry
     * for the current map, and startAction sets reached entries to -1 so they stop matching.
     */
    protected int[][] autoRoute = (int[][]) null;
    static int actionTarget = 0;
    /**
     * Cleared by routeToTile. renderRole reads it when choosing the sprite flip for direction 1.
     */
    static boolean mounted;
    public String title;
    public String guildName = "";
    public byte rank;
    public int honorPoints = 0;
    public int exp;
    public byte expCur;
    public int mp;
    public int maxHp;
    public int maxMp;
    public byte lastTileX;
    public byte lastTileY;
    /**
     * Set when a route or gather walk is started and cleared by the attack and cast ticks and by
     * abortAction.
     */
    public static boolean moveRequested = false;
    /**
     * Keyed by the decimal string of the skill id, so lookups build "" + id. readSkills replaces
     * an entry that has the same id.
     */
    public Hashtable skills = new Hashtable();
    /**
     * Keys of the form "type,target" for targets the player has engaged. considerAction doubles
     * the reach for such keys. Entries are removed when isActionValid fails, a player target dies
     * or an NPC is talked to, and all are cleared on death or snapToTile.
     */
    public Hashtable actionKeys = new Hashtable();
    /**
     * Four rows of four ints filled by readGridState. rowSummary keeps the first int of each row.
     */
    int[][] cellStates;
    int syncRevision;
    int[] rowSummary;
    int syncFlags;
    /**
     * Reach in tiles per action type, indexed by type. considerAction multiplies it by
     * GameView.pixelSize and rejects type 0 and any type of 6 or more.
     */
    static int[] actionRanges = {
            1, 3, 5, 0, 4, 4
    };
    /**
     * Distance of the accepted candidate. Zero means no candidate, so the next one in reach is
     * taken.
     */
    static int bestDistance = 0;
    /**
     * Ticks of wind-up copied from the skill's unlockLevel. castProgress counts up to it, and
     * stopMoving or startWalking set the progress equal to it, which ends the wind-up and hides
     * the cast bar.
     */
    byte castTime;
    /**
     * Pause between attack rounds, set from ATTACK_WAITS for the weapon group and counted down in
     * tickAttack.
     */
    private byte waitTicks;
    /**
     * Set when state 2 is entered from another state. tickAttack does nothing until it is set, and
     * stopMoving clears it.
     */
    private boolean standbyPending;
    private byte castProgress;
    /**
     * Cast step: 0 before the packet is sent, 1 after castSkill has run, 2 after the effects have
     * been shown.
     */
    private byte skillPhase;
    private Image nameLabel;
    private Image titleLabel;
    private Image subtitleLabel;
    private int nameColor;
    private short skillId;
    /**
     * turnCooldown, facingDir and turnReverse belong to stepWalk's detour logic. facingDir is the
     * direction actually stepped, which can differ from direction, the one the player asked for.
     */
    private byte turnCooldown;
    private byte facingDir;
    private boolean turnReverse;
    /**
     * Keys of candidates that considerAction must skip until actionCooldown runs out.
     */
    private Hashtable recentActions;
    /**
     * Screen-independent map position of the target marker. updateTargetPosition updates it and
     * drawTargetMarker draws it.
     */
    static int markerX = 0;
    static int markerY = 0;
    /**
     * What abortAction does on arrival at the route tile: modes 0 and 3 scan monsters, 1 scans
     * NPCs, 2 scans collectibles. Mode 3 sets screen flag 512 instead of calling performAction.
     */
    byte autoRouteMode;
    /**
     * When true, the next updateTargetPosition moves the marker only halfway to its new target.
     */
    private static boolean retargetPending = false;

    /**
     * The hit box of 40 by 45 pixels also sets the nameplate height and the on-screen test for the
     * target marker.
     */
    GameRole() {
        super((byte) 0);
        this.cellStates = new int[4][4];
        this.rowSummary = new int[4];
        this.recentActions = new Hashtable();
        this.screen = GameCanvas.instance;
        this.hitWidth = 40;
        this.hitHeight = 45;
    }

    /**
     * Sets retargetPending, so the marker blends toward the next target instead of jumping to it.
     */
    public static void clearTarget() {
        bestDistance = 0;
        actionType = 0;
        actionTarget = 0;
        retargetPending = true;
    }

    /**
     * Player targets go through canAttackTarget with report true, which can show alerts. A monster
     * counts as valid while its slot exists and lives is above 0, and it returns at once without
     * cleanup. Types 4 and 5 and type 0 are never valid here, so they also stop movement and drop
     * their key.
     */
    private boolean isActionValid() {
        boolean flag;
        switch (actionType) {
            case 1: {
                flag = canAttackTarget((OtherPlayer) GameCanvas.creatureTable.get(actionTarget + ""), true);
                break;
            }
            case 2: {
                if ((Monster.monsters == null) || (actionTarget >= Monster.monsters.length) || (Monster.monsters[actionTarget] == null) || (Monster.monsters[actionTarget].lives <= 0)) {
                    flag = false;
                } else {
                    return true;
                }
                break;
            }
            default: {
                flag = false;
                break;
            }
        }
        if (!flag) {
            stopMoving();
            this.actionKeys.remove(actionType + "," + actionTarget);
        }
        return flag;
    }

    /**
     * Flag 18 blocks casting. Categories 0, 3, 4 and 5 need no target and clear waiting. Every
     * other category needs a valid target through isActionValid.
     */
    private boolean canCastSkill() {
        boolean flag;
        if (hasFlag(18)) {
            stopMoving();
            flag = false;
        } else {
            SkillUpdate skillupdate = (SkillUpdate) this.skills.get("" + skillId);
            if (skillupdate == null) {
                flag = false;
            } else if ((skillupdate.category != 0) && (skillupdate.category != 3) && (skillupdate.category != 4) && (skillupdate.category != 5)) {
                flag = isActionValid();
            } else {
                if (this.waiting) {
                    this.waiting = false;
                }
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Runs once per tick in state 3. It first counts castProgress up to castTime. After that, a
     * targeted skill out of range walks toward the target and returns, so the packet is sent only
     * once in range. Phase 0 becomes 1 at the end of the tick by calling castSkill, and phase 1
     * becomes 2 on a later tick by showing the effects. The effects therefore trail the packet by
     * at least one tick.
     */
    private void tickSkillCast() {
        moveRequested = false;
        if (hasFlag(18)) {
            stopMoving();
        } else if (this.castProgress < this.castTime) {
            this.castProgress++;
        } else {
            SkillUpdate skillupdate = (SkillUpdate) this.skills.get("" + skillId);
            if (skillupdate == null) {
                stopMoving();
            } else {
                if ((skillupdate.category == 0) || (skillupdate.category == 3) || (skillupdate.category == 4) || (skillupdate.category == 5)) {
                    if (this.skillPhase == 1) {
                        this.skillPhase = 2;
                        if (skillupdate.damage > 0) {
                            // damage and duration are used as effect ids, matching the sprites
                            // preloaded in readSkills: damage plays on the caster, duration on the
                            // target.
                            speak(skillupdate.damage, skillupdate.mastery);
                        }
                    }
                } else {
                    switch (actionType) {
                        case 0: {
                            stopMoving();
                            break;
                        }
                        case 1: {
                            OtherPlayer other = (OtherPlayer) GameCanvas.creatureTable.get(actionTarget + "");
                            if (other != null) {
                                // A dead target loses its engagement key, but this tick still
                                // carries on with range and effect handling.
                                if (other.isDead()) {
                                    this.actionKeys.remove(actionType + "," + actionTarget);
                                }
                                if (!isWithinRange(other.pixelX, other.pixelY, skillupdate.range)) {
                                    // The chase starts only if the player's or the target's
                                    // position is walkable for the current boost mode. Otherwise
                                    // the cast is stopped.
                                    if (GameCanvas.isWalkable(pixelX, pixelY, isBoosted()) || (GameCanvas.isWalkable(other.pixelX, other.pixelY, isBoosted()))) {
                                        moveTo(other.pixelX, other.pixelY, computeSpeed());
                                    } else {
                                        stopMoving();
                                    }
                                    return;
                                }
                                if (hasRank()) {
                                    other.actAt(2201);
                                }
                                if (this.skillPhase == 1) {
                                    this.skillPhase = 2;
                                    if (skillupdate.damage > 0) {
                                        speak(skillupdate.damage, skillupdate.mastery);
                                    }
                                    if (skillupdate.duration > 0) {
                                        other.speak(skillupdate.duration, skillupdate.slot);
                                    }
                                }
                                faceToward((int) other.pixelX, (int) other.pixelY);
                                break;
                            }
                            break;
                        }
                        case 2: {
                            if ((Monster.monsters == null) || (actionTarget >= Monster.monsters.length) || (Monster.monsters[actionTarget] == null)) {
                                break;
                            }
                            Monster monster = Monster.monsters[actionTarget];
                            if (!isWithinRange(monster.pixelX, monster.pixelY, skillupdate.range)) {
                                moveTo(monster.pixelX, monster.pixelY, computeSpeed());
                                return;
                            }
                            if (hasRank()) {
                                monster.actAt(2201);
                                monster.tryAttack(this);
                                // When the roll is 2 or 3 the monster runs tick2. Other rolls may
                                // instead set the screen's jitter or shake counter, which
                                // updateCamera consumes.
                                switch (MathUtil.randomRange(0, 9)) {
                                    case 2:
                                    case 3:
                                        monster.tick2();
                                        break;
                                    default:
                                        if (MathUtil.randomRange(0, 19) == 1) {
                                            this.screen.jitterA = 2;
                                        }
                                        if (MathUtil.randomRange(0, 9) == 1) {
                                            this.screen.shakeTicks = 4;
                                        }
                                        break;
                                }

                            }
                            if (this.skillPhase == 1) {
                                this.skillPhase = 2;
                                if (skillupdate.damage > 0) {
                                    speak(skillupdate.damage, skillupdate.mastery);
                                }
                                if (skillupdate.duration > 0) {
                                    monster.speak(skillupdate.duration, skillupdate.slot);
                                }
                            }
                            faceToward((int) monster.pixelX, (int) monster.pixelY);
                        }
                    }
                }
                // The packet and the first queued animation rank go out exactly once per cast,
                // because the phase advances before castSkill is called.
                if (this.skillPhase == 0) {
                    this.skillPhase = 1;
                    castSkill(skillupdate);
                    advanceQueue();
                }
                if (AnimationLoader.isFrameDone(getSprites(), stats)) {
                    advanceQueue();
                }
            }
        }
    }

    /**
     * Plays the next queued animation rank. With an empty queue it stops, and if the target is
     * still valid it goes back to state 2, so basic attacks follow a skill.
     */
    private void advanceQueue() {
        if (this.actionQueue.size() > 0) {
            setRank(((Integer) this.actionQueue.elementAt(0)).intValue());
            this.actionQueue.removeElementAt(0);
        } else {
            stopMoving();
            if (isActionValid()) {
                setState((byte) 2);
            }
        }
    }

    /**
     * Runs each tick in state 2, but only after setState armed standbyPending. Flag 17 stops the
     * attack. While waitTicks counts down the idle rank 0 is shown. Otherwise the player chases
     * until within ATTACK_RANGES for the weapon group of attrs[0], then sends the attack on frames
     * where hasRank() is true.
     */
    private void tickAttack() {
        moveRequested = false;
        if (this.standbyPending) {
            if (hasFlag(17)) {
                stopMoving();
            } else if (this.waitTicks > 0) {
                this.waitTicks--;
                setRank(0);
            } else {
                switch (actionType) {
                    case 1: {
                        OtherPlayer other = (OtherPlayer) GameCanvas.creatureTable.get(actionTarget + "");
                        if (other != null) {
                            // Reach depends on the weapon picked from attrs[0]. An attack packet
                            // goes out only on a frame where hasRank() is true.
                            if (!isWithinRange(other.pixelX, other.pixelY, ATTACK_RANGES[frameGroup(attrs[0])])) {
                                if (GameCanvas.isWalkable(pixelX, pixelY, isBoosted()) || (GameCanvas.isWalkable(other.pixelX, other.pixelY, isBoosted()))) {
                                    moveTo(other.pixelX, other.pixelY, computeSpeed());
                                } else {
                                    stopMoving();
                                }
                                return;
                            }
                            if (hasRank()) {
                                GameCanvas.connection.sendAttackAction(1, other.typeId, effectiveRank());
                                other.actAt(2201);
                            }
                        }
                        break;
                    }
                    case 2: {
                        if ((Monster.monsters == null) || (actionTarget >= Monster.monsters.length) || (Monster.monsters[actionTarget] == null)) {
                            break;
                        }
                        Monster monster = Monster.monsters[actionTarget];
                        if (!isWithinRange(monster.pixelX, monster.pixelY, ATTACK_RANGES[frameGroup(attrs[0])])) {
                            moveTo(monster.pixelX, monster.pixelY, computeSpeed());
                            return;
                        }
                        if (hasRank()) {
                            monster.tryAttack(this);
                            monster.actAt(2201);
                            if (frameGroup(attrs[0]) == 2) {
                            }
                            switch (MathUtil.randomRange(0, 9)) {
                                case 2:
                                case 3:
                                    monster.tick2();
                                    break;
                                default:
                                    break;
                            }
                            // Monster attacks send type 2 with the monster index, while player
                            // attacks send type 1 with the other player's typeId.
                            GameCanvas.connection.sendAttackAction(2, actionTarget, effectiveRank());
                        }
                    }
                }
                // When the animation ends the next rank is chosen in order: a queued rank first.
                // Below rank 9 a valid target moves to rank 9. From rank 9 up, a valid target has
                // a chance, when randomRange(0, 3) returns 1, to play rank 12. Otherwise the
                // weapon's wait time is loaded into waitTicks.
                if (AnimationLoader.isFrameDone(getSprites(), stats)) {
                    if (this.actionQueue.size() > 0) {
                        setRank(((Integer) this.actionQueue.elementAt(0)).intValue());
                        this.actionQueue.removeElementAt(0);
                    } else if (effectiveRank() < 9) {
                        if (isActionValid()) {
                            setRank(9);
                        } else {
                            stopMoving();
                        }
                    } else if ((isActionValid()) && (MathUtil.randomRange(0, 3) == 1)) {
                        setRank(12);
                    } else {
                        this.waitTicks = ((byte) GameCanvas.toTicks(ATTACK_WAITS[frameGroup(attrs[0])]));
                    }
                }
            }
        }
    }

    /**
     * Sets the walk rank 6 and returns true only when a step was taken. A blocked facing is
     * rotated through all four directions. With turnReverse false, facing 0 tries 0, 3, 1, 2; with
     * it true, 0, 1, 3, 2. A detour arms a three-call turnCooldown, after which facing returns to
     * the requested direction. Needing the third try flips turnReverse so later detours turn the
     * other way.
     */
    private boolean stepWalk() {
        setRank(6);
        if (this.moving) {
            int i = this.facingDir;
            // Try the four directions in turn, rotating one way or the other
            for (int j = 0; j < 4; j++) {
                if (!canStep(i, computeSpeed(), isBoosted())) {
                    i = this.turnReverse
                            ? (i + 1 + j) % 4 : (i + 3 - j) % 4;
                } else {
                    if (j > 0) {
                        this.turnCooldown = 3;
                    }
                    if (j == 2) {
                        this.turnReverse = !this.turnReverse;
                    }
                    this.facingDir = ((byte) i);
                    break;
                }
            }
            // The decrement happens on the same call that set the counter to 3. The requested
            // direction is therefore restored on the third call: 3 goes to 2, then 1, then 0.
            if ((this.turnCooldown > 0) && (--this.turnCooldown == 0)) {
                this.facingDir = this.direction;
            }
            if (canStep(this.facingDir, computeSpeed(), isBoosted())) {
                // DX and DY are indexed by direction code and scaled by the current speed. The
                // cast to short keeps positions in the 16-bit field type.
                this.pixelX = ((short) (this.pixelX + DX[this.facingDir] * computeSpeed()));
                this.pixelY = ((short) (this.pixelY + DY[this.facingDir] * computeSpeed()));
                return true;
            }
        }
        return false;
    }

    /**
     * Walks to the NPC or collectible until within gridSize, then faces it, triggers it once
     * and stops. A collectible that is out of view leaves the state unchanged.
     */
    private void tickGather() {
        switch (actionType) {
            case 4: {
                Npc npc = GameCanvas.npcs[actionTarget];
                // The NPC case reads npcs[actionTarget] directly. updateTargetPosition clears the
                // target when that slot is missing.
                if (MathUtil.distance(this.pixelX, this.pixelY, npc.pixelX, npc.pixelY) > gridSize) {
                    moveRequested = true;
                    moveTo(npc.pixelX, npc.pixelY, computeSpeed());
                } else {
                    faceToward((int) npc.pixelX, (int) npc.pixelY);
                    GameCanvas.connection.sendCharacter(npc);
                    stopMoving();
                    this.actionKeys.remove(actionType + "," + actionTarget);
                }
                break;
            }
            case 5: {
                ResourceItem resourceitem = GameCanvas.findOrCreateCollectible(actionTarget, false);
                if ((resourceitem != null) && (resourceitem.isInView())) {
                    // Collectibles are measured against the raw tile position.
                    // updateTargetPosition instead offsets the marker by half a sprite across and
                    // three quarters down.
                    if (MathUtil.distance(this.pixelX, this.pixelY, resourceitem.getTileX(), resourceitem.getTileY()) > gridSize) {
                        moveRequested = true;
                        moveTo(resourceitem.getTileX(), resourceitem.getTileY(), computeSpeed());
                    } else {
                        faceToward(resourceitem.getTileX(), resourceitem.getTileY());
                        this.screen.collect(resourceitem);
                        stopMoving();
                    }
                }
                break;
            }
            default: {
                stopMoving();
            }
        }
    }

    /**
     * Returns the tile of the first entry on the current map whose tile is nonzero, or -1.
     * Example: {{7, 0}, {7, 345}} on map 7 gives 345. Entries set to -1 by startAction never
     * match, because no map id is -1.
     */
    private int findRouteTarget() {
        if (this.autoRoute != null) {
            for (int i = 0; i < this.autoRoute.length; i++) {
                if ((GameCanvas.currentMapId == this.autoRoute[i][0]) && (this.autoRoute[i][1] != 0)) {
                    return this.autoRoute[i][1];
                }
            }
        }
        return -1;
    }

    /**
     * Maps a stat kind to a formula over the four stat values a to d, which getTotalStat and
     * getBonusStat take from screen stats 1 to 4. Kinds 2, 3 and 4, and any unlisted kind, give 0.
     * Each formula uses only some of the arguments.
     */
    private int computeStat(int kind, int a, int b, int c, int d) {
        int i;
        switch (kind) {
            case 0:
                i = calcBaseDamage(d);
                break;
            case 5:
                i = calcRadius(b, a);
                break;
            case 6:
                i = calcPower(c, b);
                break;
            case 7:
                i = calcStaminaCost(b);
                break;
            case 8:
                i = calcSkillCost(b, a);
                break;
            case 9:
                i = calcSimpleDamage(d);
                break;
            case 11:
                i = calcRecoveryCost(b);
                break;
            case 12:
                i = calcJobScale(d);
                break;
            case 13:
                i = calcMoveBias(b, a);
                break;
            case 1:
                i = calcSecondaryDamage(c);
                break;
            case 10:
                i = calcFlatDamage(c);
                break;
            case 14:
                i = calcExpCurve(c);
                break;
            default:
                i = 0;
        }
        return i;
    }

    public static boolean isActionTarget(byte type, int target) {
        return (actionType == type) && (actionTarget == target);
    }

    /**
     * Example: attrs[0] 4 with b = 3 gives 25 * 3 = 75.
     */
    private int calcSkillCost(int a, int b) {
        int value;
        switch (this.attrs[0]) {
            case 4:
                value = 25;
                break;
            case 7:
                value = 40;
                break;
            case 8:
                value = 20;
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            default:
                value = 10;
        }
        value *= b;
        return value;
    }

    /**
     * Jobs 1, 7 and 8 weight a by 5 and b by 2, and the rest do the reverse. Example: a = 10, b =
     * 4 gives 58 for job 1 and 40 for job 0.
     */
    private int calcMoveBias(int a, int b) {
        int value;
        switch (this.attrs[0]) {
            case 1:
            case 7:
            case 8:
                value = a * 5 + b * 2;
                break;
            default:
                value = b * 5 + a * 2;
        }
        return value;
    }

    /**
     * Integer result of a + (a² + b²) / 25. Example: a = 10, b = 5 gives (250 + 100 + 25) / 25 =
     * 15.
     */
    private int calcPower(int a, int b) {
        return (a * 25 + a * a + b * b) / 25;
    }

    /**
     * Same weighting by job as calcMoveBias, with 3 and 2. Example: a = 10, b = 4 gives 38 for job
     * 7 and 32 for job 2.
     */
    private int calcRadius(int a, int b) {
        int value;
        switch (this.attrs[0]) {
            case 1:
            case 7:
            case 8:
                value = a * 3 + b * 2;
                break;
            default:
                value = b * 3 + a * 2;
        }
        return value;
    }

    /**
     * Integer division truncates toward zero, so levels 1 to 11 all give 2. Bonuses are chosen
     * from the highest threshold down, and only one applies. Example: level 95 gives 93 / 10 + 2 =
     * 11, plus 4, which is 15. Level 112 gives 13 + 12 = 25.
     */
    public static int calcLevelTier(int level) {
        int value = (level - 2) / 10 + 2;
        if (level >= 112) {
            value += 12;
        } else if (level >= 102) {
            value += 8;
        } else if (level >= 92) {
            value += 4;
        } else if (level >= 82) {
            value += 2;
        }
        return value;
    }

    /**
     * The job multiplier m starts at 10 for any attrs[0] outside 0 to 8. Example: level 10, job 3
     * (m = 16), value 5 gives ((160 + 200) * 5 + 16 * 1000) / 10 = 17800 / 10 = 1780.
     */
    private int calcBaseDamage(int value) {
        int m = 10;
        switch (this.attrs[0]) {
            case 0:
            case 1:
            case 2:
                m = 9;
                break;
            case 3:
                m = 16;
                break;
            case 4:
                m = 13;
                break;
            case 5:
                m = 9;
                break;
            case 6:
                m = 12;
                break;
            case 7:
                m = 11;
                break;
            case 8:
                m = 12;
        }

        return ((level * m + 200) * value + m * (level * 100)) / 10;
    }

    /**
     * Same shape as calcBaseDamage with 75 in place of 100. Example: level 10, job 5 (m = 15),
     * value 4 gives (350 * 4 + 11250) / 10 = 1265.
     */
    private int calcSecondaryDamage(int value) {
        int m;
        switch (this.attrs[0]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
                m = 10;
                break;
            case 5:
                m = 15;
                break;
            case 6:
                m = 14;
                break;
            default:
                m = 10;
        }

        return ((level * m + 200) * value + m * (level * 75)) / 10;
    }

    /**
     * Example: level 30, value 5 gives 50 * 5 / 10 = 25.
     */
    private int calcSimpleDamage(int value) {
        return (level * 1 + 20) * value / 10;
    }

    private int calcFlatDamage(int value) {
        return 1 * value;
    }

    /**
     * Per-point multiplier by job. Example: job 8 with value 3 gives 90, and job 0 gives 30.
     */
    private int calcStaminaCost(int value) {
        int m;
        switch (this.attrs[0]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                m = 10;
                break;
            case 4:
                m = 15;
                break;
            case 7:
                m = 15;
                break;
            case 8:
                m = 30;
                break;
            default:
                m = 10;
        }

        return value * m;
    }

    /**
     * Differs from calcStaminaCost only for job 7, which uses 20 here instead of 15. Example:
     * value 4 with job 7 gives 80.
     */
    private int calcRecoveryCost(int value) {
        int m;
        switch (this.attrs[0]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                m = 10;
                break;
            case 4:
                m = 15;
                break;
            case 7:
                m = 20;
                break;
            case 8:
                m = 30;
                break;
            default:
                m = 10;
        }

        return value * m;
    }

    /**
     * Job 3 doubles the multiplier. Example: value 6 gives 120 for job 3 and 60 otherwise.
     */
    private int calcJobScale(int value) {
        int m = this.attrs[0] == 3 ? 20 : 10;
        return value * m;
    }

    /**
     * Integer value + value² / 9. Example: value 6 gives (54 + 36) / 9 = 10.
     */
    private int calcExpCurve(int value) {
        return (value * 9 + value * value) / 9;
    }

    /**
     * Draws only during the wind-up. stopMoving and startWalking end it by setting castProgress
     * equal to castTime.
     */
    public void drawCastBar() {
        if ((this.castTime > 0) && (this.castProgress < this.castTime)) {
            GameCanvas.hud.drawProgress(this.castProgress, this.castTime);
        }
    }

    /**
     * Applies only to a monster target that passes checkTarget(true). It selects the monster,
     * sends the pair request and message, and starts a shared cooldown on HUD slots 7 and 15. Both
     * current and total are set to the same tick count, so the slots show a full cooldown.
     */
    public void interactWithTarget() {
        if ((isDead()) || (isCasting())) {
            return;
        }
        if (actionType == 2) {
            if ((Monster.monsters == null) || (actionTarget >= Monster.monsters.length) || (Monster.monsters[actionTarget] == null)) {
                return;
            }
            Monster monster = Monster.monsters[actionTarget];
            if (monster.checkTarget(true)) {
                this.screen.selectedTarget = actionTarget;
                GameCanvas.connection.sendPair(actionTarget, 0);
                this.screen.sendMessage(false, 7, (byte) 3);
                GameCanvas.awaitingReply = false;
                short s = GameCanvas.toTicks(20);
                this.screen.slotCooldowns[7] = s;
                this.screen.slotCooldownTotals[7] = s;
                this.screen.slotCooldowns[15] = s;
                this.screen.slotCooldownTotals[15] = s;
            }
        }
    }

    /**
     * Clears the selection only when panel mode 3 is open and the selection has not yet expired.
     */
    public void resetSelection() {
        if ((this.screen.panelMode == 3) && (GameCanvas.frameTime < GameCanvas.selectionExpiry)) {
            this.screen.selectedTarget = 0;
            GameCanvas.selectionExpiry = 0;
        }
    }

    public boolean isCasting() {
        return this.state == 3;
    }

    /**
     * Starts the action for the current target. A refused player attack shows a message instead
     * and stores the name. Monsters and players enter state 2, where tickAttack chases and
     * strikes. NPCs and collectibles enter state 6, handled by tickGather. Type 0 does nothing.
     */
    public void performAction() {
        if (isCasting()) {
            return;
        }
        switch (actionType) {
            case 1:
                OtherPlayer other = (OtherPlayer) GameCanvas.creatureTable.get(actionTarget + "");
                if (other == null) {
                    break;
                }
                faceToward((int) other.pixelX, (int) other.pixelY);
                if (!canAttackTarget(other, false)) {
                    this.screen.showMessage(Platforms.PLATFORM.isTouchDevice() ? GameStrings.attackDeniedText : GameStrings.attackDeniedTextAlt,
                            other.typeId);
                    GameCanvas.targetName = other.name;
                } else {
                    this.actionKeys.put(actionType + "," + actionTarget, "");
                    setState((byte) 2);
                }
                break;
            case 2:
                // getMonster is checked first, so the direct Monster.monsters index below reads a
                // non-null entry.
                if (null == GameCanvas.getMonster(actionTarget)) {
                    return;
                }
                this.actionKeys.put(actionType + "," + actionTarget, "");
                setState((byte) 2);
                faceToward((int) Monster.monsters[actionTarget].pixelX, (int) Monster.monsters[actionTarget].pixelY);
                break;
            case 4:
            case 5:
                this.actionKeys.put(actionType + "," + actionTarget, "");
                setState((byte) 6);
        }

    }

    /**
     * Converts map position to screen coordinates with a 4-pixel downward offset. Each call on a
     * dead player forces state 5 and draws sprite 2202 in place of the body. ticks is set to 2
     * only for direction 1 while not mounted and is passed as the flip flag. A boosted player is
     * drawn 8 pixels higher, matching drawNameplate.
     */
    public void renderRole() {
        int i = pixelX - TileMap.cameraX;
        int j = pixelY - TileMap.cameraY + 4;
        if (isDead()) {
            GameCanvas.pendingDraw = false;
            setState((byte) 5);
        }
        GameCanvas.hud.drawRole(i, j);
        if (isDead()) {
            AnimationLoader.drawSpriteAt(GameCanvas.getSprite(2202), i, j, 0, 0);
        } else {
            drawStatus(i, j);
            this.ticks = ((byte) ((direction == 1) && (!mounted) ? 2 : 0));
            if (isBoosted()) {
                j -= 8;
            }
            drawEffects(false);
            AnimationLoader.updateSpriteLayers(getSprites(), i, j, stats, this.ticks == 2, attrs);
            drawEffects(true);
        }
    }

    /**
     * The nameplate is drawn with clipping off so it can extend past the clip area, then clipping
     * is restored. The per-frame tick and damage update run after drawing.
     */
    public void renderOverlays() {
        GameCanvas.setClip(false);
        drawNameplate();
        GameCanvas.setClip(true);
        drawLabel();
        tick();
        updateDamage();
    }

    /**
     * gameMap.lastTileY is used as a tile index. Example: mapColumns 20, pixelSize 16, index 45
     * gives column 5 and row 2, so x = 88 at the tile centre and y = 48 at the tile's bottom edge.
     * The mapColumns guard avoids dividing by zero before a map is loaded.
     */
    public void snapToTile() {
        if (GameCanvas.gameMap.mapColumns > 0) {
            this.pixelX = ((short) (GameCanvas.gameMap.lastTileY % GameCanvas.gameMap.mapColumns * GameView.pixelSize + GameView.pixelSize / 2));
            this.pixelY = ((short) (GameCanvas.gameMap.lastTileY / GameCanvas.gameMap.mapColumns * GameView.pixelSize + GameView.pixelSize));
            GameCanvas.gameMap.needsRebuild = false;
            GameCanvas.connection.sendSpeed();
            this.screen.refresh();
            this.actionKeys.clear();
        }
    }

    /**
     * Nulls the cached label images so the setters render fresh ones. A skillId of -1 means no
     * skill is selected. readRoleData calls this before reading.
     */
    public void resetState() {
        this.speed = 5;
        this.name = "";
        this.typeId = 0;
        this.pixelX = 0;
        this.pixelY = 0;
        this.title = "";
        this.guildName = "";
        this.honorPoints = 0;
        this.rank = 0;
        this.titleLabel = null;
        this.subtitleLabel = null;
        this.nameLabel = null;
        this.actionKeys.clear();
        this.skills.clear();
        this.skillId = -1;
        this.path = ((byte[][]) null);
    }

    /**
     * Handles a touch drag. Nothing happens unless the HUD is ready, a touch is active, no key
     * action is pending, the player is alive and not busy, and the drag is nonzero and inside the
     * screen above its bottom 30 pixels. A selected option of 1 or more is treated as a tile index
     * to route to. Any server route is then dropped.
     */
    public void tryAutoRoute() {
        if ((!GameCanvas.hud.isReady()) || (!GameCanvas.isTouching()) || (GameCanvas.pendingAction != 0) || (isDead())) {
            return;
        }
        if ((GameCanvas.dragX == 0) && (GameCanvas.dragY == 0)) {
            return;
        }
        if (GameCanvas.isBusy()) {
            return;
        }
        if ((GameCanvas.dragX < 0) || (GameCanvas.dragX > GameCanvas.width) || (GameCanvas.dragY < 0) || (GameCanvas.dragY > GameCanvas.height - 30)) {
            return;
        }
        int i = GameCanvas.hud.getSelectedOption();
        if (i >= 1) {
            routeToTile(i, false);
            if (hasFlag(11)) {
                GameCanvas.connection.sendMenu();
            }
            if (this.autoRoute != null) {
                this.autoRoute = ((int[][]) null);
            }
            GameCanvas.clearPointer();
        }
    }

    /**
     * A route tile always comes from findRouteTarget, which filters out 0, so any positive value
     * starts routing. When there is none, abortAction runs the arrival behaviour. awaitingReply is
     * cleared on every path out, and an exception gives false.
     */
    public boolean startRouteToTarget() {
        ResourceLoader.startLoading(false);
        try {
            int i = findRouteTarget();
            if (i > 0) {
                routeToTile(i, true);
                GameCanvas.awaitingReply = false;
                return true;
            }
        } catch (Exception e) {
            GameCanvas.awaitingReply = false;
            return false;
        }
        abortAction();
        GameCanvas.awaitingReply = false;
        return false;
    }

    /**
     * Centres the camera on the player, vertically within the area above the panel. A player
     * outside the map bounds is snapped to the stored tile unless resources are loading, and
     * clamping is skipped. The clamps run minimum first, so on a map narrower than the screen
     * cameraX ends at mapPixelWidth - width, which is negative.
     */
    public void updateCamera() {
        TileMap.cameraX = (this.pixelX - (GameCanvas.width >> 1));
        TileMap.cameraY = (this.pixelY - (GameCanvas.height - this.screen.panelHeight) / 2);
        if ((this.pixelX + this.hitWidth / 2 <= 0) || (this.pixelY <= 0) || (this.pixelX >= GameCanvas.gameMap.mapPixelWidth) || (this.pixelY >= GameCanvas.gameMap.mapPixelHeight + 10)) {
            if (!ResourceLoader.loading) {
                snapToTile();
            }
            return;
        }
        if (TileMap.cameraX < 0) {
            TileMap.cameraX = 0;
        }
        if (TileMap.cameraY < 0) {
            TileMap.cameraY = 0;
        }
        if (TileMap.cameraX > GameCanvas.gameMap.mapPixelWidth - GameCanvas.width) {
            TileMap.cameraX = (GameCanvas.gameMap.mapPixelWidth - GameCanvas.width);
        }
        if (TileMap.cameraY > GameCanvas.gameMap.mapPixelHeight - (GameCanvas.height - this.screen.panelHeight)) {
            TileMap.cameraY = (GameCanvas.gameMap.mapPixelHeight - (GameCanvas.height - this.screen.panelHeight));
        }
        // Screen shake
        if (this.screen.shakeTicks > 0) {
            // The counter is decremented before the parity test, and case 0 falls through into the
            // shared -2. Even counts shift the camera by +2 and odd counts by -2. Starting from
            // shakeTicks = 4 the shifts are -2, +2, -2, +2, which nets to zero.
            this.screen.shakeTicks -= 1;
            switch (this.screen.shakeTicks % 2) {
                case 0:
                    TileMap.cameraX += 4;
                    TileMap.cameraY += 4;
                case 1:
            }

            TileMap.cameraX -= 2;
            TileMap.cameraY -= 2;
        }
    }

    /**
     * Called once per tick. Each skill's cooldown drops by one and stops at zero.
     */
    public void tickCooldowns() {
        if (actionCooldown > 0) {
            actionCooldown--;
            if (actionCooldown == 0) {
                this.recentActions.clear();
            }
        }
        if (this.skills != null) {
            Enumeration enumeration = this.skills.elements();
            while (enumeration.hasMoreElements()) {
                SkillUpdate skillupdate = (SkillUpdate) enumeration.nextElement();
                if ((skillupdate != null) && (skillupdate.cooldown > 0)) {
                    skillupdate.cooldown -= 1;
                }
            }
        }
    }

    /**
     * The target list is kept while a target is held. The cooldown starts at defaultCooldown
     * ticks.
     */
    public void resetCooldown() {
        if (actionType == 0) {
            this.recentActions.clear();
        }
        actionCooldown = defaultCooldown;
        clearTarget();
    }

    /**
     * Only records while the cooldown runs. The key is then skipped by considerAction until
     * tickCooldowns clears recentActions.
     */
    public void recordFailedAction() {
        if (actionCooldown > 0) {
            this.recentActions.put(actionType + "," + actionTarget, "");
        }
    }

    /**
     * The target position starts at the player. If the marker has left the screen, clearTarget
     * sets actionType to 0, so the switch finds nothing and the marker returns to the player. A
     * missing or unusable target does the same.
     */
    public void updateTargetPosition() {
        int targetPixelX = this.pixelX;
        int targetPixelY = this.pixelY;
        boolean targetLost = false;
        if (!GameCanvas.isOnScreen(markerX, markerY, 50, 50)) {
            clearTarget();
        }
        switch (actionType) {
            case 1: {
                OtherPlayer other = (OtherPlayer) GameCanvas.creatureTable.get(actionTarget + "");
                if (other != null) {
                    targetPixelX = other.pixelX;
                    targetPixelY = other.pixelY;
                } else {
                    targetLost = true;
                }
                break;
            }
            case 2: {
                if ((Monster.monsters == null) || (Monster.monsters[actionTarget] == null)) {
                    targetLost = true;
                } else if (Monster.monsters[actionTarget].checkTarget(true)) {
                    targetPixelX = Monster.monsters[actionTarget].pixelX;
                    targetPixelY = Monster.monsters[actionTarget].pixelY;
                } else {
                    targetLost = true;
                }
                break;
            }
            case 4: {
                if ((GameCanvas.npcs == null) || (actionTarget >= GameCanvas.npcs.length) || (GameCanvas.npcs[actionTarget] == null)) {
                    targetLost = true;
                } else if (GameCanvas.npcs[actionTarget].state != 1) {
                    targetPixelX = GameCanvas.npcs[actionTarget].pixelX;
                    targetPixelY = GameCanvas.npcs[actionTarget].pixelY;
                } else {
                    targetLost = true;
                }
                break;
            }
            case 5: {
                ResourceItem resourceitem = GameCanvas.findOrCreateCollectible(actionTarget, false);
                if ((resourceitem != null) && (resourceitem.isInView())) {
                    targetPixelX = resourceitem.getTileX() + GameCanvas.spriteSize / 2;
                    targetPixelY = resourceitem.getTileY() + GameCanvas.spriteSize * 3 / 4;
                } else {
                    targetLost = true;
                }
            }
        }

        if (targetLost) {
            targetPixelX = this.pixelX;
            targetPixelY = this.pixelY;
            clearTarget();
        }

        // Ease the marker towards the new target
        if (retargetPending) {
            markerX = ((targetPixelX + markerX) / 2);
            markerY = ((targetPixelY + markerY) / 2);
            retargetPending = false;
        } else {
            markerX = targetPixelX;
            markerY = targetPixelY;
        }
    }

    /**
     * The marker is drawn 6 pixels below the target point. Leaving the screen, with the hit box as
     * margin, drops the target.
     */
    public void drawTargetMarker() {
        SpriteAnimation marker = GameCanvas.getSprite(2204);
        if (GameCanvas.isOnScreen(markerX, markerY, this.hitWidth, this.hitHeight)) {
            AnimationLoader.positionSprite(marker, markerX - TileMap.cameraX, markerY - TileMap.cameraY + 6);
        } else {
            clearTarget();
        }
    }


    /**
     * Works from GameCanvas.player rather than this object. When the player has flag 1, allies
     * (names ending in an allyNames entry) blink between two colours every three frames.
     * Attackable players get a fixed colour, and everyone else gets 0.
     */
    public int getTargetColor(OtherPlayer other) {
        if (GameCanvas.player.hasFlag(1)) {
            for (int i = 0; i < GameCanvas.instance.allyCount; i++) {
                if (other.name.endsWith(GameCanvas.instance.allyNames[i])) {
                    return GameCanvas.frameCounter / 3 % 2 == 0 ? 65280 : 16777215;
                }
            }
        }
        if (GameCanvas.player.canAttackTarget(other, false)) {
            return 16711680;
        }
        return 0;
    }

    /**
     * state is assigned last so the case 2 check still sees the old state. Re-entering 2 while
     * already attacking keeps the current wait and armed flag. Entering 5 drops engagement keys
     * and stops music.
     */
    public void setState(byte state) {
        switch (state) {
            case 2:
                resetSelection();
                if (this.state != state) {
                    this.waitTicks = 0;
                    this.standbyPending = true;
                }
                break;
            case 3:
                resetSelection();
                break;
            case 5:
                this.actionKeys.clear();
                this.screen.stopMusic();
        }

        this.state = state;
    }

    /**
     * Offers one candidate as the target. It is rejected for type 0 or a type of 6 or more, for
     * player targets while routing, for points beyond a 100-pixel screen margin, and for anything
     * but monsters under flag 11. Reach is actionRanges[type] tiles. It is doubled for engaged
     * targets or halved for candidates behind the facing, where direction codes 0 to 3 face -y,
     * +x, +y, -x. Example: a monster at pixelSize 16 has reach 80, 160 if engaged, 40 if behind.
     */
    public void considerAction(byte type, int i, int j, int k) {
        if ((type == 0) || (type >= actionRanges.length)) {
            return;
        }
        if ((type == 1) && (this.waiting)) {
            return;
        }
        if (!GameCanvas.isOnScreen(j, k, 100, 100)) {
            return;
        }
        if ((hasFlag(11)) && (type != 2)) {
            return;
        }
        int l = actionRanges[type] * GameView.pixelSize;
        int i1 = MathUtil.distance(j, k, this.pixelX, this.pixelY);

        if (this.actionKeys.containsKey(type + "," + i)) {
            l = actionRanges[type] * GameView.pixelSize * 2;
        } else if (((this.direction == 0) && (k > this.pixelY)) || ((this.direction == 2) && (k < this.pixelY)) || ((this.direction == 3) && (j > this.pixelX)) || ((this.direction == 1) && (j < this.pixelX))) {
            l /= 2;
        }
        // Attackable players get two extra tiles on top of the adjusted reach.
        if ((type == 1) && (canAttackTarget((OtherPlayer) GameCanvas.creatureTable.get(i + ""), false))) {
            l = GameView.pixelSize * 2 + l;
        }
        if (i1 > l) {
            if (isActionTarget(type, i)) {
                clearTarget();
            }
        } else if ((bestDistance == 0) || (actionType == 0) || ((actionCooldown > 0) && (i1 < bestDistance))) {
            if ((i1 <= l) && (!this.recentActions.containsKey(type + "," + i)) && ((GameStrings.dropRates[Settings.getBits(6)]
                    != 0) || (type != 1))) {
                bestDistance = i1;
                actionType = type;
                actionTarget = i;
                retargetPending = true;
            }

        }
    }

    /**
     * Does nothing when already on the tile. A boosted player heads straight for the tile centre
     * with no pathfinding. Otherwise findPath runs from the current tile. A failed search queues
     * KEY_FIRE and stops. A found path moves the player to the centre of its first step and zeroes
     * that step.
     */
    public void routeToTile(int tile, boolean force) {
        if (GameCanvas.gameMap.tileIndexFromPixel(pixelX, pixelY) != tile) {
            GameCanvas.logDebug(GameCanvas.gameMap.tileIndexFromPixel(pixelX, pixelY) + "--------寻路:  " + tile);

            if (isBoosted()) {
                this.targetX = ((short) (tile % GameCanvas.gameMap.mapColumns * GameView.pixelSize + GameView.pixelSize / 2));
                this.targetY = ((short) (tile / GameCanvas.gameMap.mapColumns * GameView.pixelSize + GameView.pixelSize / 2));
                this.waiting = true;
            } else {
                this.path = this.screen.findPath(pixelX / GameView.pixelSize, pixelY / GameView.pixelSize, tile, isBoosted());

                if ((this.path == null) || (this.path.length < 1)) {
                    GameCanvas.pendingAction = GameCanvas.KEY_FIRE;
                    GameCanvas.awaitingReply = false;
                    stopMoving();
                } else {
                    mounted = false;
                    moveRequested = true;
                    this.waiting = true;
                    teleport((short) (this.path[0][0] * GameView.pixelSize + GameView.pixelSize / 2),
                            (short) (this.path[0][1] * GameView.pixelSize + GameView.pixelSize / 2));
                    this.path[0][0] = 0;
                    this.path[0][1] = 0;
                }
            }
        }
    }

    /**
     * Puts the skill's base cooldown on every HUD slot of type 4 bound to this skill. It then
     * sends packet 3525 with the skill id as a short, actionType as a byte and actionTarget as a
     * short. Skills with id 0 or less send nothing.
     */
    public void castSkill(SkillUpdate skillupdate) {
        if (skillupdate == null) {
            return;
        }
        if (skillupdate.skillId > 0) {
            for (int i = 0; i < this.screen.slotCooldowns.length; i++) {
                if ((this.screen.slotTypes[i] == 4) && (this.screen.slotIds[i] == skillupdate.skillId)) {
                    this.screen.slotCooldowns[i] = skillupdate.cdBase;
                }
            }
            GameCanvas.logDebug("发送技能: " + skillupdate.skillId + ", " + actionTarget);
            ByteArrayOutputStream baos = GameCanvas.connection.beginPacket(3525);
            GameCanvas.connection.writeShort(baos, skillupdate.skillId);
            GameCanvas.connection.writeByte(baos, actionType);
            GameCanvas.connection.writeShort(baos, actionTarget);
            GameCanvas.connection.flushPacket(baos);
        }
    }

    /**
     * Reads lives and mp as bytes, then flags as a long, so isDead sees all three. The state
     * changes only on a transition: alive to dead goes to state 5 and stops, and dead to alive
     * returns to state 0.
     */
    @Override
    public void readAction(DataInputStream dis) throws IOException {
        this.lives = dis.readByte();
        this.mp = dis.readByte();
        this.flags = dis.readLong();
        if (isDead()) {
            if (this.state != 5) {
                GameCanvas.logDebug("GameRole::sync[STATE_LIEDOWN]");
                setState((byte) 5);
                stopMoving();
            }
        } else if (this.state == 5) {
            GameCanvas.logDebug("GameRole::sync[STATE_STAND]");
            setState((byte) 0);
        }
        GameCanvas.logDebug("同步" + (int) this.lives + "," + this.mp + ", " + this.flags);

    }

    /**
     * A full sync first reads copper, a revision, stats[0] as ints and syncFlags as a short. Then
     * the 4x4 grid is read as 16 ints, row by row.
     */
    public void readGridState(DataInputStream dis, boolean syncFull) throws IOException {
        GameCanvas.awaitingReply = false;

        if (syncFull) {
            GameCanvas.instance.synced = true;
            GameCanvas.instance.copper = dis.readInt();
            this.syncRevision = dis.readInt();
            GameCanvas.instance.stats[0] = dis.readInt();
            this.syncFlags = dis.readShort();
        }

        for (int i = 0; i < this.cellStates.length; i++) {
            for (int j = 0; j < this.cellStates[i].length; j++) {
                this.cellStates[i][j] = dis.readInt();
            }
            this.rowSummary[i] = this.cellStates[i][0];
        }
    }

    /**
     * The label image is cached. It is rendered again when the text is a different String object
     * (a compare by reference), when none exists, or when the colour changed.
     */
    public void setNameText(String text, int color) {
        if ((text != this.name) || (this.nameLabel == null) || (this.nameColor != color)) {
            this.nameLabel = ImageUtil.renderText(labelFont, text, color, 1776411);
            this.nameColor = color;
        }
        this.name = text;
    }

    /**
     * Even an allowed target is refused while either party stands strictly inside a safe zone.
     * Each zone is {tile index, radius in sixteenths of a tile}. Example: radius 48 at pixelSize
     * 32 is 96 pixels.
     */
    public boolean canAttackTarget(OtherPlayer other, boolean convert) {
        if (isAttackAllowed(other, convert)) {
            if (this.screen.safeZones != null) {
                for (int i = 0; i < this.screen.safeZones.length; i++) {
                    short s0 = GameCanvas.gameMap.tileCenterX(this.screen.safeZones[i][0]);
                    short s1 = GameCanvas.gameMap.tileCenterY(this.screen.safeZones[i][0]);
                    int j = this.screen.safeZones[i][1] * GameView.pixelSize / 16;
                    if ((MathUtil.distance(this.pixelX, this.pixelY, s0, s1) < j)
                            || (MathUtil.distance(other.pixelX, other.pixelY, s0, s1) < j)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: not casting, skill known, cooldown at zero, cost no more than maxMp *
     * mp / 25, then canCastSkill. Example: maxMp 500 and mp 10 allow a cost up to 200. skillPhase
     * is reset first so tickSkillCast sends the packet once. The skill's cooldown starts here and
     * the wind-up length comes from unlockLevel.
     */
    public boolean castSkillById(short i) {
        if (isCasting()) {
            return false;
        }
        SkillUpdate skillupdate = (SkillUpdate) this.skills.get("" + (int) i);
        if (skillupdate == null) {
            return false;
        }
        this.skillPhase = 0;
        this.skillId = i;
        if (this.skillId == -1) {
            GameCanvas.logDebug("客户端找不到相应的技能....");
            return false;
        }
        if (skillupdate.cooldown > 0) {
            GameCanvas.logDebug("该技能尚未冷却！");
            return false;
        }
        if (skillupdate.cost > this.maxMp * this.mp / 25) {
            return false;
        }
        if (!canCastSkill()) {
            return false;
        }
        this.actionKeys.put(actionType + "," + actionTarget, "");
        setState(skillupdate.power);
        this.castProgress = 0;
        this.castTime = skillupdate.unlockLevel;
        skillupdate.cooldown = skillupdate.cdBase;
        setState((byte) 3);
        return true;
    }

    /**
     * Flag 16 blocks walking. Walking ends any wind-up. If the player was routing, the route is
     * aborted and the server route dropped. abortAction can run arrival behaviour before the walk
     * state is set.
     */
    public void startWalking(byte direction) {
        if (hasFlag(16)) {
            return;
        }
        this.facingDir = direction;
        if (this.castProgress < this.castTime) {
            this.castProgress = this.castTime;
        }
        resetSelection();
        this.moving = true;
        this.direction = direction;
        if (hasFlag(11)) {
            GameCanvas.connection.sendMenu();
        }

        if (this.waiting) {
            abortAction();
            this.autoRoute = ((int[][]) null);
        }
        setState((byte) 1);
    }

    /**
     * Read order is id, name, variant, map id, x, y, subtitle, then one byte per attrs entry.
     * Coordinates are scaled from 16 to pixelSize. An IOException keeps whatever was read before
     * it.
     */
    public void readRoleData(DataInputStream dis) {
        try {
            resetState();
            this.typeId = dis.readInt();
            this.name = dis.readUTF();
            this.variant = dis.readByte();
            GameCanvas.currentMapId = dis.readInt();
            int tileX = dis.readShort() * GameView.pixelSize / 16;
            int tileY = dis.readShort() * GameView.pixelSize / 16;
            // The camera follows at once from the new position. updateCamera may snap to the
            // stored tile if the read position lies outside the map.
            teleport((short) tileX, (short) tileY);
            GameCanvas.player.updateCamera();
            GameCanvas.gameMap.needsRebuild = false;
            setSubtitleText(dis.readUTF());
            for (int i = 0; i < attrs.length; i++) {
                attrs[i] = dis.readByte();
            }
            this.direction = 2;
            setState((byte) 0);
            GameCanvas.logDebug("玩家初始： " + state + "country=" + (int) variant + ",sex=" + (int) attrs[1] + ",job=" + (int) attrs[0] + "坐标:  " +
                    (int) pixelX + ", " + (int) pixelY);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cached like the name label, in a fixed colour.
     */
    public void setTitleText(String title) {
        if ((title != this.title) || (this.titleLabel == null)) {
            this.titleLabel = ImageUtil.renderText(labelFont, title, 16101403, 1776411);
        }
        this.title = title;
    }

    /**
     * Checks in order: a missing or dead target, or gameMap.loaded being true, refuses. The
     * attacker or target below level or rank 16 refuses, with an alert only when report is true.
     * If this player is invisible, only hostile targets are allowed. A hostile player may attack
     * anyone who passed the earlier checks. Invisible targets are refused, as are players sharing
     * a non-empty title when settings bits 0 equal 3, and allies under flag 1.
     */
    public boolean isAttackAllowed(OtherPlayer other, boolean report) {
        if ((other == null) || (other.isDead())) {
            return false;
        }
        if (GameCanvas.gameMap.loaded) {
            return false;
        }

        if (this.level < 16) {
            if (report) {
                GameCanvas.instance.showAlert("您必须达到16级才能攻击目标！", false);
            }
            return false;
        }
        //目标小于16级，不可攻击
        if (other.rank < 16) {
            if (report) {
                GameCanvas.instance.showAlert("不要欺负新人喔!", false);
            }
            return false;
        }
        if (isInvisible()) {
            return other.isHostile();
        }
        if (isHostile()) {
            return true;
        }
        if (other.isInvisible()) {
            return false;
        }
        if ((Settings.getBits(0) == 3) && (this.title != null) && (!this.title.equals("")) && (this.title.equals(other.title))) {
            return false;
        }
        if (hasFlag(1)) {
            for (int i = 0; i < GameCanvas.instance.allyCount; i++) {
                if (other.name.endsWith(GameCanvas.instance.allyNames[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fields are read in a fixed order. Any exception is ignored and keeps the values read before
     * it.
     */
    public void readStats(DataInputStream dis) {
        try {
            this.level = ((short) (byte) dis.readUnsignedByte());
            this.lives = dis.readByte();
            this.maxHp = dis.readInt();
            this.mp = dis.readByte();
            this.maxMp = dis.readInt();
            this.rank = dis.readByte();
            GameCanvas.logDebug("血蓝: " + (int) this.lives + ", " + this.maxHp + ", " + this.mp + ", " + this.maxMp + ", " + (int) this.rank);
        } catch (Exception e) {
        }
    }

    /**
     * Texts of 6 characters or fewer are stored without a label. Longer ones render characters 3
     * up to length - 3. Example: a 10-character text shows its characters 3 to 6. On a parse
     * failure guildName is set to null but then overwritten with text at the end, and the previous
     * label stays.
     */
    public void setSubtitleText(String text) {
        if ((text != null) && (text.length() > 6)) {
            if ((text != this.guildName) || (this.subtitleLabel == null)) {
                try {
                    // Characters 1..2 hold the colour index, the text sits between three-character markers
                    int colorIndex = Integer.parseInt(text.substring(1, 3));
                    this.subtitleLabel = ImageUtil.renderText(labelFont, text.substring(3, text.length() - 3), BasePanel.getColor(colorIndex), 1776411);
                } catch (Exception e) {
                    this.guildName = null;
                }
            }
        }
        this.guildName = text;
    }

    /**
     * Reads a byte count, count pairs of ints, then the mode byte, and starts routing at once. The
     * menu is sent only if that produced a path and the player has flag 11.
     */
    public void readAutoRoute(DataInputStream dis) throws IOException {
        byte byteCount = dis.readByte();
        this.autoRoute = new int[byteCount][2];
        for (int i = 0; i < byteCount; i++) {
            this.autoRoute[i][0] = dis.readInt();
            this.autoRoute[i][1] = dis.readInt();
            GameCanvas.logDebug("自动寻路" + (int) byteCount + ": " + i + " :  " + this.autoRoute[i][0] + ", " + this.autoRoute[i][1]);
        }
        this.autoRouteMode = dis.readByte();
        startRouteToTarget();
        this.screen.refresh();
        if ((this.path != null) && (this.path.length > 0) && (GameCanvas.player.hasFlag(11))) {
            GameCanvas.connection.sendMenu();
        }
    }

    /**
     * Each SkillUpdate reads its own fields from the stream. When effects are enabled its duration
     * sprite is preloaded, or the damage sprite if there is no duration.
     */
    public void readSkills(DataInputStream dis) throws IOException {
        for (byte count = dis.readByte(); count > 0; count--) {
            SkillUpdate skillupdate = new SkillUpdate(dis);
            // 预加载技能特效
            if (GameCanvas.isEffectsEnabled()) {
                if (skillupdate.duration > 0) {
                    GameCanvas.getSprite(skillupdate.duration);
                } else if (skillupdate.damage > 0) {
                    GameCanvas.getSprite(skillupdate.damage);
                }
            }
            this.skills.put("" + skillupdate.skillId, skillupdate);
        }
    }

    /**
     * The bound is inclusive: a target exactly at range counts as reachable.
     */
    public boolean isWithinRange(int x, int y, int range) {
        int distance = MathUtil.distance(x, y, this.pixelX, this.pixelY);
        return distance <= range;
    }

    /**
     * 2048 also zeroes the cooldown before the switch. Arrow keys start walking with their
     * direction code, action 2 resets the cooldown and drops the target, and fire either stops
     * under flag 17 or starts the current action.
     */
    public void setRankAction(int action) {
        if (action == 2048) {
            actionCooldown = 0;
        }
        switch (action) {
            case GameCanvas.KEY_DOWN:
                startWalking((byte) 2);
                break;
            case 2:
                resetCooldown();
                break;
            case GameCanvas.KEY_RIGHT:
                startWalking((byte) 1);
                break;
            case GameCanvas.KEY_FIRE:
                if (hasFlag(17)) {
                    stopMoving();
                } else {
                    performAction();
                }
                break;
            case GameCanvas.KEY_LEFT:
                startWalking((byte) 3);
                break;
            case GameCanvas.KEY_UP:
                startWalking((byte) 0);
                break;
        }
    }

    public void onStop(int action) {
        if (this.moving) {
            stopMoving();
        }
    }

    /**
     * Stats 1 to 4 plus bonuses feed the formula, and kinds above 4 add screen.stats[kind] on top.
     * Kinds 13 and 14 never fall below kinds 5 and 6. The recursion ends because 5 and 6 do not
     * recurse.
     */
    public int getTotalStat(int kind) {
        int i = computeStat(kind, this.screen.stats[1] + this.screen.bonusStats[0], this.screen.stats[2] + this.screen.bonusStats[1], this.screen.stats[3] + this.screen.bonusStats[2], this.screen.stats[4] + this.screen.bonusStats[3]);
        if (kind > 4) {
            i += this.screen.stats[kind];
        }
        if ((kind == 13) || (kind == 14)) {
            i = Math.max(getTotalStat(kind - 8), i);
        }
        return i;
    }

    /**
     * Works out the value without equipment bonuses, with the same floor rule using the base value
     * of kind - 8, and returns total minus base. Example: total 120 and base 100 give 20.
     */
    public int getBonusStat(int kind) {
        int i = computeStat(kind, this.screen.stats[1], this.screen.stats[2], this.screen.stats[3], this.screen.stats[4]);
        if (kind > 4) {
            i += this.screen.stats[kind];
        }
        if ((kind == 13) || (kind == 14)) {
            i = Math.max(getTotalStat(kind - 8) - getBonusStat(kind - 8), i);
        }
        return getTotalStat(kind) - i;
    }

    /**
     * Clears the attack arm, the wind-up and queued animation ranks before the parent stop runs.
     */
    @Override
    public void stopMoving() {
        this.standbyPending = false;
        this.castProgress = this.castTime;
        this.actionQueue.removeAllElements();
        super.stopMoving();
    }

    /**
     * Portal check. A portal within one tile counts, but while routing, the route's end must also
     * lie within one tile of that portal, so crossing a portal mid-route does nothing. Flagged
     * portals are refused with an alert. Route entries on this map whose tile lies within 60
     * pixels of the portal are marked done. A single-entry route then stops.
     */
    public void startAction() {
        boolean flag = true;
        for (int i = 0; i < GameCanvas.gameMap.labelCount; i++, i = (byte) i) {
            short s0 = GameCanvas.gameMap.tileCenterX(GameCanvas.gameMap.labelPositions[i]);
            short s1 = GameCanvas.gameMap.tileCenterY(GameCanvas.gameMap.labelPositions[i]);
            boolean flag1 = isWithinRange(s0, s1, GameView.pixelSize);
            if ((flag1) && (this.waiting)) {
                flag1 = isWithinRange(this.path != null ? this.path[(this.path.length - 1)][0] * GameView.pixelSize + GameView.pixelSize / 2 : (int) this.targetX,
                        this.path != null ? this.path[(this.path.length - 1)][1] * GameView.pixelSize + GameView.pixelSize / 2 : (int) this.targetY,
                        GameView.pixelSize);
            }
            if (!flag1) {
                continue;
            }
            if (GameCanvas.gameMap.labelFlags[i] != 0) {
                this.screen.showAlert("你不满足通过条件", true);
                return;
            }
            if (this.autoRoute != null) {
                for (int j = 0; j < this.autoRoute.length; j++) {
                    if ((GameCanvas.currentMapId == this.autoRoute[j][0]) && (MathUtil.distance(s0, s1, GameCanvas.gameMap.tileCenterX(this.autoRoute[j][1]), GameCanvas.gameMap.tileCenterY(this.autoRoute[j][1])) < 60)) {
                        this.autoRoute[j][0] = -1;
                        this.autoRoute[j][1] = -1;
                        if (this.autoRoute.length == 1) {
                            this.waiting = false;
                            stopMoving();
                        }
                        break;
                    }
                }
            }
            if (ResourceLoader.ready) {
                ResourceLoader.startLoading(true);
                // The portal's index is sent as the destination.
                GameCanvas.connection.sendMapSwitch((byte) i);
                if (this.autoRoute == null) {
                    this.waiting = false;
                }
                return;
            }
            // ResourceLoader.ready is set back to true only on a frame where no portal is in reach. After
            // entering or being refused, the player has to leave the portal area before another
            // entry can start.
            flag = false;
        }

        if (flag) {
            ResourceLoader.ready = true;
        }
    }

    /**
     * Cancels routing, target, animation and movement. When the player stands on the route target
     * tile, the arrival mode rescans candidates. clearTarget has just zeroed bestDistance and
     * actionType, so outside the cooldown the first candidate in reach becomes the target. The
     * route is dropped afterwards.
     */
    public void abortAction() {
        this.waiting = false;
        moveRequested = false;
        this.path = ((byte[][]) null);
        clearTarget();
        this.screen.stopAnimation();
        stopMoving();
        if (GameCanvas.gameMap.tileIndexFromPixel(this.pixelX, this.pixelY) == findRouteTarget()) {
            switch (this.autoRouteMode) {
                case 0:
                case 3:
                    if (actionType != 2) {
                        clearTarget();
                        int i;
                        if (Monster.monsters != null) {
                            for (i = 0; i < Monster.monsters.length; i++) {
                                Monster monster = GameCanvas.getMonster(i);
                                if ((monster != null) && (monster.isShown())) {
                                    considerAction(monster.kind, monster.typeId, monster.pixelX, monster.pixelY);
                                }
                            }
                        }
                    }
                    break;
                case 1:
                    if (actionType != 4) {
                        clearTarget();
                        int j;
                        if (GameCanvas.npcs != null) {
                            for (j = 0; j < GameCanvas.npcs.length; j++) {
                                Npc npc = GameCanvas.getNpc(j);
                                if ((npc != null) && (npc.isVisible())) {
                                    considerAction((byte) 4, j, npc.pixelX, npc.pixelY);
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    if (actionType != 5) {
                        clearTarget();
                        Enumeration enumeration = GameCanvas.collectibleCache.elements();

                        while (enumeration.hasMoreElements()) {
                            ResourceItem resourceitem = (ResourceItem) enumeration.nextElement();
                            if (resourceitem.isInView()) {
                                considerAction((byte) 5, resourceitem.resourceId, resourceitem.getTileX(),
                                        resourceitem.getTileY());
                            }
                        }
                    }
                    break;
            }
            if (this.autoRouteMode == 3) {
                this.screen.setFlag(512);
            } else {
                performAction();
            }
            this.autoRoute = ((int[][]) null);
        }
    }

    /**
     * Compares the stored tile with GameCanvas.player's tile, then stores the new tile. It returns
     * true on a call where the tile changed since the last call.
     */
    public boolean hasMovedTile() {
        boolean flag = this.lastTileX != GameCanvas.player.pixelX / GameView.pixelSize;
        flag = (flag) || (this.lastTileY != GameCanvas.player.pixelY / GameView.pixelSize);
        this.lastTileX = ((byte) (GameCanvas.player.pixelX / GameView.pixelSize));
        this.lastTileY = ((byte) (GameCanvas.player.pixelY / GameView.pixelSize));
        return flag;
    }

    /**
     * Acts only when alive, not casting, and targeting an existing monster that matches the hunt
     * target, if one is set. It uses the HUD slots of type 4 among 0 to 7, or 8 to 15 when
     * settings bits 13 are nonzero, stopping as soon as one starts a cast. If none did and the
     * player is not already attacking, it falls back to a basic attack.
     */
    void autoUseSkills() {
        if ((isDead()) || (this.state == 3) || (actionType != 2) || (Monster.monsters == null) || (actionTarget >= Monster.monsters.length) || (Monster.monsters[actionTarget] == null)) {
            return;
        }
        if ((this.screen.huntTarget != 0) && (Monster.monsterIds[Monster.monsters[actionTarget].variant] != this.screen.huntTarget)) {
            return;
        }
        this.waiting = false;

        for (int i = 0; i < 8; i++) {
            byte slot = (byte) (Settings.getBits(13) == 0 ? i : i + 8);
            if (this.screen.slotTypes[slot] == 4) {
                this.screen.useSlot(slot);
                GameCanvas.idleTicks = 0;
            }
            if (isCasting()) {
                return;
            }
        }

        if ((!isCasting()) && (this.state != 2)) {
            performAction();
        }
    }

    /**
     * Called each frame. Routing clears moving so key walking does not step during a path. State 0
     * shows the idle rank, and state 5 has no per-tick handler.
     */
    public void tickState() {
        if (this.waiting) {
            this.moving = false;
        }
        switch (this.state) {
            case 1:
                stepWalk();
                break;
            case 6:
                tickGather();
                break;
            case 3:
                tickSkillCast();
                break;
            case 2:
                tickAttack();
                break;
            case 0:
                setRank(0);
        }
    }

    /**
     * Lines stack upward from pixelY - hitHeight - 10 above the camera. Example: pixelY 300,
     * cameraY 100 gives 145 with the default hit box. The name comes first, then the title
     * lineHeight - 2 higher, then the subtitle lineHeight - 3 above that. The whole plate is
     * hidden when settings bits 3 equal 1.
     */
    public void drawNameplate() {
        if (Settings.getBits(3) == 1) {
            return;
        }
        int i = this.hitHeight + 5;
        int j = this.pixelY - i - TileMap.cameraY - 5;
        if (isBoosted()) {
            j -= 8;
        }
        byte lineStep = GameCanvas.lineHeight;

        if (this.name != null) {
            // Hostile players get one colour and others another. Invisible players and players
            // below level 16 override both.
            int k = isHostile() ? 16711680 : 16773120;
            if ((isInvisible()) || (this.level < 16)) {
                k = 1877247;
            }
            if (this.nameLabel != null) {
                ImageUtil.drawImage(GameCanvas.graphics, this.nameLabel, this.pixelX - TileMap.cameraX, j, 33);
                // A colour change still draws the old image this frame and renders the new one for
                // later frames.
                if (k != this.nameColor) {
                    setNameText(this.name, k);
                }
            }
            else {
                setNameText(this.name, k);
                BasePanel.drawPanelText(this.name, this.pixelX - TileMap.cameraX, j, k, 0, 33, !isHostile());
            }

            // The flag 1 icon sits right of the name, half its width plus 5 pixels out. The image
            // is chosen by flag 2.
            if (hasFlag(1)) {
                Image image;

                if (hasFlag(2)) {
                    image = GameCanvas.loadSprite(0, 11);
                } else {
                    image = GameCanvas.loadSprite(0, 12);
                }

                ImageUtil.drawImageRegion(GameCanvas.graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, this.pixelX - TileMap.cameraX + TextUtil.measureWidth(this.name) / 2 + 5, j - 14,
                        20);
            }
            // The rank icon sits left of the name. Rank 1 uses sprite 17 raised 5 pixels, and
            // higher ranks use sprite 18 raised 3.
            if (this.rank > 0) {
                Image image;

                int i1 = 3;
                if (this.rank == 1) {
                    image = GameCanvas.loadSprite(0, 17);
                    i1 = 5;
                } else {
                    image = GameCanvas.loadSprite(0, 18);
                }

                ImageUtil.drawImage(GameCanvas.graphics, image, this.pixelX - TileMap.cameraX -
                        (TextUtil.measureWidth(this.name) >> 1) - image.getWidth() - 2, j - image.getHeight() - i1, 20);
            }
            j -= GameCanvas.lineHeight - 2;
        }
        if ((this.title != null) && (this.title.length() > 0)) {
            if (this.titleLabel != null) {
                ImageUtil.drawImage(GameCanvas.graphics, this.titleLabel, this.pixelX - TileMap.cameraX, j, 33);
            } else {
                setTitleText(this.title);
                BasePanel.drawPanelText(this.title, this.pixelX - TileMap.cameraX, j, 16101403, 0, 33, true);
            }

            j -= GameCanvas.lineHeight - 3;
        }
        // The subtitle is skipped when null, empty or equal to the fixed placeholder string.
        if ((this.guildName == null) || (this.guildName.equals("")) || (this.guildName.equals("无"))) {
            return;
        }
        if (this.subtitleLabel != null) {
            ImageUtil.drawImage(GameCanvas.graphics, this.subtitleLabel, this.pixelX - TileMap.cameraX, j, 33);
        } else {
            // While no label exists the raw text is drawn with text style 0 in colour 11, then the
            // style is set back to 1.
            setSubtitleText(this.guildName);
            BasePanel.textStyle = 0;
            GameCanvas.hud.drawText(this.guildName, this.pixelX - TileMap.cameraX, j, 33,
                    BasePanel.getColor(11));
            int l = j - GameCanvas.lineHeight;

            BasePanel.textStyle = 1;
        }
    }
}
