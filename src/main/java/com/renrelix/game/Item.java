/*
 * Represents one inventory entry backed by GameData tables. create fills data and copies the bonus
 * row for equipment and consumables. Most getters switch on data[0] to read the matching
 * equipment, prop or consumable table row at index data[1]. Equipment levels up through addSocket,
 * which calls recalcBonuses; that rebuilds bonuses from the base row plus computeBonus for the
 * current level. Names, prices and descriptions are built from these values, and equality compares
 * names.
 */
package com.renrelix.game;

/**
 * data holds type (0 equipment, 1 prop, 2 consumable), table index, count, key, level and max
 * level, in that order.
 */
public class Item {
    /**
     * Indexed by level, 0 to 10; getSuccessRate must not be given a level above 10.
     */
    public static int[] expTable = new int[]{100, 100, 90, 90, 90, 70, 50, 40, 30, 20, 20};
    /**
     * Bonus arrays have 12 slots. describeBonuses reads slot 4 as attack, 5 as defence, 6 as
     * critical percent, 1 as life and 3 as magic.
     */
    public short[] data = new short[6];
    public short[] bonuses = new short[12];
    /**
     * Lets levels 9 and 10 return 0 from getSuccessRate on the first call only.
     */
    private boolean firstCall = true;
    private boolean keySet = false;

    /**
     * Returns null if either argument is negative. The key packs type above bit 12, so type 2 with
     * index 5 gives 8197. Equipment starts at level 1 of a maximum of 10, and props keep all-zero
     * bonuses.
     */
    public static final Item create(short type, short index) {
        if(index >= 0 && type >= 0) {
            Item item;
            (item = new Item()).data[0] = type;
            item.data[1] = index;
            item.data[3] = (short)(type << 12 | index);
            if(item.data[0] == 0) {
                System.arraycopy(GameData.equipBonusTable[item.data[1]], 0, item.bonuses, 0, item.bonuses.length);
                item.data[4] = 1;
                item.data[5] = 10;
            } else if(item.data[0] == 2) {
                System.arraycopy(GameData.consumableBonusTable[item.data[1]], 0, item.bonuses, 0, item.bonuses.length);
            }

            return item;
        } else {
            return null;
        }
    }

    /**
     * Names include the equipment level, so two copies of one equipment entry at different levels
     * are different kinds.
     */
    public static final boolean sameKind(Item a, Item b) {
        return a.getName().equals(b.getName());
    }

    /**
     * Returns null for a type other than 0, 1 or 2; group selects the id list within each table.
     */
    public static final Item[] createList(byte group, byte type) {
        int equipCount = GameData.equipIds[group].length;
        int propCount = GameData.propIds[group].length;
        int consumableCount = GameData.consumableIds[group].length;
        Item[] items = null;
        int index = 0;
        switch (type) {
            case 0:
                items = new Item[equipCount];

                for(index = 0; index < equipCount; ++index) {
                    items[index] = create((short)0, GameData.equipIds[group][index]);
                }
                break;
            case 1:
                items = new Item[propCount];

                for(index = 0; index < propCount; ++index) {
                    items[index] = create((short)1, GameData.propIds[group][index]);
                }
                break;
            case 2:
                items = new Item[consumableCount];

                for(index = 0; index < consumableCount; ++index) {
                    items[index] = create((short)2, GameData.consumableIds[group][index]);
                }
        }

        return items;
    }

    

    /**
     * Builds nine props from table indices 7 to 15.
     */
    public static final Item[] createPlayerList() {
        Item[] items = new Item[9];
        int slot = 0;

        for(short offset = 0; offset < 9; ++slot) {
            items[slot] = create((short)1, (short)(offset + 7));
            ++offset;
        }

        return items;
    }

    public final short getType() {
        return this.data[0];
    }

    public final short getAttribute(int column) {
        switch(this.data[0]) {
        case 0:
            return GameData.equipStats[this.data[1]][column];
        case 1:
            return GameData.propStats[this.data[1]][column];
        case 2:
            return GameData.consumableStats[this.data[1]][column];
        default:
            return -1;
        }
    }

