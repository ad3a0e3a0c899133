/*
 * Stand-in for the "sms" protocol of JSR 120, which MicroEmulator 2.0.4 lacks. MicroEmulator's
 * Connector loads org.microemu.cldc.<protocol>.Connection for a URL; this one opens a message
 * connection that sends nothing and records each text message it is given in SENT.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Connection implements org.microemu.cldc.ClosedConnection, MessageConnection {
    /** Every message sent through any connection, oldest first. */
    public static final Vector SENT = new Vector();

    private String url;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.url = name;
        return connection;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("Only text messages: " + type);
        }
        TextMessage message = new RecordedMessage();
        message.setAddress(url);
        return message;
    }

    public void send(Message message) throws IOException {
        if (url == null) {
            throw new IOException("Connection is closed");
        }
        SENT.addElement(message);
    }

    public void close() {
        url = null;
    }

    static final class RecordedMessage implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
