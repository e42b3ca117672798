/*
 * Randomizes a set of animation codes. On each advance call it positions the camera, draws the
 * layers of the animation picked by codes[1], and steps scrollPos toward a target until that
 * target is reached.
 */
package unnamed;

public class ScrollEffect {
    short[] slots = new short[3];
    byte[] codes = new byte[8];
    int scrollPos;
    int viewHeight;

    public ScrollEffect() {
        this.codes[0] = (byte) MathUtil.randomRange(0, 2);
        this.codes[1] = (byte) MathUtil.randomRange(0, 1);
        // Adds 6 per step of codes[0], so a codes[0] of 2 and a roll of 4 give 16; codes[4] and
        // codes[6] stay 0.
        this.codes[2] = (byte) (MathUtil.randomRange(1, 6) + (this.codes[0] * 6));
        this.codes[3] = (byte) MathUtil.randomRange(1, 12);
        this.codes[5] = (byte) MathUtil.randomRange(0, 0);
        this.codes[7] = (byte) (MathUtil.randomRange(1, 12) + (MathUtil.randomRange(0, 1) * 20));
        this.scrollPos = -20;
        // Five sixths with integer division: a 320-pixel screen gives 266.
        this.viewHeight = (GameCanvas.screenHeight * 5) / 6;
    }

    public boolean advance(int targetY) {
        GameCanvas.camera.moveTo(this.scrollPos, this.viewHeight);
        AnimationLoader.updateSpriteLayers(AnimationLoader.animations[this.codes[1]], this.scrollPos, this.viewHeight, this.slots, true, this.codes);
        // Frame 7 while still moving, frame 2 once the target is reached
        int frame = 2;
        boolean finished = false;
        if (this.scrollPos < targetY) {
            // The camera and layers above still used the old position; the step is (pixelSize /
            // 16) * 4, so a pixelSize of 40 gives 8.
            this.scrollPos += (GameView.pixelSize / 16) * 4;
            frame = 7;
        } else {
            finished = true;
        }
        AnimationLoader.setFrames(AnimationLoader.animations[this.codes[1]], this.slots, (short) frame);
        AnimationLoader.advanceFrames(AnimationLoader.animations[this.codes[1]], this.slots);
        return finished;
    }
}
