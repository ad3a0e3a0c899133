package com.zenvilor.micro.service;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.zenvilor.micro.util.QueuedCall;

public class NetworkQueue implements Runnable {
    private static NetworkQueue instance;
    private ProgressListener listener;
    private QueuedCall queue;
    private final Object lock = new Object();
    private volatile Thread thread;
    private volatile boolean running;

    public static NetworkQueue getInstance(ProgressListener listener) {
        if (instance == null) {
            instance = new NetworkQueue(listener);
        }
        return instance;
    }

    private NetworkQueue(ProgressListener listener) {
        this.listener = listener;
        running = false;
    }

    public void release() {
        queue = null;
        instance = null;
    }

    public void enqueue(QueuedCall call) {
        synchronized (lock) {
            if (queue == null) {
                queue = call;
            } else {
                QueuedCall c = queue;
                while (c.next != null) {
                    c = c.next;
                }
                c.next = call;
            }
            lock.notifyAll();
        }
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        running = false;
        thread = null;
    }

    public void run() {

        while (running && thread == Thread.currentThread()) {
            /* pick the next call to process */
            QueuedCall call = null;
            synchronized (lock) {
                if (queue == null) {
                    try {
                        lock.wait(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                call = queue;
                if (call != null) {
                    queue = queue.next;
                }
            }

            /* type 0 posts to a url, type 1 invokes a service method */
            if (call != null) {
                switch (call.type) {
                case 0:
                    byte[] response = null;
                    Exception callException = null;
                    try {
                        response = post((String) call.payload);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callException = e;
                    }
                    try {
                        ((PostCallback) call.callback)
                                .onResponse(response, call.context, callException);
                    } catch (Exception e) {
                        System.out
                                .println("Uncaught exception in NetowrkQueue");
                        e.printStackTrace();
                    }
                    break;

                case 1:
                    Utils i = (Utils) call.payload;
                    if (listener != null) {
                        try {
                            listener.started(call.context,
                                    0, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Object result = null;
                    try {
                        result = i.service.invoke(
                                i.method, i.params);
                    } catch (Exception e) {
                        result = e;
                    }
                    if (listener != null) {
                        try {
                            listener.finished(call.context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (call.callback instanceof ResultCallback) {
                        try {
                            ((ResultCallback) call.callback).onResult(
                                    result, call.context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }
    }

    public byte[] post(String url) {
        byte[] ret = null;

        /* check url */
        {
            String tURL = url.trim();
            url = tURL;
        }

        /* send request */
        HttpConnection conn = null;
        InputStream is = null;
        if (listener != null) {
            listener.started(null, 0,
                    0);
        }
        try {
            conn = (HttpConnection) Connector.open(url,
                    Connector.READ_WRITE);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("Content-Disposition",
                    "form-data");

            conn.setRequestProperty("Content-Type", "application/octet-stream");

            int code;
            if ((code = conn.getResponseCode()) != HttpConnection.HTTP_OK) {
                System.out.println("Server Responded with error: " + code);
                return null;
            }
            is = conn.openInputStream();
            
            /* read response */
            ret = new byte[500];
            byte b[] = new byte[1];
            int offset = 0;
            while (is.read(b, 0, 1) != -1) {
                ret[offset] = (byte) (b[0] & 0xff);
                offset++;
                if (offset == ret.length) {
                    byte[] ret2 = new byte[ret.length + 500];
                    System.arraycopy(ret, 0, ret2, 0, offset);
                    ret = ret2;
                }
            }

            if (offset < ret.length) {
                byte[] ret2 = new byte[offset];
                System.arraycopy(ret, 0, ret2, 0, offset);
                ret = ret2;
            }

            System.gc();

            return ret;
        } catch (IOException e) {
            throw sneakyThrow(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ioe) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ioe) {
                }
            }
            if (listener != null) {
                listener.finished(null);
            }
        }
    }

    /* rethrows a checked exception without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
