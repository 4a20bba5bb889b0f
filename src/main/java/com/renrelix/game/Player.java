/*
 * The hero actor: updateAll calls processFrame each frame, which handles menu and potion hotkeys,
 * ticks the cast cooldown and combo input, then dispatches on aiState to one state handler that
 * reads Input and picks actions from TileGroups.groups. Handlers change state through
 * setAction(state, flags, playDefault), which also chooses a default action per state. Equipment
 * lives in inventory and stackable goods in bag, both keyed by the decimal id string, with
 * equipped ids kept in stats[20] to stats[24]. Combos run through startCombo, tickComboInput and
 * fireCombo, which share static state, so every Player instance sees the same combo, dodge,
 * cooldown and afterimage data.
 */
package com.renrelix.game;

import app.ui.Graphics;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The sprite's flag 4 is read throughout as the end of the current animation: handlers wait for it
 * before moving to the next action or back to state 0.
 */
public class Player extends Actor implements TileGroups {
    /**
     * Frames a combo step stays open for input; startCombo and fireCombo set comboWindow to it and
     * tickComboInput counts it down.
     */
    public static final byte COMBO_DURATION = 12;

    /**
     * Set when checkDodgeInput starts a dodge and cleared by finishDodge, so only one dodge can
     * start per airborne stretch; being static, it is shared by every Player.
     */
    public static boolean dodging;

    /**
     * Bit i set means combo row i can still match. startCombo sets it, tickComboInput drops rows
     * that lose to the matched one, and fireCombo drops a row after its last step.
     */
    public static int comboMask;

    /**
     * Column of comboKeys and comboActions for the next combo hit; startCombo resets it to 0 and
     * fireCombo advances it.
     */
    public static byte comboStep;

    /**
     * Row matched by tickComboInput during the current window, or -1 when nothing has matched;
     * fireCombo reads it and resets it to -1.
     */
    public static int comboIndex;

    /**
     * Source of ids handed out by addItem; the ids it yields are taken modulo 32767.
     */
    public static int itemIdCounter;

    /**
     * Cycles 0 to 6 in processFrame, so stats[2] regains one point every seventh frame until it
     * reaches stats[3].
     */
    private byte phase = 0;

    /**
     * Frames left in the post-cast spray. tickCooldown spawns four actors whenever it steps onto a
     * multiple of 8, and onSpawn sets -1 so nothing runs. Example: a spell value of 3 gives 24,
     * and spawns follow at 16, 8 and 0, three bursts in all.
     */
    private static short cooldown = 0;

    /**
     * Running total fed by addGold; copied into stats[14] only while it stays at or below 30000,
     * so it fits a short.
     */
    public long experience = 0;

    /**
     * Equipment items keyed by String.valueOf(id). Lookups use this.stats[slot] + "", so a slot
     * holding an id finds the same entry.
     */
    public Hashtable inventory = new Hashtable();

    /**
     * Stackable items keyed by id string, with the count in data[2]; addToBag caps a stack at 999.
     */
    public Hashtable bag = new Hashtable();

    /**
     * Two spell books. Index 0 pays for and times the cast bound to key 512; index 1 serves key
     * 256. Each book's getCount() selects the row of Effects.spellStats.
     */
    public Item[] spellBooks = new Item[2];

    /**
     * Set by tryCastSpell and cleared when drawMagicEffect finishes its animation or by
     * onEnterMap.
     */
    private boolean castingMagic = false;

    /**
     * Selects the cast animation variant: 1 for the key 512 spell, 0 for key 256, plus 2 when
     * animId is not 0.
     */
    private int castSlot = 0;

    /**
     * Set by applyAreaDamage when a hit kills its target, cleared once drawLevelUpEffect has
     * played its animation.
     */
    private boolean levelUpShowing = false;

    /**
     * Fall threshold in 16-pixel tiles. setAction state 10 compares posY - anchorX with (7 * 16)
     * << 8 = 28672, which is 112 pixels in the fixed-point units posY uses.
     */
    public static byte attackReach = 7;

    /**
     * dialogIndex starts at 16754688; render flips it between that value and -1 on every drawn
     * frame.
     */
    public Player() {
        dialogIndex = 16754688;
    }

    /**
     * Fed from getFrameHeight() every frame. Values 8, 9 and 12 to 15 shake the screen or toggle
     * ScreenEffects flags, and any other value does nothing.
     */
    private void applyDebugKey(int key) {
        switch (key) {
            case 8:
                ScreenEffects.shake(2, 100);
                break;
            case 9:
                ScreenEffects.setBusy(!ScreenEffects.busy);
                break;
            case 12:
                ScreenEffects.flashMonochrome = !ScreenEffects.flashMonochrome;
                break;
            case 13:
                ScreenEffects.flashDanger = !ScreenEffects.flashDanger;
                break;
            case 14:
                ScreenEffects.flashWarning = !ScreenEffects.flashWarning;
                break;
            case 15:
                ScreenEffects.resetFlashes();
        }

    }

    /**
     * Input code to hold for each combo row (first index) and step (second index). Every entry is
     * 16384, the attack key, so which row matches depends only on comboMask.
     */
    public static final int[][] comboKeys
            = new int[][]{{16384, 16384, 16384},
                    {16384, 16384, 16384},
                    {16384, 16384, 16384}};

    /**
     * Action played by fireCombo for each row and step, e.g. row 1 step 2 plays action 23.
     */
    public static final int[][] comboActions
            = new int[][]{{18, 19, 20},
                    {21, 22, 23},
                    {24, 25, 26}};

    /**
     * Number of combo rows, 3; bounds the bit loops in tickComboInput.
     */
    public static final int comboCount = comboKeys.length;

    /**
     * Handler for state 3, ground attacks. A fall takes priority, then either a minion spawn or
     * combo chaining, and area damage is applied every frame the swing lasts.
     */
    private void updateMeleeState() {
        if (!this.tryStartRoll()) {
            this.inventory.get(stats[20] + "");
            // stats[37] == 0 with the action tryAttackInput picks for the weapons it matches by
            // name spawns a minion every frame the action runs, instead of dealing area damage.
            if (stats[37] == 0 && this.actionId == TileGroups.groups[3][4]) {
                this.spawnMinion();
                if (this.sprite.hasFlags(4)) {
                    this.setAction(0, -1, true);
                }
            } else {
                if (this.sprite.hasFlags(4)) {
                    // fireCombo fails when no combo key matched during the window, so the attack
                    // ends and the hero returns to state 0.
                    if (!this.fireCombo()) {
                        this.setAction(0, -1, true);
                    }

                    // Clears the bits applyAreaDamage sets on this actor when it lands a hit, so
                    // the next combo step starts without them.
                    this.clearFlag(1073807360);
                }

                // Runs every frame of the swing; applyAreaDamage itself skips frames whose attack
                // box is empty.
                this.applyAreaDamage();
            }
        }
    }

    /**
     * Two afterimage sprites shared by all instances: initGhosts builds them, rotateGhosts
     * recycles the older one, and drawShadow draws both.
     */
    public static Sprite[] ghosts = new Sprite[2];

    /**
     * Reference height that setAction state 10 subtracts from posY to choose between the two
     * landing actions.
     */
    public int anchorX;

    /**
     * Frames of combo input left. tickComboInput sets -1 after a match, which stops further
     * matching until fireCombo reopens it at COMBO_DURATION.
     */
    public int comboWindow;

    /**
     * Set when the death action groups[4][0] ends in state 4, cleared by respawn.
     */
    public boolean finished;

    /**
     * Afterimage frames left. setAction and every vertical move of the hero restart it at 5;
     * GameCanvas counts it down once per frame and rotates the ghosts while it is positive.
     */
    public int elapsed;

    public int tag;

    /**
     * Created lazily by drawMagicEffect and dropped when its animation ends, so the next cast
     * builds one with the current variant.
     */
    private Sprite magicEffect;

    /**
     * Handler for state 13, the spell cast. processFrame pins stunTimer at 2 before calling it,
     * and the handler zeroes stunTimer when the cast animation ends and control returns to state
     * 0.
     */
    private void updateCastState() {
        MapRenderer.showMap = false;
        if (!this.tryStartRoll()) {
            if (this.canAct()) {
                this.readRect((byte) 2, rectA);
                // Both spell actions deal area damage; only the groups[12][0] cast, bound to key
                // 512, also arms the spawn cooldown.
                if (this.actionId == TileGroups.groups[12][0]) {
                    if (this.animId == 0) {
                        // Rewritten on every frame of the cast, after tickCooldown has already
                        // run, so the countdown only starts once the cast ends. It applies only to
                        // character 0.
                        cooldown = (short) (Effects.spellStats[spellBooks[0].getCount()][7] * 8);
                    }

                    this.applyAreaDamage();
                } else if (this.actionId == TileGroups.groups[13][0]) {
                    this.applyAreaDamage();
                }
            }

            // Checked even when a fall has just started, so a finished cast animation sends the
            // hero to state 0.
            if (this.sprite.hasFlags(4)) {
                this.setAction((byte) 0, -1, true);
                this.stunTimer = 0;
            }

        }
    }

    /**
     * Handler for state 5, which checkDeath uses for the hit reaction: it keeps moving the actor
     * and returns to state 0 when the animation ends.
     */
    private void updateIdleState() {
        this.move();
        if (this.sprite.hasFlags(4)) {
            this.setAction((byte) 0, -1, true);
        }
    }

