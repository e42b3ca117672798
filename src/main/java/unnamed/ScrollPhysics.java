/*
 * Turns touch drags into GameCanvas scroll offsets and keeps them within per-screen bounds.
 * applyDrag first adds one fifth of the vertical move since the last touch to whichever offset the
 * current game state uses. If that step reports a change, it runs every clamp in a fixed order,
 * and each clamp acts only in its own states. Most clamps share one rule: a negative range r
 * confines the offset to r..0, while a range of zero or more pins it at 0. The static limit and
 * hit-rectangle fields supply those ranges.
 */
package unnamed;

public class ScrollPhysics
{

    /**
     * Hit rectangle: state 4 scrolls text only for touches inside it, and clampDetailScroll needs
     * the pointer inside it and subtracts menu height from hitBottom.
     */
    public static int hitLeft;
    public static int hitTop;
    public static int hitRight;
    public static int hitBottom;
    /**
     * limitX1 minus limitX2 is the zoomScroll range.
     */
    public static int limitX1;
    public static int limitX2;
    /**
     * Twice limitY1 minus limitY2 is the slide range for states 44 and 300.
     */
    public static int limitY1;
    public static int limitY2;
    /**
     * touchX minus startX is the picker range for states 2 and 21.
     */
    public static int touchX;
    public static int startX;
    /**
     * limitA minus limitB bounds detailScrollY in state 39.
     */
    public static int limitA;
    public static int limitB;
    /**
     * listLimitA minus listLimitB bounds scrollOffsetY in state 23.
     */
    public static int listLimitA;
    public static int listLimitB;
    /**
     * gridLimitA minus gridLimitB bounds scrollOffsetY on the shortcuts screen in scroll mode 1.
     */
    public static int gridLimitA;
    public static int gridLimitB;
    /**
     * Last scrollOffsetX written by clampDeceleration; its next scaled change is measured from
     * here.
     */
    private static int lastScaledOffsetX;


    /**
     * Zeroes offsets, pointer and scaling base so a new drag starts from rest.
     */
    public static void resetDrag()
    {
        GameCanvas.scrollOffsetX = 0;
        GameCanvas.scrollOffsetY = 0;
        lastScaledOffsetX = 0;
        GameCanvas.pointerX = 0;
        GameCanvas.pointerY = 0;
    }

    public static void applyDrag(int targetX, int targetY) {

        // False when drags are paused or locked, or in state 28 with input closed; then no clamp
        // runs.
        boolean stateChanged = updateDragState(targetX, targetY);
        if(stateChanged)
        {
            clampDeceleration();
            clampZoom();
            clampPickerScroll();
            clampTextScroll();
            clampDetailScroll();
            clampSlide();
            clampSecondary();
            clampVerticalScroll();
            clampGridScroll();
        }
    }

    /**
     * E.g. listLimitA 100 and listLimitB 300 give -200: an offset of 50 becomes 0, -250 becomes
     * -200, and -120 stays.
     */
    private static void clampVerticalScroll() {
        if(GameCanvas.gameState == 23)
        {
            int temp = listLimitA - listLimitB;
            if(temp < 0)
            {
                if(GameCanvas.scrollOffsetY >= 0)
                {
                    GameCanvas.scrollOffsetY = 0;
                }
                else if(GameCanvas.scrollOffsetY <= temp)
                {
                    GameCanvas.scrollOffsetY = temp;
                }
            }
            else {
                GameCanvas.scrollOffsetY = 0;
            }

        }
    }

    private static boolean updateDragState(int x, int y) {
        if(GameCanvas.horizontalEnabled && !GameCanvas.inputOpen)
        {
            // Deltas use integer division by 5, truncating toward zero: a 12-pixel move adds 2, -7
            // adds -1, and moves under 5 pixels add nothing. This zoom step happens even if the
            // drag is then rejected.
            GameCanvas.zoomScroll += (y - GameCanvas.instance.lastTouchY) / 5;
        }
        if(GameCanvas.paused || GameCanvas.dragLocked)
        {
            // Paused or locked drags cancel both offsets and skip every clamp.
            GameCanvas.scrollOffsetX = 0;
            GameCanvas.scrollOffsetY = 0;
            return false;
        }
        switch(GameCanvas.gameState)
        {
            case 2:
            case 21:
            case 23:
            case 40:
            case 44:
            case 300:
                if(!GameCanvas.inputOpen)
                {
                    GameCanvas.scrollOffsetY += (y - GameCanvas.instance.lastTouchY) / 5;
                }
                break;
            case 4:
                if(GameCanvas.verticalEnabled)
                {
                    // Text scrolls only when the touch lies inside the hit rectangle.
                    if(GameData.inRect(x, y, hitLeft, hitTop, hitRight, hitBottom))
                    {
                        GameCanvas.textScrollY += (y - GameCanvas.instance.lastTouchY) / 5;
                    }
                }
                break;
            case 28:
                // This state moves no offset; clamps run only while input is open.
                return GameCanvas.inputOpen;
            case 39:
                if(!GameCanvas.isBusy())
                    GameCanvas.detailScrollY += (y - GameCanvas.instance.lastTouchY) / 5;
                else
                {
                    // While busy, the horizontal offset is reset and the detail view does not
                    // scroll.
                    GameCanvas.scrollOffsetX = 0;
                }
                break;
            default:
                // Other states copy the horizontal offset into the vertical one.
                GameCanvas.scrollOffsetY = GameCanvas.scrollOffsetX;
                break;
        }
        return true;
    }

