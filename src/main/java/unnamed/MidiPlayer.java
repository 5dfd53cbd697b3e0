/*
 * Plays one of two looping MIDI resources through the Mobile Media API. play() stops any current
 * player, creates one for track 1 or 2 and starts it; any other track id leaves nothing playing.
 * stop() deallocates and closes the player, drops it, and requests garbage collection.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {
   public Player player = null;

   private void loadTrack(int track) {

      if(this.player != null) {
         this.stop();
      }

      String path = null;
      switch(track) {
      case 1:
         path = "/play.mid";
         break;
      case 2:
         path = "/fire.mid";
      }

      if(path == null) {
         return;
      }

      try {
         // path.getClass() is String.class, which is passed as the class to open the resource
         // through.
         this.player = Manager.createPlayer(GameView.openResource(path.getClass(), path), "audio/midi");
         // A loop count of -1 repeats playback until the player is stopped.
         this.player.setLoopCount(-1);
      } catch (Exception e) {
         ;
      }

   }

   public final void play(int track) {

      if(this.player != null) {
         this.stop();
      }

      this.loadTrack(track);
      if(this.player == null) {
         return;
      }

      try {
         this.player.start();
      } catch (Exception e) {
         ;
      }

   }

   public final void stop() {

      if(this.player == null) {
         return;
      }

      this.player.deallocate();
      this.player.close();
      this.player = null;
      System.gc();
   }
}
