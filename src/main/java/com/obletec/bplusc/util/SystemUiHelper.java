/*
 * Checks the system UI through isMiui by reading system properties with the getprop command, shows
 * a hint dialog, and opens the app's details settings screen. showMiuiDialog builds a
 * non-cancelable ReaderAlertDialog and gives it to AppSettingsClickListener. That listener records
 * in AppConfig that the dialog was shown, calls openAppSettings with the context's package name,
 * and dismisses the dialog.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.reader.ui.ColorResolver;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 检测当前Android系统及系统UI类型，目前只对MIUI有针对性处理。
 */
public final class SystemUiHelper {

    private static SystemUiHelper instance = null;

    private Context context = null;

    private SystemUiHelper() {

    }

    public static SystemUiHelper getInstance() {
	if (instance == null) {
	    instance = new SystemUiHelper();
	}
	return instance;
    }

    /**
     * 判断当前是否是MIUI（V6 或 Android 4.4 及以上）。
     * 
     * @return
     */
    public static boolean isMiui() {
	// Returns false when the version-name property is empty. With no SDK property, it is true only
	// for the name "V6" in any case. Otherwise any name passes once the SDK level is 19 or more,
	// so "V5" on SDK 19 gives true.
	String miuiV6System = getSystemProperty("ro.miui.ui.version.name");
	String androidVersion = getSystemProperty("ro.build.version.sdk");
	if (StringUtil.isEmpty(miuiV6System)) {
	    return false;
	} else {
	    if (StringUtil.isEmpty(androidVersion)) {
		return miuiV6System.equalsIgnoreCase("V6");
	    } else {
		return Integer.parseInt(androidVersion) >= 19;
	    }
	}
    }

    /**
     * Runs "getprop propName" as a child process and returns the first line it prints, or null on
     * IOException. The finally block closes the reader again and destroys the process.
     */
    private static String getSystemProperty(String propName) {
	String line;
	BufferedReader input = null;
	java.lang.Process p = null;
	try {
	    p = Runtime.getRuntime().exec("getprop " + propName);
	    input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
	    line = input.readLine();
	    input.close();
	} catch (IOException ex) {
	    return null;
	} finally {
	    if (input != null) {
		try {
		    input.close();
		} catch (IOException e) {
		}
	    }
	    // 结束子进程并关闭它的全部流
	    if (p != null) {
		p.destroy();
	    }
	}
	return line;
    }

    /**
     * 显示MIUI悬浮窗权限提示的弹出框。
     * 
     * @param context
     */
    public final void showMiuiDialog(Context context) {
	// 确保context存在，防止异常崩溃
	if (context == null) {
	    return;
	}

	LayoutInflater mInflater = LayoutInflater.from(context);
	View contentView = mInflater.inflate(R.layout.miui_dialog_layout, null);

	TextView tv = (TextView) contentView.findViewById(R.id.TitleText);
	tv.setText(R.string.miui_windowmanager_dialog_title);

	tv = (TextView) contentView.findViewById(R.id.DialogText);

	tv.setTextColor(ColorResolver.getColor(R.color.content_text_color));
	Resources res = context.getResources();

	tv.setText(res.getString(R.string.miui_windowmanager_hint_info));

	LinearLayout llbtn = (LinearLayout) contentView.findViewById(R.id.line_layout);
	llbtn.setVisibility(View.VISIBLE);

	ReaderAlertDialog mListenDialog = new ReaderAlertDialog(context, 2);
	mListenDialog.setContent(contentView);
	// The dialog is marked non-cancelable; the OK listener attached below closes it after opening
	// settings.
	mListenDialog.setCancelable(false);
	mListenDialog.show();

	View okBtn = contentView.findViewById(R.id.single_btn_ok);
	okBtn.setOnClickListener(new AppSettingsClickListener(this, context, mListenDialog));

    }

    /**
     * 显示应用程序的详情设置界面（用来打开悬浮窗权限设置开关）。
     * 
     * @param context
     * @param packageName
     */
    public static void openAppSettings(Context context, String packageName) {
	Intent intent = new Intent();
	int sdkVersion = android.os.Build.VERSION.SDK_INT;
	// From API 9, the details screen is opened by its action with a package: URI. Earlier versions
	// open InstalledAppDetails directly, passing the package under "pkg" on API 8 and under
	// "com.android.settings.ApplicationPkgName" below that.
	if (sdkVersion >= 9) {
	    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
	    intent.setData(Uri.fromParts("package", packageName, null));
	} else {
	    final String appPkgName = (sdkVersion == 8 ? "pkg"
		    : "com.android.settings.ApplicationPkgName");

	    intent.setAction(Intent.ACTION_VIEW);
	    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
	    intent.putExtra(appPkgName, packageName);
	}
	context.startActivity(intent);
    }

}
