/*
 * Callback that receives a raw string response to parse.
 */
package com.ixvevo.driver.interfaces;

public interface SocketDataParser {

    void parseResponse(String s);
}
