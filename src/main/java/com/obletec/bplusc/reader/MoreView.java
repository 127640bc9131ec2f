/*
 * Builds a reader bottom-bar panel of six buttons by inflating a layout into this RelativeLayout.
 * Each button is tagged with a ReaderAction value, and all their clicks and touches go through one
 * shared click listener and one shared touch listener, both built with this view. Every
 * constructor stores the context and then calls initViews, so the buttons exist as soon as
 * construction returns. Callers can then replace single click listeners, show or hide some buttons
 * with their divider lines, and recolor the text for night mode. After the final release call, no
 * method that touches the buttons or the context may be used.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.book.BookReader;

/**
 * 阅读六大按钮类 
 */
public class MoreView extends RelativeLayout
{
    /**
     * Read by updateTextColors for colors and strings; release sets it to null, so
     * updateTextColors throws if called afterwards.
     */
    Context context = null;
    
    /**
     * 赠送按钮
     */
    public Button presentButton;
    
    /**
     * 赠送线
     */
    private TextView presentLine; 
    
    /**
     * 详情按钮
     */
    public Button detailButton;
    
    /**
     * 详情线
     */
    private TextView detailLine; 
    
    /**
     * 月票按钮
     */
    public Button ticketButton;
    /**
    *下载按钮
    */
    public Button downloadButton;
    
    /**
     * Divider that setButtonVisibility shows and hides together with downloadButton.
     */
    public TextView downloadLine;
    /** 
     * 评分按钮
     */
    public Button scoreButton;      
    /**
     * Only assigned by setCallback, so it is null until that is called.
     */
    MoreViewCallback callback;
    /** 
     * 评论按钮
     */
    public Button commentButton;    
    
    private final boolean initialized = false;
    
    public boolean selected = false;
    
