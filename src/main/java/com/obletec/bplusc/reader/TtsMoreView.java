/*
 * Bottom panel for text-to-speech reading: it inflates its layout into itself, adds itself to the
 * given parent RelativeLayout aligned to the bottom, and starts hidden. The host supplies a
 * controller, listeners and a callback through setters. The panel tags its buttons with
 * ReaderAction values and hands clicks, touches and seek changes to separate listener objects that
 * each receive the panel. Voice choice goes through selectVoiceType, which turns the action into a
 * child position through the cached ordinal table, restyles the items, tells the hosting reader
 * and scrolls the list. Show, hide and timer transitions are posted runnables or slide animations
 * guarded by the shared transitioning flag, and release must come last because it clears the views
 * and context the other methods use.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.BookReaderListener;
import com.obletec.bplusc.reader.book.BookTtsController;
import com.obletec.bplusc.reader.book.TTSTimerView;
import com.obletec.bplusc.reader.book.TimerListener;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.paper.TTSTextSwitcher;
import com.obletec.bplusc.util.EventUtil;
import com.obletec.bplusc.util.Logger;

import java.util.HashMap;

public final class TtsMoreView extends RelativeLayout {
    /**
     * Cache for actionSwitchMap: null until the first call, then one int per ReaderAction
     * constant, indexed by ordinal.
     */
    private static int[] voiceTypeOrdinalMap = null;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    Animation scaleAnimation;
    BookReaderListener readerListener;
    ReaderEventListener ttsListener;
    /**
     * Set only through setTtsCallback; nothing in this class reads it.
     */
    protected TtsCallback ttsCallback;
    protected float downX;
    protected float downY;
    private LinearLayout moreLayout;
    private LinearLayout speedLayout;
    BookTtsController readerController;
    /**
     * Current voice, VOICE_MALE until changed. selectVoiceType and voiceTypeFromIndex overwrite
     * it, and updateVoiceItemState and refresh compare items against it.
     */
    ReaderAction voiceType = ReaderAction.VOICE_MALE;
    /**
     * These defaults are replaced in the constructor by pixel sizes from dimension resources.
     * timerLayoutHeight is the slide distance used by showTimerMenu.
     */
    int selectModeHeight = 200;
    int moreViewHeight = 400;
    int timerLayoutHeight = 400;
    /**
     * Cleared by showWithDelay, hideTtsPanel and disableAutoHide; within this class nothing sets
     * it back to true.
     */
    boolean autoHideEnabled = true;
    /**
     * Lookup from a voice's ReaderAction tag to its item. refreshVoiceTypes rebuilds it and
     * updateVoiceItemState reads it, so an action with no item is simply ignored there.
     */
    private HashMap<ReaderAction, VoiceTypeItemView> voiceItemViews = new HashMap<ReaderAction, VoiceTypeItemView>();
    /**
     * Each listener object is created once with this panel and then shared by several views. The
     * ReaderAction tag is the only thing that tells those views apart.
     */
    private OnClickListener typeClickListener = new TypeClickListener(this);
    private OnClickListener voiceClickListener = new VoiceClickListener(this);
    private OnClickListener sliderClickListener = new SliderClickListener(this);
    private OnClickListener timerClickListener = new TimerClickListener(this);
    private OnTouchListener moreTouchListener = new TtsMoreTouchListener(this);
    /**
     * Length in milliseconds of every slide built by slideAnimation.
     */
    private final int animDuration = 300;
    /**
     * Guard against overlapping transitions. showWithDelay, showNow and toggleVisibility set it;
     * in this class only clearTransition resets it, and toggleVisibility and showAgain do nothing
     * while it is set.
     */
    boolean transitioning = false;
    /**
     * One listener attached to every slide from slideAnimation, so all panel animations report to
     * the same object.
     */
    Animation.AnimationListener animListener = new AnimationEndListener(this);
    private OnTouchListener modeTouchListener = new ModeTouchListener(this);
    LinearLayout ttsLayout;
    private RelativeLayout playButtonLayout;
    protected SeekBar progressSeekBar;
    private View modeView;
    private View moreView;
    private View chooseLayout;
    private TextView modeReminderText;
    Button defaultTextButton;
    Button hqTextButton;
    private RelativeLayout moreRelativeLayout;
    private RelativeLayout speedRelativeLayout;
    private TextView statusText;
    private TTSTextSwitcher textSwitcher;
    public String[] voiceTypeNames;
    HorizontalScrollView voiceScrollView;
    private LinearLayout voiceTypeLayout;
    private LinearLayout timerButtonLayout;
    private Button timerIconButton;
    private TextView timerText;
    LinearLayout moreContainer;
    TTSTimerView timerView;
    Context context;
    private RelativeLayout parentLayout;

    // Lazily builds the switch table that maps ReaderAction ordinals to case labels.
    private static int[] actionSwitchMap() {
        int[] map;
        // The table is built on first use and kept in the static field afterwards. Later calls
        // return the same array without rebuilding it.
        int[] cached = voiceTypeOrdinalMap;
        if (cached == null) {
            // Slots default to 0, which no case label uses. A constant left unassigned, or one
            // whose lookup throws NoSuchFieldError below, therefore matches no case in a switch
            // over this table.
            map = new int[ReaderAction.values().length];
            try {
                map[ReaderAction.ABSTRACTPAGE.ordinal()] = 83;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.ADDBOOKMARK.ordinal()] = 45;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.ADDTOBOOKSHELF.ordinal()] = 81;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.ALLCHOICEBUTTON.ordinal()] = 91;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.AUTHORBUTTON.ordinal()] = 93;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.BOOKBUTTON.ordinal()] = 92;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.BOOKINFOBUTTON.ordinal()] = 94;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.BOOKMARKBUTTON.ordinal()] = 65;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.BRIGHTBUTTON.ordinal()] = 75;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.CHAPTERANDBOOKMARK.ordinal()] = 44;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.COLLECTBUTTON.ordinal()] = 66;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.COLLECTION.ordinal()] = 46;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.COMMENT.ordinal()] = 82;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.COMMENTBUTTON.ordinal()] = 62;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.CONTENTSBUTTON.ordinal()] = 101;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.CUTTINGBUTTON.ordinal()] = 76;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.DAYMODEBUTTON.ordinal()] = 7;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.DECREASEBUTTON.ordinal()] = 51;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.DEFAULTTTS.ordinal()] = 97;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.DETAILBUTTON.ordinal()] = 64;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.DISPLAYBUTTON.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.DOWNLOAD.ordinal()] = 47;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.FLIPNONE.ordinal()] = 19;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.FLIPSIMULATE.ordinal()] = 17;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.FLIPSMOOTH.ordinal()] = 16;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.FLIPTRANSLATE.ordinal()] = 18;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.FONTBLACK.ordinal()] = 31;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.FONTDECREASE.ordinal()] = 8;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.FONTGROUP.ordinal()] = 30;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.FONTINCREASE.ordinal()] = 9;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.FONTPRINTED.ordinal()] = 29;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.FONTSIZE.ordinal()] = 4;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.FONTSONGDYNASTY.ordinal()] = 28;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.FONTSYSTEM.ordinal()] = 27;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.FORMATCOMPACT.ordinal()] = 13;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.FORMATLOOSE.ordinal()] = 14;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.FORMATSTANDARD.ordinal()] = 12;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.FORMATUSERDEFINED.ordinal()] = 15;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.HQTTS.ordinal()] = 98;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.INCREASEBUTTON.ordinal()] = 52;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.LEAVEREADERPAGE.ordinal()] = 80;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.LIGHTDOWN.ordinal()] = 10;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.LIGHTUP.ordinal()] = 11;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.LISTBUTTON.ordinal()] = 67;
            } catch (NoSuchFieldError e) {
            }
            try {
                // The two local voices get 32 and 33. In selectVoiceType these become child
                // positions 1 and 0, the order in which refreshVoiceTypes creates them.
                map[ReaderAction.LOC_VOICE_FEMALE.ordinal()] = 32;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.LOC_VOICE_MALE.ordinal()] = 33;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.MOREBUTTON.ordinal()] = 5;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.NEXTBUTTON.ordinal()] = 48;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.NULL.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.ORIENTATIONBUTTON.ordinal()] = 79;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.PLAYBUTTON.ordinal()] = 74;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.PREBUTTON.ordinal()] = 49;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.PRESENTBUTTON.ordinal()] = 63;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.PROGRESSBUTTON.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.RECOMMENDBUTTON.ordinal()] = 59;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.RESETBUTTON.ordinal()] = 50;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.SCOREBUTTON.ordinal()] = 61;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.SEEKBAR.ordinal()] = 78;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.SHAREBUTTON.ordinal()] = 58;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.THEMEDARK.ordinal()] = 24;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.THEMEDAY.ordinal()] = 26;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.THEMEGREEN.ordinal()] = 21;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.THEMENIGHT.ordinal()] = 25;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.THEMEPINK.ordinal()] = 23;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.THEMESHEEPSKIN.ordinal()] = 22;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.THEMEWHITE.ordinal()] = 20;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TICKETBUTTON.ordinal()] = 60;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TIMER0.ordinal()] = 90;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TIMER10.ordinal()] = 84;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TIMER120.ordinal()] = 89;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TIMER20.ordinal()] = 85;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TIMER30.ordinal()] = 86;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TIMER60.ordinal()] = 87;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TIMER90.ordinal()] = 88;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TOPBAR_COMMENT.ordinal()] = 96;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TOPBAR_DOWNLOAD.ordinal()] = 95;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TTSBUTTON.ordinal()] = 6;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TTSFINISHBUTTON.ordinal()] = 56;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TTSMOREBUTTON.ordinal()] = 57;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TTSPLAYBUTTON.ordinal()] = 54;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TTSSECLET.ordinal()] = 99;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TTSTIMER.ordinal()] = 100;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TTS_LOCAL.ordinal()] = 53;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.TTS_ONLINE.ordinal()] = 55;
            } catch (NoSuchFieldError e) {
            }
            try {
                // VOICE_FEMALE → 34 → child 3 and VOICE_MALE → 35 → child 2 in selectVoiceType,
                // matching the tags given at indexes 3 and 2 when the items are built.
                map[ReaderAction.VOICE_FEMALE.ordinal()] = 34;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.VOICE_MALE.ordinal()] = 35;
            } catch (NoSuchFieldError e) {
            }
            try {
                // The net voices take labels 36 to 43. selectVoiceType maps these to child
                // positions 4 to 11; for example VOICE_NET_DONGBEI → 42 → position 10.
                map[ReaderAction.VOICE_NET_DONGBEI.ordinal()] = 42;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.VOICE_NET_GUANGDONG.ordinal()] = 40;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.VOICE_NET_HUNAN.ordinal()] = 43;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.VOICE_NET_SICHUAN.ordinal()] = 41;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.VOICE_NET_XIAOHUI.ordinal()] = 37;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.VOICE_NET_XIAOLING.ordinal()] = 36;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.VOICE_NET_XIAOXIN.ordinal()] = 39;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.VOICE_NET_XIAOYING.ordinal()] = 38;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.ZOOMBUTTON.ordinal()] = 77;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.bigPictureMode.ordinal()] = 69;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.close.ordinal()] = 73;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.comfort.ordinal()] = 71;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.mixMode.ordinal()] = 68;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.morePictureMode.ordinal()] = 70;
            } catch (NoSuchFieldError e) {
            }
            try {
                map[ReaderAction.slow.ordinal()] = 72;
            } catch (NoSuchFieldError e) {
            }
            // The finished table is published only after every slot is filled. A caller that finds
            // the field non-null therefore never sees a partly built table from this thread.
            voiceTypeOrdinalMap = map;
        } else {
            map = cached;
        }
        return map;
    }

    public TtsMoreView(Context ctx, RelativeLayout relativeLayout) {
        super(ctx);
        this.parentLayout = relativeLayout;
        this.context = ctx;
        ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottombar_tts_layout, this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The panel adds itself to the parent, stretched to full width and pinned to the bottom.
        // It then starts GONE until one of the show methods runs.
        this.parentLayout.addView(this, params);
        setVisibility(View.GONE);
        this.ttsLayout = (LinearLayout) findViewById(R.id.tts_layout);
        this.playButtonLayout = (RelativeLayout) findViewById(R.id.tts_item_playbtn_relative_layout);
        this.progressSeekBar = (SeekBar) findViewById(R.id.seek_control_panel_seekbar);
        this.statusText = (TextView) findViewById(R.id.tts_play_status_text);
        this.textSwitcher = (TTSTextSwitcher) findViewById(R.id.switch_textview);
        // Names are loaded before refreshVoiceTypes because that method creates one item per entry
        // of this array.
        this.voiceTypeNames = this.context.getResources().getStringArray(R.array.TTS_voice_types);
        this.voiceScrollView = (HorizontalScrollView) findViewById(R.id.reader_scroll_voice_type);
        this.voiceTypeLayout = (LinearLayout) findViewById(R.id.reader_layout_voice_type);
        refreshVoiceTypes();
        this.timerIconButton = (Button) findViewById(R.id.tts_timer_icon);
        this.timerButtonLayout = (LinearLayout) findViewById(R.id.tts_timer_button);
        this.timerText = (TextView) findViewById(R.id.tts_timer_show);
        // resetTimerView runs only after timerText and timerIconButton are found, because it
        // writes to both.
        resetTimerView();
        this.moreContainer = (LinearLayout) findViewById(R.id.reader_tts_more_linearlayout);
        // A range of 0..8 holds nine speeds, stored as speed − 1. For example, a saved speed of 5
        // puts the thumb at position 4.
        this.progressSeekBar.setMax(8);
        this.progressSeekBar.setProgress(AppConfig.getTtsSpeed() - 1);
        this.progressSeekBar.setMax(8);
        this.progressSeekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
        // The padding is adjusted only when the platform API level is exactly 7.
        if (Build.VERSION.SDK_INT == 7) {
            this.progressSeekBar.setPadding((int) getResources().getDimension(R.dimen.seek_bar_padding_left), 0, (int) getResources().getDimension(R.dimen.seek_bar_padding_right), 0);
        }
        // The play area and its status text share the TTSPLAYBUTTON tag, and the timer layout and
        // its icon share TTSTIMER. A tap on either view of a pair therefore reaches
        // timerClickListener with the same action.
        this.playButtonLayout.setTag(ReaderAction.TTSPLAYBUTTON);
        this.statusText.setTag(ReaderAction.TTSPLAYBUTTON);
        this.timerButtonLayout.setTag(ReaderAction.TTSTIMER);
        this.timerIconButton.setTag(ReaderAction.TTSTIMER);
        this.playButtonLayout.setOnClickListener(this.timerClickListener);
        this.statusText.setOnClickListener(this.timerClickListener);
        this.timerButtonLayout.setOnClickListener(this.timerClickListener);
        this.timerIconButton.setOnClickListener(this.timerClickListener);
        findViewById(R.id.tts_finish_button).setTag(ReaderAction.TTSFINISHBUTTON);
        findViewById(R.id.tts_finish_button).setOnClickListener(this.timerClickListener);
        this.modeView = findViewById(R.id.tts_mode_view);
        this.modeReminderText = (TextView) findViewById(R.id.tts_mode_reminder);
        this.defaultTextButton = (Button) findViewById(R.id.default_text);
        this.hqTextButton = (Button) findViewById(R.id.high_quality_text);
        this.defaultTextButton.setTag(ReaderAction.DEFAULTTTS);
        this.hqTextButton.setTag(ReaderAction.HQTTS);
        this.defaultTextButton.setOnClickListener(this.typeClickListener);
        this.hqTextButton.setOnClickListener(this.typeClickListener);
        // The two mode buttons get both a click listener and a touch listener, so touches are seen
        // before the click is delivered.
        this.defaultTextButton.setOnTouchListener(this.modeTouchListener);
        this.hqTextButton.setOnTouchListener(this.modeTouchListener);
        this.moreRelativeLayout = (RelativeLayout) findViewById(R.id.reader_tts_more_linearlayout_relativelayout);
        this.speedRelativeLayout = (RelativeLayout) findViewById(R.id.tts_speed_layout);
        this.moreView = findViewById(R.id.ttsmoreview_layout);
        this.chooseLayout = findViewById(R.id.listenning_choose_layout);
        // Touches on the outer more-view and on the TTS content area go to different listeners.
        this.moreView.setOnTouchListener(new CloseTouchListener(this));
        this.ttsLayout.setOnTouchListener(new ContentTouchListener(this));
        // The pixel sizes read from resources replace the field defaults of 200/400/400.
        this.selectModeHeight = this.context.getResources().getDimensionPixelSize(R.dimen.tts_selectmode_height);
        this.moreViewHeight = this.context.getResources().getDimensionPixelSize(R.dimen.tts_moreview_height);
        this.timerLayoutHeight = this.context.getResources().getDimensionPixelSize(R.dimen.tts_timerlayout_height);
        this.timerView = (TTSTimerView) findViewById(R.id.tts_timer_layout);
        // The timer options stay hidden until showTimerMenu makes them visible and slides them in.
        this.timerView.setVisibility(View.GONE);
    }

    static void disableAutoHide(TtsMoreView view) {
        view.autoHideEnabled = false;
    }

    public final void setReaderController(BookTtsController bookCtrl) {
        this.readerController = bookCtrl;
    }

    private void refreshVoiceTypes() {
        // release sets voiceTypeLayout to null, so a later call does nothing.
        if (this.voiceTypeLayout == null) {
            return;
        }
        // Old items are released before they are removed. The cast assumes the container holds
        // only VoiceTypeItemView children.
        int childCount = this.voiceTypeLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((VoiceTypeItemView) this.voiceTypeLayout.getChildAt(i)).release();
        }
        this.voiceTypeLayout.removeAllViews();
        int length = this.voiceTypeNames.length;
        this.voiceItemViews.clear();
        for (int index = 0; index < length; index++) {
            try {
                // Item i gets name i and resource i. If ITEM_RESOURCES is shorter than
                // voiceTypeNames, or anything else throws, the catch below ends the loop and keeps
                // the items added so far.
                VoiceTypeItemView itemView = new VoiceTypeItemView(this.context, this.voiceTypeNames[index], VoiceTypeItemView.ITEM_RESOURCES[index]);
                // Child positions 0–11 get fixed tags; the first two are marked local. An item at
                // index 12 or beyond gets no tag, so it is clickable but never enters
                // voiceItemViews.
                if (index == 0) {
                    itemView.setTag(ReaderAction.LOC_VOICE_MALE);
                    itemView.markAsLocal();
                } else if (index == 1) {
                    itemView.setTag(ReaderAction.LOC_VOICE_FEMALE);
                    itemView.markAsLocal();
                } else if (index == 2) {
                    itemView.setTag(ReaderAction.VOICE_MALE);
                } else if (index == 3) {
                    itemView.setTag(ReaderAction.VOICE_FEMALE);
                } else if (index == 4) {
                    itemView.setTag(ReaderAction.VOICE_NET_XIAOLING);
                } else if (index == 5) {
                    itemView.setTag(ReaderAction.VOICE_NET_XIAOHUI);
                } else if (index == 6) {
                    itemView.setTag(ReaderAction.VOICE_NET_XIAOYING);
                } else if (index == 7) {
                    itemView.setTag(ReaderAction.VOICE_NET_XIAOXIN);
                } else if (index == 8) {
                    itemView.setTag(ReaderAction.VOICE_NET_GUANGDONG);
                } else if (index == 9) {
                    itemView.setTag(ReaderAction.VOICE_NET_SICHUAN);
                } else if (index == 10) {
                    itemView.setTag(ReaderAction.VOICE_NET_DONGBEI);
                } else if (index == 11) {
                    itemView.setTag(ReaderAction.VOICE_NET_HUNAN);
                }
                itemView.setOnClickListener(this.voiceClickListener);
                this.voiceTypeLayout.addView(itemView);
                // Only tagged items are indexed by their action, which makes voiceItemViews a
                // lookup from ReaderAction to item for positions 0–11.
                if (itemView.getTag() != null && (itemView.getTag() instanceof ReaderAction)) {
                    this.voiceItemViews.put((ReaderAction) itemView.getTag(), itemView);
                }
            } catch (Throwable th) {
                return;
            }
        }
    }

    public final void updateStatusText(boolean showText, boolean isLoading) {
        // showText false always gives the click-to-play text, whatever isLoading is. When showText
        // is true, isLoading picks loading over playing.
        if (showText) {
            if (isLoading) {
                this.statusText.setText(R.string.tts_voice_loading);
                return;
            } else {
                this.statusText.setText(R.string.tts_voice_isplaying);
                return;
            }
        }
        this.statusText.setText(R.string.tts_voice_clicktoplay);
    }

    public final void setTtsListener(ReaderEventListener listener) {
        this.ttsListener = listener;
    }

    public final void selectVoiceType(ReaderAction voice) {
        // A local voice whose plugin check fails is ignored outright: voiceType, the selection
        // styling and the scroll position all stay as they were.
        if (voice == ReaderAction.LOC_VOICE_FEMALE && !PluginChecker.isLocalFemaleVoiceAvailable()) {
            return;
        }
        if (voice != ReaderAction.LOC_VOICE_MALE || PluginChecker.isLocalMaleVoiceAvailable()) {
            // voiceType is stored before the null checks below, so it changes even if the item
            // cannot be found.
            this.voiceType = voice;
            int i = 0;
            // The cached table turns the action into a case label, and each label into a child
            // position. For example, VOICE_NET_XIAOHUI → 37 → position 5. An action outside 32–43
            // leaves i at 0, the first item.
            switch (actionSwitchMap()[voice.ordinal()]) {
                case 32:
                    i = 1;
                    break;
                case 33:
                    i = 0;
                    break;
                case 34:
                    i = 3;
                    break;
                case 35:
                    i = 2;
                    break;
                case 36:
                    i = 4;
                    break;
                case 37:
                    i = 5;
                    break;
                case 38:
                    i = 6;
                    break;
                case 39:
                    i = 7;
                    break;
                case 40:
                    i = 8;
                    break;
                case 41:
                    i = 9;
                    break;
                case 42:
                    i = 10;
                    break;
                case 43:
                    i = 11;
                    break;
            }
            if (this.voiceTypeLayout == null) {
                return;
            }
            // A position with no child, such as a list cut short by refreshVoiceTypes, stops here
            // before any styling changes.
            VoiceTypeItemView selectedItem = (VoiceTypeItemView) this.voiceTypeLayout.getChildAt(i);
            if (selectedItem == null) {
                return;
            }
            // Every item is cleared first and then the chosen one is set, so exactly one item ends
            // up shown as selected.
            int childCount = this.voiceTypeLayout.getChildCount();
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                ((VoiceTypeItemView) this.voiceTypeLayout.getChildAt(childIndex)).setSelectedState(false);
            }
            selectedItem.setSelectedState(true);
            // The hosting context is told of the choice only if it is a BookReader or a
            // LocalBookReader; any other context is skipped.
            if (this.context != null) {
                if (this.context instanceof BookReader) {
                    ((BookReader) this.context).onVoiceTypeSelected(selectedItem);
                } else if (this.context instanceof LocalBookReader) {
                    ((LocalBookReader) this.context).onVoiceTypeSelected(selectedItem);
                }
            }
            // The step is one item width plus its margin. The offset passed is (i − 2) steps; with
            // a step of 70 px and i = 5, that is 210 px. It goes together with the current scroll
            // position to a runnable that runs 200 ms later.
            int dimension = (int) (this.context.getResources().getDimension(R.dimen.tts_voice_type_item_size) + this.context.getResources().getDimension(R.dimen.tts_voice_type_item_margin));
            int x = i - 2;
            int scrollX = this.voiceScrollView.getScrollX();
            this.voiceScrollView.postDelayed(new ScrollRunnable(this, dimension * x, scrollX), 200L);
        }
    }

    public final void updateVoiceItemState(ReaderAction voice) {
        // Only the item for the given action is touched. It is marked selected only when that
        // action is the current voiceType, otherwise unselected; other items keep their state.
        if (this.voiceItemViews != null && this.voiceItemViews.containsKey(voice)) {
            this.voiceItemViews.get(voice).setSelectedState(this.voiceType == voice);
        }
    }

    public final ReaderAction voiceTypeFromIndex(int i) {
        // VOICE_FEMALE is the result for any index outside 0–11.
        ReaderAction type = ReaderAction.VOICE_FEMALE;
        // This index order is its own: 0 is VOICE_MALE and 10/11 are the local voices, whereas
        // child positions in the list put the local voices at 0/1. Example: 6 gives
        // VOICE_NET_GUANGDONG.
        switch (i) {
            case 0:
                type = ReaderAction.VOICE_MALE;
                break;
            case 1:
                type = ReaderAction.VOICE_FEMALE;
                break;
            case 2:
                type = ReaderAction.VOICE_NET_XIAOLING;
                break;
            case 3:
                type = ReaderAction.VOICE_NET_XIAOHUI;
                break;
            case 4:
                type = ReaderAction.VOICE_NET_XIAOYING;
                break;
            case 5:
                type = ReaderAction.VOICE_NET_XIAOXIN;
                break;
            case 6:
                type = ReaderAction.VOICE_NET_GUANGDONG;
                break;
            case 7:
                type = ReaderAction.VOICE_NET_SICHUAN;
                break;
            case 8:
                type = ReaderAction.VOICE_NET_DONGBEI;
                break;
            case 9:
                type = ReaderAction.VOICE_NET_HUNAN;
                break;
            case 10:
                type = ReaderAction.LOC_VOICE_FEMALE;
                break;
            case 11:
                type = ReaderAction.LOC_VOICE_MALE;
                break;
        }
        // Besides returning the action, this overwrites the panel's current voiceType.
        this.voiceType = type;
        return type;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Down and every move report touch start to the hosting reader, and up and cancel report
        // touch end through restoreReaderState. The event is then always passed on to the
        // children.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (this.context != null) {
                    if (this.context instanceof BookReader) {
                        ((BookReader) this.context).onTtsPanelTouchStart();
                    } else if (this.context instanceof LocalBookReader) {
                        ((LocalBookReader) this.context).onTtsPanelTouchStart();
                    }
                }
                Logger.debug("bookreader_lin.tao", "bookreader_lin.tao TTSMoreView dispatchTouchEvent,MotionEvent.ACTION_DOWN,action = " + ev.getAction());
                break;
            case MotionEvent.ACTION_UP:
                Logger.debug("bookreader_lin.tao", "bookreader_lin.tao TTSMoreView dispatchTouchEvent, MotionEvent.ACTION_UP, action = " + ev.getAction());
                // falls through: ACTION_UP is finished like ACTION_CANCEL
            case MotionEvent.ACTION_CANCEL:
                Logger.debug("bookreader_lin.tao", "bookreader_lin.tao TTSMoreView dispatchTouchEvent,MotionEvent.ACTION_CANCEL, action = " + ev.getAction());
                restoreReaderState();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void showTimerIcon() {
        // The text is reset first, then the icon is swapped to the clicked background, replacing
        // the default set by resetTimerView.
        resetTimerView();
        this.timerIconButton.setBackgroundResource(R.drawable.tts_timer_click);
    }

    public final void setTimerText(long time) {
        // Milliseconds are split into whole minutes and leftover seconds, each padded to two
        // digits. For example, 754000 gives 12 and 34, shown as "12:34", and 65000 gives "01:05".
        // Minutes are not capped, so 6000000 gives "100:00".
        long minutes = time / 60000;
        long seconds = (time % 60000) / 1000;
        StringBuffer buffer = new StringBuffer();
        if (minutes < 10) {
            buffer.append("0" + minutes);
        } else {
            buffer.append(Long.valueOf(minutes));
        }
        buffer.append(":");
        if (seconds < 10) {
            buffer.append("0" + seconds);
        } else {
            buffer.append(Long.valueOf(seconds));
        }
        String text = buffer.toString();
        // A negative time always shows "00:00", replacing whatever the padding produced.
        if (time < 0) {
            text = "00:00";
        }
        this.timerText.setText(text);
    }

    public final void resetTimerView() {
        this.timerText.setText("00:00");
        this.timerIconButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tts_timer_button_background));
    }

    public final void setTtsCallback(TtsCallback callback) {
        this.ttsCallback = callback;
    }

    static void logEvent(TtsMoreView view, String key, String value) {
        EventUtil.onEvent(view.context, key, value);
    }

    /**
     * release must be the last call. It nulls statusText, playButtonLayout, progressSeekBar,
     * timerText and context, which setPlayState, refresh, setTimerText and selectVoiceType
     * dereference.
     */
    public final void release() {
        if (this.playButtonLayout != null) {
            this.playButtonLayout.removeAllViews();
            this.playButtonLayout.setBackgroundDrawable(null);
            this.playButtonLayout = null;
        }
        if (this.ttsLayout != null) {
            this.ttsLayout.removeAllViews();
            this.ttsLayout.setBackgroundDrawable(null);
            this.ttsLayout = null;
        }
        this.statusText = null;
        if (this.textSwitcher != null) {
            this.textSwitcher.release();
            this.textSwitcher = null;
        }
        if (this.moreContainer != null) {
            this.moreContainer.removeAllViews();
            this.moreContainer.setBackgroundDrawable(null);
            this.moreContainer = null;
        }
        // Items are released one by one before being removed, as in refreshVoiceTypes.
        if (this.voiceTypeLayout != null) {
            int childCount = this.voiceTypeLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ((VoiceTypeItemView) this.voiceTypeLayout.getChildAt(i)).release();
            }
            this.voiceTypeLayout.removeAllViews();
            this.voiceTypeLayout.setBackgroundDrawable(null);
            this.voiceTypeLayout = null;
        }
        if (this.progressSeekBar != null) {
            this.progressSeekBar.setBackgroundDrawable(null);
            this.progressSeekBar.setProgressDrawable(null);
            this.progressSeekBar = null;
        }
        if (this.timerIconButton != null) {
            this.timerIconButton.setBackgroundDrawable(null);
            this.timerIconButton = null;
        }
        if (this.timerText != null) {
            this.timerText = null;
        }
        if (this.moreLayout != null) {
            this.moreLayout.removeAllViews();
            this.moreLayout.setBackgroundDrawable(null);
            this.moreLayout = null;
        }
        if (this.speedLayout != null) {
            this.speedLayout.removeAllViews();
            this.speedLayout.setBackgroundDrawable(null);
            this.speedLayout = null;
        }
        if (this.defaultTextButton != null) {
            this.defaultTextButton = null;
        }
        this.readerController = null;
        removeAllViews();
        setBackgroundDrawable(null);
        // With context cleared, restoreReaderState and the touch handling no longer reach the
        // hosting reader.
        this.context = null;
        if (this.voiceItemViews != null) {
            this.voiceItemViews.clear();
        }
    }

    final void restoreReaderState() {
        // This is the counterpart of the touch-start notice sent from dispatchTouchEvent. It also
        // does nothing unless the context is a BookReader or a LocalBookReader.
        if (this.context != null) {
            if (this.context instanceof BookReader) {
                ((BookReader) this.context).onTtsPanelTouchEnd();
            } else if (this.context instanceof LocalBookReader) {
                ((LocalBookReader) this.context).onTtsPanelTouchEnd();
            }
        }
    }

    public final void highlightDefaultVoice() {
        this.defaultTextButton.setTextColor(getResources().getColor(R.color.tts_start_item_text_color));
        this.defaultTextButton.setBackgroundResource(R.drawable.bookreader_related_listening_button_selected);
    }

    public final void showWithDelay() {
        // The guard is set before either path, so toggleVisibility and showAgain are ignored until
        // clearTransition runs.
        this.transitioning = true;
        // If the mode view is hidden, the panel is shown immediately and autoHideEnabled is left
        // as it is. If the mode view is visible or null, the show is posted 10 ms later and
        // auto-hide is turned off.
        if (this.modeView != null && this.modeView.getVisibility() != View.VISIBLE) {
            showNow();
            return;
        }
        postDelayed(new ShowRunnable(this), 10L);
        this.autoHideEnabled = false;
    }

    public final void showNow() {
        this.transitioning = true;
        // Even with a zero delay the show runs later from the view's message queue, not inside
        // this call.
        postDelayed(new ShowNowRunnable(this), 0L);
    }

    public final void toggleVisibility() {
        // A call during a running transition is dropped, not queued.
        if (this.transitioning) {
            return;
        }
        this.transitioning = true;
        // An open timer menu is closed first; otherwise this toggles the more view. Only one of
        // the two is dismissed per call.
        if (this.timerView != null && this.timerView.getVisibility() == View.VISIBLE) {
            dismissTimerView();
        } else {
            dismissMoreView();
        }
    }

    private void dismissMoreView() {
        postDelayed(new DismissMoreRunnable(this), 0L);
    }

    static Animation slideAnimation(TtsMoreView ttsMoreView, float fromY, float toY) {
        // The vertical move goes from fromY to toY in pixels. fillAfter keeps the view at toY
        // after 300 ms, and the shared animListener is notified. For example, showTimerMenu slides
        // from timerLayoutHeight up to 0.
        AnimationSet aSet = new AnimationSet(true);
        TranslateAnimation translation = new TranslateAnimation(0.0f, 0.0f, fromY, toY);
        aSet.addAnimation(translation);
        aSet.setDuration(ttsMoreView.animDuration);
        aSet.setFillAfter(true);
        aSet.setAnimationListener(ttsMoreView.animListener);
        return aSet;
    }

    public final void showDefaultReminder() {
        // Hiding the mode view here makes showWithDelay take its immediate path;
        // showSelectReminder makes it visible and selects the delayed path.
        this.modeView.setVisibility(View.GONE);
        this.modeReminderText.setText(getResources().getString(R.string.default_tts_string));
    }

    public final void showSelectReminder() {
        this.modeView.setVisibility(View.VISIBLE);
        this.modeReminderText.setText(getResources().getString(R.string.tts_select_reminder_string));
    }

    public final void hideTtsPanel() {
        // The more view is dismissed only when the content area is on screen. Both runnables are
        // posted with zero delay, so the dismiss is queued ahead of the hide.
        if (this.ttsLayout != null && this.ttsLayout.isShown()) {
            dismissMoreView();
        }
        postDelayed(new HideTtsRunnable(this), 0L);
        this.autoHideEnabled = false;
    }

    private void dismissTimerView() {
        postDelayed(new DismissTimerRunnable(this), 0L);
    }

    public final void showAgain() {
        // Ignored during a transition. Otherwise an open timer menu is dismissed and the panel is
        // shown again.
        if (this.transitioning) {
            return;
        }
        if (this.timerView != null && this.timerView.isShown()) {
            dismissTimerView();
        }
        showNow();
    }

    public final void setTimerListener(TimerListener listener) {
        // Both timer setters do nothing until the timer view has been found in the constructor.
        if (this.timerView != null) {
            this.timerView.setTimerListener(listener);
        }
    }

    public final void setTimerVoiceType(ReaderAction action) {
        if (this.timerView != null) {
            this.timerView.setAction(action);
        }
    }

    public final void clearTransition() {
        this.transitioning = false;
    }

    public final void setReaderListener(BookReaderListener listener) {
        this.readerListener = listener;
    }

    /**
     * 播放状态：状态文字与播放按钮的选中样式
     */
    public final void setPlayState(boolean playing, boolean loading) {
        updateStatusText(playing, loading);
        // The selected state of the play area follows playing only; loading affects just the
        // status text.
        this.playButtonLayout.setSelected(playing);
    }

    /**
     * 打开定时选项
     */
    public final void showTimerMenu() {
        // The view is made visible before it slides, and the end listener is registered for it
        // before startAnimation is called.
        this.timerView.setVisibility(View.VISIBLE);
        AnimationEndListener.expect(this, this.timerView, 0);
        this.timerView.startAnimation(slideAnimation(this, this.timerLayoutHeight, 0.0f));
    }

    /**
     * 继续播放时收起打开着的定时选项
     */
    public final void onPlayResumed() {
        // The timer menu is dismissed only if it is currently on screen; otherwise nothing
        // happens.
        if (this.timerView != null && this.timerView.isShown()) {
            dismissTimerView();
        }
    }

    /**
     * 按保存的设置重新显示发音人与语速
     */
    public final void refresh() {
        // The current voice's item is restyled, and the seek bar is reset to the saved speed using
        // the same speed − 1 rule as the constructor.
        updateVoiceItemState(this.voiceType);
        this.progressSeekBar.setProgress(AppConfig.getTtsSpeed() - 1);
    }
}
