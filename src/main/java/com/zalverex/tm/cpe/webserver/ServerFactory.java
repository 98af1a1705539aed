/*
 * Maps a type code from Constants to a new server bound to the given context.
 */
package com.zalverex.tm.cpe.webserver;

import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.web.http.server.HttpServerImpl;
import com.zalverex.tm.cpe.web.udp.server.UdpServerImpl;

public class ServerFactory {

    /**
     * 工厂方法 ,根据不同的条件来创建不同的对象,外界只需传递参数，而不需要关心其创建的细节
     * 
     * @param serverType
     *            服务器类型
     * @param context
     *            上下文
     * @return 创建的服务实例, 类型未知时为null
     */
    public static Server<CpeContext> build(int serverType, CpeContext context) {
        // For example, build(1, ctx) returns an HttpServerImpl and build(2, ctx) returns a
        // UdpServerImpl. Any other code returns null, so a caller that uses the result without
        // checking fails with NullPointerException.
        if (serverType == Constants.KEY_SERVER_TYPE_HTTP) {
            return buildHttpServer(context);
        } else if (serverType == Constants.KEY_SERVER_TYPE_UDP) {
            return buildUdpServer(context);
        } else {
            return null;
        }
    }

    private static UdpServerImpl<CpeContext> buildUdpServer(CpeContext context) {
        return new UdpServerImpl<CpeContext>(context);
    }

    private static Server<CpeContext> buildHttpServer(CpeContext context) {
        return new HttpServerImpl<CpeContext>(context);
    }
}
