/*
 * Turns a reading-record response carried in a message into a download entry. handleMessage pulls
 * the PlayUrlResponse stored under "doc", copies the fields of the first Response.RecordRsp node
 * into a map, and has DownloadContentController build a DownloadData from it. That entry is
 * flagged fromReadRecord and saved through LoginModel.saveDownloadRecord only when its content is
 * in neither the bookmark database nor the download table.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.util.AppContext;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.presenter.xml.PlayUrlResponse;
import com.obletec.bplusc.presenter.xml.XmlNode;

import java.util.ArrayList;
import java.util.HashMap;

final class RecordResponseHandler implements Handler.Callback
{
    RecordResponseHandler(LoginModel loginModel)
    {
        model = loginModel;
    }
    
    @Override
    public final boolean handleMessage(Message message)
    {
        DownloadData downloadData = null;
        // A message without a "doc" entry leaves downloadData null, so nothing is saved.
        PlayUrlResponse playUrlResponse = (PlayUrlResponse)message.getData().getSerializable("doc");
        DownloadData emptyData = new DownloadData();
        if(playUrlResponse != null) 
        {
            // Only the first record is used, and any others in the response are ignored.
            ArrayList<XmlNode> records = playUrlResponse.getNodes("Response.RecordRsp");
            if(records != null && records.size() > 0)
            {
                XmlNode record = records.get(0);
                HashMap map = new HashMap();
                ArrayList<XmlNode> values = record.getChildren("contentID");
                // Each field takes the value of the first child with that name, or null when the
                // child is absent. The same pattern repeats for every key below.
                map.put("contentID", values != null && values.size() > 0 ? values.get(0).getValue() : null);
                values = record.getChildren("contentName");
                map.put("contentName", values != null && values.size() > 0 ? values.get(0).getValue() : null);
                values = record.getChildren("authorName");
                map.put("authorName", values != null && values.size() > 0 ? values.get(0).getValue() : null);
                values = record.getChildren("smallLogo");
                map.put("smallLogo", values != null && values.size() > 0 ? values.get(0).getValue() : null);
                values = record.getChildren("bigLogo");
                map.put("bigLogo", values != null && values.size() > 0 ? values.get(0).getValue() : null);
                values = record.getChildren("chargeMode");
                map.put("chargeMode", values != null && values.size() > 0 ? values.get(0).getValue() : null);
                values = record.getChildren("isSerial");
                map.put("isSerial", values != null && values.size() > 0 ? values.get(0).getValue() : null);
                values = record.getChildren("fasciculeStatus");
                String fasciculeStatus = values != null && values.size() > 0 ? values.get(0).getValue() : null;
                map.put("fasciculeStatus", fasciculeStatus);
                values = record.getChildren("isFinish");
                map.put("isFinish", values != null && values.size() > 0 ? values.get(0).getValue() : null);
                values = record.getChildren("recordType");
                map.put("recordType", values != null && values.size() > 0 ? values.get(0).getValue() : null);
                values = record.getChildren("firstChapterId");
                map.put("firstChapterId", values != null && values.size() > 0 ? values.get(0).getValue() : null);
                // contentType is fixed at "1" for every record entry.
                map.put("contentType", "1");
                // A fasciculeStatus of "1" selects creation mode 2, while any other value or a
                // missing one selects mode 1. init runs before either call.
                if(fasciculeStatus != null && "1".equals(fasciculeStatus))
                {
                    DownloadContentController.init(AppContext.getContext());
                    downloadData = DownloadContentController.createDownloadData(map, 2);
                } else
                {
                    DownloadContentController.init(AppContext.getContext());
                    downloadData = DownloadContentController.createDownloadData(map, 1);
                }
            } else
            {
                // An empty record list falls back to a fresh DownloadData, which passes the next
                // check only if its contentId is set.
                downloadData = emptyData;
            }
        }
        if(downloadData != null && downloadData.contentId != null) 
        {
            // Before the duplicate check, the entry is reset to unfinished with status 0 and
            // marked fromReadRecord.
            downloadData.fromReadRecord = true;
            downloadData.downloadFinished = false;
            downloadData.status = 0;
            boolean inBookmarks = BookmarkDatabase.getInstance().contains(downloadData.contentId);
            boolean inDownloads = DownloadDao.getInstance().exists(downloadData.contentId);
            // Checking both stores keeps content that is already bookmarked or downloaded from
            // being added a second time.
            if(!inBookmarks && !inDownloads)
                LoginModel.saveDownloadRecord(model, downloadData);
        }
        // Returning false leaves the message unhandled by this callback, so the Handler's own
        // handleMessage still runs.
        return false;
    }
    
    final LoginModel model;
}
