/*
 * Shows a dialog of NumberPicker columns for year, month, day, hour and minute, each of which can
 * be switched off, and hands the chosen moment to a listener as a Date. Callers set the enabled
 * pickers, the start date and the listeners before the dialog is first shown, because onCreate
 * reads them once to build the pickers and bind the buttons. Columns appear in the order their
 * patterns (dd, MM, yyyy, HH, mm) occur in the localized date-time format string. Month and year
 * pickers share a listener that resets the day picker's range when they change. show throws unless
 * a value listener is set.
 */
package sb.core.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.core.R;

public class DateTimePickerDialog extends Dialog {

    /**
     * Receives the assembled Date when OK is pressed; the OK handler does not dismiss the dialog,
     * so the listener decides whether to close it.
     */
    public interface OnValueSelectListener {
        void onValueSelected(Date date);
    }

    /**
     * A leap year is used when the year picker is off, so that a February selection can still
     * offer 29 days.
     */
    private static final int CALENDAR_LEAP_YEAR = 2016;

    private DialogInterface.OnCancelListener onCancelListener;
    private OnValueSelectListener onValueSelectListener;
    /**
     * Runs on Cancel button clicks, and also on dialog cancel when the caller set no cancel
     * listener; onCreate defaults it to dismiss.
     */
    private View.OnClickListener onCancelClickListener;
    private TextView yearLabel;
    private TextView monthLabel;
    private TextView dayLabel;
    private TextView hourLabel;
    private TextView minuteLabel;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private Button okBtn;
    private Button cancelBtn;
    /**
     * Initial value for the pickers; null means the current time when onCreate runs.
     */
    private Date date;

    private boolean yearPickerEnabled = true;
    private boolean monthPickerEnabled = true;
    private boolean dayPickerEnabled = true;
    /**
     * Hour and minute pickers start off, so by default only year, month and day are shown.
     */
    private boolean hourPickerEnabled;
    private boolean minutePickerEnabled;

    public DateTimePickerDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public DateTimePickerDialog(Context context, String title) {
        super(context, R.style.Dialog);
        setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View contentView = View.inflate(getContext(), R.layout.datetimepicker_dialog, null);
        final ViewGroup contentViewGroup = (ViewGroup) contentView.findViewById(R.id.datetime_dialog_content);
        okBtn = (Button) contentView.findViewById(R.id.ok_btn);
        cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);

        final String[] months = getContext().getResources().getStringArray(R.array._months_abbreviated);

        final Calendar cal = Calendar.getInstance();
        final String dateTimeFormat = getContext().getString(R.string._date_time_format);
        final List<Integer> pickerViewsStartIndexes = new ArrayList<>();
        final Map<Integer, View> pickerViewsByTheirStartIndex = new HashMap<>();
        // Every picker below takes its start value from cal, and the day picker also takes its
        // month length from it.
        cal.setTime(date == null ? new Date() : date);

        addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (dayPickerEnabled) {
            final View view = createPickerView(contentViewGroup);
            dayPicker = (NumberPicker) view.findViewById(R.id.picker);
            dayLabel = (TextView) view.findViewById(R.id.picker_label);
            dayPicker.setMinValue(1);
            // The day range follows the start month; for example, a start date of 10 February 2023
            // gives the range 1..28.
            dayPicker.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            dayPicker.setValue(cal.get(Calendar.DAY_OF_MONTH));
            dayLabel.setText(R.string._day);
            // A picker whose pattern is absent from the format is built but never added to the
            // layout, so it is not seen, yet its value is still read on OK.
            if (dateTimeFormat.contains("dd")) {
                final int startIndex = dateTimeFormat.indexOf("dd");
                pickerViewsStartIndexes.add(startIndex);
                pickerViewsByTheirStartIndex.put(startIndex, view);
            }
        }
        if (monthPickerEnabled) {
            final View view = createPickerView(contentViewGroup);
            monthPicker = (NumberPicker) view.findViewById(R.id.picker);
            monthLabel = (TextView) view.findViewById(R.id.picker_label);
            monthPicker.setMinValue(Calendar.JANUARY);
            // Values are Calendar month indexes, with JANUARY being 0, and the abbreviated names
            // are shown in their place; the length of the months array sets the upper bound.
            monthPicker.setMaxValue(months.length - 1);
            monthPicker.setDisplayedValues(months);
            monthPicker.setValue(cal.get(Calendar.MONTH));
            if (dayPickerEnabled) {
                // The listener is attached only when a day picker exists, because it writes to
                // dayPicker.
                monthPicker.setOnValueChangedListener(new MaximumDayChangeListener());
            }
            monthLabel.setText(R.string._month);
            if (dateTimeFormat.contains("MM")) {
                final int startIndex = dateTimeFormat.indexOf("MM");
                pickerViewsStartIndexes.add(startIndex);
                pickerViewsByTheirStartIndex.put(startIndex, view);
            }
        }
        if (yearPickerEnabled) {
            final View view = createPickerView(contentViewGroup);
            yearPicker = (NumberPicker) view.findViewById(R.id.picker);
            yearLabel = (TextView) view.findViewById(R.id.picker_label);
            // The picker offers 100 years on either side of the start year; for example, a start
            // in 2025 gives 1925..2125.
            yearPicker.setMinValue(cal.get(Calendar.YEAR) - 100);
            yearPicker.setMaxValue(cal.get(Calendar.YEAR) + 100);
            yearPicker.setValue(cal.get(Calendar.YEAR));
            if (dayPickerEnabled) {
                yearPicker.setOnValueChangedListener(new MaximumDayChangeListener());
            }
            yearLabel.setText(R.string._year);
            if (dateTimeFormat.contains("yyyy")) {
                final int startIndex = dateTimeFormat.indexOf("yyyy");
                pickerViewsStartIndexes.add(startIndex);
                pickerViewsByTheirStartIndex.put(startIndex, view);
            }
        }
        if (hourPickerEnabled) {
            final View view = createPickerView(contentViewGroup);
            hourPicker = (NumberPicker) view.findViewById(R.id.picker);
            hourLabel = (TextView) view.findViewById(R.id.picker_label);
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            hourPicker.setValue(cal.get(Calendar.HOUR_OF_DAY));
            hourLabel.setText(getContext().getString(R.string._hour));
            if (dateTimeFormat.contains("HH")) {
                final int startIndex = dateTimeFormat.indexOf("HH");
                pickerViewsStartIndexes.add(startIndex);
                pickerViewsByTheirStartIndex.put(startIndex, view);
            }
        }
        if (minutePickerEnabled) {
            final View view = createPickerView(contentViewGroup);
            minutePicker = (NumberPicker) view.findViewById(R.id.picker);
            minuteLabel = (TextView) view.findViewById(R.id.picker_label);
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(59);
            minutePicker.setValue(cal.get(Calendar.MINUTE));
            minuteLabel.setText(R.string._minute);
            if (dateTimeFormat.contains("mm")) {
                final int startIndex = dateTimeFormat.indexOf("mm");
                pickerViewsStartIndexes.add(startIndex);
                pickerViewsByTheirStartIndex.put(startIndex, view);
            }
        }

        // Sorting the start indexes orders the columns as in the format; for example, "dd/MM/yyyy
        // HH:mm" gives 0, 3, 6, 11 and 14, so the order is day, month, year, hour, minute.
        Collections.sort(pickerViewsStartIndexes);
        for (final Integer startIndex : pickerViewsStartIndexes) {
            contentViewGroup.addView(pickerViewsByTheirStartIndex.get(startIndex));
        }

