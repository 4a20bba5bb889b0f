/*
 * Plays frame-by-frame animations from a shared Animations table and draws them. An action is a
 * run of two-word entries in sequenceData starting at actionOffsets[actionId]. The first word of
 * each entry holds a frame id in its low 10 bits and a duration in bits 10–14, and the second word
 * holds packed per-frame values. playAction or startAction picks an action, and advance, called
 * once per update, moves tick and step forward or backward according to stateFlags. The step
 * changes these three methods make recompute bounds from the new frame's body and hit boxes.
 * drawFrame draws any action and step from its arguments and the table alone.
 */
package com.renrelix.game;

import app.ui.Graphics;

public abstract class AnimatedSprite {
    // 1: 暂停, 2: 倒放, 4: 播放结束, 8: 停在末帧
    public int stateFlags;
    /**
     * Set to -1 to mirror: computeTransforms then negates and swaps the x values of both boxes.
     * Any other value leaves the boxes as stored.
     */
    public int mirror;
    public int actionId;
    /**
     * Counts toward the current step's duration. advance compares it with (duration + waitTicks) *
     * 3 and resets it to 0 on each step change, and playAction starts it at -1 when the pause flag
     * is set.
     */
    public int tick;
    public int step;
    /**
     * Extra duration units added to the current step only; advance clears it once that step's wait
     * is over.
     */
    public int waitTicks;
    /**
     * Filled by computeTransforms: 0–3 are the body box and 4–7 the hit box. 8 and 9 hold the body
     * x edges in swapped order, 10 the midpoint of those x edges and 11 the midpoint of body
     * values 1 and 3.
     */
    public short[] bounds = new short[12];
    public Animations data;
    /**
     * Shared by every sprite: when true, advance adds 1 to tick per call instead of 3, so each
     * step lasts three times as many calls.
     */
    public static boolean facingLeft = false;

    /**
     * Return buffers for getFrameParams, one per box type. The next call of the same type
     * overwrites its buffer, so a caller that keeps the array sees it change.
     */
    private static short[] bufferA = new short[4];
    private static short[] bufferB = new short[4];

    public AnimatedSprite(Animations data) {
        this.data = data;
    }

    /**
     * Clears all four state bits, the counters and mirror, but keeps actionId and does not
     * recompute bounds.
     */
    public final void reset() {
        this.clearFlags((1 << 3) | (1 << 2) | (1 << 1) | (1 << 0));
        this.tick = 0;
        this.step = 0;
        this.waitTicks = 0;
        this.mirror = 0x0;
    }

    public final void addFlags(int flags) {
        this.stateFlags |= flags;
    }

    public final void clearFlags(int flags) {
        this.stateFlags &= ~flags;
    }

    /**
     * True only when every requested bit is set, so hasFlags(3) needs both pause and reverse.
     */
    public final boolean hasFlags(int flags) {
        return (this.stateFlags & flags) == flags;
    }

    public final void setPartOffset(int index, int val) {
        this.bounds[index] = (short) val;
    }

    /**
     * Each getFrame reader decodes the second word of step sequenceID in the given action: slot is
     * bits 0–3, spacing bits 4–7, index bits 8–11 and flip bits 12–15. For a word 0x2A53 they give
     * slot 3, spacing 5, index 10 and flip 2.
     */
    public final int getFrameSlot(int départementIndex, int sequenceID) {
        return (this.data.sequenceData[this.data.actionOffsets[départementIndex] + (sequenceID << 1) + 1] & 15) >> 0;
    }

    public final int getFrameIndexBits(int départementIndex, int sequenceID) {
        return (this.data.sequenceData[this.data.actionOffsets[départementIndex] + (sequenceID << 1) + 1] & 3840) >> 8;
    }

    public final int getFrameFlipBits(int départementIndex, int sequenceID) {
        return (this.data.sequenceData[this.data.actionOffsets[départementIndex] + (sequenceID << 1) + 1] & 61440) >> 12;
    }

    public final int getFrameSpacing(int départementIndex, int sequenceID) {
        return (this.data.sequenceData[this.data.actionOffsets[départementIndex] + (sequenceID << 1) + 1] & 240) >> 4;
    }