    /**
     * Acts only when drags are locked, items exist and the state is STATE_WORLD. The range is
     * rowHeight times (9 minus item count), so nine items or fewer pin scrollOffsetX at 0. E.g.
     * rowHeight 40 with 12 items gives -120.
     */
    private static void clampTextScroll() {
        if(GameCanvas.dragLocked)
        {
            if(GameCanvas.instance.inventoryItems != null)
            {
                if(GameCanvas.gameState == GameCanvas.STATE_WORLD)
                {
                    int temp0 = GameCanvas.rowHeight * (9 - GameCanvas.instance.inventoryItems.length);
                    //边界
                    if(temp0 < 0)
                    {
                        // Rounds the range toward zero to a whole number of rows.
                        temp0 = (temp0 / GameCanvas.rowHeight) * GameCanvas.rowHeight;
                        if(GameCanvas.scrollOffsetX >= 0)
                        {
                            GameCanvas.scrollOffsetX = 0;
                        }
                        if(GameCanvas.scrollOffsetX <= temp0)
                        {
                            GameCanvas.scrollOffsetX = temp0;
                        }
                        if(GameCanvas.scrollOffsetX >= Math.abs(temp0))
                        {
                            GameCanvas.scrollOffsetX = Math.abs(temp0);
                        }

                    }
                    else {
                        GameCanvas.scrollOffsetX = 0;
                    }
                }
            }
        }
    }

