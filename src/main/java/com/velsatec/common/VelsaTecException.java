/*
 * Checked exception for rejected cape input, carrying only a message.
 */
package com.velsatec.common;

public final class VelsaTecException extends Exception {
    public VelsaTecException(String message) {super(message);}
}
