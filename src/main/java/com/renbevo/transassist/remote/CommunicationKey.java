/*
 * String constants for remote replies: echo and error prefixes, an ok token, and EOF built from
 * four bytes.
 */
package com.renbevo.transassist.remote;

public class CommunicationKey {

    public static final String RESPONSE_ECHO = "echo:";
    public static final String RESPONSE_OK = "ok";
    public static final String RESPONSE_ERROR = "error:";
    public static final String EOF = new String(new byte[]{0x0A, 0x0B, 0x0C, 0x0D});


}
