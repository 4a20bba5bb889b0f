/*
 * Adds per-type scripted behavior to an Actor: once the base updateAll succeeds, updateAll runs
 * one routine chosen by GameData.actorType[classId]. Most routines treat the flag mask 1074266112
 * as a one-time setup signal: they load stats into stateData, clear the flag, and run their
 * per-update logic on later calls. They share statics such as Actor.rectA, Actor.rectB,
 * Actor.pendingFlags, Camera and GameCanvas.hero, which hold whatever the latest caller wrote.
 * Progress mostly follows the sprite's ended flag (1 << 2) and hold-last-frame flag (1 << 3).
 */
package com.renrelix.game;

import app.ui.Graphics;

/**
 * 按角色类型执行各类脚本行为的演员
 */
public class ScriptedActor extends Actor {
    /**
     * Per-actor counter: updateDetect uses it to count updates with the hero above, and
     * updateOscillation uses it as the position within the wait and move cycle.
     */
    private byte phaseTimer = 0;
    /**
     * Own copy of the rectangle changed in updateDetect. Actor.rectB is shared and gets
     * overwritten, and this copy is used later to restore those tiles.
     */
    private short[] savedPos = new short[4];

    @Override
    public final void onSpawn() {
        // With class flag 8, motion is reset before the base spawn code runs.
        if (this.hasClassFlag((1 << 3))) {
            this.resetMotion();
            this.moveFlags |= 0x1000001;
        }

        super.onSpawn();
    }

    @Override
    public final void render(Graphics g) {
        super.render(g);
    }

    // 英雄在上方停留超过 5 帧后触发，并临时改写地图区域
    public final void updateDetect() {
        // Setup: the actor's rect 1, shifted by 16 on its first two values, has its tiles set to
        // 10. The same rect is saved so state 2 can set it back with -1.
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);

            this.readRect(1, Actor.rectB);
            Actor.rectB[1] += 16;
            Actor.rectB[0] += 16;

            for (int i = 0; i < 4; i++) {
                this.savedPos[i] = Actor.rectB[i];
            }

            MapRenderer.level.setTiles(Actor.rectB, 10, true);

