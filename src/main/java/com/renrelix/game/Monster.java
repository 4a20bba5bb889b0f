/*
 * Drives an enemy actor whose behaviour is chosen by its class's entry in GameData.actorType.
 * updateAi runs a one-time init for the type (readSpawn, initPatrol or loadStats) and then makes
 * the first decision. updateAll then calls one tick routine per frame: tickMove for projectiles,
 * tickAimed for bouncers, tickChaseTarget for hovering shooters and tickAll for ground enemies.
 * For ground enemies, tickState dispatches on aiState to handlers that count frames in idleTicks
 * or wait for the animation to end, then call decide. decide rolls pickAction against the
 * thresholds loadStats read, and playStateAnim turns the chosen state into an action id through
 * stateArgs. flashTimer is static, so one health-bar countdown is shared by every monster.
 */
package com.renrelix.game;

import app.ui.Graphics;

/**
 * AI-driven NPC actor.
 *
 * The AI mode is selected by {@code GameData.actorType[classId]}:
 *   - 4  : tickMove()
 *   - 12 : tickAimed()
 *   - 21 : tickChaseTarget()
 *   - 22 : tickAll()
 */
public class Monster extends Actor {
    // ---- AI state machine ----
    private static byte flashTimer = 0; // health bar display countdown, set when hit
    /**
     * Row index is the aiState, and each entry is an action id passed to setAction. Row 3 holds
     * the three attack actions, chosen by attackIndex. Row 4 holds the death action followed by
     * the corpse action. Row 5 holds the hurt chain: actions 0 and 1 are the hurt reactions, then
     * tickFlee steps 2 → 20 → 19.
     */
    public static final int[][] stateArgs = {
            {4, 5}, {6}, {7}, {8, 9, 10}, {21, 21}, {0, 1, 2, 19, 20}, new int[0], {14}, {19}, {6}, {-1}
    };

    //无法前进时转身逼近的概率
    private short retreatLimit=40;
    //当前状态是否已经触发过一次“闪避判定”。
    private boolean rollPending=true;
    //撤退：离开视野后移除
    private void tickRetreat() {
        // Rect kind 1 is read into the shared scratch array Actor.rectA, and the monster is
        // removed once that rect no longer overlaps Camera.viewRect.
        readRect(1, Actor.rectA);
        if (Utils.rectsIntersect(Camera.viewRect, Actor.rectA)==false) {
            deactivate(false);
        }
    }
    //后方受阻或无地面
    private  boolean isTimedOut() {
        // This is true when hitBottom is set or hitRightEdge is clear, and tickChase uses it to
        // end a chase before chaseLimit is reached.
        if (hitBottom || !hitRightEdge) return true;
        return false;
    }
    // 判断是否撞墙、掉坑/越界
    private  boolean isBlocked() {
        // posY is 8.8 fixed point, so >> 8 gives pixels and / 16 gives the tile. For example, posY
        // 0x2A00 is 42 px, which is row 2.
        int tileValue = MapRenderer.level.getCell(((posX >> 8) / 16), ((posY >> 8) / 16));
        // Missing ground counts as blocked only when Actor.hasSpecialFlagsAt rejects the tile under
        // the monster.
        if (hitTop || (hitLeftEdge == false && Actor.hasSpecialFlagsAt(tileValue) == false)) return true;
        else return false;
    }
    //随机闪避
    private boolean rollEscape() {
        // rollPending allows one escape roll per hurt animation, because tickFlee sets it back to
        // true when an animation ends. With escapeChance 30, a roll of 30 or less succeeds and
        // sets stunTimer to 10.
        if (rollPending) {
            rollPending = false;
            if (Utils.randomInRange(0, 100) <= escapeChance) {
                stunTimer = 10;
                return true; // 表示闪避成功
            }
        }
        return false;
    }

    // 受击处理：死亡或受伤
    private void checkHit() {
        // The hit flag is handled and cleared once per frame. stats[0] is the current health and
        // stats[1] the maximum, as drawHealthBar shows.
        if (hasFlag(1074790400)) {
            if (stats[0] <= 0) {
                // Positive stat 16437 sets the static AnimatedSprite.facingLeft, and tickState
                // case 4 clears it when the death animation finishes.
                playStateAnim(4, true);
                if (getStat(16437) > 0) {
                    AnimatedSprite.facingLeft = true;
                }
            } else {
                // The bar shows for the next 30 drawHealthBar calls. Because the counter is
                // static, every rendered monster counts it down.
                flashTimer = 30;
                // A critical hit from the hero (isBoss, set by loadActionParams) stuns instead of the
                // normal hurt reaction and is consumed by it.
                if (isBoss) {
                    isBoss = false;
                    playStateAnim(7, true);
                } else {
                    setState(5);
                }
            }
            // Sprite flag 4 is what the state handlers poll as "animation finished". Clearing it
            // stops the new reaction from ending on its first tick. Flag 8 stays set until
            // tickFlee returns the monster to idle.
            clearFlag(1074790400);
            sprite.clearFlags(4);
            sprite.addFlags(8);
            // This flip has no chance roll, unlike the similar flip in decide and tickIdle, which
            // needs a chaseChance roll.
            if (!isNear(GameCanvas.hero)) {
                flipHorizontal();
            }
        }
    }

