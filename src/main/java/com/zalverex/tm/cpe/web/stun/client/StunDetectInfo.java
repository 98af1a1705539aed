package com.zalverex.tm.cpe.web.stun.client;

/**
 * What STUN detection found: the local endpoint the binding request went out from, the public
 * endpoint the STUN server saw, whether they differ (behind NAT) and whether detection failed.
 */
public class StunDetectInfo {

    /**
     * The source host and port are filled in by the caller before detection starts.
     */
    private String sourceHost;

    private int sourcePort;

    private String publicHost;

    /**
     * 0 until a response arrives, since an int field defaults to 0.
     */
    private int publicPort;

    private boolean behindNat;

    /**
     * True after a fault; each successful response sets it back to false.
     */
    private boolean error;

    public String getSourceHost() {
        return sourceHost;
    }

    public void setSourceHost(String sourceHost) {
        this.sourceHost = sourceHost;
    }

    public int getSourcePort() {
        return sourcePort;
    }

    public void setSourcePort(int sourcePort) {
        this.sourcePort = sourcePort;
    }

    public String getPublicHost() {
        return publicHost;
    }

    public void setPublicHost(String publicHost) {
        this.publicHost = publicHost;
    }

    public int getPublicPort() {
        return publicPort;
    }

    public void setPublicPort(int publicPort) {
        this.publicPort = publicPort;
    }

    public void setBehindNat(boolean behindNat) {
        this.behindNat = behindNat;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
