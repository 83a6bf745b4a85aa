// Stand-in for Android-PickerView's TimePickerBuilder (not
// served by Maven Central): collects the picker settings the app calls and builds a TimePickerView,
// which is a platform DatePickerDialog. Colours, text sizes and the cyclic/label/dialog flags are
// accepted; the platform dialog keeps its own look for them.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    public final Context context;
    public final OnTimeSelectListener listener;
    public boolean[] type = {true, true, true, false, false, false};
    public String cancelText;
    public String submitText;
    public String titleText;
    public boolean outSideCancelable = true;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** year, month, day, hours, minutes, seconds: which fields are picked. */
    public TimePickerBuilder setType(boolean[] type) {
        // Only the day flag, type[2], is read later, by TimePickerView. Android-PickerView also
        // shows wheels for hours, minutes and seconds when their flags are set.
        this.type = type;
        return this;
    }

    public TimePickerBuilder setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public TimePickerBuilder setSubmitText(String text) {
        submitText = text;
        return this;
    }

    public TimePickerBuilder setTitleText(String text) {
        titleText = text;
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        outSideCancelable = cancelable;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setContentTextSize(int size) {
        return this;
    }

    public TimePickerBuilder setTitleSize(int size) {
        return this;
    }

    public TimePickerBuilder isCyclic(boolean cyclic) {
        return this;
    }

    public TimePickerBuilder setTitleColor(int color) {
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        return this;
    }

    public TimePickerBuilder setTitleBgColor(int color) {
        return this;
    }

    public TimePickerBuilder setBgColor(int color) {
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        return this;
    }

    public TimePickerBuilder isCenterLabel(boolean centerLabel) {
        return this;
    }

    public TimePickerBuilder isDialog(boolean dialog) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
