// A small working stand-in for com.robinhood.spark (SparkAnimator), which is not served:
// the app only passes null to SparkView.setSparkAnimator, so no member is needed.
package com.robinhood.spark.animation;

public interface SparkAnimator {
}
