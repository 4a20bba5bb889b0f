/*
 * Runs an in-game menu as one static state machine whose panels are a main menu, a stat view,
 * equipment swapping, item use and selling, socket forging, skill points, a quest list, settings,
 * a party choice, a shop and a material exchange. selectItem rewinds or pushes a history of state
 * numbers and runs the state's entry routine. update sends input to the tick routine for
 * selectedTab, and draw paints the state on top of that history. All panels share static fields
 * and the list model phase, which entry routines load by list number and ticks advance. Modal
 * notices are boolean flags that a tick checks before normal input and that paint routines draw
 * last. Several panels read playerData, which this class sets only when state 0 is entered.
 */
package com.renrelix.game;

import app.ui.Graphics;
import com.renrelix.textlayout.screens.GameScreen;

public class ForgeScreen {
   /**
    * outOfStones and needsRepair are the two blocking notices of the skill panel (state 5); while
    * either is set, tickUpgrade only waits for 8192.
    */
   public static boolean outOfStones;
   public static boolean needsRepair;
   /**
    * settingsCursor indexes settingsItems and wraps at both ends in tickSettings; paintSettings
    * highlights element settingsCursor + 4 of group 7.
    */
   public static int settingsCursor;
   /**
    * levelRequirement receives playerData.stats[20], [21] or [24] when tickEquip opens a slot, the
    * same slots loadStatDelta reads for item categories 0, 1 and 4.
    */
   private static int levelRequirement;
   /**
    * confirmIndex toggles between 0, which uses the item, and 1, which opens the sell quantity
    * dialog; paintSellPanel marks element confirmIndex + 2 of group 9.
    */
   private static int confirmIndex;
   private static boolean cannotSellShown;
   private static boolean skillUpgraded;
   /**
    * selectedTab is the state that update ticks; selectItem sets it equal to
    * slotHistory[historyTop], the state draw paints.
    */
   public static int selectedTab;
   /**
    * Within this class playerData is set only by bindPlayerData when state 0 is entered; the
    * equipment, shop and sell code reads it.
    */
   public static Player playerData;
   /**
    * One icon sprite is shared by every row: showSelector moves it to a row and the caller draws
    * it before the next row moves it again.
    */
   public static Sprite selectionSprite;
   public static GameCanvas gameScreen;
   /**
    * One row per quest id from GameState.getQuestIds: column 0 is the name plus a status suffix,
    * column 1 the description and column 2 the reward text.
    */
   public static String[][] recipeRows;
   /**
    * recipeScroll is the first visible quest row and rowOffset the cursor inside the four-row
    * window, so the selected quest is recipeScroll + rowOffset.
    */
   public static int recipeScroll;
   public static int rowOffset;
   /**
    * showBackButton raises the level-too-low dialog in state 2; while it is set, tickEquip only
    * waits for 8192 to clear it.
    */
   public static boolean showBackButton;
   /**
    * equipList comes from hero.getForgeableItems when state 4 opens; equipIndex wraps over it, and
    * refreshEquipInfo rebuilds the three equip texts from the item at that index.
    */
   public static Item[] equipList;
   public static int equipIndex;
   public static String equipName;
   public static String equipStatus;
   public static String equipEffect;
   /**
    * slotsFull and insufficientGems are set by refreshEquipInfo for the current item and decide
    * which notice tickEquipList raises instead of rolling; each of the four notice flags below
    * blocks other input in state 4 until 8192.
    */
   public static boolean slotsFull;
   public static boolean insufficientGems;
   public static boolean forgeSucceeded;
   public static boolean slotsFullNotice;
   public static boolean gemsShortNotice;
   public static boolean forgeFailedNotice;
   /**
    * tabIndex is the inventory tab from 0 to 3, wrapping; tab t loads list 4 + t, and tab 1 sells
    * through sellEquipment while the others use sellItems.
    */
   public static int tabIndex;
   /**
    * choice is the highlighted party member in state 10, drawn as element choice + 3 of group 10.
    */
   public static byte choice;
   /**
    * Five differences, for hero stats 1, 3, 4, 5 and 6 in that order, between a candidate item and
    * the item equipped in its slot; loadStatDelta writes them and paintStatPanel adds them to the
    * hero's current values.
    */
   public static short[] statDelta;
   private static final String[] equipmentKinds;
   /**
    * slotHistory is a stack of visited state numbers with historyTop as its top index, -1 when
    * empty; selectItem rewinds to an existing entry instead of pushing a duplicate, so each state
    * appears in it at most once.
    */
   private static int[] slotHistory;
   private static int historyTop;
   /**
    * menuCursor runs from 0 to 5 on the main menu: values 0 to 4 open states 1 to 5 and 5 opens
    * state 7.
    */
   public static int menuCursor;
   /**
    * viewingDetail switches state 2 between the three equipment slots and the candidate list for
    * one slot.
    */
   private static boolean viewingDetail;
   public static String levelTooLowMsg;
   public static String forgeSuccessMsg;
   public static String slotsFullMsg;
   public static String gemsShortMsg;
   public static String forgeFailedMsg;
   private static boolean actionMenuOpen;
   private static boolean quantityOpen;
   private static int quantity;
   private static String sellLabel;
   private static String cannotSellMsg;
   /**
    * confirmPending is set only for an item whose extra value parses to 5 while
    * GameState.stateValues[10] is zero; it holds the action until 20480 uses the item or 8192
    * cancels.
    */
   private static boolean confirmPending;
   private static String returnScrollPrompt;
   private static String skillUpgradedMsg;
   private static String noSkillPointsMsg;
   private static String skillMaxMsg;
   public static Sprite cursorSprite;
   private static final String[] settingsItems;
   private static boolean settingsSubOpen;
   private static String returnMenuPrompt;
   /**
    * mode is written through setMode and read only by beginCraft, where 1 selects list 8 and any
    * other value selects list 9.
    */
   private static byte mode;
   /**
    * chosenAction 0 buys into the bag with addToBag and 1 with addItem; it also chooses list 8 or
    * 9 for the shop and element chosenAction + 6 for its highlight.
    */
   private static int chosenAction;
   private static boolean craftingActive;
   /**
    * craftCount is the purchase quantity: it starts at 1 when the quantity dialog opens, key 4
    * can't take it below 1, key 8 has no upper limit, and cancelling resets it to 0.
    */
   private static int craftCount;
   private static boolean craftDone;
   private static boolean craftNoGold;
   private static String buySuccessMsg;
   private static String notEnoughMoneyMsg;
   private static boolean exchangeDone;
   private static boolean exchangeFailed;
   private static String exchangeSuccessMsg;
   private static String exchangeFailedMsg;
   /**
    * upgradeCosts gives the gold paid per exchange, indexed by the absolute row (top + row) of the
    * exchange list, one entry for each of its first ten rows.
    */
   private static final short[] upgradeCosts;
   /**
    * selectedItemId is the bag key of the material for the selected exchange row;
    * paintExchangePanel recomputes it each frame, and tickEnhance uses the value from the last
    * painted frame.
    */
   private static int selectedItemId;
   /**
    * phase is the list model shared by every list panel: load(n, ...) fills it with list n, update
    * handles list input and returns a flag, and cursor, top, getSelected and getSelectedIndex
    * drive the drawing.
    */
   public static CapacityPolicy phase;

   /**
    * open stops all sound when sound is on; close restarts track 0 under the same check, so a
    * sound flag toggled in settings takes effect when the screen closes.
    */
   public static final void open() {
      if (SoundPlayer.soundEnabled) {
         SoundPlayer.stopAll();
      }

   }

   /**
    * setMode stores the value beginCraft checks, so it has to be called before state 11 is entered
    * for the shop to open on the intended list.
    */
   public static final void setMode(byte value) {
      mode = value;
   }