    //休息状态等待帧数
    private short waitTicks;
    //当前正在执行的攻击编号
    private short attackIndex;
    //当前生效的攻击概率阈值
    private short activeRoll;
    //三套攻击概率
    private short attackRoll0, attackRoll1, attackRoll2;
    //转身/追击判定概率
    private short chaseChance;
    /**
     * In decide states 1 and 2, this chance diverts to chase state 9 before the normal approach or
     * pursue animation.
     */
    private short dashChance;
    //攻击
    private short attackChance0, attackChance1, attackChance2;
    //一般状态
    private short stateChance1, stateChance2, stateChance9, stateChance0, stateChance6;
    //转入休息状态的概率
    private short counterChance;
    //撤退成功率
    private short fleeChance;
    //撤退的血量阈值
    private short healthLimit;

    //闪避概率
    private short escapeChance;
    //逼近、追击、极限靠近、待机各状态的持续时间
    private short approachLimit;
    /**
     * chaseLimit, pursueLimit and idleLimit are compared against idleTicks after multiplying by
     * getFacingDir(), because their tick handlers also advance idleTicks by getFacingDir() rather
     * than by 1.
     */
    private short chaseLimit;
    private short pursueLimit;
    private short idleLimit;

    /**
     * The comparison is inclusive, so a roll equal to the chance passes.
     */
    private boolean atMost(final int roll, final int chance) {
        return roll<=chance;
    }
    //追击
    private void tickChase() {
        // This is the tick for state 9. It calls decide when the scaled chaseLimit is reached or
        // when isTimedOut reports the way behind is blocked.
        idleTicks += getFacingDir();
        if (idleTicks >= chaseLimit * getFacingDir() || isTimedOut()) {
            decide();
        }
    }
    private void tickAttack() {
        // Reaching the last frame triggers decide, but the attack body below still runs in the
        // same tick.
        if (this.sprite.hasFlags(4)) {
            decide();
        }

        // 16438：投射物角色编号，小于0时近战
        if (this.getStat(16438)>=0){
            if (canAct()) {
                // The spawn point is rect kind 2 in pixels, shifted into 8.8 fixed point. The
                // projectile faces left when getDirection() is -1.
                readRect(2, Actor.rectA);
                //创建
                Actor actor1 = Actor.spawnActor(getStat(16438),
                        Actor.rectA[0] << 8, Actor.rectA[1] << 8,
                        (getDirection()== -1));
                if (actor1 != null) {
                    // The projectile inherits every stat, including stats[4], which tickMove
                    // passes to isHitBy as its damage. Its health (stats[0]) and stats[6] are then
                    // zeroed.
                    System.arraycopy(this.stats, 0, actor1.stats, 0, this.stats.length);
                    actor1.stats[6] = 0;
                    actor1.stats[0] = 0;
                }
            }

        }else{
            // A negative stat 16438 means no projectile type, so the attack is resolved in melee
            // instead.
            meleeAttack();
        }

    }
    //逃跑
    private void tickFlee() {
        // While hurt action 0 or 1 is playing, a successful escape roll switches straight to
        // attack state 3, using the current attackIndex.
        if ((actionId == stateArgs[5][0] || actionId == stateArgs[5][1]) && rollEscape()) {
            //随机闪避
            playStateAnim(3, true);
        } else if (this.sprite.hasFlags(4)) {
            // This re-arms the escape roll for the next hurt animation.
            rollPending = true;
            //触发动画帧播放完毕
            if (actionId == stateArgs[5][0] || actionId == stateArgs[5][1]) {
                //播放默认动作
                playStateAnim(0, true);
                // This clears the flag 8 that checkHit set when the hit landed.
                this.sprite.clearFlags(8);
            } else if (actionId == stateArgs[5][2]) {
                setAction(stateArgs[5][4]);
            } else if (actionId == stateArgs[5][4]) {
                setAction(stateArgs[5][3]);
            } else if (actionId == stateArgs[5][3]) {
                // The flee roll is made first, but fleeing needs health at or below healthLimit
                // too. With fleeChance 50 and healthLimit 20, health 15 and a roll of 40 enter
                // retreat state 11. Otherwise counterChance picks rest state 8, and failing that
                // the monster idles.
                if (chance(fleeChance) && stats[0] <= healthLimit) {
                    playStateAnim(11, true);
                } else if (chance(counterChance)) {
                    playStateAnim(8, true);
                } else {
                    playStateAnim(0, true);
                }
            }

        }
    }

