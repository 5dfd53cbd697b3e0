/*
 * Parses one scripted chat line. The text before '$' is kept, an optional command word after it
 * sets flags, and an optional part after '|' becomes an int array. For example, "Hi$BA|1-2" gives
 * text "Hi", flags 5, values {1,2} and mode 0.
 */
package unnamed;

public final class ChatMessage {

    public String text;
    public int flags;
    public int[] values;
    public byte mode;

    // format: text[$command[|numbers]], numbers separated by '-' or ','
    public ChatMessage(String data) {
        String[] arr = DataUtils.split(data, '$');
        text = arr[0];
        flags = 0;
        if (arr.length > 1) {
            // The command word is whatever comes before '|'. An unknown word leaves flags at 0,
            // but any numbers after it are still parsed.
            if ((arr = DataUtils.split(arr[1], '|'))[0].equals("END")) {
                flags |= 0x80;
            } else if (arr[0].equals("BA")) {
                flags |= 5;
            } else if (arr[0].equals("BX")) {
                flags |= 9;
            } else if (arr[0].equals("BW")) {
                flags |= 17;
            } else if (arr[0].equals("BH")) {
                flags |= 33;
            } else if (arr[0].equals("BM")) {
                flags |= 65;
            } else if (arr[0].equals("SA")) {
                flags |= 6;
            }
            if (arr.length > 1) {
                String[] subArr = null;
                // A single '-' anywhere makes the whole list dash-separated with mode 0; otherwise
                // commas are used and mode is 1. Without a '|' part, values stays null and mode
                // stays 0.
                if (arr[1].indexOf('-') >= 0) {
                    subArr = DataUtils.split(arr[1], '-');
                    mode = 0;
                } else {
                    subArr = DataUtils.split(arr[1], ',');
                    mode = 1;
                }
                values = new int[subArr.length];
                for (int i = 0; i < subArr.length; i++) {
                    // A piece that is not an integer, including an empty one, makes parseInt throw
                    // out of the constructor.
                    values[i] = Integer.parseInt(subArr[i]);
                }
            }
        }
    }
}
