package com.renrelix.game;

/**
 * Skill tiers by spell (consumable index): [2] the next tier's spell or -1, [6] the skill points
 * that fill this tier. Built by GameData.prepare.
 */
public class SkillData {
    public static short[][] table;
}
