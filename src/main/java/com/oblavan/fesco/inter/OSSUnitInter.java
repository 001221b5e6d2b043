package com.oblavan.fesco.inter;

import com.oblavan.fesco.util.OSSUnit;

public interface OSSUnitInter {

    /**
     * Called with the current progress value (100 once the upload succeeded, -1 when it failed);
     * returns an OSSUnit.
     */
    public OSSUnit updateProgress(int progress);

}
