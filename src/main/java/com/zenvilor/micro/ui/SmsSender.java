package com.zenvilor.micro.ui;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.zenvilor.micro.util.TaskResult;

class SmsSender implements Runnable {
    private final String address;
    private final String port;
    private final String body;
    private final MainController controller;

    SmsSender(MainController controller, String address, String port, String body) {
        this.controller = controller;
        this.address = address;
        this.port = port;
        this.body = body;
    }

    public void run() {
        String uri = "sms://" + address + ":" + port;
        MessageConnection conn = null;
        Throwable throwable = null;

        try {
            Thread.sleep(3000);
            conn = (MessageConnection) Connector.open(uri);

            TextMessage textMessage = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            textMessage.setAddress(uri);
            textMessage.setPayloadText(body);
            conn.send(textMessage);
        } catch (Throwable t) {
            System.out.println("Send caught: ");
            t.printStackTrace();
            throwable = t;
        }

        // The connection is closed after the catch, so it is released after a failed send too; a
        // close failure is only printed.
        if (conn != null) {
            try {
                conn.close();
            } catch (IOException ioe) {
                System.out.println("Closing connection caught: ");
                ioe.printStackTrace();
            }
        }

        // Posts result code 3 with the caught Throwable, which is null when the send succeeded.
        MainController.postToSelf(controller, new TaskResult(3, throwable, null, null));
    }
}
