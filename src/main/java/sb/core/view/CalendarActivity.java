/*
 * Shows a month grid with year and month pickers and returns a picked Date as the "date" result
 * extra. It starts from the intent's "date" extra, or from now when that extra is absent. date is
 * the month being shown and selectedDate is the picked day. Picker changes move date and redraw
 * the grid, and subclasses supply each cell's view through the two abstract hooks. Tapping a
 * clickable cell sets selectedDate; the positive button returns it with RESULT_OK, and the
 * negative button returns RESULT_CANCELED.
 */
package sb.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import sb.core.R;

public abstract class CalendarActivity extends Activity implements OnClickListener {
	/**
	 * Month names in picker order; each index equals its Calendar.MONTH value, 0 to 11.
	 */
	private static final String[] MESES = { "Janeiro", "Fevereiro", "Mar\u00e7o", "Abril", "Maio", "Junho", "Julho", "Agosto",
			"Setembro", "Outubro", "Novembro", "Dezembro" };

	private Date date, selectedDate;

	private TableRow[] tableRows = new TableRow[6];

	private View[][] daysView = new View[6][7];

	private View btnPositive, btnNegative;

	private NumberPicker yearPicker, monthPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		selectedDate = (Date) getIntent().getSerializableExtra("date");
		if (selectedDate == null) {
			selectedDate = new Date();
		}

