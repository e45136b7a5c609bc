// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served on Maven Central):
// a small date picker on Android's own widgets, with only the members the app calls.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final AlertDialog dialog;

    public TimePickerView(Context context, final OnTimeSelectListener listener, Calendar date,
                          Calendar start, Calendar end, String submitText, String cancelText) {
        // The platform DatePicker inside an AlertDialog takes the place of the library's wheel
        // picker, so only year, month and day can be chosen.
        final DatePicker picker = new DatePicker(context);
        if (start != null) {
            picker.setMinDate(start.getTimeInMillis());
        }
        if (end != null) {
            picker.setMaxDate(end.getTimeInMillis());
        }
        Calendar shown = date != null ? date : Calendar.getInstance();
        picker.updateDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        dialog = new AlertDialog.Builder(context)
                .setView(picker)
                .setPositiveButton(submitText != null ? submitText : context.getString(android.R.string.ok), (d, which) -> {
                    Calendar picked = Calendar.getInstance();
                    picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    if (listener != null) {
                        listener.onTimeSelect(picked.getTime(), picker);
                    }
                })
                .setNegativeButton(cancelText != null ? cancelText : context.getString(android.R.string.cancel), null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
