/*
 * Shows a date-only picker in a dialog, preset from a date-time string, and writes the chosen day
 * back into a TextView. The constructor only stores the activity, title, initial text and target.
 * dateTimePicKDialog must be called to build and show the dialog. The target changes only when the
 * positive button is pressed, so cancelling leaves the previous text in place.
 */
package com.elnovo.bijie.user.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择对话框：以 initDateTime（yyyy年MM月dd日 HH:mm）为初值，
 * 确定后把所选日期以 yyyy-MM-dd 写入 target（调用方按此格式读回）
 */
public class DatePickDialogService {
    private Activity activity;
    private String title;
    private String initDateTime;
    private TextView target;

    public DatePickDialogService(Activity activity, String title, String initDateTime, TextView target) {
        this.activity = activity;
        this.title = title;
        this.initDateTime = initDateTime;
        this.target = target;
    }

    public void dateTimePicKDialog() {
        final DatePicker datePicker = new DatePicker(activity);
        Calendar calendar = Calendar.getInstance();
        try {
            // The parse pattern must match initDateTime exactly; on a ParseException the calendar
            // keeps the current time, so the picker opens on today.
            calendar.setTime(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(initDateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Only year, month and day are passed, so the hours and minutes in initDateTime are
        // dropped. Calendar.MONTH is zero-based, which is why the positive button adds 1: month
        // index 0 and day 7 are written as -01-07 after the zero-padded year.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(datePicker)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 只在确定时写入一次，调用方的 TextWatcher 随之重新查询
                        target.setText(String.format("%04d-%02d-%02d", datePicker.getYear(),
                                datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
