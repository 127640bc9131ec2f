/*
 * Builds the reader's bottom toolbar. It inflates a layout and finds six buttons, each wrapped in
 * its own LinearLayout, then wires every button and wrapper to one shared click listener and one
 * shared touch listener and tags both with the same ReaderAction. Two maps from ReaderAction to
 * drawable id give each button a normal and a pressed background, and selectedButton records which
 * action is currently highlighted. toggleButton, setSelectedButton and clearSelection reset the
 * four highlightable icons to normal before applying any pressed one, so at most one of those four
 * looks pressed. release nulls the context, the views and the maps, so it must be the last call
 * made on the bar.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ReaderDisplaySettingView;
import com.obletec.bplusc.reader.localbook.LocalBookReader;

import java.util.HashMap;
import java.util.Map;

/**
 * 阅读器下方工具栏
 */
public class BottomBar extends RelativeLayout {

	/**
	 * Set only by showDayModeButtons; while it is false, updateDayNightMode returns without
	 * touching the day button or its label.
	 */
	private boolean shown = false;

	Button dayModeButton;
	Button ttsButton;
	Button contentsButton;

	ReaderToolbarListener listener;
	private ImageView bottomLine;
	private LinearLayout linearLayout, backgroundLayout;
	/**
	 * Holds the action whose button currently shows its pressed icon, or null when none does.
	 * toggleButton compares against it to decide between selecting and deselecting.
	 */
	private ReaderAction selectedButton;
	/**
	 * Both maps are filled once in initViews and read only through applyIcon callers. release
	 * clears them and sets them to null.
	 */
	private Map<ReaderAction, Integer> normalIcons = new HashMap<ReaderAction, Integer>();
	private Map<ReaderAction, Integer> pressedIcons = new HashMap<ReaderAction, Integer>();
	Button fontSizeButton;
	Button playButton;
	Button orientationButton;
	private TextView orientationText, dayModeText, comicPlayText;
	LinearLayout dayLayout;
	LinearLayout voiceLayout;
	LinearLayout contentsLayout;
	public LinearLayout fontSizeLayout;
	public LinearLayout playLayout;
	public LinearLayout orientationLayout;
	Context context;

	/**
	 * One touch listener and one click listener serve all twelve buttons and wrapper layouts, and
	 * initViews gives each view a ReaderAction tag. These field initializers run after the
	 * superclass constructor but before context is assigned and initViews runs.
	 */
	private OnTouchListener touchListener = new BottomBarTouchListener(this);
	
