/*
 * Plays sound resources through MMAPI Players. Each trackTable row holds a resourceNames index, a
 * mimeTypes index and, in column 2, a flag that disables the track when it is 1. The constructor
 * always turns single-player mode on, so play creates one Player on first use and rebuilds it when
 * another track is asked for. stop and pause stop it, release frees it, and replay restarts the
 * last track if loopFlags marks it. currentTrack and currentLoops carry the last request between
 * these calls.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    /**
     * Shared by all instances; while false, play does nothing.
     */
    public static boolean soundEnabled = true;
    private String[] resourceNames = null;
    private int[][] trackTable = null;
    private boolean[] loopFlags = null;

    private static final String[] mimeTypes = {"audio/midi", "audio/amr", "audio/mmf", "audio/x-wav"};

    public Player[] players = null;
    public Player singlePlayer = null;
    private boolean singlePlayerMode = false;
    public int currentTrack = -1;
    public int currentLoops = -1;

    /**
     * Level handed to VolumeControl, whose range is 0 to 100, when a player is created; changing
     * it later does not reach an existing player.
     */
    public static int volume = 50;

    public SoundPlayer(String[] resourceNames, int[][] trackTable, boolean[] loopFlags, boolean singlePlayerMode) {
        this.resourceNames = resourceNames;
        this.trackTable = trackTable;
        this.loopFlags = loopFlags;
        this.singlePlayerMode = singlePlayerMode;
        this.singlePlayerMode = true; // single-player mode is always forced
        if (!this.singlePlayerMode) {
            createPlayers();
        }
    }

    private void createPlayers() {
        try {
            players = new Player[trackTable.length];
            for (int i = 0; i < trackTable.length; i++) {
                createPlayer(trackTable[i][0]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns without a player when the track is disabled or its resource is missing. realize then
     * prefetch bring the player to the prefetched state before start, and the stream is closed
     * afterwards.
     */
    private void createPlayer(int trackIndex) {
        InputStream is = null;
        try {
            if (trackTable[trackIndex][2] == 1) {
                return;
            }
            if ((is = this.getClass().getResourceAsStream(resourceNames[trackTable[trackIndex][0]])) == null) {
                return;
            }
            if (!singlePlayerMode) {
                players[trackIndex] = Manager.createPlayer(is, mimeTypes[trackTable[trackIndex][1]]);
                players[trackIndex].realize();
                players[trackIndex].prefetch();
                VolumeControl vc = (VolumeControl) players[trackIndex].getControl("VolumeControl");
                if (vc != null) {
                    vc.setLevel(volume);
                }
            } else {
                singlePlayer = Manager.createPlayer(is, mimeTypes[trackTable[trackIndex][1]]);
                singlePlayer.realize();
                singlePlayer.prefetch();
                VolumeControl vc = (VolumeControl) singlePlayer.getControl("VolumeControl");
                if (vc != null) {
                    vc.setLevel(volume);
                }
            }
            is.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed realize or prefetch closes the stream and releases the player it made.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ignored) {
            }
            releaseTrack(trackIndex);
        }
    }

    /**
     * Disabled sound, index -1 and disabled tracks return before any player is touched.
     */
    public final void play(int trackIndex, int loops) {
        try {
            if (!soundEnabled) return;
            if (trackIndex == -1) return;
            if (trackTable[trackIndex][2] == 1) return;
            if (!singlePlayerMode) {
                if (players[trackIndex] == null) return;
                if (trackIndex != currentTrack && currentTrack != -1) {
                    stopTrack(currentTrack);
                }
                // A track that is already playing is left running rather
                // than restarted.
                if (players[trackIndex].getState() != Player.STARTED) {
                    players[trackIndex].prefetch();
                    if (players[trackIndex].getMediaTime() != 0L) {
                        players[trackIndex].setMediaTime(0L);
                    }
                    players[trackIndex].setLoopCount(loops);
                    players[trackIndex].start();
                }
            } else {
                // The same track reuses the player; a different track releases it and builds a new
                // one.
                if (singlePlayer == null) {
                    createPlayer(trackIndex);
                } else if (trackIndex != currentTrack && currentTrack != -1) {
                    restartTrack(trackIndex);
                }
                // A player that is not running is rewound and started with the requested loop
                // count, where MMAPI treats -1 as endless; the caller then blocks for one second.
                if (singlePlayer.getState() != Player.STARTED) {
                    if (singlePlayer.getMediaTime() != 0L) {
                        singlePlayer.setMediaTime(0L);
                    }
                    singlePlayer.setLoopCount(loops);
                    singlePlayer.start();
                    try {
                        Thread.currentThread();
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Kept so replay can restart the same track with the same loop count.
            currentTrack = trackIndex;
            currentLoops = loops;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stop() {
        stopTrack(currentTrack);
    }

    private void stopTrack(int trackIndex) {
        try {
            if (trackIndex == -1) return;
            if (trackTable[trackIndex][2] == 1) return;
            // In single-player mode the index only drives the disabled check; the one shared
            // player is stopped whatever track it holds.
            if (singlePlayerMode) {
                if (singlePlayer == null) return;
                if (singlePlayer.getState() == Player.STARTED) {
                    singlePlayer.stop();
                }
            } else {
                if (players == null) return;
                if (players[trackIndex] != null) {
                    if (players[trackIndex].getState() == Player.STARTED) {
                        players[trackIndex].stop();
                        players[trackIndex].setMediaTime(0L);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restartTrack(int trackIndex) {
        try {
            releaseTrack(trackIndex);
            createPlayer(trackIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing and nulling the player makes the next play build a new one.
     */
    private void releaseTrack(int trackIndex) {
        try {
            stopTrack(trackIndex);
            if (!singlePlayerMode) {
                if (players[trackIndex] != null) {
                    try {
                        players[trackIndex].deallocate();
                    } catch (Exception ignored) {
                    }
                    players[trackIndex].close();
                    players[trackIndex] = null;
                }
            } else {
                if (singlePlayer == null) return;
                singlePlayer.deallocate();
                singlePlayer.close();
                singlePlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseAllTracks() {
        if (singlePlayerMode) return;
        for (int i = 0; i < trackTable.length; i++) {
            releaseTrack(i);
        }
    }

    public final void release() {
        if (singlePlayerMode) {
            // The index only feeds stopTrack's disabled check; the shared player is released
            // either way.
            releaseTrack(0);
        } else {
            releaseAllTracks();
        }
        System.gc();
    }

    public final void stopPlayback() {
        stop();
    }

    /**
     * Stops the current track but keeps its player, so replay or play can start it again.
     */
    public final void pause() {
        stopTrack(currentTrack);
    }

    /**
     * Waits one second, then restarts the last track from its start, but only if a track has been
     * played and its loopFlags entry is set.
     */
    public final void replay() {
        try {
            Thread.currentThread();
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (currentTrack != -1 && loopFlags[currentTrack]) {
            play(currentTrack, currentLoops);
        }
    }
}