   /**
    * selectItem is how this class changes state: it rewinds or pushes the history, then runs
    * enterState, so entry work such as loading a list runs again even on a return. Example:
    * history [0, 2] plus selectItem(4) gives [0, 2, 4]; selectItem(0) from there truncates to [0]
    * and rebinds playerData.
    */
   public static final void selectItem(int tab) {
      // gameScreen is refreshed from GameScreen.instance.content on each state change.
      gameScreen = GameScreen.instance.content;
      int index = 0;

      // Jump back to an existing history entry for this tab, otherwise push a new one.
      int found;
      while(true) {
         if (index <= historyTop) {
            if (slotHistory[index] != tab) {
               ++index;
               continue;
            }

            // Setting historyTop to the matching index drops every entry above it.
            historyTop = index;
            selectedTab = slotHistory[historyTop];
            found = historyTop > 0 ? 1 : 1;
            break;
         }

         found = 0;
         break;
      }

      if (found == 0) {
         selectedTab = tab;
         ++historyTop;
         slotHistory[historyTop] = selectedTab;
      }

      enterState(selectedTab);
   }

   /**
    * Centres the shared selectionSprite on an element of a group in screen space, by subtracting
    * Layout.originX and originY, and plays the given animation; an animation of -1 skips every
    * step, positioning included.
    */
   public static final void showSelector(int group, int element, int animation) {
      if (animation != -1) {
         short[] rect = Layout.getRect(group, element);
         int x = rect[0] + rect[2] / 2 - Layout.originX;
         short top = rect[1];
         int y = rect[3] / 2 + top - Layout.originY;
         short spriteId = SpriteAssets.selectorId;
         // The sprite is built once, on first use, and afterwards only moved; the animation sheet
         // is loaded at that time too.
         if (selectionSprite == null) {
            selectionSprite = new Sprite(SpriteAssets.sprites[spriteId], x, y, animation);
            Animations.load(SpriteAssets.sheet);
         }

         selectionSprite.x = x;
         selectionSprite.y = y;
         selectionSprite.playAction(animation);
      }

   }

   /**
    * Fills the 240 by 320 screen with one colour, then paints the state on top of the history;
    * after selectItem this is the same state update ticks.
    */
   public static final void draw(Graphics g) {
      Animations.load(SpriteAssets.sheet);
      g.setClip(0, 0, 240, 320);
      Utils.fillQuad(g, 0, 0, 240, 320, 1610612736);
      g.setFont(ScreenMetrics.defaultFont);
      paintState(g, slotHistory[historyTop]);
   }

   /**
    * Draws each element of a layout group in index order; each panel calls this first and then
    * adds its texts, highlights and dialogs on top.
    */
   public static final void paintRow(Graphics g, int group) {
      for(int element = 0; element < Layout.elements[group].length; ++element) {
         Layout.drawElement(g, group, element);
      }

   }

   /**
    * Draws the shared cursorSprite at the centre of an element, with animation 9 when
    * playerData.animId is 0 and 10 otherwise; unlike showSelector it draws the sprite itself.
    */
   private static void paintSelector(Graphics g, int group, int element) {
      int animation;
      if (playerData.animId == 0) {
         animation = 9;
      } else {
         animation = 10;
      }

      short[] rect = Layout.getRect(group, element);
      int x = rect[0] + (rect[2] >> 1) - Layout.originX;
      short top = rect[1];
      int y = (rect[3] >> 1) + top - Layout.originY;
      short spriteId = SpriteAssets.cursorId;
      Animations.load(SpriteAssets.sheet);
      if (cursorSprite == null) {
         cursorSprite = new Sprite(SpriteAssets.sprites[spriteId], x, y, animation);
      }

      cursorSprite.x = x;
      cursorSprite.y = y;
      cursorSprite.playAction(animation);
      cursorSprite.draw(g);
   }

   /**
    * Draws a scrollbar thumb: nothing when all items fit; otherwise the thumb is visible * height
    * / total tall and its top moves down the track as position goes from 0 to total - 1. Example:
    * total 10, visible 4 and height 100 give a 40-pixel thumb, placed 60 * 9 / 9 = 60 pixels down
    * at position 9.
    */
   public static final void paintBar(Graphics g, int group, int element, int total, int visible, int position, int color) {
      if (total <= visible) {
         return;
      }

      short[] rect = Layout.getRect(group, element);
      int x = rect[0] - Layout.originX;
      int y = rect[1] - Layout.originY;
      short width = rect[2];
      short height = rect[3];
      int barHeight;
      if (total <= visible) {
         barHeight = height;
      } else {
         barHeight = visible * height / total;
         y = (height - barHeight) * position / (total - 1) + y;
      }

      // The clip is left narrowed to the thumb after return; paintEnhance resets it to the full
      // screen before its own fills.
      g.setClip(x, y, width, barHeight);
      g.setColor(color);
      g.fillRect(x, y, width, barHeight);
   }

   /**
    * With null, all five deltas are zeroed. Otherwise each delta is the item's stat minus the
    * matching stat of the item equipped in the same slot, or the item's own stat when nothing is
    * equipped there. Example: stats[1] of 30 against an equipped 20 gives statDelta[0] = 10.
    */
   public static final void loadStatDelta(Item item) {
      if (item == null) {
         for(int i = 0; i < statDelta.length; ++i) {
            statDelta[i] = 0;
         }
      } else {
         short[] stats = item.getStatDeltas();
         short[] equippedStats = null;
         int slot = -1;
         // Only categories 0, 1 and 4 map to an equipment slot in playerData.stats (20, 21 and 24);
         // tickEquip records the same slots as levelRequirement.
         switch(item.getCategory()) {
         case 0:
            slot = 20;
            break;
         case 1:
            slot = 21;
            break;
         case 4:
            slot = 24;
         }

         // A non-negative value in playerData.stats[slot] is an inventory key, looked up as its
         // decimal string.
         if (playerData.stats[slot] >= 0) {
            Item equipped = (Item)playerData.inventory.get(String.valueOf(playerData.stats[slot]));
            if (equipped != null) {
               equippedStats = equipped.getStatDeltas();
            } else {
               System.out.println("------------------当前武器为空");
            }
         }

         // The five deltas read item stat indices 1, 3, 4, 5 and 6, the same indices
         // paintStatPanel maps delta positions 0 to 4 back to.
         statDelta[0] = (short)(stats[1] - (equippedStats != null ? equippedStats[1] : 0));
         statDelta[1] = (short)(stats[3] - (equippedStats != null ? equippedStats[3] : 0));
         statDelta[2] = (short)(stats[4] - (equippedStats != null ? equippedStats[4] : 0));
         statDelta[3] = (short)(stats[5] - (equippedStats != null ? equippedStats[5] : 0));
         statDelta[4] = (short)(stats[6] - (equippedStats != null ? equippedStats[6] : 0));
      }
   }

   /**
    * Dropping cursorSprite makes the next paintSelector build it again.
    */
   public static final void close() {
      cursorSprite = null;
      if (SoundPlayer.soundEnabled) {
         SoundPlayer.playTrack(0, -1);
      }

   }

   /**
    * Runs the one-time setup of a state; states 1, 7 and 10 have none and start with whatever
    * their fields already hold.
    */
   private static void enterState(int state) {
      switch(state) {
      case 0:
         bindPlayerData();
         break;
      case 2:
         openMain();
         break;
      case 3:
         openHome();
         break;
      case 4:
         openEquipList();
         break;
      case 5:
         openGuide();
         break;
      case 6:
         loadRecipes();
         break;
      case 11:
         beginCraft();
         break;
      case 13:
         openSubMenu();
      }

   }

