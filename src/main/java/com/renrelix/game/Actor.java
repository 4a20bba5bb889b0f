/*
 * Holds one game object's state and drives it through spawning, per-frame motion with tile and
 * actor collision, combat, status timers, floating messages and scripted group movement. Position,
 * velocity and acceleration are kept in 8.8 fixed point. An actor is bound to a GameCanvas slot by
 * activate and unbound by deactivate. When actorId is non-negative, its persistent attributes live
 * in the shared GameData.actorData record at GameData.actorOffsets[actorId], which getStat and
 * setSlotValue read and write; spawned copies read their template's record through lastSlot
 * instead. Each frame, motion runs through move, computeCollisionMove and resolveMove, then
 * checkTileCollisions and applyVelocity, with pendingDX/pendingDY carrying the clipped step
 * between them. A hit starts in the attacker's meleeAttack, which fills the target's actionParams
 * and sets its status bit 23, and ends in the target's tryStartAction, which applies the damage.
 */
package com.renrelix.game;

import app.ui.Graphics;
import java.util.Vector;

public class Actor {

   /**
    * Shared camera request read by updateCamera. The low byte is a vertical offset step, the
    * second byte a horizontal step, and bits 25 to 30 select modes; updateCamera clears it only
    * once no mode bit is set.
    */
   public static int pendingFlags;

   /**
    * Camera position that replaces the computed one when updateCamera sees mode bit 0x02000000,
    * 0x04000000 or 0x08000000.
    */
   public static int savedDrawX;

   public static int savedDrawY;

   /**
    * lastSlot starts at -1, so getStat returns 0 for an actor with neither a record nor a template
    * until spawnActor sets it. pendingTimers takes its length from slotCount at construction, so a
    * later change of slotCount affects only new actors.
    */
   public Actor(){
      super();

      lastSlot = -1;
      dialogIndex = -1;

      stats = new short[38];
      stateData = new int[23];

      animIndex = 0;
      bonus = 0;

      new Vector();

      boundsA = new short[4];
      boundsB = new short[4];

      curRect = new int[4];
      prevRect = new int[4];
      tmpRect = new short[4];
      actionParams = new int[5];

      messages = new Vector();
      targetId = -1;

      isBoss = false;
      displayText = "";

      timerActive = new boolean[2];
      timerCounter = new int[2];
      timerValue = new int[2];

      pendingTimers = new int[slotCount];
   }

   /**
    * Creates a runtime copy of the active actor bound to linkId, placed at (x, y) given in 8.8
    * fixed point and facing left when faceLeft is set. Returns null when no actor can be activated
    * or when the template is not active.
    */
   public static final Actor spawnActor(int linkId, int x, int y, boolean faceLeft) {
      GameCanvas.reserveLink(linkId);

      Actor spawned = GameCanvas.activateActor(-1, true);

      if (spawned == null) {
         System.out.println("****\u521b\u5efa\u5bf9\u8c61\u4e3anull******");
         spawned = null;
      } else if (GameCanvas.actorSlots[linkId] != -1) {
         // The template is the active actor currently bound to linkId; only its class and action
         // are copied.
         Actor source = GameCanvas.actors[GameCanvas.actorSlots[linkId]];

         spawned.posX = x;
         spawned.posY = y;
         spawned.classId = source.classId;
         spawned.actionId = source.actionId;
         // A linkId of -1 keeps checkTrigger from running scripts for the copy.
         spawned.linkId = -1;
         spawned.animId = spawned.classId < 0 ? -1 : GameData.classAnimIds[spawned.classId];

         // Facing is set before onSpawn so that the first setAction mirrors the sprite and loads
         // the velocity for the right side.
         spawned.turnTo(faceLeft ? -1 : 1);

         // This must come before onSpawn, so that the type inits already read the template's
         // stored values: getStat reads them through lastSlot while actorId is negative.
         spawned.lastSlot = linkId;
         spawned.onSpawn();

         if (spawned.actionId != -1) {
            spawned.setAction(spawned.actionId);
         }

         // These set status bits 3 and 2; setFlag drops bit 31 of both constants.
         spawned.setFlag(-2147483640);
         spawned.setFlag(-2147483644);
      } else {
         System.out.println("******\u5173\u8054\u5bf9\u8c61\u7684LinkID\u4e3anull \u6216\u8005 \u672a\u88ab\u6fc0\u6d3b*******");
         // Without an active template the fresh actor is useless, so it is handed back through
         // deactivate.
         spawned.deactivate(false);
         spawned = null;
      }

      return spawned;
   }

   /**
    * Writes attribute index & 0xFF of the record for targetActorId, truncated to a short. A
    * negative id has no record and the write is ignored.
    */
   public static final void setSlotAttr(int targetActorId, short index, int value) {
      if (targetActorId >= 0) {
         GameData.actorData[(index & 0xFF) + GameData.actorOffsets[targetActorId]] = (short) value;
      }
   }

   /**
    * Copies the four shorts at offsets 10 to 13 of the record, the rectangle that overlapsSlot
    * tests. targetActorId must be non-negative.
    */
   public static final short[] readSlotRect(int targetActorId, short[] out) {
      System.arraycopy(GameData.actorData, GameData.actorOffsets[targetActorId] + 10, out, 0, 4);

      return out;
   }

   /**
    * Ignores the top two bits of the cell byte and accepts values 4 to 9 inclusive, which
    * checkTileCollisions counts as floor.
    */
   public static final boolean hasSpecialFlagsAt(int tile) {
      return (tile & 0x3F) >= 4 && (tile & 0x3F) <= 9;
   }

   /**
    * Marks the state pair stored by setPendingPair as consumed; checkTrigger calls this after
    * GameState.triggerFor.
    */
   public final void resetPendingAction() {
      stats[25] = -1;
      stats[26] = -1;
   }

   /**
    * True only for limitType 0 when HP (stats[0]) is at or below the shared deathThreshold; any
    * other limitType gives false.
    */
   public final boolean isHpAboveLimit(int limitType) {
      boolean result = false;

      if ((limitType == 0) && stats[0] <= deathThreshold) {
         result = true;
      }

      return result;
   }

   /**
    * Points the camera at this actor. The vertical target comes from posY and the low byte of the
    * mask, the horizontal one from posX and the second byte, and mode bits may then replace either
    * axis before Camera.moveTo.
    */
   public final void updateCamera() {
      // Only bits 24 to 31 of pendingFlags are kept as mode bits. The low byte and the second byte
      // come from pendingFlags when non-zero, and from lastHeading otherwise.
      int tmpMask = (pendingFlags & ~0xFFFFFF) | ((((pendingFlags & 0xFF) != 0) ? pendingFlags : lastHeading) & 0xFF) | ((((pendingFlags & 0xFF00) != 0) ? pendingFlags : lastHeading) & 0xFF00);

      if (((tmpMask & 0x10000000) == 0) && ((tmpMask & 0x40000000) == 0)) {
         // A low byte of 8 centres the actor, and each step away shifts the target by 20 px; for
         // example, byte 10 gives cameraY = y - 40.
         cameraY = (posY >> 8) - (((tmpMask & 0xFF) - 8) * 20);
      } else if ((tmpMask & 0x20000000) != 0) {
         cameraY = Camera.targetY;
      }

      // The second byte minus 8, times 15 px. Byte 0x0A gives an offset of 30, so cameraX = x -
      // 30, or x + 30 once mirrored.
      int offset = ((tmpMask & 0xFF00) - 2048) >> 8;

      offset *= 15;

      // The horizontal offset is mirrored only for a left-facing actor, and only when pendingFlags
      // did not give the byte itself.
      if ((getDirection() == -1) && ((pendingFlags & 0xFF00) == 0)) {
         offset = -offset;
      }

      int cameraX = (posX >> 8) - offset;

      // Only the first of these three modes that matches applies. Modes 0x02000000 and 0x08000000
      // also pin the actor itself inside the 240 px band around Camera.targetX.
      if ((tmpMask & 0x02000000) != 0) {

         cameraX = savedDrawX;
         clampToScreen();

      } else if ((tmpMask & 0x04000000) != 0) {

         cameraY = savedDrawY;

      } else if ((tmpMask & 0x08000000) != 0) {

         cameraX = savedDrawX;
         cameraY = savedDrawY;
         clampToScreen();
      }

      // Bit 0x40000000 overrides both axes, after all other modes.
      if ((tmpMask & 0x40000000) != 0) {

         cameraX = Camera.targetX;
         cameraY = Camera.targetY;

      }

      Camera.moveTo(cameraX, cameraY);

      // pendingFlags stays set while any hold bit from 0x02000000 to 0x40000000 is present, so held
      // camera modes last across frames.
      if (((tmpMask & 0x02000000) == 0) && ((tmpMask & 0x04000000) == 0) && ((tmpMask & 0x08000000) == 0) && ((tmpMask & 0x10000000) == 0)
            && ((tmpMask & 0x40000000) == 0) && ((tmpMask & 0x20000000) == 0)) {
         pendingFlags = 0;
      }
   }

   /**
    * Once HP has dropped to deathThreshold, spawns the template stored for timerSlot at raw
    * position (-1, -1) and clears the entry, so it fires only once. Entries of -1 are skipped.
    */
   public final void cancelPendingTimer(int timerSlot) {
      if ((pendingTimers[timerSlot] >= 0) && isHpAboveLimit(0)) {
         spawnActor(pendingTimers[timerSlot], -1, -1, false);
         pendingTimers[timerSlot] = -1;
      }
   }

   /**
    * Keeps the actor within 120 pixels either side of Camera.targetX, inset by the leading sprite
    * bound. It stops only motion toward the edge it has reached.
    */
   public final void clampToScreen() {
      // The inset is the bound on the side the actor faces. For example, with Camera.targetX at
      // 200 and an offset of -10, the left limit is 90 px.
      int offset = (getDirection() == 1) ? sprite.bounds[0] : sprite.bounds[2];


      if ((posX <= (((Camera.targetX - 120) + Math.abs(offset)) << 8)) && (velX <= 0)) {
         posX = (((Camera.targetX - 120) + Math.abs(offset)) << 8);
         velX = (accelX = 0);
      } else if ((posX >= (((Camera.targetX + 120) - Math.abs(offset)) << 8)) && (velX >= 0)) {
         posX = (((Camera.targetX + 120) - Math.abs(offset)) << 8);
         velX = (accelX = 0);
      }
   }

   /**
    * Returns a new two-element array on each call. The first element is the shared sentinelBytes
    * array itself, so writing into it changes it for every caller.
    */
   public static final byte[][] saveLayout() {
      byte[][] defaultFrames = { sentinelBytes, new byte[0] };

      return defaultFrames;
   }

   /**
    * Counts stunTimer down by one per call and stops at 0, so the stun that isHitBy and changeHp
    * check lasts as many calls as the value it was set to.
    */
   public final void decayStun() {
      this.stunTimer -= 1;

      if (this.stunTimer <= 0) {
         this.stunTimer = 0;
      }
   }

   /**
    * Also drops any one-move clamp rectangle set through setBounds.
    */
   public final void resetMotion() {
      moveFlags = 0;
      stepX = 0;
      stepY = 0;
      collisionFlags = 0;
      setBounds(null);
   }

   /**
    * With moveFlags bit 0x1000000, the step is first clipped against tiles, and the body rectangle
    * shifted by the result is classified by checkTileCollisions; otherwise the velocity is applied
    * unclipped. stepX and stepY are extra offsets for one frame only, so they are cleared at the
    * end.
    */
   public final void move() {
      if ((moveFlags & 0x1000000) != 0) {
         computeCollisionMove();

         readRect(1, scratchA);

         // The pending values are 8.8 fixed point; only their whole pixels move the probe
         // rectangle.
         if (pendingDX != 0) {
            scratchA[0] += (scaleByMode(pendingDX) >> 8);
            scratchA[2] += (scaleByMode(pendingDX) >> 8);
         }

         if (pendingDY != 0) {
            scratchA[1] += (scaleByMode(pendingDY) >> 8);
            scratchA[3] += (scaleByMode(pendingDY) >> 8);
         }

         checkTileCollisions(scratchA, getDirection(), 0);

      } else {
         collisionFlags = 0;

         pendingDX = scaleByMode(velX);
         pendingDY = scaleByMode(velY);
      }

      applyVelocity();

      // The subclass hook runs after the position has changed but before stepX and stepY are
      // cleared.
      onFrameEnd();

      stepX = 0;
      stepY = 0;
   }

