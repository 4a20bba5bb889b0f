/*
 * Saves and restores game state through the platform RecordStore, with one named store per kind of
 * data and a slot number per record. save serialises the state for a store name into a byte buffer
 * with writeState, then stores it with writeSlot. load fetches the record with readSlot and parses
 * it with readState, which must read fields in exactly the order writeState writes them. The
 * player and map formats also copy the first 16 serialised bytes into saveSlots[slot - 1]. Loaded
 * player data goes into the static gameState, while map data is written straight into GameCanvas,
 * GameState and SpriteInfo statics.
 */
package com.renrelix.game;

import app.platform.storage.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Save/load of game state to the named record stores:
 * - {@code "CL_GAME_RL"} : player inventory, bag, stats, experience and spell books
 * - {@code "CL_GAME_TL"} : map id, saved actor states, game flags, sprite info and position
 * - {@code "CL_GAME_CF"} : stage-ready flag
 */
public class SaveManager {
    /**
     * There are two 16-byte arrays, indexed by slot - 1, that hold the leading bytes of each
     * player or map save.
     */
    public static byte saveSlots[][] = new byte[2][16];
    /**
     * Loading fills this object, while saving reads the live GameCanvas.hero instead.
     */
    public static Player gameState = new Player();

    /**
     * Returns {@code true} if the {@code "CL_GAME_TL"} store holds at least one record.
     */
    public static final boolean hasSave() {
        try {
            // The store is opened without creating it, so a missing store, or any other exception,
            // reports no save.
            RecordStore recordStore = RecordStore.open("CL_GAME_TL", false);
            if(recordStore != null && recordStore.size() > 0) {
                recordStore.close();
                return true;
            } else {
                recordStore.close();
                return false;
            }
        } catch(Exception e) {
            return false;
        }
    }
    /**
     * Serialise the specified store's data and write it to the record store slot.
     */
    public static final boolean save(String store, int slot) {
        boolean saved = false;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The whole state is serialised before the store is opened. An unknown store name
            // yields null data, and writeSlot fails on data.length inside its own try, so save
            // returns false.
            saved = writeSlot(store, slot, writeState(store, slot, stream, new DataOutputStream(stream)));
            stream.close();
        } catch(Exception e) {
        }
        // Exceptions during serialisation or writing are swallowed, and save then returns false.
        return saved;
    }
    /**
     * Restore game state from the named record store slot.
     */
    public static final boolean load(String dbName, int slot) {
        try {
            // A store with fewer records than the slot gives null. A truncated or malformed record
            // throws inside readState, which is printed before returning false.
            byte[] data = readSlot(dbName, slot);
            if(data == null) {
                return false;
            } else {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                boolean result = readState(dbName, slot, in);
                in.close();
                return result;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    // -------------------------------------------------------------------------
    // Named record store dispatch
    // -------------------------------------------------------------------------

    private static boolean readState(String store, int slot, DataInputStream in) throws IOException {
        int count;
        if(store.equals("CL_GAME_RL")) {
            // The player format is the item id counter, then the inventory count with five shorts
            // per item, then the bag count with a short array per item, then stats, experience,
            // and the spell book count with data and bonuses arrays for each book.
            Player.itemIdCounter = in.readInt();
            count = in.readInt();
            gameState.inventory = new Hashtable();
            int i = 0;

            while(i < count) {
                // Written as attrs 0, 1, 4, 2, 3: create takes attrs 0 and 1, and setLevel takes
                // attr 4. Attrs 2 and 3 are assigned after recalcBonuses(), so the saved values are what
                // remain.
                Item item = Item.create(in.readShort(), in.readShort());
                // This is data[4], the third short written.
                item.setLevel(in.readShort());
                item.recalcBonuses();
                item.data[2] = in.readShort();
                item.data[3] = in.readShort();
                // Items are keyed by their id as a string, so a repeated id keeps only the last
                // item read.
                gameState.inventory.put(item.getId() + "", item);
                ++i;
            }

            count = in.readInt();
            gameState.bag = new Hashtable();

            for(int j = 0; j < count; ++j) {
                Item item = new Item();
                item.data = Utils.readShortArray(in);
                gameState.bag.put(item.getId() + "", item);
            }

            gameState.stats = Utils.readShortArray(in);
            gameState.experience = in.readLong();
            count = in.readInt();

            // The saved count indexes the existing spellBooks array, so it must not exceed that
            // array's length.
            for(int k = 0; k < count; ++k) {
                gameState.spellBooks[k] = new Item();
                gameState.spellBooks[k].data = Utils.readShortArray(in);
                gameState.spellBooks[k].bonuses = Utils.readShortArray(in);
            }
        } else if(store.equals("CL_GAME_TL")) {
            System.out.println("-------read DB_NAME_GAME--------");
            GameCanvas.mapId = in.readInt();
            // Saved actor states are cleared first so that entries from the running session do not
            // survive the load.
            GameCanvas.savedActorStates.clear();
            short stateCount = in.readShort();

            for(int i = 0; i < stateCount; ++i) {
                GameCanvas.savedActorStates.put(in.readUTF(), Utils.readShortArray(in));
            }

            GameState.stateValues = Utils.readShortArray(in);
            count = in.readInt();

            for(int i = 0; i < count; ++i) {
                // The writer writes a flag only for non-null entries, so the byId table must have
                // nulls at the same indices as when it was saved.
                if(SpriteInfo.byId[i] != null) {
                    SpriteInfo.byId[i].flags = in.readShort();
                }
            }

            // This skips the hero's stats[37], which the writer stores here.
            in.readShort();
            gameState.posX = in.readInt();
            gameState.posY = in.readInt();
            System.out.println("-------read rms end--------");
        } else if(store.equals("CL_GAME_CF")) {
            GameCanvas.stageReady = in.readBoolean();
        } else if(!store.equals("CL_GAME_CLEAR")) {
            if(store.equals("CL_GAME_JS")) {
            }
        }

        return true;
    }

    private static boolean writeSlot(String store, int slot, byte[] data) {
        try {
            RecordStore recordStore;
            if((recordStore = RecordStore.open(store, true)) == null) {
                recordStore.close();
                return false;
            } else {
                // The store is padded with one-byte records until the slot exists. For example, an
                // empty store and slot 2 get two padding records, then record 2 is overwritten
                // with the data.
                while(recordStore.size() < slot) {
                    recordStore.append(new byte[]{0}, 0, 1);
                }

                recordStore.write(slot, data, 0, data.length);
                recordStore.close();
                return true;
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each branch writes the exact layout its readState branch expects, and an unknown store name
     * yields null.
     */
    private static byte[] writeState(String store, int slot, ByteArrayOutputStream stream, DataOutputStream out) throws IOException {
        byte[] data;
        if(store.equals("CL_GAME_RL")) {
            out.writeInt(Player.itemIdCounter);
            // Hashtable order is unspecified, but the reader keys items by getId(), so order does
            // not matter.
            Enumeration keys = GameCanvas.hero.inventory.keys();
            // The count is written before the entries because readState reads it first to size its
            // loop.
            out.writeInt(GameCanvas.hero.inventory.size());

            while(keys.hasMoreElements()) {
                Item item = (Item)GameCanvas.hero.inventory.get(keys.nextElement());
                // The shorts are written in the order 0, 1, 4, 2, 3, matching the order readState
                // consumes them.
                out.writeShort(item.data[0]);
                out.writeShort(item.data[1]);
                out.writeShort(item.data[4]);
                out.writeShort(item.data[2]);
                out.writeShort(item.data[3]);
            }

            Enumeration bagKeys = GameCanvas.hero.bag.keys();
            out.writeInt(GameCanvas.hero.bag.size());

            while(bagKeys.hasMoreElements()) {
                Item item = (Item)GameCanvas.hero.bag.get(bagKeys.nextElement());
                Utils.writeShortArray(item.data, out);
            }

            Utils.writeShortArray(GameCanvas.hero.stats, out);
            out.writeLong(GameCanvas.hero.experience);
            out.writeInt(GameCanvas.hero.spellBooks.length);

            for(int i = 0; i < GameCanvas.hero.spellBooks.length; ++i) {
                Utils.writeShortArray(GameCanvas.hero.spellBooks[i].data, out);
                Utils.writeShortArray(GameCanvas.hero.spellBooks[i].bonuses, out);
            }

            data = stream.toByteArray();
            // Only the first 16 bytes go into the summary slot.
            System.arraycopy(data, 0, saveSlots[slot - 1], 0, saveSlots[slot - 1].length);
        } else if(store.equals("CL_GAME_TL")) {
            System.out.println("-------write DB_NAME_GAME--------");
            out.writeInt(GameCanvas.mapId);
            Enumeration keys = GameCanvas.savedActorStates.keys();
            out.writeShort(GameCanvas.savedActorStates.size());

            while(keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                short[] state = (short[])GameCanvas.savedActorStates.get(key);
                out.writeUTF(key);
                Utils.writeShortArray(state, out);
            }

            Utils.writeShortArray(GameState.stateValues, out);
            out.writeInt((SpriteInfo.byId).length);

            for(int i = 0; i < (SpriteInfo.byId).length; ++i) {
                if(SpriteInfo.byId[i] != null) {
                    out.writeShort((SpriteInfo.byId[i]).flags);
                }
            }

            out.writeShort(GameCanvas.hero.stats[37]);
            out.writeInt(GameCanvas.hero.posX);
            out.writeInt(GameCanvas.hero.posY);
            System.out.println("-------write rms end--------");
            data = stream.toByteArray();
            System.arraycopy(data, 0, saveSlots[slot - 1], 0, saveSlots[slot - 1].length);
        } else if(store.equals("CL_GAME_CF")) {
            out.writeBoolean(GameCanvas.stageReady);
            data = stream.toByteArray();
        } else if(store.equals("CL_GAME_CLEAR")) {
            // The clear and JS stores write empty records.
            data = stream.toByteArray();
        } else if(store.equals("CL_GAME_JS")) {
            data = stream.toByteArray();
        } else {
            data = null;
        }

        return data;
    }

    private static byte[] readSlot(String store, int slot) {
        RecordStore recordStore = null;

        byte[] data;
        try {
            // The store is opened with create set to true, so a missing store is created empty and
            // then reports null because its size is below the slot.
            if((recordStore = RecordStore.open(store, true)) != null && recordStore.size() >= slot) {
                data = recordStore.read(slot);
                recordStore.close();
                return data;
            }

            recordStore.close();
            data = null;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }

        return data;
    }
}
