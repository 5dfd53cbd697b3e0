/*
 * Runs a J2ME game in two phases selected by the shared static loadState. While loadState is 0, a
 * splash instance decrypts the embedded payload: it derives an RC4 key from a SHA-1 digest, checks
 * a SHA-1 digest, and unpacks twenty integers into strings and the rest into a logo image. It
 * paints that image for about two seconds and then starts the game. Once loadState is 1 or more,
 * the game instance's thread runs an 80 ms loop that dispatches on the current entry of a small
 * state stack. Each handler reads keys from LevelLayout, changes objects held by MainCanvas and
 * moves to other screens by pushing states. The saved* fields carry the player's position from the
 * map screen through reloads, battles and the save record.
 */
package unnamed;

import ZalteMex.GameLet;

import com.alcatelonetouchx.CanvasPlus;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * One Runnable serves both phases: the MIDlet constructor builds the splash canvas and startThread
 * runs it, while the GameLet constructor starts the game loop straight away.
 */
public final class GameView extends CanvasPlus implements Runnable {

	// State stack: [0] is the current state, [1] the previous one, [2] is kept while state 2 is active.
	public static byte[] stateStack;
	/**
	 * Receives destroyApp and notifyDestroyed once the loop sees state 3 on top of the stack.
	 */
	public GameLet gameLet;
	/**
	 * Holds the screen objects (map, player, dialogue, menus, shop, text boxes) that the handlers
	 * create, use and release.
	 */
	public MainCanvas canvas;

	/**
	 * Set by the game constructor so that static callers can reach the running loop instance.
	 */
	public static GameView instance;

	/**
	 * Start of the timed wait in states 5 and 37, compared with System.currentTimeMillis on each
	 * frame; resetActionTime sets it.
	 */
	public static long actionTime;

	/**
	 * Length of that wait in milliseconds, set to 1500 in the static initializer.
	 */
	public static long actionDelay;

	/**
	 * Map to load next. With the fields below it forms the snapshot written before the map screen
	 * is released for an exit, a riding toggle, a battle or a save.
	 */
	public static int savedMapId;

	/**
	 * Tile row, rounded up from savedPosY, except when it is copied straight from an exit trigger.
	 */
	public static int savedTileY;

	/**
	 * Tile column, rounded up from savedPosX in the same way.
	 */
	public static int savedTileX;

	/**
	 * Facing direction to restore; an exit trigger supplies it through its heights entry.
	 */
	public static int savedDirection;

	/**
	 * Pixel position; after an exit it is recomputed as tile times tile size.
	 */
	public static int savedPosX;

	public static int savedPosY;

	/**
	 * Set to -1 for ordinary and scripted battles and to 0 only for the special encounter case in
	 * handleMapInput.
	 */
	public static int encounterType;

	public static boolean respawn;

	/**
	 * Set to true each time pushState receives state 2.
	 */
	public static boolean interrupted;

	/**
	 * Grows by 80 on each moving frame on encounter maps, which matches the 80 ms frame pacing, so
	 * it roughly counts milliseconds of walking.
	 */
	public int stepCounter;

	/**
	 * Walking total that triggers the next random battle; it starts at 4000 and is redrawn from
	 * MathUtil.randomRange(4000, 8000) after each encounter.
	 */
	public int encounterThreshold;

	/**
	 * Twenty entries, first filled with the decimal text of integers from the decrypted payload,
	 * then passed one per splash paint through decodeString.
	 */
	private static String[] strings;

	/**
	 * Holds the embedded encrypted payload, is replaced by the decrypted bytes in loadImages, then
	 * is set to null once the logo image is built.
	 */
	private static byte[] data;

	/**
	 * Index of the next strings entry that paint decodes; it stops advancing at 20.
	 */
	private int decodeIndex = 0;

	/**
	 * Milliseconds per splash frame (64); it is added to elapsed on every shown frame, however
	 * long the frame took.
	 */
	private int frameDelay;

	/**
	 * Splash length in milliseconds (2048): 2048 / 64 gives 32 shown frames before the game
	 * starts.
	 */
	private long splashDuration;

	/**
	 * Splash time accumulated by run; the checksum methods subtract it, and after the splash it is
	 * exactly 2048 because it rises from 0 in steps of 64.
	 */
	private static long elapsed;

	/**
	 * MIDlet passed to the splash constructor; used for the Display, for startGame's cast to
	 * GameLet and for notifyDestroyed on a failed load.
	 */
	private static MIDlet midlet;

	/**
	 * Logo decoded from the payload bytes after the first 80; paint draws it centred while the
	 * splash runs.
	 */
	private Image logoImage;
	/**
	 * Required value of payload[0] in decryptData; a payload whose first byte differs is rejected
	 * with IllegalArgumentException.
	 */
	private byte easterEggByte0 = 2;
	/**
	 * RC4 permutation, seeded by initRc4 and changed in place by rc4Crypt as keystream is drawn.
	 */
	private final byte[] rc4SBox = new byte[256];
	/**
	 * RC4 index pair kept between rc4Crypt calls so that consecutive calls continue the same
	 * keystream.
	 */
	private int rc4I;
	private int rc4J;
	/**
	 * shaDigest0 to shaDigest4 hold the five 32-bit SHA-1 chaining values, set by shaInit and
	 * added to by shaTransform.
	 */
	private int shaDigest0;
	private int shaDigest1;
	private int shaDigest2;
	private int shaDigest3;
	private int shaDigest4;
	/**
	 * Grows by 512 for each 64-byte block and is combined with position << 3 in shaFinish, so it
	 * holds a count of message bits.
	 */
	private long byteCount;
	/**
	 * Number of bytes waiting in blockBuffer, from 0 to 63 between shaUpdate calls.
	 */
	private int blockPosition;
	/**
	 * Partial 64-byte block; shaFinish sets it to null, so shaInit must run again before the next
	 * digest.
	 */
	private byte[] blockBuffer;
	/**
	 * The 80-word message schedule reused by each shaTransform call; it is dropped together with
	 * blockBuffer.
	 */
	private int[] blockW;

	/**
	 * 0 during the splash and 1 or more after advanceLoadState; it selects run's branch and gates
	 * timeNow, openResource, currentDisplayable and paint.
	 */
	private static int loadState;

	/**
	 * The checksum methods read checkValue8, checkValue16 and checkValue12 and compare them with
	 * hashes of strings[8], strings[16] and strings[12].
	 */
	private static int checkValue0 = 1788025160;
	private static long checkValue1 = -2125584492;
	private static int checkValue2 = 911820069;
	private static long checkValue3 = 163930757;
	private static int checkValue4 = 19526;
	private static long checkValue5 = 1181748058;
	private static int checkValue6 = -1938690742;
	private static long checkValue7 = -106482985;
	private static int checkValue8 = -1938690742;
	private static long checkValue9 = -106482985;
	private static int checkValue10 = 285017570;
	private static long checkValue11 = -106482985;
	private static int checkValue12 = -598366446;
	private static long checkValue13 = -598366446;
	private static int checkValue14 = 19526;
	private static long checkValue15 = 466154551;
	private static int checkValue16 = 299178279;
	private static long checkValue17 = 1955452754;
	private static int checkValue18 = 333655046;
	private static long checkValue19 = -282501177;

