package unnamed;

/**
 * Grid cell that holds a ball and its index.
 */
public class BallSlot {
    private int index;
    private Ball ball;

    /**
     * index is stored but never exposed; only the ball is read.
     */
    public BallSlot(int index, Ball ball) {
        this.index = index;
        this.ball = ball;
    }

    public Ball getBall() {
        return this.ball;
    }
}
