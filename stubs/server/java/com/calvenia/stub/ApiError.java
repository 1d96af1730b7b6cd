package com.calvenia.stub;

/** A refused request: answered with code 1 and this message. */
public class ApiError extends Exception {

    public ApiError(String message) {
        super(message);
    }
}