	static {
		// Sizes the twenty-entry string table and the three-slot state stack, and sets the 1500 ms
		// wait used by states 5 and 37.
		strings = new String[20];
		data = new byte[1083];
		loadState = 0;
		stateStack = new byte[3];
		actionDelay = 1500L;
		int i = 0;
		// Embedded encrypted payload; the code fills exactly as many entries as the array holds,
		// and the layout that decryptData expects is described above that method.
		byte[] bytes = new byte[1083];
		bytes[i++] = 2;
		bytes[i++] = 0;
		bytes[i++] = 78;
		bytes[i++] = -40;
		bytes[i++] = -110;
		bytes[i++] = 43;
		bytes[i++] = 75;
		bytes[i++] = -40;
		bytes[i++] = -76;
		bytes[i++] = 1;
		bytes[i++] = -73;
		bytes[i++] = -77;
		bytes[i++] = -42;
		bytes[i++] = 120;
		bytes[i++] = 12;
		bytes[i++] = -118;
		bytes[i++] = -39;
		bytes[i++] = -15;
		bytes[i++] = 118;
		bytes[i++] = -38;
		bytes[i++] = -92;
		bytes[i++] = 43;
		bytes[i++] = 89;
		bytes[i++] = 6;
		bytes[i++] = 50;
		bytes[i++] = 94;
		bytes[i++] = 79;
		bytes[i++] = -38;
		bytes[i++] = -112;
		bytes[i++] = -77;
		bytes[i++] = -77;
		bytes[i++] = -5;
		bytes[i++] = 116;
		bytes[i++] = -118;
		bytes[i++] = 30;
		bytes[i++] = 10;
		bytes[i++] = -64;
		bytes[i++] = 116;
		bytes[i++] = -80;
		bytes[i++] = -37;
		bytes[i++] = 20;
		bytes[i++] = 42;
		bytes[i++] = -92;
		bytes[i++] = -105;
		bytes[i++] = -29;
		bytes[i++] = -40;
		bytes[i++] = 17;
		bytes[i++] = -103;
		bytes[i++] = 114;
		bytes[i++] = 69;
		bytes[i++] = 32;
		bytes[i++] = -76;
		bytes[i++] = 50;
		bytes[i++] = 70;
		bytes[i++] = -123;
		bytes[i++] = -61;
		bytes[i++] = 123;
		bytes[i++] = -34;
		bytes[i++] = -86;
		bytes[i++] = 113;
		bytes[i++] = 48;
		bytes[i++] = -114;
		bytes[i++] = -72;
		bytes[i++] = 34;
		bytes[i++] = 96;
		bytes[i++] = 75;
		bytes[i++] = 29;
		bytes[i++] = -96;
		bytes[i++] = -75;
		bytes[i++] = -51;
		bytes[i++] = 118;
		bytes[i++] = 10;
		bytes[i++] = -127;
		bytes[i++] = 55;
		bytes[i++] = -44;
		bytes[i++] = 109;
		bytes[i++] = 105;
		bytes[i++] = 49;
		bytes[i++] = -30;
		bytes[i++] = 34;
		bytes[i++] = -113;
		bytes[i++] = -39;
		bytes[i++] = -117;
		bytes[i++] = -104;
		bytes[i++] = -23;
		bytes[i++] = -123;
		bytes[i++] = -35;
		bytes[i++] = 98;
		bytes[i++] = 95;
		bytes[i++] = 1;
		bytes[i++] = 53;
		bytes[i++] = 126;
		bytes[i++] = 49;
		bytes[i++] = 59;
		bytes[i++] = -33;
		bytes[i++] = -120;
		bytes[i++] = 25;
		bytes[i++] = -44;
		bytes[i++] = 58;
		bytes[i++] = 15;
		bytes[i++] = 24;
		bytes[i++] = -18;
		bytes[i++] = 28;
		bytes[i++] = -40;
		bytes[i++] = 43;
		bytes[i++] = -74;
		bytes[i++] = 92;
		bytes[i++] = -53;
		bytes[i++] = -36;
		bytes[i++] = 29;
		bytes[i++] = -54;
		bytes[i++] = 16;
		bytes[i++] = 44;
		bytes[i++] = -87;
		bytes[i++] = 124;
		bytes[i++] = -91;
		bytes[i++] = 106;
		bytes[i++] = 44;
		bytes[i++] = -36;
		bytes[i++] = 83;
		bytes[i++] = 27;
		bytes[i++] = 102;
		bytes[i++] = -47;
		bytes[i++] = 28;
		bytes[i++] = 81;
		bytes[i++] = -81;
		bytes[i++] = 1;
		bytes[i++] = 125;
		bytes[i++] = -58;
		bytes[i++] = 115;
		bytes[i++] = -117;
		bytes[i++] = -111;
		bytes[i++] = -125;
		bytes[i++] = 38;
		bytes[i++] = -97;
		bytes[i++] = 81;
		bytes[i++] = -85;
		bytes[i++] = 42;
		bytes[i++] = 11;
		bytes[i++] = -55;
		bytes[i++] = -125;
		bytes[i++] = 73;
		bytes[i++] = -52;
		bytes[i++] = -36;
		bytes[i++] = -36;
		bytes[i++] = -64;
		bytes[i++] = 80;
		bytes[i++] = -42;
		bytes[i++] = 62;
		bytes[i++] = -37;
		bytes[i++] = 47;
		bytes[i++] = 44;
		bytes[i++] = -118;
		bytes[i++] = -23;
		bytes[i++] = -29;
		bytes[i++] = 18;
		bytes[i++] = 55;
		bytes[i++] = 65;
		bytes[i++] = 55;
		bytes[i++] = 92;
		bytes[i++] = 37;
		bytes[i++] = -59;
		bytes[i++] = -70;
		bytes[i++] = 38;
		bytes[i++] = 102;
		bytes[i++] = 35;
		bytes[i++] = -71;
		bytes[i++] = 123;
		bytes[i++] = 41;
		bytes[i++] = 5;
		bytes[i++] = -58;
		bytes[i++] = -103;
		bytes[i++] = -88;
		bytes[i++] = -113;
		bytes[i++] = 126;
		bytes[i++] = -20;
		bytes[i++] = -124;
		bytes[i++] = -97;
		bytes[i++] = -14;
		bytes[i++] = -97;
		bytes[i++] = 57;
		bytes[i++] = -113;
		bytes[i++] = 88;
		bytes[i++] = -57;
		bytes[i++] = 58;
		bytes[i++] = 114;
		bytes[i++] = 37;
		bytes[i++] = -115;
		bytes[i++] = 16;
		bytes[i++] = -82;
		bytes[i++] = 11;
		bytes[i++] = 101;
		bytes[i++] = -109;
		bytes[i++] = 8;
		bytes[i++] = 32;
		bytes[i++] = -107;
		bytes[i++] = -48;
		bytes[i++] = -75;
		bytes[i++] = -67;
		bytes[i++] = 15;
		bytes[i++] = 91;
		bytes[i++] = 51;
		bytes[i++] = 96;
		bytes[i++] = -90;
		bytes[i++] = 55;
		bytes[i++] = -43;
		bytes[i++] = 40;
		bytes[i++] = -46;
		bytes[i++] = -23;
		bytes[i++] = -96;
		bytes[i++] = -35;
		bytes[i++] = 113;
		bytes[i++] = -63;
		bytes[i++] = -86;
		bytes[i++] = 9;
		bytes[i++] = 68;
		bytes[i++] = 50;
		bytes[i++] = 54;
		bytes[i++] = -21;
		bytes[i++] = -91;
		bytes[i++] = 59;
		bytes[i++] = 118;
		bytes[i++] = -25;
		bytes[i++] = 24;
		bytes[i++] = 83;
		bytes[i++] = -78;
		bytes[i++] = -77;
		bytes[i++] = 38;
		bytes[i++] = -117;
		bytes[i++] = -39;
		bytes[i++] = -28;
		bytes[i++] = -79;
		bytes[i++] = 24;
		bytes[i++] = 30;
		bytes[i++] = -103;
		bytes[i++] = 25;
		bytes[i++] = -83;
		bytes[i++] = 118;
		bytes[i++] = -98;
		bytes[i++] = -100;
		bytes[i++] = 55;
		bytes[i++] = 9;
		bytes[i++] = -34;
		bytes[i++] = -71;
		bytes[i++] = 59;
		bytes[i++] = 84;
		bytes[i++] = 68;
		bytes[i++] = -100;
		bytes[i++] = -23;
		bytes[i++] = -72;
		bytes[i++] = 77;
		bytes[i++] = -65;
		bytes[i++] = 23;
		bytes[i++] = -72;
		bytes[i++] = -112;
		bytes[i++] = -127;
		bytes[i++] = 112;
		bytes[i++] = -25;
		bytes[i++] = 15;
		bytes[i++] = -108;
		bytes[i++] = 126;
		bytes[i++] = -119;
		bytes[i++] = 53;
		bytes[i++] = -27;
		bytes[i++] = 39;
		bytes[i++] = -26;
		bytes[i++] = -108;
		bytes[i++] = 20;
		bytes[i++] = 39;
		bytes[i++] = -40;
		bytes[i++] = 87;
		bytes[i++] = 49;
		bytes[i++] = 53;
		bytes[i++] = -50;
		bytes[i++] = 116;
		bytes[i++] = 17;
		bytes[i++] = 25;
		bytes[i++] = 93;
		bytes[i++] = 116;
		bytes[i++] = -109;
		bytes[i++] = -55;
		bytes[i++] = 103;
		bytes[i++] = -47;
		bytes[i++] = 52;
		bytes[i++] = -95;
		bytes[i++] = 1;
		bytes[i++] = -15;
		bytes[i++] = -34;
		bytes[i++] = -8;
		bytes[i++] = -114;
		bytes[i++] = 105;
		bytes[i++] = 56;
		bytes[i++] = 8;
		bytes[i++] = 39;
		bytes[i++] = 57;
		bytes[i++] = 104;
		bytes[i++] = -33;
		bytes[i++] = -106;
		bytes[i++] = 36;
		bytes[i++] = 89;
		bytes[i++] = -30;
		bytes[i++] = -123;
		bytes[i++] = -95;
		bytes[i++] = 64;
		bytes[i++] = -2;
		bytes[i++] = -25;
		bytes[i++] = -16;
		bytes[i++] = 60;
		bytes[i++] = -112;
		bytes[i++] = -38;
		bytes[i++] = 74;
		bytes[i++] = 114;
		bytes[i++] = -78;
		bytes[i++] = 101;
		bytes[i++] = -77;
		bytes[i++] = -25;
		bytes[i++] = -56;
		bytes[i++] = 55;
		bytes[i++] = 39;
		bytes[i++] = 29;
		bytes[i++] = 46;
		bytes[i++] = -52;
		bytes[i++] = -116;
		bytes[i++] = 38;
		bytes[i++] = 18;
		bytes[i++] = 91;
		bytes[i++] = 18;
		bytes[i++] = -128;
		bytes[i++] = 27;
		bytes[i++] = 38;
		bytes[i++] = 80;
		bytes[i++] = -109;
		bytes[i++] = 67;
		bytes[i++] = 15;
		bytes[i++] = 106;
		bytes[i++] = -20;
		bytes[i++] = -118;
		bytes[i++] = -36;
		bytes[i++] = 115;
		bytes[i++] = -37;
		bytes[i++] = -106;
		bytes[i++] = -29;
		bytes[i++] = 85;
		bytes[i++] = -60;
		bytes[i++] = -38;
		bytes[i++] = 109;
		bytes[i++] = 49;
		bytes[i++] = 94;
		bytes[i++] = 16;
		bytes[i++] = -106;
		bytes[i++] = -115;
		bytes[i++] = 69;
		bytes[i++] = 78;
		bytes[i++] = -80;
		bytes[i++] = -107;
		bytes[i++] = 20;
		bytes[i++] = 2;
		bytes[i++] = 53;
		bytes[i++] = -108;
		bytes[i++] = 30;
		bytes[i++] = 61;
		bytes[i++] = 61;
		bytes[i++] = -57;
		bytes[i++] = 74;
		bytes[i++] = -78;
		bytes[i++] = -40;
		bytes[i++] = -22;
		bytes[i++] = 95;
		bytes[i++] = -115;
		bytes[i++] = 56;
		bytes[i++] = -42;
		bytes[i++] = 92;
		bytes[i++] = 4;
		bytes[i++] = -22;
		bytes[i++] = -124;
		bytes[i++] = -12;
		bytes[i++] = 117;
		bytes[i++] = 3;
		bytes[i++] = 49;
		bytes[i++] = 45;
		bytes[i++] = 46;
		bytes[i++] = 57;
		bytes[i++] = -100;
		bytes[i++] = 91;
		bytes[i++] = -12;
		bytes[i++] = 65;
		bytes[i++] = -43;
		bytes[i++] = -52;
		bytes[i++] = -48;
		bytes[i++] = 20;
		bytes[i++] = -39;
		bytes[i++] = -53;
		bytes[i++] = -46;
		bytes[i++] = -14;
		bytes[i++] = -19;
		bytes[i++] = -70;
		bytes[i++] = 45;
		bytes[i++] = -115;
		bytes[i++] = -7;
		bytes[i++] = -127;
		bytes[i++] = -99;
		bytes[i++] = 32;
		bytes[i++] = 72;
		bytes[i++] = -31;
		bytes[i++] = -112;
		bytes[i++] = 23;
		bytes[i++] = 28;
		bytes[i++] = -110;
		bytes[i++] = -115;
		bytes[i++] = -44;
		bytes[i++] = -88;
		bytes[i++] = -88;
		bytes[i++] = 23;
		bytes[i++] = 41;
		bytes[i++] = -9;
		bytes[i++] = 8;
		bytes[i++] = 1;
		bytes[i++] = -62;
		bytes[i++] = 95;
		bytes[i++] = -74;
		bytes[i++] = -50;
		bytes[i++] = 63;
		bytes[i++] = -43;
		bytes[i++] = 4;
		bytes[i++] = 5;
		bytes[i++] = 90;
		bytes[i++] = 72;
		bytes[i++] = 123;
		bytes[i++] = -79;
		bytes[i++] = -9;
		bytes[i++] = -121;
		bytes[i++] = -128;
		bytes[i++] = -127;
		bytes[i++] = -53;
		bytes[i++] = -16;
		bytes[i++] = 3;
		bytes[i++] = -96;
		bytes[i++] = -81;
		bytes[i++] = 123;
		bytes[i++] = -50;
		bytes[i++] = -92;
		bytes[i++] = -68;
		bytes[i++] = -24;
		bytes[i++] = -14;
		bytes[i++] = -79;
		bytes[i++] = 38;
		bytes[i++] = -57;
		bytes[i++] = -68;
		bytes[i++] = 15;
		bytes[i++] = 57;
		bytes[i++] = -47;
		bytes[i++] = 64;
		bytes[i++] = 15;
		bytes[i++] = 32;
		bytes[i++] = -17;
		bytes[i++] = 90;
		bytes[i++] = -26;
		bytes[i++] = -117;
		bytes[i++] = 45;
		bytes[i++] = 82;
		bytes[i++] = 67;
		bytes[i++] = 52;
		bytes[i++] = -91;
		bytes[i++] = -43;
		bytes[i++] = 115;
		bytes[i++] = -122;
		bytes[i++] = -89;
		bytes[i++] = 41;
		bytes[i++] = 97;
		bytes[i++] = 89;
		bytes[i++] = -122;
		bytes[i++] = -104;
		bytes[i++] = 47;
		bytes[i++] = 116;
		bytes[i++] = -94;
		bytes[i++] = 44;
		bytes[i++] = 100;
		bytes[i++] = 45;
		bytes[i++] = 111;
		bytes[i++] = -109;
		bytes[i++] = 40;
		bytes[i++] = -127;
		bytes[i++] = -84;
		bytes[i++] = -17;
		bytes[i++] = 12;
		bytes[i++] = 101;
		bytes[i++] = 98;
		bytes[i++] = 104;
		bytes[i++] = -94;
		bytes[i++] = -13;
		bytes[i++] = -13;
		bytes[i++] = -87;
		bytes[i++] = 56;
		bytes[i++] = 53;
		bytes[i++] = 81;
		bytes[i++] = 39;
		bytes[i++] = 62;
		bytes[i++] = 35;
		bytes[i++] = -10;
		bytes[i++] = -106;
		bytes[i++] = 86;
		bytes[i++] = 21;
		bytes[i++] = 80;
		bytes[i++] = -53;
		bytes[i++] = 69;
		bytes[i++] = -94;
		bytes[i++] = 101;
		bytes[i++] = 108;
		bytes[i++] = -68;
		bytes[i++] = 54;
		bytes[i++] = 124;
		bytes[i++] = -123;
		bytes[i++] = 18;
		bytes[i++] = -6;
		bytes[i++] = -58;
		bytes[i++] = 74;
		bytes[i++] = -121;
		bytes[i++] = -119;
		bytes[i++] = -78;
		bytes[i++] = -108;
		bytes[i++] = -122;
		bytes[i++] = -10;
		bytes[i++] = 122;
		bytes[i++] = 84;
		bytes[i++] = -13;
		bytes[i++] = -89;
		bytes[i++] = -59;
		bytes[i++] = -50;
		bytes[i++] = 33;
		bytes[i++] = 69;
		bytes[i++] = -31;
		bytes[i++] = 117;
		bytes[i++] = 98;
		bytes[i++] = 51;
		bytes[i++] = -67;
		bytes[i++] = -69;
		bytes[i++] = -103;
		bytes[i++] = -67;
		bytes[i++] = 13;
		bytes[i++] = 79;
		bytes[i++] = -77;
		bytes[i++] = -108;
		bytes[i++] = -127;
		bytes[i++] = 5;
		bytes[i++] = -53;
		bytes[i++] = 62;
		bytes[i++] = -90;
		bytes[i++] = -29;
		bytes[i++] = -110;
		bytes[i++] = -31;
		bytes[i++] = -75;
		bytes[i++] = -85;
		bytes[i++] = -36;
		bytes[i++] = 29;
		bytes[i++] = -52;
		bytes[i++] = 34;
		bytes[i++] = 74;
		bytes[i++] = -24;
		bytes[i++] = -15;
		bytes[i++] = -13;
		bytes[i++] = -67;
		bytes[i++] = -51;
		bytes[i++] = 13;
		bytes[i++] = -74;
		bytes[i++] = 17;
		bytes[i++] = 92;
		bytes[i++] = 75;
		bytes[i++] = -25;
		bytes[i++] = 16;
		bytes[i++] = -62;
		bytes[i++] = 10;
		bytes[i++] = 55;
		bytes[i++] = 35;
		bytes[i++] = 16;
		bytes[i++] = 38;
		bytes[i++] = -53;
		bytes[i++] = -27;
		bytes[i++] = -48;
		bytes[i++] = 115;
		bytes[i++] = 106;
		bytes[i++] = -46;
		bytes[i++] = 116;
		bytes[i++] = -48;
		bytes[i++] = -5;
		bytes[i++] = -36;
		bytes[i++] = 80;
		bytes[i++] = 101;
		bytes[i++] = -119;
		bytes[i++] = -91;
		bytes[i++] = 119;
		bytes[i++] = 18;
		bytes[i++] = -59;
		bytes[i++] = -113;
		bytes[i++] = 93;
		bytes[i++] = 88;
		bytes[i++] = 46;
		bytes[i++] = 67;
		bytes[i++] = -60;
		bytes[i++] = -117;
		bytes[i++] = -71;
		bytes[i++] = -120;
		bytes[i++] = -113;
		bytes[i++] = 76;
		bytes[i++] = 67;
		bytes[i++] = -115;
		bytes[i++] = -13;
		bytes[i++] = -54;
		bytes[i++] = -44;
		bytes[i++] = 44;
		bytes[i++] = -42;
		bytes[i++] = 98;
		bytes[i++] = -67;
		bytes[i++] = 36;
		bytes[i++] = 36;
		bytes[i++] = 96;
		bytes[i++] = 94;
		bytes[i++] = -87;
		bytes[i++] = 3;
		bytes[i++] = 107;
		bytes[i++] = 45;
		bytes[i++] = 73;
		bytes[i++] = 43;
		bytes[i++] = 68;
		bytes[i++] = -44;
		bytes[i++] = 122;
		bytes[i++] = -82;
		bytes[i++] = 28;
		bytes[i++] = 65;
		bytes[i++] = 25;
		bytes[i++] = -87;
		bytes[i++] = -2;
		bytes[i++] = 59;
		bytes[i++] = -87;
		bytes[i++] = -112;
		bytes[i++] = -61;
		bytes[i++] = -20;
		bytes[i++] = 97;
		bytes[i++] = -16;
		bytes[i++] = 82;
		bytes[i++] = 0;
		bytes[i++] = 105;
		bytes[i++] = 110;
		bytes[i++] = -23;
		bytes[i++] = -73;
		bytes[i++] = 95;
		bytes[i++] = 44;
		bytes[i++] = 116;
		bytes[i++] = 63;
		bytes[i++] = -22;
		bytes[i++] = -128;
		bytes[i++] = -97;
		bytes[i++] = 85;
		bytes[i++] = -63;
		bytes[i++] = -84;
		bytes[i++] = 46;
		bytes[i++] = 97;
		bytes[i++] = -34;
		bytes[i++] = 23;
		bytes[i++] = 26;
		bytes[i++] = -5;
		bytes[i++] = -43;
		bytes[i++] = -81;
		bytes[i++] = -68;
		bytes[i++] = 76;
		bytes[i++] = -128;
		bytes[i++] = -13;
		bytes[i++] = 51;
		bytes[i++] = -42;
		bytes[i++] = -49;
		bytes[i++] = -13;
		bytes[i++] = -73;
		bytes[i++] = 71;
		bytes[i++] = -4;
		bytes[i++] = -43;
		bytes[i++] = -41;
		bytes[i++] = -106;
		bytes[i++] = -2;
		bytes[i++] = 4;
		bytes[i++] = -15;
		bytes[i++] = -84;
		bytes[i++] = -113;
		bytes[i++] = -48;
		bytes[i++] = 64;
		bytes[i++] = 49;
		bytes[i++] = -88;
		bytes[i++] = 118;
		bytes[i++] = 3;
		bytes[i++] = 31;
		bytes[i++] = -112;
		bytes[i++] = 17;
		bytes[i++] = -43;
		bytes[i++] = -11;
		bytes[i++] = 43;
		bytes[i++] = -94;
		bytes[i++] = -77;
		bytes[i++] = -67;
		bytes[i++] = -81;
		bytes[i++] = -58;
		bytes[i++] = 98;
		bytes[i++] = 29;
		bytes[i++] = -20;
		bytes[i++] = -127;
		bytes[i++] = 52;
		bytes[i++] = 37;
		bytes[i++] = 53;
		bytes[i++] = 10;
		bytes[i++] = -114;
		bytes[i++] = -64;
		bytes[i++] = -94;
		bytes[i++] = -5;
		bytes[i++] = -42;
		bytes[i++] = -115;
		bytes[i++] = 37;
		bytes[i++] = -88;
		bytes[i++] = -39;
		bytes[i++] = 88;
		bytes[i++] = 77;
		bytes[i++] = 9;
		bytes[i++] = -1;
		bytes[i++] = -52;
		bytes[i++] = 28;
		bytes[i++] = -25;
		bytes[i++] = -8;
		bytes[i++] = 71;
		bytes[i++] = -121;
		bytes[i++] = 71;
		bytes[i++] = 55;
		bytes[i++] = -37;
		bytes[i++] = 54;
		bytes[i++] = 33;
		bytes[i++] = 9;
		bytes[i++] = -2;
		bytes[i++] = -68;
		bytes[i++] = 60;
		bytes[i++] = 7;
		bytes[i++] = -59;
		bytes[i++] = -72;
		bytes[i++] = 29;
		bytes[i++] = -63;
		bytes[i++] = -35;
		bytes[i++] = 23;
		bytes[i++] = 43;
		bytes[i++] = 0;
		bytes[i++] = 15;
		bytes[i++] = 70;
		bytes[i++] = 99;
		bytes[i++] = 17;
		bytes[i++] = -38;
		bytes[i++] = -62;
		bytes[i++] = 67;
		bytes[i++] = 101;
		bytes[i++] = -2;
		bytes[i++] = 114;
		bytes[i++] = -81;
		bytes[i++] = 96;
		bytes[i++] = 23;
		bytes[i++] = 112;
		bytes[i++] = 108;
		bytes[i++] = 32;
		bytes[i++] = -11;
		bytes[i++] = 16;
		bytes[i++] = -95;
		bytes[i++] = -77;
		bytes[i++] = 57;
		bytes[i++] = -13;
		bytes[i++] = 63;
		bytes[i++] = 1;
		bytes[i++] = -27;
		bytes[i++] = -41;
		bytes[i++] = -53;
		bytes[i++] = -3;
		bytes[i++] = 20;
		bytes[i++] = 102;
		bytes[i++] = 54;
		bytes[i++] = 92;
		bytes[i++] = -52;
		bytes[i++] = 47;
		bytes[i++] = 94;
		bytes[i++] = 96;
		bytes[i++] = 76;
		bytes[i++] = 20;
		bytes[i++] = 83;
		bytes[i++] = 61;
		bytes[i++] = -45;
		bytes[i++] = 72;
		bytes[i++] = 8;
		bytes[i++] = 63;
		bytes[i++] = -88;
		bytes[i++] = -39;
		bytes[i++] = 110;
		bytes[i++] = -76;
		bytes[i++] = -57;
		bytes[i++] = 106;
		bytes[i++] = 66;
		bytes[i++] = -90;
		bytes[i++] = 97;
		bytes[i++] = -24;
		bytes[i++] = 88;
		bytes[i++] = -38;
		bytes[i++] = -51;
		bytes[i++] = 57;
		bytes[i++] = -63;
		bytes[i++] = -55;
		bytes[i++] = -41;
		bytes[i++] = -96;
		bytes[i++] = -52;
		bytes[i++] = -50;
		bytes[i++] = 85;
		bytes[i++] = 49;
		bytes[i++] = -23;
		bytes[i++] = 7;
		bytes[i++] = -64;
		bytes[i++] = -116;
		bytes[i++] = -28;
		bytes[i++] = -72;
		bytes[i++] = -104;
		bytes[i++] = -39;
		bytes[i++] = -5;
		bytes[i++] = -28;
		bytes[i++] = 95;
		bytes[i++] = -102;
		bytes[i++] = -58;
		bytes[i++] = 31;
		bytes[i++] = 118;
		bytes[i++] = 70;
		bytes[i++] = -89;
		bytes[i++] = 86;
		bytes[i++] = 0;
		bytes[i++] = -61;
		bytes[i++] = 99;
		bytes[i++] = -7;
		bytes[i++] = -105;
		bytes[i++] = -6;
		bytes[i++] = 76;
		bytes[i++] = -32;
		bytes[i++] = 11;
		bytes[i++] = 56;
		bytes[i++] = -128;
		bytes[i++] = -87;
		bytes[i++] = -64;
		bytes[i++] = 56;
		bytes[i++] = 27;
		bytes[i++] = 15;
		bytes[i++] = 2;
		bytes[i++] = 98;
		bytes[i++] = 114;
		bytes[i++] = -86;
		bytes[i++] = 44;
		bytes[i++] = -65;
		bytes[i++] = 15;
		bytes[i++] = 50;
		bytes[i++] = -127;
		bytes[i++] = -16;
		bytes[i++] = -43;
		bytes[i++] = -92;
		bytes[i++] = -43;
		bytes[i++] = -99;
		bytes[i++] = 101;
		bytes[i++] = -7;
		bytes[i++] = -11;
		bytes[i++] = -81;
		bytes[i++] = 72;
		bytes[i++] = 86;
		bytes[i++] = -63;
		bytes[i++] = 124;
		bytes[i++] = 112;
		bytes[i++] = -74;
		bytes[i++] = -9;
		bytes[i++] = 115;
		bytes[i++] = -15;
		bytes[i++] = 26;
		bytes[i++] = -98;
		bytes[i++] = 82;
		bytes[i++] = 104;
		bytes[i++] = 112;
		bytes[i++] = -85;
		bytes[i++] = 65;
		bytes[i++] = -29;
		bytes[i++] = -2;
		bytes[i++] = 114;
		bytes[i++] = 13;
		bytes[i++] = 67;
		bytes[i++] = -73;
		bytes[i++] = -92;
		bytes[i++] = -101;
		bytes[i++] = 66;
		bytes[i++] = 62;
		bytes[i++] = -27;
		bytes[i++] = 110;
		bytes[i++] = 10;
		bytes[i++] = -99;
		bytes[i++] = 24;
		bytes[i++] = -85;
		bytes[i++] = 10;
		bytes[i++] = 99;
		bytes[i++] = 36;
		bytes[i++] = 13;
		bytes[i++] = -65;
		bytes[i++] = 40;
		bytes[i++] = 119;
		bytes[i++] = -90;
		bytes[i++] = 115;
		bytes[i++] = -117;
		bytes[i++] = -13;
		bytes[i++] = 55;
		bytes[i++] = -46;
		bytes[i++] = 24;
		bytes[i++] = 2;
		bytes[i++] = -37;
		bytes[i++] = 61;
		bytes[i++] = -66;
		bytes[i++] = -125;
		bytes[i++] = 50;
		bytes[i++] = 9;
		bytes[i++] = -23;
		bytes[i++] = -107;
		bytes[i++] = 13;
		bytes[i++] = 16;
		bytes[i++] = 39;
		bytes[i++] = -59;
		bytes[i++] = -85;
		bytes[i++] = -79;
		bytes[i++] = 126;
		bytes[i++] = 105;
		bytes[i++] = 123;
		bytes[i++] = 125;
		bytes[i++] = -77;
		bytes[i++] = 107;
		bytes[i++] = 68;
		bytes[i++] = 37;
		bytes[i++] = -123;
		bytes[i++] = 3;
		bytes[i++] = 7;
		bytes[i++] = 19;
		bytes[i++] = 58;
		bytes[i++] = 89;
		bytes[i++] = -69;
		bytes[i++] = -8;
		bytes[i++] = 81;
		bytes[i++] = -14;
		bytes[i++] = 88;
		bytes[i++] = -4;
		bytes[i++] = 86;
		bytes[i++] = 59;
		bytes[i++] = 41;
		bytes[i++] = 90;
		bytes[i++] = 87;
		bytes[i++] = 116;
		bytes[i++] = -76;
		bytes[i++] = 79;
		bytes[i++] = -14;
		bytes[i++] = 82;
		bytes[i++] = -114;
		bytes[i++] = 77;
		bytes[i++] = 91;
		bytes[i++] = 26;
		bytes[i++] = 16;
		bytes[i++] = 18;
		bytes[i++] = -93;
		bytes[i++] = 82;
		bytes[i++] = -102;
		bytes[i++] = -25;
		bytes[i++] = -55;
		bytes[i++] = 50;
		bytes[i++] = -91;
		bytes[i++] = -60;
		bytes[i++] = -112;
		bytes[i++] = 87;
		bytes[i++] = -25;
		bytes[i++] = 66;
		bytes[i++] = -47;
		bytes[i++] = 116;
		bytes[i++] = -48;
		bytes[i++] = -23;
		bytes[i++] = -114;
		bytes[i++] = -13;
		bytes[i++] = -19;
		bytes[i++] = -71;
		bytes[i++] = 90;
		bytes[i++] = -36;
		bytes[i++] = 33;
		bytes[i++] = -37;
		bytes[i++] = 119;
		bytes[i++] = -26;
		bytes[i++] = -17;
		bytes[i++] = -62;
		bytes[i++] = -49;
		bytes[i++] = 49;
		bytes[i++] = 74;
		bytes[i++] = -38;
		bytes[i++] = 72;
		bytes[i++] = 104;
		bytes[i++] = 84;
		bytes[i++] = -76;
		bytes[i++] = -37;
		bytes[i++] = -30;
		bytes[i++] = -32;
		bytes[i++] = 45;
		bytes[i++] = -72;
		bytes[i++] = -47;
		bytes[i++] = -118;
		bytes[i++] = -78;
		bytes[i++] = 94;
		bytes[i++] = -38;
		bytes[i++] = 65;
		bytes[i++] = 85;
		bytes[i++] = 20;
		bytes[i++] = 28;
		bytes[i++] = -96;
		bytes[i++] = -44;
		bytes[i++] = 121;
		bytes[i++] = 55;
		bytes[i++] = 17;
		bytes[i++] = 65;
		bytes[i++] = -93;
		bytes[i++] = 79;
		bytes[i++] = -84;
		bytes[i++] = -102;
		bytes[i++] = 96;
		bytes[i++] = 26;
		bytes[i++] = 98;
		bytes[i++] = 113;
		bytes[i++] = 38;
		bytes[i++] = 69;
		bytes[i++] = 108;
		bytes[i++] = 64;
		bytes[i++] = 127;
		bytes[i++] = 87;
		bytes[i++] = -91;
		bytes[i++] = -107;
		bytes[i++] = 37;
		bytes[i++] = 44;
		bytes[i++] = 96;
		bytes[i++] = 5;
		bytes[i++] = -119;
		bytes[i++] = -81;
		bytes[i++] = -99;
		bytes[i++] = 86;
		bytes[i++] = 69;
		bytes[i++] = 60;
		bytes[i++] = -31;
		bytes[i++] = 80;
		bytes[i++] = 51;
		bytes[i++] = 56;
		bytes[i++] = 4;
		bytes[i++] = -125;
		bytes[i++] = -52;
		bytes[i++] = -102;
		bytes[i++] = 116;
		bytes[i++] = 74;
		bytes[i++] = -5;
		bytes[i++] = -35;
		bytes[i++] = 0;
		bytes[i++] = -116;
		bytes[i++] = -121;
		bytes[i++] = -32;
		bytes[i++] = -75;
		bytes[i++] = -123;
		bytes[i++] = -90;
		bytes[i++] = -28;
		bytes[i++] = 36;
		bytes[i++] = 64;
		bytes[i++] = 114;
		bytes[i++] = -23;
		bytes[i++] = 50;
		bytes[i++] = 85;
		bytes[i++] = -42;
		bytes[i++] = 37;
		bytes[i++] = -99;
		bytes[i++] = -90;
		bytes[i++] = -81;
		bytes[i++] = 110;
		bytes[i++] = -20;
		bytes[i++] = -29;
		bytes[i++] = 69;
		bytes[i++] = 14;
		bytes[i++] = 124;
		bytes[i++] = -31;
		bytes[i++] = 116;
		bytes[i++] = 21;
		bytes[i++] = -86;
		bytes[i++] = 13;
		bytes[i++] = -58;
		// The temporary array replaces the one allocated above, so data holds the filled payload
		// before any constructor runs.
		data = bytes;
	}

