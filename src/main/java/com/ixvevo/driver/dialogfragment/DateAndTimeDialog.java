/*
 * Lets the user pick a date and a 12-hour time with am/pm, and on OK hands them to the target
 * fragment as "DATE" (year-MM-dd) and "TIME" (HH:mm:00 on a 24-hour clock). onCreateView snapshots
 * the current moment into mCalendar and the mCurrent fields, wires the pickers, sets their ranges
 * and starting values, then writes the first date and time strings. On every picker change,
 * onValueChange keeps a time picked for today from falling behind the current hour and minute,
 * flips am/pm when the hour crosses between 11 and 12, and carries minute wrap-arounds into the
 * hour. It then rebuilds user_time. onDateChanged moves mCalendar to the picked day, so the
 * "today" checks follow the chosen date.
 */
package com.ixvevo.driver.dialogfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.ixvevo.driver.R;
import com.ixvevo.driver.custom.CustomTextView;

import java.util.Calendar;

public class DateAndTimeDialog extends DialogFragment implements
        NumberPicker.OnValueChangeListener,
        DatePicker.OnDateChangedListener, View.OnClickListener {
    private CustomTextView selectedDateTv,ok_tv,cancel_tv,selectedTimeTv;
    // the delay of the elapsed ampm handler in ms: 1 hour
    private final static int UPDATE_AM_PM_HANDLER_TIME_INTERVAL = 60*60*1000;
    // the number of hours in half a day
    private final static int HOURS_IN_HALF_DAY = 12;
    private DatePicker mDatePicker;
    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;
    private NumberPicker mAMPMPicker;
    private Calendar mCalendar;
    /**
     * Created in onCreateView before initTimePicker posts its delayed am/pm reset to it.
     */
    private Handler mHandler;
    /**
     * An empty string means unset: setCurrentDateTime fills these, and their text views, only
     * while they are still empty.
     */
    public String user_date="",user_time="";
    /**
     * mCurrentHour comes from Calendar.HOUR, so it runs 0 to 11, and the twelve o'clock hour reads
     * as 0.
     */
    private  int mCurrentDay, mCurrentMonth, mCurrentYear, mCurrentMin, mCurrentHour;
    /**
     * Toggled in onValueChange just before updateAmPmControl pushes it to the am/pm picker.
     */
    private boolean mIsPm;
    private int mCalendarAmPmValue;
    private  Calendar mYearCalendar;
    private static String TAG="Hello";
    /**
     * Index 0 shows "am" and index 1 shows "pm", matching Calendar.AM (0) and Calendar.PM (1),
     * which the code uses directly as picker values.
     */
    private String[] stringValues = {"am", "pm"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: DateAndTimeDialog *********" );
        // Must run before initTimePicker, which initializes the date picker from mCurrentYear,
        // mCurrentMonth and mCurrentDay.
        initCalendar();
        mHandler = new Handler();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_date_time, container, false);
        initTimePicker(view);
        addListner();
        /**
         * Set up value-Change Listener for all the number Pickers
         */
        setOnValueChangeListener(mHourPicker);
        setOnValueChangeListener(mMinutePicker);
        setOnValueChangeListener(mAMPMPicker);
        /**
         * Set Range Values for Hours i.e.. 1 to 12
         */
        setRange(mHourPicker,1,HOURS_IN_HALF_DAY);
        // The hour picker spans 1 to 12, while Calendar.HOUR gives 0 to 11.
        setCurrentValues(mHourPicker,mCurrentHour);
        /**
         * To Make the HOur Picker Rotate
         */
        mHourPicker.setWrapSelectorWheel(true);

        /**
         * Set Range Values for Minutes i.e..0 to 59
         */
        setRange(mMinutePicker,0,59);
        // The minute starts one past the current one, e.g. 10:14 shows 15.
        setCurrentValues(mMinutePicker, mCurrentMin+1);
        /**
         * To Make the Minute Picker Rotate
         */
        mMinutePicker.setWrapSelectorWheel(true);
        /**
         * Set Range Values for only am/pm
         */
        setRange(mAMPMPicker,0,stringValues.length-1);
        // Only the labels change; the picker's values stay 0 and 1.
        mAMPMPicker.setDisplayedValues(stringValues);
        // The picker starts in the current half of the day.
        if (mCalendarAmPmValue == Calendar.AM)
            mAMPMPicker.setValue(Calendar.AM);
        else
            mAMPMPicker.setValue(Calendar.PM);
        /**
         * To Make the am/pm Picker doesn't Rotate
         */
        mAMPMPicker.setWrapSelectorWheel(false);
        // Runs after all pickers have their values, so the first strings reflect what the pickers
        // show.
        setCurrentDateTime();
        return view;
    }

    @Override
    public void onDestroyView() {
        // the elapsed am/pm update belongs to this view
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Each listener is attached only if its view was found in the layout.
     */
    private void addListner(){
        if (ok_tv!=null){
            ok_tv.setOnClickListener(this);
        }
        if (cancel_tv!=null){
            cancel_tv.setOnClickListener(this);
        }
    }

    /**
     * To Find the Range Value for each NumberPickers
     */
    int getRange(NumberPicker numberPicker){
        // Returns max minus min, e.g. 11 for the 1 to 12 hour picker, and 0 for a null picker.
        int diff=0;
        if (numberPicker!=null){
            Log.e(TAG, "getRange: numberPicker.getMaxValue()"+numberPicker.getMaxValue() );
            Log.e(TAG, "getRange: numberPicker.getMinValue()"+numberPicker.getMinValue() );
            int max = numberPicker.getMaxValue();
            int min = numberPicker.getMinValue();
            diff = max-min;
        }
        return diff;
    }
    /**
     * To Set the Current Value of each Number Pickers
     */
    private void setCurrentValues(NumberPicker noPicker,int value){
        if (noPicker!=null){
            noPicker.setValue(value);
        }
    }
    /**
     * To Set the maximum and minimum Value for each NumberPickers
     */
    private void setRange(NumberPicker noPicker,int start,int end){
        if (noPicker!=null){
            noPicker.setMinValue(start);
            noPicker.setMaxValue(end);
        }
    }
    /**
     * To set on Value Change Listener to individual numberPickers
     */
    private void setOnValueChangeListener(NumberPicker noPicker){
        if (noPicker!=null){
            noPicker.setOnValueChangedListener(this);
        }
    }
    /**
     * Initialize the Date and Time Pickers
     */
    private void initTimePicker(View view) {
        if (view!=null){
            ok_tv=(CustomTextView)view.findViewById(R.id.ok_tv);
            cancel_tv=(CustomTextView)view.findViewById(R.id.cancel_tv);
            selectedTimeTv=(CustomTextView)view.findViewById(R.id.selectedTimeTv);
            selectedDateTv=(CustomTextView)view.findViewById(R.id.selectedDateTv);
            mHourPicker = (NumberPicker) view.findViewById(R.id.hour_picker);
            mMinutePicker = (NumberPicker) view.findViewById(R.id.mintue_picker);
            mAMPMPicker = (NumberPicker) view.findViewById(R.id.am_pm_picker);
            mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
            // Opens on today's date and registers this dialog for onDateChanged.
            mDatePicker.init(mCurrentYear, mCurrentMonth, mCurrentDay, this);
            // One second before now keeps today selectable while blocking earlier days.
            mDatePicker.setMinDate(System.currentTimeMillis() - 1000);

            setDateOfDatePicker();
            // After an hour, the am/pm picker is reset to mCalendar's half of the day; this reads
            // mCalendar, not the clock.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateElapsedAmPmControl();
                }
            },UPDATE_AM_PM_HANDLER_TIME_INTERVAL);

        }
    }

    /**
     * To Set the Current Date
     */
    private void setDateOfDatePicker() {
        if (mCalendar!=null&&mDatePicker!=null){
            mDatePicker.updateDate(mCurrentYear,mCurrentMonth,mCurrentDay);
        }
    }

    /**
     *Calendar initialize
     */
    private void initCalendar() {
        // A single snapshot; afterwards only onDateChanged changes its date fields, and its time
        // of day stays at the moment the dialog opened.
        mCalendar=Calendar.getInstance();
        mCurrentYear = mCalendar.get(Calendar.YEAR);
        mCurrentMonth=mCalendar.get(Calendar.MONTH);
        mCurrentDay= mCalendar.get(Calendar.DAY_OF_MONTH);
        mCalendarAmPmValue=mCalendar.get(Calendar.AM_PM);
        mCurrentHour=mCalendar.get(Calendar.HOUR);
        mCurrentMin=mCalendar.get(Calendar.MINUTE);
    }

    /**
     * To Set the Current date and Time to TextViews
     */
    private void setCurrentDateTime() {
        if (user_time.equals("")){
            setTimeValues();
        }
        if (user_date.equals("")){
            // DatePicker months start at 0, so one is added, e.g. month 2 becomes "03".
            int monthVal = mDatePicker.getMonth();
            {
                monthVal=monthVal+1;
            }
            // Day and month are padded to two digits, e.g. month 3 and day 7 give "-03-07".
            user_date = mDatePicker.getYear() + "-" + valFormat(monthVal) + "-" + valFormat(mDatePicker.getDayOfMonth());
            selectedDateTv.setText(user_date);
        }
    }

    /**
     * Builds user_time on a 24-hour clock for the result, while the text view shows the picker's
     * 12-hour hour.
     */
    private void setTimeValues() {
        // user_time is kept in 24-hour form; 12 belongs to the start of each half day
        if (mAMPMPicker != null && mAMPMPicker.getValue() == Calendar.PM) {
            Log.e(TAG, "setCurrentDateTime: PM"+mHourPicker.getValue() );
            // In pm, 3 becomes 15 and 12 stays 12.
            user_time=valFormat(mHourPicker.getValue()%HOURS_IN_HALF_DAY+HOURS_IN_HALF_DAY) + ":"+valFormat(mMinutePicker.getValue())+":00";
            Log.e(TAG, "setCurrentDateTime: pm "+user_time );
        } else {
            Log.e(TAG, "setCurrentDateTime:AM "+mHourPicker.getValue() );
            // In am, 12 becomes 00 and 9 becomes 09.
            user_time=valFormat(mHourPicker.getValue()%HOURS_IN_HALF_DAY) + ":"+valFormat(mMinutePicker.getValue())+":00";
            Log.e(TAG, "setCurrentDateTime: am "+user_time );
        }
        // The shown text uses the 12-hour value and carries no am/pm label.
        selectedTimeTv.setText(valFormat(mHourPicker.getValue()) + ":"+valFormat(mMinutePicker.getValue())+":00");
    }
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal){
        // mIsPm follows the am/pm picker, as updateAmPmControl sets it
        mIsPm = mAMPMPicker.getValue() == Calendar.PM;
        switch (picker.getId()){
            case R.id.am_pm_picker:
                // only today's elapsed half day (the morning, once it is pm) cannot be picked
                if (mCalendar!=null&&DateUtils.isToday(mCalendar.getTimeInMillis())&&!isAM()){
                    // Puts the am/pm picker back to mCalendar's half, which is pm here.
                    updateElapsedAmPmControl();
                }
                setTimeValues();
                break;
            case R.id.hour_picker:
                // Only a time picked for today is held at or after the current hour.
                if (mCalendar!=null&&DateUtils.isToday(mCalendar.getTimeInMillis())){
                    mCurrentHour=mCalendar.get(Calendar.HOUR);
                    if (isAM()) {
                        // With am selected on a morning, any hour at or before the current hour
                        // snaps back to it, e.g. at 9 am scrolling to 8 gives 9.
                        if (newVal<= mCurrentHour&&!mIsPm){
                            mHourPicker.setValue(mCurrentHour);
                        }
                        // Moving between 11 and 12 in either direction crosses into the other half
                        // of the day, because 12 begins each half.
                        if ((oldVal == (mHourPicker.getMaxValue()-1) && newVal == mHourPicker.getMaxValue())||
                                (oldVal == mHourPicker.getMaxValue() && newVal == (mHourPicker.getMaxValue()-1))) {
                            // If pm was selected, the hour also returns to the current hour before
                            // am/pm is flipped.
                            if (mAMPMPicker.getValue() ==Calendar.PM){
                                mHourPicker.setValue(mCurrentHour);
                            }
                            mIsPm = !mIsPm;
                            updateAmPmControl();
                        }
                    }else{
                        // In the afternoon, any hour at or before the current hour snaps back to
                        // it, whichever half is selected.
                        if (newVal<= mCurrentHour){
                            mHourPicker.setValue(mCurrentHour);
                        }
                        if ((oldVal == (mHourPicker.getMaxValue()-1) && newVal == mHourPicker.getMaxValue())||
                                (oldVal == mHourPicker.getMaxValue() && newVal == (mHourPicker.getMaxValue()-1))) {
                            if (mAMPMPicker.getValue() ==Calendar.PM){
                                mHourPicker.setValue(mCurrentHour);
                            }
                            // Instead of toggling, crossing 11 and 12 today in the afternoon
                            // resets am/pm to mCalendar's half, which is pm.
                            updateElapsedAmPmControl();
                        }
                    }
                }else if (mCalendar!=null&&!DateUtils.isToday(mCalendar.getTimeInMillis())){
                    // On other days the 11 and 12 crossing toggles am/pm freely.
                    if ((oldVal == (mHourPicker.getMaxValue()-1) && newVal == mHourPicker.getMaxValue())||
                            (oldVal == mHourPicker.getMaxValue() && newVal == (mHourPicker.getMaxValue()-1))) {
                        mIsPm = !mIsPm;
                        updateAmPmControl();
                    }
                }
                Log.e(TAG, "onValueChange: Hour"+mHourPicker.getValue() );
                setTimeValues();
                break;
            case R.id.mintue_picker:
                int maxValue = mMinutePicker.getMaxValue();
                int minValue = mMinutePicker.getMinValue();
                // Calendar.HOUR reads 0 at twelve o'clock; adding 12 puts it on the picker's 1 to
                // 12 scale, e.g. 12:30 compares as 12.
                mCurrentHour=mCalendar.get(Calendar.HOUR);
                if (mCurrentHour==0) {
                    mCurrentHour=mCurrentHour+HOURS_IN_HALF_DAY;
                }
                mCurrentMin=mCalendar.get(Calendar.MINUTE);
                if (mCalendar!=null&&DateUtils.isToday(mCalendar.getTimeInMillis())){
                    // Today, at the current hour in the current half, a minute at or before now
                    // snaps to the current minute, e.g. at 3:20 pm, picking 3:18 pm gives 3:20.
                    if (mHourPicker.getValue()==mCurrentHour&&mAMPMPicker.getValue()==mCalendar.get(Calendar.AM_PM)&&mMinutePicker.getValue()<=mCurrentMin){
                        mMinutePicker.setValue(mCurrentMin);
                    }else {
                        mMinutePicker.setValue(newVal);
                    }
                }
                // A wrap from 59 to 0 advances the hour by one.
                if (oldVal == maxValue && newVal == minValue) {
                    int newHourValue = mHourPicker.getValue() + 1;
                    // Reaching 12 starts the other half of the day, e.g. 11:59 wrapping to 0 gives
                    // 12:00 with am/pm flipped.
                    if (newHourValue == (mHourPicker.getMaxValue())){
                        mIsPm = !mIsPm;
                        updateAmPmControl();
                    }
                    mHourPicker.setValue(newHourValue);
                    // Once the hour has moved away from the current hour, the minute returns to
                    // newVal, undoing a snap made above.
                    boolean isMinimum = (mHourPicker.getValue() != mCurrentHour);
                    if (isMinimum)
                        mMinutePicker.setValue(newVal);
                } else if (oldVal == minValue && newVal == maxValue) {
                    // A wrap from 0 to 59 steps the hour back by one.
                    int newHourValue= mHourPicker.getValue() - 1;
                    // Stepping back from 12 to 11 leaves that half of the day, so am/pm flips.
                    if (newHourValue == (mHourPicker.getMaxValue()-1)){
                        mIsPm = !mIsPm;
                        updateAmPmControl();

                    }
                    mHourPicker.setValue(newHourValue);
                }
                Log.e(TAG, "onValueChange: MinutePicker"+mMinutePicker.getValue() );
                // The time string is rebuilt after all picker adjustments, so it reflects the
                // final picker values.
                setTimeValues();
                break;
        }
    }
    /**
     * Update the am/pm time controller
     */
    private void updateElapsedAmPmControl() {
        if (mCalendar!=null) {
            mCalendarAmPmValue = mCalendar.get(Calendar.AM_PM);
            if (mAMPMPicker != null) {
                if (mCalendarAmPmValue == Calendar.AM) {
                    mAMPMPicker.setValue(Calendar.AM);
                } else {
                    mAMPMPicker.setValue(Calendar.PM);
                }
            }
        }
    }

    /**
     * Update the am/pm time controller
     */
    private void updateAmPmControl() {
        // Sets the am/pm picker from mIsPm; the refresh of mCalendarAmPmValue is a side effect.
        if (mCalendar!=null) {
            mCalendarAmPmValue = mCalendar.get(Calendar.AM_PM);
            int amPm = mIsPm ? Calendar.PM : Calendar.AM;
            if (mAMPMPicker != null) {
                mAMPMPicker.setValue(amPm);
            }
        }
    }

    /**
     * To get is AM current Time
     * @return true for A.m and false either
     */
    private boolean isAM() {
        // Reports mCalendar's half of the day, not the picker's, and returns false when there is
        // no calendar.
        if (mCalendar!=null) {
            mCalendarAmPmValue = mCalendar.get(Calendar.AM_PM);
            return mCalendarAmPmValue == Calendar.AM;
        }
        return false;
    }


    /**
     * Converts a 24-hour time to "h:mm AM/PM", e.g. 0:05 gives 12:05 AM, 12:30 gives 12:30 PM and
     * 15:07 gives 3:07 PM.
     */
    private void updateTime(int hours, int mins) {
        String timeSet = "";
        if (hours > HOURS_IN_HALF_DAY) {
            hours -= HOURS_IN_HALF_DAY;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += HOURS_IN_HALF_DAY;
            timeSet = "AM";
        } else if (hours == HOURS_IN_HALF_DAY)
            timeSet = "PM";
        else
            timeSet = "AM";


        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        user_time = hours + ":" + minutes
                + " " + timeSet;
        selectedTimeTv.setText(user_time);
    }


    /**
     * Pads to two digits, e.g. 7 gives "07" and 10 gives "10".
     */
    public String valFormat(int val)
    {
        String day="";
        if (val<=9){
            day="0"+val;
        }else {
            day=day+val;
        }
        return day;
    }
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Moving mCalendar to the picked day makes the DateUtils.isToday checks in onValueChange
        // test that day; its time of day is unchanged.
        mCalendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
        mCalendar.set(Calendar.YEAR,year);
        mCalendar.set(Calendar.MONTH,monthOfYear);
        // monthOfYear is zero-based, hence the +1.
        user_date = year + "-" + valFormat(monthOfYear+1) + "-" + valFormat(dayOfMonth);
        selectedDateTv.setText(user_date);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ok_tv:
                Intent intent=new Intent();
                intent.putExtra("DATE",user_date);
                intent.putExtra("TIME",user_time);
                // The target fragment receives the date and time under its request code, with
                // result code 111; a target must have been set.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 111, intent);
                DateAndTimeDialog.this.dismiss();
                break;
            case R.id.cancel_tv:
                // Cancel closes the dialog without sending any result.
                DateAndTimeDialog.this.dismiss();
                break;
        }
    }
}
