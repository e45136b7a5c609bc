// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView, not served on Maven Central):
// a small date picker on Android's own widgets, with only the members the app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