    /**
     * Airborne vertical shaping in 8-bit fixed point. While descending, accelY climbs by 256 per
     * frame up to 768. While rising during the first four tick increments of idleTicks, holding
     * the right key adds 256 of lift, and otherwise half of accelY is added as drag. Example:
     * accelY 512 adds 256 to velY.
     */
    private void updateDashMomentum() {
        if (this.velY > 0) {
            this.accelY = this.accelY == 768 ? 768 : this.accelY + 256;
        }

        if (this.velY <= 0 && this.idleTicks < AnimatedSprite.getTickIncrement() * 4) {
            if (this.actionId == TileGroups.groups[6][1]) {
                if (Input.isHeld(1)) {
                    this.velY -= 256;
                } else {
                    this.velY += this.accelY >> 1;
                }
            } else if (this.actionId == TileGroups.groups[6][3]) {
                // For the dash action, lift continues while the forward guard key is held, or
                // while both the forward side key and key 1 are held; otherwise drag applies.
                if (!Input.isHeld(this.getGuardCode(true)) && (!Input.isHeld(this.getSideCode(true)) || !Input.isHeld(1))) {
                    this.velY += this.accelY >> 1;
                } else {
                    this.velY -= 256;
                }
            }

        }
    }

    /**
     * Key 1 starts the dodge action groups[6][6]. Otherwise, while active, a forward guard key
     * starts the roll groups[6][5], and the backward guard key does the same and then flips the
     * actor. setAction(6, -1, false) switches state without its default action so the explicit
     * action takes its place.
     */
    private void checkDodgeInput() {
        // dodging allows only one dodge until finishDodge clears it once hitAny is set.
        if (Input.isPressed(1) && this.canDodge() && !dodging) {
            dodging = true;
            this.setAction((byte) 6, -1, false);
            this.setAction(TileGroups.groups[6][6]);
        } else if (!dodging && this.active) {
            if (Input.isPressed(this.getGuardCode(true)) && this.canDodge()) {
                dodging = true;
                this.setAction((byte) 6, -1, false);
                this.setAction(TileGroups.groups[6][5]);
            } else if (Input.isPressed(this.getGuardCode(false)) && this.canDodge()) {
                dodging = true;
                this.setAction((byte) 6, -1, false);
                this.setAction(TileGroups.groups[6][5]);
                this.flipHorizontal();
            }
        }

    }

    /**
     * Airborne attack start. It succeeds only on a fresh press of 16384 while none of the three
     * air attack actions is playing, so holding the key cannot restart a swing.
     */
    private boolean tryStartAttack() {
        int normalAttack = TileGroups.groups[3][3];
        int altAttack = TileGroups.groups[3][7];
        int lastAttack = TileGroups.groups[3][11];
        boolean started;
        if (this.actionId != normalAttack && this.actionId != altAttack && this.actionId != lastAttack && Input.isPressed(16384)) {
            // Clears the flag bits that the other action switches in state 6 also clear before
            // starting a new action.
            this.clearFlag(1077936128);
            Item equip = (Item) this.inventory.get(this.stats[20] + "");
            // The weapon in slot stats[20] picks the alternate air attack when its name contains
            // either of the two texts tested here; an empty slot gives the normal attack.
            if (equip != null && (equip.getName().indexOf(26538) > -1 || equip.getName().indexOf("双截棍") > -1)) {
                this.setAction(altAttack);
            } else {
                this.setAction(normalAttack);
            }

            started = true;
        } else {
            started = false;
        }

        return started;
    }

    /**
     * Mid-air steering: a backward side press flips the actor unless the normal attack is playing,
     * and forward input sets velX to direction * 2048, which is 8 pixels in the posX >> 8 units.
     */
    private void updateTurnInput() {
        int attackAction = TileGroups.groups[3][3];
        if (Input.isPressed(this.getSideCode(false)) && this.actionId != attackAction) {
            this.flipHorizontal();
        }

        if (Input.isPressed(this.getSideCode(true)) || Input.isHeld(this.getSideCode(true))) {
            this.velX = this.getDirection() * 2048;
        }

    }

    /**
     * Handler for state 6, airborne. updateDodgeFrame handles input first and ends the frame when
     * landing occurred. The action then decides: jump turns into fall at the apex, hit and attack
     * actions run their effects, and dash, dodge or roll turn into landing once velY stops being
     * negative.
     */
    private void updateCombatState() {
        int jumpAction = TileGroups.groups[6][1];
        int fallAction = TileGroups.groups[6][2];
        int attackAction = TileGroups.groups[3][3];
        int dashAction = TileGroups.groups[6][3];
        int dodgeAction = TileGroups.groups[6][6];
        int landAction = TileGroups.groups[6][4];
        int rollAction = TileGroups.groups[6][5];
        int hitAction = TileGroups.groups[6][9];

        // updateDodgeFrame returns true only when finishDodge has already switched to state 10
        // this frame.
        if (!this.updateDodgeFrame()) {
            if (this.actionId == jumpAction) {
                if (this.actionId != TileGroups.groups[6][0]) {
                    this.active = true;
                }

                if (this.velY >= 0) {
                    this.clearFlag(1077936128);
                    this.setAction(fallAction);
                }
            } else if (this.actionId != dashAction && this.actionId != dodgeAction && this.actionId != rollAction) {
                if (this.actionId == hitAction) {
                    this.move();
                    if (this.sprite.hasFlags(4)) {
                        this.tryStartRoll();
                    }

                    this.finishDodge();
                } else if (this.actionId == attackAction || this.actionId == attackAction + 1 || this.actionId == attackAction + 2) {
                    // The pre-increment makes this compare against groups[3][3] + 1, the middle
                    // air attack; with stats[37] == 0 that action spawns minions instead of
                    // dealing area damage.
                    if (this.stats[37] == 0 && this.actionId == ++attackAction) {
                        this.spawnMinion();
                    } else {
                        this.applyAreaDamage();
                    }

                    if (this.sprite.hasFlags(4)) {
                        this.clearFlag(1077936128);
                        this.setAction(fallAction);
                        this.tryStartRoll();
                    }
                }
            } else {
                // Dash, dodge and roll land once velY is no longer negative, clearing sprite flag
                // 8 and playing the landing action.
                if (this.actionId != TileGroups.groups[6][0]) {
                    this.active = true;
                }

                if (this.velY >= 0) {
                    this.clearFlag(1077936128);
                    this.sprite.clearFlags(8);
                    this.setAction(landAction);
                }
            }
        }

    }

    /**
     * hitAny is the contact flag whose absence makes tryStartRoll start a fall. Once it is set,
     * the dodge lock is released and state 10 picks a landing action by fall distance.
     */
    private boolean finishDodge() {
        boolean finishedDodge;
        if (this.hitAny) {
            dodging = false;
            this.active = false;
            this.setAction((byte) 10, -1, true);
            finishedDodge = true;
        } else {
            finishedDodge = false;
        }

        return finishedDodge;
    }

    /**
     * Input only runs while active is true, and setAction clears active on every state change. An
     * attack press takes priority over dodge, turning and momentum for the frame.
     */
    private boolean updateDodgeFrame() {
        if (this.active) {
            if (this.finishDodge()) {
                return true;
            }

            // When tryStartAttack succeeds, dodge, turn and momentum updates are skipped for this
            // frame.
            if (!this.tryStartAttack()) {
                this.checkDodgeInput();
                this.updateTurnInput();
                this.updateDashMomentum();
            }

            // Hitting a ceiling while rising stops vertical motion so the arc turns into a fall.
            if (this.velY <= 0 && this.hitAbove) {
                this.velY = 0;
            }
        }

        return false;
    }

    /**
     * Handler for state 10, landing. When the landing animation ends, a backward press turns the
     * actor and a forward press starts walking; without forward input it returns to state 0.
     */
    private void updateHitState() {
        if (this.sprite.hasFlags(4)) {
            this.tryInteractFront();
            if (!this.tryInteract()) {
                this.setAction((byte) 0, -1, true);
            }
        }

    }

    /**
     * Handler for state 12; processFrame sets stunTimer to 2 each frame before calling it.
     */
    private void updateStunState() {
        if (this.sprite.hasFlags(4)) {
            this.setAction((byte) 0, -1, true);
        }

    }

