package unnamed;

import java.io.DataInputStream;

public final class TaskInfo {
	public int targetId;
	public int minValue;
	public int priority;
	public int reward;
	public int goalId;
	public int minCounter;
	public int penalty;
	public int[] prereqIds;
	public int[] requiredGoods;
	public int[] rewardIds;
	public boolean active;

	public TaskInfo(int taskId) {
		DataInputStream in = DataUtils.openStream(new StringBuffer("/Task/").append(taskId).toString());
		readTask(in);
		DataUtils.closeStream(in);
		this.active = false;
	}

	public final boolean matchesProgress(Role role, int val) {
		int counter = role.stats.getValue((byte) 1);
		if (counter >= this.minValue && val == this.targetId) {
			return true;
		}
		return false;
	}

	public final boolean canStart(Role role, int callerId) {
		int counter = role.stats.getValue((byte) 1);
		if (counter < this.minCounter) {
			return false;
		}
		if (callerId != -1 && callerId != this.goalId)
			return false;
		if (!MainCanvas.inventory.hasAllItems(this.requiredGoods))
			return false;
		if (this.penalty < 0) {
			int stat = role.stats.getValue((byte) 12);
			if (this.penalty + stat < 0)
				return false;
		}
		return true;
	}

	private void readTask(DataInputStream in) {
		try {
			DataUtils.readString(in);
			this.targetId = in.readShort();
			this.minValue = in.readShort();
			this.priority = in.readShort();
			this.reward = in.readShort();
			this.goalId = in.readShort();
			this.minCounter = in.readShort();
			this.penalty = in.readShort();
			in.readByte();
			in.readByte();
			in.readByte();
			in.readByte();
			int count = in.readShort();
			this.prereqIds = new int[count];
			int i = 0;
			while (i < count) {
				this.prereqIds[i] = in.readShort();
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
