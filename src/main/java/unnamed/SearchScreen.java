/*
 * Dictionary search screen made of a query field, a headword list and a page selector, the last
 * two hidden at first. The search command and the page controls send listHeadwords requests for
 * one page of five headwords. onResult parses the page count and the words from each reply, and
 * choosing a headword sends a lookup whose reply fills the definition view. Each reply, with any
 * parse errors, then goes to ResultHandler through ScreenCanvas.invokeLater, and the static
 * accessors give that code the screen's parts. Text on the clipboard can be pasted into the query.
 */
package unnamed;

import com.zenvilor.micro.service.ResultCallback;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class SearchScreen
	extends ItemContainer
	implements CommandListener2, 
		ResultCallback
{
	private AppController appState = AppController.getInstance();
	
	private Command searchCommand;
	private SmileyTextBox queryField;
	private SelectList resultList;
	private DictionaryScreen definitionView;
	private Slot xmlParser;
	private ImageCarousel pageSelector;
	private int currentPage;
	private int pageCount;
	
	public SearchScreen() {
		super("");
		setCommandListener2((CommandListener2)this);
		setDefaultCommand(appState.backCommand);
		
		searchCommand = new Command(appState.getText(105),  Command.SCREEN,0);
		
		// Items are added as query field, result list, page selector, so index 0 is the query
		// field.
		addItem(getQueryField());
		addItem(getResultList());
		
		addItem(getPageSelector());
		selectItem(0);
		
		// The list and the selector stay hidden until a search returns results.
		getResultList().setShown(false);
		getPageSelector().setShown(false);
	}
	
	public final void onActivated() {
		super.onActivated();

		// Commands are rebuilt on every activation: with clipboard text both search and paste are
		// offered, otherwise search becomes the default.
		clearCommands();
		
		if (appState.clipboard!= null && 
			appState.clipboard.length() > 0)
		{
			addCommandItem(searchCommand, (Image) null);
			addCommandItem(appState.addToMenuCommand, (Image) null);
		} else { 
			setDefaultCommand(searchCommand);
		}
	}
	
	private SmileyTextBox getQueryField() {
		if (queryField == null) { 
			queryField = new SmileyTextBox();
			queryField.setConstraints(TextField.ANY);
			// Pasted clipboard text is cut to the same 50-character limit.
			queryField.setMaxSize(50);
			queryField.setEditing(true);

			queryField.setLabelText(appState.getText(140));
			queryField.setDefaultCommand(new Command(
				appState.getText(26), Command.ITEM, 0
			));
			queryField.setCommandListener2((CommandListener2)this);
			
			queryField.getLayout().setMarginC(5,0);
			queryField.getLayout().setMarginB(2,0);
			queryField.getLayout().setMarginA(2,0);
		}
		return queryField;
	}
	
	private SelectList getResultList() { 
		if (resultList == null) { 
			resultList = new SelectList(3);
			resultList.setFitPolicy(2);
			resultList.getLayout().setMarginA(0,0);
			resultList.getLayout().setMarginB(0,0);
			resultList.getLayout().setMarginC(4,0);
			
			resultList.setCommandListener2((CommandListener2)this);
			resultList.setDefaultCommand(new Command(	
				appState.getText(45),
				Command.ITEM, 
				0
			));
		}
		return resultList;
	}
	
	private DictionaryScreen getDefinitionView() {
		if (definitionView == null) {
			definitionView = new DictionaryScreen(); 
			definitionView.setFont2(Font.getFont(ScreenCanvas.toFontFace(
				Font.FACE_SYSTEM), 				
				ScreenCanvas.toFontStyle(
					Font.STYLE_PLAIN),
				ScreenCanvas.toFontSize(
					Font.SIZE_SMALL))
			);
						
			definitionView.getLayout().setMarginC(2,0);
			definitionView.getLayout().setMarginA(2,0);
			
			definitionView.setBackground(0xFFFFFF);
			definitionView.setSize(0, 0x00FF0000);
		}
		return definitionView;
	}
	
	private ImageCarousel getPageSelector() { 
		if (pageSelector == null) { 
			pageSelector = new ImageCarousel(
				new String[] {
					"p","n" 
				}, 
				new Image[] { 
					IconLoader.getIcon(115),
					IconLoader.getIcon(114)
				}
			);
			
			pageSelector.getLayout().setMarginB(2,0);
			pageSelector.setSize(
				pageSelector.getPrefWidth(true), 0xFFFFFF
			);
			
			pageSelector.hideTitle(false);
			pageSelector.setIndex(0x3000);
			
			pageSelector.setMode(1);
			pageSelector.setCommandListener2((CommandListener2)this);
			pageSelector.disable(false);
		}
		return pageSelector;
	}
	
  public final boolean scrollStep(int key, int sx, int sy, Rect bounds) {
		// Key codes 2 and 5 page the results only while the result list has focus; the selector
		// index is set to match, and returning true stops the normal scroll.
		if ((key == 5 || key==2) && 
			this.getSelectedItem() == resultList)
		{
			if (key == 2) { 
				pageSelector.setSelectedIndex(0, true);
				updateScroll();
			} else { 
				pageSelector.setSelectedIndex(1,true);	
				nextPage();	
			}
			
			return true;
		}
		
		return super.scrollStep(key, sx, sy, bounds);
	}
	
	public final void onCommand(Command c, Component sender) { 
		if (c == appState.backCommand) { 
			appState.goBack();
			
		} else if (c == searchCommand) { 
			// A new search always starts at page 0 and empties the list before sending the
			// request.
			currentPage = 0;
			getResultList().deleteAll();
			getResultList().setShown(false);
			getPageSelector().setShown(false);
			
			String query =  getQueryField().getText2();
			display.showAfterDelay(AppController.replaceAll(
				appState.getText(106), "%1", query
			));
			
			appState.getXlexService().listHeadwords(
				query, 		 	
				"en", 
				5, 
				currentPage, 
				this, 
				getResultList()
			);
			
			selectItem(0);
		} else if (sender == resultList) { 
			String selection = resultList.getString(
				resultList.getSelectedIndex()
			);

			// Spaces become underscores, so ice cream is looked up as ice_cream. getDefinitionView
			// creates the view first, and that view is also the tag onResult compares against.
			String word = selection.replace(' ', '_');
			display.showAfterDelay(AppController.replaceAll(
				appState.getText(103), "%1", word
			));
			
			appState.getXlexService().lookup(
				word, "en", "zh-TW", false, false, this, getDefinitionView(), false
			);
		} else if (c == appState.addToMenuCommand) 
		{
			// Pasted text is cut to 50 characters, the clipboard is cleared and search becomes the
			// default again.
			if (appState.clipboard.length() > 50) {
				getQueryField().setText(appState.clipboard.substring(0, 50) );
			} else  {
				getQueryField().setText(appState.clipboard);
			}

			appState.clipboard = null;
			clearCommands();
			setDefaultCommand(searchCommand);

		} else if (sender == pageSelector) { 
			int selection = pageSelector.getSelectedIndex();
			if ( selection == 0) {
				updateScroll();
			} else { 
				this.nextPage();
			}
		}
	}
	/**
	 * Moves back one page; on page 0 nothing is sent.
	 */
	private void updateScroll() { 
		if (currentPage <= 0) {
			return;
		}
		--currentPage;
		reloadPage();
	}
	private void nextPage() { 
		// pageCount comes from the last reply: with 3 pages, nothing is sent from page 2.
		if (currentPage + 1 >= pageCount) {
			return;
		}
		++currentPage;
		reloadPage();
	}
	private void reloadPage() {
		getResultList().deleteAll();
		getResultList().setShown(false);
		getPageSelector().setShown(false);
		String query = getQueryField().getText2();
		
		display.showAfterDelay(appState.getText(139));
		appState.getXlexService().listHeadwords(
			query, "en", 5, currentPage, this, getResultList()
		);
	}
	
	public final void onResult(Object result, Object tag) {
		// Errors from parsing or display are collected here and passed on with the result; an
		// Exception result skips parsing but is still passed on.
		Vector messages = new Vector(0);
		
		if (!(result instanceof Exception)) { 
			if (tag == resultList) { 
				// One parser is made on first use and reused for every later reply.
				Slot xml = (xmlParser != null) ? xmlParser : (xmlParser = new Slot());
				try{
					xml.setInput(new StringCharReader((String)result));
					xml.require(0, null, null);
					xml.nextTag();
					xml.require(2, null, "headwords");
					
					// page and pages are stored; perpage and total are only parsed, but a missing
					// or bad value in any of them throws.
					currentPage = Integer.parseInt(xml.getAttributeValue(null, 		"page"));
					      	 	 pageCount = Integer.parseInt(xml.getAttributeValue(null, 		"pages"));
					           Integer.parseInt(xml.getAttributeValue(null, 		"perpage"));
					           Integer.parseInt(xml.getAttributeValue(null, 		"total"));
					
					boolean eof = false;
					Vector headwords = new Vector(); 
					
					do {
						int stage = xml.next();
						switch (stage) { 
						case 1:
							eof = true;
							break;
						// The text of every element after the root becomes a headword, until the
						// document ends.
						case 2:
							headwords.addElement(xml.nextText());
							break;
						default:
							break;
						}
					}while (!eof);
					
					String[] words = new String[headwords.size()];
					headwords.copyInto(words);				
					getResultList().appendAll(words, new Image[words.length]);
				}catch (Exception e) {
					e.printStackTrace();
					messages.addElement(e);
				}
			}else if (	tag == definitionView ) { 				
				try{
					System.out.println((String)result);
					getDefinitionView().search((String)result);
				}catch (Exception e) {
					e.printStackTrace();
					messages.addElement(e);
				}
			}  
		}
		ScreenCanvas.invokeLater(
			new ResultHandler(
				this, tag, result, messages
			)
		);
	}

	static AppController appOf(SearchScreen screen) {
		return screen.appState;
	}

	static SelectList resultListOf(SearchScreen screen) {
		return screen.resultList;
	}

	static ImageCarousel pageSelectorOf(SearchScreen screen) {
		return screen.pageSelector;
	}

	/**
	 * Null until the first headword is chosen, because the definition view is created only then.
	 */
	static DictionaryScreen definitionViewOf(SearchScreen screen) {
		return screen.definitionView;
	}
}