   /**
    * Moves by the pending step and then adds acceleration to velocity, each passed through
    * scaleByMode, so the new velocity only takes effect on the next frame.
    */
   public final void applyVelocity() {
      // remember the height at which the hero starts falling
      if ((this == GameCanvas.hero) && (velY <= 0) && ((velY + scaleByMode(accelY)) > 0)) {
         GameCanvas.hero.anchorX = posY;
      }

      int oldY = posY;

      // moveFlags bit 0x20 freezes both position and velocity; the pending step is still discarded
      // below.
      if ((moveFlags & 0x20) == 0) {
         posX += scaleByMode(pendingDX);
         posY += scaleByMode(pendingDY);

         velX += scaleByMode(accelX);
         velY += scaleByMode(accelY);
      }

      // Clearing the step here means each pending step is used only once.
      pendingDY = (pendingDX = 0);


      // Any vertical change of the hero restarts elapsed at 5, as setAction does.
      if ((this == GameCanvas.hero) && (posY != oldY)) {
         GameCanvas.hero.elapsed = 5;
      }
   }

   /**
    * Called by move each frame after applyVelocity; it is empty here and exists for subclasses.
    */
   public void onFrameEnd() {
   }

   /**
    * Outside the city map, pushes the actor down by one move at 100 px per frame (100 << 8 in
    * 8.8), so collision and ground snapping can stop it. velY is then set to 0 rather than
    * restored to its previous value.
    */
   public final void dropStep() {
      if (!GameCanvas.inCityMap) {
         velY = (0 + 100) << 8;

         move();

         velY = 0;
      }
   }

   /**
    * Mirrors the body bounds about the origin and shifts posX by left + right, so the body stays
    * over the same pixels. With left -10 and right 30, posX moves 20 px, and the new bounds -30 to
    * 10 cover x-10 to x+30 as before.
    */
   public final void flipHorizontal() {
      short left = sprite.bounds[0];
      short right = sprite.bounds[2];

      posX += (left + right) << 8;


      sprite.setPartOffset(0, -right);
      sprite.setPartOffset(2, -left);

      // Parts 8 and 9 are negated in place, without the swap used for the pairs 0/2 and 4/6.
      left = sprite.bounds[8];
      right = sprite.bounds[9];

      sprite.setPartOffset(8, -left);
      sprite.setPartOffset(9, -right);

      left = sprite.bounds[4];
      right = sprite.bounds[6];

      sprite.setPartOffset(4, -right);
      sprite.setPartOffset(6, -left);

      turnTo(-getDirection());

      sprite.mirror = getDirection();

      // Velocity and acceleration are negated so that the motion stays relative to the new facing.
      velX = -velX;
      accelX = -accelX;
   }

   /**
    * Runs at the start of checkTileCollisions, so each scan reports only what the current
    * rectangle touches.
    */
   public final void clearCollisionFlags() {
      hitAny = (hitAbove = (hitTop = (hitRightEdge = (hitLeftEdge = (hitTrigger = (hitCorner = (hasSpecialTile = (hitBottom = false))))))));
   }

   /**
    * Works out this frame's step from velX/velY plus stepX/stepY, clips the leading edges of the
    * body against tiles with resolveMove, and leaves the result in pendingDX/pendingDY with the
    * hit bits in collisionFlags. A body rectangle of zero width or height is skipped, leaving
    * collisionFlags at 0 and the pending step untouched.
    */
   public final void computeCollisionMove() {
      collisionFlags = 0;

      readRect(1, boundsA);

      if ((boundsA[0] != boundsA[2]) && (boundsA[1] != boundsA[3])) {
         int dx = velX + stepX;
         int dy = velY + stepY;

         // A resting actor with moveFlags bit 0x1 probes 20 px downward (upward when facingLeft is
         // set) to look for ground, and bit 0x1 in collisionFlags records that the probe is in
         // use.
         if ((velY == 0) && ((moveFlags & 0x1) != 0)) {
            collisionFlags |= 0x1;

            dy = facingLeft ? (-0 + -20) << 8 : (0 + 20) << 8;
         }

         // Index 2 or 3 is the right or bottom edge, and 0 or 1 the left or top edge; a zero step
         // counts as moving right or down.
         int axisX = (dx >= 0) ? 2 : 0;
         int axisY = (dy >= 0) ? 3 : 1;

         System.arraycopy(boundsA, 0, tmpRect, 0, 4);

         tmpRect[axisX] += (dx >> 8);
         // Only the whole pixels of the 8.8 step move the leading edges.
         tmpRect[axisY] += (dy >> 8);

         int hit = resolveMove(boundsA, tmpRect, axisX, axisY);

         collisionFlags |= hit;

         curRect[0] = tmpRect[0];
         curRect[1] = tmpRect[1];
         curRect[2] = tmpRect[2];
         curRect[3] = tmpRect[3];

         if ((moveFlags & 0x4) != 0) {
            collisionFlags |= hit;
         }

         prevRect[0] = boundsA[0];
         prevRect[1] = boundsA[1];
         prevRect[2] = boundsA[2];
         prevRect[3] = boundsA[3];

         curRect[0] = tmpRect[0];
         curRect[1] = tmpRect[1];
         curRect[2] = tmpRect[2];
         curRect[3] = tmpRect[3];

         // Pixel movement actually allowed on each axis after clipping.
         int moveX = curRect[axisX] - prevRect[axisX];
         int moveY = curRect[axisY] - prevRect[axisY];

         // With moveFlags bit 0x10 and a clip on either axis (bit 0x4 or 0x8), the step is kept on
         // a straight line: a zero axis zeroes the other, and otherwise both axes shrink to the
         // tighter clip.
         if ((moveFlags & 0x10) != 0) {
            if ((collisionFlags & 0xC) != 0) {
               if (moveX == 0) {
                  moveY = 0;
               } else if (moveY == 0) {
                  moveX = 0;
               } else {

                  // dx / moveX is 256 when an axis is unclipped. For example, dx = dy = 2560 (10
                  // px) clipped to moveX 5 and moveY 2 gives diffX 512 and diffY 1280, so moveX
                  // becomes 2560 / 1280 = 2.
                  int diffX = dx / moveX;
                  int diffY = dy / moveY;

                  if ((diffX > 256) && (diffY > 256)) {
                     if (diffX < diffY) {

                        moveX = dx / diffY;
                     } else if (diffX > diffY) {
                        moveY = dy / diffX;
                     }

                  } else {

                     // A ratio of 256 or less on either axis cancels the whole move.
                     moveY = (moveX = 0);
                  }
               }
            }
         }

         // The probe ran its full length, with nothing in its way, when moveY equals dy >> 8; with
         // moveFlags bit 0x8, bit 0x1 is then swapped for 0x2 and the move is cancelled. A clipped
         // probe met something and only drops bit 0x1.
         if (((collisionFlags & 0x1) != 0) ? true : false) {
            if (moveY == (dy >> 8)) {
               if ((moveFlags & 0x8) != 0) {
                  collisionFlags &= -2;
                  collisionFlags |= 0x2;
                  moveY = (moveX = 0);
               }
            } else {
               collisionFlags &= -2;
            }
         }

         // While the actor is not rising, its origin is snapped to any ground or slope found at
         // the destination: moveY is set so the origin ends one pixel above the ground y, and bit
         // 0x8 is raised.
         if (velY >= 0) {
            int floorY = findGroundY((posX >> 8) + moveX, (posY >> 8) + moveY);

            if (floorY >= 0) {

               moveY += floorY - ((posY >> 8) + moveY);

               moveY--;

               collisionFlags |= 0x8;
            }
         }

         // An axis that was not clipped keeps its full 8.8 value, sub-pixel fraction included; a
         // clipped axis becomes whole pixels.
         pendingDX = ((dx >> 8) == moveX) ? dx : (moveX << 8);
         pendingDY = ((dy >> 8) == moveY) ? dy : (moveY << 8);

      }
   }

   /**
    * These four getters read per-step values of the current action from the sprite at sprite.step.
    */
   public final int getFrameX() {
      return sprite.getFrameSlot(actionId, sprite.step);
   }

   public final int getFrameY() {
      return sprite.getFrameSpacing(actionId, sprite.step);
   }

   public final int getFrameDelta() {
      return sprite.getFrameIndexBits(actionId, sprite.step);
   }

   /**
    * This value is used both as the damage bonus in loadActionParams and, when it equals 11, to
    * reverse moveByFrame.
    */
   public final int getFrameHeight() {
      return sprite.getFrameFlipBits(actionId, sprite.step);
   }

   public final boolean hasFrameDelta() {
      return getFrameDelta() != 0;
   }

   /**
    * Copies the current step's getFrameY value into sprite.waitTicks, which canAct requires to be
    * zero.
    */
   public final void syncFrame() {
      sprite.waitTicks = getFrameY();
   }

   /**
    * Moves by getFrameDelta pixels: away from the facing when getFrameHeight is 11, otherwise
    * along overrideSpeed, or along the facing when overrideSpeed is 0. Class flag 8 routes the
    * move through stepX so that move clips it against tiles; without that flag posX jumps
    * unclipped. For example, a delta of 3 while facing left gives -768.
    */
   public final void moveByFrame() {
      if (getFrameHeight() == 11) {

         if (hasClassFlag(8)) {
            stepX = ((getFrameDelta() << 8) * (-getDirection()));
         } else {
            posX += ((getFrameDelta() << 8) * (-getDirection()));
         }
      } else {

         int speed = (overrideSpeed == 0) ? getDirection() : overrideSpeed;

         if (hasClassFlag(8)) {
            stepX = speed * (getFrameDelta() << 8);
         } else {
            posX += (speed * (getFrameDelta() << 8));
         }
      }

   }

   /**
    * Uses actionParams[1], the attacker's getFrameY captured by loadActionParams.
    */
   public final void syncActionFrame() {
      sprite.waitTicks = actionParams[1];
   }

   /**
    * Pushes the actor by actionParams[2] pixels, the attacker's frame delta times its direction,
    * so the knock-back follows the attacker's facing.
    */
   public final void applyRecoil() {
      if (hasClassFlag(8)) {
         stepX = (actionParams[2] << 8);
      } else {
         posX += (actionParams[2] << 8);
      }

   }

   /**
    * Consumes a pending hit, marked by status bit 23 and the actionParams that an attacker's
    * meleeAttack set on this actor. The bit and timer 0 are cleared first. The damage in
    * actionParams[3] is then applied; if it is accepted and status bit 24 is clear, the hit
    * action, wait and knock-back play and moved is set.
    */
   public final void tryStartAction() {
      if (hasFlag(1082130432)) {
         clearFlag(1082130432);
         stopTimer(0);

         if (isHitBy(actionParams[3]) && !hasFlag(1090519040)) {
            setAction(actionParams[0]);
            overrideSpeed = actionParams[4];

            syncActionFrame();
            applyRecoil();

            moved = true;
         }

      }

   }

   /**
    * True only when the sprite's current step carries its frame flag and the wait set by syncFrame
    * has run out; a missing sprite gives false.
    */
   public final boolean canAct() {
      return sprite == null ? false : (sprite.isFrameFlagSet(actionId, sprite.step) && (sprite.waitTicks == 0));
   }

   /**
    * Turns collideWith's markers against linkedActor into the tile-style flags. A 10 on the top or
    * bottom sets hitAbove or hitAny, and a side marker counts only on the side the actor faces.
    */
   public final void checkBlockedHit() {
      if ((linkedActor != null) && collideWith(linkedActor)) {
         if (blockedTop == 10) {
            hitAbove = true;
         }

         if (blockedBottom == 10) {
            hitAny = true;
         }

         if (((blockedLeft == 10) && (getDirection() == -1)) || ((blockedRight == 10) && (getDirection() == 1))) {
            hitCorner = true;
         }
      }

   }

   public final boolean isBlockedByLink() {
      return false;
   }

   /**
    * Attacker side of a hit, aimed only at the hero. When this actor's attack box (layer 2) is
    * non-empty, the current frame is an attack frame and the box overlaps the hero's body, the
    * hero receives this frame's hit data and status bit 23, which the hero's tryStartAction
    * consumes.
    */
   public final void meleeAttack() {
      readRect(2, scratchA);

      if ((scratchA[0] == scratchA[2]) || (scratchA[1] == scratchA[3])) {
      } else {
         if (canAct()) {
            if (isInRange(GameCanvas.hero)) {
               Actor target = GameCanvas.hero;

               // Sets the wait from this frame, which canAct checks, so a nonzero wait keeps the
               // same frame from hitting again at once.
               syncFrame();
               target.setFlag(1082130432);

               target.loadActionParams(this);

               // isNear is true when the hero faces this actor; otherwise the hero is turned
               // around to face it.
               if (!target.isNear(this)) {
                  target.flipHorizontal();
               }

               // scratchA is refilled with the hero's body here, so the attack box read above is
               // no longer available.
               target.readRect(1, scratchA);

               Actor matched = null;

               // The hit effect is spawned from the template in attribute 16 (16400 & 0xFF) at the
               // centre of the hero's body; (a + b) << 7 equals the midpoint shifted into 8.8.
               if (getStat(16400) >= 0) {
                  matched = spawnActor(getStat(16400), (scratchA[0] + scratchA[2]) << 7, (scratchA[3] + scratchA[1]) << 7, getDirection() == -1);

               }

               if (matched != null) {
                  matched.moveSpeed = 100;
                  matched.setAction(Utils.randomInRange(0, 6));
               }

            }
         }
      }
   }

