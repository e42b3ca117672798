/*
 * Plain holder for a map element's layer, type id, name, pixel position, size and the shared
 * canvas.
 */
package unnamed;

public class MapObject implements JobConstants {

    short layer;
    int typeId;
    String name;
    public short pixelX;
    public short pixelY;
    public short width;
    public short height;

    GameCanvas screen = GameCanvas.instance;

}