    /**
     * This is state 7. It only waits for the stun animation to finish before deciding again.
     */
    private  void  tickStunned() {
        if (this.sprite.hasFlags(4)) {
            decide();
        }
    }

    /**
     * In state 8, idleTicks rises by 1 per frame, not by facing direction, until it reaches
     * waitTicks from stat 16409.
     */
    private void tickWait() {
        //休息
        this.idleTicks++;
        if (this.idleTicks >= waitTicks) {
            decide();
        }
    }

    /**
     * This rolls randomInRange(0, 100) and passes when the roll is at or below the chance.
     */
    private boolean chance(int chance) {
        return Utils.randomInRange(0, 100) <= chance;
    }

    /**
     * An index outside 0..2 leaves activeRoll unchanged.
     */
    private void setAttackSlot(int idx) {
        if (idx==0){
            activeRoll=attackRoll0;
        }else if(idx==1){
            activeRoll=attackRoll1;
        }else if(idx==2){
            activeRoll=attackRoll2;
        }
    }

    /**
     * The index maps to actions 8, 9 and 10 from stateArgs[3].
     */
    private void playAttack(int idx) {
        if (idx==0){
            setAction(stateArgs[3][0]);
        }else if(idx==1){
            setAction(stateArgs[3][1]);
        }else if(idx==2){
            setAction(stateArgs[3][2]);
        }
    }

    /**
     * One roll is tested against the thresholds in a fixed order, and the first threshold at or
     * above the roll wins. So each threshold covers the range above the one before it. With
     * attackChance0 10, attackChance1 20, stateChance1 60 and the rest 0, a roll of 15 picks
     * attack 1 and a roll of 40 picks state 1.
     */
    private int pickAction() {
        final int roll = Utils.randomInRange(0, 100);
        if (atMost(roll, attackChance0)) {
            attackIndex = 0;
            setAttackSlot(attackIndex);
            return 3;
        }
        if (atMost(roll, attackChance1)) {
            attackIndex = 1;
            setAttackSlot(attackIndex);
            return 3;
        }
        if (atMost(roll, attackChance2)) {
            attackIndex = 2;
            setAttackSlot(attackIndex);
            return 3;
        }
        if (atMost(roll, stateChance1)) return 1;
        if (atMost(roll, stateChance2)) return 2;
        if (atMost(roll, stateChance9)) return 9;
        if (atMost(roll, stateChance0)) return 0;
        if (atMost(roll, stateChance6)) return 6;
        // A roll above every threshold returns -1, which decide ignores, leaving the current state
        // running.
        return -1;
    }

