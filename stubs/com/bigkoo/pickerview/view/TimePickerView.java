// Stand-in for Android-PickerView's TimePickerView (not served
// by Maven Central): shows a platform DatePickerDialog with the builder's title, button texts, date
// and range, and hands the picked date to the OnTimeSelectListener when the submit button is
// pressed. Without the day field (month pickers) the day passed on is the 1st.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private final TimePickerBuilder options;
    private DatePickerDialog dialog;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
    }

    public void show() {
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        // A platform date dialog offers only year, month and day, so any time fields chosen in the
        // builder's type are never shown, unlike the library's wheel picker.
        dialog = new DatePickerDialog(options.context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, options.type[2] ? dayOfMonth : 1);
                options.listener.onTimeSelect(picked.getTime(), null);
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (options.startDate != null) {
            dialog.getDatePicker().setMinDate(options.startDate.getTimeInMillis());
        }
        if (options.endDate != null) {
            dialog.getDatePicker().setMaxDate(options.endDate.getTimeInMillis());
        }
        if (options.titleText != null) {
            dialog.setTitle(options.titleText);
        }
        if (options.submitText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, options.submitText, dialog);
        }
        if (options.cancelText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, options.cancelText, dialog);
        }
        dialog.setCanceledOnTouchOutside(options.outSideCancelable);
        dialog.show();
    }
}
