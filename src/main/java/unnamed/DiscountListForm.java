/*
 * Builds every list screen of the coupon menus on one form and picks the screen by a numeric mode:
 * modes 1 to 10 are the general menus and lists, and modes 50 to 56 are the bank-partner screens.
 * switchMode2 first installs a list screen, either labelled from the user data's list descriptor
 * or blank, and then calls the matching show method. Each show method clears the items and
 * commands, appends styled rows and adds the commands for that screen. The state field records
 * which screen is built, so calling again for the same screen returns early unless force is
 * passed. Selection helpers such as getSelectedCoupon and getSelectedRegion turn the selected row
 * index back into a data object, so they depend on the last show method having filled the lists
 * they read.
 */
package unnamed;

import com.vpon.microedition.MscoMidlet;

import javax.microedition.lcdui.Command;

public class DiscountListForm extends BaseForm2{
		
	/**
	 * Id of the screen currently built, equal to the switchMode2 mode that built it. It holds 0
	 * after construction, so no screen counts as built yet, and -1 while a show method is between
	 * clearing the old screen and finishing the new one.
	 */
	public  int state;
	public int selectedIndex = -1;
	/**
	 * Parent region whose children showRegions lists. When it is null, showRegions creates one
	 * with a fixed default code, and that region then stays here until setRegion replaces it.
	 */
	private Region region;
	/**
	 * Children of region as produced by the last showRegions, or null when the user data had no
	 * region tree; getSelectedRegion reads from it by row index.
	 */
	private ItemEnumerator regionList;
	public int citiSelectedIndex = -1;
	/**
	 * Parent region for showRegionsForCity, handled like region but only through the bank-partner
	 * methods and setCitiRegion.
	 */
	private Region citiRegion;
	/**
	 * Children of citiRegion from the last showRegionsForCity, read by getSelectedCitiRegion.
	 */
	private ItemEnumerator citiRegionList;
	/**
	 * Mirror of the commands this form added through addCommand. clearCommands uses it to remove
	 * exactly those commands without asking the base form which commands it holds.
	 */
	private CommandList commandList;
	private MscoMidlet midlet;

		
	/**
	 * Starts in state 0, which matches no screen id, so the first call to any show method always
	 * builds its screen.
	 */
	public DiscountListForm(MscoMidlet midlet) {
		super("折扣隨行mCool版", 3, Styles.TITLE);
		
		this.midlet =midlet;
		commandList = new CommandList();
		state = 0;
	}
	


	/**
	 * Adds the command to the base form only if commandList does not already hold it, so adding
	 * the same command twice leaves a single copy on the form.
	 */
	public void addCommand(Command command) {
		if (commandList.indexOf(command) == -1) {
			super.addCommand(command);
			commandList.addElement(command);
		}
	}
	
	/**
	 * Acts only on commands that were added through addCommand; a command not in commandList is
	 * ignored and the base form is left untouched.
	 */
	public void removeCommand(Command command) {
		int index;
		
		if ((index = commandList.indexOf(command)) != -1) {
			super.removeCommand(command);
			commandList.removeElementAt(index);
		}
	}
	
	/**
	 * Removes every mirrored command from the base form, walking from the last one to the first,
	 * and then empties the mirror. The select command is set separately through setSelectCommand
	 * and is not in this list, so clearing does not touch it.
	 */
	public void clearCommands() {
		for (int i = commandList.size() - 1; i >= 0; i--) {
			super.removeCommand((Command) commandList.elementAt(i));
		}
		commandList.removeAllElements();
	}
	
	
	/**
	 * Modes 1, 2, 3, 4, 7 and 9 label the screen through showListById, and the others start from a
	 * blank screen. force is passed only to the show methods that accept it. The main menu,
	 * category menu, help and the two bank menus skip rebuilding whenever they are already
	 * current. Any other mode, for example 0 or 11, throws IllegalArgumentException.
	 */
	public void switchMode2(int mode, boolean force) {
		switch (mode) {
			case 1:
				showListById(1);
				showMainMenu();
				break;
			case 2:
				showListById(2);
				showCategoryMenu();
				break;
			case 3:
				showListById(3);
				showBrands(force);
				break;
			case 4:
				showListById(4);
				showFavorites(force);
				break;
			case 5:
				showBlankList();
				showHelp();
				break;
			case 6:
				showBlankList();
				showPhoneList(force);
				break;
			case 7:
				showListById(7);
				showPromotions(force);
				break;
			case 8:
				showBlankList();
				showBrandCoupons(force);
				break;
			case 9:
				showListById(9);
				showRegions(force);
				break;
			case 10:
				// Idle mode blanks the screen and then only records state 10; it changes no items
				// or commands.
				showBlankList();
				enterIdleState(force);
				break;
			
			//mode for CITIBANK
			case 50:
				showBlankList();
				showFlagPromotions();
				break;
			case 51:
				showBlankList();
				showFlagCategories();
				break;
			case 52:
				showBlankList();
				showFlagBranches(force);
				break;
			case 53:
				showBlankList();
				showBrandsByRegion(force);
				break;
			case 54:
				showBlankList();
				showRegionsForCity(force);
				break;
			case 55:
				showBlankList();
				showCitiCoupons(force);
				break;
			case 56:
				showBlankList();
				showBranchInfo(force);
				break;
			default:
				throw new IllegalArgumentException("[MscoListForm][switchMode()] Illegal mode");
		}
	}
	
