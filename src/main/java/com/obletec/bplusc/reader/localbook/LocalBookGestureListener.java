/*
 * Turns taps on the local book reader into overlay, voice-panel and menu actions; of the gesture
 * callbacks only onSingleTapUp acts, and onDown returns true. A tap closes an open overlay when it
 * lands inside the overlay's hit area. Otherwise, the tap counts only when no page flip is
 * running, the menu is enabled, no popup shows and the tap falls inside menuArea.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.obletec.bplusc.util.Logger;

final class LocalBookGestureListener implements GestureDetector.OnGestureListener
{
    final LocalBookReader reader;
    
    LocalBookGestureListener(LocalBookReader localBookReader)
    {
        super();
        reader = localBookReader;
    }

    @Override
    public final boolean onDown(MotionEvent event)
    {
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent event)
    {
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent event)
    {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event)
    {
        boolean handled = false;
        Logger.info("LocalBookReader", "onSingleTapUp()");
        // While an overlay is shown, the menu branch is never tried, and the result stays false
        // even when the overlay closes.
        if(reader.overlayView != null && reader.overlayView.isShown())
        {
            if(reader.overlayView.hitTest((int)event.getX(), (int)event.getY()))
                reader.overlayView.close();
        } else
        if(reader.pageFlipWidget.isIdle() && reader.menuController.isEnabled() && !reader.popupController.isShowing() && reader.menuArea != null && reader.menuArea.contains((int)event.getX(), (int)event.getY()))
        {
            if(reader.isVoiceMode && !reader.isVoicePaused && !reader.isVoiceBlocked && reader.voicePanel != null)
            {
                if(!reader.voicePanel.isShown())
                {
                    reader.voicePanel.showNow();
                    reader.onVoicePanelShown();
                }
            } else
            {
                // With the voice panel visible, the tap is left unhandled and the menu is not
                // toggled.
                if(reader.voicePanel != null && reader.voicePanel.isShown())
                    return handled;
                reader.menuController.toggleMenu();
            }
            handled = true;
        }
        return handled;
    }
}