    private void decide() {
        // In states 0, 1 and 2, a monster for which isNear(hero) is false first turns around when
        // a chaseChance roll succeeds.
        switch (pickAction()) {
            case 0:
                if (isNear(GameCanvas.hero)==false&&rollChance(chaseChance, false)) {
                    flipHorizontal();
                }
                playStateAnim(0, true);
                break;
            case 1:
                if (isNear(GameCanvas.hero)==false&&rollChance(chaseChance, false)) {
                    flipHorizontal();
                }
                if (rollChance(dashChance, false)) {
                    playStateAnim(9, true);
                } else {
                    playStateAnim(1, true);
                }
                break;
            case 2:
                if (isNear(GameCanvas.hero)==false&&rollChance(chaseChance, false)) {
                    flipHorizontal();
                }
                // If the dash, pursue and retreatLimit turn-around rolls all fail, decide calls
                // itself for a fresh roll. This repeats until some branch plays an animation or
                // pickAction returns -1.
                if (rollChance(dashChance, false)) {
                    playStateAnim(9, true);
                } else if (rollChance(chaseChance, false)) {
                    playStateAnim(2, true);
                } else if(chance(retreatLimit)){
                    flipHorizontal();
                    playStateAnim(1, true);
                }
                else{
                    //否则重新决策
                   decide();
                }
                break;
            case 3:
                // activeRoll was set by pickAction from the chosen attack's attackRoll. If that
                // roll fails, decide starts over rather than attacking.
                if (rollChance(activeRoll, true)) {
                    playStateAnim(3, true);
                }
                //如果不行的化就再次执行
                else {
                    decide();

                }
                break;
            case 9:
                // In state 9, chaseChance gates the chase itself. A failed roll falls back to a
                // retreatLimit turn-around, then to another decide.
                if (rollChance(chaseChance, false)) {
                    playStateAnim(9, true);
                } else if(chance(retreatLimit)){
                    flipHorizontal();
                    playStateAnim(1, true);
                }
                else{
                    //否则重新决策
                    decide();
                }
                break;
            case 6:
                // playStateAnim has no case for 6, so this only sets aiState and starts no action.
                playStateAnim(6, true);
                break;
            default:
                break;
        }
    }
    private void tickState() {
        // States 6 and 10 have no handler here, so they persist until checkHit or a camera event
        // in tickAll changes aiState.
        switch (this.aiState) {
            case 0:
                tickIdle();//待机
                break;
            case 1:
                tickApproach();//逼近玩家
                break;
            case 2:
                tickPursue();//极限靠近玩家
                break;
            case 3:
                tickAttack();
                //攻击
                break;
            case 4:
                // Death spans several frames. When the death animation ends, the finished-death
                // flag is set, which also hides the monster in render, and the next tick
                // deactivates it.
                if (hasFlag(1075838976)) {
                    deactivate(false);
                } else if (this.sprite.hasFlags(4)) {
                    // 动画已到最后一帧
                    if (this.actionId == stateArgs[4][0]) {
                        setAction(stateArgs[4][1]);
                        setFlag(1075838976);
                        this.dialogIndex = -1;
                        if (this.getStat(16437) > 0) {
                            AnimatedSprite.facingLeft = false;
                        }
                    } else if (this.actionId == stateArgs[4][1]) {
                        deactivate(false);
                    }
                }
                break;
            case 5:
                tickFlee();
                //逃跑
                break;
            case 7:
                tickStunned();
                //硬直
                break;
            case 8:
                tickWait();
                //休眠
                break;
            case 9:
                tickChase();
                //尝试追击
                break;
            case 11:
                // State 11 is entered from tickFlee when the monster flees at low health.
                tickRetreat();
                break;
        }
    }

    private void tickIdle() {
        // While the idle timer runs, a monster for which isNear(hero) is false may turn each frame
        // on a chaseChance roll.
        idleTicks += getFacingDir();
        //未面向玩家时按概率转身
        if (isNear(GameCanvas.hero)==false&&rollChance(chaseChance, false)) {
            flipHorizontal();
        }
        if (idleTicks >= idleLimit * getFacingDir()) {
            decide();
        }


    }
    // 逼近：受阻时转身
    private void tickApproach() {
        this.idleTicks+=getFacingDir();
        //受阻时转身
        if (isBlocked()) {
            // A wall or missing ground reverses direction, so the approach keeps going without
            // leaving the platform.
            flipHorizontal();
        }
        if (idleTicks >= approachLimit * getFacingDir()) {
            decide();
        }
    }
    // 极限靠近：受阻时转身
    private void tickPursue() {
        this.idleTicks+=getFacingDir();
        if(isBlocked()){
            //更换朝向
            flipHorizontal();
        }

        //持续时间到了就重新决策
        if (idleTicks>=pursueLimit* getFacingDir()){
            decide();
        }
    }

    // ---- Life-cycle ----

    @Override
    public final void onSpawn() {
        // Animation flag 8 stops all motion and collision before the base spawn code runs.
        if (hasClassFlag(8)) {
            // The mask in moveFlags sets bits 0 and 24, and the code gives no meaning for them.
            resetMotion();
            clearCollisionFlags();
            moveFlags |= 0x1000001;
        }
        int i;
        // Every stat slot is zeroed before super.onSpawn(), so the stats hold only what the type
        // init in updateAi writes.
        for (i = 0; i < stats.length; i++) {
            stats[i] = 0;
        }
        // The base spawn runs before updateAi, so the type init and the first decision see a fully
        // spawned actor.
        super.onSpawn();
        updateAi();
    }

    @Override
    public final void render(Graphics g) {
        // Once the death flag is set the monster is no longer drawn. Projectiles (type 4) never
        // show a health bar.
        if (!hasFlag(1075838976)) {
            super.render(g);
            if (GameData.actorType[classId] != 4 && flashTimer > 0)
                drawHealthBar(g);
        }
    }

    private void drawHealthBar(Graphics g) {
        if (stats[0] > 0) {
            g.setColor(15728640);
            // The bar width is the health ratio scaled to 30 px. For example, 45 of 60 health
            // draws 22 px, starting 15 px left of the actor and 80 px above it.
            g.fillRect((posX >> 8) - Camera.curX - 15, (posY >> 8) - Camera.curY - 80, stats[0] * 30 / stats[1], 3);
            g.setColor(11265340);
            g.drawRect((posX >> 8) - Camera.curX - 15, (posY >> 8) - Camera.curY - 80, 30, 3);
        }
        // The countdown runs on every draw, even when health is 0 and no bar is drawn.
        flashTimer--;
    }