   /**
    * Draws the shop for state 11: the highlighted action tab, playerData.experience (the amount
    * tickCraft compares prices against), and one page of rows with name, icon and unit price from
    * getPrice(false).
    */
   public static final void paintUpgradePanel(Graphics g) {
      paintRow(g, 11);
      Layout.drawHighlight(g, 11, chosenAction + 6, new short[]{0, 0});
      Layout.drawElement(g, 11, 10);
      Layout.drawElement(g, 11, 12);
      Layout.drawText(g, playerData.experience + "", 11, 20, 17, 14089984, -1, 20);
      int visible = Math.min(phase.getPageSize(), phase.getSize());
      Layout.drawHighlight(g, 11, phase.cursor + 15, new short[]{0, 0});

      for(int row = 0; row < visible; ++row) {
         Item item = phase.getItem(phase.top + row);
         // Name and icon elements are interleaved two per row (23, 25, ... and 22, 24, ...), while
         // price elements start at 32 with one per row.
         Layout.drawText(g, item.getName(), 11, row * 2 + 23, 0, 14089984, -1, 29);
         showSelector(11, row * 2 + 22, item.getIcon());
         GameCanvas.drawSprite(g, selectionSprite);
         Layout.drawText(g, item.getPrice(false) + "", 11, row + 32, 0, 14089984, -1, 32);
      }

      if (phase.getSize() > 0) {
         paintBar(g, 11, 21, phase.getSize(), phase.getPageSize(), phase.getSelectedIndex(), 16711680);
      }

      if (phase.getSelected() != null) {
         Layout.drawText(g, phase.getSelected().getDescription(), 11, 14, 17, 14089984, -1, phase.getSelectedIndex());
      }

      // The quantity dialog shows unit price times craftCount as the total; for example, a price
      // of 120 and a count of 3 show 360.
      if (craftingActive) {
         paintRow(g, 12);
         Layout.drawText(g, "购买", 12, 5, 17, 240895, -1, 5);
         Layout.drawText(g, phase.getSelected().getName(), 12, 7, 17, 14089984, -1, 7);
         Layout.drawText(g, craftCount + "", 12, 4, 17, 14089984, -1, 4);
         Layout.drawText(g, phase.getSelected().getPrice(false) * craftCount + "", 12, 6, 17, 14089984, -1, 6);
      }

      // The success dialog takes precedence over the shortage dialog when both flags are set.
      if (craftDone) {
         Utils.drawDialogBox(g, buySuccessMsg, null, "返回", 14089984, 0);
      } else if (craftNoGold) {
         Utils.drawDialogBox(g, notEnoughMoneyMsg, null, "返回", 14089984, 0);
      }

   }

   /**
    * State numbers shared with tickState: 0 main menu, 1 stats, 2 equipment, 3 items, 4 forging, 5
    * skills, 6 quests, 7 settings, 10 party, 11 shop, 13 exchange.
    */
   private static void paintState(Graphics g, int state) {
      switch(state) {
      case 0:
         paintReturnConfirm(g);
         break;
      case 1:
         paintStats(g);
         break;
      case 2:
         paintStatPanel(g);
         break;
      case 3:
         paintSellPanel(g);
         break;
      case 4:
         paintEquipDetail(g);
         break;
      case 5:
         paintEnhance(g);
         break;
      case 6:
         paintRecipeList(g);
         break;
      case 7:
         paintSettings(g);
         break;
      case 10:
         paintCharacters(g);
         break;
      case 11:
         paintUpgradePanel(g);
         break;
      case 13:
         paintExchangePanel(g);
      }

   }

   /**
    * update ticks selectedTab, not the top of the history; selectItem keeps the two equal.
    */
   public static final void update() {
      tickState(selectedTab);
   }

   private static void tickState(int state) {
      switch(state) {
      case 0:
         tickMenu();
         break;
      case 1:
         tickBack();
         break;
      case 2:
         tickEquip();
         break;
      case 3:
         tickHome();
         break;
      case 4:
         tickEquipList();
         break;
      case 5:
         tickUpgrade();
         break;
      case 6:
         tickRecipes();
         break;
      case 7:
         tickSettings();
         break;
      case 10:
         tickSound();
         break;
      case 11:
         tickCraft();
         break;
      case 13:
         tickEnhance();
      }

      // Any key press resets Layout.textScroll to 0 after the state's tick.
      if (Input.anyPressed()) {
         Layout.textScroll = 0;
      }

   }

   /**
    * Draws state 13: each row offers ten of a material for upgradeCosts[top + row] gold, and below
    * the list it shows how many of the selected material the hero holds and the hero's experience.
    */
   public static final void paintExchangePanel(Graphics g) {
      paintRow(g, 13);
      Layout.drawHighlight(g, 13, phase.cursor + 9, new short[]{0, 0});
      // Besides the highlight, element cursor + 40 is drawn for the selected row.
      Layout.drawElement(g, 13, phase.cursor + 40);
      int visible = Math.min(phase.getPageSize(), phase.getSize());

      for(int row = 0; row < visible; ++row) {
         Item item = phase.getItem(phase.top + row);
         Layout.drawText(g, item.getName() + "x10", 13, row + 24, 0, 14089984, -1, -1);
         Layout.drawText(g, upgradeCosts[phase.top + row] + "", 13, row + 31, 0, 14089984, -1, -1);
         showSelector(13, row + 17, item.getIcon());
         GameCanvas.drawSprite(g, selectionSprite);
      }

      // Materials are kept in the bag under their id with the 0x1000 flag set.
      selectedItemId = (short)(phase.getSelected().data[1] | 0x1000);
      Item material = (Item)GameCanvas.hero.bag.get(String.valueOf(selectedItemId));
      short count;
      if (material != null) {
         count = material.getCount();
      } else {
         count = 0;
      }

      Layout.drawText(g, count + "", 13, 39, 0, 14089984, -1, -1);
      Layout.drawText(g, GameCanvas.hero.experience + "", 13, 38, 0, 14089984, -1, -1);
      if (phase.getSize() > 0) {
         paintBar(g, 13, 6, phase.getSize(), phase.getPageSize(), phase.getSelectedIndex(), 16711680);
      }

      if (exchangeDone) {
         Utils.drawDialogBox(g, exchangeSuccessMsg, null, "返回", 14089984, 0);
      } else if (exchangeFailed) {
         Utils.drawDialogBox(g, exchangeFailedMsg, null, "返回", 14089984, 0);
      }

   }

   /**
    * Rebuilds the forge texts for equipList[equipIndex] and sets slotsFull and insufficientGems,
    * which tickEquipList reads on the next confirm; it has to run again whenever equipIndex
    * changes or a forge attempt takes gems.
    */
   public static final void refreshEquipInfo() {
      if (equipList != null) {
         Layout.scrollIndex = -1;
         Item item = equipList[equipIndex];
         equipName = item.getName();
         if (item.isSocketFull()) {
            equipStatus = "装备插槽已满！";
            equipEffect = " ";
            slotsFull = true;
         } else {
            // level is the socket level the next forge would reach; it indexes the success-rate
            // table and is passed to getGemCost. Example: getSocketLevel() of 2 gives level 3,
            // shown as 85%.
            int level = item.getSocketLevel() + 1;
            short type = item.getCategory();
            String gemName;
            // Category 0 uses red amber, 1 blue agate, and any other category obsidian, in step
            // with the attack, defence and critical previews below.
            if (type == 0) {
               gemName = "红琥珀";
            } else if (type == 1) {
               gemName = "蓝玛瑙";
            } else {
               gemName = "黑曜石";
            }

            int gemCost = item.getGemCost(level);
            int gemsOwned = GameCanvas.hero.countGems(item);
            if (gemCost > gemsOwned) {
               insufficientGems = true;
            } else {
               insufficientGems = false;
            }

            // The displayed rate comes from this inline eleven-entry table, indexed 0 to 10 by
            // level, while the roll in tickEquipList uses item.getSuccessRate(level). The socket
            // count shown is getSocketLevel() - 1 out of data[5] - 1.
            equipStatus = "有" + gemName + gemsOwned + "&" + "已镶嵌宝石" + (item.getSocketLevel() - 1) + "/" + (item.data[5] - 1) + "&成功率：" + new int[]{100, 100, 90, 85, 80, 75, 65, 60, 50, 40, 30}[level] + "%";
            // computeBonus at the next socket level gives the preview: bonus[4] for category 0,
            // bonus[5] for 1, and bonus[6] as a percent otherwise.
            short[] bonus = item.computeBonus((short)(item.getSocketLevel() + 1));
            short attack = bonus[4];
            short defense = bonus[5];
            short critical = bonus[6];
            if (type == 0) {
               equipEffect = "攻击 + " + attack;
            } else if (type == 1) {
               equipEffect = "防御 + " + defense;
            } else {
               equipEffect = "暴击 + " + critical + "%";
            }

            slotsFull = false;
         }
      }

   }

   /**
    * Draws the state 0 main menu: menu elements start at 2, so menuCursor 0 to 5 maps to elements
    * 2 to 7, and a soft-key strip is drawn along the bottom.
    */
   private static void paintReturnConfirm(Graphics g) {
      paintRow(g, 0);
      Layout.drawHighlight(g, 0, menuCursor + 2, new short[]{0, 0});
      Utils.fillQuad(g, 0, 320 - ScreenMetrics.softKeyHeight, 240, ScreenMetrics.softKeyHeight, -1862270976);
      GameCanvas.drawSoftKeys(g, "确定", ScreenMetrics.softKeys[1], 16764672, 0);
   }

