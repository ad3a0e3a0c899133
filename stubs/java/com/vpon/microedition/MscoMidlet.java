/*
 * STAND-IN for outside code: the coupon MIDlet com.vpon.microedition.MscoMidlet, which is not in
 * this tree. It holds only what unnamed.CouponForm and unnamed.DiscountListForm use: the static
 * commands, the shared text, and getters that hand back the data kept in its public fields. It
 * fetches nothing, and its item-command handler does nothing.
 */
package com.vpon.microedition;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import unnamed.Branch;
import unnamed.Brand;
import unnamed.CommandList;
import unnamed.Coupon;
import unnamed.ImageResource;
import unnamed.ListDescriptor;
import unnamed.Region;

public class MscoMidlet implements ItemCommandListener {

    public static final Command addFavoriteCommand = new Command("Add to favourites", Command.SCREEN, 3);
    public static final Command agreeCommand = new Command("Agree", Command.OK, 1);
    public static final Command applyCardCommand = new Command("Apply", Command.SCREEN, 1);
    public static final Command attachmentCommand = new Command("Open", Command.ITEM, 1);
    public static final Command backCommand = new Command("Back", Command.BACK, 1);
    public static final Command branchLookupCommand = new Command("Branches", Command.ITEM, 1);
    public static final Command callCommand = new Command("Call", Command.ITEM, 1);
    public static final Command cancelUseCommand = new Command("Cancel", Command.CANCEL, 1);
    public static final Command changeRegionCommand = new Command("Change region", Command.SCREEN, 4);
    public static final Command confirmUseCommand = new Command("Use", Command.OK, 1);
    public static final Command continueCommand = new Command("Continue", Command.SCREEN, 2);
    public static final Command couponListCommand = new Command("Coupons", Command.ITEM, 1);
    public static final Command deleteFavoriteCommand = new Command("Delete", Command.SCREEN, 3);
    public static final Command detailCommand = new Command("Details", Command.SCREEN, 2);
    public static final Command exitCommand = new Command("Exit", Command.EXIT, 1);
    public static final Command finishCommand = new Command("Finish", Command.OK, 1);
    public static final Command mainMenuCommand = new Command("Main menu", Command.SCREEN, 5);
    public static final Command okCommand = new Command("OK", Command.OK, 1);
    public static final Command privacyCommand = new Command("Privacy", Command.ITEM, 1);
    public static final Command recordCommand = new Command("Record", Command.SCREEN, 2);
    public static final Command redeemSubmitCommand = new Command("Submit", Command.OK, 1);
    public static final Command refreshCommand = new Command("Refresh", Command.SCREEN, 2);
    public static final Command reportCommand = new Command("Report", Command.ITEM, 1);
    public static final Command selectBranchCommand = new Command("Select", Command.ITEM, 1);
    public static final Command selectCommand = new Command("Select", Command.ITEM, 1);
    public static final Command selectRegionCommand = new Command("Select", Command.ITEM, 1);
    public static final Command submitCommand = new Command("Submit", Command.OK, 1);
    public static final Command syncCommand = new Command("Sync", Command.SCREEN, 2);
    public static final Command useCouponCommand = new Command("Use coupon", Command.ITEM, 1);

    public String shareText = "";

    public Branch branch;
    public Coupon coupon;
    public Brand selectedBrand;
    public CommandList coupons;
    public CommandList branches;
    public String currentSelection;
    public int faqTopic;
    public UserData userData = new UserData();
    public BrandData brandData = new BrandData();
    public PromotionData promotionData = new PromotionData();
    public ChatCanvas chatCanvas = new ChatCanvas();
    public Notice notice = new Notice();

    public void commandAction(Command c, Item item) {
    }

    public Branch getBranch() {
        return branch;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public Brand getSelectedBrand() {
        return selectedBrand;
    }

    public CommandList getCoupons(Brand brand) {
        return coupons;
    }

    public String getCurrentSelection() {
        return currentSelection;
    }

    public CommandList getBranches(String selection, String region) {
        return branches;
    }

    public int getFaqTopic() {
        return faqTopic;
    }

    public UserData getUserData() {
        return userData;
    }

    public BrandData getBrandData() {
        return brandData;
    }

    public PromotionData getPromotionData() {
        return promotionData;
    }

    public ChatCanvas getChatCanvas() {
        return chatCanvas;
    }

    public Notice getNotice() {
        return notice;
    }

    public static class UserData {
        public Hashtable listDescriptors = new Hashtable();
        public Region region;
        public Region citiRegion;
        public CommandList favorites;
        public CommandList regionTree;
        public CommandList citiRegionTree;

        public ListDescriptor getListDescriptor(int id) {
            return (ListDescriptor) listDescriptors.get(new Integer(id));
        }

        public Region getRegion() {
            return region;
        }

        public Region getCitiRegion() {
            return citiRegion;
        }

        public CommandList getFavorites() {
            return favorites;
        }

        public CommandList getRegionTree() {
            return regionTree;
        }

        public CommandList getCitiRegionTree() {
            return citiRegionTree;
        }

        public void loadBrandImage(Brand brand) {
        }
    }

    public static class BrandData {
        public CommandList brands;
        public CommandList branches;
        public Region region;

        public CommandList getBrands() {
            return brands;
        }

        public CommandList getBranches() {
            return branches;
        }

        public Region getRegion() {
            return region;
        }
    }

    public static class PromotionData {
        public CommandList promotions;

        public CommandList getPromotions() {
            return promotions;
        }
    }

    public static class ChatCanvas {
        public ImageResource logoImage;
        public CommandList messages = new CommandList();
        public CommandList memberCards;
        public CommandList selectedCards;

        public ImageResource getLogoImage() {
            return logoImage;
        }

        public CommandList getMessages() {
            return messages;
        }

        public CommandList getMemberCards() {
            return memberCards;
        }

        public CommandList getSelectedCards() {
            return selectedCards;
        }
    }

    public static class Notice {
        public String title;
        public String text;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }
    }
}
