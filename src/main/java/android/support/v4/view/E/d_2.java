/*
 * Turns an input fraction into an output read from a table of at least two samples, clamping
 * inputs below 0 to 0 and above 1 to 1.
 */
package android.support.v4.view.E;

import android.view.animation.Interpolator;

// Interpolates linearly between evenly spaced samples of a lookup table.
abstract class d_2 implements Interpolator {
    private final float[] a;
    private final float b;

    protected d_2(float[] values) {
        this.a = values;
        this.b = 1.0f / (this.a.length - 1);
    }

    @Override
    public float getInterpolation(float f) {
        if (f >= 1.0f) {
            return 1.0f;
        }
        if (f <= 0.0f) {
            return 0.0f;
        }
        // With five values the step is 0.25, so f = 0.6 gives index 2 and weight 0.4 toward a[3];
        // capping at length-2 keeps index+1 in range.
        int min = Math.min((int) ((this.a.length - 1) * f), this.a.length - 2);
        return this.a[min] + ((f - min * this.b) / this.b * (this.a[min + 1] - this.a[min]));
    }
}
