/*
 * Saves the screen-off time picked in the settings page's radio group. The chosen option's tag is
 * read as milliseconds and passed to ScreenBrightnessUtil.
 */
package com.obletec.bplusc.settings;

import android.widget.RadioGroup;

/**
 * 待机时间：选项的tag为毫秒数
 */
final class ScreenOffTimeListener implements RadioGroup.OnCheckedChangeListener {
	final SettingCustomer customer;

	ScreenOffTimeListener(final SettingCustomer customer) {
		this.customer = customer;
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		// RadioGroup reports -1 when the check is cleared, so only a real selection is saved.
		if (checkedId != -1) {
			// The tag must be a string of digits; any other tag makes parseInt throw
			// NumberFormatException.
			ScreenBrightnessUtil.setScreenOffTime(customer,
					Integer.parseInt((String) group.findViewById(checkedId).getTag()));
		}
	}
}
