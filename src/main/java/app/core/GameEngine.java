/*
 * Draws a sprite centred on a black screen, repainting every 50 ms on its own thread until the
 * state becomes 3, and passes sound requests to a music player. Canvas visibility drives the
 * music: hiding pauses drawing and stops playback, showing plays track 0 again, and setState(3)
 * releases the player and destroys the midlet.
 */
package app.core;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameEngine extends Canvas implements Runnable {
    MusicPlayer musicPlayer;
    boolean musicEnabled;
    private MIDlet midlet;
    private Sprite sprite;
    /**
     * Lifecycle calls write these and the loop thread reads them, so both are volatile.
     */
    private volatile int state;
    private volatile boolean paused;

    public GameEngine(MIDlet midlet) {
        this.midlet = midlet;
        this.musicEnabled = true;
        // The player hands itself to this engine through musicPlayer.
        new MusicPlayer(this, 15);
        try {
            Image img = Image.createImage("/sprite.png");
            // The frame is the whole sheet.
            this.sprite = new Sprite(img);
            this.sprite.width = (short) img.getWidth();
            this.sprite.height = (short) img.getHeight();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The loop starts last, so the first repaint finds the sprite already sized.
        new Thread(this).start();
    }

    public final void run() {
        // State 3 ends the game loop.
        while (this.state != 3) {
            if (!this.paused) {
                this.repaint();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interruption ends the loop without setting state 3.
                return;
            }
        }
    }

    public final void showNotify() {
        // playTrack also un-pauses the engine.
        this.musicPlayer.playTrack(0);
    }

    public final void hideNotify() {
        this.setPaused(true);
        this.musicPlayer.stopMusic();
    }

    public final void setState(int state) {
        this.state = state;
        if (state == 3) {
            this.musicPlayer.release();
            this.midlet.notifyDestroyed();
        }
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final void playSound(int soundId) {
        this.musicPlayer.playTrack(soundId);
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Integer division centres the sprite: a 40x60 sprite on a 240x320 canvas lands at (100,
        // 130). Flag 0 draws it unturned.
        this.sprite.draw(g, (this.getWidth() - this.sprite.width) / 2, (this.getHeight() - this.sprite.height) / 2, 0);
    }
}
