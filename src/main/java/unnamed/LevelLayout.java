/*
 * Holds program-wide static settings. The constructor reads the screen size, keyMode, margin,
 * spacing and 19 key codes from a binary resource, then splits the screen into seven panel
 * rectangles by thirds. The static initializer fixes fonts, resource ids and small tables.
 * pressKey and releaseKey turn a device key code into a bit in pressedKeys, and checkKey and
 * checkKeyGroup test those bits, optionally wiping them all. Every key field is 0 until the
 * constructor has run.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;

public final class LevelLayout {
   public static short screenWidth;
   public static short halfScreenWidth;
   public static short screenHeight;
   public static short halfScreenHeight;
   public static byte keyMode;
   public static byte margin;
   public static byte spacing;
   public static byte keySoftLeft;
   public static byte keySoftRight;
   public static byte keyFire;
   public static byte keyUp;
   public static byte keyDown;
   public static byte keyLeft;
   public static byte keyRight;
   public static byte keyNum1;
   public static byte keyNum2;
   public static byte keyNum3;
   public static byte keyNum4;
   public static byte keyNum5;
   public static byte keyNum6;
   public static byte keyNum7;
   public static byte keyNum8;
   public static byte keyNum9;
   public static byte keyStar;
   public static byte keyNum0;
   public static byte keyHash;
   /**
    * The bits are: up 1, down 2, left 4, right 8, fire 16, left soft 32, right soft 64, and star
    * 131072, hash 262144. Digit n uses 128 << n, so 0 is 128 and 9 is 65536.
    */
   public static int pressedKeys = 0;
   /**
    * These MIDP constants mean the system face in plain style, at large size (16) here and small
    * size (8) on the next line.
    */
   public static Font largeFont = Font.getFont(0, 0, 16);
   public static Font smallFont = Font.getFont(0, 0, 8);
   public static int fontHeight;
   public static int battleTop;
   public static int introText;
   public static int tutorialStep;
   public static int introMap;
   public static int tutorialText1;
   public static int tutorialText2;
   public static int tutorialText3;
   public static int codeNone;
   public static int codeZero;
   public static int rideAction;
   public static int battleAction;
   public static int panelSprite;
   public static int badgeSprite;
   public static int cursorSprite;
   public static int panelImage;
   public static int playerPortrait;
   public static int townMap;
   public static int[] randomEnemyRoles;
   public static int[] enemyImages;
   public static int[] fixedEnemyRoles;
   public static int[] skillKinds;
   public static int[] skillDamage;
   public static int[] skillLevels;
   public static int[] skillCosts;
   public static int panelsTotal;
   public static Rect[] panels;

   static {
      // The small font's height is the line pitch used by the chat box.
      fontHeight = smallFont.getHeight();
      battleTop = 16;
      introText = 124;
      tutorialStep = 0;
      introMap = 4;
      tutorialText1 = 121;
      tutorialText2 = 122;
      tutorialText3 = 123;
      codeNone = 0;
      codeZero = 0;
      rideAction = 2;
      battleAction = 1;
      panelSprite = 60;
      badgeSprite = 61;
      cursorSprite = 34;
      panelImage = 31;
      playerPortrait = 70;
      townMap = 1;
      randomEnemyRoles = new int[]{19, 20, 21, 22, 23, 24, 25};
      enemyImages = new int[]{69, 76, 73, 68, 72, 75, 74};
      fixedEnemyRoles = new int[]{26};
      skillKinds = new int[]{15, 17, 18, 16};
      // There is one zero entry for each of the 4 skill kinds.
      skillDamage = new int[skillKinds.length];
      skillLevels = new int[]{0, 5, 10, 20};
      skillCosts = new int[]{0, 5, 15, 10};
      panelsTotal = 7;
   }

   public LevelLayout(String path) {

      DataInputStream stream = DataUtils.openStream(path);
      // Panels are built from screenWidth and screenHeight, so the config must be read first.
      loadConfig(stream);
      DataUtils.closeStream(stream);
      panels = new Rect[panelsTotal];
      // With a 240x320 screen, a third is 80 wide and 106 high. Panel 0 is then (0,214,80,106) in
      // the bottom-left corner, panel 1 the bottom-right, panel 2 the full-width top band, panels
      // 3 to 5 the middle row from left to right, and panel 6 the bottom centre.
      panels[0] = new Rect(0, screenHeight - screenHeight / 3, screenWidth / 3, screenHeight / 3);
      panels[1] = new Rect(screenWidth - screenWidth / 3, screenHeight - screenHeight / 3, screenWidth / 3, screenHeight / 3);
      panels[2] = new Rect(0, 0, screenWidth, screenHeight / 3);
      panels[3] = new Rect(0, screenHeight / 3, screenWidth / 3, screenHeight / 3);
      panels[4] = new Rect(screenWidth / 3, screenHeight / 3, screenWidth / 3, screenHeight / 3);
      panels[5] = new Rect(screenWidth - screenWidth / 3, screenHeight / 3, screenWidth / 3, screenHeight / 3);
      panels[6] = new Rect(screenWidth / 3, screenHeight - screenHeight / 3, screenWidth / 3, screenHeight / 3);

   }

   /**
    * Returns 0 when the code matched a configured key and 1 otherwise. Bits accumulate, so several
    * keys can be held at once. If two key fields hold the same code, only the first matching
    * branch in this chain sets its bit.
    */
   public static int pressKey(int keyCode) {

      if(keyCode == keyNum0) {
         pressedKeys |= 128;
      } else if(keyCode == keyNum1) {
         pressedKeys |= 256;
      } else if(keyCode == keyNum2) {
         pressedKeys |= 512;
      } else if(keyCode == keyUp) {
         pressedKeys |= 1;
      } else if(keyCode == keyNum8) {
         pressedKeys |= 32768;
      } else if(keyCode == keyDown) {
         pressedKeys |= 2;
      } else if(keyCode == keyNum4) {
         pressedKeys |= 2048;
      } else if(keyCode == keyLeft) {
         pressedKeys |= 4;
      } else if(keyCode == keyNum6) {
         pressedKeys |= 8192;
      } else if(keyCode == keyRight) {
         pressedKeys |= 8;
      } else if(keyCode == keySoftLeft) {
         pressedKeys |= 32;
      } else if(keyCode == keyNum5) {
         pressedKeys |= 4096;
      } else if(keyCode == keyFire) {
         pressedKeys |= 16;
      } else if(keyCode == keyNum3) {
         pressedKeys |= 1024;
      } else if(keyCode == keySoftRight) {
         pressedKeys |= 64;
      } else if(keyCode == keyStar) {
         pressedKeys |= 131072;
      } else if(keyCode == keyHash) {
         pressedKeys |= 262144;
      } else if(keyCode == keyNum7) {
         pressedKeys |= 16384;
      } else {
         if(keyCode != keyNum9) {
            return 1;
         }

         pressedKeys |= 65536;
      }

      return 0;
   }

   public static int releaseKey(int keyCode) {

      if(keyCode == keyNum0) {
         // Each constant is the bitwise complement of the pressKey bit; for example, -129 is ~128,
         // which clears only the digit-0 bit.
         pressedKeys &= -129;
      } else if(keyCode == keyNum1) {
         pressedKeys &= -257;
      } else if(keyCode == keyNum2) {
         pressedKeys &= -513;
      } else if(keyCode == keyUp) {
         pressedKeys &= -2;
      } else if(keyCode == keyNum8) {
         pressedKeys &= -32769;
      } else if(keyCode == keyDown) {
         pressedKeys &= -3;
      } else if(keyCode == keyNum4) {
         pressedKeys &= -2049;
      } else if(keyCode == keyLeft) {
         pressedKeys &= -5;
      } else if(keyCode == keyNum6) {
         pressedKeys &= -8193;
      } else if(keyCode == keyRight) {
         pressedKeys &= -9;
      } else if(keyCode == keyNum5) {
         pressedKeys &= -4097;
      } else if(keyCode == keyFire) {
         pressedKeys &= -17;
      } else if(keyCode == keySoftLeft) {
         pressedKeys &= -33;
      } else if(keyCode == keyNum3) {
         pressedKeys &= -1025;
      } else if(keyCode == keySoftRight) {
         pressedKeys &= -65;
      } else if(keyCode == keyStar) {
         pressedKeys &= -131073;
      } else if(keyCode == keyHash) {
         pressedKeys &= -262145;
      } else if(keyCode == keyNum7) {
         pressedKeys &= -16385;
      } else {
         if(keyCode != keyNum9) {
            return 1;
         }

         pressedKeys &= -65537;
      }

      return 0;
   }

   public static boolean anyKeyPressed() {

      return pressedKeys != 0;
   }

   private static boolean isMaskSet(int mask) {

      // Every bit of the mask must be set, so a two-bit mask needs both keys held.
      return (pressedKeys & mask) == mask;
   }

   /**
    * When clear is true, a match wipes every held key, not just the mask, so later checks in the
    * same pass see nothing.
    */
   public static boolean checkKey(int mask, boolean clear) {

      if(isMaskSet(mask)) {
         if(clear) {
            clearKeys();
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Groups are 0 for up or 2, 1 for down or 8, 2 for left or 4, 4 for right or 6, and 8 for fire
    * or 5 or a soft key. Any other group value returns false. The second test runs only when the
    * first fails, so a clearing match cannot hide the other key from that same call.
    */
   public static boolean checkKeyGroup(int group, boolean clear) {

      switch(group) {
      case 0:
         if(checkKey(1, clear)) {
            return true;
         } else if(checkKey(512, clear)) {
            return true;
         }
         break;
      case 1:
         if(checkKey(2, clear)) {
            return true;
         } else if(checkKey(32768, clear)) {
            return true;
         }
         break;
      case 2:
         if(checkKey(4, clear)) {
            return true;
         } else if(checkKey(2048, clear)) {
            return true;
         }
         break;
      case 4:
         if(checkKey(8, clear)) {
            return true;
         } else if(checkKey(8192, clear)) {
            return true;
         }
         break;
      case 8:
         if(checkKey(16, clear)) {
            return true;
         } else if(checkKey(4096, clear)) {
            return true;
         } else if(keyMode == 0) {
            if(checkKey(32, clear)) {
               return true;
            }
         } else if(checkKey(64, clear)) {
            return true;
         }
      }

      return false;
   }

   public static void clearKeys() {

      pressedKeys = 0;
   }

   /**
    * The resource layout is: 4 skipped bytes, a string, width and height as shorts, then keyMode,
    * margin, spacing, one skipped byte, and then 19 key-code bytes in the order assigned below. A
    * read error stops early: fields already read keep their new values and the rest keep their old
    * ones.
    */
   private static void loadConfig(DataInputStream stream) {

      try {
         stream.readByte();
         stream.readByte();
         stream.readByte();
         stream.readByte();
         DataUtils.readString(stream);
         screenWidth = stream.readShort();
         screenHeight = stream.readShort();
         // The halves are precomputed by shifting; for example, 176 gives 88.
         halfScreenWidth = (short)(screenWidth >> 1);
         halfScreenHeight = (short)(screenHeight >> 1);
         keyMode = stream.readByte();
         margin = stream.readByte();
         spacing = stream.readByte();
         stream.readByte();
         keySoftLeft = stream.readByte();
         keySoftRight = stream.readByte();
         keyFire = stream.readByte();
         keyUp = stream.readByte();
         keyDown = stream.readByte();
         keyLeft = stream.readByte();
         keyRight = stream.readByte();
         keyNum1 = stream.readByte();
         keyNum2 = stream.readByte();
         keyNum3 = stream.readByte();
         keyNum4 = stream.readByte();
         keyNum5 = stream.readByte();
         keyNum6 = stream.readByte();
         keyNum7 = stream.readByte();
         keyNum8 = stream.readByte();
         keyNum9 = stream.readByte();
         keyStar = stream.readByte();
         keyNum0 = stream.readByte();
         keyHash = stream.readByte();
      } catch (Exception e) {
         ;
      }

   }
}
