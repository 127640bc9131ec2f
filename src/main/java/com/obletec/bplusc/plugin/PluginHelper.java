package com.obletec.bplusc.plugin;

/**
 * 插件是否可用
 * Whether a plugin is there.
 */
public final class PluginHelper {

	/** PDF 阅读插件的编号 */
	static final String PDF_PLUGIN_ID = "0203";

	public static boolean isPdfPluginAvailable() {
		return PluginChecker.isPluginInstalled(PDF_PLUGIN_ID);
	}
}
