// constants and lookup tables for menu layout.
public class LayoutConstants extends NameEntry
{
    /**
     * Banner size comes from default image 295 of the HUD scene, and each of the two fields loads
     * it separately.
     */
    public static final int bannerHeight = HudText.getScene().getDefaultImage(295).getHeight();
    public static final int bannerWidth = HudText.getScene().getDefaultImage(295).getWidth();

    public static final int leftPanelWidth = resolveWidth(306);
    public static final int rightPanelWidth = resolveWidth(284);
    /**
     * Subtracts both panel widths from the view height, calling resolveWidth again rather than
     * reading the two fields above.
     */
    public static final int centerWidth = HudText.getViewHeight() - resolveWidth(306) - resolveWidth(284);

    public static final int smallGap = GameMath.toScreenX(2);
    /**
     * These are per-mille fractions of the view height, truncated; for example, a view height of
     * 320 gives 320 * 240 / 1000 = 76.
     */
    public static final int topHeight = HudText.getViewHeight() * 240 / 1000;
    public static final int bottomHeight = HudText.getViewHeight() * 570 / 1000;
    public static final int mediumGap = GameMath.toScreenY(4);
    public static final int tinyGap = GameMath.toScreenY(2);
    public static final int buttonHeight = HudText.getViewHeight() * 96 / 1000;
    public static final int rowHeight = HudText.getViewHeight() * 31 / 1000;
    public static final int smallRowHeight = HudText.getViewHeight() * 19 / 1000;
    /**
     * Counts the whole banners that fit between the panels, minus one; for example, height 320,
     * panels of 40 and 40 and banner 30 give 240 / 30 - 1 = 7.
     */
    public static final int columnCount = (HudText.getViewHeight() - leftPanelWidth - rightPanelWidth) / bannerHeight - 1;

    public static final int unitSpacing = GameMath.toScreenY(1);
    public static final int spacingThree = GameMath.toScreenY(3);
    public static final int spacingTwelve = GameMath.toScreenY(12);
    public static final int spacingFive = GameMath.toScreenY(5);

    public static final int rightPanelX = HudText.getViewHeight() - leftPanelWidth;
    public static final int screenTop = HudText.getViewWidth();
    public static final int fifthWidth = HudText.getViewHeight() / 5;
    public static final int paddingFive = GameMath.toScreenX(5);
    public static final int paddingFiveAlt = GameMath.toScreenX(5);
    public static final int paddingFiveEven = GameMath.toScreenY(5);
    public static final int paddingTwo = GameMath.toScreenX(2);
    public static final int paddingTwoEven = GameMath.toScreenY(2);
    public static final int paddingThree = GameMath.toScreenY(3);

    /**
     * Not final, but secondColumnX below copies it once during class initialisation, so later
     * changes to labelWidth do not move that column.
     */
    public static int labelWidth = resolveWidth(290);
    public static final int secondColumnX = 1 + labelWidth + mediumGap;
    public static final int rowInnerHeight = rowHeight - paddingTwo;
    public static final int defaultRowHeight = rowHeight;
    public static final int bannerRowWidth = resolveWidth(295) + unitSpacing + resolveWidth(312) + spacingThree;
    public static final int leftColumnWidth = resolveWidth(284) + labelWidth + 1;
    /**
     * Each column takes one and a half banner heights; for example, 7 columns with banner 30 give
     * 7 * (30 + 15) = 315.
     */
    public static final int gridAreaHeight = columnCount * (bannerHeight + (bannerHeight >> 1));
    public static final int contentWidth = centerWidth - bannerHeight;
    public static final int largeGap = GameMath.toScreenY(30);
    public static final int wideGap = GameMath.toScreenX(166);
    public static final int iconColumnX = resolveWidth(284) + bannerHeight / 8;
    public static final int mediumPad = GameMath.toScreenX(4);
    public static final int tallGap = GameMath.toScreenY(40);
    public static final int smallPad = GameMath.toScreenY(6);
    public static final int quarterBanner = bannerHeight / 4;
    public static final int quarterOffset = resolveWidth(284) + quarterBanner;

    public static int focusIndex;
    public static int hoverSlot;
    public static boolean overflowing;
    public static int scrollOffset;

    static
    {
        // The heights of default images 315 and 305 are fetched and discarded, and the four
        // mutable fields then start at zero or false.
        HudText.getScene().getDefaultImage(315).getHeight();
        HudText.getScene().getDefaultImage(305).getHeight();
        focusIndex = 0;
        hoverSlot = 0;
        overflowing = false;
        scrollOffset = 0;
    }

    /**
     * Negative ids map to fixed sizes: -50, -80 and -90 share 40, and any unlisted negative gives
     * 41. -60 returns centerWidth, which is still 0 if this runs before that field is assigned
     * during class initialisation. Non-negative ids return the item height of the loaded HUD
     * frame.
     */
    public static final int resolveWidth(int id)
    {
        if(id < 0)
        {
            switch(id)
            {
            default:
                return 41;

            case -50:
            case -80:
            case -90:
                return 40;

            case -60:
                return centerWidth;

            case -70:
                return 3;

            case -100:
                return 44;

            case -110:
                return 72;
            }
        } else
        {
            return HudText.getItemHeight(HudText.loadFrame(id));
        }
    }

    /**
     * Works like resolveWidth with its own constants: -50 gives 40, -80 and -90 give 110, -100 and
     * -110 give 196, and other negatives give 188. Non-negative ids return the frame's item width.
     */
    public static final int resolveHeight(int id)
    {
        if(id < 0)
        {
            switch(id)
            {
            case -50:
                return 40;

            default:
                return 188;

            case -60:
                return centerWidth;

            case -80:
            case -90:
                return 110;

            case -100:
                return 196;

            case -110:
                return 196;

            }
        } else
        {
            return HudText.getItemWidth(HudText.loadFrame(id));
        }
    }
}
