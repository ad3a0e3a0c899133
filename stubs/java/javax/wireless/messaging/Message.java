/*
 * Stand-in for JSR 120 (Wireless Messaging), which MicroEmulator 2.0.4 lacks: only the members this
 * program calls. Connector.open("sms://...") returns the recording connection in
 * org.microemu.cldc.sms.Connection. Not the real API implementation.
 */
package javax.wireless.messaging;

public interface Message {
    String getAddress();

    void setAddress(String address);
}
