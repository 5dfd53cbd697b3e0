/*
 * Loads one goods record from the resource /Goods/<id> and answers questions about its attribute
 * list. The attribute arrays are indexed by position in the RoleTable stat table. getAttribute
 * maps a stat code to that position, findUnmetIndex compares the arrays slot by slot with a role's
 * stats, and applyEffects raises a role's current stats from them. After release drops the arrays,
 * none of those three methods may be called.
 */
package unnamed;

import java.io.DataInputStream;

public final class GoodsInfo {
	public int goodsId;

	public String name;
	public String[] descriptions;

	public byte category;
	public int price;
	public int sellPrice;

	public byte iconImage;
	public byte iconFrame;
	public int attributeCount;
	public byte[] attributeTypes;
	public int[] attributeValues;

	/**
	 * The whole record is read here. A read failure leaves the remaining fields at their defaults
	 * instead of throwing.
	 */
	public GoodsInfo(int id) {
		this.goodsId = id;
		DataInputStream in = DataUtils.openStream(new StringBuffer("/Goods/").append(id).toString());
		readFields(in);
		DataUtils.closeStream(in);
	}

	public final void release() {
		this.name = null;
		this.descriptions = null;
		this.attributeTypes = null;
		this.attributeValues = null;
	}

	/**
	 * A code unknown to the stat table gives 0.
	 */
	public final int getAttribute(byte statCode) {
		int statIndex = 0;
		if ((statIndex = RoleTable.indexOfStat(statCode)) >= 0)
			return this.attributeValues[statIndex];
		else
			return 0;
	}

	/**
	 * Only type 1 entries count as requirements. Returns the first slot whose role value is below
	 * the required value, or -1 when every requirement is met.
	 */
	public final int findUnmetIndex(Role role) {
		int i = 0;
		while (i < this.attributeCount) {
			if (this.attributeTypes[i] == 1 && role.stats.getValueAt(i) < this.attributeValues[i])
				return i;
			i++;
		}
		return -1;
	}

	public final void applyEffects(Role role) {
		int hpIdx = RoleTable.indexOfStat((byte) 2);
		int hpCur = 0, hpMax = 0;
		// Type 2 adds the value as is, and type 3 adds the MathUtil.scaleDiv result taken against
		// the cap from stat code 3. Any other nonzero type only re-clamps. E.g. current 80, cap
		// 100 and type 2 value 50 give 130, which is written back as 100.
		if (this.attributeTypes[hpIdx] != 0) {
			hpMax = role.getStat((byte) 3);
			hpCur = role.stats.values[hpIdx];
			switch (this.attributeTypes[hpIdx]) {
				case 3:
					hpCur += MathUtil.scaleDiv(this.attributeValues[hpIdx], 100, hpMax, 100);
					break;
				case 2:
					hpCur += this.attributeValues[hpIdx];
					break;
				default:
					break;
			}
			if (hpCur > hpMax) {
				hpCur = hpMax;
			}
			role.stats.setValue((byte) 2, hpCur);
		}

		int mpIdx = RoleTable.indexOfStat((byte) 4);
		// Stat code 4 follows the same rules, capped by stat code 5.
		if (this.attributeTypes[mpIdx] != 0) {
			int mpMax = role.getStat((byte) 5);
			int mpCur = role.stats.values[mpIdx];
			switch (this.attributeTypes[mpIdx]) {
				case 3:
					mpCur += MathUtil.scaleDiv(this.attributeValues[mpIdx], 100, mpMax, 100);
					break;
				case 2:
					mpCur += this.attributeValues[mpIdx];
					break;
				default:
					break;
			}
			if (mpCur > mpMax) {
				mpCur = mpMax;
			}
			role.stats.setValue((byte) 4, mpCur);
		}
	}

	private void readFields(DataInputStream in) {
		try {
			this.name = DataUtils.readString(in);
			String raw = DataUtils.readString(in);
			descriptions = DataUtils.split(raw, '|');
			this.category = in.readByte();
			this.price = in.readShort();
			this.sellPrice = in.readShort();
			this.iconImage = in.readByte();
			this.iconFrame = in.readByte();
			// six bytes not used by the game
			in.readByte();
			in.readByte();
			in.readByte();
			in.readByte();
			in.readByte();
			in.readByte();
			// Each entry is a type byte and a signed 16-bit value, so a stored value above 32767
			// comes back negative.
			this.attributeCount = in.readShort();
			this.attributeTypes = new byte[this.attributeCount];
			this.attributeValues = new int[this.attributeCount];
			int i = 0;
			while (i < this.attributeCount) {
				this.attributeTypes[i] = in.readByte();
				this.attributeValues[i] = in.readShort();
				i++;
			}
		} catch (Exception _ex) {
		}
	}
}
