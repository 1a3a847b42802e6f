/*
 * Butterknife binder for AppPushActivity: bind casts the target to the activity and creates a
 * SwitchBinder, whose constructor finds the nine SwitchCompat views by id in the given source and
 * stores each one in the activity's matching public field.
 */
package com.pelberen.band.push;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import butterknife.Unbinder;

import com.pelberen.band.R;

public class AppPushActivity$$ViewBinder<T extends AppPushActivity> implements ViewBinder {

    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        return new SwitchBinder<>((AppPushActivity) target, finder, source);
    }

    public static class SwitchBinder<T extends AppPushActivity> implements Unbinder {

        /**
         * Every lookup is required, so Butterknife reports a missing or wrongly typed view using
         * the given field description rather than leaving the field null, and the activity's init
         * can use each switch directly.
         */
        public SwitchBinder(T target, Finder finder, Object source) {
            target.sc_call = finder.findRequiredViewAsType(source, R.id.sc_call, "field 'sc_call'", SwitchCompat.class);
            target.sc_sms = finder.findRequiredViewAsType(source, R.id.sc_sms, "field 'sc_sms'", SwitchCompat.class);
            target.sc_fb = finder.findRequiredViewAsType(source, R.id.sc_fb, "field 'sc_fb'", SwitchCompat.class);
            target.sc_tw = finder.findRequiredViewAsType(source, R.id.sc_tw, "field 'sc_tw'", SwitchCompat.class);
            target.sc_wechat = finder.findRequiredViewAsType(source, R.id.sc_wechat, "field 'sc_wechat'", SwitchCompat.class);
            target.sc_qq = finder.findRequiredViewAsType(source, R.id.sc_qq, "field 'sc_qq'", SwitchCompat.class);
            target.sc_line = finder.findRequiredViewAsType(source, R.id.sc_line, "field 'sc_line'", SwitchCompat.class);
            target.sc_instagram = finder.findRequiredViewAsType(source, R.id.sc_instagram, "field 'sc_instagram'", SwitchCompat.class);
            target.sc_whatapp = finder.findRequiredViewAsType(source, R.id.sc_whatapp, "field 'sc_whatapp'", SwitchCompat.class);
        }

        @Override
        public void unbind() {
        }
    }

}
