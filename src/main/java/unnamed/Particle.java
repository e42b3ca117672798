/*
 * Holds one particle's horizontal position, speed and direction, and starts it at a random frame.
 */
package unnamed;

public class Particle {
    int posX;
    byte speed;
    byte direction;
    byte frame;

    Particle(int posX, byte speed, byte direction) {
        this.posX = posX;
        this.speed = speed;
        this.direction = direction;
        this.frame = (byte)MathUtil.randomRange(0, 6);
    }
}
