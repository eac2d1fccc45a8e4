package com.milenor.ige21lite;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * All state is static; getInstance only creates the single object. initSounds must run before any
 * other call.
 */
public class SoundManager {

  private static SoundManager _instance;
  private static SoundPool mSoundPool;
  private static HashMap<Integer, Integer> mSoundPoolMap;
  private static HashMap<Integer, Integer> mStreamMap; // index -> stream last played
  private static AudioManager  mAudioManager;
  private static Context mContext;

  private SoundManager() {}

  /**
   * Requests the instance of the Sound Manager and creates it
   * if it does not exist.
   *
   * @return Returns the single instance of the SoundManager
   */
  public static synchronized SoundManager getInstance()
  {
    if (_instance == null) {
      _instance = new SoundManager();
    }
    return _instance;
  }

  /**
   * Initialises the storage for the sounds
   *
   * @param theContext The context used to load the sounds
   */
  public static void initSounds(Context theContext) { 
    mContext = theContext;
    // At most 4 sounds play at once, on the music stream.
    mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    mSoundPoolMap = new HashMap<Integer, Integer>();
    mStreamMap = new HashMap<Integer, Integer>();
    mAudioManager = (AudioManager) theContext.getSystemService(Context.AUDIO_SERVICE);
  } 

  /**
   * Add a new Sound ID to the Sounds Library
   *
   * @param index - The Index for the Sound
   * @param soundID - The Android ID for the Sound asset.
   */
  public static void addSound(int index,int soundID)
  {	  
    // Maps our index to the pool's sound id. SoundPool loads asynchronously, so a play right after
    // loading may be silent.
    mSoundPoolMap.put(index, mSoundPool.load(mContext, soundID, 1));
  }
  
  
  /**
   * Loads the various sound assets
   */
  public static void loadSounds() {
    // Indices 1 to 3 are fixed by Clock: 1 tick, 2 ring, 3 alarm. Any other index has no entry,
    // and play fails on unboxing null.
    addSound(1, R.raw.clock);
    addSound(2, R.raw.ring);
    addSound(3, R.raw.alarm);
    addSound(4, R.raw.button);
    addSound(5, R.raw.button2);
    addSound(6, R.raw.button16);
    addSound(7, R.raw.whoosh);
    addSound(8, R.raw.unwhoosh);
    addSound(9, R.raw.whoosh2);
    addSound(10, R.raw.unwhoosh2);
    addSound(11, R.raw.drop);
    addSound(12, R.raw.undrop);
  }

  /**
   * Plays a Sound
   *
   * @param index - The Index of the Sound to be played
   * @param divide - Divisor applied to the stream volume fraction
   */
  public static void playSound(int index, int divide) {
    // stream volume as a fraction of its maximum, divided by divide
    float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    float streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    // Fraction of the maximum stream volume, divided by divide. Stream 6 of 15 with divide 2 gives
    // 6 / 30 = 0.2. divide must be at least 1 to stay within 0..1.
    streamVolume = streamVolume / (streamMaxVolume * divide);
    mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f));
  }
  
  public static void clockSound(int index, float multiply) {
	    float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    float streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    // Scaled by multiply instead of divided. Stream 10 of 15 at 0.625 gives about 0.417.
	    streamVolume = streamVolume * multiply / streamMaxVolume;
	    mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f));

  }

  /**
   * Stop a Sound
   * @param index - index of the sound whose last played stream is stopped
   */
  public static void stopSound(int index)
  {
    mSoundPool.stop(mStreamMap.getOrDefault(index, 0));
  }  

 
  /**
   * Deallocates the resources and Instance of SoundManager
   */
  public static void cleanup() {
    // After cleanup every play or stop call fails until initSounds runs again.
    mSoundPool.release();
    mSoundPool = null;
    mSoundPoolMap.clear();
    mAudioManager.unloadSoundEffects();
    _instance = null;
  }

}
