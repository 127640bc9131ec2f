/*
 * Builds the reader's top toolbar from an inflated layout, where each action is a container layout
 * plus an inner button or image. Both views of a pair share one click listener and carry the same
 * ReaderAction tag, so either view reports the same action. The inner views also share one touch
 * listener. Callers change the bar through hideAction/showAction, setBookmarked/refresh,
 * updateBookshelfButton and setSelectedAction, which all work on the view fields set up in
 * initViews. release clears those fields and must be the last call made on the bar.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bysf.client.R;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.ui.ColorResolver;

/**
 * 顶部操作条
 * 
 */
public class TitleBarForMag extends RelativeLayout
{

    /**
     * Receiver stored by setCallback; release sets it back to null.
     */
    ReaderToolbarListener      callback;

    private View               rootView;

    RelativeLayout             backLayout;
    RelativeLayout             addToBookshelfLayout;
    RelativeLayout             bookmarkLayout;
    RelativeLayout             bookInfoLayout;
    RelativeLayout             downloadLayout;

    Button                     backButton;
    Button                     addToBookshelfButton;
    ImageView                  bookmarkImage;
    ImageView                  bookInfoImage;
    ImageView                  downloadImage;

    Context                    context;

    /**
     * Last bookmark state passed to setBookmarked; it is only written when the context is neither
     * BookReader nor LocalBookReader, so for those readers it stays false.
     */
    private boolean            bookmarked   = false;

    private boolean            stateFlag    = false;

    /**
     * Action currently toggled on by setSelectedAction; null means nothing is selected.
     */
    private ReaderAction       selectedAction = null;

    // 触屏（点击）监听器
    private OnClickListener    clickListener  = new TitleBarClickListener(this);

    // 触屏（点击）监听器
    private OnTouchListener    touchListener  = new TitleBarTouchListener(this);

    /**
     * The context is stored before initViews because initViews ends in refresh, which tests
     * this.context; the listener fields are already set by their initializers, which run right
     * after super.
     */
    public TitleBarForMag(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

        this.initViews(this.context);
    }

    public TitleBarForMag(Context context)
    {
        super(context);

        this.context = context;

        this.initViews(this.context);
    }

    /**
     * Order matters here: views are looked up and attached, listeners and tags are assigned, the
     * bookmark entry is hidden, and refresh then draws the initial unbookmarked icon.
     */
    private void initViews(Context context)
    {

        // Inflating with a null parent drops the root's layout_* attributes, so the root is added
        // below with the default parameters of addView.
        this.rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title_bar_formag, null);
        this.backLayout = (RelativeLayout) this.rootView.findViewById(R.id.back_layout);
        this.backButton = (Button) this.rootView.findViewById(R.id.list_go_back);
        this.addToBookshelfLayout = (RelativeLayout) this.rootView.findViewById(R.id.addtoBookshelf_layout);
        this.addToBookshelfButton = (Button) this.rootView.findViewById(R.id.addtoBookshelf_btn);
        this.bookmarkLayout = (RelativeLayout) this.rootView.findViewById(R.id.bookmark_layout);
        this.bookmarkImage = (ImageView) this.rootView.findViewById(R.id.bookmark);
        this.bookInfoLayout = (RelativeLayout) this.rootView.findViewById(R.id.bookinfo_layout);
        this.bookInfoImage = (ImageView) this.rootView.findViewById(R.id.bookinfo);
        this.downloadLayout = (RelativeLayout) this.rootView.findViewById(R.id.download_layout);
        this.downloadImage = (ImageView) this.rootView.findViewById(R.id.download_imageView);

        this.addView(this.rootView);

        this.backLayout.setOnClickListener(this.clickListener);
        this.backButton.setOnClickListener(this.clickListener);
        this.addToBookshelfLayout.setOnClickListener(this.clickListener);
        this.addToBookshelfButton.setOnClickListener(this.clickListener);
        this.bookmarkLayout.setOnClickListener(this.clickListener);
        this.bookmarkImage.setOnClickListener(this.clickListener);
        this.bookInfoLayout.setOnClickListener(this.clickListener);
        this.bookInfoImage.setOnClickListener(this.clickListener);
        this.downloadLayout.setOnClickListener(this.clickListener);
        this.downloadImage.setOnClickListener(this.clickListener);

        // The touch listener goes only on the inner button and images; the container layouts get
        // click handling alone.
        this.backButton.setOnTouchListener(this.touchListener);
        this.addToBookshelfButton.setOnTouchListener(this.touchListener);
        this.bookmarkImage.setOnTouchListener(this.touchListener);
        this.bookInfoImage.setOnTouchListener(this.touchListener);
        this.downloadImage.setOnTouchListener(this.touchListener);

