/*
 * A single hook with no arguments, which a caller implements to be told when some work has
 * finished.
 */
package com.pelrolio.dailyvideostatus.model;

public interface Callback {
    public void onComplete();
}
