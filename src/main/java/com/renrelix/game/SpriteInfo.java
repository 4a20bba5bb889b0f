/*
 * Reads sprite records from a binary stream into the static byId table. Each entry creates a new
 * record at the index given by its leading byte, so a repeated index replaces the earlier record.
 * Any read failure is rethrown unchecked.
 */
package com.renrelix.game;

import java.io.DataInputStream;

public class SpriteInfo {
	public static SpriteInfo[] byId = new SpriteInfo[127];
	public byte kind = -1;
	public String name;
	public String description;
	public String fileName;
	public String altText;
	public short clipX;
	public short clipY;
	public short padX;
	public short padY;
	public short anchorX;
	public short anchorY;
	public short originX;
	public short originY;
	public short flags;

	/**
	 * X members start at -32768, so a record whose optional block is absent keeps that value; Y
	 * members stay 0.
	 */
	public SpriteInfo() {
		this.clipX = -32768;
		this.padX = -32768;
		this.anchorX = -32768;
		this.originX = -32768;
	}

	public static final void loadAll(DataInputStream in) {
		try {
			int count = in.readShort();
			for (int i = 0; i < count; i++) {
				int idx = in.readByte();
				int kind = in.readByte();
				byId[idx] = new SpriteInfo();
				byId[idx].kind = (byte) kind;
				byId[idx].name = in.readUTF();
				byId[idx].description = in.readUTF();
				byId[idx].fileName = in.readUTF();
				byId[idx].altText = in.readUTF();
				// Each of the four optional blocks follows a flag byte and is read only when that
				// byte is 1; the clip and pad blocks skip one byte between their shorts.
				if (in.readByte() == 1) {
					byId[idx].clipX = in.readShort();
					in.readByte();
					byId[idx].clipY = in.readShort();
				}
				if (in.readByte() == 1) {
					byId[idx].padX = in.readShort();
					in.readByte();
					byId[idx].padY = in.readShort();
				}
				if (in.readByte() == 1) {
					byId[idx].anchorX = in.readShort();
					byId[idx].anchorY = in.readShort();
				}
				if (in.readByte() == 1) {
					byId[idx].originX = in.readShort();
					byId[idx].originY = in.readShort();
				}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * The generic cast lets a checked exception escape without a throws clause; the return type
	 * only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T) throwable;
	}
}
