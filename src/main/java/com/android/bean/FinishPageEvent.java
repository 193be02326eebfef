/*
 * Stateless class whose instances carry no data, so only the type itself matters.
 */
package com.android.bean;

public class FinishPageEvent {
    public FinishPageEvent() {
    }
}