   /**
    * Returns which sides of this actor other touches, as bits 0x1 top, 0x2 bottom, 0x4 left and
    * 0x8 right, testing only the sides requested in flags. A side is tested when flags bit 0x10
    * forces it or when the two actors are closing on that side. In the closing case both
    * rectangles are first stretched by one frame of velocity and then restored, because scratchA
    * and scratchB are shared.
    */
   public final int findTargetSlot(Actor other, int flags) {
      int hitResult = 0;

      // A flags value without any of bits 0x1, 0x2 and 0x4 returns 0 before any test.
      if ((flags & 0x7) == 0) {
         return 0;
      }

      other.readRect(1, scratchA);
      readRect(1, scratchB);

      boolean checkTop = (flags & 0x10) != 0;
      boolean leftAvailable = (flags & 0x4) == 4;
      boolean rightAvailable = (flags & 0x8) == 8;
      boolean topAvailable = (flags & 0x1) == 1;
      boolean bottomAvailable = (flags & 0x2) == 2;

      if (leftAvailable) {
         int axisIncreaseLeft = 2;
         int axisIncreaseRight = 0;
         boolean leftWins = false;

         // For a right-facing actor, the left test expects other to be at or right of this actor
         // with the gap closing, and it stretches other's left edge and this actor's right edge.
         // Facing left mirrors both the edges and the position test.
         if (!hasFlag(-2147483647)) {
            leftWins = ((other.velX < 0) || (velX > 0)) && (other.posX >= posX);
         } else {
            axisIncreaseLeft = 0;
            axisIncreaseRight = 2;
            leftWins = ((other.velX > 0) || (velX < 0)) && (other.posX <= posX);
         }

         if (checkTop || leftWins) {
            if (leftWins) {
               scratchA[axisIncreaseRight] += other.velX >> 8;

               scratchB[axisIncreaseLeft] += velX >> 8;
            }

            if (Utils.rectsIntersect(scratchA, scratchB)) {
               hitResult |= 0x4;
            }

            if (leftWins) {
               scratchA[axisIncreaseRight] -= other.velX >> 8;

               scratchB[axisIncreaseLeft] -= velX >> 8;
            }

         }
      }

      if (rightAvailable) {
         int axisIncreaseRight = 0;
         int axisIncreaseLeft = 2;
         boolean rightWins = false;

         if (hasFlag(-2147483647)) {
            axisIncreaseRight = 2;
            axisIncreaseLeft = 0;
            rightWins = !((other.velX >= 0) && (velX <= 0)) && (other.posX >= posX);
         } else {
            rightWins = !((other.velX <= 0) && (velX >= 0)) && (other.posX <= posX);
         }

         if (checkTop || rightWins) {
            if (rightWins) {
               scratchA[axisIncreaseLeft] += other.velX >> 8;

               scratchB[axisIncreaseRight] += velX >> 8;
            }

            if (Utils.rectsIntersect(scratchA, scratchB)) {
               hitResult |= 0x8;
            }

            if (rightWins) {
               scratchA[axisIncreaseLeft] -= other.velX >> 8;

               scratchB[axisIncreaseRight] -= velX >> 8;
            }
         }
      }

      if (topAvailable) {
         boolean topWins = false;

         // Closing from above means other is moving down or this actor up, with this actor's
         // vertical centre at or below other's bottom edge.
         if (((other.velY <= 0) && (velY >= 0)) || ((posY >> 8) + (sprite.bounds[1] + sprite.bounds[3]) / 2) < ((other.posY >> 8) + other.sprite.bounds[3])) {
         } else {
            topWins = true;
         }

         if (checkTop || topWins) {
            if (topWins) {
               scratchA[3] += other.velY >> 8;

               scratchB[1] += velY >> 8;
            }

            if (Utils.rectsIntersect(scratchA, scratchB)) {
               hitResult |= 0x1;
            }

            if (topWins) {
               scratchA[3] -= other.velY >> 8;

               scratchB[1] -= velY >> 8;
            }

         }
      }

      if (bottomAvailable) {
         boolean bottomWins = false;

         // Closing from below is the mirror case: other is moving up or this actor down, with this
         // actor's centre at or above other's top edge.
         if (((other.velY >= 0) && (velY <= 0)) || ((posY >> 8) + (sprite.bounds[3] + sprite.bounds[1]) / 2) > ((other.posY >> 8) + other.sprite.bounds[1])) {
         } else {
            bottomWins = true;
         }

         if (checkTop || bottomWins) {
            if (bottomWins) {
               scratchA[1] += other.velY >> 8;

               scratchB[3] += velY >> 8;
            }

            if (Utils.rectsIntersect(scratchA, scratchB)) {
               hitResult |= 0x2;
            }

            if (bottomWins) {
               scratchA[1] -= other.velY >> 8;

               scratchB[3] -= velY >> 8;
            }

         }
      }

      return hitResult;
   }

   /**
    * Clips the moved leading edges in cur against map tiles, scanning 16 px cells from the
    * trailing edge toward the target, and returns 0x4 for an x clip and 0x8 for a y clip.
    * increaseLeft is the x edge index (0 or 2) and increaseRight the y edge index (1 or 3), and
    * each index's value sets its scan direction. cur is changed in place; prev is only read.
    */
   public final int resolveMove(short[] prev, short[] cur, int increaseLeft, int increaseRight) {
      int tileFixHit = 0;

      // When no edge moved, there is nothing to clip.
      if ((cur[increaseLeft] == prev[increaseLeft]) && (cur[increaseRight] == prev[increaseRight])) {
         tileFixHit = 0;
      } else {
         // A rectangle set through setBounds clamps the edges first and is then cleared, so it
         // applies to one move only.
         if (hasBounds) {
            if ((cur[increaseLeft] < boundsB[0]) || (cur[increaseLeft] > boundsB[2])) {
               cur[increaseLeft] = boundsB[increaseLeft];
               tileFixHit = 0x4;
            }

            if ((cur[increaseRight] < boundsB[1]) || (cur[increaseRight] > boundsB[3])) {
               cur[increaseRight] = boundsB[increaseRight];

               tileFixHit |= 0x8;
            }

            setBounds(null);
         }

         int offsetA = increaseRight >> 1;

         // tile columns/rows of the leading edge, the trailing edge and the target position
         int startLeft = prev[increaseLeft] >> 4;
         int bLeft = prev[2 - increaseLeft] >> 4;
         int endLeft = cur[increaseLeft] >> 4;

         int startRight = (offsetA + prev[increaseRight]) >> 4;
         int bRight = prev[4 - increaseRight] >> 4;
         int endRight = cur[increaseRight] >> 4;

         // The scan steps are -1 when moving left or up and +1 when moving right or down.
         int step1 = increaseLeft - 1;
         int step2 = increaseRight - 2;

         // When the y move stays in the same row, only the columns from the leading one onward are
         // scanned.
         boolean sliding = startRight == endRight;

         if (sliding) {
            bLeft = startLeft;
         }

         // Each loop ends one cell past the target cell in its scan direction.
         int left = endLeft + step1;
         int right = endRight + step2;

         // wallHit records a downward move; cell value 17 blocks only then, here through flag
         // 0x200 and in checkTileCollisions directly.
         wallHit = step2 == 1;

         for (int leftIndex = bLeft; leftIndex != left; leftIndex += step1) {
            if (!sliding) {
               sliding = leftIndex == startLeft;
            }

            boolean rowReached = !sliding;

            for (int rightIndex = sliding ? bRight : startRight; rightIndex != right; rightIndex += step2) {
               if (!rowReached) {
                  rowReached = rightIndex == startRight;
               }

               int tileFlags = tileFlagsAt(leftIndex, rightIndex, moveFlags);

               // A blocking cell reached in the new rows clips y: cur snaps to the cell boundary
               // through dirDx/dirDy, and later rows are excluded. For example, moving down into
               // row 5 gives 5 * 16 - 1 = 79, and moving up into row 5 gives 96.
               if (rowReached && (((tileFlags & 0x8) != 0) || (((tileFlags & 0x200) != 0) && (step2 == 1)))) {
                  tileFixHit |= 0x8;

                  cur[increaseRight] = (short) (((dirDx[increaseRight] + rightIndex) << 4) + dirDy[increaseRight]);
                  right = rightIndex + step2;
                  break;
               }

               // A 0x4 cell in the new columns clips x the same way and ends the scan.
               if (sliding && ((tileFlags & 0x4) != 0)) {
                  tileFixHit |= 0x4;
                  cur[increaseLeft] = (short) (((dirDx[increaseLeft] + leftIndex) << 4) + dirDy[increaseLeft]);
                  return tileFixHit;
               }

            }

         }
      }

      return tileFixHit;
   }

   /**
    * Resets runtime state for a newly activated actor and starts its first action, and ends with a
    * first updateAll; subclasses extend it. classId and actionId must be set first, as activate
    * and spawnActor do, and classId must be non-negative. Status bit 22 is set before setAction so
    * that the first action loads its frame velocity.
    */
   public void onSpawn() {
      System.out.println("m_actorID" + actorId);
      velX = 0;
      velY = 0;
      accelX = 0;
      accelY = 0;
      stunTimer = 0;
      moveSpeed = GameData.classMoveSpeeds[classId];

      idleTicks = 0;
      setFlag(1077936128);

      active = false;

      autoMoving = false;

      attacking = false;
      this.wallHit = false;

      bowing = false;

      moved = false;

      // An existing sprite is reused; only an actor without one and with a valid animId gets a new
      // sprite at its pixel position.
      if ((sprite == null) && (animId != -1)) {
         sprite = new Sprite(GameData.animations[animId], posX >> 8, posY >> 8);
      }

      for (int i = 0; i < stateData.length; i++) {
         stateData[i] = 0;
      }

      animFrame = -1;

      linkedActor = null;

      messages.removeAllElements();
      setAction(actionId);
      GameState.registerActor(this);

      // Only entry 0 of pendingTimers is cleared here.
      pendingTimers[0] = -1;

      setFlag(1074266112);

      initialized = true;

      clearAllTimers();
      updateAll();
   }

   /**
    * Queues floating text for drawMessages as {text, step "0", kind}. A null text shows the number
    * itself, so a negative amount gives text starting with "-", which drawMessages hands to
    * EffectSpawner instead of drawing.
    */
   public final void addMessage(int value, String text, byte kind) {
      if (text == null) {
         text = String.valueOf(value);
      }

      String[] message = new String[3];

      message[0] = text;
      message[1] = String.valueOf(0);
      message[2] = String.valueOf(kind);

      messages.addElement(message);
   }

   /**
    * The sprite is given world pixel coordinates, while drawMessages gets screen coordinates 48 px
    * above the origin. Without a sprite, or with animId 5 outside scene 4, nothing is drawn and
    * dialogIndex is reset to -1.
    */
   public void render(Graphics g) {
      int x = (posX >> 8);
      int y = (posY >> 8);

      if (sprite == null) {
         dialogIndex = -1;
         return;
      }

      if ((animId == 5) && (GameCanvas.sceneId != 4)) {
         dialogIndex = -1;
         return;
      }

      sprite.setPosition(x, y);


      sprite.drawWithOverrides(g, null);

      drawMessages(g, x - Camera.curX, y - Camera.curY - 48);

      drawEffectSprite(g);

      drawSpeech(g);

   }

