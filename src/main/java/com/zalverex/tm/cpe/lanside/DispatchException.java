/*
 * Checked exception carrying a message for request-parsing and response-writing failures.
 */
package com.zalverex.tm.cpe.lanside;

public class DispatchException extends Exception {
    public DispatchException(String mes) {
        super(mes);
    }
}