        // Each layout and its inner view carry the same tag, so a click on the padding or on the
        // icon is tagged with the same action.
        this.backLayout.setTag(ReaderAction.LEAVEREADERPAGE);
        this.backButton.setTag(ReaderAction.LEAVEREADERPAGE);
        this.addToBookshelfLayout.setTag(ReaderAction.ADDTOBOOKSHELF);
        this.addToBookshelfButton.setTag(ReaderAction.ADDTOBOOKSHELF);
        this.bookmarkLayout.setTag(ReaderAction.BOOKMARKBUTTON);
        this.bookmarkImage.setTag(ReaderAction.BOOKMARKBUTTON);
        this.bookInfoLayout.setTag(ReaderAction.BOOKINFOBUTTON);
        this.bookInfoImage.setTag(ReaderAction.BOOKINFOBUTTON);
        this.downloadLayout.setTag(ReaderAction.TOPBAR_DOWNLOAD);
        this.downloadImage.setTag(ReaderAction.TOPBAR_DOWNLOAD);

        // The bookmark entry starts GONE and only appears after showAction(BOOKMARKBUTTON); for a
        // BookReader context, refresh hides it again.
        this.hideAction(ReaderAction.BOOKMARKBUTTON);

        this.refresh();
    }

    /**
     * Has an empty body; calling it does nothing beyond loading and initializing the class.
     */
    public static void warmUp()
    {
    }

    public final void setCallback(ReaderToolbarListener callback)
    {
        this.callback = callback;
    }

    /**
     * The bookmark entry uses GONE, which gives up its layout space, while the others use
     * INVISIBLE, which keeps it. A null action throws NullPointerException in the enum switch.
     */
    public final void hideAction(ReaderAction action)
    {
        switch (action)
        {
        case BOOKMARKBUTTON:
            this.bookmarkLayout.setVisibility(View.GONE);
            break;
        case ADDTOBOOKSHELF:
            this.addToBookshelfLayout.setVisibility(View.INVISIBLE);
            break;
        case BOOKINFOBUTTON:
            this.bookInfoLayout.setVisibility(View.INVISIBLE);
            break;
        case TOPBAR_DOWNLOAD:
            this.downloadLayout.setVisibility(View.INVISIBLE);
            break;
        // Content actions that have no entry on this bar are ignored.
        case ABSTRACTPAGE:
        case COMMENT:
        case DOWNLOAD:
        case TOPBAR_COMMENT:
            break;
        // Any other action, for example LEAVEREADERPAGE, hides the bookshelf, info and download
        // entries together; the back and bookmark entries stay as they are.
        default:
            this.addToBookshelfLayout.setVisibility(View.INVISIBLE);
            this.bookInfoLayout.setVisibility(View.INVISIBLE);
            this.downloadLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the four entries can be shown one at a time; there is no counterpart to hideAction's
     * bulk default, so each hidden entry must be shown individually.
     */
    public final void showAction(ReaderAction action)
    {
        switch (action)
        {
        case BOOKMARKBUTTON:
            this.bookmarkLayout.setVisibility(View.VISIBLE);
            break;
        case ADDTOBOOKSHELF:
            this.addToBookshelfLayout.setVisibility(View.VISIBLE);
            break;
        case BOOKINFOBUTTON:
            this.bookInfoLayout.setVisibility(View.VISIBLE);
            break;
        case TOPBAR_DOWNLOAD:
            this.downloadLayout.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * After this every view field and the context are null, so hideAction, showAction,
     * setBookmarked, refresh, setSelectedAction and clearSelection throw; updateBookshelfButton
     * is the only one that checks and does nothing.
     */
    public final void release()
    {
        // Each container's removeAllViews detaches its inner view before that field is cleared,
        // and the final removeAllViews detaches the inflated root from the bar itself.
        this.context = null;

        if (null != this.rootView)
        {
            this.rootView.setBackgroundDrawable(null);
            this.rootView = null;
        }
        this.callback = null;
        if (null != this.backLayout)
        {
            backLayout.removeAllViews();
            this.backLayout.setBackgroundDrawable(null);
            this.backLayout = null;
        }

        if (null != this.addToBookshelfLayout)
        {
            addToBookshelfLayout.removeAllViews();
            this.addToBookshelfLayout.setBackgroundDrawable(null);
            this.addToBookshelfLayout = null;
        }

        if (null != this.bookmarkLayout)
        {
            this.bookmarkLayout.removeAllViews();
            this.bookmarkLayout.setBackgroundDrawable(null);
            this.bookmarkLayout = null;
        }

        if(null != this.bookInfoLayout)
        {
        	this.bookInfoLayout.removeAllViews();
        	this.bookInfoLayout.setBackgroundDrawable(null);
        	this.bookInfoLayout = null;
        }
        
        if (null != this.downloadLayout)
        {
        	downloadLayout.removeAllViews();
        	this.downloadLayout.setBackgroundDrawable(null);
        	this.downloadLayout = null;
        }

        if (null != this.backButton)
        {
            backButton.setBackgroundDrawable(null);
            backButton = null;
        }

        if (null != this.addToBookshelfButton)
        {
            this.addToBookshelfButton.setBackgroundDrawable(null);
            this.addToBookshelfButton = null;
        }

        if (null != this.bookmarkImage)
        {
            this.bookmarkImage.setBackgroundDrawable(null);
            this.bookmarkImage.setImageDrawable(null);
            this.bookmarkImage = null;
        }

        if(null != this.bookInfoImage)
        {
        	this.bookInfoImage.setBackgroundDrawable(null);
        	this.bookInfoImage.setImageDrawable(null);
        	this.bookInfoImage = null;
        }
        
        if (null != this.downloadImage)
        {
        	this.downloadImage.setBackgroundDrawable(null);
        	this.downloadImage.setImageDrawable(null);
        	this.downloadImage = null;
        }

        this.selectedAction = null;

        // With the root removed, the bar draws nothing, even if it is still attached to a window.
        this.removeAllViews();
        this.setBackgroundDrawable(null);
    }

    public final void setBookmarked(boolean bookmarked)
    {
        // 书籍阅读器不显示书签图标
        if (!(context instanceof BookReader) && !(context instanceof LocalBookReader))
        {
            // The stored state decides the icon: true selects the clicked bookmark drawable, false
            // the plain one, both looked up through ColorResolver.
            this.bookmarked = bookmarked;
            if (this.bookmarked == true)
            {
                bookmarkImage.setImageDrawable(ColorResolver.getDrawable(R.drawable.topbar_bookmark_icon_click));
            }
            else
            {
                bookmarkImage.setImageDrawable(ColorResolver.getDrawable(R.drawable.topbar_bookmark_icon));
            }
        }
    }

    public final void setStateFlag(boolean flag)
    {
        this.stateFlag = flag;
    }

    /**
     * Re-applies the stored bookmark state so the icon is looked up again through ColorResolver;
     * BookReader also gets its bookmark entry forced to GONE, but LocalBookReader does not.
     */
    public final void refresh()
    {
        if (this.context instanceof BookReader)
        {
            bookmarkLayout.setVisibility(View.GONE);
        }
        this.setBookmarked(this.bookmarked);
    }

    /**
     * Reflects only what setBookmarked stored, so it stays false for BookReader and
     * LocalBookReader contexts.
     */
    public final boolean isBookmarked()
    {
        return this.bookmarked;
    }

    /**
     * true switches the button to the completed style, disables it and removes the click listener
     * from both the button and its layout; false restores the default style and reattaches the
     * shared listener. The touch listener stays attached in both cases.
     */
    public final void updateBookshelfButton(boolean addedToBookshelf)
    {
        if (null != addToBookshelfLayout && null != addToBookshelfButton)
        {
            if (addedToBookshelf)
            {
                addToBookshelfButton.setText(context.getResources().getString(R.string.add_to_bookshelf_completed));
                // The dimension is read in pixels and passed with COMPLEX_UNIT_PX, so the text is
                // not scaled a second time.
                addToBookshelfButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.title_bar_addtoBooshelf_completed_text_size));
                addToBookshelfButton.setTextColor(ColorResolver.getColor(R.color.add_to_bookshelf_completed_text_color));
                addToBookshelfButton.setBackgroundColor(ColorResolver.getColor(R.color.add_to_bookshelf_completed_bg_color));
                addToBookshelfButton.setEnabled(false);
                addToBookshelfLayout.setOnClickListener(null);
                addToBookshelfButton.setOnClickListener(null);
            }
            else
            {
                addToBookshelfButton.setText(context.getResources().getString(R.string.add_to_bookshelf));
                addToBookshelfButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.title_bar_addtoBooshelf_text_size));
                addToBookshelfButton.setTextColor(ColorResolver.getColor(R.color.white));
                addToBookshelfButton.setBackgroundColor(ColorResolver.getColor(R.color.add_to_booshelf_background));
                addToBookshelfButton.setEnabled(true);
                addToBookshelfLayout.setOnClickListener(this.clickListener);
                addToBookshelfButton.setOnClickListener(this.clickListener);
            }
        }
    }

    /**
     * 选中同一操作两次则取消选中
     */
    public final void setSelectedAction(ReaderAction action)
    {
        // The download mark is cleared on every call, so only the branch below can leave it set.
        downloadImage.setSelected(false);
        // Example: selecting TOPBAR_DOWNLOAD from null stores it and marks the image; a second
        // TOPBAR_DOWNLOAD finds the field equal, sets it to null and leaves the image unmarked.
        if (this.selectedAction == action)
        {
            this.selectedAction = null;
        }
        else
        {
            // A null action also lands here when something is selected; the field then becomes
            // null, and the null check below skips the switch.
            this.selectedAction = action;

            if (action != null)
            {
                switch (action)
                {
                // TOPBAR_DOWNLOAD is the only action that marks a view as selected; the mark is
                // cleared first, so a second press or another action unmarks it.
                case TOPBAR_DOWNLOAD:
                    downloadImage.setSelected(true);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Resets the selection no matter which action was active; it relies on downloadImage, so it
     * throws after release.
     */
    public final void clearSelection()
    {
        this.selectedAction = null;
        // Because the field is already null, the call takes the equal branch; its remaining
        // effect is unmarking the download image.
        this.setSelectedAction(this.selectedAction);
    }

}
