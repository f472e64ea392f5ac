/*
 * A ViewPager that moves forward one page on a timer. startPlay posts a delayed handler message,
 * and each delivery advances the current item and posts the next. Touching the pager removes the
 * pending message. Lifting or cancelling the touch posts it again only while playing, and
 * closePlay ends the cycle.
 */
package com.elteto.llgx.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义的ViewPager，可以实现自动转换。start时，传入时间间隔，即可自动转换下一页
 *
 */
public class CustomViewPager extends ViewPager {
    private        boolean              isPlay       = false;
    private static final int            WHAT         = 0;
    /**
     * Delay in milliseconds between page advances, set only by startPlay.
     */
    private        long                 millis;

    @SuppressLint("HandlerLeak")
    private     Handler                 handler      = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == WHAT) {
                int index = getCurrentItem();
                setCurrentItem(index + 1);
                // Posting again makes the advance periodic: with millis 3000, the page moves every
                // three seconds until the message is removed.
                sendEmptyMessageDelayed(WHAT,millis);
            }
        }

    };

    public CustomViewPager(Context context) {
        this(context, null);
    }
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pending advance is removed whether or not play is on, so a drag never
                // overlaps an automatic page change.
                removeHandlerMessage(WHAT);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(isPlay) {
                    // Removing before posting keeps at most one pending message, so the full delay
                    // restarts from the release.
                    removeHandlerMessage(WHAT);
                    handler.sendEmptyMessageDelayed(WHAT, millis);
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void startPlay(long millis) {
        // While already playing, another call is ignored, so a new interval needs closePlay first.
        if(!isPlay) {
            this.isPlay = true;
            this.millis = millis;
            handler.sendEmptyMessageDelayed(WHAT, millis);
        }
    }

    public void closePlay() {
        isPlay = false;
        removeHandlerMessage(WHAT);
    }

    private void removeHandlerMessage(int what) {
        if(handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
    }
}
