/*
 * Stand-in for com.nshmura.snappysmoothscroller.SnapType (SnappySmoothScroller), which no registry
 * serves: where the target item comes to rest. The app uses START only.
 */
package com.nshmura.snappysmoothscroller;

public enum SnapType {
    START
}
