/*
 * Shows an order prompt for one book. onCreate reads the content id from the launching intent,
 * builds the order URL from it and wires a single button that opens WapQbActivity on that URL for
 * a result. A static instance reference is set in onCreate and cleared in onDestroy, and the
 * public handler checks it before doing anything. Leaving by the title-bar back action or the
 * hardware back key sets RESULT_FIRST_USER, while the menu key is swallowed.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;

public class OrderPromptActivity extends CMActivity
{
    private Button orderButton;

    private String contentId;
    
    /**
     * Assigned in onCreate and cleared in onDestroy; the handler ignores messages while this is
     * null.
     */
    private static OrderPromptActivity instance;
    
    String orderUrl;

    // 按钮监听事件
    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only the order button uses this listener; any other view id reaches default and does
            // nothing.
            switch (v.getId())
            {
                case R.id.order_prompt_btn:
                {
                    Intent intent = new Intent(OrderPromptActivity.this, WapQbActivity.class);

                    intent.putExtra(WapQbActivity.TITLE_TAG, getString(R.string.order_prompt_btn));
                    intent.putExtra(WapQbActivity.URL_TAG, orderUrl);
                    
                    // Starting with WapQbActivity.REQUEST_CODE means the platform delivers the
                    // reply to this activity tagged with that code.
                    startActivityForResult(intent, WapQbActivity.REQUEST_CODE);
                    
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.order_prompt_layout);

        instance = this;
        
        contentId = getIntent().getStringExtra("CONTENT_ID_TAG");
        
        // The id is appended to a fixed order URL prefix; if the extra is missing, string
        // concatenation appends the text null.
        orderUrl = "http://wap.reader.example/r/viewbook.a?type=1&bid=" + contentId;

        setTitleBarText(getString(R.string.order_prompt_title));

        // 订购按钮
        orderButton = (Button) findViewById(R.id.order_prompt_btn);

        orderButton.setOnClickListener(buttonClickListener);
    }

    @Override
    protected void onDestroy()
    {
        orderButton = null;

        buttonClickListener = null;
        // Cleared only while it still points to this activity, so a newer instance created before
        // this one is destroyed keeps its reference.
        if (instance == this)
        {
            instance = null;
        }

        super.onDestroy();
    }
    
    /** 处理订购句柄 */
    public Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Drops messages once no activity is live, for example after onDestroy cleared
            // instance.
            if (OrderPromptActivity.instance == null)
            {
                return;
            }
            
            
        }

    };

    /**
     * 返回时设置结果码
     */
    @Override
    public void onBackClickListener()
    {
        // Set before the superclass handles back, so the caller sees RESULT_FIRST_USER instead of
        // the default canceled result.
        setResult(Activity.RESULT_FIRST_USER);
        super.onBackClickListener();
    }

    /**
     * 物理返回键设置结果码，菜单键不处理。
     * @param keyCode  按下的键
     * @param event    事件
     * @return true-本方法处理完成，false-系统处理消息
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back still falls through to super, so normal back handling runs after the result is set;
        // returning true for menu consumes the key so no menu opens.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(Activity.RESULT_FIRST_USER);
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