		date = selectedDate;
		initView();
	}

	private void initView() {
		Calendar calendarToday = new GregorianCalendar();
		setContentView(R.layout.calendario);

		btnPositive = findViewById(R.id.button_positive);
		btnPositive.setOnClickListener(this);

		btnNegative = findViewById(R.id.button_negative);
		btnNegative.setOnClickListener(this);

		monthPicker = (NumberPicker) findViewById(R.id.monthSpn);
		yearPicker = (NumberPicker) findViewById(R.id.yearPicker);
		calendarToday.setTime(new Date());
		// The year range is centred on the current year, 100 years each way, not on the starting
		// date.
		yearPicker.setMinValue(calendarToday.get(Calendar.YEAR) - 100);
		yearPicker.setMaxValue(calendarToday.get(Calendar.YEAR) + 100);
		calendarToday.setTime(date);
		yearPicker.setValue(calendarToday.get(Calendar.YEAR));
		yearPicker.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker numberPicker, int i, int i1) {
				Calendar cal = new GregorianCalendar();
				cal.setTime(date);
				cal.set(Calendar.YEAR, numberPicker.getValue());
				date = cal.getTime();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						atualizarCalendario();
					}
				});
			}
		});

		monthPicker.setMinValue(0);
		monthPicker.setMaxValue(MESES.length - 1);
		monthPicker.setDisplayedValues(MESES);
		monthPicker.setValue(calendarToday.get(Calendar.MONTH));
		monthPicker.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker numberPicker, int i, int i1) {
				Calendar cal = new GregorianCalendar();
				cal.setTime(date);
				int dia = cal.get(Calendar.DAY_OF_MONTH);
				// The day is set to 1 before the month changes so a late day cannot spill into the
				// next month, then clamped to the new month's length. For example, January 31 to
				// February gives February 28, or 29 in a leap year.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.MONTH, numberPicker.getValue());
				cal.set(Calendar.DAY_OF_MONTH, Math.min(dia, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
				date = cal.getTime();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						atualizarCalendario();
					}
				});
			}
		});

		TableLayout table = (TableLayout) findViewById(R.id.calendario);

		for (int i = 0; i < tableRows.length; i++) {
			tableRows[i] = new TableRow(this);
			table.addView(tableRows[i]);
		}
		atualizarCalendario();
	}

	private void atualizarCalendario() {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		Date[][] dias = days();
		for (int i = 0; i < dias.length; i++) {
			tableRows[i].removeAllViews();
			for (int j = 0; j < dias[i].length; j++) {
				View v = daysView[i][j];
				// A cell is highlighted only when its Date equals selectedDate to the millisecond;
				// grid dates keep date's time of day.
				if (selectedDate.equals(dias[i][j])) {
					v = getViewSelectedDay(v, selectedDate);
				} else {
					v = getViewDay(v, dias[i][j]);
				}
				v.setTag(dias[i][j]);
				// By default, only days of the shown month get the click listener.
				if(isClickable(dias[i][j]))
					v.setOnClickListener(this);
				tableRows[i].addView(v);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnPositive) {
			setResult(Activity.RESULT_OK, new Intent().putExtra("date", selectedDate));
			finish();
		} else if (v == btnNegative) {
			setResult(Activity.RESULT_CANCELED, null);
			finish();
		} else {
			selectedDate = (Date) v.getTag();
		}
		atualizarCalendario();
	}

	protected abstract View getViewDay(View v, Date day);

	protected abstract View getViewSelectedDay(View v, Date day);

	// Builds a 6x7 grid: end of the previous month, the current month, then the start of the next month
	private Date[][] days() {
		int i;

		Calendar calAtual = new GregorianCalendar();
		calAtual.setTime(date);

		Calendar calNext = new GregorianCalendar();
		calNext.setTime(date);
		// roll(MONTH) leaves the year unchanged, so December and January also roll the year to
		// reach the neighbouring month.
		if (calAtual.get(Calendar.MONTH) == 11) {
			calNext.roll(Calendar.YEAR, true);
		}
		calNext.roll(Calendar.MONTH, true);

		Calendar calPrevious = new GregorianCalendar();
		calPrevious.setTime(date);
		if (calAtual.get(Calendar.MONTH) == 0) {
			calPrevious.roll(Calendar.YEAR, false);
		}
		calPrevious.roll(Calendar.MONTH, false);

		int numeroDeDiasMesAtual = calAtual.getActualMaximum(Calendar.DAY_OF_MONTH);
		calAtual.set(Calendar.DAY_OF_MONTH, 1);

		// The DAY_OF_WEEK of the 1st runs from 1 for Sunday to 7 for Saturday, and it is also the
		// number of row-0 cells that the previous-month loop fills.
		int comecoDoMesAtual = calAtual.get(Calendar.DAY_OF_WEEK);
		int numeroDeDiasMesAnterior = calPrevious.getActualMaximum(Calendar.DAY_OF_MONTH);

		Date[][] aux = new Date[6][7];

		for (i = 0; i < comecoDoMesAtual; i++) {
			// Cell i gets day previousMax - start + 2 + i, and the last of these cells is
			// overwritten by day 1 below. For example, a 30-day previous month and a Wednesday
			// start (4) give 28, 29 and 30 in cells 0 to 2.
			calPrevious.set(Calendar.DAY_OF_MONTH, (numeroDeDiasMesAnterior - comecoDoMesAtual + 2 + i));
			aux[0][i] = calPrevious.getTime();
		}

		int row = 0;
		int col = 0;
		for (i = 1; i <= numeroDeDiasMesAtual; i++) {
			// Day i goes to flat index i + start - 2, so day 1 lands in column start - 1.
			row = (i + comecoDoMesAtual - 2) / 7;
			col = (i + comecoDoMesAtual - 2) % 7;
			calAtual.set(Calendar.DAY_OF_MONTH, i);
			aux[row][col] = calAtual.getTime();
		}

		int base = (row * 7 + col);
		// base is the flat index of the last day, and cells base+1 to 41 get next month's days 1,
		// 2 and so on. For example, a 31-day month starting on a Wednesday ends at 33, so days 1
		// to 8 fill cells 34 to 41.
		int diff = 42 - base;
		for (i = 1; i < diff; i++) {
			calNext.set(Calendar.DAY_OF_MONTH, i);
			aux[(base + i) / 7][(base + i) % 7] = calNext.getTime();
		}
		return aux;
	}

	public Date getDate() {
		return date;
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	protected boolean isClickable(Date date) {
		return isCurrentMonth(date);
	}

	/**
	 * Compares only the month field with date's month; the grid spans three consecutive months, so
	 * the year is not needed there.
	 */
	protected boolean isCurrentMonth(Date otherDate) {
		Calendar calendarDate = new GregorianCalendar();
		calendarDate.setTime(date);
		int mesAtual = calendarDate.get(Calendar.MONTH);
		calendarDate.setTime(otherDate);
		return mesAtual == calendarDate.get(Calendar.MONTH);
	}

	public interface OnSelectDate {
		public void onSelectDate(Date date);
	}
}
