package com.lanroro.mobile.chinababy.model;

/**
 * Posted on EventBus when a payment ends: 0 paid, 1 cancelled by the user, 2 failed.
 */
public class PayEvent {

    /**
     * No check is made that the value is 0, 1 or 2.
     */
    private int result;

    public PayEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
