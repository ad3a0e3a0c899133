package unnamed;

/**
 * The words the coupon screens show for a coupon's status code.
 */
public class StatusText {

    public static final short UNUSED = 0;
    public static final short USED = 1;
    public static final short EXPIRED = 2;

    public static String describe(Short status) {
        if (status == null) {
            return "";
        }
        switch (status.shortValue()) {
            case UNUSED:
                return "未使用";
            case USED:
                return "已使用";
            case EXPIRED:
                return "已過期";
            default:
                return "";
        }
    }
}