	/**
	 * Game-phase constructor: it gives each new instance a fresh walking counter and the first
	 * 4000 threshold.
	 */
	public GameView(GameLet gameLet, MainCanvas canvas) {
		this.stepCounter = 0;
		this.encounterThreshold = 4000;
		this.gameLet = gameLet;
		this.canvas = canvas;
		instance = this;
		// Makes 4 the current state with 5 in the previous slot before the loop thread starts, so
		// the first frame dispatches to GameLoader.tick().
		pushStates((byte)5, (byte)4);
		(new Thread(this)).start();
	}

	/**
	 * Thread body for both phases; which branch runs is fixed by loadState when the thread starts.
	 */
	public final void run() {
		if (loadState < 1) {
			// The splash loop advances only while the canvas is shown; each shown frame adds
			// frameDelay to elapsed, so the loop ends after 32 shown frames.
			while (elapsed < this.splashDuration) {
				// repaint followed by serviceRepaints forces paint to run every frame, and paint
				// decodes one string per call, so all twenty are decoded within the first 20
				// frames.
				if (this.isShown()) {
					long frameStart = System.currentTimeMillis();
					tickFrame();
					this.repaint();
					this.serviceRepaints();

					// Sleeps only the rest of the 64 ms budget, e.g. a 20 ms frame sleeps 44 ms; a
					// frame slower than 64 ms does not sleep.
					int frameTime = (int)(System.currentTimeMillis() - frameStart);
					if (frameTime < this.frameDelay) {
						try {
							Thread.sleep((long)(this.frameDelay - frameTime));
						} catch (Exception ignored) {
						}

						// elapsed is advanced by the fixed frameDelay, not by measured time, so it
						// always ends at exactly 2048.
						elapsed += (long)this.frameDelay;
					} else {
						elapsed += (long)this.frameDelay;
					}
				}
			}

			// Raising loadState before startGame lets timeNow, openResource and currentDisplayable
			// return real values while the game initialises.
			advanceLoadState();
			try {
				// Any exception from GameLet initialisation is swallowed and the splash thread
				// simply ends.
				this.startGame();
			} catch (Exception ignored) {
			}
		} else {
			// Main loop: it dispatches once per frame on the top of the stack and ends the MIDlet
			// when state 3 becomes current.
			while (stateStack[0] != 3) {
				long frameStart = System.currentTimeMillis();
				switch(peekState(false)) {
					case 1:
					case 9:
						// Clears MainCanvas.messageDone once MainCanvas.lastTime is 3000 ms or
						// more in the past, then handles map input for states 1 and 9.
						if (MainCanvas.messageDone && System.currentTimeMillis() - MainCanvas.lastTime >= 3000L) {
							MainCanvas.messageDone = false;
						}

						handleMapInput();
						break;
					case 4:
						// State 4 delegates each frame to GameLoader.tick(); handlers reach other
						// screens by pushing the target and then 4, so the previous slot holds the
						// target.
						GameLoader.tick();
						break;
					case 5:
						// State 5 waits actionDelay after actionTime and then pushes 5 and 4
						// again.
						if (System.currentTimeMillis() - actionTime >= actionDelay) {
							pushStates((byte)5, (byte)4);
						}
						break;
					case 6:
						handleMainMenu();
						break;
					case 10:
						handleHelpBox();
						break;
					case 11:
						handleMusicMenu();
						break;
					case 16:
						// The credits scroll up by creditSpeed each frame until creditScrollY
						// reaches creditOffset or the confirm key for the current keyMode is
						// pressed.
						canvas.creditScrollY -= canvas.creditSpeed;
						// keyMode swaps the roles of key codes 32 and 64: in mode 0, 32 confirms
						// and 64 goes back, and in any other mode the reverse.
						if (canvas.creditScrollY <= canvas.creditOffset || LevelLayout.keyMode == 0 && LevelLayout.checkKey(32, true) || LevelLayout.keyMode != 0 && LevelLayout.checkKey(64, true)) {
							canvas.dialogue.release();
							canvas.dialogue = null;
							canvas.creditLines = null;
							System.gc();
							// Leaving the credits sets tutorialStep to 1, which starts the
							// scripted walk in handleMapInput, and queues map state 9 through the
							// loader.
							LevelLayout.tutorialStep = 1;
							pushStates((byte)9, (byte)4);
						}
						break;
					case 22:
						handleTaskReward();
						break;
					case 23:
						handleChat();
						break;
					case 24:
						handleMenuBar();
						break;
					case 25:
						handleStatusBox();
						break;
					case 26:
						handleHintBox();
						break;
					case 27:
						handleShop();
						break;
					case 28:
						handleInventory();
						break;
					case 29:
						// In state 29 the battle object updates itself each frame.
						canvas.battle.update();
						break;
					case 30:
						handleTipBoxNext();
						break;
					case 31:
						handleTipBoxExit();
						break;
					case 32:
						handleSystemMenu();
						break;
					case 34:
						// State 34 advances a dialogue page on any key and goes to map state 9
						// through the loader once advanceScroll returns true.
						if (LevelLayout.anyKeyPressed()) {
							LevelLayout.clearKeys();
							if (canvas.dialogue.advanceScroll()) {
								pushStates((byte)9, (byte)4);
							}
						}
						break;
					case 35:
						// State 35 closes on any key by popping back to the previous state.
						if (LevelLayout.anyKeyPressed()) {
							LevelLayout.clearKeys();
							popState();
						}
						break;
					case 37:
						// State 37 waits actionDelay, drops the loader's current image and pushes
						// 6 and then 11.
						if (System.currentTimeMillis() - actionTime >= actionDelay) {
							GameLoader.currentImage = null;
							System.gc();
							pushStates((byte)6, (byte)11);
						}
						break;
					default:
						break;
				}

				// The game canvas is repainted every frame, not this splash canvas.
				this.canvas.repaint();
				long frameTime;
				// Paces the loop to 80 ms per frame, e.g. a 30 ms frame sleeps 50 ms; slower
				// frames run at once.
				if ((frameTime = System.currentTimeMillis() - frameStart) < 80L) {
					try {
						Thread.sleep(80L - frameTime);
					} catch (Exception ignored) {
					}
				}
			}

			// Reached only after state 3 becomes current.
			this.gameLet.destroyApp(true);
			this.gameLet.notifyDestroyed();
		}
	}