   public static final byte getMode() {
      return mode;
   }

   /**
    * Shows hero stats for state 1; element 18 shows stats[35] as a percentage of stats[11], so 30
    * of 120 shows 25%.
    */
   private static void paintStats(Graphics g) {
      paintRow(g, 1);
      Layout.drawText(g, GameCanvas.hero.stats[5] + "", 1, 14, 0, 14089984, -1, 14);
      Layout.drawText(g, GameCanvas.hero.stats[4] + "", 1, 15, 0, 14089984, -1, 15);
      Layout.drawText(g, GameCanvas.hero.stats[6] + "%", 1, 20, 0, 14089984, -1, 20);
      Layout.drawText(g, GameCanvas.hero.stats[2] + "/" + GameCanvas.hero.stats[3], 1, 16, 0, 14089984, -1, 16);
      Layout.drawText(g, GameCanvas.hero.stats[0] + "/" + GameCanvas.hero.stats[1], 1, 17, 0, 14089984, -1, 17);
      Layout.drawText(g, GameCanvas.hero.stats[35] * 100 / GameCanvas.hero.stats[11] + "%", 1, 18, 0, 14089984, -1, 18);
      Layout.drawText(g, GameCanvas.hero.stats[19] + "", 1, 19, 0, 14089984, -1, -1);
      Layout.drawText(g, GameCanvas.hero.experience + "", 1, 13, 0, 14089984, -1, -1);
      paintSelector(g, 14, 1);
   }

   /**
    * Entry for state 11. Mode 1 opens action 0 (list 8, bought with addToBag), and any other mode
    * opens action 1 (list 9, bought with addEquipment). All dialog flags are cleared, so a
    * reopened screen starts at the list.
    */
   public static final void beginCraft() {
      craftNoGold = false;
      craftDone = false;
      craftCount = 0;
      craftingActive = false;
      chosenAction = mode == 1 ? 0 : 1;
      phase.load(chosenAction == 0 ? 8 : 9, true);
   }

   /**
    * Draws up to four quest names from recipeScroll, then the description and reward of the
    * selected row; the index check also covers an empty list, where 0 < 0 fails.
    */
   private static void paintRecipeList(Graphics g) {
      paintRow(g, 6);
      if (recipeRows.length > 0) {
         Layout.drawHighlight(g, 6, rowOffset + 10, null);
      }

      int visible = Math.min(4, recipeRows.length);
      if (recipeRows.length > 0) {
         paintBar(g, 6, 9, recipeRows.length, 4, recipeScroll, 16711680);
      }

      for(int row = 0; row < visible; ++row) {
         short[] rect = Layout.getRect(6, row + 14);
         Region region = new Region(rect[0] - Layout.originX, rect[1] - Layout.originY, rect[2], rect[3]);
         Layout.drawTextIn(g, recipeRows[recipeScroll + row][0], region, 14089984, -1, row + recipeScroll);
      }

      if (rowOffset + recipeScroll < recipeRows.length) {
         Layout.drawText(g, recipeRows[rowOffset + recipeScroll][1], 6, 8, Layout.getAnchor(6, 8), 14089984, -1, rowOffset + recipeScroll);
      }

      if (rowOffset + recipeScroll < recipeRows.length) {
         short[] rect = Layout.getRect(6, 18);
         Region region = new Region(rect[0] - Layout.originX, rect[1] - Layout.originY, rect[2], rect[3]);
         Layout.drawTextIn(g, recipeRows[rowOffset + recipeScroll][2], region, 14089984, -1, rowOffset + recipeScroll);
      }

   }

   /**
    * clearNavigation and exitPanel both clear phase, and callers use them before leaving through
    * GameCanvas.mapKeyCode.
    */
   public static final void clearNavigation() {
      phase.clear();
   }

   /**
    * Draws state 2: the five stat values shifted by statDelta, each with an up or down mark, then
    * either the three slots with their equipped items or, in detail view, the candidates for one
    * slot.
    */
   private static void paintStatPanel(Graphics g) {
      paintRow(g, 2);

      for(int i = 0; i < statDelta.length; ++i) {
         int statIndex = 0;
         switch(i) {
         case 0:
            statIndex = 1;
            break;
         case 1:
            statIndex = 3;
            break;
         case 2:
            statIndex = 4;
            break;
         case 3:
            statIndex = 5;
            break;
         case 4:
            statIndex = 6;
         }

         String arrow;
         int color;
         // Raised and lowered values each get their own mark and colour; unchanged ones get a
         // blank mark and the default text colour.
         if (statDelta[i] > 0) {
            arrow = "升";
            color = 65280;
         } else if (statDelta[i] < 0) {
            arrow = "降";
            color = 16711680;
         } else {
            arrow = " ";
            color = 14089984;
         }

         // The fifth stat is shown as a percent in its own elements 34 and 35; the others use 12 -
         // i and 32 - i, so delta 0 goes to element 12 and delta 3 to element 9.
         if (i == 4) {
            Layout.drawText(g, GameCanvas.hero.stats[statIndex] + statDelta[i] + "%", 2, 34, 0, color, -1, 12 - i);
            Layout.drawText(g, arrow, 2, 35, 0, color, -1, 32 - i);
         } else {
            Layout.drawText(g, GameCanvas.hero.stats[statIndex] + statDelta[i] + "", 2, 12 - i, 0, color, -1, 12 - i);
            Layout.drawText(g, arrow, 2, 32 - i, 0, color, -1, 32 - i);
         }
      }

      if (viewingDetail) {
         int visible = Math.min(phase.getPageSize(), phase.getSize());
         Layout.drawHighlight(g, 2, phase.cursor + 15, null);

         for(int row = 0; row < visible; ++row) {
            // Absolute row 0 of a candidate list is drawn as a return entry instead of an item,
            // and tickEquip treats index 0 the same way.
            if (phase.top + row != 0) {
               Item item = phase.getItem(phase.top + row);
               Layout.drawText(g, "装备" + item.getName(), 2, row + 15, 0, 14089984, -1, 15);
            } else {
               if (levelRequirement < 0) {
               }

               Layout.drawText(g, "返回", 2, 15, 0, 14089984, -1, 15);
            }
         }
      } else {
         Layout.drawHighlight(g, 2, phase.cursor + 15, null);

         // Every page row reads equipmentKinds[top + row], so list 0's page has to stay within the
         // three names; a null item is shown as not equipped.
         for(int row = 0; row < phase.getPageSize(); ++row) {
            Layout.drawText(g, equipmentKinds[phase.top + row], 2, row * 3 + 18, 0, 14089984, -1, 18);
            Item item = phase.getItem(phase.top + row);
            if (item != null) {
               Layout.drawText(g, item.getName(), 2, row * 3 + 20, 0, 14089984, -1, 20);
               showSelector(2, row * 3 + 19, item.getIcon());
               GameCanvas.drawSprite(g, selectionSprite);
            } else {
               Layout.drawText(g, "未装备", 2, row * 3 + 20, 0, 14089984, -1, 20);
            }
         }
      }

      if (phase.getSize() > 0) {
         paintBar(g, 2, 27, phase.getSize(), phase.getPageSize(), phase.getSelectedIndex(), 16711680);
      }

      if (phase.getSelected() != null) {
         Layout.drawText(g, phase.getSelected().getDescription(), 2, 14, 17, 14089984, -1, phase.getSelectedIndex() + 15);
      }

      if (showBackButton) {
         Utils.drawDialogBox(g, levelTooLowMsg, null, "返回", 14089984, 0);
      }

   }

