/*
 * Builds and draws a 4-by-7 board of balls over a stage background. loadImages must run before
 * draw: it sets day stage 0, picks four ball types, fills each cell with one of them at random,
 * and loads the background and frame images. draw then renders the background, the ball grid and
 * the bottom frame.
 */
package unnamed;

public class BattleBoard {
    private Image boardImage;
    private Image frameImage;
    private boolean night;

    /**
     * The four ball types that grid cells pick from; cells share these objects, so several slots
     * reference the same Ball.
     */
    private Ball[] balls = new Ball[4];
    private byte stage;
    private BallSlot[][] grid;
    private static BattleBoard instance;

    public BattleBoard() {
        this.grid = new BallSlot[4][7];
    }

    public static BattleBoard getInstance() {
        if (instance == null) {
            instance = new BattleBoard();
        }
        return instance;
    }

    public void setBalls(int b0, int b1, int b2, int b3) {
        this.balls[0] = new Ball(b0);
        this.balls[1] = new Ball(b1);
        this.balls[2] = new Ball(b2);
        this.balls[3] = new Ball(b3);
    }

    public void setStage(int stage, boolean isNight) {
        this.night = isNight;
        this.stage = (byte) stage;
    }

    public void fillGrid() {
        for (int row = 0; row < this.grid.length; ++row) {
            for (int column = 0; column < this.grid[row].length; ++column) {
                // Row-major index: with 7 columns, row 2 column 3 gets 2*7+3 = 17.
                int index = this.grid[row].length * row + column;
                int randomBall = MathUtil.randomRange(0, 3);
                this.grid[row][column] = new BallSlot(index, this.balls[randomBall]);
            }
        }
    }

    public void loadImages() {
        this.setStage(0, false);
        this.setBalls(14, 16, 35, 25);
        this.fillGrid();

        StringBuilder pathBoard = new StringBuilder();
        pathBoard.append(GameView.imageDir).append("battlefield/");
        if (night) pathBoard.append("N_");
        // The stage number follows a literal 0, so day stage 0 gives battleField_00-hd and night
        // gives N_battleField_00-hd.
        pathBoard.append("battleField_0").append(stage).append("-hd");
        this.boardImage = ImageUtil.loadImage(pathBoard.toString());

        StringBuilder pathFrame = new StringBuilder();
        pathFrame.append(GameView.imageDir).append("ui/battle_buttom_frame");
        this.frameImage = ImageUtil.loadImage(pathFrame.toString());
    }

    public void draw() {
        GameCanvas.screen.drawImage(this.boardImage, GameCanvas.screenWidth / 2, 0, 17);
        // 308 is 7 columns of 44 pixels, so this centres the ball grid horizontally; rows start at
        // y 380.
        int startX = (GameCanvas.screenWidth - 308) / 2;

        for (int row = 0; row < this.grid.length; ++row) {
            for (int column = 0; column < this.grid[row].length; ++column) {
                this.grid[row][column].getBall().draw(0, startX + column * 44, 380 + row * 44);
            }
        }

        // Subtracting the frame's own height from the screen height places it flush with the
        // bottom edge.
        GameCanvas.screen.drawImage(this.frameImage, 0, GameCanvas.screenHeight - this.frameImage.getHeight(), 0);
    }
}
