// Stands in for betterpickers' CalendarDatePickerDialogFragment, whose served build extends the support-library
// DialogFragment: the called members on an androidx DialogFragment, showing the platform date picker.
package com.codetroopers.betterpickers.calendardatepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class CalendarDatePickerDialogFragment extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int firstDayOfWeek = Calendar.SUNDAY;
    private final Calendar preselected = Calendar.getInstance();
    private MonthAdapter.CalendarDay minDate;
    private MonthAdapter.CalendarDay maxDate;

    public CalendarDatePickerDialogFragment setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
        return this;
    }

    public CalendarDatePickerDialogFragment setFirstDayOfWeek(int day) {
        firstDayOfWeek = day;
        return this;
    }

    public CalendarDatePickerDialogFragment setPreselectedDate(int year, int monthOfYear, int dayOfMonth) {
        preselected.set(year, monthOfYear, dayOfMonth);
        return this;
    }

    public CalendarDatePickerDialogFragment setDateRange(MonthAdapter.CalendarDay start, MonthAdapter.CalendarDay end) {
        minDate = start;
        maxDate = end;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                preselected.set(year, month, dayOfMonth);
                if (listener != null) {
                    listener.onDateSet(CalendarDatePickerDialogFragment.this, year, month, dayOfMonth);
                }
            }
        }, preselected.get(Calendar.YEAR), preselected.get(Calendar.MONTH), preselected.get(Calendar.DAY_OF_MONTH));
        DatePicker picker = dialog.getDatePicker();
        picker.setFirstDayOfWeek(firstDayOfWeek);
        if (minDate != null) {
            picker.setMinDate(minDate.getDateInMillis());
        }
        if (maxDate != null) {
            picker.setMaxDate(maxDate.getDateInMillis());
        }
        return dialog;
    }
}