   /**
    * Handles state 11 in four layers, checked in order: success notice, shortage notice, quantity
    * dialog, then the list. Example: a unit price of 120 and count 3 cost 360; with experience at
    * 300, craftNoGold is set and craftingActive stays true, so the quantity dialog returns once
    * the notice closes.
    */
   public static final void tickCraft() {
      if (craftDone) {
         if (Input.isPressed(8192)) {
            craftDone = false;
         }
      } else if (craftNoGold) {
         // The shortage notice closes on 8192 only when 20480 is not also reported in the same
         // tick.
         if (!Input.isPressed(20480) && Input.isPressed(8192)) {
            craftNoGold = false;
         }
      } else if (craftingActive) {
         if (Input.isPressed(4) && craftCount > 1) {
            --craftCount;
         }

         if (Input.isPressed(8)) {
            ++craftCount;
         }

         // The cost is checked against playerData.experience, and the same amount is taken through
         // addGold(-cost).
         int cost = phase.getSelected().getPrice(false) * craftCount;
         if (Input.isPressed(20480)) {
            if (cost > playerData.experience) {
               craftNoGold = true;
               return;
            }

            // Each purchase creates craftCount separate items from the selected row's data[0] and
            // data[1].
            craftingActive = false;
            craftDone = true;
            playerData.addGold(-cost);
            switch(chosenAction) {
            case 0:
               for(int i = 0; i < craftCount; ++i) {
                  playerData.addToBag(Item.create(phase.getSelected().data[0], phase.getSelected().data[1]));
               }
               break;
            case 1:
               for(int i = 0; i < craftCount; ++i) {
                  playerData.addItem(Item.create(phase.getSelected().data[0], phase.getSelected().data[1]));
               }
               break;
            default:
               break;
            }
         }

         if (Input.isPressed(8192)) {
            craftingActive = false;
            craftCount = 0;
         }
      } else {
         // Keys 4 and 8 swap between the two actions and reload the list, and list movement is
         // skipped in that tick.
         if (!Input.isPressed(4) && !Input.isPressed(8)) {
            phase.update();
         } else {
            chosenAction = chosenAction == 0 ? 1 : 0;
            phase.load(chosenAction == 0 ? 8 : 9, true);
         }

         // Leaving returns to scene 16 when that was the last scene, and to 4 otherwise.
         if (Input.isPressed(8192) || Input.isPressed(16)) {
            if (GameCanvas.lastSceneId == 16) {
               clearNavigation();
               GameCanvas.mapKeyCode(GameCanvas.lastSceneId);
            } else {
               clearNavigation();
               GameCanvas.mapKeyCode(4);
            }
         }

         // 20480 opens the quantity dialog with a count of 1.
         if (Input.isPressed(20480)) {
            craftCount = 1;
            craftingActive = true;
         }
      }

   }

   /**
    * Draws state 4 only when a forgeable list exists: the item icon and name, the wrapped status
    * text and the effect preview, then any notice dialogs that are raised.
    */
   private static void paintEquipDetail(Graphics g) {
      if (equipList != null) {
         paintRow(g, 4);
         if (equipList != null) {
            Animations.load(SpriteAssets.sheet);
            showSelector(4, 10, equipList[equipIndex].getIcon());
            GameCanvas.drawSprite(g, selectionSprite);
            Layout.drawText(g, equipName, 4, 9, 17, 14089984, -1, 9);
            short[] rect = Layout.getRect(4, 12);
            TextRenderer.drawWrappedText(g, equipStatus, 0, rect[0] - Layout.originX, rect[1] - Layout.originY, rect[2], rect[3], 17, 14089984, -1);
            Layout.drawText(g, equipEffect, 4, 11, 17, 14089984, -1, 11);
            if (forgeSucceeded) {
               Utils.drawDialogBox(g, forgeSuccessMsg, null, "返回", 14089984, 0);
            }

            if (gemsShortNotice) {
               Utils.drawDialogBox(g, gemsShortMsg, null, "返回", 14089984, 0);
            }

            if (slotsFullNotice) {
               Utils.drawDialogBox(g, slotsFullMsg, null, "返回", 14089984, 0);
            }

            if (forgeFailedNotice) {
               Utils.drawDialogBox(g, forgeFailedMsg, null, "返回", 14089984, 0);
            }
         }
      }

   }

   /**
    * Entry for state 13; it loads list 12, the list the exchange panel and tickEnhance work on.
    */
   public static final void openSubMenu() {
      phase.load(12, true);
   }

   /**
    * Draws state 3; a null item among the visible rows ends the method at once, so the
    * description, bar and dialogs are not drawn for that frame.
    */
   private static void paintSellPanel(Graphics g) {
      // Draw the active tab with its selected look, then restore the defaults.
      int tabElement = tabIndex + 5;
      Layout.setFrameOverride(3, tabElement, Layout.getSelectedFrame(3, tabElement));
      Layout.setActionOverride(3, tabElement, Layout.getSelectedAction(3, tabElement));
      paintRow(g, 3);
      Layout.setFrameOverride(3, tabElement, (short)-1);
      Layout.setActionOverride(3, tabElement, (short)-1);
      int visible = Math.min(phase.getSize(), phase.getPageSize());
      Layout.drawHighlight(g, 3, phase.cursor + 19, null);

      for(int row = 0; row < visible; ++row) {
         Item item = phase.getItem(phase.top + row);
         if (item == null) {
            return;
         }

         Layout.drawText(g, item.getName(), 3, row * 3 + 24, 0, 14089984, -1, 24);
         Layout.drawText(g, item.getCount() + "", 3, row * 3 + 25, 0, 14089984, -1, 25);
         showSelector(3, row * 3 + 23, item.getIcon());
         GameCanvas.drawSprite(g, selectionSprite);
      }

      if (phase.getSelected() != null) {
         Layout.drawText(g, phase.getSelected().getDescription(), 3, 18, 17, 14089984, -1, phase.getSelectedIndex());
      }

      if (phase.getSize() > 0) {
         paintBar(g, 3, 36, phase.getSize(), phase.getPageSize(), phase.getSelectedIndex(), 16711680);
      }

      // The action menu uses the same override pattern on group 9 for the chosen option; the
      // quantity dialog instead shows quantity times getPrice(true), the same price tickHome
      // credits.
      if (actionMenuOpen) {
         Layout.setFrameOverride(9, confirmIndex + 2, Layout.getSelectedFrame(9, confirmIndex + 2));
         Layout.setActionOverride(9, confirmIndex + 2, Layout.getSelectedAction(9, confirmIndex + 2));
         paintRow(g, 9);
         Layout.setFrameOverride(9, confirmIndex + 2, (short)-1);
         Layout.setActionOverride(9, confirmIndex + 2, (short)-1);
      } else if (quantityOpen) {
         paintRow(g, 12);
         Layout.drawText(g, sellLabel, 12, 5, 17, 240895, -1, 5);
         Layout.drawText(g, phase.getSelected().getName(), 12, 7, 17, 14089984, -1, 7);
         Layout.drawText(g, quantity + "", 12, 4, 17, 14089984, -1, 4);
         Layout.drawText(g, quantity * phase.getSelected().getPrice(true) + "", 12, 6, 17, 14089984, -1, 6);
      }

      // Only one notice is drawn, and the cannot-sell message takes precedence over the confirm
      // prompt.
      if (cannotSellShown) {
         Utils.drawDialogBox(g, cannotSellMsg, null, "返回", 14089984, 0);
      } else if (confirmPending) {
         Utils.drawDialogBox(g, returnScrollPrompt, "确定", "取消", 14089984, 0);
      }

   }

   public static final void exitPanel() {
      phase.clear();
   }

   /**
    * Draws state 5: the remaining points in playerData.stats[36] and, for each skill, a bar filled
    * to points / max of its width with the text "points/max". Example: a width of 80 with 3 of 5
    * points fills 48 pixels.
    */
   private static void paintEnhance(Graphics g) {
      paintRow(g, 5);
      Layout.drawText(g, playerData.stats[36] + "", 5, 13, 17, 14089984, -1, 13);
      Layout.drawHighlight(g, 5, phase.cursor + 6, new short[]{0, 0});

      // This loop runs over the whole list size, not one page.
      for(int row = 0; row < phase.getSize(); ++row) {
         short[] rect = Layout.getRect(5, row + 9);
         Region region = new Region(rect[0] - Layout.originX, rect[1] - Layout.originY, rect[2], rect[3]);
         short maxPoints = SkillData.table[phase.getItem(phase.top + row).getSkillId()][6];
         short points = phase.getItem(phase.top + row).data[4];
         if (maxPoints > 0) {
            int fillWidth = rect[2] * points / maxPoints;
            // Skills with a max of 0 get no bar, which also keeps the width calculation from
            // dividing by zero.
            g.setClip(0, 0, 240, 320);
            g.setColor(16763648);
            g.fillRoundRect(rect[0] - Layout.originX, rect[1] - Layout.originY + 1, fillWidth, rect[3] - 2, 3, 3);
         }

         Layout.drawTextIn(g, phase.getItem(phase.top + row).getName() + " " + points + "/" + maxPoints, region, 14089984, -1, row == phase.cursor ? 0 : 1);
      }

      paintSelector(g, 14, 1);
      // Dialog precedence is the upgrade notice, then no points, then max level.
      Layout.drawText(g, phase.getSelected().getDescription(), 5, 4, 17, 14089984, -1, phase.getSelectedIndex());
      if (skillUpgraded) {
         Utils.drawDialogBox(g, skillUpgradedMsg, null, "返回", 14089984, 0);
      } else if (outOfStones) {
         Utils.drawDialogBox(g, noSkillPointsMsg, null, "返回", 14089984, 0);
      } else if (needsRepair) {
         Utils.drawDialogBox(g, skillMaxMsg, null, "返回", 14089984, 0);
      }

   }

