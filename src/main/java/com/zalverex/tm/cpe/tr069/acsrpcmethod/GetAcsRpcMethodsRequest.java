/*
 * Request object that gives only the method name GetAcsRpcMethods to the shared request base.
 */
package com.zalverex.tm.cpe.tr069.acsrpcmethod;

/**
 * @ClassName : GetAcsRpcMethodsRequest.java
 * @Description :该类没有实体接口
 */
public class GetAcsRpcMethodsRequest extends AcsRpcMethodRequest {

    public GetAcsRpcMethodsRequest() {
        super("GetAcsRpcMethods");
    }

    @Override
    public String toSoapXml() {
        return null;
    }

}