	/**
	 * Fetches the descriptor for id from the user data and creates an item screen labelled with
	 * it. When no descriptor exists for id, it falls back to the blank screen instead of failing.
	 */
	private void showListById(int id) {
		ListDescriptor listDescriptor;
		
		if ((listDescriptor = midlet.getUserData().getListDescriptor(id)) != null) {
			setListScreen(new ItemScreen(listDescriptor.getLabel()), Styles.LIST_SCREEN);
		} else {
			showBlankList();
		}
	}
	
	private void showBlankList() {
		setListScreen(null, Styles.LIST_SCREEN);
	}
	
	/**
	 * Builds the top-level menu of eight entries, in append order, with the select, sync and exit
	 * commands. It takes no force flag, so once state is 1 a call does nothing.
	 */
	public void showMainMenu() {
		if (state == 1) {
			return;
		}
		// Marks the form as rebuilding. If a later step throws, state stays -1, so the next call
		// for any screen, including this one, rebuilds it instead of returning early.
		state = -1;

		clearItems();
		clearCommands();
		setStyledTitle("折扣隨行mCool版", Styles.TITLE);
		
		appendItem("活動快報", null, Styles.PROMOTION_ICON);
		appendItem("所有折價券",null,Styles.ALL_COUPONS_ICON);
		appendItem("花旗優惠專區", null, Styles.CITI_ICON);
		appendItem("我的最愛",null,Styles.FAVORITE_ICON);
		appendItem("好康報馬仔", null, Styles.COLUMN_ICON);
		appendItem("變更區域設定", null, Styles.REGION_ICON);
		appendItem("推薦折扣隨行",null, Styles.RECOMMEND_ICON);
		appendItem("使用教學",null,Styles.HELP_ICON);
		
		setSelectCommand(MscoMidlet.selectCommand);
		addCommand(MscoMidlet.syncCommand);
		addCommand(MscoMidlet.exitCommand);

		state = 1;
	}
	
	/**
	 * Category menu with three entries; their row indexes 0 to 2 follow the append order.
	 */
	public void showCategoryMenu() {
		if (state == 2) {
			return;
		}
		state = -1;

		clearItems();
		clearCommands();
		setStyledTitle("所有折價券",Styles.TITLE);
		appendItem("饕美食", null, Styles.FOOD_ICON);
		appendItem("趣購物", null, Styles.SHOPPING_ICON);
		appendItem("樂生活",null,Styles.LIFE_ICON);

		setSelectCommand(MscoMidlet.selectCommand);
		addCommand(MscoMidlet.backCommand);
		state = 2;
	}
	