    /**
     * In states 2 and 21 with input closed and drags unlocked, the range is touchX minus startX.
     * Pages of type 1, 2, 18, 19, 22 or 26 bound scrollOffsetX; any other page, or none, bounds
     * scrollOffsetY.
     */
    private static void clampPickerScroll() {
        if(!GameCanvas.inputOpen)
        {
            if(!GameCanvas.dragLocked)
            {
                switch(GameCanvas.gameState)
                {
                    case 2:
                    case 21:
                        int temp1 = touchX - startX;
                        boolean flag = false;
                        SocialMenu v = GameCanvas.instance.questView.getCurrentPage();
                        if(v != null)
                        {
                            switch(v.type)
                            {
                                case 1:
                                case 2:
                                case 18:
                                case 19:
                                case 22:
                                case 26:
                                    flag = true;
                            }
                        }
                        if(!flag)
                        {
                            if(temp1 < 0)
                            {
                                if(GameCanvas.scrollOffsetY >= 0)
                                {
                                    GameCanvas.scrollOffsetY = 0;
                                    // Leaves the outer state switch, since the inner type switch
                                    // has already closed.
                                    break;
                                }
                                if(GameCanvas.scrollOffsetY <= temp1)
                                {
                                    GameCanvas.scrollOffsetY = temp1;
                                }
                            }
                            else
                            {
                                GameCanvas.scrollOffsetY = 0;
                            }
                        }
                        else if(temp1 < 0)
                        {
                            if(GameCanvas.scrollOffsetX >= 0)
                            {
                                GameCanvas.scrollOffsetX = 0;
                                break;
                            }
                            if(GameCanvas.scrollOffsetX <= temp1)
                            {
                                GameCanvas.scrollOffsetX = temp1;
                            }
                        }
                        else
                        {
                            GameCanvas.scrollOffsetX = 0;
                        }
                    // Both branches fall through to here, which only exits.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shortcuts screen in scroll mode 1 only, using the shared rule on scrollOffsetY.
     */
    private static void clampGridScroll() {
        if(GameCanvas.gameState == GameCanvas.STATE_SHORTCUTS)
        {
            if(GameCanvas.instance.scrollMode == 1)
            {
                int temp3 = gridLimitA - gridLimitB;
                if(temp3 < 0)
                {
                    if(GameCanvas.scrollOffsetY >= 0)
                    {
                        GameCanvas.scrollOffsetY = 0;
                    }
                    else if(GameCanvas.scrollOffsetY <= temp3)
                    {
                        GameCanvas.scrollOffsetY = temp3;
                    }
                }
                else
                {
                    GameCanvas.scrollOffsetY = 0;
                }
            }
        }
    }

    private static void clampSlide() {
        if(!GameCanvas.inputOpen)
        {
            switch(GameCanvas.gameState)
            {
                case 44:
                case 300:
                    // Doubled: limitY1 100 and limitY2 250 give -300, so scrollOffsetY may reach
                    // -300.
                    int temp5 = (limitY1 - limitY2) * 2;
                    if(temp5 < 0)
                    {
                        if(GameCanvas.scrollOffsetY >= 0)
                        {
                            GameCanvas.scrollOffsetY = 0;
                            break;
                        }
                        if(GameCanvas.scrollOffsetY <= temp5)
                        {
                            GameCanvas.scrollOffsetY = temp5;
                        }
                    }
                    else
                    {
                        GameCanvas.scrollOffsetY = 0;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Only state 39, applying the shared rule to detailScrollY.
     */
    private static void clampSecondary() {
        if(GameCanvas.gameState == 39)
        {
            int temp12 = limitA - limitB;
            if(temp12 < 0)
            {
                if(GameCanvas.detailScrollY >= 0)
                {
                    GameCanvas.detailScrollY = 0;
                }
                else if(GameCanvas.detailScrollY <= temp12)
                {
                    GameCanvas.detailScrollY = temp12;
                }
            }
            else {
                GameCanvas.detailScrollY = 0;
            }
        }
    }

    /**
     * Needs vertical scrolling, menu entries, STATE_WORLD and the pointer inside the hit
     * rectangle. Each entry takes rowHeight plus 5: ten entries at rowHeight 30 need 350, so
     * hitBottom 200 gives textScrollY a range of -150.
     */
    private static void clampDetailScroll() {
        if(GameCanvas.verticalEnabled && GameCanvas.instance.menuEntries != null)
        {
            if(GameCanvas.gameState == GameCanvas.STATE_WORLD)
            {
                if(GameCanvas.isInArea(hitLeft, hitTop, hitRight, hitBottom))
                {
                    int temp7 = GameCanvas.instance.menuEntries.length * (GameCanvas.rowHeight + 5);
                    int temp9 = hitBottom - temp7;
                    if(temp9 < 0)
                    {
                        if(GameCanvas.textScrollY >= 0)
                        {
                            GameCanvas.textScrollY = 0;
                        }
                        else if(GameCanvas.textScrollY <= temp9)
                        {
                            GameCanvas.textScrollY = temp9;
                        }
                    }
                    else
                    {
                        GameCanvas.textScrollY = 0;
                    }
                }
            }
        }
    }

    /**
     * Only with horizontal scrolling on and input closed, applying the shared rule to zoomScroll.
     */
    private static void clampZoom() {
        if(GameCanvas.horizontalEnabled && !GameCanvas.inputOpen)
        {
            int temp10 = limitX1 - limitX2;
            if(temp10 < 0)
            {
                if(GameCanvas.zoomScroll >= 0)
                {
                    GameCanvas.zoomScroll = 0;
                }
                else if(GameCanvas.zoomScroll <= temp10)
                {
                    GameCanvas.zoomScroll = temp10;
                }
            }
            else
            {
                GameCanvas.zoomScroll = 0;
            }
        }
    }

    /**
     * With input open the range is rowHeight times (9 minus page rows). Only a positive offset is
     * reset to 0, and the result becomes the next base. E.g. rowHeight 50 and 15 rows give -300,
     * scale 3: from base -30, a new offset of -40 becomes -60.
     */
    private static void clampDeceleration() {
        if(GameCanvas.inputOpen)
        {
            int temp0 = GameCanvas.rowHeight * (9 - GameCanvas.instance.pageRows.length);
            //边界
            if(temp0 < 0)
            {
                temp0 = (temp0 / GameCanvas.rowHeight) * GameCanvas.rowHeight;
                // Long ranges scale the change in offset since the last event by the integer
                // |temp0| / 100 before clamping. A range of -400 multiplies it by 4; -350 by 3.
                if(Math.abs(temp0) >= 300)
                {
                    GameCanvas.scrollOffsetX = lastScaledOffsetX + (GameCanvas.scrollOffsetX - lastScaledOffsetX) * (Math.abs(temp0) / 100);
                }

                if(GameCanvas.scrollOffsetX > 0)
                {
                    GameCanvas.scrollOffsetX = 0;
                }
                else if(GameCanvas.scrollOffsetX <= temp0)
                {
                    GameCanvas.scrollOffsetX = temp0;
                }
                else if(GameCanvas.scrollOffsetX >= Math.abs(temp0))
                {
                    GameCanvas.scrollOffsetX = Math.abs(temp0);
                }

            }
            else {
                GameCanvas.scrollOffsetX = 0;
            }
            // The next scaled change starts from this clamped value, not from the raw offset.
            lastScaledOffsetX = GameCanvas.scrollOffsetX;
        }
    }


}
