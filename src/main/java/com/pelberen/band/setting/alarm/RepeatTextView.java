/*
 * A day toggle for the alarm editor. setCheck stores the checked flag and shows a selected or
 * normal icon above the text. loadIcon decodes the mipmap and gives it bounds, which
 * setCompoundDrawables needs before it can draw the icon.
 */
package com.pelberen.band.setting.alarm;

import androidx.appcompat.widget.AppCompatTextView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.pelberen.band.R;

public class RepeatTextView extends AppCompatTextView {
    public boolean checked;

    public RepeatTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public static Drawable loadIcon(Context context, int resourceId) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resourceId);
        Drawable d = new BitmapDrawable(context.getResources(), icon);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        return d;
    }

    public void setCheck(boolean check) {
        // A fresh view starts unchecked, so setCheck(false) on it returns here without setting an
        // icon.
        if (check == checked) return;
        checked = check;
        Drawable d = loadIcon(getContext(), check ? R.mipmap.ic_day_selected : R.mipmap.ic_day_normal);
        setCompoundDrawables(null, d, null, null);
    }
}
