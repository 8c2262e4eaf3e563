/*
 * Plays rings through one MediaPlayer owned by a bound service and mirrors the player's state in a
 * notification. The notification's three buttons come back as broadcasts to this same service. A
 * screen binds, gets the service through MyBinder and calls start. start loads the url
 * asynchronously, and the prepared callback then starts playback, sets the prepared flag and tells
 * the MusicStateListener. The prepared flag and the ringInfo reference together decide whether
 * start resumes or reloads. Pause position, completion and load failures leave the service through
 * MyApplication static fields, two listeners and a failure broadcast.
 */
package com.velravo.lrls.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.velravo.lrls.MyApplication;
import com.velravo.lrls.R;
import com.velravo.lrls.interfaces.MusicStateListener;
import com.velravo.lrls.interfaces.NotificationActionListener;
import com.velravo.lrls.model.RingInfo;
import com.velravo.lrls.util.AppManager;

import java.util.List;

/**
 * Background ring player of the app: one MediaPlayer for the whole run (screens keep the reference
 * from getMediaPlayer()), the ring and list that play, and a notification with play/pause, next
 * and exit.
 */
public class MyMusicService extends Service {

    /**
     * These three action strings serve both as the receiver's filter and as the PendingIntent
     * actions in action(), so they must stay equal or the notification buttons stop reaching the
     * receiver.
     */
    private static final String ACTION_PLAY = "com.sairui.ring.MUSIC_PLAY";
    private static final String ACTION_NEXT = "com.sairui.ring.MUSIC_NEXT";
    private static final String ACTION_EXIT = "com.sairui.ring.MUSIC_EXIT";
    private static final String CHANNEL_ID = "music";
    /**
     * Every notify and cancel uses this one id, so each showNotification replaces the existing
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Only one listener of each kind is kept. A setter call replaces the previous listener, and
     * every callback site checks for null first.
     */
    public MusicStateListener musicStateListener;
    private NotificationActionListener notificationActionListener;

    /**
     * The player is created with the service and reused for every ring, cleared through reset in
     * start and failed, and released only in onDestroy. Screens that got it from getMediaPlayer
     * must not use it after that.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * True only between onPrepared and the next load or failure. start relies on it, since calling
     * start on a player that is not prepared is not allowed.
     */
    private boolean prepared;
    /**
     * The ring last passed to start that got past its null check. start compares it by reference,
     * so an equal but distinct RingInfo object, such as one read back from an Intent, is loaded
     * again.
     */
    private RingInfo ringInfo;
    private String currentPage;
    /**
     * Set by screens; inside this class only ACTION_NEXT reads the list and the index.
     */
    private List<RingInfo> currentMusicList;
    /**
     * Not checked against the list size here. ACTION_NEXT takes the next value modulo the size, so
     * an out-of-range index still lands inside the list.
     */
    private int currentMusicIndex;

    private final IBinder binder = new MyBinder();

    /**
     * Binding hands callers this object, and getService gives them the running service itself so
     * they can call its methods directly.
     */
    public class MyBinder extends Binder {
        public MyMusicService getService() {
            return MyMusicService.this;
        }
    }