   /**
    * Handles state 13: 20480 trades ten of the selected material for upgradeCosts[cursor + top]
    * gold. Example: a stack of 12 drops to 2, and a stack of exactly 10 drops to 0 and is removed
    * from the bag; fewer than ten, or no stack at all, raises the failure notice.
    */
   public static final void tickEnhance() {
      // While a result notice is up, only 8192 is read, and it clears both flags.
      if (!exchangeDone && !exchangeFailed) {
         if (Input.isPressed(8192)) {
            exitPanel();
            GameCanvas.mapKeyCode(GameCanvas.lastSceneId);
         }

         if (Input.isPressed(20480)) {
            Item material = (Item)GameCanvas.hero.bag.get(String.valueOf(selectedItemId));
            if (material == null) {
               exchangeFailed = true;
               return;
            }

            if (material.getCount() >= 10) {
               material.data[2] -= 10;
               GameCanvas.hero.addGold(upgradeCosts[phase.cursor + phase.top]);
               if (material.getCount() <= 0) {
                  GameCanvas.hero.bag.remove(String.valueOf(selectedItemId));
               }

               exchangeDone = true;
            } else {
               exchangeFailed = true;
            }
         }

         // phase.update also runs in the tick that confirmed, after the trade.
         phase.update();
      } else if (Input.isPressed(8192)) {
         exchangeDone = false;
         exchangeFailed = false;
      }

   }

   /**
    * Draws either the return-to-menu prompt at 120, 160 or the three settings with the on or off
    * text for SoundPlayer.soundEnabled.
    */
   private static void paintSettings(Graphics g) {
      paintRow(g, 7);
      if (settingsSubOpen) {
         g.setColor(14089984);
         g.drawString(returnMenuPrompt, 120, 160, 33);
      } else {
         Layout.drawText(g, "- 设置 -", 7, 3, 17, 240895, 0, 0);
         Layout.drawHighlight(g, 7, settingsCursor + 4, null);

         for(int i = 0; i < settingsItems.length; ++i) {
            Layout.drawText(g, settingsItems[i], 7, i + 8, 17, 14089984, -1, 0);
         }

         Layout.drawText(g, SoundPlayer.soundEnabled ? "开" : "关", 7, 12, 17, 14089984, -1, 0);
      }

   }

   /**
    * This is state 0's entry, so every return to the main menu rebinds playerData to the current
    * hero.
    */
   private static void bindPlayerData() {
      playerData = GameCanvas.hero;
   }

   /**
    * Draws the two party actors from GameCanvas.actorSlots 0 and 1, each placed at the horizontal
    * centre and bottom edge of element 3 or 4 and shifted by the camera, and advances each sprite
    * after drawing it.
    */
   private static void paintCharacters(Graphics g) {
      paintRow(g, 10);
      Layout.drawHighlight(g, 10, choice + 3, null);
      Animations.load(SpriteAssets.sheet);
      Layout.drawText(g, "莱亚德", 10, 8, 17, 14089984, -1, 5);
      Layout.drawText(g, "伊西丝", 10, 7, 17, 14089984, -1, 5);
      short[] rect = Layout.getRect(10, 3);
      Sprite sprite = GameCanvas.actors[GameCanvas.actorSlots[0]].sprite;
      int x = Camera.curX + rect[0] + rect[2] / 2 - Layout.originX;
      int top = Camera.curY + rect[1];
      sprite.setPosition(x, rect[3] + top - Layout.originY);
      GameCanvas.actors[GameCanvas.actorSlots[0]].sprite.drawWithOverrides(g, null);
      GameCanvas.actors[GameCanvas.actorSlots[0]].updateSprite();
      rect = Layout.getRect(10, 4);
      sprite = GameCanvas.actors[GameCanvas.actorSlots[1]].sprite;
      x = Camera.curX + rect[0] + rect[2] / 2 - Layout.originX;
      top = Camera.curY + rect[1];
      sprite.setPosition(x, rect[3] + top - Layout.originY);
      GameCanvas.actors[GameCanvas.actorSlots[1]].sprite.drawWithOverrides(g, null);
      GameCanvas.actors[GameCanvas.actorSlots[1]].updateSprite();
   }

   /**
    * Wraps menuCursor over 0 to 5; confirming opens state menuCursor + 1, except that 5 opens
    * state 7, so menuCursor 2 opens state 3. 8192 leaves through mapKeyCode(4).
    */
   private static void tickMenu() {
      if (Input.isPressed(4)) {
         if (menuCursor > 0) {
            --menuCursor;
         } else {
            menuCursor = 5;
         }
      }

      if (Input.isPressed(8)) {
         if (menuCursor < 5) {
            ++menuCursor;
         } else {
            menuCursor = 0;
         }
      }

      if (Input.isPressed(20480)) {
         if (menuCursor == 5) {
            selectItem(7);
         } else {
            selectItem(menuCursor + 1);
         }
      }

      if (Input.isPressed(8192)) {
         GameCanvas.mapKeyCode(4);
      }

   }

   /**
    * State 1 only waits for 24576 to go back to the main menu.
    */
   private static void tickBack() {
      if (Input.isPressed(24576)) {
         selectItem(0);
      }

   }

   /**
    * Rebuilds the rows from the current quest ids, marking flags 99 as not submitted and anything
    * else as not completed, then resets both scroll values and the focus to row 0.
    */
   private static void loadRecipes() {
      int[] questIds = GameState.getQuestIds();
      recipeRows = new String[questIds.length][3];

      for(int i = 0; i < questIds.length; ++i) {
         recipeRows[i][0] = SpriteInfo.byId[questIds[i]].name;
         if (SpriteInfo.byId[questIds[i]].flags == 99) {
            String[] row = recipeRows[i];
            row[0] = row[0] + "(未提交)";
         } else {
            String[] row = recipeRows[i];
            row[0] = row[0] + "(未完成)";
         }

         recipeRows[i][1] = SpriteInfo.byId[questIds[i]].description;
         recipeRows[i][2] = GameCanvas.rewardText(questIds[i]);
      }

      recipeScroll = 0;
      rowOffset = 0;
      Layout.scrollIndex = -1;
      Layout.setFocus(0);
   }

   /**
    * Moves the cursor inside the window first and scrolls only at its edge. Example: with 7 rows,
    * rowOffset stops at 3 and recipeScroll runs from 0 to 3; with fewer than 4 rows, length - 4 is
    * negative and the list never scrolls.
    */
   private static void tickRecipes() {
      if (Input.isPressed(8192)) {
         GameCanvas.mapKeyCode(4);
      } else if (Input.isPressed(1)) {
         if (rowOffset > 0) {
            --rowOffset;
         } else if (recipeScroll > 0) {
            --recipeScroll;
         }

         // Layout focus follows the absolute row.
         Layout.setFocus(rowOffset + recipeScroll);
      } else if (Input.isPressed(2)) {
         int visible = Math.min(4, recipeRows.length);
         if (rowOffset < visible - 1) {
            ++rowOffset;
         } else if (recipeScroll < recipeRows.length - 4) {
            ++recipeScroll;
         }

         Layout.setFocus(rowOffset + recipeScroll);
      }

   }

   /**
    * Starts state 2 on the slot list with zero deltas.
    */
   private static void openMain() {
      viewingDetail = false;
      loadStatDelta(null);
      phase.load(0, true);
   }

