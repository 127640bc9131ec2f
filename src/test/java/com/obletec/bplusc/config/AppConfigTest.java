/*
 * Checks AppConfig's static settings under Robolectric. It covers setter and getter pairs with
 * different names that share one stored value, values that survive a second init from the same
 * context, and the login flag, which comes from a recorded login and the anonymous flag. setUp
 * calls AppConfig.init with the application context before every test.
 */
package com.obletec.bplusc.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		AppConfig.init(context);
	}

	@Test
	public void valuesWrittenUnderOneNameAreReadUnderTheOther() {
		// 设置页写存储 mode，存储工具读 location
		AppConfig.setStorageMode("sdcard");
		assertEquals("sdcard", AppConfig.getStorageLocation());
		// 启动时记下的窗口亮度就是阅读亮度
		AppConfig.setActivityBrightness(120);
		assertEquals(120, AppConfig.getBrightness());
		// 保存的栏目列表就是读取的栏目键
		AppConfig.setPaperCatalogList("[{\"catalogId\":\"default\"}]");
		assertEquals("[{\"catalogId\":\"default\"}]", AppConfig.getCatalogKey());
		// 客户端版本：登录写入，启动时读出比较
		AppConfig.setClientVersion("2.1");
		assertEquals("2.1", AppConfig.getVersionName());
	}

	@Test
	public void valuesSetBeforeInitSurviveTheReload() {
		AppConfig.setStorageLocation("phone");
		AppConfig.setNightMode(true);
		AppConfig.commit();
		// Night mode and "phone" were committed, but the later uncommitted "sdcard" must still
		// read back after init, and night mode must read as night and not as day.
		AppConfig.setStorageLocation("sdcard");
		AppConfig.init(context);
		assertEquals("sdcard", AppConfig.getStorageLocation());
		assertEquals(true, AppConfig.isNightMode());
		assertEquals(false, AppConfig.isDayMode());
	}

	@Test
	public void loggedInAfterARecordedLoginUnlessAnonymous() {
		assertEquals(false, AppConfig.isLoggedIn());
		AppConfig.recordLogin();
		assertEquals(true, AppConfig.isLoggedIn());
		// Setting anonymous turns isLoggedIn false even though a login was recorded just before.
		AppConfig.setAnonymous(true);
		assertEquals(false, AppConfig.isLoggedIn());
	}
}
