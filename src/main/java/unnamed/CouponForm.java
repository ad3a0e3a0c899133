/*
 * Builds the coupon application's screens on a single form, replacing its items and soft commands
 * whenever the screen changes. switchMode maps an int mode to one show method. Each show method
 * returns early when the form is already in that mode, unless forced where a force flag exists.
 * Otherwise it clears the old items and commands, adds the new screen's text, images, inputs and
 * link items wired to the midlet, and records the new mode last. Input fields and groups stay in
 * public fields, and getters such as the rating and comment readers turn them into values for the
 * midlet.
 */
package unnamed;

import com.vpon.microedition.MscoMidlet;

import java.util.Calendar;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * Holds one screen at a time, and mode records which one. The public fields below keep the items
 * of the current screen so that code holding the form can read the user's input or compare items
 * after the screen is built.
 */
public class CouponForm extends BaseForm {

    /**
     * Set while a screen is being rebuilt. switchMode has no case for it and throws, so it is
     * never a target screen.
     */
    public static final int STARTUP = -1;
    public static final int Welcome = 1;
    public static final int ABOUT = 2;
    public static final int CURRENT_COUPON = 3;
    public static final int FAQ = 4;
    public static final int NOTICE = 5;
    public static final int LOADING = 6;
    public static final int DETAIL = 7;
    public static final int SUMMARY = 8;
    public static final int REDEEM = 9;
    public static final int RATING_FORM = 10;
    public static final int HOT_MESSAGE = 11;
    public static final int MEMBER_CARD = 12;
    public static final int SEND_MESSAGE = 13;
    public static final int PROBLEM_REPORT = 14;
    public static final int REPORT_SUCCESS = 15;
    /**
     * Each constant from 50 up also has its own case in switchMode, and each is set as mode only
     * by the show method that case calls.
     */
    public static final int ALT_MEMBER_CARD = 50;
    public static final int COUPON_LOOKUP = 51;
    public static final int COUPON_RECORD = 52;
    public static final int FLOWER_LOADING = 53;
    public static final int REFORM = 54;
    public static final int TRANSFER_SUCCESS = 55;
    public static final int ALT_SEND_MESSAGE = 56;
    /**
     * Source of the data shown on screen: branch, coupon, notice, chat canvas and share text. It
     * is also handed to each link item through setMidlet.
     */
    private MscoMidlet midlet;
    /**
     * Current screen constant. Its starting value of 0 matches no constant, so the first show call
     * builds its screen even without force.
     */
    public int mode;
    /**
     * Mirrors the commands added through addCommand, so a duplicate add is skipped and clearItems
     * can remove every one of them from the form.
     */
    private CommandList commands;
    /**
     * Privacy link created by showWelcome; a new item replaces it on each rebuild of that screen.
     */
    public FormText privacyItem;
    public int pendingIndex;
    /**
     * Attachment link items built by showCouponDetail and showCouponSummary, in attachment order,
     * so index k holds the link for attachments.get(k). Each of those screens clears it before
     * refilling.
     */
    public CommandList attachmentItems;
    /**
     * Link items created by showCouponDetail; each rebuild of that screen replaces all three.
     */
    public FormText branchItem, useCouponItem, feedbackItem;
    public int selectedIndex = -1;
    /**
     * The four rating groups and commentField are built by showRatingForm and read by the getters
     * below. They are null until that screen has been shown once.
     */
    OptionGroup productRating;
    OptionGroup environmentRating;
    OptionGroup serviceRating;
    OptionGroup priceRating;
    InputField commentField;
    /**
     * Message input of the hot message screen, read by getSearchText.
     */
    public InputField searchField;
    /**
     * Multiple-choice card list from showMemberCards. It is not reassigned when the canvas returns
     * no card list, so it may still hold a list from an earlier visit.
     */
    public OptionGroup memberCardList;
    /**
     * Inputs of showSendMessage, replaced each time that screen is rebuilt.
     */
    public InputField recipientPhoneField;
    public InputField messageField;
    /**
     * Free-text reply and reason group of showProblemReport.
     */
    public InputField replyField;
    public OptionGroup problemChoice;
    /**
     * Attachment links of showCouponRecord, kept apart from attachmentItems and in the same
     * attachment order.
     */
    public CommandList historyAttachments;
    /**
     * Created once on the first showRedeemForm and reused after that, so typed values survive
     * leaving the screen and coming back.
     */
    public InputField authCodeField;
    public InputField amountField;
    public InputField phoneField;
    /**
     * Inputs of showSendMessageAlt, kept apart from the showSendMessage fields.
     */
    public InputField recipientField;
    public InputField contentField;

    /**
     * Creates the three empty lists only; no screen is built until a show method or switchMode
     * runs.
     */
    public CouponForm(final MscoMidlet midlet) {
        super("MscoForm", Styles.TITLE);

        this.midlet = midlet;
        commands = new CommandList();
        attachmentItems = new CommandList();
        historyAttachments = new CommandList();
        mode = 0;
    }

    /**
     * Adds a command to the form only when it is not already tracked, keeping the form and the
     * commands list in step. Adding the same Command twice is a no-op.
     */
    public void addCommand(final Command cmd) {
        if (commands.indexOf(cmd) == -1) {
            super.addCommand(cmd);
            commands.add(cmd);
        }
    }

    /**
     * Removes a command from both the form and the tracking list only when it is tracked; an
     * untracked command is ignored.
     */
    public void removeCommand(final Command cmd) {
        final int index = commands.indexOf(cmd);
        if (index != -1) {
            super.removeCommand(cmd);
            commands.removeAt(index);
        }
    }

    /**
     * Removes each tracked soft command from the form, walking from the end, then empties the
     * list. It touches commands only, and each show method calls it right after resetContent.
     */
    public void clearItems() {
        for (int i = commands.size() - 1; i >= 0; --i) {
            super.removeCommand((Command) commands.get(i));
        }
        commands.clear();
    }

