/*
 * Plays looping background MIDI through one MIDP Player, picking one of four bundled resources by
 * track index, and passes sound-effect requests on to the engine. The constructor registers this
 * instance on the engine. playTrack reuses the live player when the same track is asked for again
 * and replaces it otherwise. release sets a stopped flag that turns later playTrack and setChannel
 * calls into no-ops, and it closes every per-slot player.
 */
package app.core;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer implements Runnable {
    private GameEngine engine;
    private int pendingIndex;
    private int activeIndex;
    private int trackCount;
    private int[] volumes;
    private int[] speeds;
    private volatile boolean stopped;

    private Player[] players;
    private int currentTrack;
    private Player player;

    /**
     * With -1 this walks every slot from 0 to trackCount-1; the recursive calls re-enter this
     * object's own monitor, which Java allows. Otherwise it stops the music if the slot matches
     * the current or pending track, then closes and clears that slot's player.
     */
    private synchronized void stopTrack(int track) {
        if (track == -1) {
            int i = 0;

            for (; i < this.trackCount; ++i) {
                this.stopTrack(i);
            }
        } else {
            if (this.currentTrack == track || this.pendingIndex == track) {
                this.stopMusic();
            }

            if (this.players[track] != null) {
                this.players[track].close();
                this.players[track] = null;
            }
        }
    }


    public MusicPlayer(GameEngine engine, int maxTracks) {
        this.currentTrack = -1;

        this.engine = engine;
        this.pendingIndex = -1;
        this.activeIndex = -1;
        // All three per-slot arrays are sized from this count, so valid slot indexes run from 0 to
        // 14.
        this.trackCount = 15;
        this.volumes = new int[this.trackCount];
        this.speeds = new int[this.trackCount];
        this.players = new Player[this.trackCount];
        this.engine.musicPlayer = this;
        this.player = null;
    }

    public final synchronized void run() {
    }

    public final synchronized void release() {
        if (!this.stopped) {
            // Because the flag is set first, the cleanup runs only once.
            this.stopped = true;
            this.stopTrack(-1);
        }

    }

    public final synchronized void setChannel(int trackIdx, int soundId, int volume, int speed) {
        if (!this.stopped) {
            // An index outside 0 to 14 throws ArrayIndexOutOfBoundsException here, outside the try
            // below.
            this.volumes[trackIdx] = volume;
            this.speeds[trackIdx] = speed;

            try {
                this.engine.playSound(soundId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public final void playTrack(int trackIndex) {
        // The engine is unpaused even when music is disabled or this player is released.
        this.engine.setPaused(false);
        if (!this.stopped && this.engine.musicEnabled) {
            try {
                // If the same track has a live player, rebuilding is skipped and the existing
                // player is simply started again.
                if (this.player == null || trackIndex != this.currentTrack) {
                    if (this.player != null) {
                        this.player.stop();
                        this.player.deallocate();
                        this.player.close();
                        this.player = null;
                    }
                    this.currentTrack = trackIndex;
                    String trackName = null;
                    switch (this.currentTrack) {
                        case 0:
                            trackName = "Theme";
                            break;
                        case 1:
                            trackName = "InGame1";
                            break;
                        case 2:
                            trackName = "InGame2";
                            break;
                        case 3:
                            trackName = "Boss";
                            break;
                    }
                    // Indexes other than 0 to 3 have no resource, yet currentTrack is still
                    // updated. For example, playTrack(5) while track 0 plays closes track 0 and
                    // returns silent.
                    if (trackName == null)
                        return;

                    this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + trackName + ".mid"), "audio/midi");
                }
                this.player.prefetch();
                // A loop count of -1 repeats the track without end.
                this.player.setLoopCount(-1);
                this.player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final synchronized void stopMusic() {
        // Stop only pauses the player and keeps it, so a later playTrack for the same index
        // resumes it.
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
