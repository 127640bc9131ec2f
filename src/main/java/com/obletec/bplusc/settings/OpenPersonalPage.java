/*
 * Login callback task that, on execute, opens the personal centre page in CommonWebPage. It starts
 * the page from the activity of the PersonalEntry's owner, passing a fixed page address and two
 * true boolean extras.
 */
package com.obletec.bplusc.settings;

import android.content.Intent;

import com.obletec.bplusc.login.LoginCallbackTask;
import com.obletec.bplusc.web.CommonWebPage;

/**
 * 打开个人中心页
 *
 */
final class OpenPersonalPage extends LoginCallbackTask {
	/**
	 * 所属个人入口
	 */
    final PersonalEntry host;
    
    OpenPersonalPage(final PersonalEntry host) {
    	this.host = host;
    }
    
    @Override
    public void execute() {
        final Intent intent = new Intent(host.owner.activity, CommonWebPage.class);        
        intent.putExtra("URL", "http://wap.reader.example/hybc/p/gr_android.jsp?vt=3");
        intent.putExtra("isGoBackToPV", true);
        intent.putExtra("isFromPersonal", true);
        host.owner.activity.startActivity(intent);
    }
}
