/*
 * Loads one task definition from /Task/<id> and checks whether a role may start or finish it.
 * canFinish reads the shared MainCanvas.inventory as well as the role's stats, so the inventory
 * must exist before it is called.
 */
package unnamed;

import java.io.DataInputStream;

public final class TaskInfo {
	public int starterId;
	public int startLevel;
	public int startChat;
	public int hintChat;
	public int goalId;
	public int finishLevel;
	public int money;
	public int[] startGoods;
	public int[] requiredGoods;
	public int[] rewardIds;
	public boolean active;

	public TaskInfo(int taskId) {
		DataInputStream in = DataUtils.openStream(new StringBuffer("/Task/").append(taskId).toString());
		readTask(in);
		DataUtils.closeStream(in);
		this.active = false;
	}

	/**
	 * True only when stat code 1 is at least startLevel and the given id equals starterId.
	 */
	public final boolean canStart(Role role, int starter) {
		int level = role.stats.getValue((byte) 1);
		if (level >= this.startLevel && starter == this.starterId) {
			return true;
		}
		return false;
	}

	public final boolean canFinish(Role role, int talkerId) {
		int level = role.stats.getValue((byte) 1);
		if (level < this.finishLevel) {
			return false;
		}
		// A talkerId of -1 skips the goal check.
		if (talkerId != -1 && talkerId != this.goalId)
			return false;
		if (!MainCanvas.inventory.hasAllItems(this.requiredGoods))
			return false;
		// A negative money value is a cost that stat code 12 must cover. E.g. money -50 with 30 in
		// that stat gives -20 and fails, while 50 or more passes.
		if (this.money < 0) {
			int gold = role.stats.getValue((byte) 12);
			if (this.money + gold < 0)
				return false;
		}
		return true;
	}

	private void readTask(DataInputStream in) {
		try {
			// The record holds a discarded string and seven signed shorts, then three
			// short-counted id lists, each after four skipped bytes. A read failure stops reading
			// without an error and leaves the later arrays null.
			DataUtils.readString(in);
			this.starterId = in.readShort();
			this.startLevel = in.readShort();
			this.startChat = in.readShort();
			this.hintChat = in.readShort();
			this.goalId = in.readShort();
			this.finishLevel = in.readShort();
			this.money = in.readShort();
			in.readByte();
			in.readByte();
			in.readByte();
			in.readByte();
			int count = in.readShort();
			this.startGoods = new int[count];
			int i = 0;
			while (i < count) {
				this.startGoods[i] = in.readShort();
				i++;
			}
			in.readByte();
			in.readByte();
			in.readByte();
			in.readByte();
			count = in.readShort();
			this.requiredGoods = new int[count];
			i = 0;
			while (i < count) {
				this.requiredGoods[i] = in.readShort();
				i++;
			}
			in.readByte();
			in.readByte();
			in.readByte();
			in.readByte();
			count = in.readShort();
			this.rewardIds = new int[count];
			i = 0;
			while (i < count) {
				this.rewardIds[i] = in.readShort();
				i++;
			}
		} catch (Exception _ex) {
		}
	}
}
