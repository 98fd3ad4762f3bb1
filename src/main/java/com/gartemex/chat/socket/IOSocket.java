/*
 * Holds one socket.io client, built eagerly when the class loads, that reconnects automatically
 * starting after 5 seconds; the server URL comes from the socket.url system property, with a
 * built-in default.
 */
package com.gartemex.chat.socket;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

public class IOSocket {
    private static IOSocket ourInstance = new IOSocket();
    private Socket ioSocket;

    private IOSocket() {

        IO.Options options = new IO.Options();
        options.reconnection = true;
        options.reconnectionDelay = 5000;
        options.reconnectionDelayMax = 999999999;
        try {
            // If the URL is malformed, the exception is printed and getIoSocket returns null.
            ioSocket = IO.socket(System.getProperty("socket.url", "http://203.0.113.10:5000"), options);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }


    public static IOSocket getInstance() {
        return ourInstance;
    }

    //Get socket.io connecter

    public Socket getIoSocket() {
        return ioSocket;
    }
}