    /**
     * Melee resolution against the active-actor list. The attack box (rect kind 2) must have width
     * and height. Type 13 actors are triggered only by the special action groups[16][0] with
     * stats[37] == 1, while type 30 actors are triggered by any attack. Damage needs class flag
     * bit 1, target stats[0] > 0, no target stun, the target flag tested below and overlap.
     */
    private void applyAreaDamage() {
        this.readRect((byte) 2, rectA);
        // Equal corners mean the current frame has no attack box, so no actor is examined.
        if (rectA[0] != rectA[2] && rectA[1] != rectA[3] && this.canAct()) {
            int index = GameCanvas.activeHead;

            while (index != -1) {
                Actor target = GameCanvas.actors[index];
                if (GameData.actorType[target.classId] == 13) {
                    if (target.actionId == 0 && this.isInRange(target) && this.stats[37] == 1
                            && this.actionId == TileGroups.groups[16][0]) {
                        target.setFlag(1074790400);
                    }
                } else if (GameData.actorType[target.classId] == 30 && target.actionId == 0 && this.isInRange(target)) {
                    target.setFlag(1074790400);
                }

                // target.stunTimer <= 0 skips targets still in the 12-frame window isHitBy sets,
                // so one swing does not hit the same actor on consecutive frames.
                if ((GameData.classFlags[target.classId] & 1) != 0 && target.stats[0] > 0 && target.stunTimer <= 0
                        && target.hasFlag(-2147483640) && this.isInRange(target)) {
                    if (this.getFrameHeight() == 2) {
                        ScreenEffects.shake(2, 100);
                    }

                    this.setFlag(1073807360);
                    this.syncFrame();
                    target.setFlag(1082130432);
                    // loadActionParams applies the hit from this attacker and returns whether it
                    // killed the target; the effect and level-up flourish depend on it.
                    boolean killed = target.loadActionParams(this);
                    target.readRect((byte) 1, rectA);
                    Actor effect = null;
                    if (this.getStat(16400) >= 0) {
                        // Spawns the hit effect at the centre of the target's box: (x0 + x2) << 7
                        // equals ((x0 + x2) / 2) << 8. Example: x0 100 and x2 120 give 28160,
                        // which is pixel 110 in fixed point.
                        effect = Actor.spawnActor(this.getStat(16400), rectA[0] + rectA[2] << 7, rectA[3] + rectA[1] << 7, false);
                    }

                    if (effect != null) {
                        effect.moveSpeed = 100;
                        if (!killed) {
                            effect.setAction(Utils.randomInRange(0, 6));
                        } else {
                            effect.setAction(Utils.randomInRange(8, 9));
                            // A kill starts the level-up animation drawn by drawLevelUpEffect.
                            if (!this.levelUpShowing) {
                                this.levelUpShowing = true;
                            }
                        }
                    }
                }

                // Actors are linked by index through nextActorIndex, ending at -1.
                index = GameCanvas.nextActorIndex[index];
            }

        }
    }

    /**
     * Checked first by updateAll; returning false lets every frame run normally.
     */
    private boolean isPaused() {
        return false;
    }

    /**
     * Starts from the idle action so the collision test uses the standing body box (rect kind 1)
     * in the facing direction. A blocked result re-enters state 9 through its enter action;
     * otherwise the exit action plays.
     */
    private void startBurst() {
        this.setAction(TileGroups.groups[0][0]);
        this.readRect((byte) 1, rectA);
        checkTileCollisions(rectA, this.getDirection(), 0);
        if (this.hitAbove) {
            this.setAction((byte) 9, -1, true);
        } else {
            this.setAction(TileGroups.groups[9][1]);
        }
    }

    /**
     * Per-frame logic called from updateAll. The order is stats[2] regen, hotkeys, debug keys,
     * cooldown, combo input, then the state handler. Menu hotkeys call Input.consume() so the
     * handler does not also react to that press.
     */
    private void processFrame() {
        // phase runs 0, 1, …, 6, 0, so the regen branch fires once every seven frames.
        if (this.phase < 6) {
            ++this.phase;
        } else {
            this.phase = 0;
        }

        if (this.phase == 6) {
            // Adds one to stats[2] until it equals stats[3], then holds it there.
            this.stats[2] = this.stats[2] < this.stats[3] ? ++this.stats[2] : this.stats[3];
        }

        // Both menu keys require stats[0] above 0. Input.consume() stops the same press from also being
        // handled by the state code below.
        if (Input.isPressed(4096) && this.stats[0] > 0) {
            ForgeScreen.selectItem(6);
            GameCanvas.mapKeyCode(20);
            ForgeScreen.menuCursor = 0;
            Input.consume();
        } else if (Input.isPressed(8192) && this.stats[0] > 0) {
            GameCanvas.mapKeyCode(20);
            ForgeScreen.selectItem(0);
            ForgeScreen.menuCursor = 0;
            Input.consume();
        } else if (Input.isPressed(16)) {
            GameCanvas.showFullMap = !GameCanvas.showFullMap;
        } else if (Input.isPressed(1024) && this.stats[0] > 0 && !this.useBagItem(4096) && !this.useBagItem(4097) && !this.useBagItem(4098)) {
            addMessage(0, "没药剂了", (byte) 1);
        }

        // A separate if, so this second potion key works in the same frame as the hotkeys above;
        // it tries ids 4099 to 4101, kind 1 indices 3 to 5.
        if (Input.isPressed(2048) && this.stats[0] > 0 && !this.useBagItem(4099) && !this.useBagItem(4100) && !this.useBagItem(4101)) {
            addMessage(0, "没药剂了", (byte) 1);
        }

        // getFrameHeight() supplies the code applyDebugKey switches on.
        this.applyDebugKey(this.getFrameHeight());
        // Ticks before the state handler, so updateCastState's reset of cooldown is the last write
        // in a cast frame.
        tickCooldown();
        // Runs before the handlers so fireCombo in updateMeleeState sees a match made this same
        // frame.
        this.tickComboInput();
        // States 1, 7, 8, 11, 15 and 16 have no handler here, so the frame only runs updateAll's
        // movement for them.
        switch (this.aiState) {
            case 0:
                this.updateNeutralState();
                break;
            case 2:
                this.updateWalkState();
                break;
            case 3:
                this.updateMeleeState();
                break;
            case 4:
                this.updateInteractState();
                break;
            case 5:
                this.updateIdleState();
                break;
            case 6:
                this.updateCombatState();
                break;
            case 9:
                this.updateRunState();
                break;
            case 10:
                this.updateHitState();
                break;
            case 12:
                this.stunTimer = 2;
                this.updateStunState();
                break;
            case 13:
                this.stunTimer = 2;
                this.updateCastState();
                break;
            case 14:
                this.updateTalkState();
                break;
            case 17:
                this.updateQuestTurn();
        }

    }

    /**
     * Handler for state 4, which hasReviveItem enters on death: finished is set when the death
     * animation ends.
     */
    private void updateInteractState() {
        if (this.actionId == TileGroups.groups[4][0] && this.sprite.hasFlags(4)) {
            this.finished = true;
        }

    }

    /**
     * Handler for state 17, four-way free movement using actions 38 (moving) and 39 (standing).
     * The first held key in the order 1, 2, 4, 8 wins. Vertical speed is 1280 and horizontal speed
     * 2048 (5 and 8 pixels). Action 38 is only reassigned when it is not already playing, so its
     * animation is not restarted.
     */
    private void updateQuestTurn() {
        this.tryInteractFront();
        this.velX = 0;
        this.velY = 0;
        if (Input.isHeld(1)) {
            this.velY = -1280;
            if (this.actionId != 38) {
                this.setAction(38);
            }
        } else if (Input.isHeld(2)) {
            this.velY = 1280;
            if (this.actionId != 38) {
                this.setAction(38);
            }
        } else if (Input.isHeld(4)) {
            this.velX = -2048;
            if (this.actionId != 38) {
                this.setAction(38);
            }
        } else if (Input.isHeld(8)) {
            this.velX = 2048;
            if (this.actionId != 38) {
                this.setAction(38);
            }
        } else if (this.sprite.hasFlags(4)) {
            this.setAction(39);
        }

    }

    /**
     * Forward side input enters state 2 with its default walk action.
     */
    private boolean tryInteract() {
        boolean started;
        if (Input.isHeld(this.getSideCode(true)) || Input.isPressed(this.getSideCode(true))) {
            this.setAction((byte) 2, -1, true);
            started = true;
        } else {
            started = false;
        }

        return started;
    }

    /**
     * Backward side input, pressed or held, flips the actor and returns true so callers stop
     * processing.
     */
    private boolean tryInteractFront() {
        boolean turned;
        if (!Input.isHeld(this.getSideCode(false)) && !Input.isPressed(this.getSideCode(false))) {
            turned = false;
        } else {
            this.flipHorizontal();
            turned = true;
        }

        return turned;
    }

    /**
     * Key 1 enters state 6 with its default jump action. Otherwise a forward guard key starts the
     * dash groups[6][3] in state 6, and the backward guard key flips the actor before the same
     * dash.
     */
    private void updateApproachInput() {
        if (!Input.isPressed(1) && !Input.isHeld(1)) {
            if (!Input.isPressed(this.getGuardCode(true)) && !Input.isHeld(this.getGuardCode(true))) {
                if (Input.isPressed(this.getGuardCode(false)) || Input.isHeld(this.getGuardCode(false))) {
                    this.flipHorizontal();
                    this.setAction((byte) 6, -1, false);
                    this.setAction(TileGroups.groups[6][3]);
                }
            } else {
                this.setAction((byte) 6, -1, false);
                this.setAction(TileGroups.groups[6][3]);
            }
        } else {
            this.setAction((byte) 6, -1, true);
        }

    }

    /**
     * Key 2, pressed or held, enters state 9 with its default enter action groups[9][2].
     */
    private boolean tryGuard() {
        boolean started;
        if (!Input.isPressed(2) && !Input.isHeld(2)) {
            started = false;
        } else {
            this.setAction((byte) 9, -1, true);
            started = true;
        }

        return started;
    }

    /**
     * Used first by most state handlers. It either starts a fall when hitAny is false or, in state
     * 9, drops through a cell of value 17 on key 2.
     */
    private boolean tryStartRoll() {
        boolean started;
        // When hitAny is false, the actor switches to state 6 with the falling action. This check
        // comes first in most state handlers, so it overrides any other input that frame.
        if (!this.hitAny) {
            this.active = true;
            this.setState(6);
            this.setAction(TileGroups.groups[6][2]);
            started = true;
        } else {
            // Pixel position divided by 16 gives the tile; one pixel is added to y to sample the
            // cell under the feet. Example: posY 20480 gives pixel 80, plus 1 is 81, which is tile
            // row 5.
            int tileX = (this.posX >> 8) / 16;
            int tileY = ((this.posY >> 8) + 1) / 16;
            // Only the state 9 stance, standing on a cell of value 17 with key 2 pressed, lets the
            // hero drop through.
            if (this.aiState == 9 && MapRenderer.level.getCell(tileX, tileY) == 17 && Input.isPressed(2)) {
                this.hitAny = false;
                // Pushes the hero down 4096, one 16-pixel tile, so the next frame's collision no
                // longer reports contact with that cell.
                this.posY += 4096;
                this.active = true;
                this.setState(6);
                this.setAction(TileGroups.groups[6][2]);
                started = true;
            } else {
                started = false;
            }
        }

        return started;
    }

