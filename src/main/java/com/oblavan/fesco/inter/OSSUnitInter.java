package com.oblavan.fesco.inter;

import com.oblavan.fesco.util.OSSUnit;

public interface OSSUnitInter {

    /**
     * Called with the current progress value; returns an OSSUnit.
     */
    public OSSUnit updateProgress(int progress);

}
