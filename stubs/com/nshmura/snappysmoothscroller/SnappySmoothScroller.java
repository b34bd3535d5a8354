/*
 * Stand-in for com.nshmura.snappysmoothscroller.SnappySmoothScroller, which no registry serves:
 * a smooth scroll to a position that leaves the item snapped to the start (SnapType.START).
 */
package com.nshmura.snappysmoothscroller;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class SnappySmoothScroller extends LinearSmoothScroller {

    private final SnapType snapType;
    private final LinearLayoutScrollVectorDetector detector;

    private SnappySmoothScroller(Context context, Builder builder) {
        super(context);
        setTargetPosition(builder.position);
        snapType = builder.snapType;
        detector = builder.detector;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return detector != null ? detector.computeScrollVectorForPosition(targetPosition)
                : super.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    protected int getVerticalSnapPreference() {
        // Only START is honoured here, while the library also snaps to the end, the centre or the
        // nearest visible edge. An unset (null) type falls back to LinearSmoothScroller's own
        // choice, which follows the scroll direction.
        return snapType == SnapType.START ? SNAP_TO_START : super.getVerticalSnapPreference();
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return snapType == SnapType.START ? SNAP_TO_START : super.getHorizontalSnapPreference();
    }

    public static class Builder {
        private int position;
        private SnapType snapType;
        private LinearLayoutScrollVectorDetector detector;

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setSnapType(SnapType snapType) {
            this.snapType = snapType;
            return this;
        }

        public Builder setScrollVectorDetector(LinearLayoutScrollVectorDetector detector) {
            this.detector = detector;
            return this;
        }

        public SnappySmoothScroller build(Context context) {
            return new SnappySmoothScroller(context, this);
        }
    }
}
