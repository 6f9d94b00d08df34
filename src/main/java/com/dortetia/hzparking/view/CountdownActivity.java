/*
 * Screen for setting a parking reminder, either as a duration from now on the countdown tab or as
 * a calendar date and time on the alarm tab. onCreate looks up the pickers, wires the set button,
 * and then wires the tabs, whose listener swaps which panel is visible. On tapping set, the
 * checked tab decides how the target time in epoch milliseconds is computed. A valid time is
 * stored through SharedDataHelper, the ParkingAlarmManager task is stopped and started again, and
 * the screen closes.
 */
package com.dortetia.hzparking.view;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import cn.trinea.android.common.util.ToastUtils;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dortetia.hzparking.R;
import com.dortetia.hzparking.alarm.ParkingAlarmManager;
import com.dortetia.hzparking.utils.SharedDataHelper;

import java.util.Calendar;

public class CountdownActivity extends SherlockActivity {


    RadioGroup tabRadioGroup;
    Button setBtn;
    View countdownView;
    View alarmView;

    NumberPicker hourPicker;
    NumberPicker minutePicker;

    DatePicker datePicker;
    TimePicker timePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countdown_timer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setTitle("停车计时器");
        initCountdownTimerView();
        initAlarmClockView();
        initActionView();
        initTabView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.finish();
                break;
            }
        }
        // Returns false even after handling home, so the event is reported as not consumed.
        return false;
    }

    private void initTabView() {
        tabRadioGroup = (RadioGroup) this.findViewById(R.id.tabGroup);
        countdownView = this.findViewById(R.id.countdownTimerView);
        alarmView = this.findViewById(R.id.alarmClockView);

        // The listener is attached before the check() below so that the initial selection runs it
        // and sets both panels' visibility.
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonCountdown: {
                        // INVISIBLE rather than GONE keeps the hidden panel's space in the layout.
                        alarmView.setVisibility(View.INVISIBLE);
                        countdownView.setVisibility(View.VISIBLE);
                    }
                    break;

                    case R.id.radioButtonAlarmClock: {
                        alarmView.setVisibility(View.VISIBLE);
                        countdownView.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
            }
        });

        tabRadioGroup.check(R.id.radioButtonCountdown);
    }

    private void initActionView() {
        setBtn = (Button) this.findViewById(R.id.setButton);
        setBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long countdownTimestamp = 0;

                // If no tab is checked, neither case runs, the timestamp stays 0 and the guard
                // below skips saving.
                switch (tabRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.radioButtonCountdown: {
                        int hour = hourPicker.getValue();
                        int min = minutePicker.getValue();
                        // Both zero is rejected here as well as in the picker listeners, so a zero
                        // duration is not stored from this path.
                        if (hour == 0 && min == 0) {
                            ToastUtils.show(getApplicationContext(), "小时和分钟不能都是0");
                            return;
                        }
                        // Int arithmetic stays in range, since the largest value, 23 h 59 min, is
                        // 86,340,000 ms. Example: 2 h 30 min gives 7,200,000 + 1,800,000 =
                        // 9,000,000 ms added to now.
                        long time = (hour * 3600 * 1000 + min * 60 * 1000);
                        countdownTimestamp = System.currentTimeMillis() + time;
                    }
                    break;

                    case R.id.radioButtonAlarmClock: {
                        Calendar  calendar  =  Calendar.getInstance();
                        // DatePicker months are zero-based like Calendar's, so they pass through
                        // unchanged; seconds and milliseconds keep the current moment's values
                        // because this overload does not set them.
                        calendar.set(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth(),timePicker.getCurrentHour(),timePicker.getCurrentMinute());
                        // Rejects any chosen time that is not strictly later than now.
                        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                            ToastUtils.show(getApplicationContext(), "闹钟只能设置在当前时间之后");
                            return;
                        }
                        countdownTimestamp = calendar.getTimeInMillis();
                    }
                    break;

                }

                if (countdownTimestamp > 0) {
                    SharedDataHelper.getInstance().setCountdownTime(countdownTimestamp);
                    // The new time is stored before the alarm task is stopped and started again.
                    ParkingAlarmManager.getInstance().stopTask();
                    ParkingAlarmManager.getInstance().startTask();
                    ToastUtils.show(getApplicationContext(), "设置停车时间提醒成功");
                    finish();
                }

            }
        });
    }

    private void initCountdownTimerView() {
        hourPicker = (NumberPicker) this.findViewById(R.id.hourPicker);
        minutePicker = (NumberPicker) this.findViewById(R.id.minutePicker);

        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Moving hours to 0 while minutes are 0 bumps minutes to 1, so the shown pair
                // becomes 0 h 1 min instead of 0 h 0 min.
                if (newVal == 0 && minutePicker.getValue() == 0) {
                    minutePicker.setValue(1);
                }
            }
        });
        // The range is set before setDisplayedValues, whose array must cover all max - min + 1
        // values (24 labels for 0..23); the default shown is 2 hours.
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setValue(2);
        String[] hours = new String[24];
        for (int i = 0; i <= 23; i++) {
            String tmpStr = String.valueOf(i);
            // Labels are zero-padded to two digits, e.g. 5 becomes "05" followed by the unit.
            if (i < 10) tmpStr = "0" + tmpStr;
            tmpStr += "小时";
            hours[i] = tmpStr;
        }
        hourPicker.setDisplayedValues(hours);
        disableNumberEdit(hourPicker);

        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal == 0 && hourPicker.getValue() == 0) {
                    // Scrolling minutes to 0 while hours are 0 snaps back to the previous minute
                    // value.
                    minutePicker.setValue(oldVal);
                }
            }
        });

        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        // Starts at 0 minutes, so with hours at 2 the default duration is 2 h 0 min.
        minutePicker.setValue(0);

        String[] mins = new String[60];
        for (int i = 0; i <= 59; i++) {
            String tmpStr = String.valueOf(i);
            if (i < 10) tmpStr = "0" + tmpStr;
            tmpStr += "分钟";
            mins[i] = tmpStr;
        }
        minutePicker.setDisplayedValues(mins);
        disableNumberEdit(minutePicker);
    }

    /**
     * Blocks keyboard entry into the picker: the picker itself stops taking focus, and every
     * EditText child gets an empty focus listener and no input type.
     */
    private void disableNumberEdit(NumberPicker numberPicker) {
        numberPicker.setFocusable(false);
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                child.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                    }

                });

                ((EditText) child).setInputType(InputType.TYPE_NULL); // 让EditText不再能够弹出软键盘

            }
        }
    }

    /**
     * The alarm tab reads these pickers directly at click time; no listeners are attached to them.
     */
    private void initAlarmClockView() {
        datePicker = (DatePicker) this.findViewById(R.id.datePicker);
        timePicker = (TimePicker) this.findViewById(R.id.timePicker);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
