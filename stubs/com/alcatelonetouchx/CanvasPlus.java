/*
 * Stand-in for the phone maker's com.alcatelonetouchx.CanvasPlus, which no
 * registry serves. The game only calls members that CanvasPlus inherits from
 * javax.microedition.lcdui.Canvas, so this adds nothing of its own.
 */
package com.alcatelonetouchx;

import javax.microedition.lcdui.Canvas;

public abstract class CanvasPlus extends Canvas {
}