    @Override
    public final boolean setState(int event) {
        super.setState(event);
        // This always returns false, while playStateAnim always returns true.
        return false;
    }

    // ---- Animation / AI state machine ----

    public final boolean playStateAnim(int state, boolean applyAction) {
        // The action is chosen from aiState as it stands after super.setState(state), not from
        // the argument.
        super.setState(state);
        // When applyAction is false, only aiState changes and the current action keeps playing.
        // States 5, 6 and 11 have no case and set no action.
        if (applyAction) {
            switch (this.aiState) {
                case 0:
                    setAction(stateArgs[0][0]);
                    break;
                case 1:
                    setAction(stateArgs[1][0]);
                    break;
                case 2:
                    setAction(stateArgs[2][0]);
                    break;
                case 3:
                    playAttack(attackIndex);
                    break;
                case 4:
                    setAction(stateArgs[4][0]);
                    break;
                case 7:
                    setAction(stateArgs[7][0]);
                    break;
                case 8:
                    setAction(stateArgs[8][0]);
                    break;
                case 9:
                    setAction(stateArgs[9][0]);
                    // Entering chase state 9 reverses the horizontal velocity.
                    velX = -velX;
                    break;
                case 10:
                    setAction(stateArgs[10][0]);
                    break;
            }
        }
        return true;
    }

    public final boolean isTarget(Actor other) {
        // This returns true for any actor, so onFrameEnd runs checkBlockedHit for every actor it
        // checks.
        return true;
    }
    /**
     * Runs the per-type init once (while flag 1074266112 is set), then picks
     * a new action unless flag -2147483616 is set.
     */
    public final void updateAi() {
        // The init flag is cleared after one run, so the init happens once. Unknown types return
        // before clearing it and before deciding, so they try again on the next call.
        if (hasFlag(1074266112)) {
            switch (GameData.actorType[classId]) {
                case 4:
                    break;
                case 12:
                    readSpawn();
                    break;
                case 21:
                    initPatrol();
                    break;
                case 22:
                    loadStats();
                    break;
                default:
                    return;
            }
            clearFlag(1074266112);
        }

        // Setting flag -2147483616 holds the monster in its spawn state without making a first
        // decision.
        if (!hasFlag(-2147483616)) {
            decide();
        }
    }



    @Override
    public final boolean updateAll() {
        boolean result;
        // Nothing ticks when the base update fails or the static paused flag is set. Otherwise
        // initialized is cleared after each tick.
        if (!super.updateAll()) {
            result = false;
        } else if (paused) {
            result = false;
        } else {
            switch (GameData.actorType[this.classId]) {
                case 4:
                    tickMove();
                    break;
                case 12:
                    tickAimed();
                    break;
                case 21:
                    tickChaseTarget();
                    break;
                case 22:
                    tickAll();
            }

            this.initialized = false;
            result = true;
        }

        return result;
    }

    /**
     * Load base stats and AI parameters from the actor's stat slots.
     */
    public final void loadStats() {
        loadStatsHeader();

        // Stat slots 16409 to 16436 are read as one consecutive block. levelUp scales stats from
        // the base in 16410, with stats[37] taken from 16411.
        short statBase = getStat(16410);
        stats[37] = getStat(16411);
        levelUp(statBase);

        attackChance0 = getStat(16412);
        attackChance1 = getStat(16413);
        attackChance2 = getStat(16414);
        stateChance1 = getStat(16415);
        stateChance2 = getStat(16416);
        stateChance9 = getStat(16417);
        stateChance0 = getStat(16418);
        stateChance6 = getStat(16419);
        dodgeChance = getStat(16420);
        escapeChance = getStat(16421);
        counterChance = getStat(16422);
        fleeChance = getStat(16423);
        retreatLimit = getStat(16424);
        healthLimit = getStat(16425);
        approachLimit = getStat(16426);
        chaseLimit = getStat(16427);
        pursueLimit = getStat(16428);
        idleLimit = getStat(16429);
        chaseChance = getStat(16430);
        attackRoll0 = getStat(16431);
        attackRoll1 = getStat(16432);
        attackRoll2 = getStat(16433);
        dashChance = getStat(16434);
        // Stat 16436 seeds pending timer 0, and 16435 sets deathThreshold.
        pendingTimers[0] = getStat(16436);
        deathThreshold = getStat(16435);
    }


    /**
     * The slot just before the level base (16409) holds how many frames the rest state 8 lasts.
     */
    private void loadStatsHeader() {
        waitTicks = getStat(16409);
    }

