// Stand-in for CrystalRangeSeekbar's CrystalSeekbar (com.crystal:crystalrangeseekbar, not served), on android.widget.SeekBar.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarFinalValueListener;

/** A 0..100 seek bar: setMinStartValue then apply moves the thumb; the listener hears where the user lets go. */
public class CrystalSeekbar extends SeekBar {
    private float startValue;

    public CrystalSeekbar(Context context) {
        this(context, null);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed at 0..100 in this stub; unlike the library's widget, min and max values set as
        // layout attributes are never read.
        setMax(100);
    }

    public void setOnSeekbarFinalValueListener(final OnSeekbarFinalValueListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.finalValue(seekBar.getProgress());
            }
        });
    }

    public CrystalSeekbar setMinStartValue(float value) {
        startValue = value;
        return this;
    }

    public void apply() {
        setProgress((int) startValue);
    }
}