    /**
     * Field initializers run before any constructor body, so both listeners already exist when
     * initViews attaches them; each listener receives this view.
     */
    private View.OnClickListener clickListener = new MoreClickListener(this);
    private View.OnTouchListener touchListener = new MoreTouchListener(this);
    public boolean enabled = false; 
    /**
     * 构造函数
     * @param context
     * @param attrs
     * @param defStyle
     */
    public MoreView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The context must be assigned before initViews runs, because initViews ends with
        // updateTextColors, which reads this.context.
        this.context = context;
        initViews(context);  
    }
    
    /**
     * 构造函数
     * @param context
     * @param attrs
     */
    public MoreView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }
    
    /**
     * 构造函数
     * @param context
     */
    public MoreView(Context context)
    {
        super(context);
        this.context = context;
        initViews(context);
    }

    /**
     * 初始化界面布局
     * @param context
     */
    private void initViews(Context context)
    {
        // Inflating with this view as root attaches the layout's children directly to it, which is
        // why the findViewById calls below can find them on this view.
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bottombar_more_layout, this);

        presentButton = (Button)findViewById(R.id.presentbook_button);
        presentLine = (TextView)findViewById(R.id.line);
        detailButton = (Button)findViewById(R.id.detail_button);
        detailLine = (TextView)findViewById(R.id.line_detail);        
        ticketButton = (Button)findViewById(R.id.submitmonthlyticket_button);
        downloadButton=(Button)findViewById(R.id.download);
        downloadLine=(TextView)findViewById(R.id.download_line);
        scoreButton = (Button)findViewById(R.id.score_button);
        commentButton = (Button)findViewById(R.id.comment_button);


        // Tagging each button lets one listener instance be attached to all six while each button
        // still carries its own ReaderAction value.
        detailButton.setTag(ReaderAction.DETAILBUTTON);
        presentButton.setTag(ReaderAction.PRESENTBUTTON);
        ticketButton.setTag(ReaderAction.TICKETBUTTON);
        downloadButton.setTag(ReaderAction.DOWNLOAD);
        scoreButton.setTag(ReaderAction.SCOREBUTTON);
        commentButton.setTag(ReaderAction.COMMENTBUTTON);

        detailButton.setOnClickListener(clickListener);
        presentButton.setOnClickListener(clickListener);
        ticketButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        scoreButton.setOnClickListener(clickListener);
        commentButton.setOnClickListener(clickListener);

        detailButton.setOnTouchListener(touchListener);
        presentButton.setOnTouchListener(touchListener);
        ticketButton.setOnTouchListener(touchListener);
        downloadButton.setOnTouchListener(touchListener);
        scoreButton.setOnTouchListener(touchListener);
        commentButton.setOnTouchListener(touchListener);

        // Applies the current day or night text color once, at creation.
        updateTextColors();
    }  
    
   
    
    /**
     * 设置详情按钮的点击事件
     * @param listener
     */
    public final void setDetailClickListener(View.OnClickListener listener)
    {
        // Replaces the shared listener from initViews for this button only, so the shared click
        // listener no longer gets its clicks; the shared touch listener stays attached.
        detailButton.setOnClickListener(listener);
    }
    
    /**
     * 设置月票按钮的点击事件
     * @param listener
     */ 
    public final void setTicketClickListener(View.OnClickListener listener)
    {
        ticketButton.setOnClickListener(listener);
    }
    
    /**
     * 设置评分按钮的点击事件
     * @param listener
     */
    public final void setScoreClickListener(View.OnClickListener listener)
    {
        scoreButton.setOnClickListener(listener);
    }
    
    
    
  
    
    /**
     * 设置回调
     * @param callback
     */
    public final void setCallback(MoreViewCallback callback)
    {
        this.callback = callback;
    }
    
    /** 
     * 单个按钮的显示控制
     * @param buttonTag 按钮标识
     * @param show 显示状态（View.VISIBLE 等）
     */
    public final void setButtonVisibility(ReaderAction buttonTag, int show)
    {   
        // Only DOWNLOAD, COMMENTBUTTON, PRESENTBUTTON and DETAILBUTTON change anything; any other
        // tag, such as TICKETBUTTON or SCOREBUTTON, falls to default and leaves the view
        // unchanged. The value of show goes straight to setVisibility, so View.GONE on
        // PRESENTBUTTON hides the button and its line and frees their space.
        switch (buttonTag)
        {
            case DOWNLOAD:
                downloadButton.setVisibility(show);
                downloadLine.setVisibility(show);
                break;

            case COMMENTBUTTON:
                commentButton.setVisibility(show);
                break;

          case PRESENTBUTTON:
                presentButton.setVisibility(show);
                presentLine.setVisibility(show);
                break;
             case DETAILBUTTON:
                detailButton.setVisibility(show);
                detailLine.setVisibility(show);
                break;

          default:
                break;
        }
    }    
    
    /**
     * 设置按钮字体颜色
     */
    public final void updateTextColors()
    {
        int color;
        // color holds a resource id rather than a color value; each setTextColor call below
        // resolves it through getColor.
        if (AppConfig.isNightMode())
        {
            color = R.color.readerpage_night_text_color;
        }
        else
        {
            color = R.color.bookreader_title_color;
        }
        
        presentButton.setTextColor(context.getResources().getColor(color));
        detailButton.setTextColor(context.getResources().getColor(color));
        ticketButton.setTextColor(context.getResources().getColor(color));
        downloadButton.setTextColor(context.getResources().getColor(color));
        scoreButton.setTextColor(context.getResources().getColor(color));
        commentButton.setTextColor(context.getResources().getColor(color));
        // When the host is a BookReader, the detail button's label is overwritten with the
        // book-abstract string each time this runs; other hosts keep the layout's label.
        if(context instanceof BookReader)
            detailButton.setText(context.getResources().getString(R.string.bottombar_display_book_abstract));
    }
    
    /**
     * 释放资源
     */
    public final void release()
    {
        // Drops the references to the context and the button drawables; the null checks mean a
        // second call does not throw.
        context = null;        
        if (null != presentButton)
        {
            presentButton.setBackgroundDrawable(null);
            presentButton = null;
        }
        presentLine = null;
        if (null != detailButton)
        {
            detailButton.setBackgroundDrawable(null);
            detailButton = null;
        }
        detailLine = null;
        if (null != ticketButton)
        {
            ticketButton.setBackgroundDrawable(null);
            ticketButton = null;
        }
        if (null != scoreButton)
        {
            scoreButton.setBackgroundDrawable(null);
            scoreButton = null;
        }
        if (null != commentButton)
        {
            commentButton.setBackgroundDrawable(null);
            commentButton = null;
        }        

        // Detaches every inflated child, so the panel is empty afterwards.
        removeAllViews();
        setBackgroundDrawable(null);
    }        
}