    private boolean isSpecialLocked() {
        return false;
    }

    /**
     * Key 512 casts from spellBooks[0] and key 256 from spellBooks[1]. Each costs
     * spellStats[count][6] + 20 from stats[2]. Example: a value of 10 costs 30, so stats[2] of 45
     * drops to 15. Both enter state 13, distinguished by the action played.
     */
    private boolean tryCastSpell() {
        int cost;
        if (Input.isPressed(512)) {
            cost = Effects.spellStats[this.spellBooks[0].getCount()][6] + 20;
            if (this.stats[2] >= cost) {
                this.stats[2] = (short) (this.stats[2] - cost);
                this.setAction(13, -1, false);
                this.setAction(TileGroups.groups[12][0]);
                this.castingMagic = true;
                this.castSlot = 1;
                return true;
            }

            // Not enough stats[2]: the message is shown and false is returned, so the caller goes
            // on to check other inputs.
            addMessage(0, "魔法不足", (byte) 1);
        } else if (Input.isPressed(256)) {
            cost = Effects.spellStats[this.spellBooks[1].getCount()][6] + 20;
            if (this.stats[2] >= cost) {
                this.stats[2] = (short) (this.stats[2] - cost);
                this.setAction(13, -1, false);
                this.setAction(TileGroups.groups[13][0]);
                this.castingMagic = true;
                this.castSlot = 0;
                return true;
            }

            addMessage(0, "魔法不足", (byte) 1);
        }

        return false;
    }

    /**
     * Handler for state 0. Checks run in priority order: fall, spell, attack, lock, then turning,
     * guard, jump or dash, and walk. The later checks run only while the idle action itself plays.
     */
    private void updateNeutralState() {
        int idleAction = TileGroups.groups[0][0];
        if (!this.tryStartRoll() && !this.tryCastSpell() && !this.tryAttackInput() && !this.isSpecialLocked() && this.actionId == idleAction && !this.tryInteractFront()) {
            if (!this.tryGuard()) {
                this.updateApproachInput();
                this.tryInteract();
            }
        }

    }

    /**
     * Handler for state 14. updateAll resets showMap and Monster.paused every frame, so they stay
     * off and on only while this state runs. groups[14][0] holds until the state changes, while
     * the other actions chain to groups[9][1] or to state 0 when their animations end.
     */
    private void updateTalkState() {
        MapRenderer.showMap = false;
        Monster.paused = true;
        boolean animDone = this.sprite.hasFlags(4);
        if (this.actionId != TileGroups.groups[14][0]) {
            if (this.actionId == TileGroups.groups[15][0]) {
                if (animDone) {
                    this.setAction((byte) 0, -1, true);
                }
            } else if (this.actionId == TileGroups.groups[9][0]) {
                if (animDone) {
                    this.setAction(TileGroups.groups[9][1]);
                }
            } else if (this.actionId == TileGroups.groups[9][1] && animDone) {
                this.setAction((byte) 0, -1, true);
            }
        }

    }

    /**
     * Handler for state 2. idleTicks counts frames spent walking. Releasing forward after more
     * than 8 frames plays the stop action and resets the count; an earlier release goes straight
     * to state 0.
     */
    private void updateWalkState() {
        ++this.idleTicks;
        int walkAction = TileGroups.groups[2][0];
        int stopAction = TileGroups.groups[2][1];
        if (!this.tryStartRoll() && !this.tryCastSpell() && !this.tryAttackInput() && !this.tryGuard() && !this.isSpecialLocked()) {
            if (this.actionId == walkAction) {
                if (!Input.isHeld(this.getSideCode(true))) {
                    // Example: releasing on the fifth walking frame skips the stop animation;
                    // releasing on the ninth plays it.
                    if (this.idleTicks > 8) {
                        this.idleTicks = 0;
                        this.setAction(stopAction);
                    } else {
                        this.setAction((byte) 0, -1, true);
                    }
                } else {
                    this.updateApproachInput();
                }
            } else if (this.actionId == stopAction) {
                if (!this.tryInteractFront()) {
                    if (this.sprite.hasFlags(4)) {
                        this.setAction((byte) 0, -1, true);
                    }
                } else {
                    this.setAction((byte) 0, -1, true);
                }
            }

        }
    }

    /**
     * Key 1 in the state 9 stance triggers startBurst.
     */
    private boolean tryUseBurst() {
        boolean started;
        if (Input.isPressed(1)) {
            this.startBurst();
            // Consumes the press so later handlers in the same frame do not read it again.
            Input.consume();
            started = true;
        } else {
            started = false;
        }

        return started;
    }

    /**
     * Handler for state 9, a stance with its own sub-actions. Enter and hurt return to the base
     * stance and exit returns to state 0 when their animations end. From the base stance come the
     * burst, attacks, turning and the move action. The move and attack actions deal area damage
     * every frame.
     */
    private void updateRunState() {
        int baseAction = TileGroups.groups[9][0];
        int exitAction = TileGroups.groups[9][1];
        int enterAction = TileGroups.groups[9][2];
        int moveAction = TileGroups.groups[9][3];
        int hurtAction = TileGroups.groups[9][4];
        int attackAction = TileGroups.groups[9][5];
        if (!this.tryStartRoll()) {
            if (this.actionId == enterAction) {
                if (this.sprite.hasFlags(4)) {
                    this.setAction(baseAction);
                }
            } else if (this.actionId == exitAction) {
                if (this.sprite.hasFlags(4)) {
                    this.setAction((byte) 0, -1, true);
                }
            } else if (this.actionId == baseAction) {
                if (!this.tryUseBurst()) {
                    if (Input.isPressed(16384)) {
                        Item weapon = (Item) this.inventory.get(this.stats[20] + "");
                        // Weapons whose names contain neither tested character use the first
                        // stance attack; the others use the next action id.
                        if (weapon == null || weapon.getName().indexOf(22825) < 0 && weapon.getName().indexOf(30495) < 0) {
                            this.setAction(attackAction);
                        } else {
                            this.setAction(attackAction + 1);
                        }
                    } else if (Input.isPressed(this.getSideCode(false))) {
                        this.flipHorizontal();
                    } else if (this.canInteract() && (Input.isPressed(this.getSideCode(true)) || Input.isHeld(this.getSideCode(true)))) {
                        this.setAction(moveAction);
                    }
                }
            } else if (this.actionId == moveAction) {
                if (this.sprite.hasFlags(4)) {
                    this.setAction(baseAction);
                }

                this.applyAreaDamage();
            } else if (this.actionId == hurtAction) {
                if (this.sprite.hasFlags(4)) {
                    this.setAction(baseAction);
                }
            } else if (this.actionId == attackAction || this.actionId == attackAction + 1 || this.actionId == attackAction + 2) {
                if (this.sprite.hasFlags(4)) {
                    this.setAction(baseAction);
                }

                if (this.stats[37] == 0 && this.actionId == attackAction + 1) {
                    this.spawnMinion();
                } else {
                    this.applyAreaDamage();
                }
            }
        }

    }

    /**
     * Starts ground attacks in state 3. Two of the name tests pick the action that spawns minions,
     * the weapon named in the equals test opens combo row 1, and any other weapon opens row 0.
     * With stats[37] == 1 and no attack key, a double-tap forward starts the special action
     * groups[16][0].
     */
    private boolean tryAttackInput() {
        boolean started;
        if (!Input.isPressed(16384) && !Input.isHeld(16384)) {
            if (this.stats[37] == 1 && Input.isDoubleTap(this.getSideCode(true))) {
                this.setState(3);
                this.setAction(TileGroups.groups[16][0]);
                started = true;
            } else {
                started = false;
            }
        } else {
            this.setState(3);
            Item weapon = (Item) this.inventory.get(this.stats[20] + "");
            if (weapon != null && (weapon.getName().indexOf(22825) >= 0 || weapon.getName().indexOf(30495) >= 0)) {
                this.setAction(TileGroups.groups[3][4]);
            } else if (weapon != null && weapon.getName().equals("双截棍")) {
                // The attack key is pressed or held here, so the tick matches at once and
                // fireCombo plays the first hit this frame. Example: mask 2 allows row 1 only,
                // playing action 21 and leaving comboStep at 1.
                this.startCombo(2);
                this.tickComboInput();
                this.fireCombo();
            } else {
                // Mask 1 allows row 0 only, so the first hit is action 18.
                this.startCombo(1);
                this.tickComboInput();
                this.fireCombo();
            }

            started = true;
        }

        return started;
    }

    /**
     * Both effects use the same screen spot, so the level-up animation is drawn over the cast
     * animation.
     */
    private void drawEffects(Graphics graphics) {
        this.drawMagicEffect(graphics);
        this.drawLevelUpEffect(graphics);
    }

    /**
     * Facing flag XOR forward picks the side key. Example: with the flag clear, forward gives 8,
     * the key updateQuestTurn pairs with positive velX, and backward gives 4.
     */
    public final int getSideCode(boolean forward) {
        return this.hasFlag(-2147483647) ^ forward ? 8 : 4;
    }

