package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Item;

/**
 * The coupon screens' item styles: the font and the layout an item gets (ItemStyler.apply).
 */
public class Styles {

    private static final int PLAIN = Font.STYLE_PLAIN;
    private static final int BOLD = Font.STYLE_BOLD;
    private static final int UNDERLINED = Font.STYLE_UNDERLINED;
    private static final int SMALL = Font.SIZE_SMALL;
    private static final int MEDIUM = Font.SIZE_MEDIUM;
    private static final int LARGE = Font.SIZE_LARGE;
    private static final int LEFT = Item.LAYOUT_2 | Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_AFTER;
    private static final int CENTER = Item.LAYOUT_2 | Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER;

    // Headings
    public static final Styles TITLE = new Styles(BOLD, LARGE, CENTER);
    public static final Styles SECTION_HEADING = new Styles(BOLD, LARGE, CENTER);
    public static final Styles FORM_HEADER = new Styles(BOLD, LARGE, CENTER);
    public static final Styles HEADLINE = new Styles(BOLD, LARGE, CENTER);
    public static final Styles RATING_TITLE = new Styles(BOLD, LARGE, CENTER);
    public static final Styles CITI_TITLE = new Styles(BOLD, LARGE, CENTER);
    public static final Styles BRANCH_TITLE = new Styles(BOLD, LARGE, CENTER);
    public static final Styles PHONE_TITLE = new Styles(BOLD, LARGE, CENTER);

    // Emphasis
    public static final Styles LABEL = new Styles(BOLD, MEDIUM, LEFT);
    public static final Styles HIGHLIGHT = new Styles(BOLD, MEDIUM, LEFT);
    public static final Styles SUCCESS = new Styles(BOLD, MEDIUM, LEFT);
    public static final Styles REDEEM_BRANCH = new Styles(BOLD, MEDIUM, LEFT);

    // Buttons
    public static final Styles BUTTON_LOOKUP = new Styles(BOLD, MEDIUM, CENTER);
    public static final Styles BUTTON_USE = new Styles(BOLD, MEDIUM, CENTER);
    public static final Styles BUTTON_REPORT = new Styles(BOLD, MEDIUM, CENTER);

    // Links
    public static final Styles LINK = new Styles(UNDERLINED, MEDIUM, LEFT);
    public static final Styles LINK_TEXT = new Styles(UNDERLINED, MEDIUM, LEFT);

    // Small text
    public static final Styles HINT = new Styles(PLAIN, SMALL, LEFT);
    public static final Styles CAPTION = new Styles(PLAIN, SMALL, LEFT);
    public static final Styles EMPTY_NOTICE = new Styles(PLAIN, SMALL, LEFT);

    // Text
    public static final Styles BODY = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles VALUE = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles DETAIL = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles TEXT = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles BRANCH_DETAIL = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles REDEEM_TEXT = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles LOADING = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles INPUT = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles OPTION_GROUP = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles OPTION_ITEM = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles BUTTON_REPORT_GROUP = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles PROGRESS = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles LIST_SCREEN = new Styles(PLAIN, MEDIUM, LEFT);

    // Images
    public static final Styles DIVIDER = new Styles(PLAIN, MEDIUM, CENTER);
    public static final Styles REDEEM_DIVIDER = new Styles(PLAIN, MEDIUM, CENTER);
    public static final Styles LOADING_LOGO = new Styles(PLAIN, MEDIUM, CENTER);
    public static final Styles BRAND_IMAGE_ROW = new Styles(PLAIN, MEDIUM, CENTER);

    // Menu and list rows
    public static final Styles PROMOTION_ICON = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles ALL_COUPONS_ICON = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CITI_ICON = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles FAVORITE_ICON = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles COLUMN_ICON = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles REGION_ICON = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles RECOMMEND_ICON = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles HELP_ICON = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles FOOD_ICON = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles SHOPPING_ICON = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles LIFE_ICON = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles PHONE_ROW = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles BRANCH_ROW = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles ROW_0 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles ROW_1 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles ROW_2 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles ROW_3 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles ROW_4 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles ROW_5 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles ROW_6 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles ROW_7 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles ROW_8 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles ROW_9 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles BRAND_ROW_0 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles BRAND_ROW_1 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles BRAND_ROW_2 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles BRAND_ROW_3 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles BRAND_ROW_4 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles BRAND_ROW_5 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles BRAND_ROW_6 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles BRAND_ROW_7 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles BRAND_ROW_8 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles BRAND_ROW_9 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CARD_0 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CARD_1 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CARD_2 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CARD_3 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CARD_4 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CARD_5 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CARD_6 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CARD_7 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CARD_8 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CARD_9 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CHAT_0 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CHAT_1 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CHAT_2 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CHAT_3 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CHAT_4 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CHAT_5 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CHAT_6 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CHAT_7 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CHAT_8 = new Styles(PLAIN, MEDIUM, LEFT);
    public static final Styles CHAT_9 = new Styles(PLAIN, MEDIUM, LEFT);

    final Font font;
    final int layout;

    private Styles(int fontStyle, int fontSize, int layout) {
        this.font = Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize);
        this.layout = layout;
    }
}
