package com.ralvomex.meifei.photoview;

/**
 * Callback when the photo rotated
 */
interface OnRotateListener {
 
    /**
     * Callback when the Matrix has been changed by rotate gesture.
     */
    void onRotate(float degrees, float focusX, float focusY);
}