   /**
    * The dialog is checked first; otherwise, in detail view, a true result from phase.update
    * recomputes the deltas for the new selection, so they stay zero after opening a slot until
    * that flag is first true.
    */
   private static void tickEquip() {
      if (showBackButton) {
         if (Input.isPressed(8192)) {
            showBackButton = false;
         }

      } else {
         boolean moved = phase.update();
         Item selected = phase.getSelected();
         if (moved && viewingDetail) {
            loadStatDelta(selected);
         }

         if (viewingDetail) {
            if (Input.isPressed(8192)) {
               viewingDetail = false;
               loadStatDelta(null);
               phase.load(0, false);
            }

            if (Input.isPressed(20480)) {
               // Index 0 is the return entry, and a failed equipItem keeps the detail view and
               // shows the level message.
               if (phase.getSelectedIndex() == 0) {
                  viewingDetail = false;
                  loadStatDelta(null);
                  phase.load(0, false);
               } else if (playerData.equipItem(selected)) {
                  viewingDetail = false;
                  loadStatDelta(null);
                  phase.load(0, false);
               } else {
                  showBackButton = true;
               }
            }
         } else {
            if (Input.isPressed(8192)) {
               // From scenes 15, 16 and 18, leaving goes to scene 16 instead of the main menu;
               // tickEquipList and tickUpgrade use the same rule.
               if (GameCanvas.lastSceneId != 15 && GameCanvas.lastSceneId != 16 && GameCanvas.lastSceneId != 18) {
                  selectItem(0);
               } else {
                  GameCanvas.mapKeyCode(16);
               }
            } else if (Input.isPressed(20480)) {
               viewingDetail = true;
               // Slot rows 0, 1 and 2 open lists 1, 2 and 3 and record stats 20, 21 and 24.
               switch(phase.getSelectedIndex()) {
               case 0:
                  phase.load(1, true);
                  levelRequirement = playerData.stats[20];
                  break;
               case 1:
                  phase.load(2, true);
                  levelRequirement = playerData.stats[21];
                  break;
               case 2:
                  phase.load(3, true);
                  levelRequirement = playerData.stats[24];
               }
            }

         }
      }
   }

   /**
    * equipList stays null when the hero has nothing to forge; paintEquipDetail then draws nothing,
    * and tickEquipList only handles leaving.
    */
   private static void openEquipList() {
      equipList = GameCanvas.hero.getForgeableItems();
      if (equipList != null) {
         equipIndex = 0;
         insufficientGems = false;
         slotsFull = false;
         refreshEquipInfo();
      }

   }

   /**
    * Notices come first, each closed with 8192; closing the success or failure notice also calls
    * refreshEquipInfo, so the gem count and rate reflect the gems just taken.
    */
   private static void tickEquipList() {
      if (forgeSucceeded) {
         if (Input.isPressed(8192)) {
            refreshEquipInfo();
            forgeSucceeded = false;
         }

      } else if (gemsShortNotice) {
         if (Input.isPressed(8192)) {
            gemsShortNotice = false;
         }

      } else if (slotsFullNotice) {
         if (Input.isPressed(8192)) {
            slotsFullNotice = false;
         }

      } else if (forgeFailedNotice) {
         if (Input.isPressed(8192)) {
            refreshEquipInfo();
            forgeFailedNotice = false;
         }

      } else {
         if (Input.isPressed(8192)) {
            if (GameCanvas.lastSceneId != 15 && GameCanvas.lastSceneId != 16 && GameCanvas.lastSceneId != 18) {
               selectItem(0);
            } else {
               GameCanvas.mapKeyCode(16);
            }
         }

         if (equipList != null) {
            if (Input.isPressed(20480)) {
               if (slotsFull) {
                  slotsFullNotice = true;
               } else if (insufficientGems) {
                  gemsShortNotice = true;
               } else {
                  // The attempt succeeds when the roll is at most getSuccessRate(level), so a rate
                  // of 85 accepts any roll up to 85.
                  int roll = Utils.randomInRange(1, 100);
                  int level = equipList[equipIndex].getSocketLevel() + 1;
                  if (roll <= equipList[equipIndex].getSuccessRate(level)) {
                     // The item is unequipped before addSocket and equipped again after; then
                     // getGemCost(level) gems under bag key getGemId() | 0x1000 are taken, and the
                     // game is saved only on success.
                     GameCanvas.hero.unequip(equipList[equipIndex]);
                     equipList[equipIndex].addSocket();
                     GameCanvas.hero.equipItem(equipList[equipIndex]);
                     GameCanvas.hero.dropBagItem(equipList[equipIndex].getGemId() | 0x1000, equipList[equipIndex].getGemCost(level));
                     forgeSucceeded = true;
                     SaveManager.save("CL_GAME_RL", 1);
                  } else {
                     // A failed attempt still takes the gems, and Input.consume is called after
                     // the notice is raised.
                     GameCanvas.hero.dropBagItem(equipList[equipIndex].getGemId() | 0x1000, equipList[equipIndex].getGemCost(level));
                     forgeFailedNotice = true;
                     Input.consume();
                  }
               }
            } else if (equipList.length >= 2) {
               if (Input.isPressed(4)) {
                  --equipIndex;
                  if (equipIndex < 0) {
                     equipIndex = equipList.length - 1;
                  }

                  refreshEquipInfo();
               } else if (Input.isPressed(8)) {
                  ++equipIndex;
                  if (equipIndex >= equipList.length) {
                     equipIndex = 0;
                  }

                  refreshEquipInfo();
               }
            }
         }

      }
   }

   /**
    * Starts state 3 on tab 0 with no dialog open.
    */
   private static void openHome() {
      quantityOpen = false;
      actionMenuOpen = false;
      tabIndex = 0;
      phase.load(4, true);
   }

   /**
    * Handles state 3 in layers checked in order: cannot-sell notice, use confirmation, quantity
    * dialog, action menu, then the tabbed list.
    */
   private static void tickHome() {
      if (cannotSellShown) {
         if (Input.isPressed(8192)) {
            cannotSellShown = false;
         }

      } else if (confirmPending) {
         if (Input.isPressed(20480)) {
            GameCanvas.hero.useItem(phase.getSelected());
            confirmPending = false;
         } else if (Input.isPressed(8192)) {
            confirmPending = false;
         }

      } else if (quantityOpen) {
         // The quantity wraps: stepping below 1 jumps to the stack count, and stepping above the
         // count jumps back to 1. With a stack of 5, key 8 at 5 gives 1 and key 4 at 1 gives 5.
         if (Input.isPressed(4)) {
            if (quantity > 1) {
               --quantity;
            } else {
               quantity = phase.getSelected().getCount();
            }
         } else if (Input.isPressed(8)) {
            if (quantity < phase.getSelected().getCount()) {
               ++quantity;
            } else {
               quantity = 1;
            }
         } else if (Input.isPressed(20480)) {
            switch(tabIndex) {
            case 1:
               playerData.sellEquipment(phase.getSelected(), quantity);
               break;
            default:
               playerData.sellItems(phase.getSelected(), quantity);
            }

            // The gold credited is quantity times getPrice(true), and a row whose count reached 0
            // is removed from the list.
            playerData.addGold(quantity * phase.getSelected().getPrice(true));
            quantityOpen = false;
            if (phase.getSelected().getCount() <= 0) {
               phase.remove(phase.getSelectedIndex());
            }
         } else if (Input.isPressed(8192)) {
            quantityOpen = false;
         }

      } else if (actionMenuOpen) {
         // Keys 1 and 2 flip between the two options.
         if (Input.isPressed(1) || Input.isPressed(2)) {
            confirmIndex = confirmIndex == 0 ? 1 : 0;
         }

         if (Input.isPressed(20480)) {
            switch(confirmIndex) {
            case 0:
               actionMenuOpen = false;
               Item item = phase.getSelected();
               // getExtra must hold a decimal number, since parseInt throws on anything else.
               // Use type 5 is blocked with a tip while GameState.stateValues[10] is non-zero; otherwise
               // it waits for the confirmation dialog.
               if (Integer.parseInt(item.getExtra()) == 5) {
                  if (GameState.stateValues[10] != 0) {
                     GameCanvas.showDialog((byte)2, "提示:当前不能使用回城卷！", (short)242);
                     break;
                  }

                  confirmPending = true;
                  break;
               }

               // Other items are used at once, and an emptied stack leaves the list.
               GameCanvas.hero.useItem(item);
               if (phase.getSelected().getCount() <= 0) {
                  phase.remove(phase.getSelectedIndex());
               }
               break;
            case 1:
               actionMenuOpen = false;
               quantityOpen = true;
               quantity = 1;
               break;
            default:
               break;
            }
         }

         if (Input.isPressed(8192)) {
            actionMenuOpen = false;
         }
      } else {
         phase.update();
         int previousTab = tabIndex;
         if (Input.isPressed(4)) {
            if (tabIndex > 0) {
               --tabIndex;
            } else {
               tabIndex = 3;
            }
         }

         if (Input.isPressed(8)) {
            if (tabIndex < 3) {
               ++tabIndex;
            } else {
               tabIndex = 0;
            }
         }

         // A tab change reloads the list, and the confirm check below then acts on the new list in
         // the same tick.
         if (previousTab != tabIndex) {
            Layout.scrollIndex = -1;
            switch(tabIndex) {
            case 0:
               phase.load(4, true);
               break;
            case 1:
               phase.load(5, true);
               break;
            case 2:
               phase.load(6, true);
               break;
            case 3:
               phase.load(7, true);
            }
         }

         if (Input.isPressed(20480)) {
            // Confirm on an empty list does nothing; tab 0 opens the action menu, and tabs 1 to 3
            // open the quantity dialog only for items with a positive getPrice(false).
            if (phase.getSize() <= 0) {
               return;
            }

            Item item = phase.getSelected();
            switch(tabIndex) {
            case 0:
               actionMenuOpen = true;
               confirmIndex = 0;
               break;
            case 1:
            case 2:
            case 3:
               if (item.getPrice(false) > 0) {
                  quantityOpen = true;
                  quantity = 1;
                  break;
               }

               cannotSellShown = true;
               return;
            default:
               break;
            }
         }

         if (Input.isPressed(8192)) {
            selectItem(0);
         }

      }
   }