    /**
     * True when any bit of that second word is set, not one particular flag.
     */
    public final boolean isFrameFlagSet(int départementIndex, int sequenceId) {
        return this.data.sequenceData[this.data.actionOffsets[départementIndex] + (sequenceId << 1) + 1] != 0;
    }

    /**
     * Attribute records are 5 bytes apart, and only the first 4 bytes of the current action's
     * record go into a new array. Record index 3 copies bytes 15 to 18.
     */
    public final byte[] copyPartData() {
        byte[] partData = this.data.actionAttributes;
        int départementIndex = this.actionId;
        byte[] effectsData = new byte[4];
        System.arraycopy(partData, this.data.actionAttributeIndices[départementIndex] * 5, effectsData, 0, effectsData.length);
        return effectsData;
    }

    public final int getActionLength(int départementIndex) {
        return this.data.actionFrameCounts[départementIndex];
    }

    /**
     * boneZ and boneX come from separate static buffers, so the second call does not overwrite the
     * first. With mirror -1 the x values at 0 and 2 are negated and swapped. Body x edges -10 and
     * 6 become -6 and 10, and index 10 becomes -((6 + -10) >> 1) = 2 instead of -2.
     */
    public final void computeTransforms() {
        short[] boneZ = this.getFrameParams((byte) 1, this.actionId, this.step);
        short[] boneX = this.getFrameParams((byte) 2, this.actionId, this.step);
        this.setPartOffset(1, boneZ[1]);
        this.setPartOffset(3, boneZ[3]);
        this.setPartOffset(5, boneX[1]);
        this.setPartOffset(7, boneX[3]);
        // + binds tighter than >>, so this is (a + b) >> 1, a halving that rounds toward negative
        // infinity: -3 gives -2.
        this.setPartOffset(11, boneZ[1] + boneZ[3] >> 1);
        if (this.mirror == -1) {
            this.setPartOffset(0, -boneZ[2]);
            this.setPartOffset(2, -boneZ[0]);
            this.setPartOffset(4, -boneX[2]);
            this.setPartOffset(6, -boneX[0]);
            this.setPartOffset(8, -boneZ[2]);
            this.setPartOffset(9, -boneZ[0]);
            this.setPartOffset(10, -(boneZ[2] + boneZ[0] >> 1));
        } else {
            this.setPartOffset(0, boneZ[0]);
            this.setPartOffset(2, boneZ[2]);
            this.setPartOffset(4, boneX[0]);
            this.setPartOffset(6, boneX[2]);
            this.setPartOffset(8, boneZ[2]);
            this.setPartOffset(9, boneZ[0]);
            this.setPartOffset(10, boneZ[2] + boneZ[0] >> 1);
        }
    }

    /**
     * A negative index returns false and leaves all state unchanged. With the reverse flag set,
     * play starts on the last step, and the ended flag is cleared so callers can watch for the new
     * action's end.
     */
    public final boolean playAction(int départementIndex) {
        if (départementIndex < 0) {
            return false;
        } else {
            this.actionId = départementIndex;
            if (this.hasFlags((1 << 1))) {
                this.step = this.data.actionFrameCounts[this.actionId] - 1;
            } else {
                this.step = 0;
            }
            if (this.hasFlags((1 << 0))) {
                this.tick = -1;
            } else {
                this.tick = 0;
            }
            this.clearFlags((1 << 2));
            this.computeTransforms();
            return true;
        }
    }

