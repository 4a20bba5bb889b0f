package com.renrelix.game;

/**
 * Role stat curves, spell costs, the starting item and the equipment sets.
 */
public class Effects {
    /**
     * Curves by role (0 hero, 1 monster), row = stat index (0 max hp, 2 max mp, 4 attack, 5
     * defence, 6 crit %, 11 experience for the next level), each {a, b, c, d} in hundredths: the
     * value at level L is a·(L-1)³ + b·(L-1)² + c·(L-1) + d. A monster's row 11 is its kill
     * experience a·L³ + b·L² + c·L + d.
     */
    public static short[][][] roleStats;
    /**
     * By spell subtype (Item data[2], 0 for every spell here): [6] extra mp cost over 20, [7]
     * projectile waves after the first hero's first spell (a wave of 4 every 8 frames).
     */
    public static short[][] spellStats;
    /** [0][0] = equipment index a new hero starts with. */
    public static short[][] startItemIds;
    /** [0][0] = the set in effect; setItems[set] = equipment indexes of the set. */
    public static short[][] setTable;
    public static short[][] setItems;

    // {role, stat, a, b, c, d}
    private static final short[][] curves = {
            {0, 0, 0, 0, 2000, 10000}, {0, 2, 0, 0, 1000, 5000}, {0, 4, 0, 0, 200, 1000},
            {0, 5, 0, 0, 100, 500}, {0, 6, 0, 0, 0, 500}, {0, 11, 0, 0, 5000, 5000},
            {1, 0, 0, 0, 1000, 3000}, {1, 4, 0, 0, 500, 4000}, {1, 5, 0, 0, 100, 200},
            {1, 11, 0, 0, 3000, 2000}};

    public static final void init() {
        roleStats = new short[2][12][4];
        for (int i = 0; i < curves.length; i++) {
            System.arraycopy(curves[i], 2, roleStats[curves[i][0]][curves[i][1]], 0, 4);
        }
        spellStats = new short[][]{{0, 0, 0, 0, 0, 0, 5, 3}};
        startItemIds = new short[][]{{0}};
        setTable = new short[][]{{0}};
        setItems = new short[][]{{0, 1}};
    }
}