    /**
     * Loads the character sprite before the parent spawn logic. initGhosts needs the animId that
     * loadLevel sets, and cooldown -1 keeps tickCooldown idle until a cast arms it.
     */
    @Override
    public final void onSpawn() {
        // GameState.stateValues[23] chooses between character 0 and character 11.
        loadLevel(GameState.stateValues[23] == 0 ? 0 : 11);

        super.onSpawn();
        this.moveFlags |= 16777217;
        this.dropStep();
        this.setAction((byte) 0, -1, true);
        initGhosts();
        this.ringEffect = null;
        cooldown = -1;
    }

    /**
     * Builds the override table from the sprite data on first use, then packs part into the high
     * byte and variant into the low byte. Example: part 3, variant 5 stores 773; variants above
     * 255 are masked to their low 8 bits.
     */
    public final void setSuitSlot(int slot, int part, int variant) {
        if (this.suit == null && this.animId != -1) {
            this.suit = this.sprite.data.buildOverrides();
        }

        if (this.suit == null) {
            if (Assert.enabled) {
                System.out.println("setSuit() -> suitInfo = null!!");
            }

        } else {
            // slot indexes the table returned by buildOverrides.
            this.suit[slot] = (short) (part << 8 | variant & 255);
        }
    }

    /**
     * Per-slot appearance overrides passed to drawWithOverrides for the body and both ghosts.
     */
    public short[] suit;

    @Override
    public final void render(Graphics graphics) {
        if (this.sprite != null) {
            this.drawMessages(graphics, (this.posX >> 8) - Camera.curX, (this.posY >> 8) - Camera.curY - 48);
            this.drawShadow(graphics);
            this.drawEffects(graphics);
            // blink while stunned: draw only on even ticks
            if (this.stunTimer <= 0 || this.stunTimer % 2 == 0) {
                // Sprite, messages and shadow all convert fixed-point position to pixels with >>
                // 8; messages and the body subtract no offset beyond the camera for messages, 48
                // pixels up.
                this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
                this.sprite.drawWithOverrides(graphics, this.suit);
                this.drawRing(graphics);
            }

            // Toggled on each drawn frame, so it alternates between 16754688 and -1 frame by
            // frame.
            this.dialogIndex = this.dialogIndex == 16754688 ? -1 : 16754688;
        }
    }

    /**
     * Assigns references, so both Players share the same Hashtables and arrays and later changes
     * show in both. Re-equipping the weapon unequips and then re-equips the same id, leaving stat
     * totals unchanged while reapplying stats[34] and the suit part.
     */
    public final void copyFrom(Player other) {
        this.inventory = other.inventory;
        this.bag = other.bag;
        this.spellBooks = other.spellBooks;
        this.stats = other.stats;
        this.experience = other.experience;
        this.displayText = this.stats[19] + "";
        this.equipItem((Item) this.inventory.get(this.stats[20] + ""));
    }

    /**
     * States 0, 1 and 2 set moveFlags bit 0 when no actor is linked; every other case clears it.
     * lastHeading is reset on both paths, and the result is true on both.
     */
    @Override
    public final boolean setState(int newState) {
        super.setState(newState);
        if (newState == 1 || newState == 0 || newState == 2) {
            if (this.linkedActor == null) {
                this.moveFlags |= 1;
                this.lastHeading = 1548;
                return true;
            }
        }

        this.moveFlags &= -2;
        this.lastHeading = 1548;
        return true;
    }

    /**
     * Works on inventory (equipment). The count in data[2] is lowered by count, and the entry is
     * removed once it reaches 0 or below. Example: a count of 1 minus 1 leaves 0 and removes the
     * key. A negative id is logged and rejected.
     */
    public final boolean consumeItem(int id, int count) {
        boolean consumed;
        if (id < 0) {
            System.out.println("error: 丢弃物品不存在");
            consumed = false;
        } else {
            Item item = (Item) this.inventory.get(String.valueOf(id));
            if (item != null) {
                // The new count is stored even when the entry is removed.
                int left = item.data[2] - count;
                if (left > 0) {
                    item.data[2] = (short) left;
                } else {
                    item.data[2] = (short) left;
                    this.inventory.remove(String.valueOf(id));
                }

                consumed = true;
            } else {
                consumed = false;
            }
        }

        return consumed;
    }

    /**
     * Changes state and optionally plays that state's default action. States 1, 3, 4, 7, 8, 15 and
     * 16 have none, so callers follow with their own setAction(action). Returns false only when
     * the city-map guard below applies.
     */
    public final boolean setAction(int newState, int spriteFlags, boolean playDefault) {
        boolean changed;
        // While walking freely in the city map, any state change is refused and the standing
        // action 39 is played instead.
        if (GameCanvas.inCityMap && (this.actionId == 38 || this.actionId == 39)) {
            this.setAction(39);
            changed = false;
        } else {
            this.setState(newState);
            // Clearing active disables airborne input in updateDodgeFrame until a handler sets it
            // again.
            this.active = false;
            if (playDefault) {
                if (spriteFlags != -1) {
                    this.sprite.addFlags(spriteFlags);
                }

                switch (newState) {
                    case 0:
                        this.setAction(TileGroups.groups[0][0]);
                        break;
                    case 1:
                    case 3:
                    case 4:
                    case 7:
                    case 8:
                    case 15:
                    case 16:
                    default:
                        break;
                    case 2:
                        this.setAction(TileGroups.groups[2][0]);
                        break;
                    case 5:
                        this.setAction(TileGroups.groups[5][0]);
                        break;
                    case 6:
                        this.setAction(TileGroups.groups[6][1]);
                        break;
                    case 9:
                        this.setAction(TileGroups.groups[9][2]);
                        break;
                    case 10:
                        // Falls longer than 112 pixels above anchorX pick the second landing
                        // action. Example: a 150-pixel drop gives 38400, which is more than 28672.
                        if (this.posY - this.anchorX > attackReach * 16 << 8) {
                            this.setAction(TileGroups.groups[10][1]);
                        } else {
                            this.setAction(TileGroups.groups[10][0]);
                        }
                        break;
                    case 11:
                        this.setAction(TileGroups.groups[11][0]);
                        break;
                    case 12:
                        this.setAction(TileGroups.groups[12][0]);
                        break;
                    case 13:
                        this.setAction(TileGroups.groups[13][0]);
                        break;
                    case 14:
                        this.setAction(TileGroups.groups[14][0]);
                        break;
                    case 17:
                        this.setAction(38);
                }
            }

            changed = true;
        }

        return changed;
    }

    /**
     * Increments the count in data[2] and assigns the next id, wrapped with % 32767 so it fits
     * in a short. An id reused after wrapping replaces the earlier entry under the same key.
     */
    public final boolean addItem(Item item) {
        item.data[2]++;
        item.setId(itemIdCounter++ % 32767);
        // Keyed by the decimal id string so lookups through stats[slot] + "" find the item.
        this.inventory.put(String.valueOf(item.getId()), item);
        System.out.println("增加装备： " + item.getName());
        return true;
    }

    /**
     * Equipment path: looks up by the item's id in inventory through consumeItem; sellItems is the
     * bag counterpart.
     */
    public final boolean sellEquipment(Item item, int count) {
        boolean consumed;
        if (item == null) {
            System.out.println("error: 丢弃物品不存在,id =  ");
            consumed = false;
        } else {
            int id = item.getId();
            consumed = this.consumeItem(id, count);
        }

        return consumed;
    }

    /**
     * Manages linkedActor for actors of type 16 and 13. An existing link is released, returning
     * false, once the two body boxes stop overlapping. Otherwise findTargetSlot is asked with mask
     * 2 or 15 and the link is taken when the result has bit 2, or bit 4 or 8. Every path that does
     * not release a link returns true.
     */
    public final boolean tryLockTarget(Actor other) {
        int slot;
        int typeId = GameData.actorType[other.classId];
        switch (typeId) {
            case 16:
                if (this.linkedActor == other && this.linkedActor != null) {
                    this.linkedActor.readRect((byte) 1, rectA);
                    this.readRect((byte) 1, rectB);
                    // Release happens only when the boxes no longer intersect; while they still
                    // overlap the link is kept and the method ends with true.
                    if (this.linkedActor == other && !Utils.rectsIntersect(rectA, rectB)) {
                        this.blockTypeMask = 0;
                        this.linkedActor = null;
                        return false;
                    }
                } else {
                    // Type 16 needs bit 2 in the slot result, and that result becomes
                    // blockTypeMask.
                    slot = this.findTargetSlot(other, 2);
                    if ((slot & 2) != 0) {
                        this.blockTypeMask = slot;
                        this.linkedActor = other;
                        return true;
                    }
                }
                break;
            case 13:
                if (this.linkedActor == other && this.linkedActor != null) {
                    this.linkedActor.readRect((byte) 1, rectA);
                    this.readRect((byte) 1, rectB);
                    if (this.linkedActor == other && !Utils.rectsIntersect(rectA, rectB)) {
                        this.blockTypeMask = 0;
                        this.linkedActor = null;
                        return false;
                    }
                } else {
                    // Type 13 asks with mask 15 and accepts either bit 4 or bit 8.
                    slot = this.findTargetSlot(other, 15);
                    if ((slot & 12) != 0) {
                        this.blockTypeMask = slot;
                        this.linkedActor = other;
                        return true;
                    }
                }
        }

        // Reached by other actor types and by links that still overlap.
        return true;
    }