    /**
     * AI mode 22 — full ground enemy behaviour.
     * Sequence each frame:
     * 1. checkHit()         — hit / death reaction
     * 2. cancelPendingTimer(0)
     * 3. tickState()        — per-state decision logic
     * 4. move()             — unless flag -2147483520 is set
     * 5. Process pending camera events
     */
    public final void tickAll() {

        // checkHit runs first so that a hit taken since the last frame replaces the state before
        // tickState polls it. Flag -2147483520 blocks both movement and camera events.
        this.checkHit();
        this.cancelPendingTimer(0);
        this.tickState();
        if (!this.hasFlag(-2147483520)) {
            this.move();
        }
        if (Camera.eventPending && !this.hasFlag(-2147483520)) {
            // The camera event goes through the overridden setState, not playStateAnim, so it
            // changes state without starting an action.
            this.setState(Camera.pendingEvent);
        }

    }

    /**
     * AI mode 4 — simple directional mover (projectile).
     * Logic:
     * - Action 4: despawn when the animation finishes.
     * - Otherwise, either hit the hero (despawning on contact or wall),
     *   or hit any damageable actor in range.
     * - Velocity integration uses 8.8 fixed-point values.
     */

    public final void tickMove() {
        // Action 4 is the impact animation. Once it ends the projectile is removed.
        if (this.actionId == 4) {
            if (this.sprite.hasFlags(4)) {
                this.deactivate(false);
            }
        } else {
            // A zero in stateData at index spawnCount, a static shared by all monsters, makes this
            // projectile aim at the hero. Any other value makes it scan the active actor list for
            // other victims.
            if (stateData[spawnCount] == 0) {
                this.move();
                if (this.isInRange(GameCanvas.hero)) {
                    if (GameCanvas.hero.isHitBy(this.stats[4])) {
                        GameCanvas.hero.setAction(0);
                    }

                    // Touching the hero removes the projectile even when isHitBy reports no hit.
                    this.deactivate(false);
                }

                if (hitTop) {
                    this.deactivate(false);
                }
            } else {
                // The active actors form a linked list, starting at activeHead and following
                // nextActorIndex until -1.
                for (int index = GameCanvas.activeHead; index != -1; index = GameCanvas.nextActorIndex[index]) {
                    Actor other = GameCanvas.actors[index];
                    if (GameData.actorType[other.classId] == 30 && other.actionId == 0 && this.isInRange(other)) {
                        other.setFlag(1074790400);
                    }

                    // A victim needs class flag 1, positive health, no stun, flag -2147483640 and
                    // overlap with this projectile.
                    if ((GameData.classFlags[other.classId] & 1) != 0 && other.stats[0] > 0 && other.stunTimer <= 0
                            && other.hasFlag(-2147483640) && this.isInRange(other)) {
                        if (other.isHitBy(this.stats[4])) {
                            // Actions below 5 force the victim into action 0 unless it blocks from
                            // side 0 or its timer 0 is running. Actions 5 to 10 always stop that
                            // timer and force action 0.
                            if (this.actionId < 5 && !this.isBlockedBy(other, 0) && !other.timerActive[0]) {
                                other.setAction(0);
                            }

                            if (this.actionId == 9 || this.actionId == 10 || this.actionId >= 5 && this.actionId <= 8) {
                                other.stopTimer(0);
                                other.setAction(0);
                            }
                        }

                        // Actions 5 to 8 pierce and keep scanning. Other actions switch to impact
                        // action 4 and stop at the first victim.
                        if (this.actionId >= 5 && this.actionId != 9 && this.actionId != 10) {
                            continue;
                        }

                        this.setAction(4);
                        break;
                    }
                }
            }
            // Actions 5, 6 and 7 step to the next action when their animation ends, and action 8
            // despawns at its end, so the chain runs 5 → 6 → 7 → 8. Actions 9 and 10 use move()
            // with collision, while the rest integrate velocity directly without collision.
            if (this.actionId == 8) {
                if (this.sprite.hasFlags(4)) {
                    this.deactivate(false);
                }
            } else if (this.actionId != 5 && this.actionId != 6 && this.actionId != 7) {
                if (this.actionId == 9 || this.actionId == 10) {
                    this.move();
                    if (hitTop || hitAny) {
                        this.setAction(4);
                        return;
                    }
                } else {
                    this.velX += this.accelX;
                    this.velY += this.accelY;
                    this.posX += this.velX;
                    this.posY += this.velY;
                }
            } else if (this.sprite.hasFlags(4)) {
                this.setAction(this.actionId + 1);
            }
            // Leaving the view by more than the 10 and 20 margins removes the projectile.
            if (isOutOfBounds(10, 20)) {
                this.deactivate(false);
            }
        }
    }

