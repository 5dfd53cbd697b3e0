package unnamed;

import java.io.DataInputStream;

public final class RoleTable {

	public static String[] roleNames;
	public static byte[] roleCodes;
	public static int roleCount;

	public RoleTable(String resPath) {
		DataInputStream in = DataUtils.openStream(resPath);
		readRoles(in);
		DataUtils.closeStream(in);
	}

	public static int getFirstRoleValue() {
		return MainCanvas.heroValues[indexOfRole((byte) 1)];
	}

	public static int getSecondRoleValue() {
		return MainCanvas.heroValues[indexOfRole((byte) 3)];
	}

	public static int getThirdRoleValue() {
		return MainCanvas.heroValues[indexOfRole((byte) 5)];
	}

	public static int indexOfRole(byte roleCode) {
		// loads the table on first use
		if (roleCount == 0 || roleCodes == null) {
			new RoleTable("/Roles/setup");
		}
		int i = 0;
		while (i < roleCount) {
			if (roleCode == roleCodes[i])
				return i;
			i++;
		}
		return -1;
	}

	private static void readRoles(DataInputStream in) {
		try {
			in.readByte();
			in.readByte();
			in.readByte();
			in.readByte();
			roleCount = in.readShort();
			roleNames = new String[roleCount];
			roleCodes = new byte[roleCount];
			int i = 0;
			while (i < roleCount) {
				roleNames[i] = DataUtils.readString(in);
				roleCodes[i] = in.readByte();
				i++;
			}
			MainCanvas.heroValues = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