    /**
     * Does nothing while actionId is negative. The step waits until tick reaches (duration +
     * waitTicks) * 3. Duration 4 with the default increment of 3 gives a threshold of 12, which is
     * reached on the fourth call. After that, tick resets and the step moves one place in the play
     * direction.
     */
    public final void advance() {
        boolean waiting = false;
        if (this.actionId < 0) {
            return;
        } else if (!this.hasFlags((1 << 1))) {
            // While paused, tick does not grow and the ended flag is set on every call.
            if (!this.hasFlags((1 << 0))) {
                this.tick += getTickIncrement();
            } else {
                this.addFlags((1 << 2));
            }
            short offset = this.data.actionOffsets[this.actionId];
            try {
                waiting = this.tick < ((this.data.sequenceData[offset + (this.step << 1)] >> 10 & 31) + this.waitTicks) * 3;
                if (waiting) {
                    return;
                }

                this.waitTicks = 0;
            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("***m_actionID=" + this.actionId);
                System.out.println("m_actionSequenceID =" + this.step);
                System.out.println("offset =" + offset);
                System.out.println("count=" + this.data.actionFrameCounts[this.actionId]);
            }

            this.tick = 0;
            ++this.step;
            // Past the last step the ended flag is set. With the hold flag (8) the step goes back
            // to the last step; otherwise it wraps to 0 and the action loops.
            if (this.step < this.data.actionFrameCounts[this.actionId]) {
                this.computeTransforms();
            } else {
                this.addFlags((1 << 2));
                if (this.hasFlags((1 << 3))) {
                    --this.step;
                } else {
                    this.step = 0;
                    this.computeTransforms();
                }
            }
        } else {
            // Reverse play works like the forward branch with the step counting down. Below 0 it
            // either stays at 0 under the hold flag or wraps to the last step.
            if (!this.hasFlags((1 << 0))) {
                this.tick += getTickIncrement();
            } else {
                this.addFlags((1 << 2));
            }

            short offset = this.data.actionOffsets[this.actionId];

            try {
                waiting = this.tick < ((this.data.sequenceData[offset + (this.step << 1)] >> 10 & 31) + this.waitTicks) * 3;
                if (waiting) {
                    return;
                }

                this.waitTicks = 0;
            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("***m_actionID=" + this.actionId + "$$$m_actorID==");
                System.out.println("m_actionSequenceID =" + this.step);
                System.out.println("offset =" + offset);
                System.out.println("count=" + this.data.actionFrameCounts[this.actionId]);
            }

            this.tick = 0;
            --this.step;
            if (this.step >= 0) {
                this.computeTransforms();
            } else {
                this.addFlags((1 << 2));
                if (this.hasFlags((1 << 3))) {
                    ++this.step;
                } else {
                    this.step = this.data.actionFrameCounts[this.actionId] - 1;
                    this.computeTransforms();
                }
            }
        }

    }

    public static final int getTickIncrement() {
        return facingLeft ? 1 : 3;
    }

    /**
     * Flags go in before playAction so reverse and pause apply. Step is then forced to the last
     * one regardless of direction, and the boxes are those of that step.
     */
    public final void startAction(int départementIndr, int seq, int flags) {
        this.addFlags(flags);
        this.playAction(départementIndr);
        this.step = this.getActionLength(départementIndr) - 1;
        this.computeTransforms();
    }

