/*
 * Reports an outcome either as a success with an integer id or as a failure exception.
 */
package com.obleria.zalvovex.cloudfont;

public interface ResultCallback {
    public void onSuccess(int id);
    public void onFailure(Exception e);
}
