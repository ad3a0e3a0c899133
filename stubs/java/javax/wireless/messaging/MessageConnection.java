/*
 * Stand-in for JSR 120 (Wireless Messaging), which MicroEmulator 2.0.4 lacks: only the members this
 * program calls. Connector.open("sms://...") returns the recording connection in
 * org.microemu.cldc.sms.Connection. Not the real API implementation.
 */
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
