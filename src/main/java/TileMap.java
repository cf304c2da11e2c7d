/*
 * Holds the current level's tile grid and draws it through an off-screen buffer that covers a
 * window of tiles around the camera. loadLevel installs a grid and its actors. Each draw then
 * converts the screen edges to tile columns and rows and slides the window when the view leaves
 * it. It then either repaints the whole buffer or shifts it by one tile and paints the uncovered
 * strip, using lastCol and lastRow to decide which. pixelToCol and pixelToRow convert world
 * coordinates to tiles for drawing and for the collision checks in findWallTile.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
	
    /**
     * Requires Game.canvas to exist, because every size here comes from its unit conversions.
     */
    public TileMap()
    {
        camCol = 0;
        camRow = 0;
        // One tile spans 270000 world units
        pixelOffX = Game.canvas.toWorld(Game.screenWidth) * 2 / 270000 * 270000;
        pixelOffY = Game.canvas.toWorld(Game.screenHeight) * 2 / 270000 * 270000;
        tileOffX = pixelOffX / 270000;
        tileOffY = pixelOffY / 270000;
        tileW = Game.canvas.toPixels(270000);
        tileH = Game.canvas.toPixels(270000);
        instance = this;
        // The window is two tiles larger than the screen in each direction so that partly visible
        // tiles at both edges fit: a 240-pixel screen with 30-pixel tiles gives 10 columns.
        viewCols = (Game.screenWidth / tileW) + 2;
        viewRows = (Game.screenHeight / tileH) + 2;
        frameBuffer = null;
        scrollBuffer = null;
        // The old buffers are released and collected before two new full-size images are
        // allocated.
        System.gc();
        // Each side of the buffer is capped at 2540 pixels.
        bufW = Math.min(viewCols * tileW, 2540);
        bufH = Math.min(viewRows * tileH, 2540);
        frameBuffer = Image.createImage(bufW, bufH);
        scrollBuffer = Image.createImage(bufW, bufH);
        maxCol = viewCols;
        maxRow = viewRows;
    }

    public final int getCols()
    {
        // The column count comes from row 0, so a level with at least one row must be loaded.
        return tiles[0].length;
    }

    public final int getRows()
    {
        return tiles.length;
    }

    public final int getLevelCount()
    {
        return levels.length;
    }

    /**
     * Coordinates outside the map return tile 7, which isWall treats as a wall and draw
     * never paints.
     */
    public final int getTile(int col, int row)
    {
        if (col < 0 || col >= getCols() || row < 0 || row >= getRows())
            return 7;
        return tiles[row][col];
    }

    /**
     * Each level entry is an {x, y, id} triple that loadLevel uses to place one actor.
     */
    private int getEntryCount(int level)
    {
        return levelEntries[level].length;
    }

    private int getEntryId(int level, int entry)
    {
        return levelEntries[level][entry][2];
    }

    private int getEntryY(int level, int entry)
    {
        return levelEntries[level][entry][1];
    }

    private int getEntryX(int level, int entry)
    {
        return levelEntries[level][entry][0];
    }

    public final void resetCache()
    {
        // Both at -1 makes the next draw repaint the whole buffer.
        lastCol = -1;
        lastRow = -1;
    }

    public final void draw(Graphics g)
    {
        int left = Game.canvas.screenToWorldX(0);
        int top = Game.canvas.screenToWorldY(0);
        // One tile is added to the right and bottom edges so that the partly visible last tile is
        // included.
        int right = Game.canvas.screenToWorldX(Game.screenWidth - 1) + 270000;
        int bottom = Game.canvas.screenToWorldY(Game.screenHeight - 1) + 270000;
        firstVisCol = pixelToCol(left);
        firstVisRow = pixelToRow(top);
        lastVisCol = pixelToCol(right);
        lastVisRow = pixelToRow(bottom);
        mapX = Game.canvas.worldToScreenX(firstVisCol * 270000);
        mapY = Game.canvas.worldToScreenY(firstVisRow * 270000);
        // The window camCol to maxCol spans viewCols columns and moves only when the visible
        // columns leave it. It snaps left to the first visible column but not past 0, or right so
        // that maxCol reaches the last visible column, capped at the column count; rows follow the
        // same rule.
        if (firstVisCol < camCol && camCol != 0)
        {
            camCol = Math.max(firstVisCol, 0);
            maxCol = camCol + viewCols;
        } else
        if (lastVisCol > maxCol && maxCol < getCols())
        {
            maxCol = Math.min(lastVisCol, getCols());
            camCol = maxCol - viewCols;
        }
        if (firstVisRow < camRow && camRow != 0)
        {
            camRow = Math.max(firstVisRow, 0);
            maxRow = camRow + viewRows;
        } else
        if (lastVisRow > maxRow && maxRow < getRows())
        {
            maxRow = Math.min(lastVisRow, getRows());
            camRow = maxRow - viewRows;
        }
        Graphics bufferGraphics = frameBuffer.getGraphics();
        int col = camCol;
        int row = camRow;
        int tileWidth = tileW;
        int tileHeight = tileH;
        // Moving diagonally invalidates the cached buffer
        if (col != lastCol && row != lastRow)
        {

            lastCol = -1;
            lastRow = -1;
        }
        // When the window has not moved, nothing is painted and the buffer is reused as it is.
        if (col != lastCol || row != lastRow)
            if (lastCol == -1 && lastRow == -1)
            {
                // A full repaint clears the buffer to the background color and draws every tile of
                // the window, including one extra column and row, leaving tiles 7 and 2 as
                // background.
                mapX = 0;
                mapY = 0;
                bufferGraphics.setColor(0xff80ca28);
                bufferGraphics.setClip(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
                bufferGraphics.fillRect(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
                int startCol = camCol;
                int endCol = camCol + viewCols;
                int startRow = camRow;
                int endRow = camRow + viewRows;
                int x = mapX;
                for (int c = startCol; c <= endCol; c++)
                {
                    int y = mapY;
                    for (int r = startRow; r <= endRow; r++)
                    {
                        int tile;
                        if ((tile = getTile(c, r)) != 7 && tile != 2)
                            drawTile(bufferGraphics, tile, x, y);
                        y += tileHeight;
                    }

                    x += tileWidth;
                }

            } else
            {
                // Shift the cached tiles by one tile and redraw only the uncovered strip
                Graphics scrollGraphics = scrollBuffer.getGraphics();
                // scrollBuffer holds a copy so that frameBuffer can be redrawn from it at an
                // offset without drawing onto itself.
                scrollGraphics.drawImage(frameBuffer, 0, 0, 0);
                // Horizontal moves are checked before vertical ones; a move in both directions was
                // already turned into a full repaint above.
                if (col > lastCol)
                {
                    // Moving right shifts the contents left by one tile and paints column maxCol -
                    // 1 at the right edge of the buffer.
                    bufferGraphics.drawImage(scrollBuffer, -tileWidth, 0, 0);
                    mapX = bufW - tileWidth;
                    mapY = 0;
                    bufferGraphics.setColor(0xff80ca28);
                    bufferGraphics.setClip(mapX, mapY, tileWidth, bufH);
                    bufferGraphics.fillRect(mapX, mapY, tileWidth, bufH);
                    int x = mapX;
                    int y = mapY;
                    for (int r = camRow; r <= maxRow; r++)
                    {
                        int tile;
                        if ((tile = getTile(maxCol - 1, r)) != 7 && tile != 2)
                            drawTile(bufferGraphics, tile, x, y);
                        y += tileHeight;
                    }

                } else
                if (col < lastCol)
                {
                    // Moving left shifts the contents right by one tile and paints column camCol
                    // at x 0.
                    bufferGraphics.drawImage(scrollBuffer, tileWidth, 0, 0);
                    mapX = 0;
                    mapY = 0;
                    bufferGraphics.setColor(0xff80ca28);
                    bufferGraphics.setClip(mapX, mapY, tileWidth, bufH);
                    bufferGraphics.fillRect(mapX, mapY, tileWidth, bufH);
                    int x = mapX;
                    int y = mapY;
                    for (int r = camRow; r <= maxRow; r++)
                    {
                        int tile;
                        if ((tile = getTile(camCol, r)) != 7 && tile != 2)
                            drawTile(bufferGraphics, tile, x, y);
                        y += tileHeight;
                    }

                } else
                if (row > lastRow)
                {
                    // Moving down shifts the contents up by one tile and paints row maxRow - 1
                    // along the bottom of the buffer.
                    bufferGraphics.drawImage(scrollBuffer, 0, -tileHeight, 0);
                    mapX = 0;
                    mapY = bufH - tileHeight;
                    bufferGraphics.setColor(0xff80ca28);
                    bufferGraphics.setClip(mapX, mapY, bufW, tileHeight);
                    bufferGraphics.fillRect(mapX, mapY, bufW, tileHeight);
                    int x = mapX;
                    for (int c = camCol; c <= maxCol; c++)
                    {
                        int y = mapY;
                        int tile;
                        if ((tile = getTile(c, maxRow - 1)) != 7 && tile != 2)
                            drawTile(bufferGraphics, tile, x, y);
                        x += tileWidth;
                    }

                } else
                if (row < lastRow)
                {
                    // Moving up shifts the contents down by one tile and paints row camRow along
                    // the top.
                    bufferGraphics.drawImage(scrollBuffer, 0, tileHeight, 0);
                    mapX = 0;
                    mapY = 0;
                    bufferGraphics.setColor(0xff80ca28);
                    bufferGraphics.setClip(mapX, mapY, bufW, tileHeight);
                    bufferGraphics.fillRect(mapX, mapY, bufW, tileHeight);
                    int x = mapX;
                    for (int c = camCol; c <= maxCol; c++)
                    {
                        int y = mapY;
                        int tile;
                        if ((tile = getTile(c, camRow)) != 7 && tile != 2)
                            drawTile(bufferGraphics, tile, x, y);
                        x += tileWidth;
                    }

                }
            }
        lastCol = col;
        lastRow = row;
        // The buffer's top-left goes where column camCol and row camRow fall on screen, measured
        // from the screen position of the world origin.
        screenX = Game.canvas.worldToScreenX(0) + camCol * tileWidth;
        screenY = Game.canvas.worldToScreenY(0) + camRow * tileHeight;
        g.drawImage(frameBuffer, screenX, screenY, 0);
        // visibleW and visibleH stop at the map's edge, so on a map smaller than the buffer the
        // rest of the screen is blacked out by the fills below.
        int visibleW = Math.min(frameBuffer.getWidth(), tiles[0].length * tileWidth);
        int visibleH = Math.min(frameBuffer.getHeight(), tiles.length * tileHeight);
        // Black out the area outside the map
        g.setColor(0);
        if (screenX > 0)
            g.fillRect(0, 0, screenX, Game.canvas.getHeight());
        if (screenY > 0)
            g.fillRect(0, 0, Game.canvas.getWidth(), screenY);
        if (screenX + visibleW < Game.canvas.getWidth())
            g.fillRect(screenX + visibleW, 0, Game.canvas.getWidth() - (screenX + visibleW), Game.canvas.getHeight());
        if (screenY + visibleH < Game.canvas.getHeight())
            g.fillRect(0, screenY + visibleH, Game.canvas.getWidth(), Game.canvas.getHeight() - (screenY + visibleH));
    }

    private void drawTile(Graphics g, int tile, int x, int y)
    {
        // tileImageIds maps the tile value to an image id; for example tile 3 draws image 15.
        GameSupport.drawSprite(g, tileImageIds[tile], x, y, 0);
    }

    public final int pixelToCol(int x)
    {
        // Adding pixelOffX before dividing keeps the dividend positive for small negative
        // coordinates, so the result floors instead of truncating toward zero.
        return (x + pixelOffX) / 270000 - tileOffX;
    }

    public final int pixelToRow(int y)
    {
        return (y + pixelOffY) / 270000 - tileOffY;
    }

    /**
     * Returns the first wall tile under the sprite's bounding box, scanning column by column, or
     * -1 if none is a wall.
     */
    public final int findWallTile(Sprite sprite)
    {
        int startCol = pixelToCol(sprite.getLeft());
        int endCol = pixelToCol(sprite.getRight());
        int startRow = pixelToRow(sprite.getTop());
        int endRow = pixelToRow(sprite.getBottom());
        // Scanning column by column means that, with several walls, the one in the leftmost column
        // and then the topmost row is returned.
        for (int c = startCol; c <= endCol; c++)
        {
            for (int r = startRow; r <= endRow; r++)
            {
                int tile = getTile(c, r);
                if (isWall(tile))
                    return tile;
            }

        }

        return -1;
    }

    public final boolean isWall(int tile)
    {
        // Tile 7 is also what getTile returns outside the map, so the map edge blocks like a wall.
        if (tile == 0 || tile == 7)
            return true;
        return false;
    }

    public static final TileMap getInstance()
    {
        return instance;
    }

    /**
     * Installs the level's tiles, spin speed and time limit, creates its actors, and forces a full
     * repaint.
     */
    public final void loadLevel(int level)
    {
        System.gc();
        // levels[level] is indexed by row and then column, as getTile reads it.
        tiles = levels[level];
        Player.angularSpeed = spinSpeeds[level];
        // The multiplication is done in long, so large levelTimes values do not overflow.
        Stage.fullTime = 1000L * levelTimes[level];
        for (int entry = 0; entry < getEntryCount(level); entry++)
        {
            // Actors are created in entry order and placed at each entry's x and y.
            Sprite sprite = Stage.instance.createActor(getEntryId(level, entry));
            sprite.setPosition(getEntryX(level, entry), getEntryY(level, entry));
        }

        resetCache();
    }

    /**
     * Holds the painted tile window, which draw copies to the screen each frame.
     */
    Image frameBuffer;
    private Image scrollBuffer;
    /**
     * camCol and camRow are the top-left tile of the buffered window; maxCol and maxRow lie
     * viewCols and viewRows past them.
     */
    int camCol;
    int camRow;
    int maxCol;
    int maxRow;
    private int pixelOffX;
    private int pixelOffY;
    private int tileOffX;
    private int tileOffY;
    /**
     * The constructor overwrites these from the screen and tile sizes.
     */
    static int viewCols = 7;
    static int viewRows = 7;
    public static int tileW;
    public static int tileH;
    private int bufW;
    private int bufH;
    /**
     * mapX and mapY start as the screen position of the first visible tile and become the buffer
     * position where a repaint draws.
     */
    int mapX;
    int mapY;
    int screenX;
    int screenY;
    /**
     * -1 in both means the buffer must be repainted in full.
     */
    private int lastCol;
    private int lastRow;
    /**
     * Indexed by tile value 0 to 6; each entry is the image id that drawTile passes to drawSprite.
     */
    public static final int tileImageIds[] = {
        11, 31, 37, 15, 16, 17, 18
    };
    int firstVisCol;
    int firstVisRow;
    int lastVisCol;
    int lastVisRow;
    /**
     * Per-level tables, indexed by level number in loadLevel.
     */
    public static int levelTimes[];
    public static int spinSpeeds[];
    public static byte levels[][][];
    public static int levelEntries[][][];
    private byte tiles[][];
    /**
     * Set by the most recent constructor call and returned by getInstance.
     */
    private static TileMap instance;

}