   /**
    * Advances and draws the queue each frame. Damage text (leading "-") goes to EffectSpawner once
    * and is removed. Other text rises 3 px per step, is kept within a 240 px wide screen by half
    * its width, and is removed once its step passes 20.
    */
   public final void drawMessages(Graphics g, int x, int y) {
      if (messages.size() == 0) {
         return;
      }

      // The running step starts from the first message's stored step and grows by one per message,
      // so each later entry sits one step higher.
      int offsetY = Integer.parseInt(((String[]) messages.elementAt(0))[1]);

      for (int i = 0; i < messages.size(); i++) {
         String[] message = (String[]) messages.elementAt(i);

         int kind = Integer.parseInt(message[2]);

         if (message[0].startsWith("-")) {
            offsetY++;

            if (kind == 0) {
               EffectSpawner.spawnIfZero(0, -Integer.parseInt(message[0]), x, y, 0, 0);

            } else {
               EffectSpawner.spawnIfZero(0, -Integer.parseInt(message[0]), x, y, 1, 0);
            }

            // i is stepped back so that the element shifted into this index is not skipped.
            messages.removeElementAt(i--);
            continue;
         }

         offsetY++;

         if (offsetY > 0) {
            if ((x + ((message[0].length() * ScreenMetrics.charWidth) >> 1)) >= 240) {
               x = 240 - ((message[0].length() * ScreenMetrics.charWidth) >> 1);
            } else if ((x - ((message[0].length() * ScreenMetrics.charWidth) >> 1)) <= 0) {
               x = ((message[0].length() * ScreenMetrics.charWidth) >> 1);
            }

            // Each index also moves one lineHeight up, which stacks several messages.
            Utils.drawOutlinedText(g, message[0], x, (y - 25) - (offsetY * 3) - (i * ScreenMetrics.lineHeight), 33, 16764672, 9262607);

         }

         if (offsetY > 20) {
            messages.removeElementAt(i--);
         } else {
            message[1] = String.valueOf(offsetY);
         }

         continue;
      }

   }

   /**
    * Writes attribute index & 0xFF of this actor's own record as a short; an actor without a
    * record (actorId < 0) ignores the write.
    */
   public final void setSlotValue(short index, int value) {
      if (actorId >= 0) {
         if (actorId >= 0) {
            GameData.actorData[(index & 0xFF) + GameData.actorOffsets[actorId]] = (short) value;
         }

      }

   }

   /**
    * Stores right in stats[25] and left in stats[26]. setState passes (previous, current), so
    * stats[25] holds the new state.
    */
   public final void setPendingPair(short left, short right) {
      stats[25] = right;
      stats[26] = left;
   }

   /**
    * Same rule as clampToScreen, with rect[0] and rect[2] as the limits.
    */
   public final void clampToBounds(short[] rect) {
      int offset = (getDirection() == 1) ? sprite.bounds[0] : sprite.bounds[2];

      if ((posX <= (((rect[0] + Math.abs(offset)) << 8))) && (velX <= 0)) {
         posX = (((rect[0] + Math.abs(offset)) << 8));
         velX = (accelX = 0);
      } else if ((posX >= (((rect[2] - Math.abs(offset)) << 8))) && (velX >= 0)) {
         posX = (((rect[2] - Math.abs(offset)) << 8));
         velX = (accelX = 0);
      }

   }

   /**
    * Classifies the cells around rect (pixel coordinates, 16 px cells) for a move in the given
    * direction, of which only the sign is used. hitTop marks a blocking cell in the column just
    * ahead and hitBottom one in the column just behind. hitAny, hitLeftEdge and hitRightEdge
    * report the floor row under the front and back columns, hitAbove the row over the head, and
    * hitTrigger value-11 cells with a particular neighbour. A cell blocks when its low 7 bits are
    * 10 or more, except 17.
    */
   public final void checkTileCollisions(short[] rect, int direction, int mode) {
      clearCollisionFlags();

      // A bottom edge outside the map's vertical range ends the scan with only hasSpecialTile set.
      if ((rect[3] >= (MapRenderer.level.height - 1)) || (rect[3] < 1)) {
         hasSpecialTile = true;

         return;
      }

      if (rect[1] < 1) {
         rect[1] = 1;
      }

      // Map edges count as blocking on the side where they lie: an edge ahead gives hitTop, and an
      // edge behind gives hitBottom.
      if (rect[0] <= 1) {
         if (direction > 0) {
            hitBottom = true;
         } else {
            hitTop = true;
         }
      }

      if (rect[2] >= (MapRenderer.level.width - 1)) {
         if (direction < 0) {
            hitBottom = true;
         } else {
            hitTop = true;
         }
      }

      int left = rect[0] / 16;
      int right = rect[2] / 16;
      int top = rect[1] / 16;
      int bottom = rect[3] / 16;
      int halfRight = (rect[0] + rect[2]) / 32;
      int halfBottom = (rect[1] + rect[3]) / 32;
      // These are one pixel outside each edge, used to look at the neighbouring cell when an edge
      // sits on a cell boundary.
      int triggerLeft = (rect[0] - 1) / 16;
      int triggerRight = (rect[2] + 1) / 16;
      int triggerTop = (rect[1] - 1) / 16;
      int triggerBottom = (rect[3] + 1) / 16;

      // columns ahead of, behind, and at the front and back edge in the moving direction
      int aheadColumn = triggerRight;
      int behindColumn;
      int frontColumn;
      int backColumn = left;

      if (direction > 0) {
         behindColumn = triggerLeft;
         frontColumn = right;
      } else {
         frontColumn = left;
         behindColumn = triggerRight;
         aheadColumn = triggerLeft;
         backColumn = right;
      }

      int columns = MapRenderer.level.columns;
      byte[] cells = MapRenderer.level.cellData;

      int topRow = columns * top;
      int bottomRow = columns * bottom;
      int centerIndex = halfRight + bottomRow;

      byte centerTile;

      // An index outside cellData is treated as cell 0.
      try {
         centerTile = MapRenderer.level.cellData[centerIndex];
      } catch (Exception e) {
         e.printStackTrace();
         centerTile = 0;
      }

      if ((centerTile & 0x3F) == 13) {
         hasSpecialTile = true;
      }

      int index = topRow + aheadColumn;
      int row = top - 1;

      // Covers rows top to bottom inclusive, since the loop increments before reading.
      while (row != bottom) {
         row++;

         byte tile = cells[index];

         if (((tile & 0x7F) >= 10) && ((tile & 0x7F) != 17)) {
            hitTop = true;
         }

         index += columns;
      }

      index = aheadColumn + topRow;
      row = top - 1;

      while (row != halfBottom) {
         row++;

         if (((cells[index] & 0x3F) == 11) && ((cells[index - columns] & 0x7F) < 10)) {
            hitTrigger = true;
         }

         index += columns;
      }

      // The floor row is the row under the feet; if rect[3] + 1 falls in the next row, the scan
      // moves down one row.
      index = bottomRow + frontColumn;

      if (triggerBottom > bottom) {
         index += columns;
      }

      // Starts one column beyond frontColumn and steps back before reading, so each column from
      // frontColumn through backColumn is read once.
      int column = frontColumn + direction;

      while (column != backColumn) {
         column -= direction;

         byte tile = cells[index];

         if ((tile & 0x3F) == 11) {
            // edgeDirection points away from the neighbour cell ahead when that cell is open, and
            // toward it otherwise.
            edgeDirection = ((cells[index + direction] & 0x3F) < 10) ? (-direction) : direction;
         }

         // Floor cells are the blocking values, values 4 to 9, and 17 only when the last
         // resolveMove went downward.
         if (((tile & 0x7F) >= 10) && ((tile & 0x7F) != 17) || hasSpecialFlagsAt(tile) || wallHit && ((tile & 0x7F) == 17)) {
            hitAny = true;

            if (column == frontColumn) {
               hitLeftEdge = true;
            }

            if (column == backColumn) {
               hitRightEdge = true;
            }

            if ((tile & 0x3F) == 13) {
               hasSpecialTile = true;
            }

         }

         index -= direction;
      }

      index = behindColumn + topRow;
      row = top - 1;

      while (row != bottom) {
         row++;

         // In the column behind, 17 counts as blocking too.
         if ((cells[index] & 0x7F) >= 10) {
            hitBottom = true;
         }

         index += columns;
      }

      // The head row moves up one row when rect[1] - 1 crosses into the row above.
      index = topRow + frontColumn;

      if (triggerTop < top) {
         index -= columns;
      }

      column = frontColumn + direction;

      while (column != backColumn) {
         column -= direction;

         byte tile = cells[index];

         if (((tile & 0x3F) == 11) && ((cells[index + direction] & 0x3F) >= 10) && (column != backColumn)) {
            hitTrigger = true;
         }

         if (((tile & 0x7F) >= 10) && ((tile & 0x7F) != 17)) {
            hitAbove = true;
         }

         index -= direction;
      }

      // Here index + direction is the back column's head cell; when it blocks as well as the head,
      // the trigger is dropped.
      if (hitAbove && hitTrigger && ((cells[index + direction] & 0x7F) >= 10)) {
         hitTrigger = false;
      }

   }

   /**
    * Switches aiState and records the pair in stats[25]/[26]; -1 is refused. The state is also
    * written to record attribute 3, which activate reads back, so it survives deactivation. Sprite
    * flags 15 are cleared, idleTicks resets, and state 4 runs triggerSpecial.
    */
   public boolean setState(int state) {
      if (state == -1) {
         return false;
      }

      setSlotValue((short) 3, state);

      previousState = aiState;
      aiState = state;

      sprite.clearFlags(15);

      setPendingPair((short) previousState, (short) aiState);

      idleTicks = 0;

      if (state == 4) {
         triggerSpecial();
      }

      return true;
   }

   /**
    * Clamps stats[2] into 0..stats[3] and HP (stats[0]) into 0..stats[1].
    */
   public final void updateActors() {

      if (stats[2] < 0) {
         stats[2] = 0;
      } else if (stats[2] > stats[3]) {
         stats[2] = stats[3];
      }

      if (stats[0] < 0) {
         stats[0] = 0;
      } else if (stats[0] > stats[1]) {
         stats[0] = stats[1];
      }

   }

   /**
    * Runs one frame of scripted auto-movement. autoMoveX/autoMoveY hold the remaining distance in
    * 8.8 units and shrink by the speed on their axis, and an axis with zero speed is finished at
    * once. When both reach 0, the actor stops auto-moving and gives back one count of
    * GameState.scrollLockA, which updateAll checks before running triggers.
    */
   public final void updateLockA() {
      if (velX == 0) {
         autoMoveX = 0;
      } else {
         autoMoveX -= Math.abs(velX);
      }

      if (autoMoveX <= 0) {
         autoMoveX = 0;
      }

      if (velY == 0) {
         autoMoveY = 0;
      } else {
         autoMoveY -= Math.abs(velY);
      }

      if (autoMoveY <= 0) {
         autoMoveY = 0;
      }

      System.out.println("Script.autoMoveActorCounter -----" + GameState.scrollLockA);

      if ((autoMoveX <= 0) && (autoMoveY <= 0)) {
         autoMoving = false;
         GameState.scrollLockA--;
      }

      // The camera focus is updated before the move, from the positions as they stand before this
      // step.
      if (autoMoving) {
         if (Camera.focus != null) {
            Camera.focus.updateCamera();
         }

         move();
      }

   }

   /**
    * Plays a queued action sequence. It waits queueDelay frames, starts queuedActionId once
    * (queueDelay -1 marks it started), advances the sprite and counts queueCount completions
    * through sprite flag 4, clearing the flag between them. On the last completion the actor gives
    * back one count of GameState.scrollLockB, then switches to queuedAction when pendingRemove is
    * set, or otherwise restarts the current action at its last step.
    */
   public final void updateLockB() {
      if (!attacking) {
         return;
      }

      if (queueDelay > 0) {
         queueDelay--;

         return;
      }

      if ((queuedActionId > 0) && (queueDelay == 0)) {
         queueDelay = -1;

         sprite.clearFlags(15);

         setAction(queuedActionId);
      }

      updateSprite();


      if ((queueCount > 0) && sprite.hasFlags(4)) {
         queueCount--;

         if (queueCount > 0) {
            sprite.clearFlags(4);
         }

      }

      if (queueCount == 0) {
         attacking = false;

         GameState.scrollLockB--;

         if (pendingRemove) {
            setAction(queuedAction);
         } else {
            int index = sprite.getActionLength(actionId) - 1;

            sprite.startAction(actionId, index, 1);
         }

      }

      if (Camera.focus != null) {
         Camera.focus.updateCamera();
      }

   }

   /**
    * Returns 1 when ScreenEffects.counter is 1, when it is 2 for any classId other than 0, or when
    * it is 0 for classId 0. Every other case returns 1 while ScreenEffects.busy is set and 3
    * otherwise.
    */
   public final int getFacingDir() {
      if (ScreenEffects.counter == 1) {
         return 1;
      }

      if (ScreenEffects.counter == 2) {
         if (classId != 0) {
            return 1;
         }
      } else if ((ScreenEffects.counter == 0) && (classId == 0)) {
         return 1;
      }

      return ScreenEffects.busy ? 1 : 3;
   }

   /**
    * Keeps HP within 0..stats[1]; changeHp calls it after each change.
    */
   public final void clampHp() {

      if (stats[0] < 0) {
         stats[0] = 0;
      } else if (stats[0] > stats[1]) {
         stats[0] = stats[1];
      }

   }

