// Stand-in for the Persian material date picker's DatePickerDialog
// (com.mohamadamin.persianmaterialdatetimepicker, served by no registry this build reaches): a
// dialog fragment to pick a day of the Persian (Jalali) calendar. It shows the chosen day on top;
// below, the selectable days as a list when the caller gave them (setSelectableDays), else
// year, month and day wheels. OK (android.R.id.button1) hands the day to the listener
// (year, month 0-11, day) and closes; cancel (android.R.id.button2) just closes.
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private PersianCalendar[] selectableDays;
    private boolean themeDark;
    private TextView header;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    /** Only these days can be picked; the first is chosen unless the preset day is one of them. */
    public void setSelectableDays(PersianCalendar[] days) {
        selectableDays = days;
        if (days != null && days.length > 0 && indexOf(year, month, day) < 0)
            select(days[0].getPersianYear(), days[0].getPersianMonth(), days[0].getPersianDay());
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    private int indexOf(int y, int m, int d) {
        for (int i = 0; selectableDays != null && i < selectableDays.length; i++) {
            PersianCalendar c = selectableDays[i];
            if (c.getPersianYear() == y && c.getPersianMonth() == m && c.getPersianDay() == d)
                return i;
        }
        return -1;
    }

    private void select(int y, int m, int d) {
        year = y;
        month = m;
        day = d;
        if (header != null)
            header.setText(format(y, m, d));
    }

    private static String format(int y, int m, int d) {
        return String.format(Locale.ENGLISH, "%04d/%02d/%02d", y, m + 1, d);
    }

    /**
     * The chosen day is not saved in the instance state here, unlike the library, which restores
     * it when the dialog is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int foreground = themeDark ? Color.WHITE : Color.BLACK;
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(themeDark ? 0xFF424242 : Color.WHITE);
        header = new TextView(getActivity());
        header.setGravity(Gravity.CENTER);
        header.setTextSize(22);
        header.setPadding(16, 24, 16, 24);
        header.setTextColor(Color.WHITE);
        header.setBackgroundColor(0xFF00796B);
        header.setText(format(year, month, day));
        root.addView(header);

        // A list of the selectable days, or else three wheels, stands in for the library's
        // month-grid calendar with its year list.
        if (selectableDays != null && selectableDays.length > 0) {
            List<String> labels = new ArrayList<>();
            for (PersianCalendar c : selectableDays)
                labels.add(format(c.getPersianYear(), c.getPersianMonth(), c.getPersianDay()));
            ListView list = new ListView(getActivity());
            list.setId(android.R.id.list);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, labels) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    ((TextView) view).setTextColor(foreground);
                    return view;
                }
            });
            int selected = indexOf(year, month, day);
            if (selected >= 0)
                list.setItemChecked(selected, true);
            list.setOnItemClickListener((parent, view, position, id) -> {
                PersianCalendar c = selectableDays[position];
                select(c.getPersianYear(), c.getPersianMonth(), c.getPersianDay());
            });
            root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        } else {
            LinearLayout wheels = new LinearLayout(getActivity());
            wheels.setGravity(Gravity.CENTER);
            NumberPicker years = wheel(1300, 1500, year);
            NumberPicker months = wheel(1, 12, month + 1);
            NumberPicker days = wheel(1, PersianCalendar.daysInMonth(year, month + 1), day);
            NumberPicker.OnValueChangeListener change = (picker, oldValue, newValue) -> {
                days.setMaxValue(PersianCalendar.daysInMonth(years.getValue(), months.getValue()));
                select(years.getValue(), months.getValue() - 1, days.getValue());
            };
            years.setOnValueChangedListener(change);
            months.setOnValueChangedListener(change);
            days.setOnValueChangedListener(change);
            wheels.addView(days);
            wheels.addView(months);
            wheels.addView(years);
            root.addView(wheels);
        }

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(getActivity());
        cancel.setId(android.R.id.button2);
        cancel.setText("انصراف");
        cancel.setOnClickListener(v -> dismiss());
        Button ok = new Button(getActivity());
        ok.setId(android.R.id.button1);
        ok.setText("تایید");
        ok.setOnClickListener(v -> {
            // Closes before calling the listener, where the library calls the listener first and
            // then dismisses.
            dismiss();
            if (listener != null)
                listener.onDateSet(this, year, month, day);
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        return root;
    }

    private NumberPicker wheel(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        return picker;
    }
}
