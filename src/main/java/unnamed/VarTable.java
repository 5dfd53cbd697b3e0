/*
 * Reads typed entries, turns each entry's text into an int array, and evaluates them into values
 * once at load. Then stat 3 is copied over stat 2, stat 5 over stat 4, and stat 13, if present,
 * sets mode. Later evaluateAll calls with accumulate true leave constants alone, add each list's
 * step and recompute expressions. Lookups by stat id go through RoleTable.indexOfStat, so a stat
 * missing from the table reads as 0 or is ignored.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/*  VarTable — table of named numeric values read from a resource stream.
 *
 *  Each entry is a constant, a comma separated list or an arithmetic
 *  expression of numbers and the tokens "NL", "HL", "HH" and "HM", evaluated
 *  left to right.  When mode == 2 the values array is shared through
 *  MainCanvas.heroValues; otherwise the table holds its own array.
 */
public final class VarTable {

	public int		 valueCount;
	public String[]  names;
	public int[][]   data;
	public byte[]    types;
	public int[]     values;
	/**
	 * Stays 0 unless the table holds stat 13.
	 */
	public int       mode;
	/**
	 * When false, accumulate passes leave list entries unchanged.
	 */
	public boolean   relative = true;

	public VarTable(DataInputStream in) {
		readFrom(in);
	}

	public final void release() {
		types  = null;
		names  = null;
		data   = null;
		// In mode 2 the array may be the one shared through MainCanvas.heroValues, so it is kept
		// for the other tables.
		if (mode != 2) {
			values = null;
		}
	}

