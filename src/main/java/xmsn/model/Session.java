/*
 * Holds a session's numeric type, an optional Buddy key and a list of contacts that is kept free
 * of duplicates.
 */
package xmsn.model;

import java.util.Vector;

public final class Session {
   private int type;
   private Vector items;
   private Buddy sessionKey;

   public Session(int type) {
      this.type = type;
      this.items = new Vector(3, 3);
   }

   protected final int count() {
      return this.items.size();
   }

   public final Vector getItems() {
      return this.items;
   }

   public final Buddy getKey() {
      return this.sessionKey;
   }

   protected final int getType() {
      return this.type;
   }

   /**
    * Matches on each contact's getIndex value, not on identity.
    */
   protected final boolean containsItemWithId(int id) {
      for(int i = 0; i < this.items.size(); ++i) {
         Contact item;
         if ((item = (Contact)this.items.elementAt(i)).getIndex() == id) {
            return true;
         }
      }

      return false;
   }

   protected final void addItem(Contact item) {
      if (item == null) {
         return;
      }

      // indexOf compares with equals, so adding an equal contact twice keeps only one entry.
      if (this.items.indexOf(item) == -1) {
         this.items.addElement(item);
      }
   }

   protected final void removeItem(Contact item) {
      this.items.removeElement(item);
   }

   protected final void setKey(Buddy key) {
      this.sessionKey = key;
   }

   public final void setType(int type) {
      this.type = type;
   }
}
