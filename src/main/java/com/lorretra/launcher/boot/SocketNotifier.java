/*
 * Delivers a one-shot string to a local process over loopback TCP; sendMessageAsync starts a new
 * thread per call.
 */
package com.lorretra.launcher.boot;

import java.io.DataOutputStream;
import java.net.Socket;

public class SocketNotifier {

  // Sends the message to the local service listening on port 21505.
  public static void sendMessage(String sendStr) {
    try (Socket skt = new Socket("127.0.0.1", 21505)) {
      DataOutputStream dos = new DataOutputStream(skt.getOutputStream());
      // Bytes use the platform default charset; closing the socket at the end of the try ends the
      // message.
      dos.write(sendStr.getBytes());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void sendMessageAsync(final String message) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        SocketNotifier.sendMessage(message);
      }
    }).start();
  }
}