    public final short getPrice(boolean half) {
        short value = -1;
        switch(this.data[0]) {
        case 0:
            // Equipment adds 100 for each level above 1, so a base of 500 at level 3 costs 700, or
            // 350 when halved.
            value = (short)(GameData.equipStats[this.data[1]][1] + (this.data[4] - 1) * 100);
            break;
        case 1:
            value = GameData.propStats[this.data[1]][1];
            break;
        case 2:
            value = GameData.consumableStats[this.data[1]][6];
            break;
        default:
        }

        // An unknown type keeps -1, and halving -1 by shift still gives -1.
        return (short)(half?value >> 1:value);
    }

    public final short[] computeBonus(short level)
    {
    	
    	// Because of this decrement, the argument 3 gives a shift of 2 << 1 = 4, and 2 gives 2. At
    	// 1 the shift count is -1, which Java masks to 31, so 2 << 31 overflows to 0 and no bonus
    	// is added.
    	level -= 1;
        short[] result;
        result = new short[12];
                switch(getCategory())
        {
        case 0:
        	result[4] = (short)(2 << level - 1);
        	break;
        	
        case 1:
            result[5] = (short)(2 << level - 1);
            break;
        	
        // Critical bonus is twice the decremented level, so level 4 gives 6. It is 25 only when
        // the decremented level equals data[5].
        case 4:
            if(level == this.data[5]) {
                result[6] = 25;
            } else {
                result[6] = (short)(level * 2);
            }
        }

        return result;
    }

    public final int getGemCost(int step) {
        // Returns 1 for every step.
        return 1;
    }

    public final short getSkillId() {
        return this.data[1];
    }

    public final void setLevel(short level) {
        this.data[4] = level;
    }

    public final int getSuccessRate(int level) {
        // Levels 9 and up fall through to the table after the first call, so the level must stay
        // within the table's length.
        if(level < 9) {
            return expTable[level];
        } else if(this.firstCall) {
            this.firstCall = false;
            return 0;
        } else {
            return expTable[level];
        }
    }

    public final short getCount() {
        return this.data[2];
    }

    public final String getName() {
        String name = "未命名";
        switch(this.data[0]) {
        case 0:
            // At the maximum level the level-up suffix replaces the level number; otherwise the
            // level number and a level suffix are appended.
            if(this.data[4] == this.data[5]) {
                name = GameData.equipTexts[this.data[1]][0] + "满级";
            } else {
                name = GameData.equipTexts[this.data[1]][0] + this.data[4] + "级";
            }
            break;
        case 1:
            name = GameData.propTexts[this.data[1]][0];
            break;
        case 2:
            name = GameData.consumableTexts[this.data[1]][0];
            break;
        default:
        }

        return name;
    }

    public final void setId(int key) {
        // Only the first call takes effect. create writes data[3] without setting keySet, so the
        // first setId still replaces the packed key.
        if(!this.keySet) {
            this.keySet = true;
            this.data[3] = (short)key;
        }

    }

    public final String getDescription() {
        String description = "无描述";
        switch(this.data[0]) {
        case 0:
            description = this.describeBonuses();
            break;
        case 1:
            description = GameData.propTexts[this.data[1]][1];
            break;
        case 2:
            description = GameData.consumableTexts[this.data[1]][1];
            break;
        default:
        }

        return description;
    }

    /**
     * Identity is checked before the name comparison; otherwise two items are equal when their
     * names match, so level counts for equipment.
     */
    public final boolean equals(Object other)
    {
    	if(other.getClass() != getClass())
    	{
    		return false;
    	}
    	
    	return this == other ? true : getName().equals(((Item)other).getName());
    }

    public final String getExtra() {
        String hint = "无描述";
        switch(this.data[0]) {
        case 0:
            hint = GameData.equipTexts[this.data[1]][2];
            break;
        case 1:
            hint = GameData.propTexts[this.data[1]][2];
            break;
        case 2:
            hint = GameData.consumableTexts[this.data[1]][2];
            break;
        default:
        }

        return hint;
    }

