// Stand-in for CrystalRangeSeekbar's OnSeekbarFinalValueListener (com.crystal:crystalrangeseekbar, not served).
package com.crystal.crystalrangeseekbar.interfaces;

/** Told the value where the user let go of the thumb. */
public interface OnSeekbarFinalValueListener {
    void finalValue(Number value);
}