    public final void readSpawn() {
        // Stat 16399 is the contact damage. The stat speeds are whole pixels turned into 8.8 fixed
        // point, so a stat of 3 becomes 768.
        this.stats[4] = this.getStat(16399);
        this.velY = this.getStat(16400) << 8;
        this.accelY = this.getStat(16402) << 8;
    }

    public final void tickAimed() {
        // Landing while falling relaunches the actor upward at the magnitude of stat 16400.
        if (this.hitAny && this.velY > 0) {
            // Math.abs makes the relaunch upward whatever the sign of stat 16400. Stat 16401
            // replaces the launch gravity from 16402.
            this.velY = -Math.abs(this.getStat(16400) << 8);
            this.accelY = this.getStat(16401) << 8;
        }

        int savedVelY;
        // Action 0 plays while rising and action 1 while falling. velY is saved around setAction
        // so that switching actions keeps the current vertical speed.
        if (this.velY <= 0 && this.actionId != 0) {
            savedVelY = this.velY;
            this.setAction(0);
            this.velY = savedVelY;
            this.accelY = this.getStat(16401) << 8;
        }

        if (this.velY > 0 && this.actionId != 1) {
            savedVelY = this.velY;
            this.setAction(1);
            this.velY = savedVelY;
            this.accelY = this.getStat(16401) << 8;
        }

        if (!this.hasFlag(-2147483520)) {
            this.move();
        }

        // Unlike tickMove, contact with the hero does not remove this actor.
        if (this.isInRange(GameCanvas.hero) && GameCanvas.hero.isHitBy(this.stats[4])) {
            GameCanvas.hero.setAction(0);
        }

    }

    /**
     * AI mode 21 init — loads the level-scaled stats and randomizes the
     * hover offset around the hero (skipped for action 6).
     */
    public final void initPatrol() {
        // Action 6 is the projectile form of this type and skips the shooter init. Health is
        // forced to 10/10 after levelUp.
        if (this.actionId != 6) {
            short statBase = this.getStat(16410);
            this.stats[37] = this.getStat(16411);
            this.levelUp(statBase);
            this.setState(0);
            this.randomizeOffsets();
            this.stats[1] = 10;
            this.stats[0] = 10;
        }

    }

