package com.valdafen.network.udp.stun;

import java.security.SecureRandom;

/**
 * A STUN transaction id: 16 random bytes in RFC 3489.
 */
public class TransactionID {

    /**
     * Length of a transaction id in the RFC 3489 header.
     */
    public static final int LENGTH = 16;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final byte[] transactionID;

    /**
     * Stays 0 until setExpiredTime is called.
     */
    private long expiredTime;

    /**
     * Stores the array without copying, so callers must pass an array nothing else holds; both
     * factories do.
     */
    private TransactionID(byte[] transactionID) {
        this.transactionID = transactionID;
    }

    /**
     * Creates a new random 16-byte transaction id.
     */
    public static TransactionID createTransactionID() {
        byte[] id = new byte[LENGTH];
        RANDOM.nextBytes(id);
        return new TransactionID(id);
    }

    /**
     * Wraps the given bytes, of any length, as a transaction id. The bytes are copied.
     */
    public static TransactionID createTransactionID(byte[] transactionID) {
        // A null array throws NullPointerException at clone; no length is enforced.
        return new TransactionID(transactionID.clone());
    }

    /**
     * Returns a copy of the id bytes.
     */
    public byte[] getTransactionID() {
        return transactionID.clone();
    }

    /**
     * Time, in milliseconds since the epoch, after which the transaction counts as expired.
     */
    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }
}
