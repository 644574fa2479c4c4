/*
 * Plays key-press sounds in three separate ways. The first is a short ToneGenerator tone. The
 * second is one MP3 asset through a reused MediaPlayer, which a Handler pauses DURATION ms after
 * each start. The third steps through a list of raw resources with a SoundPool, loading each on
 * first use and caching the sample id by position. The constructor builds the tone generator and
 * the sound pool, and releaseTone frees the generator, the pool and the player. The generator is
 * guarded by mToneGeneratorLock, playMultiTone by the object's monitor, and the position counter
 * and cache by spMap's monitor.
 */
package org.dalletra.sipphone;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;
import java.util.HashMap;

import org.dalletra.sipphone.tang.set.CustomLog;

/**
 * 
 * 实现播放按键音功能
 * 
 */
public class MultiTone {
    private static final String TAG = "MultiTone";

    /**
     * Relative volume handed to ToneGenerator, on its 0 to 100 scale.
     */
    private static final int TONE_RELATIVE_VOLUME = 60;
    /**
     * The same stream is used by the MediaPlayer and the SoundPool, and it is the stream the
     * activity's volume keys control.
     */
    private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
    /**
     * Passed to startTone, so each tone stops by itself after 150 ms.
     */
    private static final int TONE_LENGTH_MS = 150;
    private ToneGenerator mToneGenerator;
    private boolean mDTMFToneEnabled;
    private Activity mContext;
    /**
     * Shared player for playMultiTone; cleanupPlayer sets it to null, which makes the next
     * playMultiTone build and prepare a new one.
     */
    private MediaPlayer mediaPlayer;

    /**
     * 播放按键音的音效池
     */
    SoundPool mSoundPool;
    /**
     * Maps a position in rawId to the sample id returned by SoundPool.load; playSoundFile also
     * locks on it to guard index and the cache.
     */
    HashMap<Integer, Integer> spMap;
    
    /**
     * 对象防止ToneGenerator被多次使用或者回收资源时的竞争
     */
    private Object mToneGeneratorLock = new Object();
    /**
     * Milliseconds between each start of the player and the handler message that pauses it.
     */
    private int DURATION = 1000;

    /**
     * Created with the default constructor, so it delivers on the looper of the thread that builds
     * MultiTone; the message content is ignored and any message pauses.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The null check covers a player already released by cleanupPlayer, and isPlaying
            // skips one already paused.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    };

    /**
     * 储存资源ID的数组
     */
    private int[] rawId = { R.raw.p_1, R.raw.p_2, R.raw.p_3, R.raw.p_4, R.raw.p_5, R.raw.p_6,
            R.raw.p_7, R.raw.p_8, R.raw.p_9, R.raw.p_10, R.raw.p_11, R.raw.p_12, R.raw.p_13,
            R.raw.p_14, R.raw.p_15, R.raw.p_16, R.raw.p_17, R.raw.p_18, R.raw.p_19, R.raw.p_20,
            R.raw.p_21, R.raw.p_22, R.raw.p_23, R.raw.p_24, R.raw.p_25, R.raw.p_26, R.raw.p_27,
            R.raw.p_28, R.raw.p_29, R.raw.p_30, R.raw.p_31, R.raw.p_32, R.raw.p_33, R.raw.p_34,
            R.raw.p_35, R.raw.p_36, R.raw.p_37, R.raw.p_38, R.raw.p_39, R.raw.p_40, R.raw.p_41,
            R.raw.p_42, R.raw.p_43, R.raw.p_44, R.raw.p_45, R.raw.p_46, R.raw.p_47, R.raw.p_48,
            R.raw.p_49, R.raw.p_50, R.raw.p_51, R.raw.p_52, R.raw.p_53, R.raw.p_54, R.raw.p_55,
            R.raw.p_56, R.raw.p_57, R.raw.p_58, R.raw.p_59, R.raw.p_60, R.raw.p_61, R.raw.p_62,
            R.raw.p_63, R.raw.p_64, R.raw.p_65, R.raw.p_66, R.raw.p_67, R.raw.p_68, R.raw.p_69,
            R.raw.p_70, R.raw.p_71, R.raw.p_72, R.raw.p_73, R.raw.p_74, R.raw.p_75, R.raw.p_76,
            R.raw.p_77, R.raw.p_78, R.raw.p_79, R.raw.p_80, R.raw.p_81, R.raw.p_82, R.raw.p_83,
            R.raw.p_84, R.raw.p_85, R.raw.p_86, R.raw.p_87, R.raw.p_88 };

    /**
     * Takes an Activity rather than a Context because initTone sets the activity's volume control
     * stream.
     */
    public MultiTone(Activity context) {
        mContext = context;
        initTone();
        initSoundPool();
    }

