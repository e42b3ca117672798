/*
 * Holds one ball image, loaded once from the image directory by id, and draws it at screen
 * coordinates.
 */
package unnamed;

/**
 * Ball sprite and its id.
 */
public class Ball {
    private Image image;
    private int number;

    public Ball(int id) {
        this.number = id;
        StringBuilder path = new StringBuilder();
        // Ids below 10 get a leading zero, so id 7 yields ball/07 and id 14 yields ball/14.
        path.append(GameView.imageDir).append("ball/").append((id < 10) ? ("0" + id) : ("" + id));
        this.image = ImageUtil.loadImage(path.toString());
    }

    public void draw(int mode, int x, int y) {
        switch (mode) {
            case 0:
                GameCanvas.screen.drawImage(this.image, x, y, 0);
                break;
            default:
                break;
        }
    }
}
