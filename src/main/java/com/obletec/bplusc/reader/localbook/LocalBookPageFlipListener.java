package com.obletec.bplusc.reader.localbook;

import com.bysf.client.R;
import com.obletec.bplusc.settings.ReaderSettings;
import com.neusoft.reader.ui.pageflip.FlipPage;
import com.neusoft.reader.ui.pageflip.PageFlipListener;
import com.neusoft.reader.ui.pageflip.PageFlipManager;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;

final class LocalBookPageFlipListener implements PageFlipListener
{
    final LocalBookReader reader;

    LocalBookPageFlipListener(LocalBookReader localBookReader)
    {
        super();
        reader = localBookReader;
    }

    @Override
    public final void onFlipFinished(FlipPage page, boolean rollBack)
    {
        // Because finish and cancel both reset currentFlipPage, a second finish, or a finish after
        // a cancel, returns here and changes nothing.
        if(reader.isClosed || reader.currentFlipPage == FlipPage.CUR_PAGE)
        {
            return;
        } else
        {
            reader.currentFlipPage = FlipPage.CUR_PAGE;
            if(rollBack)
            {
                // A flip that rolled back undoes the page turn of onFlipStart. CUR_PAGE and other
                // values change nothing.
                switch(page)
                {
                default:
                    break;

                case NEXT_PAGE:
                    LocalBookReader.turnPageBackward(reader);
                    break;

                case PRE_PAGE:
                    reader.turnPageForward();
                    break;
                }
            } else
            {
                // The flip was completed: its page becomes the current one. The argument is true
                // only for NEXT_PAGE. The controller is then set to the saved readPosition, and both
                // must be non-null.
                PageFlipManager.getInstance().resetFlip(page == FlipPage.NEXT_PAGE);
                if(reader.pageController != null && reader.readPosition != null)
                    reader.pageController.restorePosition(reader.readPosition.offset, reader.readPosition);
            }
            // The pending update is applied only once the page has been kept or rolled back.
            if(reader.hasPendingUpdate)
                reader.applyPendingUpdate();
            return;
        }
    }

    @Override
    public final boolean onFlipStart(FlipPage page)
    {
        // Without a loaded readPosition, or once the reader is closed, every flip is refused by
        // returning false.
        if(reader.readPosition != null && !reader.isClosed)
        {
            switch(page)
            {
            default:
                break;

            case PRE_PAGE:
                // Example: on the first page isAtStart() is true, so a backward flip shows the
                // start hint, leaves currentFlipPage at CUR_PAGE and returns false to refuse the
                // flip.
                if(reader.pageController != null && !reader.pageController.isAtStart())
                {
                    LocalBookReader.prepareFlip(reader);
                    reader.currentFlipPage = FlipPage.PRE_PAGE;
                    LocalBookReader.turnPageBackward(reader);
                } else
                {
                    LocalBookReader.showToast(reader, reader.getString(com.bysf.client.R.string.bookreader_reach_head));
                    reader.currentFlipPage = FlipPage.CUR_PAGE;
                    return false;
                }
                break;

            case CUR_PAGE:
                reader.currentFlipPage = FlipPage.CUR_PAGE;
                break;

            case NEXT_PAGE:
                if(reader.pageController != null && !reader.pageController.isAtEnd())
                {
                    LocalBookReader.prepareFlip(reader);
                    reader.currentFlipPage = FlipPage.NEXT_PAGE;
                    reader.turnPageForward();
                } else
                {
                    // the end of a preset book leads on instead of showing a hint
                    if(reader.isPresetBook)
                        LocalBookReader.onPresetBookEnd(reader);
                    else
                        LocalBookReader.showToast(reader, reader.getString(com.bysf.client.R.string.bookreader_reach_end));
                    reader.currentFlipPage = FlipPage.CUR_PAGE;
                    return false;
                }
                break;
            }
            // Every accepted case reaches here, including CUR_PAGE and any other value, and the
            // flip is accepted with true.
            LocalBookReader.updateFlipPage(reader, reader.currentFlipPage);
            return true;
        }
        return false;
    }

    @Override
    public final void onFlipStateChanged(FlipPage page, int state)
    {
        // Only states 1 and 2 are acted on; any other state, a missing position or a closed reader
        // leaves everything unchanged.
        if(reader.readPosition != null && !reader.isClosed && (state == 2 || state == 1))
        {
            switch(page)
            {
            default:
                break;

            case CUR_PAGE:
                reader.currentFlipPage = FlipPage.CUR_PAGE;
                break;

            case NEXT_PAGE:
                reader.currentFlipPage = FlipPage.NEXT_PAGE;
                break;

            case PRE_PAGE:
                reader.currentFlipPage = FlipPage.PRE_PAGE;
                break;
            }
            // The flip option is applied with the negation of the setting's value.
            LocalBookReader.applyFlipOption(reader, !ReaderSettings.isFlipOptionEnabled());
            if(reader.pageController != null)
            {
                // The flip state reset, the manager's prepare and the redraw all need the page
                // controller, and pagesRedrawn is set only when this redraw ran.
                reader.pageController.resetFlipState();
                if(PageFlipManager.getInstance() != null)
                    PageFlipManager.getInstance().prepare();
                reader.redrawPages();
                reader.pagesRedrawn = true;
            }
            LocalBookReader.updateFlipPage(reader, reader.currentFlipPage);
            return;
        } else
        {
            return;
        }
    }

    @Override
    public final void onFlipCancel(FlipPage page)
    {
        if(reader.isClosed || reader.currentFlipPage == FlipPage.CUR_PAGE)
            return;
        reader.currentFlipPage = FlipPage.CUR_PAGE;
        if(reader.pageFlipWidget != null)
        {
            PageFlipWidget.stopAnimation();
        }
        PageFlipManager.getInstance().resetFlip(page == FlipPage.NEXT_PAGE);
        if(reader.hasPendingUpdate)
            reader.applyPendingUpdate();
    }
}
