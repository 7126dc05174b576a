package com.galmetra.paas.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.home.model.domain.MobileApp;
import com.galmetra.android.defaults.home.model.service.HomeService;
import com.galmetra.android.defaults.uc.model.service.UserService;
import com.galmetra.paas.sdk.domain.SdkException;
import com.galmetra.paas.sdk.util.SdkContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

	@Before
	public void setUp() {
		ServerTestSupport.startServer();
		SdkContext.openServerUrl = "http://127.0.0.1:8686/";
	}

	/** 服务器拒绝：错误码与 "cause:...;" 详情原样到达客户端（LoginCtrl、TamLaunchSignActivity 读取它们） */
	@Test
	public void serverRefusalArrivesAsSdkExceptionWithCauses() {
		try {
			ServiceManager.getService(UserService.class).loginV2("vkgroup", "student1", "wrong", "CloudStudy", null);
			fail("wrong password must be refused");
		} catch (SdkException e) {
			assertEquals("sdk.open.server.error", e.getErrorCode());
			assertEquals("500", e.getServerDetailCauses().get("status_code"));
			assertEquals("cause:用户名或密码错误;", e.getServerDetailCauses().get("message"));
			assertEquals("cause:用户名或密码错误;", e.getSimpleMessage());
		}
	}

	/** 连不上或不回答（超过 connectionTimeout）的服务器：sdk.http.request.failed */
	@Test
	public void unreachableOrSilentServerGivesRequestFailed() throws Exception {
		SdkContext.openServerUrl = "http://127.0.0.1:1/";
		assertRequestFailed();
		ServerSocket silent = new ServerSocket(0);
		int timeout = SdkContext.connectionTimeout;
		try {
			SdkContext.openServerUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			SdkContext.connectionTimeout = 500;
			long start = System.currentTimeMillis();
			assertRequestFailed();
			assertTrue(System.currentTimeMillis() - start < 5000);
		} finally {
			SdkContext.connectionTimeout = timeout;
			silent.close();
		}
	}

	private static void assertRequestFailed() {
		try {
			ServiceManager.getService(UserService.class).getServerTime();
			fail("no answer must fail");
		} catch (SdkException e) {
			assertEquals("sdk.http.request.failed", e.getErrorCode());
		}
	}

	/** 会话随请求头 session_ 传给服务器；泛型的参数与返回值（List/Map）按方法声明的类型往返 */
	@Test
	public void sessionAndGenericTypesTravelTyped() {
		HomeService home = ServiceManager.getService(HomeService.class);
		try {
			home.loadMobileApps();
			fail("no session must be refused");
		} catch (SdkException e) {
			assertEquals("sdk.open.server.error", e.getErrorCode());
		}
		ServerTestSupport.loginAs("student2");
		List<MobileApp> apps = home.loadMobileApps();
		assertEquals(3, apps.size());
		assertEquals("up_my_course", apps.get(0).getAppCode());
		Map<String, Long> reminders = home.loadReminderByAppCode(Arrays.asList("app_setting"));
		Long count = reminders.get("app_setting");
		assertEquals(Long.valueOf(0), count);
	}
}
