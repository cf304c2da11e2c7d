/*
 * Loads length-prefixed binary resources through one shared stream, keeps the game save in a
 * record store, draws text and image frames, and drives MIDI playback. openResource must run
 * first. It opens the stream in input, reads the 4-byte length and resets bytesRead, which
 * readByte, readInt and readBytes then advance. The array readers build on readInt and readByte,
 * and closeInput ends the sequence. Saving and loading share one record whose first 15 bytes
 * belong to GameData and the rest to the canvas. Music goes through playMusic, then startMusic,
 * then stopMusic, with musicData holding the MIDI bytes the player reads from.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

final class GameSupport
{

    /**
     * Keeps reading into buffer from offset until length bytes have arrived or a read returns zero
     * or less, because read may deliver fewer bytes than asked. An IOException ends the loop
     * silently, so callers see it as a short read and the rest of buffer keeps its old contents.
     */
    public static final void readFully(InputStream stream, byte buffer[], int offset, int length)
        throws IOException
    {
        try
        {
            int total = 0;
            do
            {
                int count = stream.read(buffer, total + offset, length - total);
                total += count;
                if (count <= 0 || total >= length)
                    return;
            } while (true);
        }
        catch (IOException e)
        {
            return;
        }
    }

    /**
     * Opens resource id, whose file name comes from resourceNames at the same index, and returns
     * its payload length; later reads come from input until closeInput.
     */
    public static final int openResource(int id)
        throws IOException
    {
        input = new DataInputStream(Game.canvas.getClass().getResourceAsStream("/" + GameData.resourceNames[id]));
        // Each resource starts with its length
        byte[] buffer = new byte[4];
        readFully(input, buffer, 0, 4);
        resourceLength = GameData.readInt(buffer, 0);
        // bytesRead counts payload bytes only and excludes the 4-byte prefix, so a fully read
        // resource ends with bytesRead equal to resourceLength.
        bytesRead = 0;
        return resourceLength;
    }

    /**
     * Closes the stream and drops the reference.
     */
    public static final void closeInput()
    {
        try
        {
            input.close();
        }
        catch (Exception e) { }
        // input is set to null even when close threw, so the old stream is dropped either way.
        input = null;
    }

    public static final byte readByte()
        throws IOException
    {
        byte buffer[] = new byte[1];
        readFully(input, buffer, 0, 1);
        bytesRead++;
        return buffer[0];
    }

    public static final int readInt()
        throws IOException
    {
        byte buffer[] = new byte[4];
        readFully(input, buffer, 0, 4);
        bytesRead += 4;
        return GameData.readInt(buffer, 0);
    }

    public static final void readBytes(byte buffer[], int offset, int length)
        throws IOException
    {
        readFully(input, buffer, offset, length);
        bytesRead += length;
    }

    public static final int[] readIntArray()
        throws IOException
    {
        // Each array is a 4-byte count followed by that many 4-byte values; a count of zero yields
        // an empty array.
        int values[] = new int[readInt()];
        for (int i = 0; i < values.length; i++)
            values[i] = readInt();

        return values;
    }

    public static final int[][] readIntMatrix()
        throws IOException
    {
        // The nested readers repeat the count-prefixed format at each level: for example the ints
        // 2, 2, 1, 2, 1, 3 decode as {{1, 2}, {3}}.
        int values[][] = new int[readInt()][];
        for (int i = 0; i < values.length; i++)
            values[i] = readIntArray();

        return values;
    }

    public static final int[][][] readInt3D()
        throws IOException
    {
        int values[][][] = new int[readInt()][][];
        for (int i = 0; i < values.length; i++)
            values[i] = readIntMatrix();

        return values;
    }

    public static final int[][][][] readInt4D()
        throws IOException
    {
        int values[][][][] = new int[readInt()][][][];
        for (int i = 0; i < values.length; i++)
            values[i] = readInt3D();

        return values;
    }

    public static final boolean[] readBooleanArray()
        throws IOException
    {
        boolean flags[] = new boolean[readInt()];
        for (int i = 0; i < flags.length; i++)
            flags[i] = readByte() == 1;

        return flags;
    }

    public static final byte[] readByteArray()
        throws IOException
    {
        // Unlike readBytes, the length here comes from the stream as a 4-byte count, and the bytes
        // are read one at a time.
        byte values[] = new byte[readInt()];
        for (int i = 0; i < values.length; i++)
            values[i] = readByte();

        return values;
    }

    public static final byte[][] readByteMatrix()
        throws IOException
    {
        byte values[][] = new byte[readInt()][];
        for (int i = 0; i < values.length; i++)
            values[i] = readByteArray();

        return values;
    }

    public static final byte[][][] readByte3D()
        throws IOException
    {
        byte values[][][] = new byte[readInt()][][];
        for (int i = 0; i < values.length; i++)
            values[i] = readByteMatrix();

        return values;
    }

    /**
     * Restores settings and game state from record 1 and returns true on success. A missing store,
     * a missing record or a record shorter than the 15 settings bytes all count as failure, which
     * resets the canvas and the GameData counters instead.
     */
    public static final boolean loadGame()
    {
        boolean failed = false;
        try
        {
            // Opening with false makes a missing store throw rather than create one, which lands
            // in the catch below.
            saveStore = RecordStore.openRecordStore("GameTest", false);
            byte record[] = saveStore.getRecord(1);
            saveStore.closeRecordStore();
            // 15 bytes of settings, followed by the game's save data
            if (record.length >= 15)
            {
                GameData.load(record);
                Game.canvas.loadSaveData(record, 15);
            } else
            {
                failed = true;
            }
        }
        catch (RecordStoreException e)
        {
            failed = true;
            if (saveStore != null)
                try
                {
                    saveStore.closeRecordStore();
                }
                catch (RecordStoreException closeException) { }
        }

        if (failed)
        {
            Game.canvas.onReset();
            GameData.resetCounters();
        }
        return !failed;
    }

    /**
     * Builds one record of 15 settings bytes from GameData followed by the canvas save data, and
     * returns true only when it was stored.
     */
    public static final boolean saveGame()
    {
        // The save is written over record id 1, so a failed write keeps the previous save.
        byte saveData[] = Game.canvas.getSaveData();
        // With 20 bytes of canvas data the record is 35 bytes: GameData fills bytes 0 to 14 and
        // the copy fills 15 to 34.
        byte record[] = new byte[15 + saveData.length];
        GameData.save(record);
        if (saveData.length != 0)
            System.arraycopy(saveData, 0, record, 15, saveData.length);
        try
        {
            saveStore = RecordStore.openRecordStore("GameTest", true);
            // The first record added to a new store gets id 1, which is the id setRecord and
            // loadGame use afterwards.
            if (saveStore.getNumRecords() == 0)
                saveStore.addRecord(record, 0, record.length);
            else
                saveStore.setRecord(1, record, 0, record.length);
            saveStore.closeRecordStore();
            return true;
        }
        catch (RecordStoreFullException e)
        {
            // On a full store the game is flagged and the storeFull resource is opened, leaving
            // its stream in input and its length in Game.storeFullLength; the method then falls
            // through to return false.
            Game.storeFull = true;
            try
            {
                saveStore.closeRecordStore();
            }
            catch (RecordStoreException closeException) { }
            try
            {
                Game.storeFullLength = openResource(GameData.storeFullResource);
            }
            catch (IOException ioException) { }
        }
        catch (RecordStoreException e)
        {
            return false;
        }
        return false;
    }

    public static final boolean deleteSave()
    {
        try
        {
            // Removes the whole store, not only record 1; a missing store counts as failure.
            RecordStore.deleteRecordStore("GameTest");
        }
        catch (RecordStoreException e)
        {
            return false;
        }
        return true;
    }

    public static final int nextRandom()
    {
        // Masking keeps the low 28 bits, so results are never negative and run from 0 to
        // 268435455, which gives a non-negative remainder when taken modulo a positive size.
        return random.nextInt() & 0xfffffff;
    }

    public static final String getText(String texts[])
    {
        // texts holds one entry per language and is indexed by GameData.language.
        return texts[GameData.language];
    }

    public static final int getStringWidth(Font font, String s)
    {
        return font.stringWidth(s);
    }

    public static final int getFontHeight(Font font)
    {
        return font.getHeight();
    }

    /**
     * Text whose y is above the top edge is skipped. Anchor 0 means top-left in MIDP, so x and y
     * are the text's top-left corner; the last parameter is ignored.
     */
    public static final void drawText(Graphics g, String s, int x, int y, int red, int green, int blue, int unused)
    {
        if (y < 0)
        {
            return;
        } else
        {
            g.setColor(red, green, blue);
            g.drawString(s, x, y, 0);
            return;
        }
    }

    public static final void drawTextCentered(Graphics g, String s, int y, int red, int green, int blue, int unused)
    {
        int width = getStringWidth(g.getFont(), s);
        // Half the string width is subtracted from Game.centerX: a 50-pixel string with centerX
        // 120 starts at x 95.
        drawText(g, s, Game.centerX - (width >> 1), y, red, green, blue, unused);
    }

    /**
     * Loads an image once and caches it in GameData.images; a failed load leaves the slot null,
     * which the size getters report as 0. The progress bar advances whether the image was loaded,
     * already cached or failed, so each call counts as one step.
     */
    public static final void loadImage(int id)
    {
        try {
            if(GameData.images[id] == null) {
                GameData.images[id] = Image.createImage("/" + GameData.resourceNames[id]);
            }
        } catch (Exception e) {
            GameData.images[id] = null;
        }
        if(Game.progressVisible) {
            Game.advanceProgress();
        }
    }

    /**
     * Dropping the reference lets the image be collected and makes the next loadImage reload it.
     */
    public static final void unloadImage(int id)
    {
        GameData.images[id] = null;
    }

    public static final void drawSprite(Graphics g, int id, int x, int y, int flags)
    {
        // Uses the full image size, so an unloaded image gets a zero-sized clip and draws nothing.
        drawFrame(g, id, x, y, 0, 0, getImageWidth(id), getImageHeight(id), flags);
    }

    public static final int getImageWidth(int id)
    {
        if (GameData.images[id] == null)
            return 0;
        else
            return GameData.images[id].getWidth();
    }

    public static final int getImageHeight(int id)
    {
        if (GameData.images[id] == null)
            return 0;
        else
            return GameData.images[id].getHeight();
    }

    /**
     * Draws the width by height region at srcX, srcY of image id at x, y, clipped to that
     * rectangle, and restores the caller's clip afterwards. Ids 15 to 18 draw the whole image at
     * x, y instead. Ids 11 and 31 fall back to a filled rectangle when the image is not loaded,
     * and id 37 draws nothing. Only the remaining ids use the region and the mirror flags.
     */
    public static final void drawFrame(Graphics g, int id, int x, int y, int srcX, int srcY, int width, int height, int flags)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(x, y, width, height);
        boolean useRegion = false;
        switch(id) {
            case 15: 
            case 16: 
            case 17: 
            case 18: 
                g.drawImage(GameData.images[id], x, y, 0);
                break;
            case 11: 
            case 31: 
                if (GameData.images[id] == null) {
                    g.setColor(id == 31 ? 0xff58a200 : 0);
                    g.fillRect(x, y, width, height);
                } else {
                    g.drawImage(GameData.images[id], x, y, 0);
                }
                break;
            case 37: 
                break;
            default:
                useRegion = true;
                break;
        }
        Image image = GameData.images[id];
        if (useRegion && image != null)
        {
            // With both flags set, bit 0 wins; transforms 2 and 1 are MIDP's mirror and
            // mirror-with-180-rotation, the latter giving a vertical flip.
            g.setClip(x, y, width, height);
            // Bit 0 mirrors horizontally, bit 1 vertically
            if ((flags & 1) != 0)
                drawRegionClipped(g, image, srcX, srcY, width, height, 2, x, y, 0);
            else
            if ((flags & 2) != 0)
                drawRegionClipped(g, image, srcX, srcY, width, height, 1, x, y, 0);
            else
                drawRegionClipped(g, image, srcX, srcY, width, height, 0, x, y, 0);
            // The caller's clip is restored on both paths so that later drawing is not confined to
            // this frame.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            return;
        } else
        {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            return;
        }
    }

    private static void drawRegionClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor)
    {
        // Skips the call when the rectangle lies wholly off screen: x of -40 with width 30 ends at
        // -10 and is skipped, while width 50 reaches 10 and is drawn.
        if (x > Game.screenWidth || y > Game.screenHeight || x + width < 0 || y + height < 0)
        {
            return;
        } else
        {
            g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
            return;
        }
    }

    public static final void fillRectClipped(Graphics g, int x, int y, int width, int height)
    {
        // Applies the same off-screen test as drawRegionClipped to a plain fill.
        if (x > Game.screenWidth || y > Game.screenHeight || x + width < 0 || y + height < 0)
        {
            return;
        } else
        {
            g.fillRect(x, y, width, height);
            return;
        }
    }

    /**
     * Reads the MIDI resource whole into musicData, closes the stream and creates a player over
     * those bytes, which startMusic later starts. A soundLevel of 0 skips everything, and a failed
     * load sets soundLevel to 0, so later play and start calls are skipped as well.
     */
    public static final void playMusic(int musicId)
    {
        if (GameData.soundLevel == 0)
            return;
        // A current player is stopped first, which also drops the previous musicData.
        if (Game.musicPlayer != null)
            stopMusic();
        try
        {
            musicData = new byte[openResource(musicId)];
            readBytes(musicData, 0, musicData.length);
        }
        catch (Exception e)
        {
            GameData.soundLevel = 0;
            return;
        }
        finally
        {
            closeInput();
        }
        try
        {
            Game.musicPlayer = Manager.createPlayer(new ByteArrayInputStream(musicData), "audio/midi");
            // A prefetched player's resources are released here until startMusic runs.
            if (Game.musicPlayer.getState() == Player.PREFETCHED)
                Game.musicPlayer.deallocate();
            Game.musicPlayer.addPlayerListener(Game.canvas);
        }
        catch (Exception e) { }
        // savedTrack is recorded even when creating the player threw, since that exception is
        // absorbed above.
        Game.savedTrack = musicId;
    }

    public static final void stopMusic()
    {
        // Clears musicOn and the MIDI bytes even when no player exists.
        Game.musicOn = false;
        if (Game.musicPlayer != null)
        {
            try
            {
                Game.musicPlayer.stop();
                Game.musicPlayer.deallocate();
            }
            catch (Exception e) { }
        }
        musicData = null;
        Game.musicPlayer = null;
    }

    public static final boolean isMusicPlaying()
    {
        if (Game.musicPlayer == null)
            return false;
        if (Game.musicPlayer.getState() == Player.STARTED)
            return true;
        else
            return false;
    }

    /**
     * enabled sets both loopMusic and musicOn. The player is brought to PREFETCHED from an earlier
     * state, started, and given a volume of 50 for soundLevel 1 or 100 for any other nonzero
     * level. Without a player from playMusic the call throws inside the try and does nothing.
     */
    public static final void startMusic(boolean enabled)
    {
        if (GameData.soundLevel == 0)
            return;
        Game.loopMusic = enabled;
        Game.musicOn = enabled;
        try
        {
            // The fall-through from UNREALIZED to REALIZED is intended: an unrealized player is
            // realized, then prefetched.
            switch (Game.musicPlayer.getState())
            {
            case Player.UNREALIZED: 
                Game.musicPlayer.realize();

            case Player.REALIZED: 
                Game.musicPlayer.prefetch();
                break;
            }
            Game.musicPlayer.start();
            Game.musicPlayer.stop();
            Game.musicPlayer.start();
            VolumeControl volumeControl = (VolumeControl) Game.musicPlayer.getControl("VolumeControl");
            volumeControl.setLevel(GameData.soundLevel != 1 ? 100 : 50);
            return;
        }
        catch (Exception e) { }
    }

    /**
     * Kept in a field so that loadGame's error path can close the store it opened.
     */
    public static RecordStore saveStore;
    /**
     * Seeded from the clock, so the sequence differs between runs.
     */
    public static Random random = new Random(System.currentTimeMillis());
    /**
     * Shared by every read method; set by openResource and cleared by closeInput.
     */
    public static InputStream input;
    public static int resourceLength;
    /**
     * Counts the payload bytes consumed since openResource.
     */
    public static int bytesRead;
    /**
     * Holds the MIDI bytes the player reads from, for as long as the player exists.
     */
    public static byte musicData[];

}