    /**
     * Kind 0 counts equipment copies by name, since each copy carries its own id. Other kinds read
     * the bag stack count under key kind << 12 | index, e.g. kind 1, index 3 gives 4099, the same
     * id the potion key uses.
     */
    public final int countItems(int index, int kind) {
        int count = 0;
        // Packing puts kind in bits 12 and up and index in the low 12 bits; dropBagItem's id &
        // 0xfff recovers the index.
        short key = (short) (kind << 12 | index);
        if (kind == 0) {
            // A null template gives 0 without scanning.
            Item template = Item.create((short) kind, key);
            if (template == null) {
                count = 0;
            } else {
                String name = template.getName();
                Enumeration keys = this.inventory.keys();
                while (keys.hasMoreElements()) {
                    count = ((Item) this.inventory.get(keys.nextElement())).getName().equals(name) ? count + 1 : count;
                }
            }
        } else {
            Item stack = (Item) this.bag.get(key + "");
            count = stack == null ? 0 : stack.data[2];
        }

        return count;
    }

    public final int getGuardCode(boolean forward) {
        return forward != this.hasFlag(-2147483647) ? 64 : 32;
    }

    /**
     * Resets the hero for a new game. All stats are zeroed, then the equip slots and stats[27] are
     * set to -1 to mark them empty before levelUp(1) rebuilds the level stats.
     */
    public final void startNew() {
        this.inventory.clear();
        this.bag.clear();
        this.spellBooks = new Item[2];

        for (int i = 0; i < this.stats.length; ++i) {
            this.stats[i] = 0;
        }

        // -1 marks an empty slot; equipItemId and unequipId treat any other value as an equipped
        // id.
        this.stats[21] = -1;
        this.stats[22] = -1;
        this.stats[23] = -1;
        this.stats[20] = -1;
        this.stats[24] = -1;
        this.stats[27] = -1;
        this.stats[31] = 1;
        this.stats[33] = 1;
        this.stats[34] = 0;
        // Runs after the reset so its result is not overwritten by the zeroing loop.
        this.levelUp(1);
        this.experience = 0;
        this.ringShowing = false;
        this.messages.removeAllElements();
        this.stats[37] = 0;
        this.animId = 0;
        // addItem runs first because equipItemId finds the item in inventory by the id that
        // addItem assigns.
        if (Effects.startItemIds[0][0] >= 0) {
            Item startItem = Item.create((short) 0, Effects.startItemIds[0][0]);
            this.addItem(startItem);
            this.equipItem(startItem);
        }

    }

    /**
     * Does nothing while mapId is below 2. Otherwise it selects the animation set, creates missing
     * spell books, rebuilds the sprite at the current pixel position and returns to state 0.
     */
    public final void loadLevel(int character) {
        if (GameCanvas.mapId >= 2) {
            this.animId = character;
            // If either book is missing, both are replaced: character 0 gets books 0 and 10, any
            // other gets 20 and 30.
            if (this.spellBooks[0] == null || this.spellBooks[1] == null) {
                this.spellBooks[0] = Item.create((short) 2, (short) (this.animId == 0 ? 0 : 20));
                this.spellBooks[1] = Item.create((short) 2, (short) (this.animId == 0 ? 10 : 30));
            }

            this.sprite = new Sprite(GameData.animations[this.animId], this.posX >> 8, this.posY >> 8);
            // Rebuilds the override table from the new sprite data, so earlier setSuitSlot changes
            // are discarded.
            this.suit = this.sprite.data.buildOverrides();
            this.setAction((byte) 0, -1, true);
        }
    }

    /**
     * One-shot ring animation, variant 5 of animation set 8, drawn at a fixed screen spot. Unlike
     * the other effects, the sprite is kept after it ends and is reused the next time ringShowing
     * is set.
     */
    public final void drawRing(Graphics graphics) {
        if (this.ringShowing) {
            if (this.ringEffect == null || this.ringEffect.data == null) {
                this.ringEffect = new Sprite(GameData.animations[8], 0, 0, 5);
            }

            this.readRect((byte) 1, rectA);
            // Camera plus (120, 180) pins the effect to one screen position however the hero
            // moves.
            this.ringEffect.setPosition(Camera.curX + 120, Camera.curY + 160 + 20);
            this.ringEffect.mirror = 1;
            this.ringEffect.drawWithOverrides(graphics, null);
            this.ringEffect.advance();
            if (this.ringEffect.hasFlags(4)) {
                this.ringEffect.clearFlags(4);
                this.ringShowing = false;
            }
        }
    }

    /**
     * One-shot cast animation from animation set 8. Example: character 11 casting with key 512 has
     * castSlot 1 and uses variant 3.
     */
    public final void drawMagicEffect(Graphics graphics) {
        if (this.castingMagic) {
            if (this.magicEffect == null || this.magicEffect.data == null) {
                // Built only when absent, so a variant change takes effect after the previous
                // sprite has been dropped.
                this.magicEffect
                        = new Sprite(GameData.animations[8], 0, 0, this.animId == 0 ? this.castSlot : this.castSlot + 2);
            }

            this.readRect((byte) 1, rectA);
            this.magicEffect.setPosition(Camera.curX + 120, Camera.curY + 160 + 20);
            this.magicEffect.drawWithOverrides(graphics, null);
            this.magicEffect.advance();
            // Flag 4 marks the last frame; clearing it and dropping the sprite lets the next cast
            // start fresh.
            if (this.magicEffect.hasFlags(4)) {
                this.magicEffect.clearFlags(4);
                this.castingMagic = false;
                this.magicEffect = null;
            }

        }
    }

    /**
     * A null item returns false; otherwise equipping goes by the item's id.
     */
    public final boolean equipItem(Item item) {
        return item == null ? false : this.equipItemId(item.getId());
    }

    /**
     * Bag path, through dropBagItem, unlike sellEquipment which works on inventory.
     */
    public final boolean sellItems(Item item, int count) {
        return this.dropBagItem(item.getId(), count);
    }

    /**
     * Per-frame entry. It resets map and monster pause flags, then, when the parent update allows,
     * handles special tiles, level-up, death, processFrame and movement. In scenes 2 and 23 it
     * returns false right after processFrame, skipping movement and the camera state override.
     */
    @Override
    public final boolean updateAll() {
        // Reset each frame so only handlers that run this frame (states 13 and 14) can turn these
        // off or on again.
        MapRenderer.showMap = true;
        Monster.paused = false;
        boolean handled;
        if (this.isPaused()) {
            handled = true;
        } else {
            if (super.updateAll()) {
                // A special tile forces state 4 with action 40 once; the aiState test keeps it
                // from restarting every frame.
                if (this.hasSpecialTile && this.aiState != 4) {
                    this.setAction(4, -1, true);
                    this.setAction(40);
                }

                if (this.canLevelUp()) {
                    this.levelUp(this.stats[19] + 1);
                }

                this.checkDeath();
                this.processFrame();
                // The scene test comes after processFrame, so input and state logic still run in
                // those scenes.
                if (GameCanvas.sceneId == 2 || GameCanvas.sceneId == 23) {
                    return false;
                }

                this.move();
                // A camera-requested state is applied last and overrides whatever the handler
                // chose.
                if (Camera.hasPlayerState) {
                    this.setState(Camera.playerState);
                }
            }

            handled = true;
        }

        return handled;
    }

    /**
     * A successful hit sets 12 frames of stunTimer, which makes render blink the hero on odd
     * values.
     */
    @Override
    public final boolean isHitBy(int damage) {
        boolean hit;
        if (super.isHitBy(damage)) {
            this.stunTimer = 12;
            hit = true;
        } else {
            hit = false;
        }

        return hit;
    }

    /**
     * Lowers a bag stack by count and removes it at 0 or below. Any exception during the update is
     * ignored, and true is returned whenever the stack existed.
     */
    public final boolean dropBagItem(int id, int count) {
        Item item = (Item) this.bag.get(String.valueOf(id));
        boolean dropped;
        if (item == null) {
            // id & 0xfff drops the kind bits, e.g. 4099 logs as 3.
            System.out.println("丢弃的物品不存在，id =  " + (id & 0xfff));
            dropped = false;
        } else {
            try {
                int left = item.data[2] - count;
                if (left > 0) {
                    item.data[2] = (short) left;
                } else {
                    item.data[2] = (short) left;
                    this.bag.remove(String.valueOf(id));
                }
            } catch (Exception e) {
            }

            dropped = true;
        }

        return dropped;
    }