    /**
     * The thousands of the numeric extra code give the suit part, as in equipping: "3002" gives 3.
     */
    public final int getSuitId() {
        return Integer.parseInt(this.getExtra()) / 1000;
    }

    public final short getCategory() {
        short category = -1;
        switch(this.data[0]) {
        case 0:
            // Consumables read their category from column 1, while equipment and props use column
            // 3.
            category = GameData.equipStats[this.data[1]][3];
            break;
        case 1:
            category = GameData.propStats[this.data[1]][3];
            break;
        case 2:
            category = GameData.consumableStats[this.data[1]][1];
            break;
        default:
        }

        return category;
    }

    public final short getIcon() {
        short primary = -1;
        switch(this.data[0]) {
        case 0:
            primary = GameData.equipStats[this.data[1]][0];
            break;
        case 1:
            primary = GameData.propStats[this.data[1]][0];
            break;
        case 2:
            primary = GameData.consumableStats[this.data[1]][0];
            break;
        // Type 3 has no table and always gets icon 0.
        case 3:
            primary = 0;
            break;
        default:
        }

        return primary;
    }

    public final short[] getStatDeltas() {
        short[] result = null;
        switch(this.data[0]) {
        case 0:
            result = this.bonuses;
            break;
        case 1:
            // Props return their shared table row itself, while the other types return this item's
            // own copied array.
            result = GameData.propBonusTable[this.data[1]];
            break;
        case 2:
            result = this.bonuses;
            break;
        default:
        }

        return result;
    }

    public final short getId() {
        return this.data[3];
    }

    public final void addSocket() {
        // The level rises without checking data[5]; callers can test isSocketFull first.
        ++this.data[4];
        this.recalcBonuses();
    }

    public final int getGemId() {
        int icon = 0;
        // Categories 0, 1 and 4 give 17, 18 and 19; any other category falls back to 17.
        switch(getCategory())
        {
        case 0:
        	icon = 17;
        	break;
        	
        case 1:
        	icon = 18;
        	break;
        	
        case 4:
        	icon = 19;
        	break;
        	
        default:
        	icon = 17;
        	break;
        }
        return icon;
    }

    public final String describeBonuses() {
        StringBuffer text;
        (text = new StringBuffer()).append("需要等级 " + this.getAttribute(2));
        // Each line after the first starts with '&', and only positive bonuses are listed.
        if(this.bonuses[4] > 0) {
            text.append("&攻击+ " + this.bonuses[4]);
        }

        if(this.bonuses[5] > 0) {
            text.append("&防御+ " + this.bonuses[5]);
        }

        if(this.bonuses[6] > 0) {
            text.append("&暴击+ " + this.bonuses[6] + "%");
        }

        if(this.bonuses[1] > 0) {
            text.append("&生命+ " + this.bonuses[1]);
        }

        if(this.bonuses[3] > 0) {
            text.append("&魔法+ " + this.bonuses[3]);
        }

        return text.toString();
    }
    
    public final int getNextSkill() {
        // Returns -1 for anything but a consumable, otherwise that consumable's column 2.
        return this.getType() != 2?-1:GameData.consumableStats[this.data[1]][2];
    }
    
    public final void recalcBonuses()
    {
    	         byte slot;
                 // Each slot is rebuilt from the equipment base row plus the level bonus, so
                 // repeated calls never compound. data[1] must be a valid equipment index.
                 short[] levelBonus = this.computeBonus(this.data[4]);

                 slot = 0;
                 
                 for(int i=0;i<12;i++)
                 {
                 	bonuses[slot] = (short)(GameData.equipBonusTable[this.data[1]][slot] + levelBonus[slot]);
                 	
                 	slot++;
                 }            
    }
    
    public final short getSocketLevel() {
        return this.data[4];
    }

    public final boolean isSocketFull() {
        return this.data[4] == this.data[5];
    }
}
