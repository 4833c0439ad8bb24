package com.mibetec.deliveryexecutive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void emptyEmailIsRefusedWithoutRequest() {
		DeliversExecutiveLogin login = Robolectric.buildActivity(DeliversExecutiveLogin.class).setup().get();
		((EditText) login.findViewById(R.id.passwordloginText)).setText("secret");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("Please enter email", ((EditText) login.findViewById(R.id.emailloginText)).getError().toString());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