   /**
    * Entry for state 5: loads list 10, the skill list tickUpgrade works on, then calls
    * Input.consume.
    */
   private static void openGuide() {
      phase.load(10, true);
      Input.consume();
   }

   /**
    * Notices come first. Otherwise 20480, pressed or held, spends one point from stats[36] per
    * tick on the selected skill; at 4 of 5 points, one more spend reaches 5 and replaces the skill
    * with its next tier.
    */
   private static void tickUpgrade() {
      Player player = GameCanvas.hero;
      // Both blocking notices close together, and closing the success notice also refreshes phase
      // so the new tier shows.
      if (outOfStones || needsRepair) {
         if (Input.isPressed(8192)) {
            needsRepair = false;
            outOfStones = false;
            skillUpgraded = false;
            Input.consume();
         }

      } else if (skillUpgraded) {
         if (Input.isPressed(8192)) {
            needsRepair = false;
            outOfStones = false;
            skillUpgraded = false;
            Input.consume();
            phase.refresh();
         }

      } else {
         phase.update();
         if (Input.isPressed(8192)) {
            if (GameCanvas.lastSceneId != 15 && GameCanvas.lastSceneId != 16 && GameCanvas.lastSceneId != 18) {
               selectItem(0);
            } else {
               GameCanvas.mapKeyCode(16);
            }

         } else if (Input.isPressed(20480) || Input.isHeld(20480)) {
            if (player.stats[36] <= 0) {
               outOfStones = true;
            } else if (phase.getSelected().getNextSkill() < 0) {
               needsRepair = true;
            } else {
               short maxPoints = SkillData.table[phase.getSelected().getSkillId()][6];
               --player.stats[36];
               ++phase.getSelected().data[4];
               // A full skill is replaced by its next tier.
               if (phase.getSelected().data[4] >= maxPoints) {
                  // The replacement is Item.create(2, next id), with the next id taken from column
                  // 2 of the skill's SkillData row, and it is written into every spellBooks slot
                  // holding the same object.
                  Item nextSkill = Item.create((short)2, SkillData.table[phase.getSelected().getSkillId()][2]);

                  for(int i = 0; i < player.spellBooks.length; ++i) {
                     if (player.spellBooks[i] == phase.getSelected()) {
                        player.spellBooks[i] = nextSkill;
                     }
                  }

                  skillUpgraded = true;
                  Input.consume();
               }
            }
         }

      }
   }

   /**
    * Keys 1 and 2 wrap the cursor. Confirm on row 0 flips the sound flag, row 1 calls
    * mapKeyCode(9) and row 2 opens the return prompt; confirming that prompt releases the map and
    * calls mapKeyCode(2).
    */
   private static void tickSettings() {
      if (Input.isPressed(1)) {
         --settingsCursor;
         if (settingsCursor < 0) {
            settingsCursor = settingsItems.length - 1;
         }
      } else if (Input.isPressed(2)) {
         ++settingsCursor;
         if (settingsCursor > settingsItems.length - 1) {
            settingsCursor = 0;
         }
      } else if (Input.isPressed(20480)) {
         if (settingsSubOpen) {
            settingsSubOpen = false;
            GameCanvas.releaseMap(true);
            GameCanvas.mapKeyCode(2);
         } else {
            switch(settingsCursor) {
            case 0:
               SoundPlayer.soundEnabled = !SoundPlayer.soundEnabled;
               break;
            case 1:
               GameCanvas.mapKeyCode(9);
               break;
            case 2:
               settingsSubOpen = true;
            }
         }
      } else if (Input.isPressed(8192)) {
         // 8192 closes the prompt first, and only from the plain list does it return to state 0.
         if (settingsSubOpen) {
            settingsSubOpen = false;
         } else {
            selectItem(0);
         }
      }

   }

   /**
    * choice is 0 or 1 and selects one of the two party members. It is written to
    * GameState.stateValues[23] only on 4096, which then moves to state 16.
    */
   private static void tickSound() {
      if (Input.isPressed(4)) {
         choice = 0;
      } else if (Input.isPressed(8)) {
         choice = 1;
      } else if (Input.isPressed(4096)) {
         GameState.stateValues[23] = (short)choice;
         GameCanvas.mapKeyCode(16);
      }

   }

   static {
      // historyTop of -1 marks the history empty, so the first selectItem pushes at index 0;
      // slotHistory has room for 15 entries.
      phase = CapacityPolicy.instance;
      slotHistory = new int[15];
      historyTop = -1;
      menuCursor = 0;
      equipmentKinds = new String[]{"武器", "护甲", "饰品"};
      statDelta = new short[5];
      viewingDetail = false;
      levelTooLowMsg = "等级不够，无法装备";
      forgeSuccessMsg = "恭喜，镶嵌成功！";
      slotsFullMsg = "装备插槽已满";
      gemsShortMsg = "宝石不够";
      forgeFailedMsg = "很遗憾，打造失败！";
      tabIndex = 0;
      actionMenuOpen = false;
      quantityOpen = false;
      quantity = 1;
      sellLabel = "出售";
      cannotSellMsg = "无法出售！";
      confirmPending = false;
      returnScrollPrompt = "确定使用回归之翼?";
      skillUpgradedMsg = "恭喜，技能已升级！";
      noSkillPointsMsg = "没有技能点了";
      skillMaxMsg = "技能已达最高等级";
      cursorSprite = null;
      settingsItems = new String[]{"音乐设置", "游戏帮助", "回主菜单"};
      settingsSubOpen = false;
      returnMenuPrompt = "确定返回主菜单?";
      mode = 0;
      chosenAction = 0;
      craftingActive = false;
      craftCount = 0;
      craftDone = false;
      craftNoGold = false;
      buySuccessMsg = "购买成功";
      notEnoughMoneyMsg = "金钱不足";
      exchangeDone = false;
      exchangeFailed = false;
      exchangeSuccessMsg = "兑换成功";
      exchangeFailedMsg = "兑换失败，素材不够";
      // Ten costs, one for each of the first ten exchange rows by absolute index.
      upgradeCosts = new short[]{500, 500, 400, 400, 800, 600, 600, 500, 500, 225};
      selectedItemId = 0;
      choice = 0;
   }
}