   /**
    * Runs once per spawn, latched by bowing, for classes with class flag 128, and is called from
    * setState(4). It adds attribute 21 to the hero's stats[36], grants experience from a cubic in
    * attribute 26, and rolls for clone and item drops.
    */
   public final void triggerSpecial() {
      if (!hasClassFlag(128) || bowing) {
         return;
      }

      bowing = true;

      short roleExp = getStat(16405);

      if (roleExp > 0) {
         GameCanvas.hero.stats[36] += roleExp;
      }

      if (GameData.actorType[classId] == 30) {
      } else {
         short attrRole = getStat(16411);
         // Row 11 of the role table holds the cubic coefficients. Each is divided by 100 and
         // truncated before use, so a value below 100 contributes nothing; for example,
         // coefficients 200, 0, 0, 0 with attribute 26 equal to 3 give 2 * 27 = 54.
         int multiplier = Effects.roleStats[attrRole][11][0];
         int multiplier2 = Effects.roleStats[attrRole][11][1];
         int multiplier3 = Effects.roleStats[attrRole][11][2];
         int heroAddition = Effects.roleStats[attrRole][11][3];

         multiplier /= 100;
         multiplier2 /= 100;
         multiplier3 /= 100;
         heroAddition /= 100;

         short roleHeroStats = getStat(16410);

         int exp = multiplier * roleHeroStats * roleHeroStats * roleHeroStats + multiplier2 * roleHeroStats * roleHeroStats + multiplier3 * roleHeroStats;

         exp += heroAddition;

         if ((exp > 0) && (getStat(16404) != 0)) {
            GameCanvas.hero.gainExp(exp);
         }

      }

      // One roll serves both drops. With thresholds of 30 (attribute 15) and 50 (attribute 17), a
      // roll of 20 triggers both drops and a roll of 40 only the second.
      int rand = Utils.randomInRange(0, 100);

      if (rand < getStat(16399)) {
         short sourceId = getStat(16406);
         short clones = getStat(16400);

         if ((sourceId >= 0) && (clones > 0)) {
            // The clone template must be active for spawnActor to copy it, so it is activated on
            // demand; if that fails, the rest of the method, including the item roll, is skipped.
            Actor source = ensureLinked(sourceId, true);

            if (source == null) {
               return;
            }

            source.stateData[0] = source.getStat(16399);

            for (int i = 0; i < clones; i++) {
               Actor clone = spawnActor(sourceId, posX, posY, getDirection() == -1);

               if (clone == null) {
                  continue;
               }

               clone.stateData[0] = source.stateData[0];

               // Clones burst upward with a random spread, -5..5 px horizontally and -16..-9 px
               // vertically, under 2 px per frame of gravity, all in 8.8.
               clone.velX = (Utils.randomInRange(-5, 5) << 8);
               clone.velY = (Utils.randomInRange(-16, -9) << 8);

               clone.accelY = (2 << 8);

            }
         }

      }

      if (rand < getStat(16401)) {
         short effectId = getStat(16407);
         short effectTypeId = getStat(16403);
         short effectValue = getStat(16402);

         Actor created = null;

         if (effectId >= 0) {
            created = spawnActor(effectId, posX, posY, getDirection() == -1);
         }

         if (created != null) {
            created.stateData[0] = effectValue;
            created.stateData[1] = effectTypeId;

            // The spawned actor takes the item's icon as its action when Item.create returns an
            // item.
            Item item = Item.create(effectValue, effectTypeId);

            if (item != null) {
               created.setAction(item.getIcon());
            }

         }
      }

   }

   /**
    * True while the level (stats[19]) is below 999 and the experience in stats[35] is positive and
    * at least stats[11].
    */
   public final boolean canLevelUp() {
      if (stats[19] >= 999) {
         return false;
      }

      return (stats[35] >= stats[11]) && (stats[35] > 0);
   }

   /**
    * Ticks the two status timers once per call; a dead actor loses all of them. Timer 0 ends when
    * its counter runs out. Timer 1 ends only after its speech bubble finishes: action 12 is
    * switched to 13, and the stop waits for the bubble's flag 4. While timer 1 runs, it drains
    * timerValue HP each time its counter is a multiple of 60.
    */
   public final void updateStatusTimers() {
      if (stats[0] <= 0) {
         clearAllTimers();

         return;
      }

      int i = 0;

      for (; i < timerActive.length; i = (byte) (++i)) {
         if (!timerActive[i]) {
            continue;
         }

         timerCounter[i] -= 1;

         if (timerCounter[i] <= 0) {
            if (i == 1) {
               if (speechBubble.actionId == 12) {
                  speechBubble.playAction(13);
               } else if (speechBubble.hasFlags(4)) {
                  stopTimer(i);
               }
            } else {
               stopTimer(i);
            }
         }

         // Reached only for a timer stopped just now; returning skips the later timer for this
         // call.
         if (!timerActive[i]) {
            return;
         }

         switch (i) {
            case 1:
               if ((timerCounter[i] % 60) == 0) {
                  changeHp(-timerValue[i]);
               }

               break;

            default:
               break;
         }

      }
   }

   public final void clearAllTimers() {
      for (int i = 0; i < 2; i++) {
         if (timerActive[i]) {
            stopTimer(i);
         }
      }
   }

   /**
    * stats[6] is a percentage compared with Utils.randomInRange(0, 100).
    */
   public final boolean rollCrit() {
      return Utils.randomInRange(0, 100) <= stats[6];
   }

   /**
    * Maps a cell value to collision bits, testing 1 << value against the three static masks. With
    * the initial masks, 0x4 is raised for cells 10, 11, 15 and 16, 0x8 for those and 7, and 0x200
    * for 17. resolveMove treats 0x4 as an x stop, and 0x8 (or 0x200 when going down) as a y stop.
    */
   public final int tileFlagsAt(int tileX, int tileY, int flags) {
      int mask = 1 << MapRenderer.level.getCell(tileX, tileY);

      int result = 0;

      if ((climbFlagMask & mask) != 0) {
         result = 0x4;
      }
      if ((solidFlagMask & mask) != 0) {
         result |= 0x8;
      }

      return ((mask & blockFlagMask) != 0) ? (result | 0x200) : result;
   }

   /**
    * Returns the active actor for slotId, first activating it and running onSpawn when it has no
    * active slot; returns null when activation fails.
    */
   public final Actor ensureLinked(int slotId, boolean force) {
      if (GameCanvas.actorSlots[slotId] < 0) {
         Actor linked = GameCanvas.activateActor(slotId, force);

         if (linked == null) {
            return null;
         }

         linked.onSpawn();
      }

      return GameCanvas.actors[GameCanvas.actorSlots[slotId]];
   }

   /**
    * Layer 1 is the body box (bounds 0-3) and any other layer the attack box (bounds 4-7); the
    * copy is moved into world pixels.
    */
   public final void readRect(int layer, short[] out) {
      int offset = layer == 1 ? 0 : 4;

      System.arraycopy(sprite.bounds, offset, out, 0, 4);

      Utils.moveRect(out, posX >> 8, posY >> 8);
   }

   /**
    * Equal x leaves the facing unchanged, because turnTo ignores 0.
    */
   public final void faceTarget(Actor actor) {
      turnTo(actor.posX - posX);
   }

   /**
    * A rectangle limits the next resolveMove only; null opens the limits to the full short range.
    */
   public final void setBounds(short[] rect) {

      if (rect == null) {
         boundsB[0] = -32767;
         boundsB[1] = -32767;
         boundsB[2] = 32767;
         boundsB[3] = 32767;

         hasBounds = false;
      } else {
         System.arraycopy(rect, 0, boundsB, 0, 4);

         hasBounds = true;
      }

   }

   /**
    * Binds this actor to GameCanvas slot sourceActorId and fails when it is already bound. With a
    * record (targetSlotId >= 0), it loads flags, class, pixel position, link, action and AI state
    * from attributes 2, 0, 8/9, 5, 7 and 3. A record whose flags carry bit 1 is refused unless
    * force is set, which leaves actorId changed but actorSlot unset.
    */
   public final boolean activate(int sourceActorId, int targetSlotId, boolean force) {
      if (actorSlot >= 0) {
         return false;
      }

      actorId = targetSlotId;

      if (actorId >= 0) {
         statusFlags = getStat(2);

         // Bit 1 is set by deactivate and takeOverSlot and stored in attribute 2.
         if (!force && hasFlag(-2147483646)) {
            return false;
         }

         classId = getStat(0);
         posX = (getStat(8) << 8);
         posY = (getStat(9) << 8);

         linkId = getStat(5);

         animId = GameData.classAnimIds[classId];

         if (Debug.enabled) {
            if (hasFlag(-2147483640) && (animId > 0) && (GameData.animations[animId] == null)) {
               System.out.println("I'm are a foolish pig~~~ToT");
               System.out.println("m_classID>>=" + classId + "   Animationsi's flag is not seleceted");
            }
         }

         actionId = getStat(7);
         aiState = getStat(3);
      } else {

         // This is assigned directly, so bits 2 and 3 are set along with bit 31, which hasFlag
         // ignores.
         statusFlags = -2147483636;
      }

      actorSlot = sourceActorId;

      return true;
   }

   public final boolean isBlockedBy(Actor other, int direction) {
      return false;
   }

   public final void copyFrameRect(int whichRect, short[] out) {
      int offset = (whichRect == 1) ? 0 : 4;

      System.arraycopy(sprite.bounds, offset, out, 0, 4);

   }

   /**
    * Unbinds the actor. It sets status bits 7 and 1 (and 6 with allowReuse), clears bit 8 so that
    * release may free the slot, stops horizontal motion and saves the flags to attribute 2. Only
    * the low 16 bits survive the short store, so the 0x300000FF mask keeps just bits 0 to 7.
    */
   public final void deactivate(boolean allowReuse) {
      if (actorSlot < 0) {
         return;
      }

      setFlag(-2147483520);

      clearFlag(-2147483392);

      setFlag(-2147483646);

      if (allowReuse) {
         setFlag(-2147483584);
      }

      velX = 0;

      if (actorId >= 0) {
         setSlotValue((short) 2, statusFlags & 0x300000FF);
      }

      int currentSlot = actorSlot;

      // The successor is read before deactivateActor, so it is known whatever the call does to the
      // list.
      int nextInRoll = GameCanvas.nextActorIndex[currentSlot];

      if (GameCanvas.deactivateActor(actorSlot) != null) {
         releaseSprite();

         // An iteration over active actors that was about to visit this slot continues at the
         // successor instead.
         if (GameCanvas.iterNext == currentSlot) {
            GameCanvas.iterNext = nextInRoll;
         }
      }

      setSlotValue((short) 2, statusFlags & 0x300000FF);

   }

   /**
    * Per-frame base update that returns true only when the actor may go on to subclass logic. It
    * stops in scene 2, when a trigger script took over the frame (checked outside scenes 15 to 19
    * and only while both scroll locks are free), while status bit 5 is set, and while bit 24 or 25
    * is set. Timers and pending hits are processed before the last checks, and a frame step is
    * applied when canAct allows it.
    */
   public boolean updateAll() {
      if (GameCanvas.sceneId == 2) {
         return false;
      }

      if ((GameCanvas.sceneId != 16)
            && (GameCanvas.sceneId != 19)
            && (GameCanvas.sceneId != 15)
            && (GameCanvas.sceneId != 17)
            && (GameCanvas.sceneId != 18)
            && (GameState.scrollLockB == 0)
            && (GameState.scrollLockA == 0)
            && checkTrigger()) {
         return false;
      }

      if (hasFlag(-2147483616)) {
         return false;
      }

      updateStatusTimers();

      tryStartAction();

      if (isBlockedByLink() && !initialized) {
         return false;
      }

      if (!hasFlag(1090519040) && !hasFlag(1107296256)) {
         if (canAct() && hasFrameDelta()) {
            moveByFrame();
         }

         return true;

      } else {
         return false;
      }
   }

   /**
    * Applies the damage unless the actor is stunned or its HP is below 0, then sets status bit 20
    * and returns true, even when changeHp dodged or ignored the hit.
    */
   public boolean isHitBy(int damage) {
      if ((stunTimer <= 0) && (stats[0] >= 0)) {
         changeHp(-damage);

         setFlag(1074790400);

         return true;
      }

      return false;
   }

   /**
    * True when the hero is within range px horizontally and less than 63 px vertically from this
    * actor's top bound. The hero must also be reachable along a clear path to either of two
    * heights, record attributes 3 and 1 added to its y. With checkFacing, the hero must also be on
    * the side this actor faces.
    */
   public final boolean rollChance(int range, boolean checkFacing) {
      Actor hero = GameCanvas.hero;
      int x0 = posX >> 8;
      int y0 = posY >> 8;

      int x1 = hero.posX >> 8;
      int y1 = hero.posY >> 8;

      y0 = y0 + (sprite.bounds[1]);

      if (checkFacing && ((x0 > x1) != hasFlag(-2147483647))) {
         return false;
      }

      if (Math.abs(y1 - y0) >= 63) {
         return false;
      }

      if (!Utils.hasClearPath(x0, y0, x1, hero.getStat(3) + y1) && !Utils.hasClearPath(x0, y0, x1, hero.getStat(1) + y1)) {
         return false;
      }

      return Math.abs(x0 - x1) <= range;
   }

