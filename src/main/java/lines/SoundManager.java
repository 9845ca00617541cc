/*
 * Plays the game's sounds through one lazily created instance. createInstance opens a realized
 * player for each entry in the name table, and the static play, stop, resume, mute and unmute
 * calls forward to it, doing nothing before it exists. stop records which sound was running and
 * its media time, then stops and deallocates the player. resume prefetches that player again,
 * seeks back and restarts it. The static volume is only compared with zero: 0 blocks starting and
 * resuming.
 */
package lines;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {
  private static SoundManager _instance = null;
  private Player[] players;
  private static int volume = 60;  // 60 громкость звука
  /**
   * It is kept after stopping so resumeSound knows which player to restart, and is reset to -1
   * only when starting or resuming fails.
   */
  private int currentIndex = -1;  // текущий воспроизводимый семпл
  /**
   * Holds the index that was playing when saveAndStop ran, so resumeSound only restarts a sound
   * that was really playing; -1 means nothing to resume.
   */
  private static int resumeIndex = -1;  // данный семпл будет обрабатываться после разворачивания
  /**
   * Playback position in microseconds saved by saveAndStop; an unknown time of -1 is stored as 0
   * so the seek in resumeSound starts from the beginning.
   */
  private static long savedMediaTime = -1L;
  private static final String[] fileSuffixes = {"", ".wav"};  // суффиксы аудио файлов (midi и wav)
  private static final String[] soundNames = {"menu"}; // имена аудио файлов со звуком
  /**
   * soundTypes[i] indexes fileSuffixes and picks the MIME type in openPlayer, so it must stay
   * aligned with soundNames; for example "menu" with type 0 opens "/menu".
   */
  private static final int[] soundTypes = {0}; // типы этих аудио файлов (0 MIDI, 1 WAV)

  static void createInstance() {
  	System.out.println("~~~~ Sound create");
    if (_instance == null) {
    	System.out.println("~~~~ Create sound object");
      _instance = new SoundManager();
    }
  }

  static void unmute() {
    // Volume is restored before resuming because resumeSound does nothing while it is 0.
    volume = 60;
    SoundManager.resume();
  }

  static void mute() {
    // Stopping first saves a running sound for unmute to resume; volume 0 then keeps playSound and
    // resumeSound from starting anything.
    stop();
    volume = 0;
  }

  public static void stop() {
  	System.out.println("~~~~ Sound STOP");
    if (_instance != null) {
      _instance.saveAndStop();
    }
  }

  public static void play(int index) {
  	System.out.println("~~~~ Sound PLAY");
    if (_instance != null) {
      // always plays the first sound, whatever index is given
      _instance.playSound(0);
    }
  }

  public static void resume() {
  	System.out.println("~~~~ Sound RESUME");
    if (_instance != null) {
      _instance.resumeSound();
    }
  }

  private SoundManager() {
    players = new Player[soundNames.length];
    for (int i = 0; i < players.length; i++) {
      // Slot 0 loops forever with a loop count of -1 and every other slot plays once. A missing or
      // unreadable resource leaves a null player, which the play and resume checks skip.
      players[i] = openPlayer("/" + soundNames[i] + fileSuffixes[soundTypes[i]], soundTypes[i], (i == 0) ? -1 : 1);
    }
  }

  private final void resumeSound() {
  	System.out.println("~~~~ Sound _RESUME: " + resumeIndex);
    if (resumeIndex >= 0) {
    	System.out.println("resume index: " + resumeIndex);
    	System.out.println("players = " + players);
    	System.out.println("indx = " + currentIndex);
    	System.out.println("players.length = " + players.length);
    	System.out.println("players[" + currentIndex + "] = " + (currentIndex >= 0 ? players[currentIndex] : null));
    	System.out.println("volume = " + volume);
    	if (players != null && currentIndex >= 0 && currentIndex < players.length && players[currentIndex] != null && volume > 0) {
    		System.out.println("_resume: CURRENT SOUND PARAMETERS IS OK.");
    		try {
    			// A closed player is not restarted, but resumeIndex is still cleared so the same
    			// pause is never resumed twice.
    			if (players[currentIndex].getState() != Player.CLOSED) {
    				System.out.println("_resume: Sound " + currentIndex + " PREFETCHED");
    				players[currentIndex].prefetch();
    				players[currentIndex].setMediaTime(savedMediaTime);
    				System.out.println("_resume: Sound " + currentIndex + " START");
    				players[currentIndex].start();
    			}
    			resumeIndex = -1;
    		} catch (Exception exception) {
    			System.out.println("RESUME: Exception 01");
    			// A failed restart deallocates the player and forgets the current sound, so the
    			// next playSound starts it fresh without a stop.
    			if (players[currentIndex].getState() != Player.CLOSED) {
    				players[currentIndex].deallocate();
    			}
    			currentIndex=-1;
    			resumeIndex = -1;
    			exception.printStackTrace();
    		}
    	}
    }
  }

  private final void playSound(int index) {
  	System.out.println("~~~~ _Play: "+index);
    if (players != null && index >= 0 && index < players.length && players[index] != null) {
      try {
        // Asking again for the current sound while it runs does nothing; a stopped current sound
        // is started again, and switching sounds first stops and deallocates the old one.
        if (currentIndex == index) {
          if (players[index].getState() == Player.STARTED) {
            return;
          }
        } else {
          saveAndStop();
        }
        currentIndex = index;
        // With volume 0 the sound becomes current but is not started.
        if (volume > 0) {
          players[index].prefetch();
          players[index].start();
        }
      } catch (Exception exception) {
        currentIndex = -1;
        exception.printStackTrace();
      }
    }
  }

  private final Player openPlayer(String musicPath, int soundType, int loopCount) {
  	System.out.println("~~~~ openSounds: " + musicPath + "; soundType: " + soundType + "; loop: "+loopCount);
  	InputStream inputStream;
    Player player = null;
    if ((inputStream = (getClass().getResourceAsStream(musicPath))) != null) {
      try {
      	System.out.println("Sound '" + musicPath + "' is loaded.");
        // Type 0 opens as MIDI and any other type as WAV; realizing here leaves playSound only the
        // prefetch and start.
        if ((player = Manager.createPlayer(inputStream, (soundType == 0) ? "audio/midi" : "audio/x-wav")) != null) {
          player.realize();
        } 
        player.setLoopCount(loopCount);
      } catch (Exception exception) {
      	System.out.println("wrong sound:"+musicPath);
        exception.printStackTrace();
        player = null;
      }
    }
    return player;
  }

  private final void saveAndStop() {
  	System.out.println("~~~~ SOUND _STOP: resumeIndex = " + resumeIndex);
    if (players != null && currentIndex >= 0 && players[currentIndex] != null) {
      try {
        if (players[currentIndex].getState() == Player.STARTED) {
          resumeIndex = currentIndex;
          System.out.println("_STOP 1: resumeIndex = " + resumeIndex);
          // The position is read before the stop below so resumeSound can seek back to it.
          savedMediaTime = players[currentIndex].getMediaTime();
          if (savedMediaTime == -1L) {
            savedMediaTime = 0L;
          }
        } else {
          resumeIndex = -1;
          System.out.println("_STOP 2: resumeIndex = " + resumeIndex);
        }
        // deallocate frees the player's resources, so playSound and resumeSound always prefetch
        // again before they start.
        if (players[currentIndex].getState() != Player.CLOSED) {
          players[currentIndex].stop();
          players[currentIndex].deallocate();
        } 
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
  }
}