	/**
	 * Starts the timed wait for states 5 and 37; before the splash finishes timeNow returns 0.
	 */
	public static void resetActionTime() {
		actionTime = timeNow();
	}

	/**
	 * Runs in state 23 (an NPC chat): a talk key moves the dialogue on, and once advanceScroll
	 * returns true the chat's flags decide what follows.
	 */
	private void handleChat() {
		// Key codes 16, 4096 and 2 all advance the chat; nothing happens until advanceScroll
		// reports true.
		if ((LevelLayout.checkKey(16, true) || LevelLayout.checkKey(4096, true) || LevelLayout.checkKey(2, true)) && canvas.dialogue.advanceScroll()) {
			if (canvas.dialogue.chat.flags != 0) {
				switch(canvas.dialogue.chat.flags) {
					case 6:
						// Flag 6 opens the inventory in mode 2, where confirming a slot sells it.
						MainCanvas.inventory.setMode((byte)2);
						// Pushing the previous state first and then 28 leaves the stack as [28,
						// previous], so closing the inventory returns to the map and skips the
						// chat state 23.
						pushStates(peekState(true), (byte)28);
						return;
					case 9:
						// Flags 9, 17, 33 and 65 differ only in the shop title; any existing shop
						// is released first so that only one is held.
						if (canvas.shop != null) {
							canvas.shop.release();
							canvas.shop = null;
						}

						switch(canvas.dialogue.chat.mode) {
							case 0: {
								// Mode 0 treats values[0] and values[1] as an inclusive id range,
								// e.g. {3, 7} gives count 5 and adds ids 3 to 7.
								int count = canvas.dialogue.chat.values[1] - canvas.dialogue.chat.values[0] + 1;
								canvas.shop = new ItemShop("胸甲店", count, new Rect(10, 10, LevelLayout.screenWidth - 20, LevelLayout.screenHeight - 20));

								for(int id = canvas.dialogue.chat.values[0]; id <= canvas.dialogue.chat.values[1]; ++id) {
									canvas.shop.addItem(id);
								}
								break;
							}
							case 1:
								// Mode 1 adds every id listed in values, sized by the array
								// length.
								canvas.shop = new ItemShop("胸甲店", canvas.dialogue.chat.values.length, new Rect(10, 10, LevelLayout.screenWidth - 20, LevelLayout.screenHeight - 20));
								canvas.shop.addItems(canvas.dialogue.chat.values);
								break;
							default:
								break;
						}

						// Mode 1 is the buy mode that handleShop acts on; the push leaves [27,
						// previous] so leaving the shop skips the chat.
						canvas.shop.setMode((byte)1);
						pushStates(peekState(true), (byte)27);
						return;
					case 17:
						if (canvas.shop != null) {
							canvas.shop.release();
							canvas.shop = null;
						}

						switch(canvas.dialogue.chat.mode) {
							case 0: {
								int count = canvas.dialogue.chat.values[1] - canvas.dialogue.chat.values[0] + 1;
								canvas.shop = new ItemShop("武器店", count, new Rect(10, 10, LevelLayout.screenWidth - 20, LevelLayout.screenHeight - 20));

								for(int id = canvas.dialogue.chat.values[0]; id <= canvas.dialogue.chat.values[1]; ++id) {
									canvas.shop.addItem(id);
								}
								break;
							}
							case 1:
								canvas.shop = new ItemShop("武器店", canvas.dialogue.chat.values.length, new Rect(10, 10, LevelLayout.screenWidth - 20, LevelLayout.screenHeight - 20));
								canvas.shop.addItems(canvas.dialogue.chat.values);
								break;
							default:
								break;
						}

						canvas.shop.setMode((byte)1);
						pushStates(peekState(true), (byte)27);
						return;
					case 33:
						if (canvas.shop != null) {
							canvas.shop.release();
							canvas.shop = null;
						}

						switch(canvas.dialogue.chat.mode) {
							case 0: {
								int count = canvas.dialogue.chat.values[1] - canvas.dialogue.chat.values[0] + 1;
								canvas.shop = new ItemShop("杂货店", count, new Rect(10, 10, LevelLayout.screenWidth - 20, LevelLayout.screenHeight - 20));

								for(int id = canvas.dialogue.chat.values[0]; id <= canvas.dialogue.chat.values[1]; ++id) {
									canvas.shop.addItem(id);
								}
								break;
							}
							case 1:
								canvas.shop = new ItemShop("杂货店", canvas.dialogue.chat.values.length, new Rect(10, 10, LevelLayout.screenWidth - 20, LevelLayout.screenHeight - 20));
								canvas.shop.addItems(canvas.dialogue.chat.values);
								break;
							default:
								break;
						}

						canvas.shop.setMode((byte)1);
						pushStates(peekState(true), (byte)27);
						return;
					case 65:
						if (canvas.shop != null) {
							canvas.shop.release();
							canvas.shop = null;
						}

						switch(canvas.dialogue.chat.mode) {
							case 0: {
								int count = canvas.dialogue.chat.values[1] - canvas.dialogue.chat.values[0] + 1;
								canvas.shop = new ItemShop("马店", count, new Rect(10, 10, LevelLayout.screenWidth - 20, LevelLayout.screenHeight - 20));

								for(int id = canvas.dialogue.chat.values[0]; id <= canvas.dialogue.chat.values[1]; ++id) {
									canvas.shop.addItem(id);
								}
								break;
							}
							case 1:
								canvas.shop = new ItemShop("马店", canvas.dialogue.chat.values.length, new Rect(10, 10, LevelLayout.screenWidth - 20, LevelLayout.screenHeight - 20));
								canvas.shop.addItems(canvas.dialogue.chat.values);
								break;
							default:
								break;
						}

						canvas.shop.setMode((byte)1);
						pushStates(peekState(true), (byte)27);
						return;
					default:
						break;
				}
			}

			// Chats with no flags, or with a flag not listed above, return to the previous state.
			popState();
		}
	}

	/**
	 * Uses or equips the item in an inventory slot for role; an empty slot does nothing.
	 */
	private void applyItem(Role role, int slot) {
		GoodsInfo goods;
		if ((goods = MainCanvas.inventory.getSlot(slot)) == null) {
			return;
		}

		int unmet;
		// findUnmetIndex returns the index of a stat the player lacks, or a negative value; the
		// log shows that stat's name followed by the shortage message.
		if ((unmet = goods.findUnmetIndex(this.canvas.player)) >= 0) {
			this.canvas.addLogLine(new StringBuffer(String.valueOf(RoleTable.statNames[unmet])).append("不够!").toString());
			return;
		}

		switch(goods.category) {
			case 1:
				// Category 1 items are consumed: their effects apply and the slot is cleared.
				goods.applyEffects(role);
				MainCanvas.inventory.slots[slot] = null;
				// When the inventory was opened from battle state 29, the battle's HP/MP display
				// is refreshed with a zero change.
				if (peekState(true) == 29) {
					this.canvas.battle.changeHpMp(0, 0);
				}
				break;
			case 2:
				// Categories 2, 3 and 4 equip into role slots 0, 1 and 2; the slot receives
				// whatever swapItem returns, so an equip can either empty the slot or hold the
				// item taken off.
				MainCanvas.inventory.slots[slot] = role.swapItem((byte)0, goods);
				role.refreshStats();
				break;
			case 3:
				MainCanvas.inventory.slots[slot] = role.swapItem((byte)1, goods);
				role.refreshStats();
				break;
			case 4:
				MainCanvas.inventory.slots[slot] = role.swapItem((byte)2, goods);
				role.refreshStats();
				break;
			default:
				break;
		}

		// The slot count falls only when the slot really ended up empty, so a swap that returns an
		// item leaves usedCount unchanged.
		if (MainCanvas.inventory.slots[slot] == null) {
			--MainCanvas.inventory.usedCount;
		}

		MainCanvas.inventory.needsRedraw = true;
	}

