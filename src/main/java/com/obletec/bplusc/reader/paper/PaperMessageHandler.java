/*
 * Handles the reply to a play-URL request. For message 106 with result code 0, it parses the
 * response into rate-typed entries, picks one URL and starts the local video player with it. The
 * pick uses the reader's selectedRateType when it is set, and otherwise a rate type chosen from
 * the current network type. Code 2004 shows a network error toast. Codes -1 or 7071 open a
 * NetworkCheckDialog whose login callback, ResendLoginListener, can send the request again.
 */
package com.obletec.bplusc.reader.paper;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.httpservice.config.HttpServiceConfig;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.layout.NetworkCheckDialog;
import com.obletec.bplusc.presenter.xml.PlayUrlResponse;
import com.obletec.bplusc.presenter.parser.PlayUrlEntry;
import com.obletec.bplusc.presenter.parser.PlayUrlParser;
import com.obletec.bplusc.reader.playmedia.PlayVideo;
import com.obletec.bplusc.util.Logger;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class PaperMessageHandler extends Handler {
	final MnPaperReader reader;

	PaperMessageHandler(MnPaperReader paperReader) {
		super();
		reader = paperReader;
	}

	@Override
	public final void handleMessage(Message oMessage) {
		super.handleMessage(oMessage);
        // Sent for every message before the switch, whatever its what value or result code.
        reader.progressHandler.sendEmptyMessage(0);
		// arg1 carries the result code and is compared as a string, so 0 becomes "0".
		String codeStr = String.valueOf(oMessage.arg1);
		switch (oMessage.what) {
		case 106:
            PlayUrlResponse response = (PlayUrlResponse) oMessage.obj;
			if (codeStr!=null&&codeStr.equals("0")) {
                List<PlayUrlEntry> result = PlayUrlParser.parse(response);
				String url = "";
				List<String> list = new ArrayList<String>();
				List<String> listUrl = new ArrayList<String>();
				// list and listUrl are filled in result order, so index i in list matches
				// result.get(i) in the loops below.
				if(result!=null && result.size()!=0){
					for(int i=0;i<result.size();i++){
						list.add(result.get(i).getRateType());
						listUrl.add(result.get(i).getUrl());
						Logger.e("PaperReader", "url = "+URLDecoder.decode(result.get(i).getUrl()));
					}
				}
				//根据指定类型或网络类型选取播放地址
                if (reader.selectedRateType != null) {
                    // When several entries share the chosen rate type the last match wins; with no
                    // match, url stays empty.
                    for (int i = 0; i < list.size(); i++) {
                        if (reader.selectedRateType.equals(list.get(i))) {
                            url = URLDecoder.decode(result.get(i).getUrl());
                        }
                    }
                } else {
                    // Network type picks the rate type: WIFI or 4G takes "3", 2G takes "1", and
                    // any other type takes "2".
                    if ("WIFI".equals(NetworkStateManager.getNetworkType())
                            || "4G".equals(NetworkStateManager.getNetworkType())) {
                        // WIFI 或 4G
                        for (int i = 0; i < list.size(); i++) {
                            if ("3".equals(list.get(i))) {
                                url = URLDecoder.decode(result.get(i).getUrl());
                            }
                        }
                    } else if ("2G".equals(NetworkStateManager.getNetworkType())) {
                        for (int i = 0; i < list.size(); i++) {
                            if ("1".equals(list.get(i))) {
                                url = URLDecoder.decode(result.get(i).getUrl());
                            }
                        }
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            if ("2".equals(list.get(i))) {
                                url = URLDecoder.decode(result.get(i).getUrl());
                            }
                        }
                    }
				}
				// URLs with this prefix are rewritten before playback to the media server's http
				// address (a setting). All other URLs, including an empty one, pass through unchanged.
				url = url.replace("rtsp://media.example/", HttpServiceConfig.getMediaUrl());
				// The player receives the URL under "URL" and the isLocal flag as "local".
				HashMap<String,Object> params = new HashMap<String,Object>();
				params.put("URL", url);
				params.put("isLocal", "local");
				PlayVideo.getInstance(MnPaperReader.currentReader).startLocalVideoPlayer(MnPaperReader.currentReader,params);
				// Runs after the player start call returns.
				reader.onLocalVideoStarted();
				
			}else if(codeStr!=null&&codeStr.equalsIgnoreCase("2004")){
				Toast.makeText(
                        reader.context, R.string.network_error_hint,
						Toast.LENGTH_SHORT).show();
			}else if(codeStr!=null&&(codeStr.equalsIgnoreCase("-1")||codeStr.equalsIgnoreCase("7071"))&&!NetworkCheckDialog.isDialogShowing(reader.context)){
				NetworkCheckDialog dialog = new NetworkCheckDialog(reader.context);
				dialog.showError(codeStr,new ResendLoginListener(this));
			}
			break;
		}
	}
}
