/*
 * Callback that receives the name of a file whose handling failed, together with the exception.
 */
package com.obleria.zalvovex.cloudfont;

public interface FileErrorCallback {
    public void onFileFailed(String filename, Exception e);
}
