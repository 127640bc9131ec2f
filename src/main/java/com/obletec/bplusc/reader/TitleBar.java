/*
 * Builds the reader's title bar by inflating a layout of back, add-to-bookshelf, comment,
 * bookmark, more, download and abstract controls and adding it to itself. Each control gets the
 * same shared click listener and touch listener, and a ReaderAction tag that groups each clickable
 * area with its icon. Which buttons start visible depends on whether the hosting context is a
 * BookReader or a LocalBookReader. Callers then toggle buttons with hideAction and showAction,
 * update the bookshelf and bookmark state, and track one selected action. Once release has been
 * called, the view fields are gone for good.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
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
 * Custom RelativeLayout that owns the toolbar views and their visibility and selection state.
 */
public class TitleBar extends RelativeLayout {
    /**
     * The inflated title_bar layout, added as this view's only child and cleared by release.
     */
    private View rootView;

    /**
     * Set by setCallback and nulled by release; nothing else in this class reads it.
     */
    ReaderToolbarListener callback;

    /**
     * Host context; its runtime type decides the initial buttons and whether bookmark state is
     * applied at all.
     */
    Context context;

    /**
     * Clickable containers for each action; hideAction and showAction change their visibility, not
     * that of the icons inside them.
     */
    RelativeLayout backLayout, addToBookshelfLayout, commentLayout, bookmarkLayout, moreLayout,downloadLayout,abstractLayout;

    ImageView backImage, commentImage, bookmarkImage, moreImage,downloadImage,abstractImage;

    Button addToBookshelfButton;

    /**
     * Last stored bookmark state; stays false when the host is a BookReader or LocalBookReader,
     * because setBookmarked returns early there.
     */
    private boolean bookmarked = false;

    private boolean toggled = false;

    /**
     * The action currently highlighted, or null; setSelectedAction toggles it.
     */
    private ReaderAction selectedAction = null;

    /**
     * One listener instance is shared by every control, so each press reaches the same object
     * along with the pressed view.
     */
    private OnClickListener clickListener = new TitleBarClickListener(this);

    private OnTouchListener touchListener = new TitleBarTouchListener(this);

