/*
 * Builds the reader's bottom-bar display settings. It inflates a layout into itself, finds a
 * format radio group and three page-mode radio buttons, and tags each button with a ReaderAction.
 * Format changes go to a FormatCheckedListener and page-mode clicks to a PageModeClickListener,
 * each built around this view. selectPageMode lets other code move the page-mode check marks to a
 * given action, while the public layouts and flags are left for other classes to use.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.bysf.client.R;

@SuppressWarnings("unused")
public class DisplayView extends RelativeLayout {

    public LinearLayout playModeLayout;

    private RadioGroup formatGroup;

    RadioButton formatStandardButton;
    RadioButton formatCompactButton;
    RadioButton formatLooseButton;

    public LinearLayout autoPlayLayout;

    public RadioGroup pageModeGroup;

	private RadioButton pageModeSmoothButton;
	private RadioButton pageModeSimulateButton;
	private RadioButton pageModeTranslateButton;

    DisplayCallback displayCallback;

    private final boolean enabledByDefault = true;
    private final boolean disabledByDefault = false;

    /**
     * All four flags start false through disabledByDefault.
     */
    public boolean pageFlipEnabled = disabledByDefault;
    public boolean scrollEnabled = disabledByDefault;
    public boolean nightModeEnabled = disabledByDefault;
    public boolean autoPlayEnabled = disabledByDefault;

    public DisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
		
	public DisplayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	  
	/**
	 * Inflating with this as root adds the layout's views as children, so the findViewById calls
	 * below search that content; each cast assumes the id names a view of that exact type,
	 * otherwise it throws ClassCastException.
	 */
	private void initViews(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.bottombar_display_layout, this);

		playModeLayout = (LinearLayout) findViewById(R.id.playmode_layout);

		formatGroup = (RadioGroup) findViewById(R.id.reader_display_setting_format_group);
		
		formatStandardButton = (RadioButton) findViewById(R.id.reader_display_setting_format_standard);

		formatCompactButton = (RadioButton) findViewById(R.id.reader_display_setting_format_compact);
		
		formatLooseButton = (RadioButton) findViewById(R.id.reader_display_setting_format_loose);

        autoPlayLayout = (LinearLayout) findViewById(R.id.autoplay_layout);

        pageModeGroup = (RadioGroup) findViewById(R.id.reader_display_setting_pagemode_group);
		pageModeSmoothButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_smooth);
		pageModeSimulateButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_simulate);
		pageModeTranslateButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_translate);
		
		// Each button carries the action it triggers as its tag
		formatStandardButton.setTag(ReaderAction.mixMode);
		formatCompactButton.setTag(ReaderAction.bigPictureMode);
		formatLooseButton.setTag(ReaderAction.morePictureMode);
		
		pageModeSmoothButton.setTag(ReaderAction.comfort);
		pageModeSimulateButton.setTag(ReaderAction.slow);
		pageModeTranslateButton.setTag(ReaderAction.close);
		
		// Only the format group gets a checked-change callback; page-mode buttons each get the
		// same click listener, and since setChecked does not fire a click, selectPageMode never
		// reaches clickListener.
		formatGroup.setOnCheckedChangeListener(checkedChangeListener );
		pageModeSmoothButton.setOnClickListener(clickListener);
		pageModeSimulateButton.setOnClickListener(clickListener);
		pageModeTranslateButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Field initializers run right after super() and before the rest of the constructor, so both
	 * listeners exist when initViews registers them, even though they are declared below it.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new FormatCheckedListener(this);
	private View.OnClickListener clickListener = new PageModeClickListener(this);

	// Checks only the page mode button that matches the given action
	public final void selectPageMode(ReaderAction pageMode) {
		// A null pageMode throws NullPointerException here; other actions fall to default and
		// leave every button as it is. The other two buttons are cleared explicitly because they
		// are set directly, not through the group's check(); for example, slow checks the simulate
		// button and unchecks smooth and translate.
		switch( pageMode )
		{
		case comfort:
			pageModeSmoothButton.setChecked(true);
			pageModeSimulateButton.setChecked(false);
			pageModeTranslateButton.setChecked(false);
			break;
		case slow:
			pageModeSimulateButton.setChecked(true);
			pageModeSmoothButton.setChecked(false);
			pageModeTranslateButton.setChecked(false);
			break;
		case close:
			pageModeTranslateButton.setChecked(true);
			pageModeSmoothButton.setChecked(false);
			pageModeSimulateButton.setChecked(false);
			break;
		default:
			break;
		}
	}
	
}
