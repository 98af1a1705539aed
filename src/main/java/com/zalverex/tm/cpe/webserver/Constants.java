/*
 * Integer type codes that ServerFactory.build uses to choose between HTTP and UDP servers.
 */
package com.zalverex.tm.cpe.webserver;

public class Constants {

    public static final int KEY_SERVER_TYPE_HTTP = 1;

    public static final int KEY_SERVER_TYPE_UDP = 2;

}
