/*
 * Loads an action file from "/Actions/<id>" into frame sequences, one per action, and a table of
 * sprite frames, then plays them on two independent channels. Each channel has its own sequence,
 * frame, timer and loop flags, but both index the same sequences and parts. Callers pick an action
 * by its type byte, then call paint or paint2 once per tick. The current frame is drawn before the
 * clock advances, so a frame change shows on the next call. After release, the drawing and bounds
 * methods have no data to work with.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class ActionAnimator {

    private int             actionCount;
    private String[]        actionNames;
    private byte[]          actionTypes;
    private FrameSequence[] sequences;
    private int             partCount;
    private SpriteFrame[]   parts;
    /**
     * Position within sequences[sequenceIndex], not a part index; getFrameId maps it to an entry
     * of parts.
     */
    private int             frameIndex    = 0;   
    private int             sequenceIndex = 0;
    /**
     * delay starts at 0, so until an action is selected the first advance call moves past frame 0
     * immediately.
     */
    private long            lastTime      = GameView.timeNow(), delay = 0L, now = 0L;
    public boolean          looping       = false;
    /**
     * Set only when a non-looping sequence reaches its last frame; advance does nothing while it
     * is true.
     */
    public boolean          finished      = false;
 
    /**
     * State for the second channel, mirroring the fields above; only paint2 and the *2 methods
     * touch it.
     */
    private int             frameIndex2, sequenceIndex2;
    private long            lastTime2     = GameView.timeNow(), delay2 = 0L, now2 = 0L;
    public boolean          looping2      = false, finished2 = false;

    public ActionAnimator(int actionId) {
        // If the resource cannot be opened, readFrom returns at once and every array stays null.
        DataInputStream stream = DataUtils.openStream(new StringBuffer("/Actions/").append(actionId).toString());
        readFrom(stream);
        DataUtils.closeStream(stream);
    }

    public ActionAnimator(int actionId, int fromId, int toId) {
        // fromId and toId are handed unchanged to every SpriteFrame read from this file.
        DataInputStream stream = DataUtils.openStream(new StringBuffer("/Actions/").append(actionId).toString());
        readFromReplaced(stream, fromId, toId);
        DataUtils.closeStream(stream);
    }

    public final void release() {
        actionNames = null;
        actionTypes = null;
        sequences   = null;
        // Parts are disposed one by one before the array is dropped, so the frames free their own
        // resources too.
        for (int i = 0; i < partCount; i++) {
            parts[i].dispose();
            parts[i] = null;
        }
        parts = null;
    }

    /**
     * Jumps to a frame of the current sequence and restarts its timer; an index outside the
     * sequence, such as 5 in a 5-frame sequence, is ignored. Clearing finished lets a stopped
     * one-shot sequence play on from there.
     */
    public final void setSequence(int index) {
        if (index >= 0 && index < sequences[sequenceIndex].frameCount) {
            frameIndex = index;
            finished = false;
            lastTime = GameView.timeNow();
            delay = sequences[sequenceIndex].getDuration(frameIndex);
        }
    }

    private void setSequenceLoop(int target, boolean loop) {
        if (target < 0 || target > actionCount) {
            return;
        }
        // A repeated request is skipped only when the target matches, loop is true and the channel
        // already loops; a non-looping request always restarts the sequence from frame 0.
        if (sequenceIndex == target && loop && looping == loop) {
            return;
        }
        sequenceIndex = target;
        frameIndex = 0;
        lastTime = GameView.timeNow();
        looping = loop;
        delay = sequences[sequenceIndex].getDuration(frameIndex);
        finished = false;
    }

    private void setSequenceLoop2(int target, boolean loop) {
        if (target < 0 || target > actionCount) {
            return;
        }
        // Unlike the first channel, any request with the same target and loop flag is ignored, so
        // repeating a one-shot action does not restart it.
        if (sequenceIndex2 == target && looping2 == loop) {
            return;
        }
        sequenceIndex2 = target;
        frameIndex2 = 0;
        lastTime2 = GameView.timeNow();
        looping2 = loop;
        delay2 = sequences[sequenceIndex2].getDuration(frameIndex2);
        finished2 = false;
    }

    private void selectAction(int action) {
        setSequenceLoop(action, isLoopType(action));
    }

    private void selectAction2(int action) {
        setSequenceLoop2(action, isLoopType(action));
    }

    /**
     * Takes the first action whose type byte equals target; if none matches, the current action
     * keeps playing.
     */
    public final void setActionType(byte target) {
        for (int i = 0; i < actionCount; i++) {
            if (actionTypes[i] == target) {
                selectAction(i);
                break;
            }
        }
    }

    public final void setActionType2(byte target) {
        for (int i = 0; i < actionCount; i++) {
            if (actionTypes[i] == target) {
                selectAction2(i);
                break;
            }
        }
    }

    /**
     * Types 1 to 8 loop; every other type plays once and holds its last frame.
     */
    private boolean isLoopType(int action) {
        switch (actionTypes[action]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: return true;
            default: return false;
        }
    }

    private void advance() {
        if (finished) {
            return;
        }
        now = GameView.timeNow();
        // Elapsed time is measured from the last frame change, not from the last paint, so a slow
        // tick does not stretch the following frame.
        if (now - lastTime < delay) {
            return;
        }
        lastTime = now;
        frameIndex++;
        if (frameIndex >= sequences[sequenceIndex].frameCount) {
            if (looping) {
                frameIndex = 0;
                finished = false;
            } else {
                // Example: with 3 frames, leaving frame 2 makes frameIndex 3, which is stepped
                // back to 2, so the last frame stays on screen.
                frameIndex--;
                finished = true;
            }
        }
        delay = sequences[sequenceIndex].getDuration(frameIndex);
    }
 
    private void advance2() {
        if (finished2) {
            return;
        }
        now2 = GameView.timeNow();
        if (now2 - lastTime2 < delay2) {
            return;
        }
        lastTime2 = now2;
        frameIndex2++;
        if (frameIndex2 >= sequences[sequenceIndex2].frameCount) {
            if (looping2) { frameIndex2 = 0; finished2 = false; }
            else         { frameIndex2--; finished2 = true;  }
        }
        delay2 = sequences[sequenceIndex2].getDuration(frameIndex2);
    }

    /**
     * Uses the part's own bounds, not its sprite set's bounds as getBounds does, and shifts the
     * Rect returned by Rect.copy by the given offset.
     */
    public final Rect translatedBounds(int offsetX, int offsetY) {
        int   frameId = sequences[sequenceIndex].getFrameId(frameIndex);
        Rect box = Rect.copy(parts[frameId].bounds);
        box.x += offsetX;
        box.y += offsetY;
        return box;
    }

    /**
     * Draws, then advances, so the caller needs no separate update call; a channel that is never
     * painted never advances.
     */
    public final void paint(Graphics g, int x, int y) {
        int frameId = sequences[sequenceIndex].getFrameId(frameIndex);
        SpriteSet set = parts[frameId].sprites;
        set.draw(g, x, y);
        advance();
    }

    public final void paint2(Graphics g, int x, int y) {
        int frameId = sequences[sequenceIndex2].getFrameId(frameIndex2);
        SpriteSet set = parts[frameId].sprites;
        set.draw(g, x, y);
        advance2();
    }

    /**
     * Returns the sprite set's own bounds object, so a caller that changes it changes it for every
     * later call.
     */
    public final Rect getBounds() {
        int frameId = sequences[sequenceIndex].getFrameId(frameIndex);
        SpriteSet set = parts[frameId].sprites;
        return set.bounds;
    }

    public final Rect getBounds2() {
        int frameId = sequences[sequenceIndex2].getFrameId(frameIndex2);
        SpriteSet set = parts[frameId].sprites;
        return set.bounds;
    }

    /**
     * Layout: four header bytes, a short action count, then for each action its name, type byte, a
     * short frame count and that many pairs of shorts (part id, duration); then four more bytes, a
     * short part count and the parts.
     */
    private void readFrom(DataInputStream in) {
        if (in == null) {
            return;
        }
        // Any exception ends reading without notice; arrays already allocated stay, holding nulls
        // for unread actions or parts.
        try {
            in.readByte();
            in.readByte();
            in.readByte();
            in.readByte();
            actionCount = in.readShort();
            actionNames = new String[actionCount];
            actionTypes = new byte[actionCount];
            sequences   = new FrameSequence[actionCount];
            for (int action = 0; action < actionCount; action++) {
                actionNames[action] = DataUtils.readString(in);
                actionTypes[action] = in.readByte();
                int frameCount = in.readShort();
                sequences[action] = new FrameSequence(frameCount);
                for (int frame = 0; frame < frameCount; frame++) {
                    sequences[action].frameIds[frame] = in.readShort();
                    sequences[action].durations[frame] = in.readShort();
                }
            }
            in.readByte();
            in.readByte();
            in.readByte();
            in.readByte();
            partCount = in.readShort();
            parts     = new SpriteFrame[partCount];
            for (int part = 0; part < partCount; part++) {
                parts[part] = new SpriteFrame(in);
            }
        } catch (Exception e) { }
    }

    /**
     * Same layout as readFrom; only the SpriteFrame constructor differs, taking fromId and toId.
     */
    private void readFromReplaced(DataInputStream in, int fromId, int toId) {
        if (in == null) {
            return;
        }
        try {
            in.readByte();
            in.readByte();
            in.readByte();
            in.readByte();
            actionCount = in.readShort();
            actionNames = new String[actionCount];
            actionTypes = new byte[actionCount];
            sequences   = new FrameSequence[actionCount];
            for (int action = 0; action < actionCount; action++) {
                actionNames[action] = DataUtils.readString(in);
                actionTypes[action] = in.readByte();
                int frameCount = in.readShort();
                sequences[action] = new FrameSequence(frameCount);
                for (int frame = 0; frame < frameCount; frame++) {
                    sequences[action].frameIds[frame] = in.readShort();
                    sequences[action].durations[frame] = in.readShort();
                }
            }
            in.readByte();
            in.readByte();
            in.readByte();
            in.readByte();
            partCount = in.readShort();
            parts     = new SpriteFrame[partCount];
            for (int part = 0; part < partCount; part++) {
                parts[part] = new SpriteFrame(in, fromId, toId);
            }
        } catch (Exception e) { }
    }

}
