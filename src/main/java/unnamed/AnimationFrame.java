/*
 * Draws one animation frame as a list of sprite parts, each row of `parts` holding a sprite index,
 * two offsets and a transform code. The owning SpriteAnimation supplies the images and the
 * transform tables. The three draw methods differ in how they flip the frame and where their
 * images come from. `drawPartsWithSprites` can replace a part with a whole animation drawn through
 * AnimationLoader.
 */
package unnamed;

import java.util.Vector;

public class AnimationFrame {
    short[][] parts;

    /**
     * `flip` selects the column of `mirrorOrder`, combining it with each part's own transform
     * code, and it also drives the offset computed by rotateX and rotateY.
     */
    public void drawParts(Graphics g, int x, int y,int flip,SpriteAnimation sq) {
        for (int i = 0; i < parts.length; i++) {
            Image img = sq.getSprite(parts[i][0]);
            if (img == null) continue;
            short rotation = parts[i][1];
            ImageUtil.drawImage(g, img, SpriteAnimation.mirrorOrder[parts[i][3]][flip], ImageUtil.rotateX(flip, rotation, parts[i][2]) + x,
                    y + ImageUtil.rotateY(flip, rotation, parts[i][2]), 3);
        }
    }

    /**
     * Despite its name, `flip` is the x position here. When `flipflag` is set, each x offset is
     * negated and the transform is swapped through `flipOrder`; an odd image width adds one before
     * the negation, so offset 5 with width 7 lands at -6.
     */
    public void drawPartsFlipped(Graphics screen, int flip, int y, boolean flipflag,SpriteAnimation sq){
        for (int i = 0; i < parts.length; i++) {
            Image image = sq.getSprite(parts[i][0]);
            if (image == null)continue;
            ImageUtil.drawImage(screen, image,
                    (flipflag ? SpriteAnimation.flipOrder[parts[i][3]] : parts[i][3]),
                    flip + (flipflag ? (-(parts[i][1] + image.getWidth() % 2)) : parts[i][1]),
                    y + parts[i][2], 3);
        }
    }

    /**
     * Writes defaults into `attrs[2]`, so the caller's array keeps the chosen value for later
     * calls.
     */
    public void drawPartsWithSprites(Graphics screen, Vector vector, int flip, int y, boolean flipflag,byte[] attrs,SpriteAnimation sq){
        for (int i = 0; i < parts.length; i++) {
            String string = (String) vector.elementAt(parts[i][0]);
            // Only one of the "1001" and "1002" keys is replaced, depending on whether the frame
            // group is 1; the other falls through to the later checks.
            if ((Unit.frameGroup(attrs[0]) != 1 && string.startsWith("1001")) ||
                    (Unit.frameGroup(attrs[0])) == 1 && string.startsWith("1002")) {
                // A missing or out-of-range value is replaced with group*6+1; group 2 gives 13, so
                // animation 2613 is drawn.
                if (attrs[2] == 0 || attrs[2] > 18 || GameCanvas.isLocalMode())
                    attrs[2] = (byte) (Unit.frameGroup(attrs[0]) * 6 + 1);
                AnimationLoader.drawAnimation(2600 + attrs[2],
                        flip + (flipflag ? -parts[i][1] : parts[i][1]), parts[i][2] + y, attrs[4],
                        (flipflag ? SpriteAnimation.flipOrder[parts[i][3]] : parts[i][3]));
                continue;
            }
            if (string.startsWith("1000") && attrs[5] > 0) {
                // The last decimal digit picks the animation, so 23 draws `initSlots(2703)`; a
                // digit of 9 draws nothing for this part.
                int value = attrs[5] % 10;
                if (value == 9) continue;
                if (GameCanvas.isLocalMode() == true)
                    value = 6;
                AnimationLoader.drawAnimation(GameCanvas.initSlots(value + 2700), flip + (flipflag ? -parts[i][1] : parts[i][1]),
                        parts[i][2] + y, 0, (flipflag ? SpriteAnimation.flipOrder[parts[i][3]] : parts[i][3]));
                continue;
            }
            Image img = sq.resolveSprite(string, attrs);
            if (img == null)continue;
            ImageUtil.drawImage(screen, img,
                    (flipflag ? SpriteAnimation.flipOrder[parts[i][3]] : parts[i][3]),
                    flip + (flipflag ? (-(parts[i][1] + img.getWidth() % 2)) : parts[i][1]),
                    y + parts[i][2], 3);
        }
    }
}