            this.setState(0);
            this.phaseTimer = 0;
            return;
        }

        Actor hero = GameCanvas.hero;

        // State 0 waits for the hero, 1 plays action 2 until it ends, and 2 restores the tiles and
        // starts action 1. State 3 moves until action 1 ends, then deactivates.
        switch (this.aiState) {
            case 0:
                if (this.isInRange(hero)) {
                    // bounds are shifted left by 8 to match posY's units. phaseTimer is reset only
                    // at setup, so it passes 5 on the sixth qualifying update overall, even if the
                    // hero leaves in between.
                    if (hero.posY <= this.posY + (this.sprite.bounds[1] << 8)) {
                        this.phaseTimer++;
                        if (this.phaseTimer > 5) {
                            this.setState(1);
                            this.setAction(2);
                            return;
                        }
                    }
                    return;
                }
                break;
            case 1:
                if (this.sprite.hasFlags(1 << 2)) {
                    this.setState(2);
                    this.sprite.addFlags(1 << 3);
                    return;
                }
                return;
            case 2:
                MapRenderer.level.setTiles(this.savedPos, -1, false);
                this.setState(3);
                this.setAction(1);
                break;
            case 3:
                this.move();
                if (this.sprite.hasFlags(1 << 2)) {
                    this.sprite.addFlags(1 << 3);
                    this.deactivate(false);
                }
                break;
            default:
                return;
        }
    }

    // 英雄进入/离开区域时切换动作
    private void updateMoveState() {
        Actor.rectA = Actor.readSlotRect(this.actorId, Actor.rectA);
        Actor hero = GameCanvas.hero;
        hero.readRect(1, Actor.rectB);

        // Action 0 switches to 1 when the hero's rect 1 overlaps the actor's slot rect, and 1
        // switches to 2 when its animation ends. Action 2 switches to 3 once the overlap is gone,
        // and 3 returns to 0 when it ends.
        switch (this.actionId) {
            case 0:
                if (Utils.rectsIntersect(Actor.rectB, Actor.rectA)) {
                    this.setAction(1);
                    return;
                }
                break;
            case 1:
                if (this.sprite.hasFlags(1 << 2)) {
                    this.setAction(2);
                    return;
                }
                break;
            case 2:
                if (!Utils.rectsIntersect(Actor.rectB, Actor.rectA)) {
                    this.setAction(3);
                    return;
                }
                break;
            case 3:
                if (this.sprite.hasFlags(1 << 2)) {
                    this.setAction(0);
                    return;
                }
                break;
            default:
                return;
        }
    }

    /**
     * 振荡
     */
    private void updateOscillation() {
        // Setup reads the mode, x and y speeds (shifted left by 8), move length and wait length.
        // Only mode 1 starts moving at once; in other modes velocity keeps its current value.
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            this.phaseTimer = 0;
            this.stateData[0] = this.getStat(16399);
            this.stateData[1] = this.getStat(16400) << 8;
            this.stateData[2] = this.getStat(16402) << 8;
            this.stateData[3] = this.getStat(16401);
            this.stateData[4] = this.getStat(16403);

            if (this.stateData[0] == 1) {
                this.velX = this.stateData[1];
                this.velY = this.stateData[2];
            }
        } else {
            // With wait 10 and move 20, timer values 0 to 9 only count and values 10 to 30 move
            // (21 steps). At 31 the timer resets and velocity reverses.
            if (this.phaseTimer < this.stateData[4]) {
                this.phaseTimer++;
            } else if (this.phaseTimer > this.stateData[3] + this.stateData[4]) {
                this.phaseTimer = 0;
                this.velX = -this.velX;
                this.velY = -this.velY;
            } else {
                this.phaseTimer++;
                this.posX += this.velX;
                this.posY += this.velY;
            }

            // 英雄站在本平台上时随之移动
            if (GameCanvas.hero.linkedActor != null && GameCanvas.hero.linkedActor == this) {
                // The hero is pinned to the platform's bounds[1] and given its x speed from before
                // the mode 2 check. In mode 2 a stopped platform restarts its timer and takes the
                // stored speeds while the hero stands on it.
                GameCanvas.hero.posY = this.posY + (this.sprite.bounds[1] << 8);
                GameCanvas.hero.stepX = this.velX;

                switch (this.stateData[0]) {
                    case 2:
                        if (this.velX == 0 && this.velY == 0) {
                            this.phaseTimer = 0;
                        }

                        this.velX = this.velX == 0 ? this.stateData[1] : this.velX;
                        this.velY = this.velY == 0 ? this.stateData[2] : this.velY;
                }

                GameCanvas.hero.stepY = 0;
            }
        }
    }

    // 被英雄碰到时给予物品
    private void updateAimAndFire()
    {
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            // Setup stores the item type (stat 16399) and id (stat 16400).
            this.stateData[0] = this.getStat(16399);
            this.stateData[1] = this.getStat(16400);
        } else {
            this.move();
            if (this.isTouching(GameCanvas.hero)) {
                // Type 0 goes through addItem and type 1 through addToBag. When either accepts the
                // item, its suit id goes into suit slot 0. The actor deactivates on touch even if
                // the item is refused.
                if (this.stateData[0] == 0) {
                    Item item = Item.create((short) this.stateData[0], (short) this.stateData[1]);
                    if (GameCanvas.hero.addItem(item)) {
                        GameCanvas.hero.setSuitSlot(0, item.getSuitId(), (byte) 0);
                    }
                } else if (this.stateData[0] == 1) {
                    Item item = Item.create((short) this.stateData[0], (short) this.stateData[1]);
                    if (GameCanvas.hero.addToBag(item)) {
                        GameCanvas.hero.setSuitSlot(0, item.getSuitId(), (byte) 0);
                    }
                }

                this.deactivate(false);
            }

            // Only actors with a negative actorId time out. idleTicks counts only for them, and
            // they deactivate once it has passed 230 unless the flag mask -2147483520 is set.
            if (this.actorId < 0 && this.idleTicks++ > 230 && !this.hasFlag(-2147483520)) {
                this.deactivate(false);
            }

        }
    }

    /**
     * 动画结束后生成若干演员
     */
    public final void updateSpawnMinions()
    {
        // Triggered by flag mask 1074790400, after which action 1 and then action 2 play. When
        // action 2 ends the actor deactivates and spawns getStat(16400) actors of type
        // getStat(16406) at its own position.
        if (this.hasFlag(1074790400)) {
            this.setState(4);
            this.setAction(1);
            this.setFlag(-2147483392);
            this.clearFlag(1074790400);
            this.setFlag(1075838976);
        } else if (this.actionId == 1 && this.sprite.hasFlags(1 << 2)) {
            this.setAction(2);
        } else if (this.actionId == 2 && this.sprite.hasFlags(1 << 2)) {
            this.deactivate(false);
            short spawnId = this.getStat(16406);

            for (int i = 0; i < this.getStat(16400); i++) {
                // Each spawned actor gets stateData[0] = 10, x speed from Utils.randomInRange(-5,
                // 5), y speed from randomInRange(-16, -9), both shifted left by 8, and y
                // acceleration 512.
                Actor actor = Actor.spawnActor(spawnId, this.posX, this.posY, this.getDirection() == -1);
                if (actor != null) {
                    actor.stateData[0] = 10;
                    actor.velX = Utils.randomInRange(-5, 5) << 8;
                    actor.velY = Utils.randomInRange(-16, -9) << 8;
                    actor.accelY = 512;
                }
            }
        }
    }

    /**
     * 根据与英雄或镜头区域的重叠设置待处理标志
     */
    public final void applyFlags() {
        // Setup copies stats 16399 to 16408 into stateData[0] to [9]. stateData[4] selects
        // camera-lock mode, and a nonzero stateData[5] enables the defeat check over the actor ids
        // in stateData[6] to [9].
        if (this.hasFlag(1074266112)) {
            this.stateData[0] = this.getStat(16399);
            this.stateData[1] = this.getStat(16400);
            this.stateData[2] = this.getStat(16401);
            this.stateData[3] = this.getStat(16402);
            this.stateData[4] = this.getStat(16403);
            this.stateData[5] = this.getStat(16404);
            this.stateData[6] = this.getStat(16405);
            this.stateData[7] = this.getStat(16406);
            this.stateData[8] = this.getStat(16407);
            this.stateData[9] = this.getStat(16408);

            this.clearFlag(1074266112);
        }

        // 所有关联演员都被消灭后结束
        if (this.stateData[5] != 0) {
            // Negative ids are skipped. The area ends only when every linked actor is missing, or
            // has stats[0] <= 0 and lacks the flag mask 1075838976. Ending unlocks the camera and
            // clears pendingFlags.
            boolean allDefeated = true;
            for (int i = 0; i < 4; ++i) {
                if (this.stateData[6 + i] >= 0) {
                    Actor actor = this.ensureLinked(this.stateData[6 + i], false);
                    if (actor != null && (actor.stats[0] > 0 || actor.hasFlag(1075838976))) {
                        allDefeated = false;
                        break;
                    }
                }
            }

            if (allDefeated) {
                Camera.locked = false;
                this.deactivate(false);
                Actor.pendingFlags = 0;
                this.stateData[0] = 0;
                this.stateData[1] = 0;
                return;
            }
        }

        if (this.stateData[4] != 0) {
            if (Utils.rectsIntersect(Camera.viewRect, Actor.readSlotRect(this.actorId, Actor.rectA))) {
                // On the first overlap with the view, the slot rect becomes the camera limits,
                // with limits[0] lowered and limits[2] raised by 240. The return skips the
                // actionId bits below.
                if (!Camera.locked) {
                    System.arraycopy(Actor.rectA, 0, Camera.limits, 0, 4);
                    Camera.limits[0] -= 240;
                    Camera.limits[2] += 240;
                }

                Camera.locked = true;
                return;
            }
        } else {
            Actor.readSlotRect(this.actorId, Actor.rectA);
            GameCanvas.hero.readRect(1, Actor.rectB);
            // Leaving the rect clears pendingFlags only for an area that has a position setting
            // and no defeat check.
            if (!Utils.rectsIntersect(Actor.rectA, Actor.rectB)) {
                if (this.stateData[5] == 0 && (this.stateData[0] != 0 || this.stateData[1] != 0)) {
                    Actor.pendingFlags = 0;
                }

                return;
            }

            // With neither position setting, the low nibbles of stateData[2] and [3] go into bits
            // 8–11 and 0–3. Otherwise bit 27, 25 or 26 marks that both, only x or only y of this
            // actor's pixel position (posX or posY shifted right by 8) was saved.
            if (this.stateData[0] == 0 && this.stateData[1] == 0) {
                Actor.pendingFlags |= (this.stateData[2] & 0xF) << 8;
                Actor.pendingFlags |= (this.stateData[3] & 0xF) << 0;
            } else if (this.stateData[0] != 0 && this.stateData[1] != 0) {
                Actor.savedDrawX = this.posX >> 8;
                Actor.savedDrawY = this.posY >> 8;
                Actor.pendingFlags |= (1 << 27);
            } else if (this.stateData[0] != 0) {
                Actor.pendingFlags |= (1 << 25);
                Actor.savedDrawX = this.posX >> 8;
            } else if (this.stateData[1] != 0) {
                Actor.pendingFlags |= (1 << 26);
                Actor.savedDrawY = this.posY >> 8;
            }
        }

        // actionId goes into bits 24 and up, so action 1 adds 0x01000000. This runs on every path
        // that reaches here, including a camera-lock area that is off screen.
        Actor.pendingFlags |= this.actionId << 24;
    }

    /**
     * 收金币
     */
    public final void updateCollectCoins() {
        if (this.hasFlag(1074266112)) {
            this.clearFlag(1074266112);
            this.setState(0);
            // Coin amount paid out on pickup.
            this.stateData[0] = this.getStat(16399);
        } else {
            Player hero = GameCanvas.hero;
            this.move();
            // Once movement hits something, speed and acceleration are zeroed so the coin stays
            // put.
            if (this.hitAny) {
                this.accelY = 0;
                this.velY = 0;
                this.accelX = 0;
                this.velX = 0;
            }

            if (this.isTouching(hero)) {
                GameCanvas.hero.addMessage(this.stateData[0], new StringBuffer().append("金钱+").append(this.stateData[0]).toString(), (byte) 1);
                GameCanvas.hero.addGold(this.stateData[0]);
                this.deactivate(false);
                // The same flag mask that exempts an actor from the idle timeout below.
                this.setFlag(-2147483520);
            } else if (this.actorId < 0 && this.idleTicks++ > 130 && !this.hasFlag(-2147483520)) {
                this.deactivate(false);
            }

        }
    }

    /**
     * 动画结束后失效
     */
    public final void updateFinish() {
        if (this.sprite.hasFlags(1 << 2)) {
            this.deactivate(true);
        }
    }

    @Override
    public final boolean updateAll() {
        if (!super.updateAll()) {
            return false;
        } else {
            // Actor types not listed run no routine but still return true; a failed base update
            // returns false before any routine runs.
            switch (GameData.actorType[this.classId]) {
                case 2:
                    this.applyFlags();
                    break;
                case 3:
                    this.updateFinish();
                    break;
                case 5:
                    this.updateAimAndFire();
                    break;
                case 6:
                    this.updateCollectCoins();
                    break;
                case 8:
                    this.updateMoveState();
                    break;
                case 13:
                    this.updateGuardState();
                    break;
                case 15:
                    this.updateDetect();
                    break;
                case 16:
                    this.updateOscillation();
                    break;
                case 30:
                    this.updateSpawnMinions();
            }

            return true;
        }
    }

    /**
     * Each update offers this actor to the hero's target lock. Action 0 waits for flag mask
     * 1074790400, action 1 deactivates when it ends, and action 4 moves on to 5 when it ends.
     * Other actions do nothing here.
     */
    private void updateGuardState() {
        Player hero = GameCanvas.hero;
        hero.tryLockTarget(this);

        switch (this.actionId) {
            case 0:
                if (this.hasFlag(1074790400)) {
                    this.setAction(1);
                }
                break;
            case 1:
                if (this.sprite.hasFlags(1 << 2)) {
                    this.deactivate(false);
                }

                return;
            case 4:
                if (this.sprite.hasFlags(1 << 2)) {
                    this.setAction(5);
                }

                return;
        }
    }
}