    /**
     * Receives the notification buttons; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                // Pause branch. Position and duration go to MyApplication before the pause, and
                // isFromPlayer marks that the pause came from here. The notification is then
                // rebuilt so its button and ongoing flag follow the new state.
                if (mediaPlayer.isPlaying()) {
                    MyApplication.playTime = mediaPlayer.getCurrentPosition();
                    MyApplication.musicLength = mediaPlayer.getDuration();
                    MyApplication.isFromPlayer = true;
                    mediaPlayer.pause();
                    if (musicStateListener != null) {
                        musicStateListener.OnPause(true);
                    }
                    if (notificationActionListener != null) {
                        notificationActionListener.onMusicPause();
                    }
                    showNotification();
                } else {
                    // For a prepared, paused ring this resumes playback. With no ring, start
                    // returns at once, yet onMusicPlay is still reported.
                    start(ringInfo);
                    if (notificationActionListener != null) {
                        notificationActionListener.onMusicPlay();
                    }
                }
            } else if (ACTION_NEXT.equals(action)) {
                if (currentMusicList != null && currentMusicList.size() > 0) {
                    // Wraps around: with 3 rings at index 2, (2 + 1) % 3 = 0 plays the first ring,
                    // and index -1 also gives 0. With a null or empty list nothing plays, but
                    // onMusicNext is still called.
                    currentMusicIndex = (currentMusicIndex + 1) % currentMusicList.size();
                    start(currentMusicList.get(currentMusicIndex));
                }
                if (notificationActionListener != null) {
                    notificationActionListener.onMusicNext();
                }
            } else if (ACTION_EXIT.equals(action)) {
                // Exit only pauses and removes the notification. The service, the player and the
                // loaded ring all stay, so a later start of the same ring resumes where it
                // stopped.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
                if (notificationActionListener != null) {
                    notificationActionListener.onExit();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers first so other code can reach the service through AppManager for as long as it
        // exists; onDestroy removes the entry.
        AppManager.getAppManager().setMusicService(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // prepareAsync in start returns at once. Playback begins here when loading ends, and this
        // is the only place prepared becomes true.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
                if (musicStateListener != null) {
                    musicStateListener.OnPrepare(true);
                }
                showNotification();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After completion the player stays prepared but not playing, so start with the
                // same ring plays it again from the beginning.
                MyApplication.isComplete = true;
                if (musicStateListener != null) {
                    musicStateListener.OnComplete(true);
                }
                if (notificationActionListener != null) {
                    notificationActionListener.onMusicCompletion();
                }
                showNotification();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                failed();
                // Returning true marks the error as handled, so the completion listener is not
                // called after an error.
                return true;
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PLAY);
        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_EXIT);
        // From API 33 a runtime receiver must declare whether it is exported. NOT_EXPORTED limits
        // it to broadcasts sent from this app, which the package-bound PendingIntents are.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it; the service lives through its
        // bindings.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the player is released, so a late button broadcast
        // cannot reach a released player.
        unregisterReceiver(actionReceiver);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        mediaPlayer.release();
        // The entry is cleared only if AppManager still points to this instance, so a newer
        // service registered in the meantime keeps its entry.
        if (AppManager.getAppManager().getMusicService() == this) {
            AppManager.getAppManager().setMusicService(null);
        }
        super.onDestroy();
    }

    /**
     * Plays info. The ring that is loaded and not playing (paused or finished) goes on; any other
     * ring is loaded from its listen url and starts when prepared.
     */
    public void start(RingInfo info) {
        // A null ring is ignored, so a play press before any ring was chosen does nothing.
        if (info == null) {
            return;
        }
        // isComplete is cleared on every start, for both a resume and a new load.
        MyApplication.isComplete = false;
        // Example: ring A is prepared and paused, so start(A) resumes from the pause point.
        // start(B), or start(A) while A is still loading, falls through and loads again.
        if (info == ringInfo && prepared && !mediaPlayer.isPlaying()) {
            MyApplication.isFromPlayer = false;
            mediaPlayer.start();
            if (musicStateListener != null) {
                musicStateListener.OnPause(false);
            }
            showNotification();
            return;
        }
        ringInfo = info;
        // Cleared before reset so that a resume press during loading reloads instead of starting
        // an unprepared player.
        prepared = false;
        MyApplication.isFromPlayer = false;
        try {
            // reset returns the player to the idle state, which setDataSource requires whatever
            // state the previous ring left it in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(info.getRingingListenUrl());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure in setDataSource or prepareAsync, such as a null or bad url, takes the
            // same path as a playback error.
            failed();
        }
    }

    /** The ring cannot be played: the screens that listen show ListernFailureDialog. */
    private void failed() {
        // The reset lets the next start set a data source, and prepared false makes the next start
        // of the same ring reload it.
        prepared = false;
        mediaPlayer.reset();
        sendBroadcast(new Intent("com.sairui.ring.LISTERN_FAILURE"));
    }

    /**
     * The notification is rebuilt from the player's current state on prepare, pause, resume and
     * completion; it keeps no state of its own.
     */
    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from API 26. Creating a channel with an id that already exists does not
        // add a second one, so this line can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // The notification is ongoing only while playing, so the user can dismiss it when paused.
        // Title and text fall back to empty when no ring is set.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(ringInfo != null ? ringInfo.getRingName() : "")
                .setContentText(ringInfo != null ? ringInfo.getSingerName() : "")
                .setOngoing(mediaPlayer.isPlaying())
                .addAction(mediaPlayer.isPlaying() ? R.drawable.ic_player_play : R.drawable.ic_player_pause, "", action(ACTION_PLAY))
                .addAction(0, "", action(ACTION_NEXT))
                .addAction(0, "", action(ACTION_EXIT));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent action(String action) {
        // setPackage keeps the broadcast inside this app, which matches the not-exported receiver.
        Intent intent = new Intent(action).setPackage(getPackageName());
        // The action's hash serves as the request code so the three PendingIntents stay distinct,
        // and FLAG_UPDATE_CURRENT reuses one PendingIntent per action. From API 31 a mutability
        // flag is required, and this one fixes it to immutable.
        return PendingIntent.getBroadcast(this, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns the shared player itself. Calls made on it change the playback this service tracks,
     * but they do not update the prepared flag.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public RingInfo getRingInfo() {
        return ringInfo;
    }

    public void setMusicStateListener(MusicStateListener musicStateListener) {
        this.musicStateListener = musicStateListener;
    }

    public void setNotificationActionListener(NotificationActionListener notificationActionListener) {
        this.notificationActionListener = notificationActionListener;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public List<RingInfo> getCurrentMusicList() {
        return currentMusicList;
    }

    public void setCurrentMusicList(List<RingInfo> currentMusicList) {
        this.currentMusicList = currentMusicList;
    }

    public int getCurrentMusicIndex() {
        return currentMusicIndex;
    }

    public void setCurrentMusicIndex(int currentMusicIndex) {
        this.currentMusicIndex = currentMusicIndex;
    }
}