	/**
	 * Handles state 28: four key groups move the cursor, confirm acts on the selected slot
	 * according to actionMode, and back returns to the state below.
	 */
	private void handleInventory() {
		if (LevelLayout.checkKeyGroup(0, true)) {
			MainCanvas.inventory.moveSelection((byte)0);
			return;
		}
		if (LevelLayout.checkKeyGroup(1, true)) {
			MainCanvas.inventory.moveSelection((byte)1);
			return;
		}
		if (LevelLayout.checkKeyGroup(2, true)) {
			MainCanvas.inventory.moveSelection((byte)2);
			return;
		}
		if (LevelLayout.checkKeyGroup(4, true)) {
			MainCanvas.inventory.moveSelection((byte)3);
			return;
		}
		// Mode 0 uses or equips the item; mode 2 sells it. On an empty slot, selling does nothing.
		if (LevelLayout.keyMode == 0 && LevelLayout.checkKey(32, true) || LevelLayout.keyMode != 0 && LevelLayout.checkKey(64, true)) {
			int slot = MainCanvas.inventory.selectedIndex;
			GoodsInfo goods = MainCanvas.inventory.slots[slot];
			switch(MainCanvas.inventory.actionMode) {
				case 0:
					this.applyItem(this.canvas.player, slot);
					return;
				case 2:
					if (goods != null) {
						// Selling adds sellPrice to stat 12, the same stat that task money is
						// added to.
						this.canvas.player.stats.addValue((byte)12, goods.sellPrice);
						MainCanvas.inventory.removeSlot(slot);
						MainCanvas.inventory.needsRedraw = true;
						break;
					}
					return;
				default:
					break;
			}
			return;
		}
		// Marks the inventory for redraw before popping, so it is fresh when shown again.
		if (LevelLayout.keyMode == 0 && LevelLayout.checkKey(64, true) || LevelLayout.keyMode != 0 && LevelLayout.checkKey(32, true)) {
			MainCanvas.inventory.needsRedraw = true;
			popState();
		}
	}

	/**
	 * Handles state 11: the cursor moves with up/down keys and a confirm applies the chosen
	 * setting and leaves.
	 */
	private void handleMusicMenu() {
		if (LevelLayout.checkKeyGroup(0, true)) {
			this.canvas.musicMenu.moveUp();
		} else if (LevelLayout.checkKeyGroup(1, true)) {
			this.canvas.musicMenu.moveDown();
		}

		// Confirm also accepts key codes 4096 and 16 in addition to the keyMode confirm key.
		if (LevelLayout.keyMode == 0 && LevelLayout.checkKey(32, true) || LevelLayout.keyMode != 0 && LevelLayout.checkKey(64, true) || LevelLayout.checkKey(4096, true) || LevelLayout.checkKey(16, true)) {
			// Entry type 15 turns music on; type 16 turns it off and stops any playing player.
			switch(this.canvas.musicMenu.types[this.canvas.musicMenu.cursor]) {
				case 15:
					this.canvas.musicOn = true;
					break;
				case 16:
					this.canvas.musicOn = false;
					if (MainCanvas.instance.musicPlayer != null) {
						MainCanvas.instance.musicPlayer.stop();
					}
					break;
				default:
					break;
			}

			// The exit path depends on which state opened the menu: map states 1 and 9 resume
			// play, state 6 means the main menu.
			switch(peekState(true)) {
				case 1:
				case 9:
					if (MainCanvas.instance.musicOn) {
						if (MainCanvas.instance.musicPlayer == null) {
							MainCanvas.instance.musicPlayer = new MidiPlayer();
						}

						// With music on, a player is created on demand and track 1 plays on return
						// to the map.
						MainCanvas.instance.musicPlayer.play(1);
					}

					if (this.canvas.musicMenu != null) {
						this.canvas.musicMenu.release();
						this.canvas.musicMenu = null;
						System.gc();
					}

					popState();
					break;
				case 6:
					// If the main menu object is gone, going back to state 6 means loading it
					// again through state 4; otherwise a pop is enough.
					if (this.canvas.menu == null) {
						if (this.canvas.musicMenu != null) {
							this.canvas.musicMenu.release();
							this.canvas.musicMenu = null;
							System.gc();
						}

						// Pushes 6 and then 4, so the loader runs with the main menu as the
						// previous state.
						pushStates((byte)6, (byte)4);
						return;
					}

					if (this.canvas.musicMenu != null) {
						this.canvas.musicMenu.release();
						this.canvas.musicMenu = null;
						System.gc();
					}

					popState();
					return;
				default:
					break;
			}
		}
	}

	/**
	 * Handles state 27: the cursor moves with four key groups, confirm buys in mode 1 and back
	 * leaves.
	 */
	private void handleShop() {
		if (LevelLayout.checkKeyGroup(0, true)) {
			canvas.shop.moveSelection((byte)0);
			return;
		}
		if (LevelLayout.checkKeyGroup(1, true)) {
			canvas.shop.moveSelection((byte)1);
			return;
		}
		if (LevelLayout.checkKeyGroup(2, true)) {
			canvas.shop.moveSelection((byte)2);
			return;
		}
		if (LevelLayout.checkKeyGroup(4, true)) {
			canvas.shop.moveSelection((byte)3);
			return;
		}
		if (LevelLayout.keyMode == 0 && LevelLayout.checkKey(32, true) || LevelLayout.keyMode != 0 && LevelLayout.checkKey(64, true)) {
			// Buying is refused when usedCount already reaches bagSize, before any money is taken.
			if (MainCanvas.inventory.usedCount >= MainCanvas.bagSize) {
				canvas.addLogLine("包位不够!");
				return;
			}

			int slot = canvas.shop.selectedIndex;
			GoodsInfo goods = canvas.shop.slots[slot];
			switch(canvas.shop.actionMode) {
				case 1:
					if (goods != null) {
						int result;
						// addValue on stat 12 with a negative price returns -2 on success, -1 for
						// a silent refusal, and otherwise the index of the stat that is short.
						switch(result = canvas.player.stats.addValue((byte)12, -goods.price)) {
							// Only on success is the item added and the shop redrawn.
							case -2:
								MainCanvas.inventory.addItem(goods.goodsId);
								canvas.shop.needsRedraw = true;
								return;
							case -1:
								return;
							// For example, a return of 12 logs the name of stat 12 with the
							// shortage message.
							default:
								canvas.addLogLine(new StringBuffer(String.valueOf(RoleTable.statNames[result])).append("不够!").toString());
								return;
						}
					}
					return;
				default:
					break;
			}
			return;
		}
		// Marks the shop for redraw before popping back.
		if (LevelLayout.keyMode == 0 && LevelLayout.checkKey(64, true) || LevelLayout.keyMode != 0 && LevelLayout.checkKey(32, true)) {
			canvas.shop.needsRedraw = true;
			popState();
		}
	}

	/**
	 * Status box (state 25): up/down page through it, and confirm drops it and pops back to the
	 * menu bar.
	 */
	private void handleStatusBox() {
		if (LevelLayout.checkKeyGroup(0, true)) {
			canvas.statusBox.prevPage();
		} else if (LevelLayout.checkKeyGroup(1, true)) {
			canvas.statusBox.nextPage();
		} else if (LevelLayout.keyMode == 0 && LevelLayout.checkKey(32, true) || LevelLayout.keyMode != 0 && LevelLayout.checkKey(64, true)) {
			canvas.statusBox.clear();
			canvas.statusBox = null;
			popState();
		}
	}

	/**
	 * Hint box (state 26): same paging; confirm drops it and pops back to the menu bar.
	 */
	private void handleHintBox() {
		if (LevelLayout.checkKeyGroup(0, true)) {
			canvas.hintBox.prevPage();
		} else if (LevelLayout.checkKeyGroup(1, true)) {
			canvas.hintBox.nextPage();
		} else if (LevelLayout.keyMode == 0 && LevelLayout.checkKey(32, true) || LevelLayout.keyMode != 0 && LevelLayout.checkKey(64, true)) {
			canvas.hintBox.clear();
			canvas.hintBox = null;
			popState();
		}
	}

	/**
	 * Help box: confirm does not pop but reloads the main menu through the loader with 6 as the
	 * previous state.
	 */
	private void handleHelpBox() {
		if (LevelLayout.checkKeyGroup(0, true)) {
			canvas.helpBox.prevPage();
		} else if (LevelLayout.checkKeyGroup(1, true)) {
			canvas.helpBox.nextPage();
		} else if (LevelLayout.keyMode == 0 && LevelLayout.checkKey(32, true)) {
			canvas.helpBox.clear();
			canvas.helpBox = null;
			// keyMode 0 confirms with key code 32 and other modes with 64; both paths close the
			// box the same way.
			pushStates((byte)6, (byte)4);
		} else {
			if (LevelLayout.keyMode != 0 && LevelLayout.checkKey(64, true)) {
				canvas.helpBox.clear();
				canvas.helpBox = null;
				pushStates((byte)6, (byte)4);
			}
		}
	}

	/**
	 * Tip box in state 30: confirm closes it and goes through the loader with 30 as the previous
	 * state, so the tip state is entered again.
	 */
	private void handleTipBoxNext() {
		if (LevelLayout.checkKeyGroup(0, true)) {
			canvas.tipBox.prevPage();
		} else if (LevelLayout.checkKeyGroup(1, true)) {
			canvas.tipBox.nextPage();
		} else if (LevelLayout.keyMode == 0 && LevelLayout.checkKey(32, true)) {
			canvas.tipBox.clear();
			canvas.tipBox = null;
			pushStates((byte)30, (byte)4);
		} else {
			if (LevelLayout.keyMode != 0 && LevelLayout.checkKey(64, true)) {
				canvas.tipBox.clear();
				canvas.tipBox = null;
				pushStates((byte)30, (byte)4);
			}
		}
	}

	/**
	 * Tip box in state 31: confirm closes it and returns to the main menu through the loader.
	 */
	private void handleTipBoxExit() {
		if (LevelLayout.checkKeyGroup(0, true)) {
			canvas.tipBox.prevPage();
		} else if (LevelLayout.checkKeyGroup(1, true)) {
			canvas.tipBox.nextPage();
		} else if (LevelLayout.keyMode == 0 && LevelLayout.checkKey(32, true)) {
			canvas.tipBox.clear();
			canvas.tipBox = null;
			pushStates((byte)6, (byte)4);
		} else {
			if (LevelLayout.keyMode != 0 && LevelLayout.checkKey(64, true)) {
				canvas.tipBox.clear();
				canvas.tipBox = null;
				pushStates((byte)6, (byte)4);
			}
		}
	}

	/**
	 * Handles state 22: a task's start chat, or a completion chat shown after the rewards were
	 * given in handleMapInput.
	 */
	private void handleTaskReward() {
		if ((LevelLayout.checkKey(16, true) || LevelLayout.checkKey(4096, true) || LevelLayout.checkKey(2, true)) && canvas.dialogue.advanceScroll()) {
			// An active task is completed here; an inactive one is only activated after its start
			// chat.
			if (canvas.task.active) {
				canvas.dialogue.unload(canvas.task.startChat);
				canvas.dialogue.unload(canvas.task.hintChat);
				int added;
				// addItems returns -1 when the rewards do not fit; the task stays unfinished and
				// the screen closes without money or task changes.
				if ((added = MainCanvas.inventory.addItems(canvas.task.rewardIds)) == -1) {
					canvas.addLogLine("包位不够!");
					popState();
					return;
				}

				if (added > 0) {
					canvas.addLogLine("获得了物品!");
				}

				// Required goods are removed only after the rewards fit, so a full bag keeps them.
				if (canvas.task.requiredGoods != null) {
					for(int index = 0; index < canvas.task.requiredGoods.length; ++index) {
						MainCanvas.inventory.removeItemById(canvas.task.requiredGoods[index]);
					}
				}

				if (canvas.task.money > 0) {
					canvas.addLogLine(new StringBuffer("获得金钱").append(canvas.task.money).toString());
				} else if (canvas.task.money < 0) {
					canvas.addLogLine(new StringBuffer("扣除金钱").append(canvas.task.money).toString());
				}

				// Money is added to stat 12 even when it is zero or negative; negative amounts
				// also use the second log message.
				canvas.player.stats.addValue((byte)12, canvas.task.money);
				// When advanceTask starts the next task at once, the method returns without
				// popping, so state 22 stays on top.
				if (advanceTask()) {
					return;
				}
			} else {
				// Activation moves tutorialStep from 2 to 3 only if it was exactly 2.
				canvas.task.active = true;
				if (LevelLayout.tutorialStep == 2) {
					LevelLayout.tutorialStep = 3;
				}
			}

			popState();
		}
	}

	/**
	 * Handles state 24: two key groups move the selection, back calls setState(3), and confirm
	 * acts only when the bar's state is 2.
	 */
	private void handleMenuBar() {
		if (LevelLayout.checkKeyGroup(2, true)) {
			MainCanvas.menuBar.moveSelection(true);
		} else if (LevelLayout.checkKeyGroup(4, true)) {
			MainCanvas.menuBar.moveSelection(false);
		} else if (LevelLayout.keyMode == 0 && LevelLayout.checkKey(64, true) || LevelLayout.keyMode != 0 && LevelLayout.checkKey(32, true)) {
			MainCanvas.menuBar.setState((byte)3);
		} else if ((LevelLayout.keyMode == 0 && LevelLayout.checkKey(32, true) || LevelLayout.keyMode != 0 && LevelLayout.checkKey(64, true) || LevelLayout.checkKey(16, true) || LevelLayout.checkKey(4096, true))
				&& MainCanvas.menuBar.state == 2) {
			// Entries 0 to 4 open status, inventory, the riding toggle, the task hint and the
			// system menu; each screen is pushed above 24 so it pops back to the bar.
			switch(MainCanvas.menuBar.selected) {
				case 0:
					showStatus();
					pushStates((byte)24, (byte)25);
					return;
				case 1:
					MainCanvas.inventory.setMode((byte)0);
					pushStates((byte)24, (byte)28);
					return;
				case 2:
					// Riding can change only outside the indoor maps and when toggleRiding
					// succeeds; the map is then rebuilt through state 18.
					if (!isIndoorMap(this.canvas.mapView.mapId) && this.canvas.player.toggleRiding()) {
						savedMapId = this.canvas.mapView.mapId;
						savedDirection = this.canvas.player.direction;
						savedPosX = this.canvas.player.posX;
						savedPosY = this.canvas.player.posY;
						// Tiles are rounded up: with tileWidth 16, posX 50 gives 3 plus a
						// remainder of 2, so 4, while posX 48 gives exactly 3.
						savedTileX = savedPosX / this.canvas.mapView.tileWidth;
						if (savedPosX % this.canvas.mapView.tileWidth != 0) {
							++savedTileX;
						}

						savedTileY = savedPosY / this.canvas.mapView.tileHeight;
						if (savedPosY % this.canvas.mapView.tileHeight != 0) {
							++savedTileY;
						}

						// The map and player are released before the reload; inventory and task
						// survive.
						releaseScreens();
						pushStates((byte)18, (byte)4);
						return;
					}
					break;
				case 3:
					// The hint text is the current task's hint chat, paged in a box with 10-pixel
					// margins.
					this.canvas.hintBox = new PagedTextBox("任务", this.canvas.dialogue.getChat(this.canvas.task.hintChat).text, new Rect(10, 10, LevelLayout.screenWidth - 20, LevelLayout.screenHeight - 20), 5);
					pushStates((byte)24, (byte)26);
					return;
				case 4:
					// The system menu is built once and reused; its entry types 12, 5 and 4 select
					// save, settings and exit in handleSystemMenu.
					if (this.canvas.systemMenu == null) {
						this.canvas.systemMenu = new Menu();
						this.canvas.systemMenu.addItem("保存", (byte)12);
						this.canvas.systemMenu.addItem("设置", (byte)5);
						this.canvas.systemMenu.addItem("退出", (byte)4);
						this.canvas.systemMenu.setAlignment(Graphics.HCENTER | Graphics.VCENTER);
					}

					pushStates((byte)24, (byte)32);
					return;
				default:
					break;
			}
		}

		// When the bar has reached state 0, state 1 is pushed and map play resumes, with 24 as the
		// previous state.
		if (MainCanvas.menuBar.state == 0) {
			pushState((byte)1);
		}
	}

