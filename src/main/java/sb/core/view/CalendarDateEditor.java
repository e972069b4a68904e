/*
 * Supplies CalendarActivity's day cells as centred TextViews showing the day number, reusing the
 * given view when there is one.
 */
package sb.core.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarDateEditor extends CalendarActivity {
	String TAG = CalendarDateEditor.class.getSimpleName();

	@Override
	protected View getViewDay(View v, Date day) {
		TextView text = null;

		if (v == null) {
			text = new TextView(this);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
			text.setGravity(Gravity.CENTER);
		} else {
			text = (TextView) v;
		}

		Calendar cal = new GregorianCalendar();
		cal.setTime(day);
		text.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
		text.setBackgroundColor(Color.WHITE);
		// Days outside the shown month are gray; DAY_OF_WEEK 1 is Calendar.SUNDAY, drawn red; all
		// other days are black.
		if (!isCurrentMonth(day)) {
			text.setTextColor(Color.GRAY);
		} else if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
			text.setTextColor(Color.RED);
		} else {
			text.setTextColor(Color.BLACK);
		}
		return text;
	}

	@Override
	protected View getViewSelectedDay(View v, Date day) {
		TextView text = null;

		if (v == null) {
			text = new TextView(this);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
			text.setGravity(Gravity.CENTER);
			// The text color is set only on a new view; a reused view keeps the color it had, and
			// only its background changes to the fixed highlight.
			text.setTextColor(Color.BLACK);
		} else {
			text = (TextView) v;
		}
		Calendar cal = new GregorianCalendar();
		cal.setTime(day);
		text.setBackgroundColor(Color.parseColor("#FF9900"));
		text.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
		return text;
	}

}
