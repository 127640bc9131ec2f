/*
 * Drives a once-per-second countdown that waits for the login SMS result before asking for a
 * token. Each message on tokenHandler decrements model.nextStep; while the count is nonzero, the
 * handler either ends the wait early or posts itself again one second later. When the count
 * reaches zero, the SIM manager's SMS state picks the outcome: send the token request, record a
 * failed check, resend the SMS, or give up. Giving up clears smsTokenPending and then either sends
 * -2 to uiHandler during a relogin or falls back to visitor login.
 */
package com.obletec.bplusc.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.httpservice.network.SimCardManager;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.util.Logger;

final class TokenTimerHandler extends Handler
{
    TokenTimerHandler(LoginModel loginModel, Looper looper)
    {
        super(looper);
        model = loginModel;
    }

    @Override
    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        Logger.e("LoginModel", (new StringBuilder("getTokenTimer = ")).append(model.nextStep).toString());
        // For example, starting from 8 the handler runs eight times, and the eighth run takes the
        // zero branch.
        model.nextStep = model.nextStep - 1;
        // 计时未结束：短信已返回失败则结束等待，否则一秒后继续计时
        if(model.nextStep != 0) {
            // State 1 is what the log reports as a failed send, and it ends the wait without
            // letting the count run out.
            if(SimCardManager.getInstance().getSmsState() == 1)
            {
                Logger.e("LoginModel", "send sms  return result failed,but during 8s/4s");
                if(LoginActivity.isRelogin)
                {
                    LoginModel.smsTokenPending = false;
                    model.uiHandler.sendEmptyMessage(-2);
                } else
                {
                    LoginModel.smsTokenPending = false;
                    model.visitorLogin(true, model.uiHandler);
                }
            } else
            {
                model.tokenHandler.sendEmptyMessageDelayed(0, 1000L);
            }
            return;
        }
        // State 0 with a network asks for the token. Each attempt bumps tokenRetryCount, so the
        // statistics step reads S1, S2 and so on.
        if(SimCardManager.getInstance().getSmsState() == 0) {
            if(NetworkStateManager.getInstance().isNetworkAvailable())
            {
                model.tokenRetryCount = model.tokenRetryCount + 1;
                LoginStatistics.getInstance().getTokenRecord().setStep((new StringBuilder("S")).append(Integer.toString(model.tokenRetryCount)).toString());
                LoginStatistics.getInstance().getTokenRecord().recordTime();
                LoginStatistics.getInstance().getTokenRecord().setRandom(model.simManager.getRandom());
                LoginStatistics.getInstance().getTokenRecord().setImsi(model.simManager.getImsi());
                LoginModel.reportSmsToken(model);
                Bundle bundle = new Bundle();
                bundle.putString("random", model.simManager.getRandom());
                bundle.putString("simsi", model.simManager.getImsi());
                if(model.tokenPresenter != null)
                    model.tokenPresenter.sendRequest(bundle);
                // Removing queued ticks stops the countdown once the request has gone out.
                model.tokenHandler.removeMessages(0);
            } else
            if(LoginModel.smsTokenPending)
            {
                // Without a network, the check ends only if a token is still pending. The failure
                // is committed to statistics with step S0 and error code -1.
                LoginModel.smsTokenPending = false;
                LoginStatistics.getInstance().getTokenRecord().setStep("S0");
                LoginStatistics.getInstance().getTokenRecord().recordTime();
                LoginStatistics.getInstance().getTokenRecord().setRandom(model.simManager.getRandom());
                LoginStatistics.getInstance().getTokenRecord().setImsi(model.simManager.getImsi());
                LoginStatistics.getInstance().getTokenRecord().setSendFlag("1");
                LoginStatistics.getInstance().getTokenRecord().setReceiveFlag("1");
                LoginStatistics.getInstance().getResultRecord().setCode("0");
                LoginStatistics.getInstance().getResultRecord().setType("1");
                LoginStatistics.getInstance().getResultRecord().setErrorCode("-1");
                LoginStatistics.getInstance().getResultRecord().commit();
                LoginModel.finishSmsTokenCheck(model);
            }
        } else if(SimCardManager.getInstance().getSmsState() == -1) {
            // The length taken from the current time is also used to slice the start time, so both
            // strings are expected to have the same length.
            int i = LoginStatistics.currentTime().length();
            // Only the last two characters of each time string are compared. For example, "…45"
            // minus "…32" gives 13 and the SMS is resent. A countdown that ends in the next minute
            // adds 60: "…05" minus "…58" gives 7.
            i = Integer.parseInt(LoginStatistics.currentTime().substring(i - 2, i)) - Integer.parseInt(LoginStatistics.getInstance().getTimerRecord().getStartTime().substring(i - 2, i));
            if(i < 0)
                i += 60;
            Logger.e("LoginModel", (new StringBuilder("send sms from start timer to end timer:")).append(i).toString());
            // If fewer than 16 seconds have passed since the timer started, the SMS is resent;
            // otherwise the wait ends.
            if(i < 16 && i >= 0) {
                LoginModel.resendSms(model);
                Logger.e("LoginModel", "send sms no result return, <=16s");
            } else {
                Logger.e("LoginModel", "send sms no result return ,but >=16s");
                if(LoginActivity.isRelogin)
                {
                    LoginModel.smsTokenPending = false;
                    model.uiHandler.sendEmptyMessage(-2);
                } else
                {
                    LoginModel.smsTokenPending = false;
                    model.visitorLogin(true, model.uiHandler);
                }
            }
        } else {
            // Any other SMS state ends the wait at once.
            Logger.e("LoginModel", "send sms  return result failed");
            if(LoginActivity.isRelogin)
            {
                LoginModel.smsTokenPending = false;
                model.uiHandler.sendEmptyMessage(-2);
            } else
            {
                LoginModel.smsTokenPending = false;
                model.visitorLogin(true, model.uiHandler);
            }
        }
    }

    final LoginModel model;
}
