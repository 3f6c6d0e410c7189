/*
 * Wraps one sound resource for playback, choosing between the Nokia tone API and an MMAPI Player
 * from the file extension and device name. The constructor loads the sound at once. Play, stop and
 * isPlaying then act on whichever object was loaded, and closeSound frees it. Each method catches
 * its own exceptions and prints a message, so exceptions do not reach callers.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
  private String platform = System.getProperty("microedition.platform");
  private String mimeType;
  private String resource;
  private Sound nokiaSound = null;
  private Player player;
  private boolean isMidi = false, isNokia = false;
  
  public SoundPlayer(String resource) {
    this.resource = resource;
    // An unmatched extension leaves mimeType null and both flags false.
    if(resource .endsWith(".amr")) mimeType = "audio/amr";
    else if(resource.endsWith(".wav")) mimeType = "audio/wav";
    else if(resource.endsWith(".mid")) {isMidi = true; mimeType = "audio/midi";}
    else if(resource.endsWith(".ott")) {isNokia = true;}
    // Routes every file type on this device to the Nokia path. A .mid file here sets both flags,
    // and each method then does nothing with it.
    if("Nokia7650".equals(platform)) isNokia = true;
    loadSound();
  }  
  
  public final void loadSound() {
    InputStream in = new Object().getClass().getResourceAsStream(resource);
    try {
      if(isNokia) {
        if(!isMidi) {
          try {
            // Reads until read returns zero or less. Once the buffer is full the requested length
            // is zero, so longer data stops at 15000 bytes. The exact count read is then copied
            // into R.
            byte[] B = new byte[15000];
            int Len = 0, N;
            while((N = in.read(B, Len, B.length - Len)) > 0) Len += N;
            in.close();
            byte[] R = new byte[Len];
            System.arraycopy(B, 0, R, 0, Len);
            nokiaSound = new Sound(R, Sound.FORMAT_TONE);
            nokiaSound.init(R, Sound.FORMAT_TONE);
          } catch(Exception E) {
            System.out.println("There!!!!!!!!!!!!!!!!!");
            E.printStackTrace();
          }
        }
      }
      else {
        player=Manager.createPlayer(in, mimeType);
        // Realizing and prefetching acquires the player's resources now, so start has less work to
        // do.
        player.realize();
        player.prefetch(); 
      }
    }
    catch(Exception e){
      System.out.println("initSound exc");
    }
  }
      
  /**
   * After this call the sound must be loaded again with loadSound before it can play.
   */
  public final void closeSound() {
    try {
      if(isNokia) {
        if(!isMidi) {
          nokiaSound.stop();
          nokiaSound.release();
          nokiaSound = null;
        }
      }  
      else {
        player.stop();
        player.deallocate();
        player.close();
        player = null;
      }
    }
    catch(Exception e) {
      System.out.println("closeSound exc");
    }
  }

  /**
   * Starts only when the sound is not already playing, so repeated calls do not restart it.
   * loopCount is passed to the player unchanged.
   */
  public final void playSound(int loopCount) {
    try {
      if(isNokia) {
        if(!isMidi) {
          if(nokiaSound.getState() != Sound.SOUND_PLAYING)
            nokiaSound.play(loopCount);
        }
      }
      else {
        if(player.getState()!=Player.STARTED) {
           player.setLoopCount(loopCount); 
           player.start(); 
        }
      }  
    } catch(Exception e) {
      System.out.println("playSound exc");
    }
  }
  
  public final void stopSound() {
    try {
      if(isNokia) {
        if(!isMidi) {
          if(nokiaSound.getState() == Sound.SOUND_PLAYING)
            nokiaSound.stop();
        }
      }
      else {
        if(player.getState() == Player.STARTED) {
          player.stop(); 
        }
      }  
    } catch(Exception e) {
      System.out.println("stopSound exc");
    }
  }
  
  public final boolean isPlaying() {
    try {
      if(isNokia) {
        if(!isMidi)
          if(nokiaSound.getState() == Sound.SOUND_PLAYING) return true;
          else return false;
      }
      else 
        if(player.getState() != Player.STARTED) return false;
        else return true;
    } catch(Exception e) {
      System.out.println("isSoundPlaying exc");
    }
    return false;
  }
}