        // The default action is created only if the caller set none; the cancel listener installed
        // below also calls it.
        if (onCancelClickListener == null) {
            onCancelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            };
        }
        cancelBtn.setText(getContext().getString(R.string._cancel));
        cancelBtn.setOnClickListener(onCancelClickListener);

        okBtn.setText(getContext().getString(R.string._ok));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields whose picker is off keep the current time's value, except year and month,
                // which fall back to the leap year and January. The day is capped to the month.
                final Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                final int currentDay = cal.get(Calendar.DAY_OF_MONTH);
                // Day is set to 1 before year and month change, so the getActualMaximum call below
                // measures the chosen month; with day 31 left in place, a chosen February would
                // roll into March.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                if (yearPickerEnabled) {
                    cal.set(Calendar.YEAR, yearPicker.getValue());
                } else {
                    cal.set(Calendar.YEAR, CALENDAR_LEAP_YEAR);
                }
                if (monthPickerEnabled) {
                    cal.set(Calendar.MONTH, monthPicker.getValue());
                } else {
                    cal.set(Calendar.MONTH, Calendar.JANUARY);
                }
                if (dayPickerEnabled) {
                    cal.set(Calendar.DAY_OF_MONTH, dayPicker.getValue());
                } else {
                    // Example: a current day of 31 with April chosen gives min(31, 30) = 30.
                    cal.set(Calendar.DAY_OF_MONTH, Math.min(currentDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
                }
                // Hour and minute keep the current time when their pickers are off; seconds and
                // milliseconds always come from the current time.
                if (hourPickerEnabled) {
                    cal.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
                }
                if (minutePickerEnabled) {
                    cal.set(Calendar.MINUTE, minutePicker.getValue());
                }

                // show() has already ensured this listener is non-null.
                onValueSelectListener.onValueSelected(cal.getTime());
            }
        });

        // When no cancel listener was set, cancelling the dialog runs the cancel-click action, so
        // both paths behave alike; this call also stores the listener in onCancelListener through
        // the override below.
        if (onCancelListener == null) {
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onCancelClickListener.onClick(null);
                }
            });
        }
    }

    private View createPickerView(ViewGroup contentViewGroup) {
        // Uses the content group only for layout params and does not attach the view, so onCreate
        // can add the items later in format order.
        return getLayoutInflater().inflate(R.layout.item_picker_datetimepicker_dialog, contentViewGroup, false);
    }

    /**
     * Takes effect only before the dialog is first shown, because onCreate reads these flags once.
     */
    public void setPickersEnabled(boolean yearPickerEnabled,
                                  boolean monthPickerEnabled,
                                  boolean dayPickerEnabled,
                                  boolean hourPickerEnabled,
                                  boolean minutePickerEnabled) {
        this.yearPickerEnabled = yearPickerEnabled;
        this.monthPickerEnabled = monthPickerEnabled;
        this.dayPickerEnabled = dayPickerEnabled;
        this.hourPickerEnabled = hourPickerEnabled;
        this.minutePickerEnabled = minutePickerEnabled;
    }

    @Override
    public void show() {
        // The OK handler calls this listener without a null check, so the dialog fails here before
        // it can appear.
        if (onValueSelectListener == null) {
            throw new IllegalStateException("You should set 'onValueSelectListener' before calling 'show()'.");
        }

        super.show();
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setOnValueSelectListener(OnValueSelectListener onValueSelectListener) {
        this.onValueSelectListener = onValueSelectListener;
    }

    /**
     * Must be set before the first show, because onCreate installs the default dismiss action only
     * when this is null and binds the button once.
     */
    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    @Override
    public void setOnCancelListener(OnCancelListener onCancelListener) {
        // The stored value tells onCreate that a caller-supplied cancel listener exists, so
        // onCreate keeps it instead of installing the default.
        this.onCancelListener = onCancelListener;
        super.setOnCancelListener(onCancelListener);
    }

    /**
     * Recomputes the day picker's range from the month and year currently chosen.
     */
    private class MaximumDayChangeListener implements NumberPicker.OnValueChangeListener {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // Day is set to 1 first, so moving to a shorter month cannot roll the calendar over
            // before getActualMaximum runs.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            // If month or year picker is not enabled it means the current part of date selection are not apply for
            // a case, in this case presume some values to the calendar for maximum day capture without restrictions.
            cal.set(Calendar.MONTH, monthPickerEnabled ? monthPicker.getValue() : Calendar.JANUARY);
            cal.set(Calendar.YEAR, yearPickerEnabled ? yearPicker.getValue() : CALENDAR_LEAP_YEAR);
            // Any month or year change puts the day back to 1 before the maximum shrinks; for
            // example, moving to February 2023 gives the range 1..28 with 1 selected.
            dayPicker.setValue(1);
            // Displayed values are cleared, so the picker shows plain numbers for the new range.
            dayPicker.setDisplayedValues(null);
            dayPicker.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }
}