    /**
     * Dispatches a mode to its show method and passes force through; ALT_MEMBER_CARD goes to
     * showCardApplication, which takes no force. Any other value, including STARTUP and 0, throws
     * IllegalArgumentException. Example: switchMode(DETAIL, false) while mode is already DETAIL
     * returns without rebuilding.
     */
    public void switchMode(final int mode, final boolean force) {
        switch (mode) {
            case Welcome:
                showWelcome(force);
                break;
            case ABOUT:
                showAbout(force);
                break;
            case CURRENT_COUPON:
                showCurrentCoupon(force);
                break;
            case FAQ:
                showFaq(force);
                break;
            case NOTICE:
                showNotice(force);
                break;
            case LOADING:
                showLoading(force);
                break;
            case DETAIL:
                showCouponDetail(force);
                break;
            case SUMMARY:
                showCouponSummary(force);
                break;
            case REDEEM:
                showCouponRedeem(force);
                break;
            case RATING_FORM:
                showRatingForm(force);
                break;
            case HOT_MESSAGE:
                showHotMessages(force);
                break;
            case MEMBER_CARD:
                showMemberCards(force);
                break;
            case SEND_MESSAGE:
                showSendMessage(force);
                break;
            case PROBLEM_REPORT:
                showProblemReport(force);
                break;
            case REPORT_SUCCESS:
                showReportSuccess(force);
                break;
            case ALT_MEMBER_CARD:
                showCardApplication();
                break;
            case COUPON_LOOKUP:
                showCouponLookup(force);
                break;
            case COUPON_RECORD:
                showCouponRecord(force);
                break;
            case FLOWER_LOADING:
                showFlowerLoading(force);
                break;
            case REFORM:
                showRedeemForm(force);
                break;
            case TRANSFER_SUCCESS:
                showTransferSuccess(force);
                break;
            case ALT_SEND_MESSAGE:
                showSendMessageAlt(force);
                break;
            default:
                throw new IllegalArgumentException("[MscoForm][switchMode()] Illegal mode");
        }
    }

    
    /**
     * Builds the terms screen: two body texts, a privacy hyperlink, and agree and exit commands.
     * This screen has no back command.
     */
    public void showWelcome(final boolean force) {
        // Without force, a screen that is already shown keeps its items and any typed input.
        if ((!force) && (mode == Welcome)) {
            return;
        }
        // Mode reads STARTUP during the rebuild, so updateMessageList does nothing halfway
        // through. If a later step throws, the mode no longer matches, and the next unforced call
        // rebuilds.
        mode = STARTUP;
        resetContent();
        // Without clearItems the previous screen's soft commands would stay on the form next to
        // the new ones, because form commands persist until removed.
        clearItems();

        addHeading("折扣隨行 deals.example", Styles.TITLE);

        addItem(new FormText(null, "歡迎您使用 deals.example 折扣隨行!\n" +
                "若您同意本項服務條款，請點選「同意」，本程式將自動由您的手機發送一封啟用服務的簡訊。\n" +
                        "若不同意請按「離開」，即會離開程式。",
                Styles.BODY));
        addItem(new FormText(null, "範例股份有限公司(Example Inc.) 隱私權宣告如下：",
                Styles.BODY));

        // Show privacy link
        privacyItem = new FormText(null, "隱私權政策", Item.HYPERLINK, Styles.LINK);
        // Ties the link to privacyCommand and the midlet, the same wiring every link item on these
        // screens uses.
        privacyItem.setCommand(MscoMidlet.privacyCommand);
        privacyItem.setMidlet(midlet);
        addItem(privacyItem);
        addCommand(MscoMidlet.agreeCommand);
        addCommand(MscoMidlet.exitCommand);

        // Mode is set only after every item and command exists.
        mode = Welcome;
    }


