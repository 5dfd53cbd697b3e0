/*
 * Holds the stat table read from /Roles/setup in static fields, a name and a code per stat.
 * Positions in this table index the hero, role and goods stat arrays. The table loads on the first
 * indexOfStat call.
 */
package unnamed;

import java.io.DataInputStream;

public final class RoleTable {

	public static String[] statNames;
	public static byte[] statCodes;
	public static int statCount;

	public RoleTable(String resPath) {
		DataInputStream in = DataUtils.openStream(resPath);
		readRoles(in);
		DataUtils.closeStream(in);
	}

	/**
	 * These read MainCanvas.heroValues by stat position and need it filled, and loading the table
	 * sets it to null.
	 */
	public static int getHeroLevel() {
		return MainCanvas.heroValues[indexOfStat((byte) 1)];
	}

	public static int getHeroMaxHp() {
		return MainCanvas.heroValues[indexOfStat((byte) 3)];
	}

	public static int getHeroMaxMp() {
		return MainCanvas.heroValues[indexOfStat((byte) 5)];
	}

	/**
	 * A linear search that returns the code's position or -1. If loading leaves statCount at 0,
	 * every call tries the load again.
	 */
	public static int indexOfStat(byte statCode) {
		// loads the table on first use
		if (statCount == 0 || statCodes == null) {
			new RoleTable("/Roles/setup");
		}
		int i = 0;
		while (i < statCount) {
			if (statCode == statCodes[i])
				return i;
			i++;
		}
		return -1;
	}

	private static void readRoles(DataInputStream in) {
		try {
			// Skips a four-byte header, then reads a count and that many name and code pairs.
			in.readByte();
			in.readByte();
			in.readByte();
			in.readByte();
			statCount = in.readShort();
			statNames = new String[statCount];
			statCodes = new byte[statCount];
			int i = 0;
			while (i < statCount) {
				statNames[i] = DataUtils.readString(in);
				statCodes[i] = in.readByte();
				i++;
			}
			MainCanvas.heroValues = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