	/**
	 * Lists the brands from the brand data and titles the screen with the user's region name, or
	 * with an empty suffix when no region is set. Unlike most other screens, the title goes
	 * through setTitle rather than setStyledTitle. A null list shows one text row and gets no
	 * select or add-favorite command; back, change-region and main-menu are added in both cases.
	 */
	public void showBrands(boolean force) {
		if (!force && state == 3)
			return;

		state = -1;
		clearItems();
		clearCommands();

		CommandList brandList;
		ChoiceEntry listItem;
		Brand brand;
		Region region = midlet.getUserData().getRegion();
		
		
		brandList = midlet.getBrandData().getBrands();
		
		 
		this.setTitle("品牌一覽" + " - " + (region != null ? region.getName() : "") );
		
		
		
		// Only a null list takes the message branch. An empty, non-null list produces no rows but
		// still gets the select and add-favorite commands.
		if (brandList == null) {
			append(new ChoiceEntry("目前本區域無合作品牌,請更換區域,不便之處請見諒", null,
					3, Styles.TEXT));
			setSelectCommand(null);
		} else {
			// The sort runs on the list object returned by getBrands, not on a copy made here, so
			// row i shows brand i of that sorted list.
			brandList.sort(new SortOrder(true), new ItemComparator());
			for (int i = 0; i < brandList.size(); i++) {
				brand = (Brand) brandList.elementAt(i);
				listItem = new ChoiceEntry(brand.getName(), null,
						3);
				
				// A brand with an image path gets its image loaded into the user data and uses the
				// image row style. Such rows skip the colour cycle, but i still counts them, so
				// each text row keeps the style of its own index. For example, i=7 gives 7/3=2 and
				// BRAND_ROW_2, while i=31 gives (31%30)/3=0 and returns to BRAND_ROW_0.
				if (brand.getImagePath() != null) {
					midlet.getUserData().loadBrandImage(brand);
					ItemStyler.apply(listItem, Styles.BRAND_IMAGE_ROW);
				}else{
					// the row style cycles through ten styles, three rows each
					switch ((i%30)/3) {
					case 0:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_0);
						break;
					case 1:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_1);
						break;
					case 2:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_2);
						break;
					case 3:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_3);
						break;
					case 4:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_4);
						break;
					case 5:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_5);
						break;
					case 6:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_6);
						break;
					case 7:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_7);
						break;
					case 8:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_8);
						break;
					case 9:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_9);
						break;
					}
				}
				
				// Mark types 1 to 5 each attach a badge image loaded from a resource; any other
				// value leaves the row without a mark.
				switch(brand.getMarkType()){
					case 1 :
						listItem.setMark(ImageLoader.load("/i-new.png"));
						break;
					case 2 :
						listItem.setMark(ImageLoader.load("/i-wow.png"));
						break;
					case 3 :
						listItem.setMark(ImageLoader.load("/i-pow.png"));
						break;
					case 4 :
						listItem.setMark(ImageLoader.load("/i-good.png"));
						break;
					case 5 :
						listItem.setMark(ImageLoader.load("/i-3600.png"));
						break;
					default :
						break;
				}
				
				append(listItem);
			}
			addCommand(MscoMidlet.addFavoriteCommand);
			setSelectCommand(MscoMidlet.selectCommand);
		}
		addCommand(MscoMidlet.backCommand);
		addCommand(MscoMidlet.changeRegionCommand);
		addCommand(MscoMidlet.mainMenuCommand);	
		state = 3;
	}
	
	/**
	 * Lists the favorites from the user data in stored order, without sorting, and gives every row
	 * ROW_0. A null list and an empty list both show the message row. The delete command is added
	 * only when at least one favorite is listed.
	 */
	public void showFavorites(boolean force) {
		if (!force && state == 4)
			return;

		state = -1;
		clearItems();
		clearCommands();
		setStyledTitle("我的最愛", Styles.TITLE);

		CommandList favoriteList;
		ChoiceEntry listItem;
		Favorite favorite;

		favoriteList = midlet.getUserData().getFavorites();

		if (favoriteList == null || favoriteList.size() == 0) {
			append(new ChoiceEntry("目前您沒有我的最愛", null, 3,
					Styles.TEXT));
			setSelectCommand(null);
		} else {
			for (int i = 0; i < favoriteList.size(); i++) {
				favorite = (Favorite) favoriteList.elementAt(i);
				listItem = new ChoiceEntry(favorite.getName(), null,
						3, Styles.ROW_0);
				append(listItem);
			}
			setSelectCommand(MscoMidlet.selectCommand);
			addCommand(MscoMidlet.deleteFavoriteCommand);
		}
		addCommand(MscoMidlet.backCommand);
		addCommand(MscoMidlet.mainMenuCommand);
		state = 4;
	}
	
	/**
	 * Fixed help list: the first row, for calling the service line, uses the phone style, and the
	 * others use ROW_0 to ROW_6. It takes no force flag, so it is built once per visit.
	 */
	public void showHelp() {
		if (state == 5) {
			return;
		}
		state = -1;

		clearItems();
		clearCommands();

		setStyledTitle("使用教學", Styles.TITLE);
		appendItem("撥打客服電話", null, Styles.PHONE_ROW);
		appendItem("網站首次登入密碼", null, Styles.ROW_0);
		appendItem("我需要負擔多少費用？", null, Styles.ROW_1);
		appendItem("如何兌換折價券？", null, Styles.ROW_2);
		appendItem("為什麼要做資料同步 ？", null, Styles.ROW_3);
		appendItem("如何尋找特定地區的折價券", null, Styles.ROW_4);
		appendItem("何謂「好康報馬仔」？", null, Styles.ROW_5);
		appendItem("如何使用「我的最愛」？", null,Styles.ROW_6);

		setSelectCommand(MscoMidlet.selectCommand);
		addCommand(MscoMidlet.backCommand);

		state = 5;
	}
	
	/**
	 * Lists the branches for the midlet's current selection, one row each in the form
	 * name,phone,address. The list returned by getBranches is sorted and iterated with no null
	 * check, so it must not be null here.
	 */
	public void showPhoneList(boolean force){
		if (!force && state == 6)
			return;

		state = -1;
		clearItems();
		clearCommands();

		ChoiceEntry listItem;
		Branch branch;
		CommandList branchList;	
		StringBuffer buf;
				
		branchList = midlet.getBranches(midlet.getCurrentSelection(),null);
		setStyledTitle("撥打電話",Styles.PHONE_TITLE);
		branchList.sort(new SortOrder(true), new ItemComparator());
		for (int i = 0; i < branchList.size(); i++) {
			branch = (Branch) branchList.elementAt(i);
			buf = new StringBuffer(branch.getName());
			
			buf.append(",").append(branch.getPhone()).append(",").append(branch.getAddress());
			listItem = new ChoiceEntry(buf.toString(),null,3,Styles.PHONE_ROW);
					
			append(listItem);
		}
			// The select key triggers callCommand on the chosen row, and detail and back are
			// offered as extra commands.
			setSelectCommand( MscoMidlet.callCommand);
			addCommand(MscoMidlet.detailCommand);
			addCommand(MscoMidlet.backCommand);

		state = 6;
	}
	
	/**
	 * Lists promotions sorted with SortOrder(false), the opposite flag to the brand and branch
	 * lists. A null list shows a message with no select command. Rows cycle through ten styles by
	 * i%10; for example, row 13 gets ROW_3.
	 */
	public void showPromotions(boolean force) {
		if (!force && state == 7)
			return;

		state = -1;
		clearItems();
		clearCommands();
		setStyledTitle("活動快報", Styles.TITLE);
		clearItems();
		
		
		ChoiceEntry listItem;
		CommandList promotionList;
		Promotion promotion;
		promotionList = midlet.getPromotionData().getPromotions();

		if (promotionList == null) {
			append(new ChoiceEntry("目前無活動快報,不便之處請見諒", null,
					3, Styles.TEXT));
			setSelectCommand(null);
		} else {
			promotionList.sort(new SortOrder(false), new ItemComparator());
			for (int i = 0; i < promotionList.size(); i++) {
				promotion = (Promotion) promotionList.elementAt(i);
				listItem = new ChoiceEntry(promotion.getTitle(), null,
						3);
				
				switch(i%10){
				case 0:
					ItemStyler.apply(listItem, Styles.ROW_0);
					break;
				case 1:
					ItemStyler.apply(listItem, Styles.ROW_1);
					break;
				case 2:
					ItemStyler.apply(listItem, Styles.ROW_2);
					break;
				case 3:
					ItemStyler.apply(listItem, Styles.ROW_3);
					break;
				case 4:
					ItemStyler.apply(listItem, Styles.ROW_4);
					break;
				case 5:
					ItemStyler.apply(listItem, Styles.ROW_5);
					break;
				case 6:
					ItemStyler.apply(listItem, Styles.ROW_6);
					break;
				case 7:
					ItemStyler.apply(listItem, Styles.ROW_7);
					break;
				case 8:
					ItemStyler.apply(listItem, Styles.ROW_8);
					break;
				case 9:
					ItemStyler.apply(listItem, Styles.ROW_9);
					break;
				}
				append(listItem);
			}
			setSelectCommand(MscoMidlet.selectCommand);
		}
		addCommand(MscoMidlet.backCommand);

		state = 7;
	}
	
	/**
	 * Shows the selected brand's coupons under two header rows, the brand name and then its
	 * description, so coupon i sits at row i+2. A missing brand, a null list or an empty list
	 * shows the used-up message with no select command.
	 */
	public void showBrandCoupons(boolean force) {
		if (!force && state == 8)
			return;
	
			state = -1;
			clearItems();
			clearCommands();
		
			Brand brand;
			ChoiceEntry listItem;
			CommandList couponList;
			Coupon coupon;
			
			brand = midlet.getSelectedBrand();
			couponList = midlet.getCoupons(brand);
			
			setStyledTitle(brand != null ? brand.getName() : "", Styles.TITLE);
		
			if (brand == null || couponList == null || couponList.size() == 0) {
				appendItem("本品牌所提供之折價券已用罄,請您選擇其他品牌", null, Styles.TEXT);
				setSelectCommand(null);
			} else {
				listItem = new ChoiceEntry(brand.getName(), null, 3,Styles.HEADLINE);
				

				append(listItem);
					
				listItem = new ChoiceEntry(brand.getDescription(), null, 3,Styles.TEXT);
				

				append(listItem);
				
				
				for (int i = 0; i < couponList.size(); i++) {
					coupon = (Coupon) couponList.elementAt(i);
					listItem = new ChoiceEntry(coupon.getTitle(), null,
							3);
					
					// The style cycle uses the coupon index i, not the row index, so the first
					// coupon gets ROW_0 even though it is the third row.
					switch(i%10){
					case 0:
						ItemStyler.apply(listItem, Styles.ROW_0);
						break;
					case 1:
						ItemStyler.apply(listItem, Styles.ROW_1);
						break;
					case 2:
						ItemStyler.apply(listItem, Styles.ROW_2);
						break;
					case 3:
						ItemStyler.apply(listItem, Styles.ROW_3);
						break;
					case 4:
						ItemStyler.apply(listItem, Styles.ROW_4);
						break;
					case 5:
						ItemStyler.apply(listItem, Styles.ROW_5);
						break;
					case 6:
						ItemStyler.apply(listItem, Styles.ROW_6);
						break;
					case 7:
						ItemStyler.apply(listItem, Styles.ROW_7);
						break;
					case 8:
						ItemStyler.apply(listItem, Styles.ROW_8);
						break;
					case 9:
						ItemStyler.apply(listItem, Styles.ROW_9);
						break;
					}
					append(listItem);
				}
				setSelectCommand(MscoMidlet.selectCommand);
			}
			addCommand(MscoMidlet.backCommand);
	
			state = 8;
	}
	
	/**
	 * Valid only while the coupon screen of state 8 is built, and throws IllegalStateException
	 * otherwise. It calls getCoupons again, so that call must return the coupons in the order they
	 * were listed. For example, selected row 2 gives coupon 0 and row 5 gives coupon 3.
	 */
	public Coupon getSelectedCoupon() {
		if (state != 8) {
			throw new IllegalStateException(
					"[MscoListForm][getSelectedVpon()] called while the state is not STATE_VPON_LIST");
		}
		// the first two rows show the brand's name and description
		return (Coupon) midlet.getCoupons(midlet.getSelectedBrand()).elementAt(getSelectedIndex() - 2);
	}

	/**
	 * Lists the children of region that the user data's region tree yields through RegionFilter.
	 * When there is no tree, or the filter gives null, it shows an error row with only the back
	 * command and sets state 9 before returning early.
	 */
	public void showRegions(boolean force) {
		if (!force && state == 9)
			return;

		state = -1;
		clearItems();
		clearCommands();

		ChoiceEntry listItem;
		Region entry;
		

		setStyledTitle("選擇地區", Styles.TITLE);
		

		if (region == null) {
			region = new Region();
			region.setCode("886001000000000000000000");
		}
		
		if (midlet.getUserData().getRegionTree()!=null)
			regionList = midlet.getUserData().getRegionTree().filter(
					new RegionFilter(), region.getCode());
		else
			regionList = null;
			
		if (regionList == null) {
			append(
					new ChoiceEntry(
							"目前本分類區域清單為空白,此狀況可能是伺服器系統有問題,請聯絡本公司客服部門處理,謝謝。",
							null, 3,
							Styles.TEXT));
			addCommand(MscoMidlet.backCommand);
			state = 9;
			return;
		}
		int i = 0;
		// regionList is an enumerator, walked once here; i counts the rows only to pick their
		// style.
		while (regionList.hasMoreElements()) {
			entry = (Region) regionList.nextElement();
			listItem = new ChoiceEntry(entry.getName(), null,
					3);
			
			switch(i%10){
			case 0:
				ItemStyler.apply(listItem, Styles.ROW_0);
				break;
			case 1:
				ItemStyler.apply(listItem, Styles.ROW_1);
				break;
			case 2:
				ItemStyler.apply(listItem, Styles.ROW_2);
				break;
			case 3:
				ItemStyler.apply(listItem, Styles.ROW_3);
				break;
			case 4:
				ItemStyler.apply(listItem, Styles.ROW_4);
				break;
			case 5:
				ItemStyler.apply(listItem, Styles.ROW_5);
				break;
			case 6:
				ItemStyler.apply(listItem, Styles.ROW_6);
				break;
			case 7:
				ItemStyler.apply(listItem, Styles.ROW_7);
				break;
			case 8:
				ItemStyler.apply(listItem, Styles.ROW_8);
				break;
			case 9:
				ItemStyler.apply(listItem, Styles.ROW_9);
				break;
			}
			append(listItem);
			i++;
		}
		

		// Rows are chosen with selectRegionCommand, so selecting a region goes through a different
		// handler from the plain select command.
		setSelectCommand(MscoMidlet.selectRegionCommand);
		addCommand(MscoMidlet.backCommand);

		state = 9;
	
	}

	/**
	 * A new parent region is used on the next showRegions, which rebuilds only when force is set
	 * or the current state is not 9.
	 */
	public void setRegion(Region region) {
		this.region = region;
	}
	
	/**
	 * Records only the idle state; unlike the show methods, it leaves the current items and
	 * commands as they are.
	 */
	public void enterIdleState(boolean force) {
		if (!force && state == 10) {
			return;
		}
		
		state = 10;
	}
	
	/**
	 * Returns the region at the selected row index of regionList. This needs an earlier
	 * showRegions that found a region tree, because regionList is null otherwise.
	 */
	public Region getSelectedRegion() {
	return (Region) regionList.elementAt(getSelectedIndex());
	}
	
	/**
	 * Bank promotions menu: the first row is the logo image with no text, so the five choices sit
	 * at rows 1 to 5. It takes no force flag.
	 */
	public void showFlagPromotions() {
		if (state == 50)
			return;
		state = -1;
		clearItems();
		clearCommands();
		setStyledTitle("花旗折扣隨行", Styles.TITLE);
		
		appendItem(null, ImageLoader.load("/citiLogo.png"), Styles.TEXT);
			
		appendItem("選擇優惠類別", null, Styles.ROW_0);
		appendItem("申請花旗信用卡", null, Styles.ROW_1);
		appendItem("花旗分行資訊", null, Styles.ROW_2);
		appendItem("紅利折現", null, Styles.ROW_3);
		appendItem("變更區域設定", null, Styles.ROW_4);
		setSelectCommand(MscoMidlet.selectCommand);
		addCommand(MscoMidlet.backCommand);
	
		state = 50;
	}
	
	/**
	 * Bank category menu, styled with CITI_TITLE: the logo row comes first, so the six categories
	 * sit at rows 1 to 6.
	 */
	public void showFlagCategories() {
		if (state == 51)
			return;
		state = -1;
		clearItems();
		clearCommands();
		setStyledTitle("花旗優惠類別", Styles.CITI_TITLE);
		
		appendItem(null, ImageLoader.load("/citiLogo.png"), Styles.TEXT);
			
		appendItem("中式料理", null, Styles.ROW_0);
		appendItem("日式料理", null, Styles.ROW_1);
		appendItem("西式料理", null, Styles.ROW_2);
		appendItem("其他料理", null, Styles.ROW_3);
		appendItem("台灣優力加油站", null, Styles.ROW_4);
		appendItem("更多優惠資訊", null, Styles.ROW_5);
		setSelectCommand(MscoMidlet.selectCommand);
		addCommand(MscoMidlet.backCommand);
	
		state = 51;
	}
	
	/**
	 * Reads the region and branches from the brand data, unlike showPhoneList, which asks the
	 * midlet for the current selection's branches. The region name is appended to the title with
	 * no separator. A null list shows a message; otherwise the rows are sorted, joined as
	 * name,phone,address, and chosen with selectBranchCommand.
	 */
	public void showFlagBranches(boolean force) {
		if (!force && state == 52)
			return;

		state = -1;
		clearItems();
		clearCommands();

		CommandList branchList;
		ChoiceEntry listItem;
		Branch branch;
		StringBuffer buf;

		Region region = midlet.getBrandData().getRegion();
		branchList = midlet.getBrandData()
				.getBranches();
		setStyledTitle("花旗分行資訊" + (region != null ? region.getName() : ""),Styles.BRANCH_TITLE);

		if (branchList == null) {
			append(new ChoiceEntry("目前無分行資訊,不便之處請見諒", null,
					3, Styles.TEXT));
			setSelectCommand(null);
		} else {
			branchList.sort(new SortOrder(true), new ItemComparator());
			for (int i = 0; i < branchList.size(); i++) {
				branch = (Branch) branchList.elementAt(i);
				buf = new StringBuffer(branch.getName());
				buf.append(",").append(branch.getPhone()).append(",").append(
						branch.getAddress());
				listItem = new ChoiceEntry(buf.toString(), null,
						3, Styles.BRANCH_ROW);
				append(listItem);
			}
			setSelectCommand(MscoMidlet.selectBranchCommand);
		}
		addCommand(MscoMidlet.backCommand);

		state = 52;
	}
	
	/**
	 * Same brand listing as showBrands, but titled with the user's bank-partner region and with no
	 * brand images, mark badges or add-favorite command. Every row uses the three-row colour
	 * cycle; for example, row 10 gets (10%30)/3=3 and BRAND_ROW_3.
	 */
	public void showBrandsByRegion(boolean force) {
		if (!force && state == 53)
			return;

		state = -1;
		clearItems();
		clearCommands();

		CommandList brandList;
		ChoiceEntry listItem;
		Brand brand;
		// This local shadows the citiRegion field, which stays unchanged here.
		Region citiRegion = midlet.getUserData().getCitiRegion();
		
		brandList = midlet.getBrandData().getBrands();
		
		this.setTitle("品牌一覽" + " - " + (citiRegion != null ? citiRegion.getName() : ""));
		
		if (brandList == null) {
			append(new ChoiceEntry("目前本區域無合作品牌,請更換區域,不便之處請見諒", null,
					3, Styles.TEXT));
			setSelectCommand(null);
		} else {
			brandList.sort(new SortOrder(true), new ItemComparator());
			for (int i = 0; i < brandList.size(); i++) {
				brand = (Brand) brandList.elementAt(i);
				listItem = new ChoiceEntry(brand.getName(), null,
						3);
				
				switch ((i%30)/3) {
					case 0:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_0);
						break;
					case 1:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_1);
						break;
					case 2:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_2);
						break;
					case 3:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_3);
						break;
					case 4:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_4);
						break;
					case 5:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_5);
						break;
					case 6:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_6);
						break;
					case 7:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_7);
						break;
					case 8:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_8);
						break;
					case 9:
						ItemStyler.apply(listItem, Styles.BRAND_ROW_9);
						break;
				}
				append(listItem);
			}
			setSelectCommand(MscoMidlet.selectCommand);
		}

		addCommand(MscoMidlet.backCommand);
		addCommand(MscoMidlet.changeRegionCommand);
		addCommand(MscoMidlet.mainMenuCommand);	
		state = 53;
	}
	
	/**
	 * Bank-partner counterpart of showRegions. It uses citiRegion and the user data's citi region
	 * tree, with the same fixed default code and the same error row, and leaves its result in
	 * citiRegionList for getSelectedCitiRegion.
	 */
	public void showRegionsForCity(boolean force) {
		if (!force && state == 54)
			return;

		state = -1;
		clearItems();
		clearCommands();

		ChoiceEntry listItem;
		Region entry;
		

		setStyledTitle("選擇地區", Styles.TITLE);
		

		if (citiRegion == null) {
			citiRegion = new Region();
			citiRegion.setCode("886001000000000000000000");
		}
		
		if (midlet.getUserData().getCitiRegionTree() !=null) {
			citiRegionList = midlet.getUserData().getCitiRegionTree().filter(
					new RegionFilter(), citiRegion.getCode());
		}
		else
			citiRegionList = null;
			
		if (citiRegionList == null) {
			append(
					new ChoiceEntry(
							"目前本分類區域清單為空白,此狀況可能是伺服器系統有問題,請聯絡本公司客服部門處理,謝謝。",
							null, 3,
							Styles.TEXT));
			addCommand(MscoMidlet.backCommand);
			state = 54;
			return;
		}
		int i = 0;
		while (citiRegionList.hasMoreElements()) {
			entry = (Region) citiRegionList.nextElement();
			listItem = new ChoiceEntry(entry.getName(), null,
					3);
			
			switch(i%10){
			case 0:
				ItemStyler.apply(listItem, Styles.ROW_0);
				break;
			case 1:
				ItemStyler.apply(listItem, Styles.ROW_1);
				break;
			case 2:
				ItemStyler.apply(listItem, Styles.ROW_2);
				break;
			case 3:
				ItemStyler.apply(listItem, Styles.ROW_3);
				break;
			case 4:
				ItemStyler.apply(listItem, Styles.ROW_4);
				break;
			case 5:
				ItemStyler.apply(listItem, Styles.ROW_5);
				break;
			case 6:
				ItemStyler.apply(listItem, Styles.ROW_6);
				break;
			case 7:
				ItemStyler.apply(listItem, Styles.ROW_7);
				break;
			case 8:
				ItemStyler.apply(listItem, Styles.ROW_8);
				break;
			case 9:
				ItemStyler.apply(listItem, Styles.ROW_9);
				break;
			}
			append(listItem);
			i++;
		}
		
		setSelectCommand(MscoMidlet.selectRegionCommand);
		addCommand(MscoMidlet.backCommand);

		state = 54;
	}
	
	/**
	 * Used as the parent on the next showRegionsForCity, which rebuilds only when force is set or
	 * the state is not 54.
	 */
	public void setCitiRegion(Region Region) {
		this.citiRegion = Region;
	}

	/**
	 * Needs an earlier showRegionsForCity that found a citi region tree; otherwise citiRegionList
	 * is null.
	 */
	public Region getSelectedCitiRegion() {
		return (Region) citiRegionList.elementAt(getSelectedIndex());
	}

	/**
	 * Like showBrandCoupons but without the name and description header rows, so coupon i is row
	 * i.
	 */
	public void showCitiCoupons(boolean force) {
		if (!force && state == 55)
			return;
	
			state = -1;
			clearItems();
			clearCommands();
		
			Brand brand;
			ChoiceEntry listItem;
			CommandList couponList;
			Coupon coupon;
				
			brand = midlet.getSelectedBrand();
			couponList = midlet.getCoupons(brand);
					
			setStyledTitle(brand != null ? brand.getName() : "", Styles.TITLE);
		
			if (brand == null || couponList == null || couponList.size() == 0) {
				appendItem("本品牌所提供之折價券已用罄,請您選擇其他品牌", null, Styles.TEXT);
				setSelectCommand(null);
			} else {
				for (int i = 0; i < couponList.size(); i++) {
					coupon = (Coupon) couponList.elementAt(i);
					listItem = new ChoiceEntry(coupon.getTitle(), null,
							3);
					
					switch(i%10){
					case 0:
						ItemStyler.apply(listItem, Styles.ROW_0);
						break;
					case 1:
						ItemStyler.apply(listItem, Styles.ROW_1);
						break;
					case 2:
						ItemStyler.apply(listItem, Styles.ROW_2);
						break;
					case 3:
						ItemStyler.apply(listItem, Styles.ROW_3);
						break;
					case 4:
						ItemStyler.apply(listItem, Styles.ROW_4);
						break;
					case 5:
						ItemStyler.apply(listItem, Styles.ROW_5);
						break;
					case 6:
						ItemStyler.apply(listItem, Styles.ROW_6);
						break;
					case 7:
						ItemStyler.apply(listItem, Styles.ROW_7);
						break;
					case 8:
						ItemStyler.apply(listItem, Styles.ROW_8);
						break;
					case 9:
						ItemStyler.apply(listItem, Styles.ROW_9);
						break;
					}
					append(listItem);
				}
				setSelectCommand(MscoMidlet.selectCommand);
			}
			addCommand(MscoMidlet.backCommand);
	
			state = 55;
	}	
	
	/**
	 * Valid only in state 55. Because showCitiCoupons adds no header rows, the selected index is
	 * used directly: row 0 is coupon 0.
	 */
	public Coupon getCitiSelectedCoupon() {
		if (state != 55) {
			throw new IllegalStateException(
					"[MscoListForm][getModeCitibankVponListSelectedMscoVpon()] called while the state is not STATE_VPON_LIST");
		}
		return (Coupon) midlet.getCoupons(midlet.getSelectedBrand()).elementAt(getSelectedIndex());
	}
	
	/**
	 * Same branch listing as showPhoneList, with its own title and state 56; here too the list
	 * from getBranches is sorted with no null check, so it must not be null.
	 */
	public void showBranchInfo(boolean force){
		if (!force && state == 56)
			return;

		state = -1;
		clearItems();
		clearCommands();

		ChoiceEntry listItem;
		Branch branch;
		CommandList branchList;	
		StringBuffer buf;
				
		branchList = midlet.getBranches(midlet.getCurrentSelection(),null);
		setStyledTitle("分店資訊",Styles.PHONE_TITLE);
		branchList.sort(new SortOrder(true), new ItemComparator());
		for (int i = 0; i < branchList.size(); i++) {
			branch = (Branch) branchList.elementAt(i);
			buf = new StringBuffer(branch.getName());
			
			buf.append(",").append(branch.getPhone()).append(",").append(branch.getAddress());
			listItem = new ChoiceEntry(buf.toString(),null,3,Styles.PHONE_ROW);
					
			append(listItem);
		}
			setSelectCommand( MscoMidlet.callCommand);
			addCommand(MscoMidlet.detailCommand);
			addCommand(MscoMidlet.backCommand);

		state = 56;
	}
		
}
