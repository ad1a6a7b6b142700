/*
 * Boots the game once in a headless emulator and checks it end to end, reading private fields
 * through reflection. startHost waits for the engine and its first Player. Each test then works on
 * the shared static midlet, engine and music, so later tests start from what earlier ones leave,
 * such as the player t3 ends on or the music player t8 puts back.
 */
package app.core;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import sm3.spiderman3MIDlet;

// Runs in name order: the host starts the game once, and exit comes last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    static spiderman3MIDlet midlet;
    static GameEngine engine;
    static MusicPlayer music;

    @BeforeClass
    public static void startHost() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", spiderman3MIDlet.class.getName()});
        // Polls up to 100 times at 100 ms. If the engine or its player never appears, engine stays
        // null and the next line fails the whole class.
        for (int i = 0; i < 100 && (engine == null || player(engine.musicPlayer) == null); i++) {
            Thread.sleep(100);
            midlet = (spiderman3MIDlet) MIDletBridge.getCurrentMIDlet();
            engine = midlet == null ? null : (GameEngine) Display.getDisplay(midlet).getCurrent();
        }
        music = engine.musicPlayer;
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField searches only the runtime class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Player player(MusicPlayer m) throws Exception {
        return (Player) get(m, "player");
    }

    @Test
    public void t1Start() throws Exception {
        assertEquals(0, get(music, "currentTrack"));
        assertEquals(Player.STARTED, player(music).getState());
    }

    @Test
    public void t2PauseAndResume() throws Exception {
        Player title = player(music);
        midlet.pauseApp();
        // The same Player object stops on pause and restarts on resume, and the engine's paused
        // flag follows it.
        assertNotEquals(Player.STARTED, title.getState());
        assertEquals(true, get(engine, "paused"));
        midlet.startApp();
        assertEquals(Player.STARTED, title.getState());
        assertEquals(false, get(engine, "paused"));
    }

    @Test
    public void t3MusicTracks() throws Exception {
        Player title = player(music);
        music.playTrack(1);
        Player first = player(music);
        // A new track closes the old Player and opens another. Replaying the current track after
        // stopMusic reuses its Player.
        assertEquals(Player.CLOSED, title.getState());
        assertEquals(Player.STARTED, first.getState());
        music.stopMusic();
        music.playTrack(1);
        assertSame(first, player(music));
        assertEquals(Player.STARTED, first.getState());
        // An unknown index closes the old player and plays nothing, but the next valid one plays.
        music.playTrack(7);
        assertEquals(Player.CLOSED, first.getState());
        music.playTrack(0);
        assertEquals(Player.STARTED, player(music).getState());
        // With music off, playTrack(2) leaves currentTrack at 0. The flag is reset before the
        // assert so that a failure here cannot silence later tests.
        engine.musicEnabled = false;
        music.playTrack(2);
        engine.musicEnabled = true;
        assertEquals(0, get(music, "currentTrack"));
    }

    @Test
    public void t4ChannelSound() throws Exception {
        music.setChannel(4, 2, 80, 3);
        // Volume and speed are stored at the channel index, and the second argument becomes
        // currentTrack.
        assertEquals(80, ((int[]) get(music, "volumes"))[4]);
        assertEquals(3, ((int[]) get(music, "speeds"))[4]);
        assertEquals(2, get(music, "currentTrack"));
    }

    static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops alpha so that only RGB is compared.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void t5Sprite() {
        // A 10x10 blue sheet with a red pixel at (0, 0), drawn on white.
        Image sheet = Image.createImage(10, 10);
        Graphics s = sheet.getGraphics();
        s.setColor(0x0000FF);
        s.fillRect(0, 0, 10, 10);
        s.setColor(0xFF0000);
        s.fillRect(0, 0, 1, 1);
        Sprite sprite = new Sprite(sheet);
        sprite.width = 2;
        sprite.height = 2;
        Image screen = Image.createImage(40, 40);
        Graphics g = screen.getGraphics();
        sprite.draw(g, 5, 5, 0);
        assertEquals(0xFF0000, pixel(screen, 5, 5));
        // Mirrored or flipped, the frame ends at the anchor.
        sprite.draw(g, 25, 5, 2);
        // Mirrored with flag 2 at x 25, the 2-wide frame covers x 23 to 24, and source column 0
        // lands at 24.
        assertEquals(0xFF0000, pixel(screen, 24, 5));
        assertEquals(0x0000FF, pixel(screen, 23, 5));
        sprite.draw(g, 5, 25, 1);
        assertEquals(0xFF0000, pixel(screen, 5, 24));
        assertEquals(0x0000FF, pixel(screen, 5, 23));
        // Past the sheet's edges only the sheet is drawn, its visible pixels in place.
        sprite.width = 12;
        sprite.height = 12;
        sprite.draw(g, 28, 28, 0);
        // The 12x12 frame at 28 covers 28 to 39, but the 10-pixel sheet only reaches 37.
        assertEquals(0x0000FF, pixel(screen, 37, 37));
        assertEquals(0xFFFFFF, pixel(screen, 38, 38));
        sprite.srcX = -2;
        sprite.srcY = -3;
        sprite.draw(g, 10, 10, 0);
        // With the source at (-2, -3), sheet pixel (0, 0) lands at (10 + 2, 10 + 3).
        assertEquals(0xFF0000, pixel(screen, 12, 13));
        assertEquals(0xFFFFFF, pixel(screen, 11, 12));
        // Turned over, the source's top left is clipped at the frame's bottom right and the reverse.
        sprite.width = 4;
        sprite.height = 4;
        sprite.draw(g, 30, 10, 3);
        // Turned with flag 3, the frame spans x 26 to 29 and y 6 to 9. Source x 0 maps to 29 - (0
        // + 2) = 27, and source y 0 maps to 9 - (0 + 3) = 6.
        assertEquals(0xFF0000, pixel(screen, 27, 6));
        sprite.srcX = 8;
        sprite.srcY = 8;
        sprite.draw(g, 30, 4, 3);
        // The source runs from 8 to 11, but the sheet ends at 9. Pixel (29, 3) takes source (8,
        // 8), while (26, 0) would take (11, 11) and stays white.
        assertEquals(0xFFFFFF, pixel(screen, 26, 0));
        assertEquals(0x0000FF, pixel(screen, 29, 3));
    }

    @Test
    public void t8ReleaseStopsThePlayingTrack() throws Exception {
        // A player of its own, as on exit the host closes the game's players whatever release does.
        MusicPlayer own = new MusicPlayer(engine, 15);
        // Constructing own re-pointed engine.musicPlayer, so the shared player is put back for t9.
        engine.musicPlayer = music;
        own.playTrack(3);
        Player boss = player(own);
        assertEquals(Player.STARTED, boss.getState());
        own.release();
        assertNotEquals(Player.STARTED, boss.getState());
    }

    @Test
    public void t9Exit() throws Exception {
        Player track = player(music);
        midlet.destroyApp(true);
        // destroyApp must leave the engine in state 3 with its track stopped.
        assertEquals(3, get(engine, "state"));
        assertNotEquals(Player.STARTED, track.getState());
        // Released: later calls do nothing.
        music.playTrack(1);
        music.setChannel(5, 1, 70, 2);
        assertSame(track, player(music));
        assertEquals(0, ((int[]) get(music, "volumes"))[5]);
    }
}
