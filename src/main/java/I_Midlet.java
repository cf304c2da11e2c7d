/*
 * Creates and starts the game canvas on first launch and resumes it on later starts, pauses it
 * when the platform pauses the app, and tears it down on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class I_Midlet extends MIDlet
{
    public final void startApp()
    {
        if (Game.canvas == null)
        {
            Game.canvas = new Stage(this);
            Display.getDisplay(this).setCurrent(Game.canvas);
            Game.canvas.startThread();
        }
        else
        {
            Display.getDisplay(this).setCurrent(Game.canvas);
            Game.canvas.resumeGame();
        }
    }

    public final void pauseApp()
    {
        Game.canvas.pauseGame();
        notifyPaused();
    }

    public final void destroyApp(boolean flag)
    {
        GameSupport.stopMusic();
        // destroyed guards the thread stop and notifyDestroyed so that repeated calls run them
        // once, while music is stopped on every call.
        if (!destroyed)
        {
            destroyed = true;
            Game.canvas.stopThread();
            Display.getDisplay(this).setCurrent(null);
            notifyDestroyed();
        }
    }

    public static boolean destroyed = false;

    public I_Midlet()
    {
    }
}
