package org.renbenex.hapi.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MHNetworkUtilTest {

	@Test
	public void requestsOnlyOnAConnectedNetworkThatIsNotRoaming() {
		Context c = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		assertTrue(MHNetworkUtil.canMakeRequests(c));

		mobile.setRoaming(true);
		assertTrue(MHNetworkUtil.hasNetwork(c));
		assertFalse(MHNetworkUtil.canMakeRequests(c));

		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(MHNetworkUtil.canMakeRequests(c));
	}
}
