package com.soltadex.weservice;

/**
 * Told how far a web call has got, in percent.
 */
public interface ProgressListener {
    void transferred(long percent);
}