    /**
     * Constructor used when the bar is inflated from XML; it builds all child views at once.
     */
    public TitleBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(this.context);
    }

    /**
     * Constructor for creating the bar in code; it sets up the same views as the XML constructor.
     */
    public TitleBar(final Context context) {
        super(context);
        this.context = context;
        initViews(this.context);
    }

    /**
     * Must run before any other method, because every view field is assigned here and later
     * methods use them without null checks.
     */
    private void initViews(final Context context) {

        // 从xml中取出布局
        rootView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title_bar, null);
        // Passing a null parent to inflate means the layout's root layout parameters are not
        // applied; the root is attached afterwards by addView.
        backLayout = (RelativeLayout) rootView.findViewById(R.id.back_layout);
        backImage = (ImageView) rootView.findViewById(R.id.list_go_back);
        addToBookshelfLayout = (RelativeLayout) rootView.findViewById(R.id.addtoBookshelf_layout);
        addToBookshelfButton = (Button) rootView.findViewById(R.id.addtoBookshelf_btn);
        commentLayout = (RelativeLayout) rootView.findViewById(R.id.comment_layout);
        commentImage = (ImageView) rootView.findViewById(R.id.comment_imageView);
        bookmarkLayout = (RelativeLayout) rootView.findViewById(R.id.bookmark_layout);
        bookmarkImage = (ImageView) rootView.findViewById(R.id.bookmark);
        moreLayout = (RelativeLayout) rootView.findViewById(R.id.more_layout);

        downloadLayout = (RelativeLayout) rootView.findViewById(R.id.download_layout);
        abstractLayout = (RelativeLayout) rootView.findViewById(R.id.abstract_layout);

        moreImage = (ImageView) rootView.findViewById(R.id.more);
        downloadImage = (ImageView)rootView.findViewById(R.id.download);
        abstractImage = (ImageView)rootView.findViewById(R.id.abstract_view);
        // 将xml中的布局加入到此Widget中
        addView(rootView);

        // 添加监听器
        backLayout.setOnClickListener(this.clickListener);
        backImage.setOnClickListener(this.clickListener);
        addToBookshelfLayout.setOnClickListener(this.clickListener);
        addToBookshelfButton.setOnClickListener(this.clickListener);
        bookmarkLayout.setOnClickListener(this.clickListener);
        bookmarkImage.setOnClickListener(this.clickListener);
        commentLayout.setOnClickListener(this.clickListener);
        commentImage.setOnClickListener(this.clickListener);
        moreLayout.setOnClickListener(this.clickListener);
        downloadLayout.setOnClickListener(this.clickListener);
        abstractLayout.setOnClickListener(this.clickListener);
        moreImage.setOnClickListener(this.clickListener);
        abstractImage.setOnClickListener(this.clickListener);
        downloadImage.setOnClickListener(this.clickListener);

        // Touch listeners go on the icons and the bookshelf button only, not on the surrounding
        // layouts.
        backImage.setOnTouchListener(this.touchListener);
        addToBookshelfButton.setOnTouchListener(this.touchListener);
        bookmarkImage.setOnTouchListener(this.touchListener);
        commentImage.setOnTouchListener(this.touchListener);
        commentImage.setOnTouchListener(this.touchListener);
        moreImage.setOnTouchListener(this.touchListener);
        abstractImage.setOnTouchListener(this.touchListener);
        downloadImage.setOnTouchListener(this.touchListener);

        // 设置tag
        backLayout.setTag(ReaderAction.LEAVEREADERPAGE);
        // A layout and its icon share one tag, so pressing either one reports the same action.
        backImage.setTag(ReaderAction.LEAVEREADERPAGE);
        addToBookshelfLayout.setTag(ReaderAction.ADDTOBOOKSHELF);
        addToBookshelfButton.setTag(ReaderAction.ADDTOBOOKSHELF);
        bookmarkLayout.setTag(ReaderAction.BOOKMARKBUTTON);
        bookmarkImage.setTag(ReaderAction.BOOKMARKBUTTON);
        commentLayout.setTag(ReaderAction.COMMENTBUTTON);
        commentImage.setTag(ReaderAction.COMMENTBUTTON);
        moreLayout.setTag(ReaderAction.MOREBUTTON);
        downloadLayout.setTag(ReaderAction.DOWNLOAD);
        abstractLayout.setTag(ReaderAction.ABSTRACTPAGE);
        moreImage.setTag(ReaderAction.MOREBUTTON);
        abstractImage.setTag(ReaderAction.ABSTRACTPAGE);
        downloadImage.setTag(ReaderAction.DOWNLOAD);
        // Applies the initial unbookmarked icon; for reader hosts setBookmarked returns before
        // touching the icon.
        refreshBookmark();
        // Online books show comments but no bookmark; local books show neither; any other host
        // keeps the layout's defaults.
        if (this.context instanceof BookReader) {
            hideAction(ReaderAction.BOOKMARKBUTTON);
            showAction(ReaderAction.COMMENTBUTTON);
        }else if (this.context instanceof LocalBookReader) {
            hideAction(ReaderAction.BOOKMARKBUTTON);
            hideAction(ReaderAction.COMMENTBUTTON);
        }
    }

    public static void prepare() {

    }

    public final void setCallback(final ReaderToolbarListener value) {
        this.callback = value;
    }

    /**
     * A null action throws NullPointerException, because switching on a null enum does that. Named
     * buttons become GONE, so the others close the gap.
     */
    public final void hideAction(final ReaderAction action) {
        switch (action) {

            case BOOKMARKBUTTON:
                bookmarkLayout.setVisibility(View.GONE);
                break;

            case ADDTOBOOKSHELF:
                addToBookshelfLayout.setVisibility(View.GONE);
                break;

            case COMMENTBUTTON:
                commentLayout.setVisibility(View.GONE);
                break;

            // There is no share view, so hiding SHAREBUTTON changes nothing.
            case SHAREBUTTON:
                break;

            case MOREBUTTON:
                moreLayout.setVisibility(View.GONE);
                break;

            case DOWNLOAD:
                downloadLayout.setVisibility(View.GONE);
                break;

            case ABSTRACTPAGE:
                abstractLayout.setVisibility(View.GONE);
                break;

            default:
                // any other action hides the optional buttons but keeps their space
                addToBookshelfLayout.setVisibility(android.view.View.INVISIBLE);
                commentLayout.setVisibility(View.INVISIBLE);
                moreLayout.setVisibility(View.INVISIBLE);
                downloadLayout.setVisibility(View.INVISIBLE);
                abstractLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Only undoes GONE or INVISIBLE for the named layout; back, share and any unlisted action fall
     * to the no-op default.
     */
    public final void showAction(final ReaderAction action) {
        switch (action) {

            case COMMENTBUTTON:
                commentLayout.setVisibility(View.VISIBLE);
                break;

            case MOREBUTTON:
                moreLayout.setVisibility(View.VISIBLE);
                break;

            case ADDTOBOOKSHELF:
                addToBookshelfLayout.setVisibility(View.VISIBLE);
                break;
            case DOWNLOAD:
                downloadLayout.setVisibility(View.VISIBLE);
                break;
            case BOOKMARKBUTTON:
                bookmarkLayout.setVisibility(View.VISIBLE);
                break;
            case ABSTRACTPAGE:
                abstractLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Drops every view reference and detaches the children. After this call only
     * setAddedToBookshelf checks for nulls and returns; hideAction, showAction, setBookmarked and
     * setSelectedAction must not be called.
     */
    public final void release() {
        // With context null, the instanceof checks in setBookmarked no longer match, so it would
        // go on to use the released bookmarkImage.
        this.context = null;
        if (rootView != null) {
            rootView.setBackgroundDrawable(null);
            rootView = null;
        }

        this.callback = null;

        if (backLayout != null) {
            backLayout.removeAllViews();
            backLayout.setBackgroundDrawable(null);
            backLayout = null;
        }

        if (addToBookshelfLayout != null) {
            addToBookshelfLayout.removeAllViews();
            addToBookshelfLayout.setBackgroundDrawable(null);
            addToBookshelfLayout = null;
        }
        
        if (commentLayout != null) {
            commentLayout.removeAllViews();
            commentLayout.setBackgroundDrawable(null);
            commentLayout = null;
        }
        if (bookmarkLayout != null) {
            bookmarkLayout.removeAllViews();
            bookmarkLayout.setBackgroundDrawable(null);
            bookmarkLayout = null;
        }
        
        if (moreLayout != null) {
            moreLayout.removeAllViews();
            moreLayout.setBackgroundDrawable(null);
            moreLayout = null;
        }
        if (abstractLayout != null) {
            abstractLayout.removeAllViews();
            abstractLayout.setBackgroundDrawable(null);
            abstractLayout = null;
        }
        if (downloadLayout != null) {
            downloadLayout.removeAllViews();
            downloadLayout.setBackgroundDrawable(null);
            downloadLayout = null;
        }
        if (backImage != null) {
            backImage.setBackgroundDrawable(null);
            backImage = null;
        }
        if (addToBookshelfButton != null) {
            addToBookshelfButton.setBackgroundDrawable(null);
            addToBookshelfButton = null;
        }
        if (commentImage != null) {
            commentImage.setBackgroundDrawable(null);
            commentImage.setImageDrawable(null);
            commentImage = null;
        }
        if (bookmarkImage != null) {
            bookmarkImage.setBackgroundDrawable(null);
            bookmarkImage.setImageDrawable(null);
            bookmarkImage = null;
        }
        
        if (moreImage != null) {
            moreImage.setBackgroundDrawable(null);
            moreImage.setImageDrawable(null);
            moreImage = null;
        }
        
        if (abstractImage != null) {
            abstractImage.setBackgroundDrawable(null);
            abstractImage.setImageDrawable(null);
            abstractImage = null;
        }
        if (downloadImage != null) {
            downloadImage.setBackgroundDrawable(null);
            downloadImage.setImageDrawable(null);
            downloadImage = null;
        }
        // Selection is reset with the views so that no stale action remains highlighted.
        this.selectedAction = null;
        this.removeAllViews();
        this.setBackgroundDrawable(null);
    }

    /**
     * For BookReader or LocalBookReader hosts the value is discarded and the icon is left as it
     * is. Otherwise true shows the clicked bookmark icon and false shows the plain one.
     */
    public final void setBookmarked(final boolean value) {
        if ( (context instanceof BookReader) || (context instanceof LocalBookReader)) {
            return;
        }
        this.bookmarked = value;
        if (this.bookmarked) {
            bookmarkImage.setImageDrawable(ColorResolver.getDrawable(R.drawable.topbar_bookmark_icon_click));
        } else {
            bookmarkImage.setImageDrawable(ColorResolver.getDrawable(R.drawable.topbar_bookmark_icon));
        }
    }

    /**
     * Reapplies the stored state, for example after ColorResolver may return different drawables.
     */
    public final void refreshBookmark() {
        setBookmarked(this.bookmarked);
    }

    /**
     * Returns quietly if release already cleared the views.
     */
    public final void setAddedToBookshelf(final boolean value) {
        if (addToBookshelfLayout == null || addToBookshelfButton == null) {
            return;
        }
        // Marking the book as added greys out and disables the button. It also removes the click
        // listener from both the layout and the button, so neither reports ADDTOBOOKSHELF until it
        // is called again with false.
        if (value) {
            addToBookshelfButton.setText(context.getResources().getString(
                    R.string.add_to_bookshelf_completed));
            addToBookshelfButton.setTextColor(ColorResolver.getColor(R.color.reader_titlebar_btn_graycolor));
            addToBookshelfButton.setBackgroundResource(R.drawable.bookreader_has_added_to_bookshelf);
            addToBookshelfButton.setEnabled(false);
            addToBookshelfLayout.setOnClickListener(null);
            addToBookshelfButton.setOnClickListener(null);
        } else {
            addToBookshelfButton.setText(context.getResources().getString(R.string.add_to_bookshelf));
            addToBookshelfButton.setTextColor(ColorResolver.getColor(R.color.white));
            addToBookshelfButton.setBackgroundResource(R.drawable.bookreader_add_to_bookshelf);
            addToBookshelfButton.setEnabled(true);
            // Restores the shared listener that was removed when the book was marked as added.
            addToBookshelfLayout.setOnClickListener(clickListener);
            addToBookshelfButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Works as a toggle. For example, setSelectedAction(MOREBUTTON) selects it and highlights
     * moreImage; calling it again sets selectedAction to null and leaves moreImage unhighlighted.
     * Any other non-null action is stored without a highlight.
     */
    public final void setSelectedAction(final ReaderAction action) {
        // Clearing first means that at most one highlight, the MOREBUTTON one, can be active after
        // each call.
        moreImage.setSelected(false);
        if (this.selectedAction == action) {
            this.selectedAction = null;
        } else {
            this.selectedAction = action;
            if (action == null)
                return;
            switch (action) {
                case MOREBUTTON:
                    moreImage.setSelected(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Setting the field to null first makes the following call match the same-action branch, so
     * the result is always null with moreImage deselected.
     */
    public final void clearSelection() {
        this.selectedAction = null;
        setSelectedAction(this.selectedAction);
    }

}
