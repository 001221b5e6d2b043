/*
 * Declares a single no-argument callback, ShareBack, with no result.
 */
package com.oblavan.fesco.inter;

/**
 * 第三方回掉
 */
public interface ShareInter {
    void ShareBack();
}