    /**
     * AI mode 21 — hovers at an offset ({@code stateData[2]}, {@code stateData[3]})
     * from the hero and fires projectiles.
     * Action 6 moves straight as a projectile.
     * Sub-states:
     * 0 : moving toward the hover position
     * 3 : firing
     * 4 : dying
     * 5 : hit reaction
     * 9 : pause before firing
     */
    public final void tickChaseTarget() {
        // Action 6 moves in a straight line with acceleration and no collision, and it disappears
        // on touching the hero or leaving the screen margin.
        if (this.actionId == 6) {
            this.velX += this.accelX;
            this.velY += this.accelY;
            this.posX += this.velX;
            this.posY += this.velY;
            if (this.isInRange(GameCanvas.hero)) {
                if (GameCanvas.hero.isHitBy(this.stats[4])) {
                    GameCanvas.hero.setAction(0);
                }

                this.deactivate(false);
            }

            if (this.isOutOfBounds(10, 10)) {
                this.deactivate(false);
            }
        } else {
            // A hit that leaves no health goes to state 4 with death action 5. Any other hit goes
            // to reaction state 5.
            if (this.hasFlag(1074790400)) {
                if (this.stats[0] <= 0) {
                    this.setState(4);
                    this.setAction(5);
                } else {
                    this.setState(5);
                }

                this.clearFlag(1074790400);
            }

            Actor target = GameCanvas.hero;
            target.readRect(1, Actor.rectA);
            // Targets are in 8.8 fixed point around the hero's rect kind 1. destX is on the side
            // the monster is already on. For example, a monster left of the hero with stateData[2]
            // at 70 aims 70 px left of the hero's center, and destY is stateData[3] pixels above
            // the rect's bottom.
            int centerX = (Actor.rectA[0] + Actor.rectA[2]) / 2 << 8;
            int centerY = (Actor.rectA[1] + Actor.rectA[3]) / 2 << 8;
            int bottom = Actor.rectA[3] << 8;
            int destX = ((this.posX <= centerX ? -this.stateData[2] : this.stateData[2]) << 8) + centerX;
            int destY = bottom - (this.stateData[3] << 8);
            this.setFlag(-2147483392);
            if (this.stats[0] > 0) {
                this.faceTarget(target);
            }

            ++this.idleTicks;
            // Beyond an 80 px margin, both the state machine and the integration are skipped, so
            // the monster stays where it is.
            if (!this.isOutOfBounds(80, 80)) {
                switch (this.aiState) {
                    case 0:
                        // The monster keeps moving while it is farther than one step plus 256 (1
                        // px) from the target. It stops dead while the hero is below it and moving
                        // upward. Otherwise it flies toward the target at 4 px per frame.
                        if (Utils.approxDistance(destX - this.posX, destY - this.posY) > Utils.approxDistance(this.velX, this.velY) + 256) {
                            if (target.posY > this.posY && target.velY < 0) {
                                this.accelX = 0;
                                this.velX = 0;
                                this.accelY = 0;
                                this.velY = 0;
                                break;
                            }

                            int angle = Utils.angleBetween(destX - this.posX, destY - this.posY);
                            this.velX = Utils.cosScaled(4, angle) << 8;
                            this.velY = Utils.sinScaled(4, angle) << 8;
                            break;
                        }

                        // Once in place, it starts the pause before firing after at least 20
                        // ticks, but only while the hero is alive.
                        if (target.stats[0] > 0 && this.idleTicks >= 20) {
                            this.setState(9);
                            this.velY = 0;
                            this.velX = 0;
                            this.accelY = 0;
                            this.accelX = 0;
                        }
                        break;
                    case 3:
                        this.readRect(2, Actor.rectA);
                        // An empty rect kind 2 spawns nothing. Otherwise the shot is aimed from
                        // the spawn point at the hero's center, with horizontal speed from
                        // cosScaled(17) and vertical speed from sinScaled(27).
                        if (Actor.rectA[0] != Actor.rectA[2] && Actor.rectA[1] != Actor.rectA[3]) {
                            int angle = Utils.angleBetween(centerX - (Actor.rectA[0] << 8), centerY - (Actor.rectA[1] << 8));
                            Actor projectile = Actor.spawnActor(this.getStat(16438),
                                    Actor.rectA[0] << 8, Actor.rectA[1] << 8,
                                    (getDirection()== -1));
                            if (projectile != null) {
                                projectile.velX = Utils.cosScaled(17, angle) << 8;
                                projectile.velY = Utils.sinScaled(27, angle) << 8;
                                projectile.moveSpeed = 100;
                                System.arraycopy(this.stats, 0, projectile.stats, 0, this.stats.length);
                                projectile.stats[6] = 0;
                                projectile.stats[0] = 0;
                            }
                        }

                        // When the firing animation ends, the monster goes back to moving, with
                        // action 3 and a new hover offset.
                        if (this.sprite.hasFlags(4)) {
                            this.setState(0);
                            this.setAction(3);
                            this.randomizeOffsets();
                        }
                        break;
                    case 4:
                        if (this.hasFlag(1075838976)) {
                            this.deactivate(false);
                            return;
                        }

                        // When the dying animation ends the flag is set, and the next tick
                        // deactivates the monster. A dying monster that leaves the 10 px margin is
                        // removed at once.
                        if (this.sprite.hasFlags(4)) {
                            this.setFlag(1075838976);
                            return;
                        }

                        if (this.isOutOfBounds(10, 10)) {
                            this.deactivate(false);
                            return;
                        }
                        break;
                    case 5:
                        if (this.sprite.hasFlags(4)) {
                            this.setState(0);
                            this.setAction(3);
                        }
                        break;
                    case 9:
                        // After 15 ticks the monster enters firing state 3 with action 4.
                        if (this.idleTicks >= 15) {
                            this.setState(3);
                            this.setAction(4);
                        }
                        break;
                    default:
                        break;
                }

                // The integration runs in every state while the monster is within the margin, so
                // setting velocities to zero is what holds it still.
                this.velX += this.accelX;
                this.velY += this.accelY;
                this.posX += this.velX;
                this.posY += this.velY;
            }
        }
    }

    public final void randomizeOffsets() {
        // The offsets are 70 and 110 px, each shifted by randomInRange(-20, 20).
        this.stateData[2] = Utils.randomInRange(-20, 20) + 70;
        this.stateData[3] = Utils.randomInRange(-20, 20) + 110;
    }

    /**
     * For every other active actor with animation flag 32: runs the blocked-hit
     * handler when it is a target, otherwise takes the step back off velX.
     */
    @Override
    public final void onFrameEnd() {
        for (int index = GameCanvas.activeHead; index != -1; index = GameCanvas.nextActorIndex[index]) {
            Actor other;
            // Only actors with class flag 32, other than this one, are checked, and
            // checkBlockedHit runs once for each of them.
            if ((other = GameCanvas.actors[index]) != this && other.hasClassFlag(32)) {
                if (other != this && isTarget(other)) {
                    checkBlockedHit();
                } else if (stepX != 0) {
                    velX -= stepX;
                }
            }
        }
    }

    /** Static toggle for all monster AI logic — skipped in updateAll() when true. */
    public static boolean paused;

    /**
     * This static index into stateData selects the targeting mode in tickMove.
     */
    public static short spawnCount = 0;
}
