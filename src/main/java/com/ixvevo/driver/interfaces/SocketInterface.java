/*
 * Callback that AppWebSocketClient calls on the main thread with each socket string.
 */
package com.ixvevo.driver.interfaces;

public interface SocketInterface {

    void socketresponse(String s);
}
