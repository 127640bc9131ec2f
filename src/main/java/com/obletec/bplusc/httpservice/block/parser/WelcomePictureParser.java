/*
 * Reads the welcome-picture reply from a parsed XML tree and starts one image download for each
 * picture. Static helpers pull single values by dotted path under Response.WelcomeRsp, so the poll
 * settings can be read without an instance. parse builds a WelcomePicture from each Picture node,
 * then sends a DownloadTask for each image URL using the handler given at construction.
 */
package com.obletec.bplusc.httpservice.block.parser;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.presenter.DownloadTask;
import com.obletec.bplusc.presenter.result.ResultData;
import com.obletec.bplusc.presenter.xml.XmlNode;
import com.obletec.bplusc.view.WelcomePicture;

import java.util.ArrayList;

/**
 * 解析欢迎页图片应答(Response.WelcomeRsp)，并下载每张图片；每张图片下载完成时
 * handler收到 what=1，data带"image_uri"和"image_path"
 */
public class WelcomePictureParser {

	/**
	 * Root path of the reply; every lookup is this path, a dot and the element name.
	 */
	private static final String RSP = "Response.WelcomeRsp";

	private final Handler handler;

	public WelcomePictureParser(Handler handler) {
		this.handler = handler;
	}

	public static String getPollingType(ResultData result) {
		return value(result, "PollingType");
	}

	public static String getPollingTime(ResultData result) {
		return value(result, "PollingTime");
	}

	private static String value(ResultData result, String name) {
		ArrayList<XmlNode> nodes = result.node.getNodes(RSP + "." + name);
		// The first matching node wins, and a missing element gives an empty string; for example,
		// a reply with no PollingTime makes getPollingTime return "".
		return nodes.isEmpty() ? "" : nodes.get(0).getValue();
	}

	private static String childValue(XmlNode node, String name) {
		ArrayList<XmlNode> children = node.getChildren(name);
		// Unlike value, a missing child gives null, so any picture field may be null.
		return children.isEmpty() ? null : children.get(0).getValue();
	}

	/**
	 * 图片列表（WelcomePicture），imagePath在图片下载完成后才设置
	 */
	public ArrayList<WelcomePicture> parse(ResultData result) {
		ArrayList<WelcomePicture> pictures = new ArrayList<WelcomePicture>();
		// One WelcomePicture per Picture element, in reply order; only five child elements are
		// read from each.
		for (XmlNode node : result.node.getNodes(RSP + ".Picture")) {
			WelcomePicture picture = new WelcomePicture();
			picture.showType = childValue(node, "ShowType");
			picture.detailUrl = childValue(node, "DetailUrl");
			picture.imageUrl = childValue(node, "ImageUrl");
			picture.shareText = childValue(node, "ShareText");
			picture.onlineUrl = childValue(node, "OnlineUrl");
			pictures.add(picture);
		}
		// 列表完整后再开始下载，保证下载结果到达时能找到对应的图片
		for (int i = 0; i < pictures.size(); i++) {
			Bundle bundle = new Bundle();
			bundle.putString("url", pictures.get(i).imageUrl);
			// Every request shares the one handler, so results for all the images arrive at the
			// same place and are told apart by the "image_uri" in their data.
			new DownloadTask(handler, DownloadAction.DOWNLOAD_IMAGE_HTTP).sendRequest(bundle);
		}
		return pictures;
	}
}