    /**
     * True when data[1] appears in the Effects.setItems row chosen by Effects.setTable[0][0].
     */
    public final boolean isSetItem(Item item) {
        short itemType = item.data[1];
        short setIndex = Effects.setTable[0][0];

        for (int i = 0; i < Effects.setItems[setIndex].length; ++i) {
            if (itemType == Effects.setItems[setIndex][i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Spawns count actors of type getStat(16399) across the screen, starting 30 pixels ahead of
     * screen centre. Each next actor is 25 pixels further back and 10 pixels lower, with random
     * jitter. Each copies the hero's stats, takes stats[4] from spellBooks[0].bonuses[4] and is
     * marked through stateData[Monster.spawnCount].
     */
    public final void spawnMonsters(int count) {
        if (count > 0) {
            Actor[] spawned = new Actor[count];

            for (int i = 0; i < spawned.length; ++i) {
                // The whole x sum is shifted to fixed point. Example: i = 2 facing +1 gives camera
                // x + 100 + jitter.
                spawned[i] = Actor.spawnActor(this.getStat(16399), (i
                        * -25
                        * this.getDirection()
                        + Camera.curX
                        + 120
                        + this.getDirection()
                        * 30
                        + Utils.randomInRange(0, 5)) << 8,
                        Camera.curY + i * 10 + Utils.randomInRange(0, 60) << 8,
                        this.getDirection() == -1);
                if (spawned[i] != null) {
                    spawned[i].setAction(Utils.randomInRange(0, 3));
                    System.arraycopy(this.stats, 0, spawned[i].stats, 0, this.stats.length);
                    spawned[i].stats[4] = this.spellBooks[0].bonuses[4];
                    spawned[i].stateData[Monster.spawnCount] = 1;
                    spawned[i].moveSpeed = 100;
                    // Only multi-actor sprays launch: speed 9 to 13 sets velX to speed << 8 in the
                    // facing direction and velY to twice that.
                    if (spawned.length > 1) {
                        int speed = Utils.randomInRange(9, 13);
                        spawned[i].velX = speed << 8;
                        spawned[i].velX = spawned[i].velX * this.getDirection();
                        spawned[i].velY = speed * 2 << 8;
                    }
                }
            }

        }
    }

    /**
     * Created lazily by drawLevelUpEffect and dropped once its animation ends.
     */
    private Sprite levelUpEffect;

    /**
     * One-shot variant 4 of animation set 8, drawn at the same fixed screen spot as the other
     * effects.
     */
    public final void drawLevelUpEffect(Graphics graphics) {
        if (this.levelUpShowing) {
            if (this.levelUpEffect == null || this.levelUpEffect.data == null) {
                this.levelUpEffect = new Sprite(GameData.animations[8], 0, 0, 4);
            }

            this.readRect((byte) 1, rectA);
            this.levelUpEffect.setPosition(Camera.curX + 120, Camera.curY + 160 + 20);
            this.levelUpEffect.drawWithOverrides(graphics, null);
            this.levelUpEffect.advance();
            if (this.levelUpEffect.hasFlags(4)) {
                this.levelUpEffect.clearFlags(4);
                this.levelUpShowing = false;
                this.levelUpEffect = null;
            }

        }
    }

    public final boolean canInteract() {
        return true;
    }

    /**
     * Checks the three slots getForgeableItems collects: stats[20], stats[21] and stats[24].
     */
    public final boolean isEquipSlotItem(Item item) {
        return item.getId() == this.stats[20] || item.getId() == this.stats[21] || item.getId() == this.stats[24];
    }

    /**
     * Spawns a getStat(16399) actor at the attack box's top-left corner, 10 pixels lower, facing
     * the hero's way, with the hero's stats copied. Its action is 10 when the equipped weapon's
     * name contains the tested text, else 9. Callers run it every frame of the spawning action
     * while canAct holds.
     */
    public final void spawnMinion() {
        if (this.canAct()) {
            this.readRect((byte) 2, rectA);
            // Coordinates go from pixels to fixed point with << 8, and the facing flag is true
            // when the hero faces -1.
            Actor minion = Actor.spawnActor(this.getStat(16399), rectA[0] << 8, rectA[1] + 10 << 8, this.getDirection() == -1);
            if (minion != null) {
                System.arraycopy(this.stats, 0, minion.stats, 0, this.stats.length);
                Item weapon = (Item) this.inventory.get(this.stats[20] + "");
                minion.setAction(weapon != null && weapon.getName().indexOf("来复枪") > -1 ? 10 : 9);
                minion.stateData[Monster.spawnCount] = 1;
            }

        }
    }

    /**
     * Opens a fresh combo window. comboMask is cleared first, so the given bits replace the
     * earlier rows; -1 enables every row. Example: 2 leaves only row 1 eligible.
     */
    public final void startCombo(int mask) {
        this.comboWindow = COMBO_DURATION;
        comboIndex = -1;
        comboMask = 0;
        // -1 sets every bit, including rows beyond comboCount, which the loops never read.
        if (mask == -1) {
            comboMask = -1;
        } else {
            comboMask |= mask;
        }

        comboStep = 0;
    }

    public final boolean unequip(Item item) {
        return item == null ? false : this.unequipId(item.getId());
    }

    /**
     * Counts bag stock of the item's gem under key 4096 | gemId; a gem id of 5 reads key 4101.
     */
    public final int countGems(Item item) {
        int kind = item.getGemId();
        Item stack = (Item) this.bag.get((4096 | kind) + "");
        return stack == null ? 0 : stack.data[2];
    }

    /**
     * Runs once per frame from processFrame; values of 0 or below, including onSpawn's -1, do
     * nothing.
     */
    public final void tickCooldown() {
        if (cooldown > 0) {
            --cooldown;
            // Fires after the decrement, on each multiple of 8 including 0.
            if (cooldown % 8 == 0) {
                this.spawnMonsters(4);
            }
        }

    }

    /**
     * experience is a long, while stats[14] is a short. The mirror stops updating above 30000 and
     * keeps its last value at or below it.
     */
    public final boolean addGold(int amount) {
        this.experience += amount;
        // Example: going from 29990 to 30010 leaves stats[14] at 29990.
        if (this.experience <= 30000L) {
            this.stats[14] = (short) this.experience;
        }

        return true;
    }

    /**
     * The death flag is consumed every frame it is seen, and critical is reset alongside it.
     * The hit reaction depends on the current state: 6 and 9 have their own hit actions, and
     * anything else goes to state 5.
     */
    public final void checkDeath() {
        if (this.hasFlag(1074790400)) {
            // hasReviveItem returns true only when the hero dies, so the hit reaction runs when
            // the hero survives or is revived.
            if (!this.hasReviveItem()) {
                if (this.aiState == 6) {
                    this.setAction(TileGroups.groups[6][9]);
                } else if (this.aiState == 9) {
                    this.setAction(TileGroups.groups[9][4]);
                } else {
                    this.setState(5);
                    if (!this.critical) {
                        this.setAction(TileGroups.groups[5][0]);
                    }
                }
            }

            this.clearFlag(1074790400);
            this.critical = false;
        }

    }

    /**
     * Equips an inventory item by id. The hero's level stats[19] must reach attribute 2. The
     * category maps 0 to 4 onto slots stats[20] to stats[24]. An item already in the slot is
     * unequipped first so its deltas are taken off before the new ones are added.
     */
    public final boolean equipItemId(int id) {
        Item item = (Item) this.inventory.get(String.valueOf(id));
        // A level below the requirement logs and returns false without changing anything.
        if (this.stats[19] < item.getAttribute(2)) {
            System.out.println("putOnEquip()->equipID=" + id + ", heroLevel=" + this.stats[19] + ", equipLevel="
                    + item.getAttribute(2) + ",等级不够！无法穿");
            return false;
        } else {
            int slot;
            switch (item.getCategory()) {
                case 0:
                    slot = 20;
                    short subtype = item.getCount();
                    // Weapon subtype sets stats[34]: 0 maps to 0, 1 to 2 and 2 to 1.
                    if (subtype == 0) {
                        this.stats[34] = 0;
                    } else if (subtype == 1) {
                        this.stats[34] = 2;
                    } else if (subtype == 2) {
                        this.stats[34] = 1;
                    }
                    break;
                case 1:
                    slot = 21;
                    break;
                case 2:
                    slot = 22;
                    break;
                case 3:
                    slot = 23;
                    break;
                case 4:
                    slot = 24;
                    break;
                default:
                    slot = -1;
            }

            // Swapping unequips by the stored id, which also clears and reassigns the slot below.
            if (this.stats[slot] != -1) {
                this.unequipId(this.stats[slot]);
            }

            this.stats[slot] = (short) id;
            short[] deltas = item.getStatDeltas();

            for (int i = 0; i < deltas.length; ++i) {
                if (deltas[i] != 0) {
                    this.stats[i] += deltas[i];
                }
            }

            this.updateActors();
            if (slot == 20) {
                String extra = item.getExtra();
                if (extra != null && extra.length() > 0) {
                    // The weapon's extra text divided by 1000 selects the suit part for slot 0,
                    // e.g. "3012" gives part 3, variant 0.
                    this.setSuitSlot(0, Integer.parseInt(extra) / 1000, 0);
                }
            }

            return true;
        }
    }

    /**
     * Merges into the first existing stack of the same kind, adding one and capping at 999.
     * Otherwise it stores the item under its own id with its count raised by one.
     */
    public final boolean addToBag(Item item) {
        Enumeration keys = this.bag.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Item stack = (Item) this.bag.get(key);
            // Only the first matching stack is raised; the loop returns at once.
            if (Item.sameKind(stack, item)) {
                ++stack.data[2];
                if (stack.data[2] > 999) {
                    stack.data[2] = 999;
                }

                return true;
            }
        }

        // A new stack keeps the item's own id as its key.
        item.data[2]++;
        this.bag.put(String.valueOf(item.getId()), item);
        System.out.println("增加物品： " + item.getName());
        return true;
    }

    public final boolean canDodge() {
        return true;
    }

    /**
     * Reverse of equipItemId: clears the category slot to -1 and subtracts the item's stat deltas,
     * then refreshes dependent actors. An id missing from inventory returns false.
     */
    public final boolean unequipId(int id) {
        Item item = (Item) this.inventory.get(String.valueOf(id));
        boolean removed;
        if (item == null) {
            removed = false;
        } else {
            int slot;
            switch (item.getCategory()) {
                case 0:
                    slot = 20;
                    break;
                case 1:
                    slot = 21;
                    break;
                case 2:
                    slot = 22;
                    break;
                case 3:
                    slot = 23;
                    break;
                case 4:
                    slot = 24;
                    break;
                default:
                    slot = -1;
            }

            // Clearing the slot before the subtraction matches the order equipItemId uses when it
            // swaps items.
            this.stats[slot] = -1;
            short[] deltas = item.getStatDeltas();

            for (int i = 0; i < deltas.length; ++i) {
                if (deltas[i] != 0) {
                    this.stats[i] -= deltas[i];
                }
            }

            this.updateActors();
            removed = true;
        }

        return removed;
    }

    public final boolean useItem(Item item) {
        return this.useBagItem(item.getId());
    }

    /**
     * Counts the combo window down and, when an eligible row's key for comboStep is pressed or
     * held, records that row. Then it drops other eligible rows that are not freshly pressed or
     * have no further step. comboWindow becomes -1 so nothing else matches until fireCombo reopens
     * it.
     */
    public final void tickComboInput() {
        if (this.comboWindow > 0) {
            --this.comboWindow;

            for (int i = 0; i < comboCount; ++i) {
                // With every key equal to 16384, the lowest eligible row wins; since attack starts
                // enable one row only, that is the row chosen.
                if ((comboMask & 1 << i) != 0
                        && (Input.isPressed(comboKeys[i][comboStep]) || Input.isHeld(comboKeys[i][comboStep]))) {
                    comboIndex = i;

                    // Pruning happens only on a match; without one, the window simply runs out and
                    // fireCombo later reports failure.
                    for (int other = 0; other < comboCount; ++other) {
                        if (i != other && (comboMask & 1 << other) != 0
                                && (!Input.isPressed(comboKeys[other][comboStep])
                                || comboStep >= comboKeys[other].length - 1)) {
                            comboMask &= ~(1 << other);
                        }
                    }

                    // -1 fails the > 0 test, so matching stops until fireCombo resets the window.
                    this.comboWindow = -1;
                    return;
                }
            }
        }
    }

    /**
     * Spends one unit of a bag item and applies it by type: the item named in the first test
     * raises the level, items whose extra is 5 teleport, and others add their stat deltas with a
     * message for stats 0 and 2. An empty stack returns false untouched, and a stack that reaches
     * 0 is removed.
     */
    public final boolean useBagItem(int id) {
        Item item = (Item) this.bag.get(String.valueOf(id));
        boolean used;
        if (item == null) {
            used = false;
        } else if (item.data[2] > 0) {
            --item.data[2];
            String name = item.getName();
            // The name test comes first, so that item levels up without reading its extra text.
            if ("经验汉堡".equals(name)) {
                this.levelUp(this.stats[19] + 1);
                if (item.data[2] <= 0) {
                    this.bag.remove(String.valueOf(id));
                }

                used = true;
            } else if (Integer.parseInt(item.getExtra()) == 5) {
                if (GameCanvas.inCityMap) {
                    this.setPosition(136, 360);
                    Actor.pendingFlags = 0;
                    this.updateCamera();
                    Camera.locked = false;
                    this.dropStep();
                    GameCanvas.mapRenderer.updateScroll(Camera.curX, Camera.curY, true);
                    GameCanvas.mapKeyCode(4);
                } else {
                    GameCanvas.transferTo(3, 136, 360, 0, true);
                }

                if (item.data[2] <= 0) {
                    this.bag.remove(String.valueOf(id));
                }

                used = true;
            } else {
                // Each non-zero delta adds to the matching stat. Example: delta 50 at index 0
                // raises stats[0] by 50 and shows the label with 50 appended.
                short[] deltas = item.getStatDeltas();

                for (int i = 0; i < deltas.length; ++i) {
                    if (deltas[i] != 0) {
                        this.stats[i] += deltas[i];
                        String label = null;
                        switch (i) {
                            case 0:
                                label = "生命 + ";
                                break;
                            case 1:
                            default:
                                break;
                            case 2:
                                label = "精力 + ";
                        }

                        if (label != null) {
                            addMessage(0, label + deltas[i], (byte) 1);
                        }
                    }
                }

                this.updateActors();
                if (item.data[2] <= 0) {
                    this.bag.remove(String.valueOf(id));
                }

                used = true;
            }
        } else {
            used = false;
        }

        return used;
    }

    /**
     * Plays the action for the matched row and current step, reopens the window and advances the
     * step. Once a row's steps run out its bit is dropped, which keeps tickComboInput from reading
     * past the last column. Returns false when nothing matched.
     */
    public final boolean fireCombo() {
        boolean fired;
        if (comboIndex < 0) {
            fired = false;
        } else {
            this.setAction(comboActions[comboIndex][comboStep]);
            this.comboWindow = COMBO_DURATION;
            ++comboStep;
            // Example: row 0 plays 18, 19 and 20; after the third, comboStep 3 reaches the length
            // 3 and row 0 is disabled.
            if (comboStep >= comboActions[comboIndex].length) {
                comboMask &= ~(1 << comboIndex);
            }

            comboIndex = -1;
            fired = true;
        }

        return fired;
    }

    /**
     * Collects the items in slots stats[20], stats[21] and stats[24] in that order, skipping ids
     * not found in inventory. Returns null rather than an empty array when none are found.
     */
    public final Item[] getForgeableItems() {
        Vector equipped = new Vector();
        Item item = (Item) this.inventory.get(this.stats[20] + "");
        if (item != null) {
            equipped.addElement(item);
        }

        item = (Item) this.inventory.get(this.stats[21] + "");
        if (item != null) {
            equipped.addElement(item);
        }

        item = (Item) this.inventory.get(this.stats[24] + "");
        if (item != null) {
            equipped.addElement(item);
        }

        Item[] result;
        if (equipped.size() > 0) {
            result = new Item[equipped.size()];

            for (int i = 0; i < result.length; ++i) {
                result[i] = (Item) equipped.elementAt(i);
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Each frame, pushes against actors with class flag 32. stepX is added to velX per such actor,
     * and tryLockTarget decides whether the blocked-hit check runs.
     */
    @Override
    public final void onFrameEnd() {
        // Iterates the active list by index through nextActorIndex until -1.
        for (int index = GameCanvas.activeHead; index != -1; index = GameCanvas.nextActorIndex[index]) {
            Actor other = GameCanvas.actors[index];
            if (other.hasClassFlag(32)) {
                if (this.stepX != 0) {
                    this.velX += this.stepX;
                }

                // stepX is added for each flagged actor and subtracted again only when the lock
                // succeeds.
                if (other != this && this.tryLockTarget(other)) {
                    this.checkBlockedHit();
                    if (this.stepX != 0) {
                        this.velX -= this.stepX;
                    }

                }
            }
        }

    }

    /**
     * Builds both afterimages from the current animation set at the hero's pixel position. Being
     * static, they are replaced for every Player.
     */
    public final void initGhosts() {
        ghosts[0] = new Sprite(GameData.animations[this.animId], this.posX >> 8, this.posY >> 8);
        ghosts[1] = new Sprite(GameData.animations[this.animId], this.posX >> 8, this.posY >> 8);
    }

    public Sprite tempSprite;

    /**
     * Reuses the older ghost: ghost 1 becomes ghost 0, and the recycled sprite takes the hero's
     * current action, frame, position and mirror as the new ghost 1.
     */
    public final void rotateGhosts() {
        this.tempSprite = ghosts[0];
        ghosts[0] = ghosts[1];
        this.tempSprite.playAction(this.actionId);
        this.tempSprite.step = this.sprite.step;
        this.tempSprite.setPosition(this.posX >> 8, this.posY >> 8);
        this.tempSprite.mirror = this.sprite.mirror;
        ghosts[1] = this.tempSprite;
    }

    /**
     * Returns true only when stats[0] is 0 or below and no revive item is available, after
     * entering state 4 with the death action. A successful revive shows a dialog, restores
     * stats[0] and stats[2], and returns false.
     */
    public final boolean hasReviveItem() {
        boolean dying;
        if (this.stats[0] <= 0) {
            if (this.hasRevive()) {
                // The dialog height is scale * 7 + 22.
                GameCanvas.showDialog((byte) 1, "你完美的复活了|消耗十字章1枚", (short) (ScreenMetrics.scale * 7 + 22));
                this.respawn();
                dying = false;
            } else {
                this.setState(4);
                this.setAction(TileGroups.groups[4][0]);
                dying = true;
            }
        } else {
            dying = false;
        }

        return dying;
    }

    /**
     * Consumes one bag item 4126, kind 1 index 30, when present.
     */
    public final boolean hasRevive() {
        return this.useBagItem(4126);
    }

    /**
     * Refills stats[0] from stats[1] and stats[2] from stats[3], then enters state 10 through
     * setState, which plays no landing action by itself.
     */
    public final void respawn() {
        this.finished = false;
        this.hasSpecialTile = false;
        this.stats[0] = this.stats[1];
        this.stats[2] = this.stats[3];
        this.setState(10);
    }

    /**
     * Stops the cast and level-up effects so they do not carry into the new map.
     */
    public final void onEnterMap() {
        this.castingMagic = false;
        this.levelUpShowing = false;
    }

    /**
     * Leaves the cut-scene group. animFrame is the member index, and -1 means none.
     */
    public final void clearGroup() {
        this.animFrame = -1;
    }

    /**
     * Draws the two afterimages kept by rotateGhosts while elapsed is still positive.
     */
    public final void drawShadow(Graphics graphics) {
        if (this.elapsed > 0) {
            for (int i = 0; i < ghosts.length; ++i) {
                ghosts[i].drawWithOverrides(graphics, this.suit);
            }
        }
    }

}