   /**
    * True when this actor faces target: the XOR is negative when the x difference and the
    * direction have opposite signs. For example, facing right at 100 px with the target at 150 px
    * gives -12800 ^ 1, which is negative. Equal x counts only when facing left.
    */
   public final boolean isNear(Actor target) {
      return ((posX - target.posX) ^ getDirection()) < 0;
   }

   /**
    * Takes pixels and stores them in 8.8 fixed point.
    */
   public final void setPosition(int x, int y) {
      posX = x << 8;
      posY = y << 8;
   }

   /**
    * Compares body against body, overwriting scratchA and scratchB.
    */
   public final boolean isTouching(Actor other) {
      readRect(1, scratchA);
      other.readRect(1, scratchB);

      return Utils.rectsIntersect(scratchA, scratchB);
   }

   /**
    * Reads attribute attrId & 0xFF of the record for targetActorId; a negative id gives 0.
    */
   public final short getSlotAttr(int attrId, int targetActorId) {
      if (targetActorId < 0) {
         return 0;
      }

      return GameData.actorData[(attrId & 0xFF) + GameData.actorOffsets[targetActorId]];
   }

   /**
    * Once drawMenuIfReady reports the effect finished, the sprite and targetId are cleared so that
    * setExpression can start the same effect again.
    */
   public final void drawEffectSprite(Graphics g) {
      if ((effectSprite != null) && GameCanvas.drawMenuIfReady(g, effectSprite)) {
         effectSprite = null;

         targetId = -1;
      }

   }

   /**
    * Compares this actor's attack box with other's body; a null other gives false.
    */
   public final boolean isInRange(Actor other) {
      if (other == null) {
         return false;
      }

      readRect(2, scratchA);
      other.readRect(1, scratchB);

      return Utils.rectsIntersect(scratchA, scratchB);
   }

   /**
    * Returns the ground y in pixels for the cell under (x, y), or -1. Cells whose value has a bit
    * in 5104 (values 4 to 9 and 12) count as ground, and when the cell at y has none, the cell one
    * pixel lower is tried. Value 7 is flat at its top edge unless the cell above is ground too, in
    * which case that cell is used. Slopes are mirrored by TileMap.lastFlags bit 0x80 and mark
    * collisionFlags with 0x40 or 0x80, plus 0x100 for the two-cell slope.
    */
   public final int findGroundY(int x, int y) {
      int tx = x >> 4;
      int ty = y >> 4;

      int tile = MapRenderer.level.getCell(tx, ty);

      int tileBits = 1 << tile;

      if ((tileBits & 5104) == 0) {

         ty = (y + 1) >> 4;

         tile = MapRenderer.level.getCell(tx, ty);

         tileBits = 1 << tile;

         if ((tileBits & 5104) == 0) {
            return -1;
         }
      } else if ((tileBits & 128) != 0) {

         tile = MapRenderer.level.getCell(tx, --ty);

         tileBits = 1 << tile;

         if ((tileBits & 5104) == 0) {

            tile = MapRenderer.level.getCell(tx, ++ty);

            tileBits = 1 << tile;
         }

      }

      int groundY = ty << 4;

      if ((tileBits & 4976) != 0) {

         int slopeOffset = x & 15;

         if ((TileMap.lastFlags & 0x80) == 0) {
            slopeOffset = 16 - slopeOffset;
            collisionFlags |= 0x40;
         } else {

            collisionFlags |= 0x80;
         }

         if ((tileBits & 112) != 0) {

            // Values 4 to 6 rise 16 px over three cells. For example, value 5 with x & 15 = 4 and
            // bit 0x80 clear gives slopeOffset 12 and ground = (ty + 1) * 16 - (16 + 12) / 3 = (ty
            // + 1) * 16 - 9.
            groundY = ((((ty + 1) << 4) - ((((6 - tile) << 4) + slopeOffset) / 3)));
         } else if ((tileBits & 768) != 0) {

            // Values 8 and 9 rise over two cells, and value 12 below rises one pixel per pixel.
            groundY = ((((ty + 1) << 4) - ((((9 - tile) << 4) + slopeOffset) / 2)));

            collisionFlags |= 0x100;

         } else {

            groundY = ((((ty + 1) << 4)) - slopeOffset);
         }

      }

      return groundY;
   }

   /**
    * Draws speechBubble for the highest-numbered active timer only: at the body's vertical middle
    * for timer 1, and at the body's top for timer 0, both 10 px higher.
    */
   public final void drawSpeech(Graphics g) {
      if (speechBubble != null) {
         for (byte timer = 1; timer >= 0; timer--) {
            if (!timerActive[timer]) {
               continue;
            }

            if (speechBubble != null) {
               speechBubble.x = (posX >> 8);

               readRect(1, scratchA);

               if (timer == 1) {
                  speechBubble.y = ((scratchA[1] + scratchA[3]) >> 1) - 10;
               } else {
                  speechBubble.y = scratchA[1] - 10;
               }

               speechBubble.drawWithOverrides(g, null);
            }

            return;
         }

      }

   }

   /**
    * Fills this target's actionParams from attacker's current frame: [0] the hit action, [1] the
    * wait, [2] the knock-back (frame delta times attacker direction), [3] the damage and [4] the
    * attacker's direction. Returns whether the hit was critical. Only hero attacks can be
    * critical, and isBoss on this target records a critical hit so that changeHp shows the number
    * in style 1.
    */
   public final boolean loadActionParams(Actor attacker) {
      int i = 0;

      for (; i < actionParams.length; i++) {
         actionParams[i] = 255;
      }

      actionParams[0] = attacker.getFrameX();
      actionParams[1] = attacker.getFrameY();

      actionParams[2] = attacker.getFrameDelta() * attacker.getDirection();

      int damage;
      boolean crit;

      if (attacker == GameCanvas.hero) {
         if (attacker.aiState == 13) {
            // The hero in state 13 deals spell damage: data[4] of spell book 0 when its action
            // matches TileGroups.groups[12][0], and of book 1 otherwise, plus twice the level. For
            // example, 30 at level 10 gives 50.
            damage = (GameCanvas.hero.actionId == TileGroups.groups[12][0] ? GameCanvas.hero.spellBooks[0].data : GameCanvas.hero.spellBooks[1].data)[4] + GameCanvas.hero.stats[19] * 2;

            crit = false;
         } else {
            isBoss = false;

            crit = attacker.rollCrit();

            // Only the attack stat doubles on a critical hit: a frame bonus of 5 with attack 20
            // gives 25 normally and 45 when critical.
            damage = attacker.getFrameHeight() + ((attacker.stats[4]) * (crit ? 2 : 1));

            if (crit) {
               ScreenEffects.shake(2, 100);

            }

            isBoss = crit;

         }
      } else {
         damage = attacker.getFrameHeight() + attacker.stats[4];
         crit = false;
      }

      actionParams[3] = damage;

      actionParams[4] = attacker.getDirection();

      return crit;
   }

   /**
    * True when the origin lies outside Camera.viewRect widened by marginX and marginY on each
    * side.
    */
   public final boolean isOutOfBounds(int marginX, int marginY) {
      int x = posX >> 8;
      int y = posY >> 8;

      int boundsLeft = Camera.viewRect[0];
      int boundsTop = Camera.viewRect[1];
      int boundsRight = Camera.viewRect[2];
      int boundsBottom = Camera.viewRect[3];

      if ((x < (boundsLeft - marginX)) ||
            (x > (boundsRight + marginX)) ||
            (y < (boundsTop - marginY)) ||
            (y > (boundsBottom + marginY))) {

         return true;
      }

      return false;
   }

   /**
    * Compares other's body with the rectangle stored in this actor's record (offsets 10 to 13);
    * needs actorId >= 0.
    */
   public final boolean overlapsSlot(Actor other) {
      other.readRect(1, scratchA);
      readSlotRect(actorId, scratchB);

      return Utils.rectsIntersect(scratchA, scratchB);
   }

   /**
    * Resolves this actor against a solid actor and marks the blocked side with 10 in
    * blockedTop/Bottom/Left/Right. Falling with blockTypeMask bit 2 lands on actor's top and stops
    * all motion, and rising with bit 1 puts the origin at actor's bottom and reverses velY. At
    * rest, an exact edge contact is only recorded. Otherwise bits 0x4/0x8 push the actor sideways
    * to 1 px beyond actor's side. Returns true for any non-null actor.
    */
   public final boolean collideWith(Actor actor) {
      if (actor == null) {
         return false;
      }

      blockedLeft = (blockedRight = (blockedTop = (blockedBottom = -1)));

      // Difference between the two origins in pixels, used for the exact-contact checks at rest.
      int actorGroundDiff = posY - actor.posY;
      actorGroundDiff = actorGroundDiff >> 8;

      actor.copyFrameRect(1, scratchA);
      short[] frameRect = scratchA;

      if (velY > 0) {
         if ((blockTypeMask & 2) != 0) {

            posY = (actor.posY + (frameRect[1] << 8));

            blockedBottom = 10;

            pendingDX = (velX = 0);

            pendingDY = (velY = 0);

            accelY = 0;

            return true;
         }

      } else if (velY < 0) {
         if ((blockTypeMask & 1) != 0) {

            posY = (actor.posY + (frameRect[3] << 8));

            velY = (pendingDY = -velY);

            blockedTop = 10;

            return true;
         }

      } else if ((actorGroundDiff + sprite.bounds[3]) == frameRect[1]) {

         blockedBottom = 10;

         return true;
      } else if ((actorGroundDiff + sprite.bounds[1]) == frameRect[3]) {

         blockedTop = 10;

         return true;
      }

      // Bit 0x4 treats the blocker as lying on the side this actor faces, and 0x8 on the other
      // side; the actor is then placed so that its near bound sits 1 px past the blocker's far
      // bound.
      if ((blockTypeMask & 0x4) != 0) {
         if (hasFlag(-2147483647)) {
            blockedLeft = 10;
         } else {
            blockedRight = 10;
         }

         if (blockedLeft == 10) {
            posX = (actor.posX + ((((actor.sprite.bounds[2] - sprite.bounds[0])) << 8)));

            posX += 256;
         } else if (blockedRight == 10) {
            posX = (actor.posX + (((actor.sprite.bounds[0] - sprite.bounds[2]) << 8)));

            posX -= 256;
         }

      } else if ((blockTypeMask & 0x8) != 0) {
         if (!hasFlag(-2147483647)) {
            blockedLeft = 10;
         } else {
            blockedRight = 10;
         }

         if (blockedLeft == 10) {
            posX = (actor.posX + ((((actor.sprite.bounds[2] - sprite.bounds[0])) << 8)));

            posX += 256;
         } else if (blockedRight == 10) {
            posX = (actor.posX + (((actor.sprite.bounds[0] - sprite.bounds[2]) << 8)));

            posX -= 256;

         }
      }

      return true;
   }

   /**
    * True only when every bit of the masked argument is set. Bits 30 and 31 are dropped first, so
    * -2147483647, for example, tests bit 0, the facing bit read by getDirection.
    */
   public final boolean hasFlag(int statusMask) {
      int masked = 0x3FFFFFFF & statusMask;

      return (statusFlags & masked) == masked;
   }

   /**
    * Bit 0 records facing left. A negative direction sets it and mirrors the sprite, a positive
    * one clears it, and 0 leaves both unchanged.
    */
   public final void turnTo(int direction) {
      if (direction < 0) {
         setFlag(-2147483647);

         if (sprite != null) {
            sprite.mirror = -1;
         }

      } else if (direction > 0) {
         clearFlag(-2147483647);

         if (sprite != null) {
            sprite.mirror = 1;
         }

      }

   }

   /**
    * Only exactly 1 maps to 1; 0, 2 and any other value give -1.
    */
   public final int toSign(int value) {
      return (value != 1) ? -1 : 1;
   }

   /**
    * Same masking as hasFlag: bits 30 and 31 of the argument are never stored. For example,
    * -2147483646 sets only bit 1.
    */
   public final void setFlag(int mask) {
      statusFlags |= 0x3FFFFFFF & mask;
   }

   public final void clearFlag(int mask) {
      statusFlags &= ~(0x3FFFFFFF & mask);
   }

