package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender
implements Runnable {
    private final AppController owner;
    private final String host;
    private final String port;
    private final String text;

    SmsSender(AppController owner, String host, String port, String text) {
        this.owner = owner;
        this.host = host;
        this.port = port;
        this.text = text;
    }

    @Override
    public final void run() {
        // The same address is used to open the connection and as the message destination.
        String address = new StringBuffer().append("sms://").append(this.host).append(":").append(this.port).toString();
        MessageConnection connection = null;
        Throwable error = null;
        try {
            Thread.sleep(3000L);
            connection = (MessageConnection)Connector.open(address);
            TextMessage message = (TextMessage)connection.newMessage("text");
            message.setAddress(address);
            message.setPayloadText(this.text);
            connection.send(message);
        }
        catch (Throwable e) {
            System.out.println("Send caught: ");
            e.printStackTrace();
            error = e;
        }
        // Close is attempted after a failed send too. A close failure is only logged and does not
        // replace the reported error.
        if (connection != null) {
            try {
                connection.close();
            }
            catch (IOException e) {
                System.out.println("Closing connection caught: ");
                e.printStackTrace();
            }
        }
        // Posted after success and after a caught failure; error stays null only when no throwable
        // was caught.
        AppController.postEvent(this.owner, new Event2(3, error, null, null));
    }
}
