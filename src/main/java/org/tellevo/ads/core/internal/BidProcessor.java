package org.tellevo.ads.core.internal;

/**
 * One step that fills part of a bid request before it is sent. process is the entry point; by
 * default it fills the request info.
 */
public abstract class BidProcessor {

    public void process(AdRequestHolder holder) {
        fillRequestInfo(holder);
    }

    public void fillRequestInfo(AdRequestHolder holder) {
    }
}