	private void readFrom(DataInputStream in) {
		try {
			in.readByte();
			in.readByte();
			in.readByte();
			in.readByte();
			// Four header bytes are skipped; then come a short count and, for each entry, its type
			// byte and its text.
			valueCount = in.readShort();
			names      = new String[valueCount];
			data       = new int[valueCount][];
			types      = new byte[valueCount];
			for (int i = 0; i < valueCount; i++) {
				types[i] = in.readByte();
				names[i] = DataUtils.readString(in);
				data[i]  = parseData(names[i], types[i]);
			}
			// values is assigned before evaluation, so an expression reading a stat sees entries
			// already filled in and 0 for later ones.
			values = new int[valueCount];
			evaluateAll(values, false);
			applyCopies();
			int idx = RoleTable.indexOfStat((byte) 13);
			if (idx >= 0) {
				mode = values[idx];
			}
			switch (mode) {
				case 0:
				case 1:
					break;
				case 2:
					// While a load is running and no shared array exists, loadSaveData is called
					// again and again, blocking until it sets one.
					if (MainCanvas.heroValues == null && GameLoader.loading) {
						while (MainCanvas.heroValues == null) {
							GameLoader.loadSaveData();
						}
					}
					// The first mode-2 table publishes its array; later ones drop theirs and use
					// it, so a change made through any of them is seen by all.
					if (MainCanvas.heroValues == null) {
						MainCanvas.heroValues = values;
					} else {
						values = MainCanvas.heroValues;
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies only when the destination stat exists in this table.
	 */
	public final void applyCopies() {
		int src = RoleTable.indexOfStat((byte) 3);
		int dst = RoleTable.indexOfStat((byte) 2);
		if (dst >= 0) {
			values[dst] = values[src];
		}
		src = RoleTable.indexOfStat((byte) 5);
		dst = RoleTable.indexOfStat((byte) 4);
		if (dst >= 0) {
			values[dst] = values[src];
		}
	}

	public final void evaluateAll(int[] values, boolean accumulate) {
		for (int i = 0; i < valueCount; i++) {
			evaluateOne(i, values, accumulate);
		}
	}

	private void evaluateOne(int idx, int[] values, boolean accumulate) {
		int base;
		// Type 1 entries parse to null and return here, keeping whatever the array holds; a fresh
		// int array starts at 0.
		if (data[idx] == null) {
			return;
		}
		if (types[idx] == 1) {
			values[idx] = 0;
			return;
		} else if (types[idx] == 2) {
			// Example: data "10,2" starts at 10, and each accumulate pass makes it 12, then 14.
			if (accumulate) {
				if (relative) {
					values[idx] += data[idx][1];
				}
			} else {
				values[idx] = data[idx][0];
			}
			return;
		} else if (types[idx] == 0) {
			if (!accumulate) {
				values[idx] = data[idx][0];
			}
			return;
		}
		// The array holds an operand pair, then groups of four: an operator pair and an operand
		// pair. "NL*2+5" gives [1,1, 7,7, 2,0, 5,5, 5,0], and with stat 1 at 3 the result is 3*2+5
		// = 11.
		int len = data[idx].length;
		int i = 0;
		base = computeOperand(data[idx][0], data[idx][1]);
		i += 2;
		if (len == 2) {
			values[idx] = base;
			return;
		}
		while (i < len) {
			int rhs = computeOperand(data[idx][i + 2], data[idx][i + 3]);
			// Operators apply strictly in order without precedence: "2+3*4" gives (2+3)*4 = 20.
			switch (data[idx][i + 1]) {
				case 5: base += rhs; break;
				case 6: base -= rhs; break;
				case 7: base *= rhs; break;
				case 8: base /= rhs; break;
			}
			i += 4;
		}
		values[idx] = base;
	}

	/**
	 * Kind 0 is a literal. Kinds 1 to 4 ignore rawValue and read a stat from this table's own
	 * values field, not the array passed to evaluateAll. Kinds 2 to 4 use RoleTable's hero getters
	 * once MainCanvas.heroValues exists.
	 */
	private int computeOperand(int rawValue, int operatorType) {
		int idx = 0;
		switch (operatorType) {
			case 0:
				return rawValue;
			case 1:
				idx = RoleTable.indexOfStat((byte) 1);
				if (idx < 0) {
					return 0;
				}
				return values[idx];
			case 2:
				if (MainCanvas.heroValues == null) {
					idx = RoleTable.indexOfStat((byte) 1);
					if (idx < 0) {
						return 0;
					}
					return values[idx];
				} else {
					return RoleTable.getHeroLevel();
				}
			case 3:
				if (MainCanvas.heroValues == null) {
					idx = RoleTable.indexOfStat((byte) 3);
					if (idx < 0) {
						return 0;
					}
					return values[idx];
				} else {
					return RoleTable.getHeroMaxHp();
				}
			case 4:
				if (MainCanvas.heroValues == null) {
					idx = RoleTable.indexOfStat((byte) 5);
					if (idx < 0) {
						return 0;
					}
					return values[idx];
				} else {
					return RoleTable.getHeroMaxMp();
				}
		}
		return rawValue;
	}

	public final int getValue(byte item) {
		int idx = RoleTable.indexOfStat(item);
		if (idx >= 0) {
			return values[idx];
		}
		return 0;
	}

	public final int getValueAt(int i) {
		if (i >= 0 && i < values.length) {
			return values[i];
		}
		return 0;
	}

	public final void setValue(byte item, int value) {
		int idx = RoleTable.indexOfStat(item);
		if (idx >= 0) {
			values[idx] = value;
		}
	}

	/**
	 * Returns -1 if the stat is absent and the stat's index if the sum would go below 0, leaving
	 * it unchanged. Returns -2 once the value has been added.
	 */
	public final int addValue(byte item, int value) {
		int idx = RoleTable.indexOfStat(item);
		if (idx < 0) {
			return -1;
		}
		if (values[idx] + value < 0) {
			return idx;
		}
		values[idx] += value;
		return -2;
	}

	public final String getName(byte item) {
		int idx = RoleTable.indexOfStat(item);
		if (idx >= 0) {
			return names[idx];
		}
		return null;
	}

	/**
	 * Mode 1 yields null, mode 2 the comma-separated numbers and mode 0 a single number; any other
	 * mode is parsed as an expression.
	 */
	private static int[] parseData(String input, int mode) {
		if (mode == 1) {
			return null;
		}
		if (mode == 2) {
			String[] tokens = DataUtils.split(input, ',');
			int[] result = new int[tokens.length];
			for (int i = 0; i < tokens.length; i++) {
				result[i] = Integer.parseInt(tokens[i]);
			}
			return result;
		}
		if (mode == 0) {
			int[] result = new int[1];
			result[0] = Integer.parseInt(input);
			return result;
		}
		Vector tokens = new Vector();
		StringBuffer buffer = new StringBuffer();
		int i = 0;
		int tokenCount = 0;
		while (i < input.length()) {
			char ch = input.charAt(i);
			// Each operator flushes the text before it as a token and then adds its own character
			// code, so "NL*2" gives "NL", '*', "2".
			if (ch == '+' || ch == '-' || ch == '*' || ch == '/') {
				tokens.addElement(buffer.toString());
				tokens.addElement(new Integer(ch));
				buffer.setLength(0);
			} else {
				buffer.append(input.charAt(i));
			}
			i++;
		}
		if (buffer.length() > 0) {
			tokens.addElement(buffer.toString());
		}
		tokenCount = tokens.size();
		// Each token becomes a pair of ints: (value, kind)
		int[] result = new int[tokenCount << 1];
		i = 0;
		// An operator pair holds its code, 5 to 8 for +, -, * and /, in both slots. An operand
		// pair is (number, 0) or a fixed pair whose second slot is 1 to 4 for NL, HL, HH and HM.
		for (int si = 0; si < result.length; si += 2) {
			Object raw = tokens.elementAt(i++);
			if (raw instanceof String) {
				String token = (String) raw;
				if (token.equals("NL")) {
					result[si]	  = 1;
					result[si + 1]  = 1;
				} else if (token.equals("HL")) {
					result[si]	  = 1;
					result[si + 1]  = 2;
				} else if (token.equals("HH")) {
					result[si]	  = 3;
					result[si + 1]  = 3;
				} else if (token.equals("HM")) {
					result[si]	  = 5;
					result[si + 1]  = 4;
				} else {
					result[si]	  = Integer.parseInt(token);
					result[si + 1]  = 0;
				}
			} else {
				byte type = ((Integer) raw).byteValue();
				if (type == 43) {
					result[si]	  = 5;
					result[si + 1]  = 5;
				} else if (type == 45) {
					result[si]	  = 6;
					result[si + 1]  = 6;
				} else if (type == 42) {
					result[si]	  = 7;
					result[si + 1]  = 7;
				} else if (type == 47) {
					result[si]	  = 8;
					result[si + 1]  = 8;
				}
			}
		}
		tokens.removeAllElements();
		return result;
	}

}
