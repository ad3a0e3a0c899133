package msn;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemList extends Widget
{
   public static int padding = 5;
   public static int indent  = 4;
   private static int scrollStep = 16; // 16 pixels to scroll
   
   private boolean dirty;
   private Vector items;
   private int height;
   private int width;
   private int scrollOffset;
   private ScrollBar scrollIndicator;
   private ScreenBinder listener;
   
   // Total height of the list content, set from outside; the scrolling
   // indicator is only shown when it exceeds the visible height
   private int contentHeight;
   private int lastScrollPos;
   
   //ItemList needs to track the item that is currently selected
   //by the user, along with knowing its location in the items list.
   int selectedIndex;

   public ItemList(int x, int y, int width, int height)
   {
      //initialize all thet data members
      scrollOffset = 0;
      contentHeight = 0;
      dirty = true;
      lastScrollPos = 0;
      
      contentX = x;
      contentY = y;
      this.width = width;
      this.height = height;
      items = new Vector(3);
      selectedIndex = 0;

      active = true;
   }

   /**
    * Items must be MessageItem instances even though any Widget is accepted, because handleKey and
    * paint cast every element to MessageItem.
    */
   public final void addItem(Widget item)
   {
      items.addElement(item);
   }
   
   /**
    * Needs at least one item, since Vector.lastElement throws NoSuchElementException on an empty
    * list.
    */
   public final int getContentHeight()
   {
      // Note that the contentHeight is -not- just the contentY value
      // of the last (largest) element - it's the distance from the top
      // of the list to the bottom of the last element
      return (((Widget)items.lastElement()).contentY - contentY + ((Widget)items.lastElement()).measure());
   }

   /**
    * Clears the old Vector before replacing it, so anyone still holding it from getItems or
    * setItems sees it emptied too. Setting dirty lets paint create a new scroll indicator.
    */
   public final void layout()
   {
      items.removeAllElements();
      items = new Vector(3); // reinitialize when the contents are cleared
      scrollIndicator = null;
      scrollOffset = 0;
      selectedIndex = 0;
      dirty = true;
   }
   
   public final Widget getSelectedItem()
   {
      Widget selItem = null;
      
      if ((selectedIndex >= 0) && (selectedIndex < items.size()))
       selItem = (Widget)items.elementAt(selectedIndex);
      
      return selItem;
   }

   public final int measure()
   {
      return height;
   }
   
   public final int getWidth()
   {
       return width;
   }
                      
   /**
    * Returns the live Vector, not a copy, so changes by the caller change this list.
    */
   public final Vector getItems()
   {
       return items;
   }

   protected final void handleKey(int keyCode)
   {
      if (items.size() > 0) // only if the  items list is not empty
      {
         // Set the primary handler of this widget to take the key
         // code and add some UI navigation functionality for up/down
         // arrow keys (-2 is down, -1 is up).
         int key = keyCode;
         int foo = selectedIndex;
         // Down moves the selection only when there is a next item and the current one passes its
         // overlapsRange check against the list's top and height.
         if (-2 == key)
         {
            if (selectedIndex + 1 < items.size())
            {
               foo = selectedIndex;
               if (((MessageItem)items.elementAt(selectedIndex)).overlapsRange(contentY, height)) foo++;
            }
         }
         else if ((-1 == key) && (selectedIndex > 0))
         {
            // move up if the previous item lies within the current
            // display window, or if it fits below the top of the list
            // plus some padding
            foo = selectedIndex;
            MessageItem msg = (MessageItem)items.elementAt(selectedIndex - 1);
            if (
                  msg.containsRect(
                     contentX, contentY, width, height)
                  ||
                  msg.fitsBelow(
                     contentY, padding + 2)
               )
               foo = (foo - 1);
            else
               foo = selectedIndex;
         }
         selectedIndex = foo;
         
         // Scrolling is applied after the selection change, whether or not the selection moved.
         // For example, with contentY 0, height 100 and the last item at 90 measuring 20, 90 + 20
         // + 5 = 115 > 100, so every item moves up to make the last one start at 74, and
         // scrollOffset becomes 16.
         if (-2 == key)
         {
            // logic for handling scrolling - if the last item in the
            // ItemList ends below the bottom of the current view
            // window, every item is shifted up by scrollStep and the
            // scroll offset grows accordingly
            MessageItem last = null;
            
            last = (MessageItem)items.lastElement();
            if ((last.contentY + last.measure() + padding) >
                  (contentY + height))
            {
               for (int i = 0; i < items.size(); i++)
               {
                  // shift the content Y value up by scrollStep
                  MessageItem curItem = (MessageItem)items.elementAt(i);
                  curItem.setBounds(
                     curItem.contentX,
                     curItem.contentY - scrollStep,
                     curItem.getWidth(),
                     curItem.measure());
               }
               scrollOffset += scrollStep;
            }
         }
         else if (-1 == key)
         {
            MessageItem first = null;
            
            first = (MessageItem)items.firstElement();
            // Scrolling up stops once the first item is no longer above the list's top, which
            // keeps scrollOffset from going below zero through this path.
            if (first.contentY < contentY) // first item above the top of the list
            {
               for (int i = 0; i < items.size(); i++)
               {
                  MessageItem curItem = (MessageItem)items.elementAt(i);
                  curItem.setBounds(
                     curItem.contentX,
                     curItem.contentY + scrollStep,
                     curItem.getWidth(),
                     curItem.measure());
               }
               scrollOffset -= scrollStep;
            }
         }
         
         // Clearing every flag first leaves exactly one item selected.
         for (int i = 0; i < items.size(); i++)
         {
            MessageItem item = (MessageItem)items.elementAt(i);
            item.setSelected(false);
         }
         MessageItem item = (MessageItem)items.elementAt(selectedIndex);
         item.setSelected(true);
      }
      
      // Now pass any other key on to the selected item.
          if (
              -2 == keyCode
           || -1 == keyCode
           || -3 == keyCode
           || -4 == keyCode
           )
          {
             // do nothing for the move keys - these are handled by the
             // shared code above
          }
          else if (
                   48 <= keyCode && 57 >= keyCode
                   && owner.navigator.getValue() == 56
                  )
          {
             // a digit key jumps to the matching canned message
             // ('1' is the first, '0' the tenth)
             selectedIndex = (keyCode - 48) - 1;
             // Key '1' gives index 0 and '9' gives 8; '0' gives -1, which is mapped to 9.
             if (-1 == selectedIndex) selectedIndex = 9;
             owner.navigator.setItemValue(23, 0);
             // Returns before the selection flags are updated, so the flags catch up at the next
             // paint or move key.
             return;
          }
          else
          {
             MessageItem selItem = (MessageItem)getSelectedItem();
             if (null == selItem)
             {
                return;
             }
             
             ((Widget)items.elementAt(selectedIndex)).handleKey(keyCode);
          }
   }

   public final void paint(Graphics graphics)
   {
      saveState(graphics);
      // Clipping keeps items that have been shifted above or below the list from drawing outside
      // it.
      graphics.setClip(contentX, contentY, width+1, height);
      
      // Width value is incremented by 1 to allow for one pixel to
      // accommodate the list scrolling indicator
      MessageItem item = null;
      for (int i = 0; i < items.size(); i++)
      {
         item = (MessageItem)items.elementAt(i);
         
         // Check to see if the content is larger than the specified
         // height - if so, instantiate the scrolling indicator
         if(dirty && contentHeight > height)
         {
            // Created only once per layout: dirty stays false until layout() resets it.
            scrollIndicator = new ScrollBar();
            dirty = false;
         }
         
         if (selectedIndex == i)
         {
            item.setSelected(true);
         }
         
         item.paint(graphics);
      }
      // State is restored before the scroll bar is drawn, so the bar is not limited by the list's
      // clip.
      restoreState(graphics);
      if(null != scrollIndicator) // if there is content above the actual height
      {
         // draw the scrolling indicator
      	int editorHeight = height;
      
         int grabberMinHeight      = 14;
         int margin                = 12;
         int grabberStyleHeight    = grabberMinHeight;
         //dimensions is the mount of space in the list over which the
         //grabber can move
         int dimensions	           = (scrollIndicator.getHeight() - 2*margin - grabberMinHeight);
         
         //amount of content that does not fit into the visible area
         int diff = (contentHeight) - (height);
         int c = 0;
         int r = 0;
         
         // With dimensions 62 and diff 40, the grabber is 14 + 22 = 36 high and moves one pixel
         // per scrolled pixel. With diff 150, c = 2 and r = 26, so the grabber moves half as fast.
         if (diff < dimensions)
         {
            //the grabber height will be maximum
            grabberStyleHeight = grabberMinHeight + (dimensions - diff);
            c = 1;
            r = 0;
         }
         else
         {
            //the grabber height will be minimum
            grabberStyleHeight = grabberMinHeight;
            c = diff / dimensions;
            r = diff % dimensions;
         }
         
         //Now we update the notion of where the grabber is within the 
         //editor midst the two poles
         int grabberOffset = 0;
         if ((0 != scrollOffset) && (0 != c))
         {
            grabberOffset = (int)(scrollOffset / c);
         }
         else
         {
            grabberOffset = 0;
         }
         
         //the grabber still fits before the remainder area
         if (grabberOffset < dimensions - r)
         {
            lastScrollPos = grabberOffset;
         }
         //the grabber reached the remainder area, but more content
         //than the remainder is still left below
         else if (grabberOffset >= dimensions - r && (diff - scrollOffset > r))
         {
            grabberOffset = lastScrollPos;
         }
         else if (grabberOffset > dimensions - r && ((diff - scrollOffset) <= r))
         {
            // Pins the grabber to the remaining content. With diff 150 and scrollOffset 128, 128 /
            // 2 = 64 is past 62 - 26 = 36 and only 22 is left below, so the grabber is drawn at 62
            // - 22 = 40.
            grabberOffset = dimensions - (diff - scrollOffset);
         }
         
         int paintY = contentY + margin+grabberOffset + grabberStyleHeight;
         int endY   = contentY + editorHeight - margin;
         // Keeps the grabber's lower end from passing the bottom margin.
         if(paintY > endY)
         {
            paintY = endY;
         }
         scrollIndicator.draw(graphics, contentX+width+1, contentY, editorHeight, paintY, grabberStyleHeight);
      }
   }
   
   public final void notifyListener()
   {
      if (null != listener)
         listener.attach(this);
   }
   
   public final void setListener(ScreenBinder listener)
   {
      this.listener = listener;
   }
   
   public final void setContentHeight(int height) { contentHeight = height; }

   public final void setItems(Vector items)
   {
      // A null or empty Vector is ignored and the current items are kept.
      if ((items == null) || (items.size() == 0)) return;
      
      this.items = items;
   }
}