	/**
	 * Builds the status text as '|'-separated entries and wraps it in a paged box; any older box
	 * reference is dropped first.
	 */
	public final void showStatus() {
		if (this.canvas.statusBox != null) {
			this.canvas.statusBox = null;
		}

		StringBuffer buffer = new StringBuffer();
		int index;
		// Each entry appears only if indexOfStat finds the stat. Stat 0 shows a text name from
		// stats.names; the others show numbers.
		if ((index = RoleTable.indexOfStat((byte)0)) >= 0) {
			buffer.append(RoleTable.statNames[index]);
			buffer.append(':');
			buffer.append(this.canvas.player.stats.names[index]);
			buffer.append('|');
		}

		if ((index = RoleTable.indexOfStat((byte)12)) >= 0) {
			buffer.append(RoleTable.statNames[index]);
			buffer.append(':');
			buffer.append(this.canvas.player.stats.values[index]);
			buffer.append('|');
		}

		if ((index = RoleTable.indexOfStat((byte)1)) >= 0) {
			buffer.append(RoleTable.statNames[index]);
			buffer.append(':');
			buffer.append(this.canvas.player.stats.values[index]);
			buffer.append('|');
		}

		// Stats 2/3, 4/5 and 14/15 are shown in pairs, e.g. values 30 and 50 give "name:30/50|";
		// the second index of a pair is not looked up separately.
		if ((index = RoleTable.indexOfStat((byte)2)) >= 0) {
			buffer.append(RoleTable.statNames[index]);
			buffer.append(':');
			buffer.append(this.canvas.player.stats.values[index]);
			buffer.append('/');
			index = RoleTable.indexOfStat((byte)3);
			buffer.append(this.canvas.player.stats.values[index]);
			buffer.append('|');
		}

		if ((index = RoleTable.indexOfStat((byte)4)) >= 0) {
			buffer.append(RoleTable.statNames[index]);
			buffer.append(':');
			buffer.append(this.canvas.player.stats.values[index]);
			buffer.append('/');
			index = RoleTable.indexOfStat((byte)5);
			buffer.append(this.canvas.player.stats.values[index]);
			buffer.append('|');
		}

		if ((index = RoleTable.indexOfStat((byte)14)) >= 0) {
			buffer.append(RoleTable.statNames[index]);
			buffer.append(':');
			buffer.append(this.canvas.player.stats.values[index]);
			buffer.append('/');
			index = RoleTable.indexOfStat((byte)15);
			buffer.append(this.canvas.player.stats.values[index]);
			buffer.append('|');
		}

		if ((index = RoleTable.indexOfStat((byte)6)) >= 0) {
			buffer.append(RoleTable.statNames[index]);
			buffer.append(':');
			buffer.append(this.canvas.player.stats.values[index]);
			buffer.append('|');
		}

		if ((index = RoleTable.indexOfStat((byte)9)) >= 0) {
			buffer.append(RoleTable.statNames[index]);
			buffer.append(':');
			buffer.append(this.canvas.player.stats.values[index]);
			buffer.append('|');
		}

		// The box uses a 10-pixel margin on every side of the screen.
		this.canvas.statusBox = new PagedTextBox("状态", buffer.toString(), new Rect(10, 10, LevelLayout.screenWidth - 20, LevelLayout.screenHeight - 20), 5);
	}