    /**
     * Static label and value pairs under a heading, plus a back command.
     */
    public void showAbout(final boolean force) {
        if ((!force) && (mode == ABOUT)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        // Show program info
        addHeading("關於「折扣隨行」", Styles.TITLE);
        addItem(new FormText(null, "程式名稱", Styles.LABEL));
        addItem(new FormText(null, "折扣隨行", Styles.VALUE));
        addItem(new FormText(null, "版本", Styles.LABEL));
        addItem(new FormText(null, "1.2.0", Styles.VALUE));
        addItem(new FormText(null, "開發者", Styles.LABEL));
        addItem(new FormText(null, "Example Inc.", Styles.VALUE));

        addCommand(MscoMidlet.backCommand);
        mode = ABOUT;
    }

    /**
     * Shows the current branch's name and description with coupon-list and back commands.
     * getBranch is used without a null check, so a branch must already be set.
     */
    public void showCurrentCoupon(final boolean force) {
        if ((!force) && (mode == CURRENT_COUPON)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        addHeading(midlet.getBranch().getName(), Styles.FORM_HEADER);
        addItem(new FormText(null, midlet.getBranch().getDescription(), Styles.DETAIL));
        addCommand(MscoMidlet.couponListCommand);
        addCommand(MscoMidlet.backCommand);

        mode = CURRENT_COUPON;
    }

    public void showFaq(final boolean force) {
        if ((!force) && (mode == FAQ)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        // The midlet tells which FAQ topic to show
        switch (midlet.getFaqTopic()) {
            case 1:
                setTitle("\u7db2\u7ad9\u9996\u6b21\u767b\u5165\u5bc6\u78bc");
                appendText("\u5728\u60a8\u7b2c\u4e00\u6b21\u4f7f\u7528\u96fb\u8166\u767b\u5165 http://www.deals.example \u6642,\u8acb\u60a8\u4f7f\u7528\u4ee5\u4e0b\u5bc6\u78bc\u767b\u5165\u3002",
                        Styles.LABEL);
                appendText("\u8acb\u6ce8\u610f\uff1a\u7b2c\u4e00\u6b21\u767b\u5165\u6210\u529f\u5f8c\u7cfb\u7d71\u5373\u6703\u8981\u6c42\u60a8\u4fee\u6539\u5bc6\u78bc\u3002",
                        Styles.LABEL);
                break;
            case 2:
                setTitle("\u6211\u9700\u8981\u8ca0\u64d4\u591a\u5c11\u8cbb\u7528\uff1f");
                appendText("\u672c\u670d\u52d9\u4e0d\u91dd\u5c0d\u4f7f\u7528\u8005\u6536\u8cbb,\u4f46\u60a8\u9700\u8981\u81ea\u884c\u8ca0\u64d4\u96fb\u4fe1\u50b3\u8f38\u8cbb(\u82e5\u60a8\u4f7f\u75283G\u9580\u865f,\u50b3\u8f3830\u5f35\u6298\u50f9\u5238\u6240\u9700\u7684\u8cbb\u7528\u7d04\u65b0\u53f0\u5e631\u5143\uff1b\u82e5\u60a8\u4f7f\u7528\u7121\u9650\u4e0a\u7db2\u5403\u5230\u98fd\u8cbb\u7387,\u5247\u5b8c\u5168\u514d\u8cbb)\u3002\u6b64\u5916,\u552f\u6709\u5728\u300c\u8b8a\u66f4\u5340\u57df\u300d\u53ca\u300c\u91cd\u65b0\u540c\u6b65\u300d\u6642,\u624d\u6703\u6709\u8cc7\u6599\u50b3\u8f38,\u4e00\u822c\u700f\u89bd\u4e26\u4e0d\u6703\u6709\u4efb\u4f55\u50b3\u8f38\u8cbb\u7528\u7522\u751f,\u8acb\u5b89\u5fc3\u4f7f\u7528\uff01",
                        Styles.LABEL);
                break;
            case 3:
                setTitle("\u5982\u4f55\u514c\u63db\u6298\u50f9\u5238\uff1f");
                appendText("\u8acb\u60a8\u9078\u64c7\u60f3\u4f7f\u7528\u7684\u6298\u50f9\u5238,\u9ede\u9078\u300c\u4f7f\u7528\u6298\u50f9\u5238\u300d\u5f8c,\u624b\u6a5f\u87a2\u5e55\u6703\u51fa\u73fe\u300c\u6298\u6263\u4ee3\u78bc\u300d(\u5982\u4e0b\u5716),\u5c07\u6b64\u756b\u9762\u63d0\u4f9b\u7d66\u5e97\u5bb6\u4eba\u54e1\u89c0\u770b,\u4ee5\u7372\u5f97\u60a8\u7684\u6298\u6263\u3002",
                        Styles.LABEL);
                // Only topic 3 puts an image between its two text blocks, loaded from the resource
                // path.
                addImage(ImageLoader.load("/faq1Img.png"));
                appendText("\u6ce8\u610f\uff1a\u6298\u50f9\u5238\u4f7f\u7528\u904e\u5f8c\u6703\u81ea\u52d5\u6d88\u5931,\u8acb\u78ba\u5b9a\u60a8\u8981\u4f7f\u7528\u8a72\u54c1\u9805\u6298\u50f9\u5238\u518d\u9ede\u9078\u4e4b\u3002",
                        Styles.LABEL);
                break;
            case 4:
                setTitle("\u70ba\u4ec0\u9ebc\u8981\u505a\u8cc7\u6599\u540c\u6b65\uff1f");
                appendText("\u7531\u65bc\u672c\u516c\u53f8\u6301\u7e8c\u8207\u5404\u5927\u54c1\u724c\u5e97\u5bb6\u7c3d\u7d04,\u6642\u5e38\u505a\u300c\u8cc7\u6599\u540c\u6b65\u300d\u53ef\u4ee5\u78ba\u4fdd\u60a8\u96a8\u6642\u7372\u5f97\u6700\u65b0\u7684\u6298\u50f9\u5238\u8a0a\u606f\u3002",
                        Styles.LABEL);
                break;
            case 5:
                setTitle("\u5982\u4f55\u5c0b\u627e\u7279\u5b9a\u5730\u5340\u7684\u6298\u50f9\u5238");
                appendText("\u60a8\u53ef\u4ee5\u5728\u4e3b\u756b\u9762\u7684\u300c\u8b8a\u66f4\u5340\u57df\u8a2d\u5b9a\u300d\u8b8a\u66f4\u60a8\u6240\u5728/\u6216\u6709\u8208\u8da3\u7684\u5730\u5340,\u7136\u5f8c\u56de\u5230\u300c\u6240\u6709\u6298\u50f9\u5238\u300d\u5f8c,\u9ede\u9078\u4efb\u4e00\u7522\u696d,\u5982\u300c\u9955\u7f8e\u98df\u300d,\u7cfb\u7d71\u5c31\u6703\u540c\u6b65\u8a72\u5730\u5340\u6709\u63d0\u4f9b\u6298\u50f9\u5238\u7684\u9910\u98f2\u54c1\u724c\u3002\u540c\u7406,\u82e5\u9ede\u9078\u300c\u8da3\u8cfc\u7269\u300d,\u7cfb\u7d71\u5c31\u6703\u6293\u53d6\u6700\u65b0\u7684\u96f6\u552e\u696d\u6298\u50f9\u5238\u7d66\u60a8,\u300c\u6a02\u751f\u6d3b\u300d\u4e5f\u53ef\u4ee5\u4f9d\u6b64\u985e\u63a8\u54e6\u3002\n\u6216\u8005,\u60a8\u4e5f\u53ef\u4ee5\u9032\u5165\u300c\u9955\u7f8e\u98df\u300d\u5f8c,\u5728\u300c\u54c1\u724c\u4e00\u89bd\u300d\u7684\u9801\u9762\u4e2d,\u9078\u64c7\u300c\u9078\u9805\u300d->\u300c\u8b8a\u66f4\u5340\u57df\u300d\u5c31\u53ef\u7372\u5f97\u300c\u9955\u7f8e\u98df\u300d\u4e2d\u8a72\u5730\u5340\u7684\u6298\u50f9\u5238\u56c9\u3002\u300c\u8da3\u8cfc\u7269\u300d\u8207\u300c\u6a02\u751f\u6d3b\u300d\u4e5f\u53ef\u4f9d\u6b64\u985e\u63a8\u3002",
                        Styles.LABEL);
                break;
            case 6:
                setTitle("\u4f55\u8b02\u300c\u597d\u5eb7\u5831\u99ac\u4ed4\u300d\uff1f");
                appendText("\u597d\u5eb7\u5831\u99ac\u4ed4\u662fdeals.example\u7684\u5168\u65b0\u529f\u80fd,\u8b93\u6211\u5011\u5168\u6c11\u7686\u72d7\u4ed4,\u770b\u5230\u54ea\u88e1\u6709\u4fbf\u5b9c\u7684,\u5c31\u96a8\u624b\u8f38\u5165,\u99ac\u4e0a\u5206\u4eab\u7d66\u9109\u6c11\u5427\uff01\u64cd\u4f5c\u975e\u5e38\u7c21\u55ae,\u9032\u5165\u300c\u597d\u5eb7\u5831\u99ac\u4ed4\u300d\u5f8c,\u76f4\u63a5\u50cf\u7c21\u8a0a\u90a3\u6a23\u8f38\u5165\u6587\u5b57,\u8f38\u5165\u5b8c\u6210\u5f8c,\u9078\u64c7\u300c\u9078\u9805\u300d->\u300c\u9001\u51fa\u300d,\u6240\u6709deals.example\u6703\u54e1\u99ac\u4e0a\u5c31\u6703\u6536\u5230\u60a8\u7684\u8ca2\u737b\u56c9\uff5e\u8d85\u597d\u7528\u5427\uff01\uff1f\n\u50b3\u8f38\u8cbb\u7528\u6bd4\u7c21\u8a0a\u4fbf\u5b9c\u592a\u591a\u4e86(\u6bcf\u6b21\u50b3\u8f38\u8cbb\u7d04\u53f0\u5e630.3\u5143),\u4f46\u8acb\u8a18\u5f97,\u300c\u597d\u5eb7\u5831\u99ac\u4ed4\u300d\u6bcf30\u79d2\u91cd\u65b0\u50b3\u8f38\u4e00\u6b21\u8cc7\u8a0a,\u82e5\u60a8\u4e0d\u4f7f\u7528,\u8acb\u8a18\u5f97\u6309\u300c\u4e0a\u4e00\u9801\u300d\u54e6\u3002\u82e5\u60a8\u5c0ddeals.example\u6709\u610f\u898b,\u6216\u60f3\u8981\u54ea\u5bb6\u54c1\u724c\u7684\u6298\u50f9\u5238,\u4e5f\u53ef\u4ee5\u96a8\u6642\u767c\u9001\u611f\u60f3\u54e6\uff5e",
                        Styles.LABEL);
                break;
            case 7:
                setTitle("\u5982\u4f55\u4f7f\u7528\u300c\u6211\u7684\u6700\u611b\u300d\uff1f");
                appendText("\u82e5\u60a8\u4e0d\u60f3\u4e0b\u8f09\u4e00\u5806\u6298\u50f9\u5238\uff0c\u53ef\u4ee5\u5728\u7db2\u8def\u4e0a\u767b\u5165\uff0c\u7136\u5f8c\u5c07\u7db2\u8def\u4e0a\u7684\u6298\u50f9\u5238\u4e0b\u8f09\u81f3\u624b\u6a5f\u7684\u300c\u6211\u7684\u6700\u611b\u300d\u4e2d\uff0c\u65b9\u4fbf\u7ba1\u7406\u3002",
                        Styles.LABEL);
                break;
            default:
                break;
        }
        addCommand(MscoMidlet.backCommand);
        mode = FAQ;
    }

    /**
     * Title and text both come from midlet.getNotice(), which is called once for each.
     */
    public void showNotice(final boolean force) {
        if ((!force) && (mode == NOTICE)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        setTitle(midlet.getNotice().getTitle());
        addItem(new FormText(null, midlet.getNotice().getText(), Styles.LABEL));
        addCommand(MscoMidlet.backCommand);
        mode = NOTICE;
    }

    /**
     * Loading screen: a wait message, a gauge, then the chat canvas logo when one exists.
     */
    public void showLoading(final boolean force) {
        if ((!force) && (mode == LOADING)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        setTitle("折扣隨行 deals.example");
        final FormText item = new FormText(null, "請稍候...", Styles.LOADING);
        // A non-interactive gauge with INDEFINITE maximum and CONTINUOUS_RUNNING value, the
        // standard MIDP form of an animated busy indicator.
        final ProgressItem progress = new ProgressItem(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        addItem(item);
        addItem(progress);

        // Show the logo image if one is available
        final ImageResource logo = midlet.getChatCanvas().getLogoImage();
        // A logo without data still adds an icon item, with a null image. When data exists,
        // Image.createImage decodes the whole array from offset 0.
        if (logo != null) {
            addItem(new IconItem(null, null,
                    logo.getData() != null ? Image.createImage(logo.getData(), 0, logo.getData().length) : null,
                    Styles.LOADING_LOGO));
        }
        mode = LOADING;
    }

    public void showMessage(final String message) {
    }

    /**
     * Takes no force flag, so it rebuilds only when the current mode differs. Repeated calls while
     * this screen is shown return at once.
     */
    public void showCardApplication() {
        if (mode == ALT_MEMBER_CARD) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        setTitle("申請範例卡");

        // The logo image is laid out on the left, above the text lines.
        addItem(new ImageItem(null, ImageLoader.load("/citiLogo.png"), Item.LAYOUT_LEFT, null));

        addItem(new FormText(null, "範例銀行信用卡 歡享生活各式禮遇!", Styles.LABEL));

        addItem(new FormText(null, "錢櫃KTV歡唱3小時送1小時(優惠至2009/4/30止)", Styles.LABEL));

        addItem(new FormText(null, "全省威秀影城購票6折起(優惠至2009/5/31止)", Styles.LABEL));

        addItem(new FormText(null, "選擇\"我要辦卡\" 選項將建立通話至美商範例信用卡中心.", Styles.LABEL));

        addItem(new FormText(null, "相關優惠權益或服務之細節或限制條件 請上範例銀行網站 www.bank.example 查詢", Styles.LABEL));

        // Offers back and applyCardCommand, which the midlet handles.
        addCommand(MscoMidlet.backCommand);
        addCommand(MscoMidlet.applyCardCommand);
        mode = ALT_MEMBER_CARD;
    }

    /**
     * Full coupon screen: an optional branch name, three action links, number, expiry and status
     * captions with divider images, and one link per attachment.
     */
    public void showCouponDetail(final boolean force) {
        if ((!force) && (mode == DETAIL)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();
        // Cleared before any item is added, so the list only ever holds this screen's links.
        attachmentItems.clear();

        setTitle(midlet.getCoupon().getTitle());
        final Coupon coupon = midlet.getCoupon();

        // The branch line is optional. With no branch the action links open the screen.
        if (midlet.getBranch() != null) {
            addItem(new FormText(null, midlet.getBranch().getName(), Styles.HIGHLIGHT));
        }

        // Show "Search branches" button
        branchItem = new FormText(null, "查詢分店", Styles.BUTTON_LOOKUP);
        // The lookup, use and feedback links each carry their own command to the midlet, so this
        // screen adds only back as a soft command.
        branchItem.setCommand(MscoMidlet.branchLookupCommand);
        branchItem.setMidlet(midlet);
        addItem(branchItem);

        // Show "Use coupon" button
        useCouponItem = new FormText(null, "使用折價券", Styles.BUTTON_USE);
        useCouponItem.setCommand(MscoMidlet.useCouponCommand);
        useCouponItem.setMidlet(midlet);
        addItem(useCouponItem);

        // Show "Feedback" button
        feedbackItem = new FormText(null, "問題回報", Styles.BUTTON_REPORT);
        feedbackItem.setCommand(MscoMidlet.reportCommand);
        feedbackItem.setMidlet(midlet);
        addItem(feedbackItem);

        addItem(new FormText(null, coupon.getCouponNumber(), Styles.CAPTION));

        addItem(new ImageItem(null, ImageLoader.load("/tit01.png"), Item.LAYOUT_LEFT, null, Styles.DIVIDER));
        addItem(new FormText(null, coupon.getExpiryDate(), Styles.CAPTION));

        addItem(new ImageItem(null, ImageLoader.load("/tit02.png"), Item.LAYOUT_LEFT, null, Styles.DIVIDER));
        // StatusText.describe turns the coupon's status value into display text.
        addItem(new FormText(null, StatusText.describe(coupon.getStatus()), Styles.CAPTION));

        FormText usePrompt = new FormText(null, "若確定使用請按下使用鍵", Styles.CAPTION);

        // Show attachment buttons
        final CommandList attachments = coupon.getAttachments();
        if (attachments != null) {
            for (int i = 0; i < attachments.size(); i++) {
                final Attachment attachment = (Attachment) attachments.get(i);
                final FormText item = new FormText(null,
                attachment.getName() + "(" + attachment.getSize() + " bytes)", Styles.LINK_TEXT);
                item.setCommand(MscoMidlet.attachmentCommand);
                item.setMidlet(midlet);
                addItem(item);
                // Added in attachment order right after the item is placed, so position k matches
                // attachments.get(k).
                attachmentItems.add(item);
            }
        }
        addCommand(MscoMidlet.backCommand);
        mode = DETAIL;
    }

    /**
     * Same coupon data as showCouponDetail, without the three action links. Using the coupon is
     * offered as the useCouponCommand soft command instead.
     */
    public void showCouponSummary(final boolean force) {
        if ((!force) && (mode == SUMMARY)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();
        // Refilled below from the coupon's attachments, as on the detail screen; both screens
        // share this list.
        attachmentItems.clear();

        setTitle(midlet.getCoupon().getTitle());
        final Coupon coupon = midlet.getCoupon();

        if (midlet.getBranch() != null) {
            addItem(new FormText(null, midlet.getBranch().getName(), Styles.HIGHLIGHT));
        }

        addItem(new FormText(null, coupon.getCouponNumber(), Styles.CAPTION));

        addItem(new ImageItem(null, ImageLoader.load("/tit01.png"), Item.LAYOUT_LEFT, null, Styles.DIVIDER));
        addItem(new FormText(null, coupon.getExpiryDate(), Styles.CAPTION));

        addItem(new ImageItem(null, ImageLoader.load("/tit02.png"), Item.LAYOUT_LEFT, null, Styles.DIVIDER));
        addItem(new FormText(null, StatusText.describe(coupon.getStatus()), Styles.CAPTION));

        FormText usePrompt = new FormText(null, "若確定使用請按下使用鍵", Styles.CAPTION);

        // Show attachment buttons
        final CommandList attachments = coupon.getAttachments();
        if (attachments != null) {
            for (int i = 0; i < attachments.size(); i++) {
                final Attachment attachment = (Attachment) attachments.get(i);
                final FormText item = new FormText(null,
                attachment.getName() + "(" + attachment.getSize() + " bytes)", Styles.LINK_TEXT);
                item.setCommand(MscoMidlet.attachmentCommand);
                item.setMidlet(midlet);
                addItem(item);
                attachmentItems.add(item);
            }
        }      
        addCommand(MscoMidlet.backCommand);
        addCommand(MscoMidlet.useCouponCommand);
        mode = SUMMARY;
    }

    /**
     * Redeem screen: branch, coupon number and a line for the counter staff, then the redeem text,
     * expiry and status. Confirm and cancel commands replace back.
     */
    public void showCouponRedeem(final boolean force) {
        if ((!force) && (mode == REDEEM)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        final Coupon coupon = midlet.getCoupon();

        if (midlet.getBranch() != null) {
            addItem(new FormText(null, midlet.getBranch().getName(), Styles.REDEEM_BRANCH));
        }

        addItem(new FormText(null, coupon.getCouponNumber(), Styles.SUCCESS));
        addItem(new FormText(null, "**請秀給櫃員確認**", Styles.SUCCESS));
        addItem(new ImageItem(null, ImageLoader.load("/tit03.png"), Item.LAYOUT_LEFT, null, Styles.REDEEM_DIVIDER));
        addItem(new FormText(null, coupon.getRedeemText(), Styles.REDEEM_TEXT));
        // Only an ExtendedCouponInfo coupon carries a tag, which is shown as an extra redeem-text
        // line.
        if (coupon instanceof ExtendedCouponInfo) {
            addItem(new FormText(null, ((ExtendedCouponInfo) coupon).getTag(), Styles.REDEEM_TEXT));
        }

        addItem(new ImageItem(null, ImageLoader.load("/tit01.png"), Item.LAYOUT_LEFT, null, Styles.DIVIDER));
        addItem(new FormText(null, coupon.getExpiryDate(), Styles.CAPTION));

        addItem(new ImageItem(null, ImageLoader.load("/tit02.png"), Item.LAYOUT_LEFT, null, Styles.DIVIDER));
        addItem(new FormText(null, StatusText.describe(coupon.getStatus()), Styles.CAPTION));
        
        addCommand(MscoMidlet.confirmUseCommand);
        addCommand(MscoMidlet.cancelUseCommand);
        mode = REDEEM;
    }

    /**
     * Rating screen: four exclusive score groups and a short comment, submitted with okCommand.
     * There is no back command.
     */
    public void showRatingForm(final boolean force) {
        if ((!force) && (mode == RATING_FORM)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        // Show coupon name
        addItem(new FormText(null, midlet.getCoupon().getTitle(), Styles.RATING_TITLE));

        addItem(new FormText(null, "*請以左右方向鍵選擇(1:最差/5:最好)*", Styles.CAPTION));

        // Rate product
        addItem(new FormText(null, "產品品質", Styles.LABEL));
        // Options 1 to 5 sit at indexes 0 to 4. The placeholder is appended after the group is
        // added to the form, so it lands at index 5, and it is selected so that no score is
        // preset. The other three groups follow the same steps.
        productRating = new OptionGroup(null, Choice.EXCLUSIVE, Styles.OPTION_GROUP);
        for (int i = 1; i <= 5; i++) {
            productRating.addOption(Integer.toString(i), null, Styles.OPTION_ITEM);
        }
        addItem(productRating);
        productRating.addOption("[請選擇]", null, Styles.OPTION_ITEM);
        productRating.setSelected(5, true);

        // Rate environment
        addItem(new FormText(null, "環境", Styles.LABEL));
        environmentRating = new OptionGroup(null, Choice.EXCLUSIVE, Styles.OPTION_GROUP);
        for (int i = 1; i <= 5; i++) {
            environmentRating.addOption(Integer.toString(i), null, Styles.OPTION_ITEM);
        }
        addItem(environmentRating);
        environmentRating.addOption("[請選擇]", null, Styles.OPTION_ITEM);
        environmentRating.setSelected(5, true);

        // Rate service
        addItem(new FormText(null, "服務", Styles.LABEL));
        serviceRating = new OptionGroup(null, Choice.EXCLUSIVE, Styles.OPTION_GROUP);
        for (int i = 1; i <= 5; i++) {
            serviceRating.addOption(Integer.toString(i), null, Styles.OPTION_ITEM);
        }
        addItem(serviceRating);
        serviceRating.addOption("[請選擇]", null, Styles.OPTION_ITEM);
        serviceRating.setSelected(5, true);

        // Rate price
        addItem(new FormText(null, "價位", Styles.LABEL));
        priceRating = new OptionGroup(null, Choice.EXCLUSIVE, Styles.OPTION_GROUP);
        for (int i = 1; i <= 5; i++) {
            priceRating.addOption(Integer.toString(i), null, Styles.OPTION_ITEM);
        }
        addItem(priceRating);
        priceRating.addOption("[請選擇]", null, Styles.OPTION_ITEM);
        priceRating.setSelected(5, true);

        // User's comment
        addItem(new FormText(null, "我要發表意見!(60字)", Styles.LABEL));
        // Free-text comment of at most 60 characters, any input allowed.
        commentField = new InputField(null, null, 60, TextField.ANY, Styles.INPUT);
        addItem(commentField);

        addCommand(MscoMidlet.okCommand);
        mode = RATING_FORM;
    }

    /**
     * Maps the selected index to a score: index 2 gives 3, and index 5, the placeholder, gives
     * null, so an unrated category stays distinct from a score. It must run after showRatingForm,
     * because the group is null before that.
     */
    public Integer getProductRating() {
        final int selectedIndex = productRating.getSelectedIndex();
        return selectedIndex <= 4 ? new Integer(selectedIndex + 1) : null;
    }

    /**
     * Same index-to-score mapping as getProductRating, for the environment group.
     */
    public Integer getEnvironmentRating() {
        final int selectedIndex = environmentRating.getSelectedIndex();
        return selectedIndex <= 4 ? new Integer(selectedIndex + 1) : null;
    }

    /**
     * Same index-to-score mapping, for the service group.
     */
    public Integer getServiceRating() {
        final int selectedIndex = serviceRating.getSelectedIndex();
        return selectedIndex <= 4 ? new Integer(selectedIndex + 1) : null;
    }

    /**
     * Same index-to-score mapping, for the price group.
     */
    public Integer getPriceRating() {
        final int selectedIndex = priceRating.getSelectedIndex();
        return selectedIndex <= 4 ? new Integer(selectedIndex + 1) : null;
    }

    /**
     * Trims surrounding whitespace. Empty or whitespace-only input returns null rather than an
     * empty string.
     */
    public String getComment() {
        final String text = commentField.getText().trim();
        return text.length() != 0 ? text : null;
    }

    // Formats a message as "[HH:mm] text"
    private String formatMessage(final ChatMessage msg) {
        // Calendar.getInstance uses the default time zone, so the shown time follows the device
        // setting.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(msg.getTime());

        final StringBuffer buf = new StringBuffer();
        buf.append("[");
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // hour / 10 == 0 holds for 0 to 9 and adds a leading zero. The minute gets the same
        // treatment, so 9:05 becomes "[09:05] " followed by the text.
        if (hour / 10 == 0) {
            buf.append("0");
        }
        buf.append(hour).append(":");
        final int minute = calendar.get(Calendar.MINUTE);
        if (minute / 10 == 0) {
            buf.append("0");
        }
        buf.append(minute).append("] ").append(msg.getText());

        return buf.toString();
    }

    /**
     * Refreshes only the message lines of the hot message screen. The prompt label and input field
     * at indexes 0 and 1 stay in place, so text being typed is kept. On any other screen it does
     * nothing.
     */
    public void updateMessageList() {
        if (mode != HOT_MESSAGE) {
            return;
        }
        // Removes from the last item down to index 2, so each removal leaves the lower indexes
        // unchanged.
        for (int i = getItemCount() - 1; i >= 2; --i) {
            removeItem(i);
        }

        final CommandList messages = midlet.getChatCanvas().getMessages();
        // Walks the list backwards, so the last message in the list shows first, directly under
        // the input field.
        for (int i = messages.size() - 1; i >= 0; --i) {
            final ChatMessage message = (ChatMessage) messages.get(i);
            final FormText item = new FormText(null, formatMessage(message));
            // The style is picked by the message's list index mod 10, not by its display row:
            // message 13 always gets CHAT_3.
            switch (i % 10) {
                case 0:
                    ItemStyler.apply(item, Styles.CHAT_0);
                    break;
                case 1:
                    ItemStyler.apply(item, Styles.CHAT_1);
                    break;
                case 2:
                    ItemStyler.apply(item, Styles.CHAT_2);
                    break;
                case 3:
                    ItemStyler.apply(item, Styles.CHAT_3);
                    break;
                case 4:
                    ItemStyler.apply(item, Styles.CHAT_4);
                    break;
                case 5:
                    ItemStyler.apply(item, Styles.CHAT_5);
                    break;
                case 6:
                    ItemStyler.apply(item, Styles.CHAT_6);
                    break;
                case 7:
                    ItemStyler.apply(item, Styles.CHAT_7);
                    break;
                case 8:
                    ItemStyler.apply(item, Styles.CHAT_8);
                    break;
                case 9:
                    ItemStyler.apply(item, Styles.CHAT_9);
                    break;
            }
            addItem(item);
        }
    }

    /**
     * Chat screen: a prompt label, a 60-character input, then every current message, in the same
     * order and styles as updateMessageList, which later refreshes only the messages.
     */
    public void showHotMessages(final boolean force) {
        if ((!force) && (mode == HOT_MESSAGE)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        // The message list is read once, before any item is added.
        final CommandList messages = midlet.getChatCanvas().getMessages();

        setTitle("好康報馬仔");

        // Add message input field
        addItem(new FormText(null, "請輸入", Styles.VALUE));
        searchField = new InputField(null, null, 60, TextField.ANY, Styles.VALUE);
        addItem(searchField);

        for (int i = messages.size() - 1; i >= 0; --i) {
            final ChatMessage message = (ChatMessage) messages.get(i);
            final FormText item = new FormText(null, formatMessage(message));
            switch (i % 10) {
                case 0:
                    ItemStyler.apply(item, Styles.CHAT_0);
                    break;
                case 1:
                    ItemStyler.apply(item, Styles.CHAT_1);
                    break;
                case 2:
                    ItemStyler.apply(item, Styles.CHAT_2);
                    break;
                case 3:
                    ItemStyler.apply(item, Styles.CHAT_3);
                    break;
                case 4:
                    ItemStyler.apply(item, Styles.CHAT_4);
                    break;
                case 5:
                    ItemStyler.apply(item, Styles.CHAT_5);
                    break;
                case 6:
                    ItemStyler.apply(item, Styles.CHAT_6);
                    break;
                case 7:
                    ItemStyler.apply(item, Styles.CHAT_7);
                    break;
                case 8:
                    ItemStyler.apply(item, Styles.CHAT_8);
                    break;
                case 9:
                    ItemStyler.apply(item, Styles.CHAT_9);
                    break;
            }
            addItem(item);
        }
        // Ties the input to submitCommand and the midlet after the messages are in place. Back and
        // refresh are the soft commands.
        searchField.setCommand(MscoMidlet.submitCommand);
        searchField.setMidlet(midlet);

        addCommand(MscoMidlet.backCommand);
        addCommand(MscoMidlet.refreshCommand);
        mode = HOT_MESSAGE;
    }

    /**
     * Returns the raw text without trimming. searchField is null until showHotMessages has run.
     */
    public String getSearchText() {
        return searchField.getText();
    }

    /**
     * Card settings screen: a heading, then either a notice or one multiple-choice entry per
     * available card, with the user's chosen cards pre-ticked.
     */
    public void showMemberCards(final boolean force) {
        if ((!force) && (mode == MEMBER_CARD)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        addHeading("會員卡設定", Styles.SECTION_HEADING);

        final CommandList cardList = midlet.getChatCanvas().getMemberCards();
        final CommandList selected = midlet.getChatCanvas().getSelectedCards();
        // With no card list the screen shows a single notice entry, memberCardList is not
        // reassigned, and submit is still offered.
        if (cardList == null) {
            addItem(new ChoiceEntry("系統目前沒有提供會員卡服務", null, Choice.IMPLICIT, Styles.EMPTY_NOTICE));
        }
        else {
            // Multiple choice, so any number of cards can be ticked at once.
            memberCardList = new OptionGroup(null, Choice.MULTIPLE);
            for (int i = 0; i < cardList.size(); ++i) {
                final MemberCard card = (MemberCard) cardList.get(i);
                final ChoiceEntry item = new ChoiceEntry(card.getName(), null, Choice.MULTIPLE);
                // The style repeats every ten cards by list position: the card at index 12 gets
                // CARD_2.
                switch (i % 10) {
                    case 0:
                        ItemStyler.apply(item, Styles.CARD_0);
                        break;
                    case 1:
                        ItemStyler.apply(item, Styles.CARD_1);
                        break;
                    case 2:
                        ItemStyler.apply(item, Styles.CARD_2);
                        break;
                    case 3:
                        ItemStyler.apply(item, Styles.CARD_3);
                        break;
                    case 4:
                        ItemStyler.apply(item, Styles.CARD_4);
                        break;
                    case 5:
                        ItemStyler.apply(item, Styles.CARD_5);
                        break;
                    case 6:
                        ItemStyler.apply(item, Styles.CARD_6);
                        break;
                    case 7:
                        ItemStyler.apply(item, Styles.CARD_7);
                        break;
                    case 8:
                        ItemStyler.apply(item, Styles.CARD_8);
                        break;
                    case 9:
                        ItemStyler.apply(item, Styles.CARD_9);
                        break;
                }
                memberCardList.add(item);
                // A card is pre-ticked when the selected list contains it. setSelected(i) relies
                // on the add just before it having placed the entry at index i, matching its
                // position in cardList.
                if ((selected != null) && (selected.contains(card))) {
                    memberCardList.setSelected(i, true);
                }
            }
            addItem(memberCardList);
        }
        addCommand(MscoMidlet.submitCommand);
        addCommand(MscoMidlet.backCommand);
        mode = MEMBER_CARD;
    }

    /**
     * SMS form: a phone number field of up to 10 characters, an extra-text field, and the fixed
     * share text shown under it.
     */
    public void showSendMessage(final boolean force) {
        if ((!force) && (mode == SEND_MESSAGE)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        addHeading("簡訊通知朋友", Styles.TITLE);

        addItem(new FormText(null, "收件者手機號碼", Styles.HINT));
        recipientPhoneField = new InputField(null, null, 10, TextField.PHONENUMBER, Styles.INPUT);
        addItem(recipientPhoneField);

        // The limit is 70 minus the share text length, shown in the hint and used as the field's
        // maximum: a 50-character share text leaves 20. shareText must be shorter than 70 for the
        // limit to be positive.
        addItem(new FormText(null, "請輸入欲增加的文字(" +
                new Integer(70 - midlet.shareText.length()) + "字)" , Styles.HINT));

        messageField = new InputField(null, null, 70 - midlet.shareText.length(), TextField.ANY, Styles.INPUT);
        addItem(messageField);

        addItem(new FormText(null, "發送訊息內容", Styles.HINT));

        addItem(new FormText(null, midlet.shareText, Styles.BODY));

        addCommand(MscoMidlet.okCommand);
        addCommand(MscoMidlet.backCommand);
        mode = SEND_MESSAGE;
    }

    /**
     * Problem report screen: four exclusive reasons with the first preselected, plus a
     * 60-character free-text reply, submitted with submitCommand.
     */
    public void showProblemReport(final boolean force) {
        if ((!force) && (mode == PROBLEM_REPORT)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        addHeading("問題回報", Styles.TITLE);

        addItem(new FormText(null, "若您使用遇到問題，請告訴我們，Example會儘速幫您解決問題，謝謝。", Styles.CAPTION));
        addItem(new FormText(null, "回報內容", Styles.HINT));

        problemChoice = new OptionGroup(null, Choice.EXCLUSIVE, Styles.BUTTON_REPORT_GROUP);
        problemChoice.addOption("找不到店家", null, Styles.OPTION_ITEM);
        problemChoice.addOption("店員不知道有手機折價券", null, Styles.OPTION_ITEM);
        problemChoice.addOption("此折價券不能使用", null, Styles.OPTION_ITEM);
        problemChoice.addOption("其他(請下方輸入)", null, Styles.OPTION_ITEM);
        problemChoice.setSelected(0, true);
        addItem(problemChoice);

        replyField = new InputField(null, null, 60, TextField.ANY, Styles.INPUT);
        addItem(replyField);

        addCommand(MscoMidlet.submitCommand);
        addCommand(MscoMidlet.backCommand);
        mode = PROBLEM_REPORT;
    }

    /**
     * Single thank-you text. okCommand is the only command, so the user leaves through it.
     */
    public void showReportSuccess(final boolean force) {
        if ((!force) && (mode == REPORT_SUCCESS)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        addHeading("問題回報成功", Styles.TITLE);

        addItem(new FormText(null, "感謝您的協助,我們會儘快了解問題並修正,謝謝", Styles.HINT));
        addCommand(MscoMidlet.okCommand);
        mode = REPORT_SUCCESS;
    }

    /**
     * Branch screen: a header, a lookup link and a coupon-list link, then the branch description.
     * getBranch is used twice without a check, so a branch must be set.
     */
    public void showCouponLookup(final boolean force) {
        if ((!force) && (mode == COUPON_LOOKUP)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        addHeading(midlet.getBranch().getName(), Styles.SECTION_HEADING);

        final FormText lookup = new FormText(null, "查詢", Styles.LINK_TEXT);
        lookup.setCommand(MscoMidlet.branchLookupCommand);
        lookup.setMidlet(midlet);
        addItem(lookup);

        final FormText couponList = new FormText(null, "折價券清單", Styles.LINK_TEXT);
        couponList.setCommand(MscoMidlet.couponListCommand);
        couponList.setMidlet(midlet);
        addItem(couponList);

        addItem(new FormText(null, midlet.getBranch().getDescription(), Styles.BRANCH_DETAIL));

        addCommand(MscoMidlet.backCommand);
        mode = COUPON_LOOKUP;
    }

    /**
     * Same captions as the summary screen, but the branch name is always shown. It fills
     * historyAttachments instead of attachmentItems and adds recordCommand.
     */
    public void showCouponRecord(final boolean force) {
        if ((!force) && (mode == COUPON_RECORD)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();
        // Cleared first, so the list holds only this rebuild's links, in attachment order.
        historyAttachments.clear();

        setTitle(midlet.getCoupon().getTitle());
        final Coupon coupon = midlet.getCoupon();

        // Unlike the detail and summary screens, the branch is not checked for null here.
        addItem(new FormText(null, midlet.getBranch().getName(), Styles.HIGHLIGHT));
        addItem(new FormText(null, coupon.getCouponNumber(), Styles.CAPTION));
        addItem(new ImageItem(null, ImageLoader.load("/tit01.png"), Item.LAYOUT_LEFT, null, Styles.DIVIDER));
        addItem(new FormText(null, coupon.getExpiryDate(), Styles.CAPTION));
        addItem(new ImageItem(null, ImageLoader.load("/tit02.png"), Item.LAYOUT_LEFT, null, Styles.DIVIDER));
        addItem(new FormText(null, StatusText.describe(coupon.getStatus()), Styles.CAPTION));

        FormText usePrompt = new FormText(null, "若確定使用請按下使用鍵", Styles.CAPTION);
        // Show attachment buttons
        final CommandList attachments = coupon.getAttachments();
        if (attachments != null) {
            for (int i = 0; i < attachments.size(); i++) {
                final Attachment attachment = (Attachment) attachments.get(i);
                final FormText item = new FormText(null,
                attachment.getName() + "(" + attachment.getSize() + " bytes)", Styles.LINK_TEXT);
                item.setCommand(MscoMidlet.attachmentCommand);
                item.setMidlet(midlet);
                addItem(item);
                historyAttachments.add(item);
            }
        }
        addCommand(MscoMidlet.backCommand);
        addCommand(MscoMidlet.recordCommand);
        mode = COUPON_RECORD;
    }

    /**
     * Loading screen like showLoading, but with its own title, a styled progress gauge and no
     * logo.
     */
    public void showFlowerLoading(final boolean force) {
        if ((!force) && (mode == FLOWER_LOADING)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        setTitle("範例折扣隨行");
        final FormText item = new FormText(null, "請稍候...", Styles.LOADING);
        final ProgressItem progress = new ProgressItem(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING, Styles.PROGRESS);
        addItem(item);
        addItem(progress);
        mode = FLOWER_LOADING;
    }

    /**
     * Redemption form: text, then authorization code, amount and phone inputs that persist across
     * visits, submitted with redeemSubmitCommand.
     */
    public void showRedeemForm(final boolean force) {
        if ((!force) && (mode == REFORM)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        addHeading("紅利折現", Styles.TITLE);

        addItem(new FormText(null, "現在於國內外任一店家刷範例信用卡NT$1,000以上,即可用紅利積點或現金紅利折抵消費金額,最高可達20%。", Styles.BODY));

        addItem(new FormText(null, "●請提供15日內之簽單：", Styles.BODY));

        addItem(new FormText(null, "授權碼：", Styles.HINT));

        // Created only once. Later visits add the same field object again, along with whatever was
        // typed into it.
        if (authCodeField == null) {
            authCodeField = new InputField("授權碼：", null, 6, TextField.ANY, Styles.INPUT);
            // MIDP_UPPERCASE_LATIN is a standard MIDP input mode hint to start entry in uppercase
            // Latin letters.
            authCodeField.setInitialInputMode("MIDP_UPPERCASE_LATIN");
        }
        addItem(authCodeField);

        addItem(new FormText(null, "(VISA/MasterCard為6位數,大來卡為4位數)", Styles.BODY));

        addItem(new FormText(null, "交易金額：", Styles.HINT));

        if (amountField == null) {
            // The DECIMAL constraint limits entry to digits and a decimal point, with no currency
            // sign.
            amountField = new InputField("交易金額：", null, 20, TextField.DECIMAL, Styles.INPUT);
        }
        addItem(amountField);

        addItem(new FormText(null, "(只需輸入數字,無需輸入幣別或其他符號)", Styles.BODY));

        addItem(new FormText(null, "你的手機號碼：", Styles.HINT));

        // The "09" prefix is set only when the field is created, so once the user edits it, later
        // visits show the edited text.
        if (phoneField == null) {
            phoneField = new InputField("你的手機號碼：", null, 10, TextField.PHONENUMBER, Styles.INPUT);
            phoneField.setText("09");
        }
        addItem(phoneField);

        addCommand(MscoMidlet.redeemSubmitCommand);
        addCommand(MscoMidlet.backCommand);
        mode = REFORM;
    }

    /**
     * Result screen with finishCommand and continueCommand, which the midlet handles.
     */
    public void showTransferSuccess(final boolean force) {
        if ((!force) && (mode == TRANSFER_SUCCESS)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        addHeading("傳輸成功", Styles.TITLE);

        addItem(new FormText(null,"感謝您使用範例『紅利折現』服務。若該筆兌換成功將"
                + "列示於您下一期帳單中折抵,如未成功將以簡訊另行通知。"
                + "範例銀行感謝您！請繼續支持範例信用卡！", Styles.LABEL));

        addCommand(MscoMidlet.finishCommand);
        addCommand(MscoMidlet.continueCommand);
        mode = TRANSFER_SUCCESS;
    }

    /**
     * Same layout and 70-minus-share-text limit as showSendMessage, but its inputs go in
     * recipientField and contentField, so the two screens' values stay separate.
     */
    public void showSendMessageAlt(final boolean force) {
        if ((!force) && (mode == ALT_SEND_MESSAGE)) {
            return;
        }
        mode = STARTUP;
        resetContent();
        clearItems();

        addHeading("簡訊通知朋友", Styles.TITLE);

        addItem(new FormText(null, "收件者手機號碼", Styles.HINT));

        recipientField = new InputField(null, null, 10, TextField.PHONENUMBER, Styles.INPUT);
        addItem(recipientField);

        addItem(new FormText(null, "請輸入欲增加的文字(" + new Integer(70 - midlet.shareText.length()) + "字)" , Styles.HINT));

        // A 40-character share text, for example, gives a 30-character limit, the same number the
        // hint above shows.
        contentField = new InputField(null, null, 70 - midlet.shareText.length(), TextField.ANY, Styles.INPUT);

        addItem(contentField);

        addItem(new FormText(null, "發送訊息內容", Styles.HINT));

        addItem(new FormText(null, midlet.shareText, Styles.BODY));

        addCommand(MscoMidlet.okCommand);
        addCommand(MscoMidlet.backCommand);
        mode = ALT_SEND_MESSAGE;
    }
}
