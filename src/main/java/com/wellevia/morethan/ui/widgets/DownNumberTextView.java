/*
 * Counts down once per second in its own text and hides itself when the count runs out.
 * setText(int, String) only stores the start count and suffix, and making the view VISIBLE posts
 * the first tick. Each tick decrements, shows the count with the suffix, and posts itself again a
 * second later. Any other visibility clears pending ticks and the text. Reaching zero sets
 * INVISIBLE, which stops the loop, then notifies the EndListener if one is set.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 倒计时textview
 */
public class DownNumberTextView extends TextView {

    private int remainingCount;
    private String suffixText;
    private EndListener endListener;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The count drops before it is shown, so a start of 3 displays 2, then 1, then
                    // hides.
                    if (--remainingCount <= 0){
                        setVisibility(View.INVISIBLE);
                        if (null != endListener) {
                            endListener.onEnd();
                        }
                    } else {
                        setText(remainingCount+suffixText);
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };

    public DownNumberTextView(Context context) {
        this(context,null);
    }

    public DownNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEndListener(EndListener listener){
        endListener = listener;
    }

    public void setText(int num, String text){
        remainingCount = num;
        suffixText = text;
    }

    @Override
    public void setVisibility(int visible) {
        super.setVisibility(visible);
        if (visible == View.VISIBLE){
            handler.sendEmptyMessage(1);
        }
        else {
            handler.removeCallbacksAndMessages(null);
            setText("");
        }
    }

    public interface EndListener{
        void onEnd();
    }

}