	/**
	 * Handles state 32: the cursor moves with up/down, back releases the menu and pops, and
	 * confirm runs exit, settings or save.
	 */
	private void handleSystemMenu() {
		if (LevelLayout.checkKeyGroup(0, true)) {
			this.canvas.systemMenu.moveUp();
			return;
		}
		if (LevelLayout.checkKeyGroup(1, true)) {
			this.canvas.systemMenu.moveDown();
			return;
		}
		// The menu is released on back so that the next time it is opened from the bar it is built
		// again.
		if (LevelLayout.keyMode == 0 && LevelLayout.checkKey(64, true) || LevelLayout.keyMode != 0 && LevelLayout.checkKey(32, true)) {
			this.canvas.systemMenu.release();
			this.canvas.systemMenu = null;
			popState();
			return;
		}
		if (LevelLayout.keyMode == 0 && LevelLayout.checkKey(32, true) || LevelLayout.keyMode != 0 && LevelLayout.checkKey(64, true) || LevelLayout.checkKey(16, true) || LevelLayout.checkKey(4096, true)) {
			switch(this.canvas.systemMenu.types[this.canvas.systemMenu.cursor]) {
				// Exit drops all game data and reloads the main menu through the loader.
				case 4:
					releaseAll();
					pushStates((byte)6, (byte)4);
					break;
				// Settings opens the music menu with map state 1 as its previous state, so
				// confirming there resumes the map.
				case 5:
					showMusicMenu();
					pushStates((byte)1, (byte)11);
					return;
				case 12: {
					// Saving first captures the current position into the saved* fields, with
					// tiles rounded up as in handleMenuBar.
					savedMapId = this.canvas.mapView.mapId;
					savedDirection = this.canvas.player.direction;
					savedPosX = this.canvas.player.posX;
					savedPosY = this.canvas.player.posY;
					savedTileX = savedPosX / this.canvas.mapView.tileWidth;
					if (savedPosX % this.canvas.mapView.tileWidth != 0) {
						++savedTileX;
					}

					savedTileY = savedPosY / this.canvas.mapView.tileHeight;
					if (savedPosY % this.canvas.mapView.tileHeight != 0) {
						++savedTileY;
					}

					// Record layout: six ints for position, a length-prefixed int array of hero
					// values, the task index, three equipped ids, the inventory title and bagSize
					// slot ids; changing this order changes the record format.
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(bytes);

					try {
						out.writeInt(savedMapId);
						out.writeInt(savedDirection);
						out.writeInt(savedTileX);
						out.writeInt(savedTileY);
						out.writeInt(savedPosX);
						out.writeInt(savedPosY);
						// The length is written first so the hero value count can vary.
						int length = MainCanvas.heroValues.length;
						out.writeInt(length);

						for(int index = 0; index < length; ++index) {
							out.writeInt(MainCanvas.heroValues[index]);
						}

						out.writeInt(MainCanvas.taskIndex);

						// Empty equipment or inventory slots are written as -1, so every save has
						// a fixed number of slot entries.
						for(int index = 0; index < 3; ++index) {
							GoodsInfo goods;
							if ((goods = this.canvas.player.items[index]) == null) {
								out.writeInt(-1);
							} else {
								out.writeInt(goods.goodsId);
							}
						}

						// writeUTF stores the title with a two-byte length prefix.
						out.writeUTF(MainCanvas.inventory.title);

						for(int index = 0; index < MainCanvas.bagSize; ++index) {
							GoodsInfo goods;
							if ((goods = MainCanvas.inventory.getSlot(index)) == null) {
								out.writeInt(-1);
							} else {
								out.writeInt(goods.goodsId);
							}
						}

						// The whole record is written under one fixed name; any exception while
						// writing or saving logs the failure message.
						RecordStoreUtil.saveRecord("DragonValor", bytes.toByteArray());
						out.close();
						bytes.close();
						MainCanvas.instance.addLogLine("保存成功");
					} catch (Exception ignored) {
						MainCanvas.instance.addLogLine("保存失败");
					}

					System.gc();
					// Saving returns to the menu bar whether it succeeded or not.
					popState();
					return;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Builds the music menu once; when music is off the cursor starts on the second entry, so it
	 * shows the current setting.
	 */
	public final void showMusicMenu() {
		if (this.canvas.musicMenu == null) {
			this.canvas.musicMenu = new Menu();
			this.canvas.musicMenu.setAlignment(Graphics.HCENTER | Graphics.VCENTER);
			this.canvas.musicMenu.addItem("音乐 开", (byte)15);
			this.canvas.musicMenu.addItem("音乐 关", (byte)16);
			if (!this.canvas.musicOn) {
				this.canvas.musicMenu.cursor = 1;
			}
		}
	}

	/**
	 * Releases the map-level screens before a map reload or battle. Inventory, equipment, hero
	 * values and the task are kept, so progress survives.
	 */
	public final void releaseScreens() {
		if (this.canvas.mapView != null) {
			this.canvas.mapView.release();
			this.canvas.mapView = null;
		}

		if (this.canvas.player != null) {
			this.canvas.player.release();
			this.canvas.player = null;
		}

		if (this.canvas.systemMenu != null) {
			this.canvas.systemMenu.release();
			this.canvas.systemMenu = null;
		}

		if (this.canvas.dialogue != null) {
			this.canvas.dialogue.release();
			this.canvas.dialogue = null;
		}

		if (this.canvas.shop != null) {
			this.canvas.shop.release();
			this.canvas.shop = null;
		}

		if (MainCanvas.menuBar != null) {
			MainCanvas.menuBar.release();
			MainCanvas.menuBar = null;
		}

		if (this.canvas.worldMap != null) {
			this.canvas.worldMap.release();
			this.canvas.worldMap = null;
		}

		System.gc();
	}

	/**
	 * Drops everything tied to a running game, including inventory, the three equipment entries,
	 * hero values and the task, before going back to the main menu.
	 */
	private void releaseAll() {
		if (MainCanvas.instance.musicPlayer != null) {
			MainCanvas.instance.musicPlayer.stop();
		}

		if (MainCanvas.inventory != null) {
			MainCanvas.inventory.release();
			MainCanvas.inventory = null;
		}

		if (MainCanvas.equipment != null) {
			for(int index = 0; index < 3; ++index) {
				if (MainCanvas.equipment[index] != null) {
					MainCanvas.equipment[index].release();
					MainCanvas.equipment[index] = null;
				}
			}

			MainCanvas.equipment = null;
		}

		MainCanvas.heroValues = null;
		if (MainCanvas.menuBar != null) {
			MainCanvas.menuBar.release();
			MainCanvas.menuBar = null;
		}

		if (this.canvas.mapView != null) {
			this.canvas.mapView.release();
			this.canvas.mapView = null;
		}

		if (this.canvas.player != null) {
			this.canvas.player.release();
			this.canvas.player = null;
		}

		if (this.canvas.task != null) {
			this.canvas.task = null;
		}

		if (this.canvas.dialogue != null) {
			this.canvas.dialogue.release();
			this.canvas.dialogue = null;
		}

		if (this.canvas.shop != null) {
			this.canvas.shop.release();
			this.canvas.shop = null;
		}

		// Unloads the shared graphics cache last, after every holder has been released.
		GraphicsUtil.unloadAll();
		System.gc();
	}

	/**
	 * Handles state 6: up/down move the cursor and key group 8 triggers the selected entry through
	 * Menu.sendSelect.
	 */
	private void handleMainMenu() {
		if (LevelLayout.checkKeyGroup(0, true)) {
			this.canvas.menu.moveUp();
		} else if (LevelLayout.checkKeyGroup(1, true)) {
			this.canvas.menu.moveDown();
		} else if (LevelLayout.checkKeyGroup(8, true)) {
			Menu.sendSelect();
		}
	}

	/**
	 * Random battles happen only once tutorialStep is 10 or more and only on maps 0, 2, 3, 4, 5
	 * and 10.
	 */
	private boolean checkRandomEncounter() {
		if (LevelLayout.tutorialStep < 10) {
			return false;
		} else {
			switch(this.canvas.mapView.mapId) {
				case 0:
				case 2:
				case 3:
				case 4:
				case 5:
				case 10:
					// With threshold 4000, fifty moving frames bring the counter from 0 to 4000,
					// and the 51st moving frame triggers the battle and resets it.
					if (this.stepCounter >= this.encounterThreshold) {
						this.stepCounter = 0;
						this.encounterThreshold = MathUtil.randomRange(4000, 8000);
						return true;
					} else {
						this.stepCounter += 80;
						return false;
					}
				default:
					return false;
			}
		}
	}

	/**
	 * Maps 7 to 9 and 11 to 16 count as indoor; handleMenuBar uses this to block the riding toggle
	 * there.
	 */
	public static boolean isIndoorMap(int mapId) {
		switch(mapId) {
			case 7:
			case 8:
			case 9:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Handles map states 1 and 9, checking in order: task start, tutorial walk, exits, menu key,
	 * movement with encounters, talking, and the world map key. The first match returns.
	 */
	private boolean handleMapInput() {
		// An inactive task that can start shows its start chat at the bottom of the screen and
		// opens state 22 above the current map state.
		if (!this.canvas.task.active && this.canvas.task.canStart(this.canvas.player, this.canvas.player.roleId)) {
			MainCanvas.speakerName = null;
			// The dialogue sits two font heights above the screen bottom, spans the full width and
			// is drawn in white (RGB 16777215).
			this.canvas.dialogue.show(this.canvas.task.startChat, 0, LevelLayout.screenHeight - (LevelLayout.fontHeight << 1), LevelLayout.screenWidth, 2, 16777215);
			pushStates(peekState(false), (byte)22);
			return true;
		}
		// While tutorialStep is below 20, each frame raises it by one and simulates a down press,
		// so the player walks down on their own.
		if (LevelLayout.tutorialStep < 20) {
			if (++LevelLayout.tutorialStep >= 20) {
				savedMapId = this.canvas.mapView.mapId;
				savedDirection = this.canvas.player.direction;
				savedPosX = this.canvas.player.posX;
				savedPosY = this.canvas.player.posY;
				savedTileX = savedPosX / this.canvas.mapView.tileWidth;
				if (savedPosX % this.canvas.mapView.tileWidth != 0) {
					++savedTileX;
				}

				savedTileY = savedPosY / this.canvas.mapView.tileHeight;
				if (savedPosY % this.canvas.mapView.tileHeight != 0) {
					++savedTileY;
				}

				encounterType = -1;
				LevelLayout.clearKeys();
				releaseScreens();
				LevelLayout.tutorialStep = 21;
				pushStates((byte)29, (byte)4);
				return true;
			}

			// The simulated key goes through the normal movement path, so collisions still apply.
			LevelLayout.pressKey(LevelLayout.keyDown);
			handleMovement(this.canvas.player);
			return true;
		}

		// Exit triggers are checked against the player's bounds before any input, so standing on
		// an exit always leaves the map.
		int[] exits = this.canvas.mapView.triggerLayer.exitIndexes;
		if (exits != null) {
			Rect bounds = this.canvas.player.sprite.translatedBounds(this.canvas.player.posX, this.canvas.player.posY);
			for(int index = 0; index < exits.length; ++index) {
				if (this.canvas.mapView.triggerLayer.collidesWithRegion(exits[index], bounds.x, bounds.y, bounds.width, bounds.height)) {
					// The trigger's lefts, tops, widths and heights entries hold the target map,
					// row, column and facing direction.
					savedMapId = this.canvas.mapView.triggerLayer.lefts[exits[index]];
					savedTileY = this.canvas.mapView.triggerLayer.tops[exits[index]];
					savedTileX = this.canvas.mapView.triggerLayer.widths[exits[index]];
					savedDirection = this.canvas.mapView.triggerLayer.heights[exits[index]];
					// Pixel positions use the current map's tile size, e.g. column 5 with
					// tileWidth 16 gives posX 80.
					savedPosX = savedTileX * this.canvas.mapView.tileWidth;
					savedPosY = savedTileY * this.canvas.mapView.tileHeight;
					releaseScreens();
					pushStates((byte)18, (byte)4);
					return true;
				}
			}
		}

		// The back key opens the menu bar above the current map state.
		if (LevelLayout.keyMode == 0 && LevelLayout.checkKey(64, true) || LevelLayout.keyMode != 0 && LevelLayout.checkKey(32, true)) {
			MainCanvas.menuBar.setState((byte)1);
			pushStates(peekState(false), (byte)24);
			return true;
		}

		// Any movement consumes the frame; the encounter check runs only on frames where the
		// player moved.
		if (handleMovement(this.canvas.player)) {
			if (checkRandomEncounter()) {
				savedMapId = this.canvas.mapView.mapId;
				savedDirection = this.canvas.player.direction;
				savedPosX = this.canvas.player.posX;
				savedPosY = this.canvas.player.posY;
				savedTileX = savedPosX / this.canvas.mapView.tileWidth;
				if (savedPosX % this.canvas.mapView.tileWidth != 0) {
					++savedTileX;
				}

				savedTileY = savedPosY / this.canvas.mapView.tileHeight;
				if (savedPosY % this.canvas.mapView.tileHeight != 0) {
					++savedTileY;
				}

				// On map 0, during task 32, before that task can finish and without item 34,
				// bossCounter is checked before it is incremented, so starting from 0 the first
				// eleven such encounters stay ordinary.
				if (MainCanvas.taskIndex == 32 && savedMapId == 0 && !this.canvas.task.canFinish(this.canvas.player, this.canvas.task.goalId) && !MainCanvas.inventory.hasItem(34)) {
					if (MainCanvas.bossCounter++ > 10) {
						encounterType = 0;
					} else {
						encounterType = -1;
					}
				} else {
					encounterType = -1;
				}

				releaseScreens();
				pushStates((byte)29, (byte)4);
				return true;
			}

			// Movement without an encounter still returns true.
			return true;
		}

		int[] talkers;
		// Talking needs key 16 or 4096 and NPC triggers on the map.
		if ((LevelLayout.checkKey(16, true) || LevelLayout.checkKey(4096, true)) && (talkers = this.canvas.mapView.triggerLayer.npcIndexes) != null) {
			Rect front = this.canvas.player.sprite.translatedBounds(this.canvas.player.posX, this.canvas.player.posY);
			// Shift the bounds one tile in the facing direction.
			switch(this.canvas.player.direction) {
				case Role.UP:
					front.y -= this.canvas.mapView.tileHeight;
					break;
				case Role.DOWN:
					front.y += this.canvas.mapView.tileHeight;
					break;
				case Role.LEFT:
					front.x -= this.canvas.mapView.tileWidth;
					break;
				case Role.RIGHT:
					front.x += this.canvas.mapView.tileWidth;
					break;
				default:
					break;
			}

			for(int index = 0; index < talkers.length; ++index) {
				if (this.canvas.mapView.triggerLayer.collidesWithRect(talkers[index], front)) {
					// The NPC trigger's tops entry is its talker id, and npcs is indexed by the
					// same loop position as npcIndexes.
					MainCanvas.talkerId = this.canvas.mapView.triggerLayer.tops[talkers[index]];
					MainCanvas.speakerName = this.canvas.mapView.npcs[index].stats.getName((byte)0);
					// If this NPC completes the current task, rewards are given at once and the
					// next task's start chat opens in state 22.
					if (this.canvas.task.canFinish(this.canvas.player, MainCanvas.talkerId)) {
						int added;
						// When the rewards do not fit, the method pops the current state and
						// returns false without completing the task.
						if ((added = MainCanvas.inventory.addItems(this.canvas.task.rewardIds)) == -1) {
							this.canvas.addLogLine("包位不够!");
							popState();
							return false;
						}

						if (added > 0) {
							this.canvas.addLogLine("获得了物品!");
						}

						this.canvas.dialogue.unload(this.canvas.task.startChat);
						this.canvas.dialogue.unload(this.canvas.task.hintChat);
						if (this.canvas.task.requiredGoods != null) {
							for(int goodsIndex = 0; goodsIndex < this.canvas.task.requiredGoods.length; ++goodsIndex) {
								MainCanvas.inventory.removeItemById(this.canvas.task.requiredGoods[goodsIndex]);
							}
						}

						if (this.canvas.task.money > 0) {
							this.canvas.addLogLine(new StringBuffer("获得金钱").append(this.canvas.task.money).toString());
						} else if (this.canvas.task.money < 0) {
							this.canvas.addLogLine(new StringBuffer("扣除金钱").append(this.canvas.task.money).toString());
						}

						this.canvas.player.stats.addValue((byte)12, this.canvas.task.money);
						// advanceTask's result is ignored here, because the new task's start chat
						// is always shown next.
						advanceTask();
						this.canvas.dialogue.show(this.canvas.task.startChat, 0, LevelLayout.screenHeight - (LevelLayout.fontHeight << 1), LevelLayout.screenWidth, 2, 16777215);
						pushStates(peekState(false), (byte)22);
						return true;
					}

					// Otherwise the NPC's next chat line is loaded, shown and handled in state 23.
					int chatId = this.canvas.mapView.npcs[index].nextChatId(false);
					this.canvas.dialogue.load(chatId);
					this.canvas.dialogue.show(chatId, 0, LevelLayout.screenHeight - (LevelLayout.fontHeight << 1), LevelLayout.screenWidth, 2, 16777215);
					pushStates(peekState(false), (byte)23);
					return true;
				}
			}
		}

		// Key 128 opens state 35 only when a world map object exists.
		if (LevelLayout.checkKey(128, true) && this.canvas.worldMap != null) {
			pushStates(peekState(false), (byte)35);
			return true;
		}

		return false;
	}

	/**
	 * Moves MainCanvas.taskIndex to the next task, loads its chats, and gives its start goods when
	 * it can start with its own starter id; it returns true only if those goods fit.
	 */
	private boolean advanceTask() {
		MainCanvas.taskIndex++;
		this.canvas.task = null;
		this.canvas.task = new TaskInfo(MainCanvas.taskIndex);
		this.canvas.dialogue.load(this.canvas.task.startChat);
		this.canvas.dialogue.load(this.canvas.task.hintChat);
		if (this.canvas.task.canStart(this.canvas.player, this.canvas.task.starterId)) {
			int added;
			// A full bag leaves the new task in place but returns false, so callers pop or
			// continue normally.
			if ((added = MainCanvas.inventory.addItems(this.canvas.task.startGoods)) == -1) {
				this.canvas.addLogLine("包位不够!");
				return false;
			}

			if (added > 0) {
				this.canvas.addLogLine("获得了物品!");
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks the four direction groups in the fixed order right, left, up, down, so only one
	 * direction applies per frame; with no key the role is moved with -1 and false is returned.
	 */
	public static boolean handleMovement(Role role) {
		boolean moved = true;
		if (LevelLayout.checkKeyGroup(4, false)) {
			role.move(Role.RIGHT);
		} else if (LevelLayout.checkKeyGroup(2, false)) {
			role.move(Role.LEFT);
		} else if (LevelLayout.checkKeyGroup(0, false)) {
			role.move(Role.UP);
		} else if (LevelLayout.checkKeyGroup(1, false)) {
			role.move(Role.DOWN);
		} else {
			// Passing -1 still calls move, so the role is updated even when standing still.
			role.move((byte)-1);
			moved = false;
		}

		return moved;
	}

	/**
	 * The stack keeps only the current and previous states; state 2 alone also saves the older
	 * previous state in slot 2 and stops music.
	 */
	public static void pushState(byte state) {
		// For example [22, 1] becomes [2, 22] with slot 2 holding 1, and popState then restores
		// [22, 1].
		if (state == 2) {
			stateStack[2] = stateStack[1];
			stateStack[1] = stateStack[0];
			stateStack[0] = state;
			interrupted = true;
			if (MainCanvas.instance.musicPlayer != null) {
				MainCanvas.instance.musicPlayer.stop();
			}
		} else {
			stateStack[1] = stateStack[0];
			stateStack[0] = state;
		}
	}

	/**
	 * Leaves second current and first previous, e.g. pushStates(18, 4) runs state 4 with 18 below
	 * it.
	 */
	public static void pushStates(byte first, byte second) {
		pushState(first);
		pushState(second);
	}

	/**
	 * true reads the previous state and false the current one.
	 */
	public static byte peekState(boolean previous) {
		return previous ? stateStack[1] : stateStack[0];
	}

	/**
	 * A normal pop copies previous into current, so popping twice without a push leaves the same
	 * state.
	 */
	public static void popState() {
		if (stateStack[0] == 2) {
			stateStack[0] = stateStack[1];
			stateStack[1] = stateStack[2];
		} else {
			stateStack[0] = stateStack[1];
		}
	}

	/**
	 * Standard RC4 key schedule over the whole key; any non-empty key length works because bytes
	 * repeat through index % key.length.
	 */
	private void initRc4(byte[] key) {
		for(int index = 0; index < 256; ++index) {
			this.rc4SBox[index] = (byte)index;
		}

		int j = 0;

		for(int index = 0; index < 256; index++) {
			// + binds tighter than &, so the sum is masked to 0..255, which also fixes the signed
			// byte values.
			j = j + this.rc4SBox[index] + key[index % key.length] & 255;
			byte swap = this.rc4SBox[index];
			this.rc4SBox[index] = this.rc4SBox[j];
			this.rc4SBox[j] = swap;
		}

		// Resets both indices so the keystream starts from its beginning.
		this.rc4I = 0;
		this.rc4J = 0;
	}

	/**
	 * Multiplies by 147 and XORs each byte, from last to first, starting from 147; for the single
	 * byte 65 the result is 147*147 = 21609, XOR 65 = 21544.
	 */
	private static final int hashString(String text) {
		byte[] bytes = text.getBytes();
		int hash = 147;

		try {
			// The decrement runs inside the body before the update reads bytes[index], so every
			// byte from the end down to index 0 is hashed once.
			for(int index = bytes.length; index > 0; hash = hash * 147 ^ bytes[index]) {
				--index;
			}
		} catch (Exception ignored) {
		}

		return hash;
	}

	/**
	 * Returns 0 until loadState reaches 1, so timed waits set up before that compare against 0.
	 */
	public static long timeNow() {
		return loadState >= 1 ? System.currentTimeMillis() : 0L;
	}

	/**
	 * Returns null until loading has finished.
	 */
	public static InputStream openResource(Class owner, String path) {
		if (loadState >= 1) {
			InputStream stream;
			if (owner != null) {
				stream = owner.getResourceAsStream(path);
			} else {
				// Without an owner class the path is made absolute, e.g. "map.bin" becomes
				// "/map.bin", and resolved from the root through String's class.
				if (!path.startsWith("/")) {
					path = new StringBuffer().append("/").append(path).toString();
				}

				// Class.getResourceAsStream resolves a relative path against the owner's package,
				// which is why the leading slash is added only in the ownerless case.
				stream = "".getClass().getResourceAsStream(path);
			}

			return stream;
		} else {
			return null;
		}
	}

	/**
	 * Each char becomes (c - 1) XOR its position; for example 'b' at position 0 gives 'a', and 'c'
	 * at position 1 gives 98 XOR 1 = 99.
	 */
	private String decodeString(String text) {
		char[] chars = new char[text.length()];
		text.getChars(0, text.length(), chars, 0);
		char counter = 0;

		for(int index = 0; index < chars.length; ++index) {
			// Subtraction binds tighter than ^, so 1 is taken off before the XOR.
			chars[index] = (char)(chars[index] - 1 ^ counter++);
		}

		return new String(chars);
	}

	/**
	 * Standard RC4 generation: it XORs length bytes of input with the keystream into output, which
	 * may be the same array or another one.
	 */
	private void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
		int i = this.rc4I;
		int j = this.rc4J;

		for(int index = 0; index < length; ++index) {
			i = i + 1 & 255;
			j = j + this.rc4SBox[i] & 255;
			byte swap = this.rc4SBox[i];
			this.rc4SBox[i] = this.rc4SBox[j];
			this.rc4SBox[j] = swap;
			// The keystream byte is the permutation entry at (S[i] + S[j]) & 255, taken after the
			// swap.
			output[outputOffset + index] = (byte)(input[inputOffset + index] ^ this.rc4SBox[this.rc4SBox[i] + this.rc4SBox[j] & 255]);
		}

		// Saving i and j lets a later call continue where this one stopped.
		this.rc4I = i;
		this.rc4J = j;
	}

	/**
	 * Loads the standard SHA-1 initial values and allocates a fresh block buffer and schedule;
	 * every digest starts here.
	 */
	private final void shaInit() {
		this.shaDigest0 = 1732584193;
		this.shaDigest1 = -271733879;
		this.shaDigest2 = -1732584194;
		this.shaDigest3 = 271733878;
		this.shaDigest4 = 0;
		this.byteCount = 0L;
		this.blockPosition = 0;
		// The fifth value is assigned last; the earlier 0 is overwritten.
		this.shaDigest4 = -1009589776;
		this.blockBuffer = new byte[64];
		this.blockW = new int[80];
	}

	/**
	 * Writes value big-endian, e.g. 0x01020304 becomes bytes 1, 2, 3, 4.
	 */
	private static void writeIntBE(byte[] buffer, int offset, int value) {
		buffer[offset] = (byte)(value >>> 24);
		buffer[offset + 1] = (byte)(value >>> 16);
		buffer[offset + 2] = (byte)(value >>> 8);
		buffer[offset + 3] = (byte)value;
	}

	/**
	 * Processes one 64-byte block starting at offset with the standard SHA-1 compression and adds
	 * the result to the chaining values.
	 */
	private void shaTransform(byte[] block, int offset) {
		int[] w = this.blockW;

		for(int t = 0; t < 16; ++t) {
			// Only the first byte is left unmasked, because it is shifted by 24 and its sign bits
			// fall outside the int.
			w[t] = block[offset++] << 24 | (block[offset++] & 255) << 16 | (block[offset++] & 255) << 8 | block[offset++] & 255;
		}

		// Expands 16 words to 80, each rotated left by one bit.
		for(int t = 16; t < 80; ++t) {
			int mixed = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
			w[t] = mixed << 1 | mixed >>> 31;
		}

		int a = this.shaDigest0;
		int b = this.shaDigest1;
		int c = this.shaDigest2;
		int d = this.shaDigest3;
		int e = this.shaDigest4;

		int t;
		// The four 20-round stages use the standard SHA-1 functions and constants: choice, parity,
		// majority, parity.
		for(t = 0; t < 20; ++t) {
			int temp = (b & c | ~b & d) + 1518500249 + (a << 5 | a >>> 27) + e + w[t];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for(; t < 40; ++t) {
			int temp = (b ^ c ^ d) + 1859775393 + (a << 5 | a >>> 27) + e + w[t];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for(; t < 60; ++t) {
			// The two negative constants are the standard round constants written as signed ints.
			int temp = ((b & c | b & d) | c & d) - 1894007588 + (a << 5 | a >>> 27) + e + w[t];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		for(; t < 80; ++t) {
			int temp = (b ^ c ^ d) - 899497514 + (a << 5 | a >>> 27) + e + w[t];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		// Adding to the chaining values links this block to all earlier ones.
		this.shaDigest0 += a;
		this.shaDigest1 += b;
		this.shaDigest2 += c;
		this.shaDigest3 += d;
		this.shaDigest4 += e;
		// 512 bits per 64-byte block, whichever buffer the block came from.
		this.byteCount += 512L;
	}

	/**
	 * Pads the buffered bytes, processes the final block(s) and writes the 20-byte digest at
	 * offset; later calls only write the digest again.
	 */
	private final void shaFinish(byte[] output, int offset) {
		byte[] buffer;
		if ((buffer = this.blockBuffer) != null) {
			int position = this.blockPosition;
			// Total message length in bits, e.g. one full block plus 3 buffered bytes gives 512 +
			// 24 = 536.
			long bitCount = this.byteCount + (long)(position << 3);
			// The padding starts with a single 1 bit, written as the byte 0x80.
			buffer[position++] = -128;
			int index;
			// With more than 56 bytes used, the 8-byte length no longer fits, so this block is
			// zero-filled and processed and the length goes into a fresh block.
			if (position > 56) {
				for(index = position; index < 64; ++index) {
					buffer[index] = 0;
				}

				this.shaTransform(buffer, 0);
				position = 0;
			}

			for(index = position; index < 56; ++index) {
				buffer[index] = 0;
			}

			// The 64-bit length fills the last eight bytes of the block, high word first.
			writeIntBE(buffer, 56, (int)(bitCount >> 32));
			writeIntBE(buffer, 60, (int)bitCount);
			this.shaTransform(buffer, 0);
			// Clearing the buffers marks the digest as final.
			this.blockBuffer = null;
			this.blockW = null;
		}

		writeIntBE(output, offset, this.shaDigest0);
		writeIntBE(output, offset + 4, this.shaDigest1);
		writeIntBE(output, offset + 8, this.shaDigest2);
		writeIntBE(output, offset + 12, this.shaDigest3);
		writeIntBE(output, offset + 16, this.shaDigest4);
	}

	/**
	 * Allocates and returns the 20-byte digest of everything fed in since shaInit.
	 */
	private final byte[] shaDigest() {
		byte[] digest = new byte[20];
		this.shaFinish(digest, 0);
		return digest;
	}

	/**
	 * Feeds bytes into the running digest: it first completes any partial block, then hashes whole
	 * blocks straight from input and keeps the tail.
	 */
	private final void shaUpdate(byte[] input, int offset, int length) {
		// When the new data cannot finish the partial block, it skips this step and the tail copy
		// below appends it.
		if (this.blockPosition > 0) {
			int remaining = 64 - this.blockPosition;
			if (length >= remaining) {
				System.arraycopy(input, offset, this.blockBuffer, this.blockPosition, remaining);
				this.shaTransform(this.blockBuffer, 0);
				this.blockPosition = 0;
				offset += remaining;
				length -= remaining;
			}
		}

		// Whole blocks are read directly from input without copying.
		while(length >= 64) {
			this.shaTransform(input, offset);
			offset += 64;
			length -= 64;
		}

		// Leaves fewer than 64 bytes buffered, e.g. 70 new bytes with an empty buffer hash one
		// block and keep 6.
		System.arraycopy(input, offset, this.blockBuffer, this.blockPosition, length);
		this.blockPosition += length;
	}

	/**
	 * Returns the current Displayable only after loading; before that it returns null.
	 */
	public static Displayable currentDisplayable() {
		return Display.getDisplay(midlet).getCurrent() == null ? null : (loadState < 1 ? null : Display.getDisplay(midlet).getCurrent());
	}

	/**
	 * Called once, when the splash loop finishes.
	 */
	private void advanceLoadState() {
		++loadState;
	}

	/**
	 * Reads four bytes big-endian as an unsigned composite, the inverse of writeIntBE.
	 */
	private static int readIntBE(byte[] buffer, int offset) {
		return (buffer[offset] & 255) << 24 | (buffer[offset + 1] & 255) << 16 | (buffer[offset + 2] & 255) << 8 | buffer[offset + 3] & 255;
	}

	// Payload layout: version byte, 7 header bytes, RC4 body keyed by SHA-1(header + key), SHA-1 check trailer.
	private byte[] decryptData(byte[] key, byte[] payload) {
		// Payloads shorter than 36 bytes are rejected: 8 header bytes, an 8-byte inner header and
		// the 20-byte digest leave no room otherwise.
		int length = payload.length;
		if (length >= 36 && payload[0] == this.easterEggByte0) {
			// The RC4 key is SHA-1 over header bytes 1 to 7 followed by the caller's key, so the
			// same key gives a different keystream for each header.
			this.shaInit();
			this.shaUpdate(payload, 1, 7);
			this.shaUpdate(key, 0, key.length);
			byte[] digest = this.shaDigest();
			this.initRc4(digest);
			byte[] body = new byte[length - 8];
			// Everything after the 8-byte header is decrypted, digest included, into body, which
			// is length - 8 bytes long.
			this.rc4Crypt(payload, 8, body, 0, length - 8);
			// The check digest covers the whole 8-byte header plus the decrypted body except its
			// last 20 bytes, which hold the expected digest.
			this.shaInit();
			this.shaUpdate(payload, 0, 8);
			this.shaUpdate(body, 0, length - 28);
			digest = this.shaDigest();

			// Any byte mismatch throws, so a wrong key or altered bytes never reach the size
			// fields.
			for(int index = 0; index < 20; ++index) {
				if (digest[index] != body[length - 28 + index]) {
					throw new IllegalArgumentException();
				}
			}

			// The first two ints of the body are the result size and a marker that must be -1.
			int size = readIntBE(body, 0);
			int marker = readIntBE(body, 4);
			byte[] result = new byte[size];
			if (marker == -1) {
				// Copies length - 36 content bytes: for a 100-byte payload, body is 92 bytes, the
				// digest sits at body[72..91] and bytes 8 to 71 (64 bytes) are copied. A size
				// smaller than that throws.
				System.arraycopy(body, 8, result, 0, length - 36);
				return result;
			} else {
				throw new IllegalArgumentException();
			}
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a 16-byte key from the first 8 bytes of two decoded strings and decrypts the embedded
	 * payload; any failure gives null.
	 */
	private byte[] loadEncryptedData() {
		try {
			// If a decoded string yields fewer than 8 bytes, arraycopy throws and null is
			// returned.
			byte[] key = new byte[16];
			System.arraycopy(this.decodeString("c81<a338").getBytes(), 0, key, 0, 8);
			System.arraycopy(this.decodeString("8h3g27f2").getBytes(), 0, key, 8, 8);
			return this.decryptData(key, data);
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * Fills strings and logoImage from the decrypted payload; any failure, including a null
	 * payload, ends the MIDlet.
	 */
	private void loadImages() {
		try {
			// A null result makes the first data access below throw, which leads to the catch.
			data = this.loadEncryptedData();
			int offset = 0;

			// Each of the twenty entries is the decimal text of a big-endian int, e.g. bytes 0, 0,
			// 1, 44 become "300"; they use the first 80 bytes.
			for(int index = 0; index < strings.length; ++index) {
				strings[index] = new StringBuffer().append("").append(
						(data[offset] & 255) << 24 |
						(data[offset + 1] & 255) << 16 |
						(data[offset + 2] & 255) << 8 |
						(data[offset + 3] & 255)).toString();
				offset += 4;
			}

			// Everything after those 80 bytes is treated as an encoded image.
			this.logoImage = Image.createImage(data, 80, data.length - 80);
			// The decrypted bytes are dropped once the image exists, so data cannot be decrypted
			// again.
			data = null;
			if (this.logoImage == null) {
				midlet.notifyDestroyed();
			}
		} catch (Exception ignored) {
			// Drops the payload and ends the MIDlet on any exception.
			data = null;
			midlet.notifyDestroyed();
		}
	}

	/**
	 * Draws text with a one-pixel black outline by drawing it at the four neighbouring offsets and
	 * then in white on top; anchor 20 is TOP | LEFT.
	 */
	private static final void DrawEffect(Graphics graphics, String text, int x, int y) {
		graphics.setColor(0);
		graphics.drawString(text, x, y - 1, 20);
		graphics.drawString(text, x - 1, y, 20);
		graphics.drawString(text, x + 1, y, 20);
		graphics.drawString(text, x, y + 1, 20);
		// The white pass comes last so it covers the centre of the black copies.
		graphics.setColor(16777215);
		graphics.drawString(text, x, y, 20);
	}

	/**
	 * Hands control to the game MIDlet; the owner must be a GameLet or the cast throws, and run
	 * swallows that.
	 */
	public void startGame() throws Exception {
		((GameLet)midlet).initData();
		((GameLet)midlet).resume();
	}

	/**
	 * Called before each splash repaint; its body is empty, so splash frames only repaint and
	 * time.
	 */
	private void tickFrame() {
	}

	/**
	 * Splash constructor: it decrypts the payload before the canvas is shown, then makes itself
	 * the current full-screen display.
	 */
	public GameView(MIDlet owner, int width, int height) {
		this.frameDelay = 64;
		this.splashDuration = 2048L;
		elapsed = 0L;
		midlet = owner;
		// Loading comes first so that a failed decrypt ends the MIDlet before anything is shown.
		this.loadImages();
		this.setFullScreenMode(true);
		// This constructor does not start a thread; startThread must be called to run the splash
		// loop.
		Display.getDisplay(midlet).setCurrent(this);
	}

	/**
	 * Starts run on a new thread; with loadState 0 that thread runs the splash branch.
	 */
	public void startThread() {
		(new Thread(this)).start();
	}

	/**
	 * Draws only while loadState is 0; afterwards this canvas paints nothing.
	 */
	public void paint(Graphics graphics) {
		if (loadState < 1) {
			// Decoding one string per paint spreads the work over frames; the index stops at 20,
			// so each entry is decoded exactly once.
			if (this.decodeIndex < 20) {
				strings[this.decodeIndex] = this.decodeString(strings[this.decodeIndex]);
				++this.decodeIndex;
			}

			graphics.setColor(0);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			graphics.setColor(16777215);
			if (this.logoImage != null) {
				// Anchor 3 is HCENTER | VCENTER, so the logo is centred on the canvas.
				graphics.drawImage(this.logoImage, this.getWidth() / 2, this.getHeight() / 2, 3);
			}
		}
	}

	/**
	 * The int hash minus elapsed is widened to long before the comparison; after the splash
	 * elapsed is 2048, so a match needs checkValue8 to equal the hash of strings[8] minus 2048.
	 */
	public static boolean checksumMismatch0() {
		return checkValue8 != hashString(strings[8]) - elapsed;
	}

	/**
	 * Same test for strings[16] against checkValue16.
	 */
	public static boolean checksumMismatch1() {
		return checkValue16 != hashString(strings[16]) - elapsed;
	}

	/**
	 * Same test for strings[12] against checkValue12.
	 */
	public static boolean checksumMismatch2() {
		return checkValue12 != hashString(strings[12]) - elapsed;
	}
}
