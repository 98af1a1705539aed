package com.zalverex.tm.cpe.core;

/**
 * The InitData exception.
 * 
 */
public class InitDataException extends Exception {

    /**
     * Fixed so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = 5008744666320264277L;

    /**
     * Instantiates a new InitData exception.
     * 
     * @param detailMessage the detail message
     */
    public InitDataException(String detailMessage) {
        // Carries only a message; no cause is chained.
        super(detailMessage);
    }

}
