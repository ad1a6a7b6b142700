/*
 * MIDP entry point that builds and shows the game engine on the first start, then forwards later
 * lifecycle events to it.
 */
package sm3;

import app.core.GameEngine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class spiderman3MIDlet extends MIDlet {

    public spiderman3MIDlet() {

    }

    private GameEngine engine;


    public final void startApp() {
        // startApp runs again after every pause, so only the first call creates the engine.
        if (engine == null) {
            engine = new GameEngine(this);
            Display.getDisplay(this).setCurrent(engine);
        } else {
            engine.showNotify();
        }

    }

    public final void destroyApp(boolean unconditional) {
        this.engine.setState(3);
    }

    public final void pauseApp() {
        this.engine.hideNotify();
    }
}