   /**
    * Tests the per-class flags table; needs classId >= 0.
    */
   public final boolean hasClassFlag(int mask) {
      return (GameData.classFlags[classId] & mask) != 0;
   }

   /**
    * Reads record attribute index & 0xFF, so 16400 reads attribute 16. An actor without a record
    * (actorId < 0) reads its template's record through lastSlot, or gets 0 when lastSlot is -1.
    */
   public final short getStat(int index) {
      return (actorId < 0) ? getSlotAttr(index, lastSlot) : GameData.actorData[(index & 0xFF) + GameData.actorOffsets[actorId]];
   }

   /**
    * Stores actionId even when nothing can play. With sprite data present and status bit 24 clear,
    * the sprite is mirrored, placed and started. The action's starting velocity is loaded only
    * when bit 22 was already set, and bit 22 is set afterwards; overrideSpeed then resets to 0.
    */
   public final void setAction(int actionId) {
      this.actionId = actionId;

      if ((sprite != null) && (sprite.data != null)) {
         if (!hasFlag(1090519040)) {
            sprite.mirror = (getDirection());
            sprite.setPosition(posX >> 8, posY >> 8);

            try {
               sprite.playAction(actionId);
            } catch (Exception e) {
               e.printStackTrace();
            }

            if (hasFlag(1077936128)) {
               loadFrameVelocity();
            }

            setFlag(1077936128);

            overrideSpeed = 0;

            if (this == GameCanvas.hero) {
               GameCanvas.hero.elapsed = 5;
            }

         }
      } else {
         System.out.println("actorID>>>" + actorId + " , aiID>>>" + GameData.actorType[classId] + ">>>>的动画数据为null");
      }

   }

   /**
    * While AnimatedSprite.facingLeft is set, every distance is divided by 3, truncating toward
    * zero: 768 becomes 256 and -5 becomes -1.
    */
   public final int scaleByMode(int distance) {
      return AnimatedSprite.facingLeft ? (distance / 3) : distance;
   }

   /**
    * Frees actorSlot for reuse unless the actor is playing a group script (activeGroup >= 0 and
    * animFrame >= 0) or status bit 8 is set, and returns whether the slot was freed. deactivate
    * clears bit 8.
    */
   public final boolean release() {
      if (actorSlot < 0) {
         return false;
      }

      if ((GameCanvas.activeGroup >= 0) && (animFrame >= 0)) {
         return false;
      } else if (hasFlag(-2147483392)) {
         return false;
      }

      actorSlot = -1;

      return true;
   }

   /**
    * Breaks every linkedActor reference to this actor, on the hero and on each actor in the active
    * list from GameCanvas.activeHead, so none still points at it after removal; then resets and
    * drops the sprite.
    */
   public final void releaseSprite() {
      if (linkedActor != null) {
         linkedActor = null;
      }

      if (GameCanvas.hero.linkedActor == this) {
         GameCanvas.hero.linkedActor = null;
      }

      int currentIndex = GameCanvas.activeHead;
      while (currentIndex != -1) {
         Actor actor = GameCanvas.actors[currentIndex];

         if (actor.linkedActor == this) {
            actor.linkedActor = null;
         }

         currentIndex = GameCanvas.nextActorIndex[currentIndex];
      }

      if (sprite != null) {
         sprite.reset();
         sprite = null;
      }
   }

   /**
    * Starts effect type 0 only when id differs from the current targetId; repeated calls with the
    * same id do nothing until drawEffectSprite resets targetId to -1.
    */
   public final void setExpression(int id) {
      if (targetId != id) {
         targetId = id;

         createEffect(0);
      }

   }

   public final int getDirection() {
      return hasFlag(-2147483647) ? -1 : 1;
   }

   /**
    * Creates the public animation for effectType (0 to 3; other types give -1) at the horizontal
    * middle of the body, 20 px above its top bound, tagged with targetId. Does nothing without a
    * targetId or while an effect sprite already exists.
    */
   public final void createEffect(int effectType) {
      if (targetId == -1) {
         return;
      }

      short effectId;

      switch (effectType) {
         case 0:
            effectId = GameData.publicAnimSpawn;
            break;

         case 1:
            effectId = GameData.publicAnimHit;
            break;

         case 2:
            effectId = GameData.publicAnimDeath;
            break;

         case 3:
            effectId = GameData.publicAnimIdle;
            break;

         case 4:
            effectId = -1;
            break;

         case 5:
            effectId = -1;

            break;

         default:
            effectId = -1;
      }

      if ((effectId < 0) || (effectId > GameData.animations.length)) {
         System.out.println(">>公共动画绘制(): Public AnimationID=" + effectId + ", 请检测公共动画的设置是否正确！！！！！");
      }

      if (effectSprite == null) {
         int x = (posX >> 8) + ((sprite.bounds[0] + sprite.bounds[2]) / 2);
         int y = (posY >> 8) + (sprite.bounds[1] - 20);

         effectSprite = new Sprite(GameData.animations[effectId], x, y, targetId);
      }

   }

   /**
    * Takes the first four bytes of the sprite's part data as velocity x/y and acceleration x/y in
    * whole pixels, converts them to 8.8, and mirrors the x values for a left-facing actor.
    */
   public final void loadFrameVelocity() {
      byte[] clippedData = sprite.copyPartData();

      velX = (clippedData[0] << 8);
      velY = (clippedData[1] << 8);

      accelX = (clippedData[2] << 8);
      accelY = (clippedData[3] << 8);

      if (hasFlag(-2147483647)) {
         velX = -velX;
         accelX = -accelX;
      }

   }

   /**
    * Negative amounts are damage and positive ones healing; returns false only for damage to a
    * dead or stunned actor. Damage may be dodged, which sets critical and changes nothing;
    * otherwise defense reduces it. Both damage and healing clamp HP afterwards, and death stops
    * the timers and sets status bit 20.
    */
   public final boolean changeHp(int amount) {
      if (amount < 0) {

         if ((stats[0] <= 0) || (stunTimer > 0)) {
            return false;
         }

         if (Utils.randomInRange(0, 100) <= dodgeChance) {
            critical = true;

            return true;
         }

         if (stats[5] > 0) {
            // Defense reduction example: amount -50 with defense 20 gives 45 - 20 = 25, then -5 -
            // 25 = -30. With defense 100 the result is -5, so 10% of the hit always lands, and a
            // result of 0 becomes -1.
            int absAdjusted = (Math.abs(amount) * 90) / 100 - stats[5];

            if (absAdjusted < 0) {
               absAdjusted = 0;
            }

            amount = ((amount * 10) / 100) - absAdjusted;

            if (amount == 0) {
               amount = -1;
            }

         }

         if (isBoss) {
            addMessage(amount, null, (byte) 1);
         } else if (amount != 0) {
            addMessage(amount, null, (byte) 0);
         }

         stats[0] += amount;

         if (stats[0] <= 0) {
            clearAllTimers();

            setFlag(1074790400);
         }

         clampHp();

      } else if (amount > 0) {
         addMessage(amount, "生命+" + amount, (byte) 1);

         stats[0] += amount;

         clampHp();
      }

      return true;
   }

   /**
    * Advances the speech bubble even while status bit 24 holds the main sprite; nothing advances
    * without a main sprite.
    */
   public final void updateSprite() {
      if (sprite != null) {
         if (speechBubble != null) {
            speechBubble.advance();
         }

         if (!hasFlag(1090519040)) {
            sprite.advance();
         }

      }
   }

   /**
    * Adds experience, scaled by the shared expMultiplier when it is above 1, unless the level
    * (stats[19]) has reached 999. The message always goes on the hero, whichever actor gains.
    */
   public final void gainExp(int amount) {
      if (stats[19] >= 999) {
         return;
      }

      if (expMultiplier > 1) {
         amount *= expMultiplier;
      } else {
         amount *= 1;
      }

      stats[35] += amount;

      GameCanvas.hero.addMessage(0, "经验 + " + amount, (byte) 1);
   }

   /**
    * Makes this actor the group leader for script playback. The previous leader stops its script
    * and is deactivated, this actor gets status bit 1 saved to its record, and the group found for
    * actorId starts from step -1. Ignored while the hero is dead.
    */
   public final void takeOverSlot() {
      if (GameCanvas.hero.stats[0] <= 0) {
         return;
      }

      if ((GameCanvas.groupActor != null) && (GameCanvas.groupActor != this)) {
         GameCanvas.groupActor.animFrame = -1;

         GameCanvas.groupActor.deactivate(false);

      }

      setFlag(-2147483646);

      if (actorId >= 0) {
         setSlotValue((short) 2, statusFlags & 0x300000FF);
      }

      GameCanvas.activeGroup = GameCanvas.findGroupOf(actorId);

      GameCanvas.groupActorIndex = actorId;
      GameCanvas.groupActor = this;
      GameCanvas.groupStep = -1;

   }

   /**
    * Applies the difference between the stat tables of the current and target levels, so bonuses
    * gained elsewhere are kept. HP and stats[2] are refilled to their new maxima, stats[11] takes
    * the target value outright, and experience resets.
    */
   public final void levelUp(int targetLevel) {
      short[] targetStats = computeStatsAt(targetLevel);
      short[] currentStats = computeStatsAt(stats[19]);

      stats[0] = (stats[1] += targetStats[0] - currentStats[0]);
      stats[2] = (stats[3] += targetStats[2] - currentStats[2]);

      stats[4] += targetStats[4] - currentStats[4];
      stats[5] += targetStats[5] - currentStats[5];

      stats[11] = targetStats[11];

      stats[6] += targetStats[6] - currentStats[6];

      stats[35] = 0;
      stats[19] = ((short) targetLevel);

      // The level is capped at 999 only for the hero.
      if (this == GameCanvas.hero) {
         if (stats[19] >= 999) {
            stats[19] = 999;

            addMessage(0, "已升至最高等级", (byte) 0);
         } else {
            addMessage(0, "升级", (byte) 0);
         }

      }

      ringShowing = true;

      displayText = stats[19] + "";
   }

   /**
    * Plays this actor's row-based group script for GameCanvas.groupStep, walking animIndex back or
    * forward to the row whose step key matches or brackets the step, a walk that assumes rows
    * sorted by key. A matching row is applied only when groupTimer is a multiple of 3. Between
    * rows, a motionless actor is interpolated, while a moving one follows its own velocity.
    */
   public final void stepGroup() {
      byte[] frameScript = GameData.scriptData[GameCanvas.activeGroup][animFrame];

      // each script row is 9 bytes: step key, action, flags at 2, x at 4, y at 6, flags at 8
      int stepCount = frameScript.length / 9;

      int rowStart;

      for (;;) {
         rowStart = animIndex * 9;

         byte stepA = frameScript[rowStart + 8];

         if (GameCanvas.groupStep == Utils.packShort(frameScript[rowStart + 0], frameScript[rowStart + 0 + 1])) {
            if (GameCanvas.groupTimer % 3 == 0) {
               // Row byte 8: bit 0x2 clears status bit 3 (otherwise it is set), 0x1 faces left,
               // 0x8 ends the script, and 0x4 removes every actor except the leader.
               if ((stepA & 0x2) == 2) {
                  clearFlag(-2147483640);
               } else {
                  setFlag(-2147483640);
               }

               if ((stepA & 0x1) == 1) {
                  setFlag(-2147483647);
               } else {
                  clearFlag(-2147483647);
               }

               if ((stepA & 0x8) == 8) {
                  animFrame = -1;

                  return;
               }

               if (((stepA & 0x4) == 4) && (actorId != GameCanvas.groupActorIndex)) {
                  animFrame = -1;

                  deactivate(false);

                  return;
               }

               int tmpActionId = frameScript[rowStart + 2] & 0xFF;

               posX = (Utils.packShort(frameScript[rowStart + 4], frameScript[rowStart + 4 + 1]) << 8);

               posY = (Utils.packShort(frameScript[rowStart + 6], frameScript[rowStart + 6 + 1]) << 8);

               // For actors of type 1, actions 1 and 2 switch ScreenEffects busy on and off; any
               // other action except 3, 6, 7, 12 and 13 ends the group walk when animId is 3.
               if (GameData.actorType[classId] == 1) {
                  if (tmpActionId == 1) {
                     ScreenEffects.setBusy(true);
                  } else if (tmpActionId == 2) {
                     ScreenEffects.setBusy(false);
                  } else if ((tmpActionId != 3) && (tmpActionId != 6) && (tmpActionId != 7) && (tmpActionId != 12) && (tmpActionId != 13)
                        && (animId == 3)) {
                     GameCanvas.exitGroupWalk();
                  }
               }

               setAction(tmpActionId);
            }

            break;
         }

         int maxStepKey = Utils.packShort(frameScript[frameScript.length - 9 + 0], frameScript[frameScript.length - 9 + 0 + 1]) & 0xFFFF;

         // Stops when the step is past the last row or falls strictly between this row and the
         // next.
         if ((GameCanvas.groupStep > maxStepKey) ||
               (
                     (GameCanvas.groupStep > Utils.packShort(frameScript[rowStart + 0], frameScript[rowStart + 0 + 1])) &&
                           (GameCanvas.groupStep < Utils.packShort(frameScript[rowStart + 0 + 9], frameScript[rowStart + 0 + 1 + 9])))) {
            break;
         }

         if (GameCanvas.groupStep < Utils.packShort(frameScript[rowStart + 0], frameScript[rowStart + 0 + 1])) {
            animIndex--;

            // Stepping before the first row clears status bit 3 and leaves the actor where it is.
            if (animIndex < 0) {
               clearFlag(-2147483640);

               animIndex = 0;

               return;
            }

            continue;
         }

         if (GameCanvas.groupStep >= Utils.packShort(frameScript[rowStart + 0 + 9], frameScript[rowStart + 0 + 1 + 9])) {
            animIndex++;
         }
      }

      if (velX == 0 && velY == 0 && accelX == 0 && accelY == 0) {
         if (animIndex < (stepCount - 1)) {
            int xStart = Utils.packShort(frameScript[rowStart + 4], frameScript[rowStart + 4 + 1]);

            int yStart = Utils.packShort(frameScript[rowStart + 6], frameScript[rowStart + 6 + 1]);

            int xEnd = Utils.packShort(frameScript[rowStart + 4 + 9], frameScript[rowStart + 4 + 9 + 1]);
            int yEnd = Utils.packShort(frameScript[rowStart + 6 + 9], frameScript[rowStart + 6 + 9 + 1]);

            // Keys advance every 3 timer ticks. For example, keys 10 and 14 with x going from 100
            // to 140 and groupTimer at 36 give duration 12, elapsed 6 and x = 100 + 40 * 6 / 12 =
            // 120 px, shifted to 8.8.
            int duration = (Utils.packShort(frameScript[rowStart + 0 + 9], frameScript[rowStart + 0 + 1 + 9]) - Utils.packShort(frameScript[rowStart + 0], frameScript[rowStart + 0 + 1])) * 3;

            int elapsed = GameCanvas.groupTimer - Utils.packShort(frameScript[rowStart + 0], frameScript[rowStart + 0 + 1]) * 3;

            posX = xStart + (xEnd - xStart) * elapsed / duration << 8;

            posY = (elapsed * (yEnd - yStart) / duration + yStart) << 8;

         }
      } else {
         velX += scaleByMode(accelX);
         velY += scaleByMode(accelY);

         posX += scaleByMode(velX);
         posY += scaleByMode(velY);

      }
   }

