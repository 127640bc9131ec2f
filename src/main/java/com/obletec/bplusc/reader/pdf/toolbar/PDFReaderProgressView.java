/*
 * Shows a reading-progress panel for PDF pages: a layout with a 0–100 seek bar, a title bar and
 * previous/next buttons, plus a small popup that shows the current page number. bindChapter drives
 * the display by setting the title, turning the chapter's page into a seek-bar percentage and
 * storing the page before refreshing the popup. The popup is built lazily by updatePagePopup,
 * shown or hidden by showPopup, and torn down by releasePopup so that the next update rebuilds it.
 * Seek-bar changes, button clicks and global layout go to the SeekBarListener, ClickHandler and
 * LayoutListener helpers, each constructed with this view.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.widget.PageCallback;
import com.obletec.bplusc.util.EventUtil;

public class PDFReaderProgressView extends RelativeLayout {
    Context context;
    /**
     * Set only by the page-count constructor; bindChapter falls back to it when a chapter reports
     * zero pages.
     */
    int totalPages = 0;
    SeekBar seekBar;
    private TextView titleText;
    private boolean pendingUpdate = false;
    PageCallback pageCallback;
    
    private LayoutInflater popupInflater;
    private PopupWindow pagePopup;
    private View pagePopupView;
    private TextView pagePopupText;
    int currentPage = 0;
    protected LinearLayout titleBar;
    
    int lastProgress = 0;
    
    private View.OnClickListener clickListener = new ClickHandler(this);
    protected Button prevButton;
    protected Button nextButton;
    protected int pageOffset;
    protected float pageRatio;   
    
    public PDFReaderProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    
    public PDFReaderProgressView(Context context, int pages) {
        super(context);
        this.context = context;
        initViews();
        // initViews never reads totalPages, so assigning it after the views are built has no
        // effect on them.
        totalPages = pages;
    }
    
    /**
     * init views
     */
    private void initViews() {
    	
    	// The context must be an Activity, or this cast throws ClassCastException; the metrics
    	// filled here are not used afterwards in this method.
    	DisplayMetrics metrics = new DisplayMetrics();        
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
        layoutInflater.inflate(R.layout.reader_progress_pdf_layout, this);
    	
        seekBar = (SeekBar) findViewById(R.id.seek_control_panel_seekbar);
        titleBar = (LinearLayout) this.findViewById(R.id.localbook_indicatorbar_title);
        this.titleText = (TextView) this.findViewById(R.id.title_text);
        // A maximum of 100 makes progress a percentage, which is the scale updateSeekProgress
        // produces.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        this.prevButton = (Button) findViewById(R.id.prechapter_button);
        this.nextButton = (Button) findViewById(R.id.nextchapter_button);
        // Both buttons share one click listener and each carries a ReaderAction tag that
        // identifies it.
        this.prevButton.setTag(ReaderAction.PREBUTTON);
        this.nextButton.setTag(ReaderAction.NEXTBUTTON);
        this.nextButton.setOnClickListener(clickListener);
        this.prevButton.setOnClickListener(clickListener);
        this.prevButton.setText(context.getString(R.string.btn_listchange_prev));
        this.nextButton.setText(context.getString(R.string.btn_listchange_next));
        
        seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
    }

    protected final void setTitleMargin(final int margin) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        // Only half the given margin is applied, so passing 40 gives a top margin of 20.
        p.topMargin = margin / 2;
        titleBar.setLayoutParams(p);
        invalidate();
    }
    
    public final void setPageCallback(PageCallback callback) {
        this.pageCallback = callback;
    }
    
    public final void setPageParams(int pageOffset, float pageRatio){
        this.pageOffset = pageOffset;
        this.pageRatio = pageRatio;
    }

    // Records a usage event with the view's context
    static void logEvent(PDFReaderProgressView view, String eventId, String label) {
        EventUtil.onEvent(view.context, eventId, label);
    }

    private void updateSeekProgress(int page, int totalNum) {
        // Maps a one-based page onto 0–100: page 5 of 9 gives 100*4/8 = 50 and page 1 gives 0.
        // With totalNum of 1 the division is 0/0, which is NaN, and Math.round(NaN) gives 0.
        int progress = (int) Math.round(100.0 * (page-1) / (1.0 * (totalNum-1)));      
        // A page beyond totalNum would give more than 100, so the result is capped.
        if(progress >= 100){
            progress = 100;
        }
        
        seekBar.setProgress(progress);
    }
    
    
    public final void setButtonEnabled(final ReaderAction action, final boolean isEnable) {
        switch (action) {
            case NEXTBUTTON:
                nextButton.setEnabled(isEnable);
                // Compound drawables come back as left, top, right, bottom, so the next button's
                // icon is index 2 and the previous button's icon is index 0.
                Drawable[] nextButtonDrawables = nextButton.getCompoundDrawables();
                if(isEnable){
                    if(nextButtonDrawables[2] != null)
                        nextButtonDrawables[2].setAlpha(255);
                    
                    nextButton.setTextColor(context.getResources().getColor(R.color.bookreader_title_color));              
                }else{             
                    // When disabled, the icon is drawn at roughly half alpha and the text turns a
                    // faint white.
                    if(nextButtonDrawables[2] != null)
                    nextButtonDrawables[2].setAlpha(126);
                    
                    nextButton.setTextColor(Color.argb(50, 255, 255, 255));
                }
                break;
            case PREBUTTON:
                prevButton.setEnabled(isEnable);
                Drawable[] preButtonDrawables = prevButton.getCompoundDrawables();
                if(isEnable){
                    if(preButtonDrawables[0] != null)
                        preButtonDrawables[0].setAlpha(255);
                        
                    prevButton.setTextColor(context.getResources().getColor(R.color.bookreader_title_color));
                }else{
                    if(preButtonDrawables[0] != null)
                        preButtonDrawables[0].setAlpha(126);
                    prevButton.setTextColor(Color.argb(50, 255, 255, 255));
                }
                break;     
            default:
                break;
        }
    }
    
    public final void bindChapter(ChapterInfo chapter) {
        if (chapter != null) {
            final int chapterLength = chapter.getPageCount();
            titleText.setText(chapter.getTitle());
            titleText.setVisibility(View.VISIBLE);
            // With no page count, progress is computed as totalPages of totalPages. That gives
            // 100, or 0 when totalPages is 1 because of the 0/0 case.
            if(chapterLength != 0){
                updateSeekProgress(chapter.getPage(), chapterLength);
            }
            else{
                updateSeekProgress(totalPages, totalPages);
            }
            
            // Stored before updatePagePopup because the popup text is built from currentPage.
            this.currentPage = chapter.getPage();
            updatePagePopup();
        }
    }
    
    /**
     * This dismisses a popup that is showing and clears the references. The next
     * updatePagePopup builds a new one.
     */
    public final void releasePopup(){
        if(pagePopup != null){
            pagePopup.dismiss();
            pagePopup.setBackgroundDrawable(null);
            pagePopup = null;
        }          
        if(pagePopupView != null){
            pagePopupView.destroyDrawingCache();
            pagePopupView = null;
        }
        if(pagePopupText != null){
            pagePopupText.destroyDrawingCache();
            pagePopupText = null;
        }
        // updatePagePopup rebuilds everything once it sees pagePopup is null, including this
        // inflater.
        popupInflater = null;  
     }
    
    public final void showPopup(BottomBar menuBar, int y, boolean isShow){
        // Does nothing until updatePagePopup has built a popup, or after releasePopup. The y value
        // is an offset from the bottom of the window, because of Gravity.BOTTOM.
        if(pagePopup != null){
            if(isShow){
                pagePopup.showAtLocation(menuBar, Gravity.BOTTOM, 0, y);
            }else{
                pagePopup.dismiss(); 
            }
        }           
    }
    
    public final void updatePagePopup() {
        // The popup is created once and then reused: its content view and text view are kept in
        // fields, and later calls only change the text.
        if(pagePopup == null){
            popupInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            pagePopup = new PopupWindow(context);          
            BitmapDrawable bgDrawable = new BitmapDrawable(context.getResources());
            // An empty BitmapDrawable is set as the popup background; releasePopup clears it
            // again.
            pagePopup.setBackgroundDrawable(bgDrawable);
            pagePopupView = popupInflater.inflate(R.layout.pdf_page_popwindow, null);
            pagePopupText = (TextView) pagePopupView.findViewById(R.id.pop_pdf_page);
            pagePopup.setWidth(LayoutParams.WRAP_CONTENT);
            pagePopup.setHeight(LayoutParams.WRAP_CONTENT);
            pagePopup.setContentView(pagePopupView);
        }
        
        // The label is the R.string.about text, then the page number, then the R.string.page text,
        // joined with no separators.
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.about))
            .append(currentPage)
            .append(context.getString(R.string.page));
        
        pagePopupText.setText(sb.toString());
    }
}