	private OnClickListener clickListener = new BottomBarClickListener(this);
	
	
	/**
	 * All three constructors assign context before calling initViews, because initViews inflates
	 * through it and casts it to Activity. Passing a context that is not an Activity throws
	 * ClassCastException.
	 */
	public BottomBar(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public BottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	/**
	 * Inflates bottom_bar into this view, so each findViewById below searches the inflated
	 * children. A missing id would leave a field null, and the setOnClickListener call that
	 * follows would then throw.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.bottom_bar, this);

		backgroundLayout = (LinearLayout) this.findViewById(R.id.background_layout);
		bottomLine = (ImageView) this.findViewById(R.id.bottombar_line);
		linearLayout = (LinearLayout) this.findViewById(R.id.linear_layout);
		fontSizeLayout = (LinearLayout) this.findViewById(R.id.buttom_fontsize_layout);
		playLayout = (LinearLayout) this.findViewById(R.id.buttom_play_layout);
		orientationLayout = (LinearLayout) this.findViewById(R.id.buttom_orientation_layout);
		dayLayout = (LinearLayout) this.findViewById(R.id.buttom_day_layout);
		contentsLayout = (LinearLayout) this.findViewById(R.id.buttom_contents_layout);
		voiceLayout = (LinearLayout) this.findViewById(R.id.buttom_voice_layout);

		fontSizeButton = (Button) this.findViewById(R.id.button_fontsize);
		playButton = (Button) this.findViewById(R.id.button_play);
		orientationButton = (Button) this.findViewById(R.id.button_orientation);
		dayModeButton = (Button) this.findViewById(R.id.button_day);
		contentsButton = (Button) this.findViewById(R.id.button_contents);
		ttsButton = (Button) this.findViewById(R.id.button_voice);

		orientationText = (TextView) findViewById(R.id.bottom_orientation_text);
		dayModeText = (TextView) findViewById(R.id.bottom_day_text);
		comicPlayText = (TextView) findViewById(R.id.bottom_bar_comic_play_text);

		fontSizeButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		orientationButton.setOnClickListener(clickListener);
		dayModeButton.setOnClickListener(clickListener);
		contentsButton.setOnClickListener(clickListener);
		ttsButton.setOnClickListener(clickListener);

		fontSizeLayout.setOnClickListener(clickListener);
		playLayout.setOnClickListener(clickListener);
		orientationLayout.setOnClickListener(clickListener);
		dayLayout.setOnClickListener(clickListener);
		contentsLayout.setOnClickListener(clickListener);
		voiceLayout.setOnClickListener(clickListener);

		fontSizeLayout.setOnTouchListener(touchListener);
		playLayout.setOnTouchListener(touchListener);
		orientationLayout.setOnTouchListener(touchListener);
		dayLayout.setOnTouchListener(touchListener);
		contentsLayout.setOnTouchListener(touchListener);
		voiceLayout.setOnTouchListener(touchListener);
		
		fontSizeButton.setOnTouchListener(touchListener);
		playButton.setOnTouchListener(touchListener);
		orientationButton.setOnTouchListener(touchListener);
		dayModeButton.setOnTouchListener(touchListener);
		contentsButton.setOnTouchListener(touchListener);
		ttsButton.setOnTouchListener(touchListener);

		// Each button and its wrapping layout get the same tag, so a touch on either surface
		// stands for the same action.
		fontSizeLayout.setTag(ReaderAction.FONTSIZE);
		playLayout.setTag(ReaderAction.PLAYBUTTON);
		orientationLayout.setTag(ReaderAction.ORIENTATIONBUTTON);
		dayLayout.setTag(ReaderAction.DAYMODEBUTTON);
		contentsLayout.setTag(ReaderAction.CONTENTSBUTTON);
		voiceLayout.setTag(ReaderAction.TTSBUTTON);

		fontSizeButton.setTag(ReaderAction.FONTSIZE);
		playButton.setTag(ReaderAction.PLAYBUTTON);
		orientationButton.setTag(ReaderAction.ORIENTATIONBUTTON);
		dayModeButton.setTag(ReaderAction.DAYMODEBUTTON);
		contentsButton.setTag(ReaderAction.CONTENTSBUTTON);
		ttsButton.setTag(ReaderAction.TTSBUTTON);

		// 图片解码参数
		BitmapFactory.Options opts = new BitmapFactory.Options();
		DisplayMetrics metric = new DisplayMetrics();
		// This cast is why the bar must be created with an Activity context.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metric);
		opts.outWidth = metric.widthPixels;
		opts.outHeight = metric.heightPixels;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;

		// Values are drawable resource ids boxed as Integer. Every key read with
		// get(...) must be present, or the unboxing throws NullPointerException.
		this.normalIcons.put(ReaderAction.PROGRESSBUTTON, R.drawable.bottom_bar_progress);
		this.normalIcons.put(ReaderAction.DISPLAYBUTTON, R.drawable.bottom_bar_setting);
		this.normalIcons.put(ReaderAction.FONTSIZE, R.drawable.bottom_bar_setting);
		this.normalIcons.put(ReaderAction.PLAYBUTTON, R.drawable.bottom_bar_play);
		this.normalIcons.put(ReaderAction.DAYMODEBUTTON, R.drawable.bottom_bar_day);
		this.normalIcons.put(ReaderAction.CONTENTSBUTTON, R.drawable.bottom_bar_contents);
		this.normalIcons.put(ReaderAction.TTSBUTTON, R.drawable.bottom_bar_voice);
		this.normalIcons.put(ReaderAction.BRIGHTBUTTON, R.drawable.bottom_bar_light);
		this.normalIcons.put(ReaderAction.ORIENTATIONBUTTON, R.drawable.bottom_bar_horizontal);

		this.pressedIcons.put(ReaderAction.PROGRESSBUTTON, R.drawable.bottom_bar_progress_click);
		this.pressedIcons.put(ReaderAction.DISPLAYBUTTON, R.drawable.bottom_bar_setting_click);
		this.pressedIcons.put(ReaderAction.FONTSIZE, R.drawable.bottom_bar_setting_click);
		this.pressedIcons.put(ReaderAction.PLAYBUTTON, R.drawable.bottom_bar_play_click);
		this.pressedIcons.put(ReaderAction.DAYMODEBUTTON, R.drawable.bottom_bar_night);
		this.pressedIcons.put(ReaderAction.CONTENTSBUTTON, R.drawable.bottom_bar_contents);
		this.pressedIcons.put(ReaderAction.TTSBUTTON, R.drawable.bottom_bar_voice_click);
		this.pressedIcons.put(ReaderAction.BRIGHTBUTTON, R.drawable.bottom_bar_light_click);
		this.pressedIcons.put(ReaderAction.ORIENTATIONBUTTON, R.drawable.bottom_bar_vertical);

		// 书籍阅读页中TTS与字号按钮选中时不切换图标
		if (context instanceof BookReader || context instanceof LocalBookReader) {
			// put replaces the earlier pressed entries with the normal drawables. toggleButton and
			// setSelectedButton still call applyIcon for these actions, but the background looks
			// unchanged.
			this.pressedIcons.put(ReaderAction.TTSBUTTON, R.drawable.bottom_bar_voice);
			this.pressedIcons.put(ReaderAction.FONTSIZE, R.drawable.bottom_bar_setting);
		}
		
	}
	
	/**
	 * shown is set before the call because updateDayNightMode returns early while it is false. The
	 * icon and label then follow AppConfig.isDayMode().
	 */
	public final void showDayModeButtons() {
		shown = true;
		dayModeButton.setVisibility(View.VISIBLE);
		dayLayout.setVisibility(View.VISIBLE);
		updateDayNightMode(AppConfig.isDayMode());
	}

	/**
	 * Detaches backgrounds, empties the child layouts, and nulls every view field, the listener,
	 * the selection and both icon maps, then empties this view. Afterwards any method that reads
	 * context, a view field or an icon map throws NullPointerException. The null checks make a
	 * second call harmless.
	 */
	public final void release() {
		this.context = null;
		if (null != this.dayModeButton) {
			this.dayModeButton.setBackgroundDrawable(null);
			this.dayModeButton = null;
		}
		if (null != this.contentsButton) {
			this.contentsButton.setBackgroundDrawable(null);
			this.contentsButton = null;
		}
		if (null != this.ttsButton) {
			this.ttsButton.setBackgroundDrawable(null);
			this.ttsButton = null;
		}
		if (null != this.fontSizeButton) {
			this.fontSizeButton.setBackgroundDrawable(null);
			this.fontSizeButton = null;
		}
		if (null != this.playButton) {
			this.playButton.setBackgroundDrawable(null);
			this.playButton = null;
		}
		if (null != this.orientationButton) {
			this.orientationButton.setBackgroundDrawable(null);
			this.orientationButton = null;
		}

		if (null != this.dayLayout) {
			this.dayLayout.removeAllViews();
			this.dayLayout.setBackgroundDrawable(null);
			this.dayLayout = null;
		}
		if (null != this.contentsLayout) {
			this.contentsLayout.removeAllViews();
			this.contentsLayout.setBackgroundDrawable(null);
			this.contentsLayout = null;
		}
		if (null != this.voiceLayout) {
			this.voiceLayout.removeAllViews();
			this.voiceLayout.setBackgroundDrawable(null);
			this.voiceLayout = null;
		}
		if (null != this.fontSizeLayout) {
			this.fontSizeLayout.removeAllViews();
			this.fontSizeLayout.setBackgroundDrawable(null);
			this.fontSizeLayout = null;
		}
		if (null != this.playLayout) {
			this.playLayout.removeAllViews();
			this.playLayout.setBackgroundDrawable(null);
			this.playLayout = null;
		}
		if (null != this.orientationLayout) {
			this.orientationLayout.removeAllViews();
			this.orientationLayout.setBackgroundDrawable(null);
			this.orientationLayout = null;
		}
		
		if (null != this.bottomLine) {
			this.bottomLine.setBackgroundDrawable(null);
			this.bottomLine = null;
		}
		this.listener = null;
		if (null != this.linearLayout) {
			this.linearLayout.removeAllViews();
			this.linearLayout.setBackgroundDrawable(null);
			this.linearLayout = null;
		}
		if (null != this.backgroundLayout) {
			this.backgroundLayout.removeAllViews();
			this.backgroundLayout.setBackgroundDrawable(null);
			this.backgroundLayout = null;
		}
		this.selectedButton = null;

		if (null != this.normalIcons) {
			this.normalIcons.clear();
			this.normalIcons = null;
		}
		if (null != this.pressedIcons) {
			this.pressedIcons.clear();
			this.pressedIcons = null;
		}
		this.removeAllViews();
		this.setBackgroundDrawable(null);
	}
	
	public final void showFontSizeButtons() {
		// Both the wrapper and the button are switched, since either one being hidden keeps the
		// button off screen.
		this.fontSizeLayout.setVisibility(View.VISIBLE);
		this.fontSizeButton.setVisibility(View.VISIBLE);
	}

	public final void hidePlayButtons() {
		// GONE rather than INVISIBLE, so the play slot takes up no space in the row.
		this.playLayout.setVisibility(View.GONE);
		this.playButton.setVisibility(View.GONE);
	}

	/**
	 * 设置是否显示语音朗读
	 */
	public final void setVoiceVisible(boolean visible) {
		// The wrapper and the button are switched together, as in the other visibility methods.
		if (visible) {
			voiceLayout.setVisibility(View.VISIBLE);
			ttsButton.setVisibility(View.VISIBLE);
		} else {
			voiceLayout.setVisibility(View.GONE);
			ttsButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置事件响应监听
	 */
	public final void setListener(ReaderToolbarListener listener) {
		this.listener = listener;
	}

	/**
	 * 更新日夜模式图标
	 */
	public final void updateDayNightMode(boolean dayMode) {
		if (!shown)
			return;
		// Day mode uses the normal entry. Night mode uses the pressed entry, which holds the night
		// drawable, and the label text comes from the matching string resource.
		if (dayMode) {
			applyIcon(dayModeButton, this.normalIcons.get(ReaderAction.DAYMODEBUTTON));
			dayModeText.setText(context.getResources().getText(R.string.bottom_day));
		} else {
			applyIcon(dayModeButton, this.pressedIcons.get(ReaderAction.DAYMODEBUTTON));
			dayModeText.setText(context.getResources().getText(R.string.bottom_night));
		}

	}

	/**
	 * Example: with FONTSIZE selected and ReaderDisplaySettingView.dismissed false,
	 * toggleButton(FONTSIZE) deselects it. If dismissed is true, the second test fails, so
	 * FONTSIZE stays selected, dismissed is reset to false and the pressed icon is reapplied. Any
	 * other action deselects on a repeat call. toggleButton(null) always ends with nothing
	 * selected.
	 */
	public final void toggleButton(ReaderAction action) {
		resetIconColors();

		if (this.selectedButton == action
				&& (action != ReaderAction.FONTSIZE || !ReaderDisplaySettingView.dismissed)) {
			this.selectedButton = null;
		} else {
			this.selectedButton = action;
			ReaderDisplaySettingView.dismissed = false;
			if (action != null) {
				switch (action) {
					case FONTSIZE:
						applyIcon(fontSizeButton, this.pressedIcons.get(action));
						break;

					case TTSBUTTON:
						applyIcon(ttsButton, this.pressedIcons.get(action));
						break;
					case PLAYBUTTON:
						applyIcon(playButton, this.pressedIcons.get(action));
						// Only PLAYBUTTON also recolors its label, turning it green.
						// resetIconColors sets it back to white on the next change.
						comicPlayText.setTextColor(getResources().getColor(R.color.green));
						break;
					case CONTENTSBUTTON:
						applyIcon(contentsButton, this.pressedIcons.get(action));
						break;
					// Other actions, such as DAYMODEBUTTON or ORIENTATIONBUTTON, still become
					// selectedButton, but no icon changes.
					default:
						break;
				}
			}
		}
	}

	/**
	 * Unlike toggleButton, passing the already selected action does nothing rather than
	 * deselecting, and dismissed is ignored. Example: calling setSelectedButton(TTSBUTTON) twice
	 * leaves TTS pressed, while calling toggleButton twice would unpress it. Here CONTENTSBUTTON
	 * falls to default, and the play label stays white after the reset.
	 */
	public final void setSelectedButton(ReaderAction action) {
		if (this.selectedButton != action) {
			resetIconColors();
			this.selectedButton = action;

			if (action != null) {
				switch (action) {
					case FONTSIZE:
						applyIcon(fontSizeButton, this.pressedIcons.get(action));
						break;

					case TTSBUTTON:
						applyIcon(ttsButton, this.pressedIcons.get(action));
						break;
					case PLAYBUTTON:
						applyIcon(playButton, this.pressedIcons.get(action));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * 设置按钮状态为未选中
	 */
	public final void clearSelection() {
		// selectedButton is null before toggleButton(null) runs, so the equality test passes and
		// the first branch keeps it null. The net effect is resetIconColors, with dismissed left
		// unchanged.
		selectedButton = null;
		toggleButton(selectedButton);
	}

	/**
	 * Resets only the four buttons that toggleButton and setSelectedButton can press, plus the
	 * play label. The day/night button is left alone, so its mode icon survives selection changes.
	 */
	private void resetIconColors() {
		applyIcon(this.fontSizeButton, this.normalIcons.get(ReaderAction.FONTSIZE));
		applyIcon(this.contentsButton, this.normalIcons.get(ReaderAction.CONTENTSBUTTON));
		applyIcon(this.playButton, this.normalIcons.get(ReaderAction.PLAYBUTTON));
		comicPlayText.setTextColor(getResources().getColor(R.color.white));
		applyIcon(this.ttsButton, this.normalIcons.get(ReaderAction.TTSBUTTON));

	}

	/**
	 * 给按钮设置背景
	 */
	private void applyIcon(View button, int icon) {
		// icon arrives already unboxed from a map lookup. getDrawable resolves it through context,
		// so this throws once release has nulled context.
		button.setBackgroundDrawable(context.getResources().getDrawable(icon));

	}
	
	/**
	 * This hook and the other static hooks below have empty bodies, so calling them has no effect.
	 */
	public static void onStartHook() {

    }

    public static void onResumeHook() {
    	
    }

    public static void onPauseHook() {

    }

    public static void onStopHook() {

    }

    public static void onDestroyHook() {

    }
    
    public static void onShowHook() {

    }

    public static void onHideHook() {

    }
	
}
