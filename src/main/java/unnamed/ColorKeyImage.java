/*
 * Builds an image of the given size in which every pixel matching a key colour is replaced by one
 * fixed ARGB value, and draws it with a rounded outline.
 */
package unnamed;

public class ColorKeyImage {
    private Image image;

    public ColorKeyImage(int width, int height) {
        // Uses a fixed default key colour.
        this(width, height, 16711422);
    }

    public ColorKeyImage(int width, int height, int keyColor) {
        this.image = Image.create(width, height);
        Graphics g = this.image.getGraphics();
        g.setColor(keyColor);
        g.fillRect(0, 0, width, height);
        int[] pixels = new int[width * height];
        this.image.getPixels(pixels, 0, width, 0, 0, width, height);

        // pixels of the key colour become translucent black
        for(int i = 0; i < width * height; ++i) {
            // Masking with 16777215 compares only the RGB bits, so a key colour with any bit above
            // the low 24 set never matches.
            if((pixels[i] & 16777215) == keyColor) {
                pixels[i] = -1442840576;
            }
        }

        this.image = Image.fromPixels(pixels, width, height, true);
    }

    public void draw(Graphics g, int x, int y) {
        // The outline is drawn over the image's own bounds with 5 px corners.
        g.drawImage(this.image, x, y, 20);
        g.setColor(13420203);
        g.strokeRoundRect(x, y, this.image.getWidth(), this.image.getHeight(), 5, 5);
    }
}
