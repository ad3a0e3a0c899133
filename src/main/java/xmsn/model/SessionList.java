/*
 * Keeps sessions in insertion order without duplicates, looks them up by type or by key, and picks
 * the next upload to send.
 */
package xmsn.model;

import java.util.Vector;

import app.messaging.ChatView;

public final class SessionList {
   private Vector sessions = new Vector(5, 5);

   protected final Vector getSessions() {
      return this.sessions;
   }

   protected final Session findByType(int type) {
      for(int i = 0; i < this.sessions.size(); ++i) {
         Session session;
         if ((session = (Session)this.sessions.elementAt(i)).getType() == type) {
            return session;
         }
      }

      return null;
   }

   /**
    * Compares each session's key with owner by identity; because a null owner returns at once,
    * sessions without a key never match.
    */
   protected final Session findByOwner(ChatView owner) {
      if (owner == null) {
         return null;
      } else {
         for(int i = 0; i < this.sessions.size(); ++i) {
            Session session;
            if ((session = (Session)this.sessions.elementAt(i)).getKey() == owner) {
               return session;
            }
         }

         return null;
      }
   }

   protected final void addSession(Session session) {
      if (this.sessions.indexOf(session) == -1) {
         this.sessions.addElement(session);
      }

   }

   protected final void removeSession(Session session) {
      this.sessions.removeElement(session);
   }

   /**
    * Scans in order and returns an upload for the first session whose key is not ready and has
    * content, using SessionManager.codePage as the offset. That result may itself be null, which
    * also ends the scan. Ready keys have getContent called and the result discarded. Returns null
    * when nothing is pending.
    */
   protected final RequestBuilder buildNextRequest() {
      for(int i = 0; i < this.sessions.size(); ++i) {
         Session session;
         Buddy buddy;
         if ((buddy = (session = (Session)this.sessions.elementAt(i)).getKey()) != null && !buddy.isReady()) {
            String content;
            if ((content = buddy.getContent()) != null) {
               return RequestBuilder.createUpload(session, SessionManager.codePage, content);
            }
         } else if (buddy != null && buddy.isReady()) {
            buddy.getContent();
         }
      }

      return null;
   }
}