    /**
     * 初始化对象
     */
    private void initTone() {
        // Shares the lock with playTone and releaseTone, so the generator cannot be released
        // between playTone's null check and startTone.
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                try {
                    mToneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE, TONE_RELATIVE_VOLUME);
                    mContext.setVolumeControlStream(DIAL_TONE_STREAM_TYPE);
                } catch (RuntimeException e) {
                    // If the tone generator cannot be created, the field stays null and playTone
                    // logs and returns without sound.
                    CustomLog.w(TAG, "Exceptioncaught while creating local tone generator: " + e);
                    mToneGenerator = null;
                }
            }
        }
    }

    /**
     * 回收Tone资源
     */
    public void releaseTone() {

        synchronized (mToneGeneratorLock) {
            if (mToneGenerator != null) {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }

        // The pool and the player are released outside the tone lock; cleanupPlayer also clears
        // the mediaPlayer field.
        if (null != mSoundPool)
            mSoundPool.release();

        cleanupPlayer(mediaPlayer);

    }

    /**
     * Plays the specified tone for TONE_LENGTH_MS milliseconds.
     * 
     * Tones are NOT played if the device is in silent or vibrate mode.
     * 
     * @param tone
     *            a tone code from {@link ToneGenerator}
     */
    public void playTone(int tone) {

        AudioManager audioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        synchronized (mToneGeneratorLock) {
            // Null here when creation failed in initTone or after releaseTone.
            if (mToneGenerator == null) {
                CustomLog.w(TAG, "playTone:mToneGenerator == null, tone: " + tone);
                return;
            }

            // Start the new tone (will stop any playing tone)
            mToneGenerator.startTone(tone, TONE_LENGTH_MS);
        }
    }

    /**
     * 播放按键音（assets中的a.mp3）
     */
    synchronized public void playMultiTone(int index) {
        // The player is created and prepared once, and again after an error has released it. Later
        // calls only call start() again, which resumes from the position where the handler paused it.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer != null) {
                try {
                    // Descriptor for the key-tone asset, opened through getFiles.
                    AssetFileDescriptor fd = getFiles();
                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    // setDataSource has already taken what it needs, so the descriptor can be
                    // closed before prepare.
                    fd.close();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                        }
                    });

                    // Releases the player on a playback error and clears the field; returning true
                    // marks the error as handled, so the completion listener is not called.
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            cleanupPlayer(mp);
                            return true;
                        }
                    });

                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // prepare is synchronous and blocks this call until the file is ready.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // Schedules the pause, so one press plays at most about DURATION ms (1000) of
                    // the file.
                    mHandler.sendEmptyMessageDelayed(0, DURATION);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    // Any setup failure releases the player, and the next call retries the whole
                    // setup from scratch.
                    cleanupPlayer(mediaPlayer);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    cleanupPlayer(mediaPlayer);
                } catch (IOException e) {
                    e.printStackTrace();
                    cleanupPlayer(mediaPlayer);
                }
            }
        } else {
            try {
                mediaPlayer.start();
                mHandler.sendEmptyMessageDelayed(0, DURATION);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                cleanupPlayer(mediaPlayer);
            }
        }

    }

    /**
     * Always clears the field, even when the player passed in is the one from an error callback.
     */
    private void cleanupPlayer(MediaPlayer mp) {
        if (mp != null) {
            mp.release();
        }
        mediaPlayer = null;
    }

    /**
     * 获取按键音文件
     */
    private AssetFileDescriptor getFiles() {
        AssetManager am = mContext.getAssets();
        AssetFileDescriptor afd = null;
        try {
            // On failure the error is printed and null is returned.
            afd = am.openFd("a.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return afd;
    }

    /**
     * 初始化SoundPool
     */
    private void initSoundPool() {
        // At most two samples play at once; later plays beyond that take over a stream.
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        if (spMap == null) {
            spMap = new HashMap<Integer, Integer>();
        }
    }

    /**
     * Position of the last sample played in rawId; starting at -1 makes the first press play
     * position 0.
     */
    int index = -1;

    /**
     * 依次播放下一个按键音
     */
    public void playSoundFile(boolean isDialing) {
        CustomLog.v(TAG,"playSoundFile," + isDialing + " " + index);

        // Each press runs on its own thread, so the 300 ms wait does not block the caller.
        new Thread() {
            @Override
            public void run() {

                super.run();
                // one key at a time: the index and the cache are shared by every key's thread
                synchronized (spMap) {
                    // Advances and wraps: with 88 resources, index 87 becomes 88, which is greater
                    // than 87, so it goes back to 0.
                    index++;
                    if (index > rawId.length - 1) {
                        index = 0;
                    }

                    // do soundpool process here
                    if (!spMap.containsKey(index)) {
                        // load returns at once with a sample id, nonzero on success, while
                        // decoding finishes in the background.
                        int spId = mSoundPool.load(mContext, rawId[index], 1);
                        CustomLog.v(TAG,"playSoundFile,111 " + spId + " ");
                        // wait for the sample to finish loading
                        SystemClock.sleep(300);
                        // A failed load is not cached, so that position is loaded again the next
                        // time it comes round.
                        if (spId > 0) {
                            spMap.put(index, spId);
                            // Plays at 0.6 volume on both channels, priority 0, no loop and normal
                            // rate.
                            mSoundPool.play(spId, 0.6f, 0.6f, 0, 0, 1);
                        }
                    } else {
                        // A cached sample is played without loading it again or waiting.
                        int spId = spMap.get(index);
                        CustomLog.v(TAG,"playSoundFile,222 " + spId + " ");
                        if (spId == 0) {
                            spMap.remove(index);
                        }

                        mSoundPool.play(spId, 0.6f, 0.6f, 0, 0, 1);
                    }

                }
            }

        }.start();

    }

}