   /**
    * Builds the 12-entry stat table for a level from the role table of stats[37], with role 11
    * using row set 0. Each entry is a^3*L/100 + b^2*L/100 + c*L/100 + d/100, where L = level - 1
    * and each term is truncated. For example, a=2, b=3, c=50, d=100 at level 11 gives 0 + 0 + 5 +
    * 1 = 6. A level below 1 or a negative role gives all zeros.
    */
   public final short[] computeStatsAt(int level) {
      short[] result = new short[12];

      if ((level - 1) < 0) {
         return result;
      }

      if (stats[37] < 0) {
         return result;
      }

      level--;

      int i = 0;

      for (; i < result.length; i++) {
         short roleId = 0;

         if (stats[37] == 11) {
            roleId = 0;
         } else {
            roleId = stats[37];
         }

         short factorA = Effects.roleStats[roleId][i][0];
         short factorB = Effects.roleStats[roleId][i][1];
         short factorC = Effects.roleStats[roleId][i][2];

         short factorD = Effects.roleStats[roleId][i][3];

         int total = factorA * (factorA * factorA) * level / 100 + factorB * factorB * level / 100 + factorC * level / 100 + (factorD / 100);

         if (total > 32767) {
            System.out.println("属性值大于short型范围，roleId = " + stats[37] + " ," + "propertyId = " + i + " , " + "level = " + level);
         }

         // Values above the short range wrap on this cast; a message is printed first.
         result[i] = ((short) total);
      }

      return result;
   }

   /**
    * Ends an active timer and zeroes its counter and value. Timer 0 also clears status bit 25,
    * which halts updateAll while set, drops stepX/stepY and returns the actor to state 0.
    */
   public final void stopTimer(int timerNumber) {
      if (timerActive[timerNumber]) {
         switch (timerNumber) {
            case 0:

               clearFlag(1107296256);
               stepY = (stepX = 0);
               setState(0);

               break;

            default:
               break;
         }

         timerActive[timerNumber] = false;

         timerCounter[timerNumber] = 0;

         timerValue[timerNumber] = 0;

      }

   }

   /**
    * Lets GameState run the script linked to this actor (linkId > -1) and clears the stored state
    * pair. Returns true only when the script set skipUpdate during triggerFor, which updateAll
    * takes to mean the frame was used.
    */
   public final boolean checkTrigger() {
      if ((linkId > -1) && !skipUpdate && !GameState.scriptBlocked) {
         GameState.triggerFor(this);

         resetPendingAction();

         if (skipUpdate) {
            return true;
         }

      }

      return false;
   }

   public byte[] dataBlock;

   /**
    * Once true, checkTrigger no longer runs this actor's scripts.
    */
   public boolean skipUpdate;

   /**
    * Fallback for the two low bytes of pendingFlags in updateCamera.
    */
   public int lastHeading;

   /**
    * Vertical camera target kept across frames; updateCamera leaves it unchanged under mode
    * 0x10000000 alone.
    */
   public int cameraY;

   /**
    * This frame's step in 8.8, set by computeCollisionMove or move and used up by applyVelocity.
    */
   public int pendingDY;

   public int pendingDX;

   /**
    * True while boundsB limits the next resolveMove.
    */
   public boolean hasBounds;

   /**
    * Movement options read here: 0x1 ground probe, 0x8 stop when the probe finds nothing, 0x10
    * keep clipped steps straight, 0x20 freeze, and 0x1000000 tile collision.
    */
   public int moveFlags;

   /**
    * Extra 8.8 offset for one frame, added in computeCollisionMove and cleared by move.
    */
   public int stepX;

   public int stepY;

   public Sprite effectSprite;

   /**
    * Set when changeHp dodges damage; nothing here clears it.
    */
   public boolean critical;

   /**
    * Percentage compared with Utils.randomInRange(0, 100) in changeHp.
    */
   public short dodgeChance;

   /**
    * Set by loadActionParams when the last hero hit on this actor was critical; selects message
    * style 1.
    */
   public boolean isBoss;

   /**
    * Latch that makes triggerSpecial run once per spawn; onSpawn clears it.
    */
   public boolean bowing;

   public Sprite speechBubble;

   public Sprite ringEffect;

   public Sprite sprite;

   /**
    * GameCanvas slot while bound, -1 once released.
    */
   public int actorSlot;

   /**
    * Record index into GameData.actorOffsets; negative for actors without a record.
    */
   public int actorId;

   public int classId;

   public int linkId;

   /**
    * Template link id whose record getStat reads when actorId is negative.
    */
   public int lastSlot;

   public int dialogIndex;

   /**
    * Indices used here: 0 HP, 1 max HP, 2/3 a second pool and its maximum, 4 attack, 5 defense, 6
    * critical percentage, 11 experience threshold, 19 level, 25/26 the state pair, 35 experience,
    * 36 the total raised by triggerSpecial, and 37 role.
    */
   public short[] stats;

   public int[] stateData;

   public int animIndex;

   public short bonus;

   public short tag;

   /**
    * Scratch body rectangle for computeCollisionMove.
    */
   public short[] boundsA;

   /**
    * Limits for the next resolveMove, set through setBounds.
    */
   public short[] boundsB;

   /**
    * Shared by all actors, so any call that fills it overwrites what the caller read before.
    */
   public static short[] scratchA = new short[4];

   public static short[] scratchB = new short[4];

   /**
    * The subclasses' and GameCanvas's own shared boxes, kept apart from scratchA/B so that a box
    * they fill survives the Actor calls that use those.
    */
   public static short[] rectA = new short[4];

   public static short[] rectB = new short[4];

   /**
    * Copies of the starting and clipped rectangles made by computeCollisionMove.
    */
   private int[] curRect;

   private int[] prevRect;

   private short[] tmpRect;

   /**
    * HP at or below this makes isHpAboveLimit(0) true.
    */
   public static short deathThreshold;

   /**
    * Masks of cell values, tested as 1 << value in tileFlagsAt.
    */
   public static int blockFlagMask = 131072;

   public static int solidFlagMask = 101504;
   public static int climbFlagMask = 101376;
   /**
    * Per-edge snap for resolveMove: cell index plus dirDx, times 16, plus dirDy. Right and bottom
    * edges thus stop 1 px before a blocking cell, and left and top edges at the start of the cell
    * after it.
    */
   private static final short[] dirDx = { 1, 1, 0, 0 };
   private static final short[] dirDy = { 0, 0, -1, -1 };

   public static final byte[] sentinelBytes = { 2 };
   /**
    * Hit data from the last attacker, filled by loadActionParams and consumed by tryStartAction.
    */
   public int[] actionParams;

   /**
    * Queue of String[3] entries for drawMessages.
    */
   public Vector messages;

   /**
    * Identifier for the current effect; -1 means none.
    */
   public int targetId;

   /**
    * Shared multiplier used by gainExp; a value of 1 or less leaves amounts unchanged.
    */
   public static int expMultiplier = 1;
   /**
    * Length of pendingTimers for actors created after it is set.
    */
   public static byte slotCount = 2;
   public String displayText;
   public byte[][] frameTable;
   public byte[][] partTable;
   /**
    * Two status timers, 0 and 1, each with its counter and value in the parallel arrays below.
    */
   public boolean[] timerActive;
   public int[] timerCounter;
   public int[] timerValue;
   /**
    * Templates spawned by cancelPendingTimer, one per slot; -1 means empty.
    */
   public int[] pendingTimers;
   /**
    * Results of checkTileCollisions, all cleared at its start.
    */
   public boolean hitTop;
   public boolean hitBottom;
   public boolean hitAbove;
   public boolean hitAny;
   public boolean hitLeftEdge;
   public boolean hitRightEdge;
   public boolean hitCorner;
   public boolean hitTrigger;
   public int edgeDirection;
   /**
    * Multiplier for moveByFrame, set from actionParams[4]; 0 means use the facing.
    */
   public int overrideSpeed;
   public boolean moved;
   public boolean pendingRemove;
   /**
    * Chooses the ground probe direction in computeCollisionMove; scaleByMode reads
    * AnimatedSprite.facingLeft instead.
    */
   public boolean facingLeft;
   /**
    * Bits from the last computeCollisionMove: 0x1/0x2 for the probe, 0x4/0x8 for clips (0x8 also
    * for ground), and 0x40/0x80/0x100 for the slope kind.
    */
   public int collisionFlags;
   public boolean hasSpecialTile;
   /**
    * True when the last resolveMove went downward.
    */
   public boolean wallHit;
   /**
    * Markers from collideWith: 10 on a blocked side, -1 otherwise.
    */
   public byte blockedLeft;
   public byte blockedTop;
   public byte blockedRight;
   public byte blockedBottom;
   /**
    * Sides that collideWith resolves: 1 while rising, 2 while falling, and 0x4/0x8 sideways.
    */
   public int blockTypeMask;
   public boolean ringShowing;
   public boolean initialized;
   /**
    * Position, velocity and acceleration are 8.8 fixed point, pixels shifted left by 8.
    */
   public int posX;
   public int posY;
   public int velX;
   public int velY;
   public int accelX;
   public int accelY;
   public int moveSpeed;
   public int aiState;
   public int previousState;
   /**
    * Row set index into the group script; -1 when no script is playing.
    */
   public int animFrame;
   public int animId;
   public int actionId;
   public int stunTimer;
   public boolean active;
   /**
    * Bit flags tested by hasFlag; bit 0 means facing left.
    */
   public int statusFlags;
   public int idleTicks;
   public boolean autoMoving;
   /**
    * Remaining auto-move distance in 8.8 for updateLockA.
    */
   public int autoMoveX;
   public int autoMoveY;
   public boolean attacking;
   public int queuedAction;
   public int queuedActionId;
   /**
    * Frames before updateLockB starts queuedActionId; -1 once it has started.
    */
   public int queueDelay;
   /**
    * Completions of the queued action still to play.
    */
   public int queueCount;
   /**
    * Solid actor checked by checkBlockedHit; releaseSprite clears every reference to a removed
    * actor.
    */
   public Actor linkedActor;
}