    /**
     * Draws one module at a time. Each module entry packs a reference index in bits 18–27, x in
     * bits 9–17, y in bits 0–8 and a transform in bits 28–30. moduleRefs then gives a renderer id
     * in its high 16 bits and a module number in the low 16. A missing renderer is reported and
     * only that module is skipped. actionId, step and mirror are not read.
     */
    public final void drawFrame(Graphics g, int départementIndex, int sequenceId, int offX, int offY, boolean flagsFlag) {
        int frameOff = this.data.sequenceData[this.data.actionOffsets[départementIndex] + (sequenceId << 1)];
        int suit_id = (frameOff >> 0) & 0x03FF;
        for (int ii = 0; ii < this.data.frameModuleCounts[suit_id]; ++ii) {
            int moudle_id = ((this.data.frameModuleStarts[suit_id]) + ii);
            int moudle_bak = this.data.moduleEntries[moudle_id];
            int mlg_id = (moudle_bak >> 18) & 1023;
            int xPosBits = (moudle_bak >> 9) & 511;
            int yPosBits = moudle_bak & 511;
            int trans_id = (moudle_bak >> 28) & 7;

            // 9 位有符号坐标
            if ((xPosBits & 256) != 0) {
                // Sign extension: 0x1F0 (496) becomes 496 - 512 = -16.
                xPosBits |= 0xfffffe00;
            }

            if ((yPosBits & 256) != 0) {
                yPosBits |= 0xfffffe00;
            }

            int MLGID = ((this.data.moduleRefs[mlg_id]) >> 16) & 0xFFFF;
            int no = ((this.data.moduleRefs[mlg_id]) >> 0) & 0xFFFF;

            FrameRenderer mlg = this.data.getRenderer(MLGID);
            if (mlg == null) {
                System.out.println(new StringBuffer().append(">>Error: drawFrameWithNoSuit(), mlg = null, MLGID = ").append(MLGID).append(", moudleID = ").append(mlg_id).toString());
            } else {
                // With flagsFlag, transforms 0 and 4 swap, 2 and 5 swap, 1 becomes 6 and 3 becomes
                // 7. x is then reflected as -x minus the module's extent, which is its height for
                // transforms 6 and 7 and its width otherwise. Example: x -16 with width 32 becomes
                // 16 - 32 = -16.
                if (flagsFlag) {
                    if (trans_id == 0) {
                        trans_id = 4;
                    } else if (trans_id == 4) {
                        trans_id = 0;
                    } else if (trans_id == 2) {
                        trans_id = 5;
                    } else if (trans_id == 5) {
                        trans_id = 2;
                    } else if (trans_id == 1) {
                        trans_id = 6;
                    } else if (trans_id == 3) {
                        trans_id = 7;
                    }

                    if (trans_id == 6 || trans_id == 7) {
                        xPosBits = -xPosBits - mlg.getModuleHeight(no);
                    } else {
                        xPosBits = -xPosBits - mlg.getModuleWidth(no);
                    }
                }

                mlg.drawModule(g, no, offX + xPosBits, offY + yPosBits, 20, trans_id);
            }
        }

    }

    /**
     * Resolves each suit part before drawing. The high byte of an entry picks the suit: 0 means
     * the base suit and n means altSuits[j][n - 1]. The low byte is the part passed to applyPart,
     * so entry 0x0203 uses altSuits[j][1] with part 3. A null suitOverrides uses defaultSuit. The
     * result is written into the shared data.activeSuits and stays there for later draws of any
     * sprite sharing this Animations.
     */
    public final void drawFrameWithOverrides(Graphics g, int parentState, int layerIndex, int offsetX, int offsetY, boolean stateTransition, short[] suitOverrides) {
        short[] suit = suitOverrides == null ? this.data.defaultSuit : suitOverrides;
        for (int j = 0; j < this.data.suitPartCount; ++j) {
            int changedSuitID = suit[j] >> 8 & 255;
            int changedSuitPartID = (suit[j] >> 0) & 255;
            this.data.activeSuits[j] = changedSuitID == 0 ? this.data.baseSuits[j] : this.data.altSuits[j][changedSuitID - 1];
            if (Animations.suitGroups[this.data.activeSuits[j]] != null) {
                Animations.suitGroups[this.data.activeSuits[j]].applyPart(Animations.suitGroups[this.data.baseSuits[j]], changedSuitPartID);
            }
        }

        this.drawFrame(g, parentState, layerIndex, offsetX, offsetY, stateTransition);
    }

    /**
     * Takes the step's frame id from the low 10 bits of the first word. It then reads
     * frameBoxIndices[frameId * 2] for the body box or [frameId * 2 + 1] for the hit box, and that
     * index's low byte times 4 is where the 4-value box starts, so index 5 starts at 20. Any other
     * paramType returns null.
     */
    public final short[] getFrameParams(byte paramType, int parentState, int layerIndex) {
        int frameOff = this.data.sequenceData[this.data.actionOffsets[parentState] + (layerIndex << 1) + 0];
        int frameID = frameOff >> 0 & 0x03FF;

        switch (paramType) {
            case 1:
                System.arraycopy(this.data.bodyBoxes, (this.data.frameBoxIndices[frameID << 1] & 0x00FF) << 2, AnimatedSprite.bufferB, 0, 4);
                return AnimatedSprite.bufferB;
            case 2:
                System.arraycopy(this.data.hitBoxes, (this.data.frameBoxIndices[(frameID << 1) + 1] & 0x00FF) << 2, AnimatedSprite.bufferA, 0, 4);
                return AnimatedSprite.bufferA;
            default:
                return null;
        }
    }
}
