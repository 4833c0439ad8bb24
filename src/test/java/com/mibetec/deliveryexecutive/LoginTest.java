/*
 * Robolectric tests for the login screen: field validation, no network, a wrong password and a
 * good login. logIn fills both fields and clicks the button. Validation failures appear as
 * EditText errors with no dialog. A good login stores the Login and Userid preferences and starts
 * the order list.
 */
package com.mibetec.deliveryexecutive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mibetec.deliveryexecutive.models.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private DeliversExecutiveLogin login;

	@Before
	public void setUp() throws Exception {
		// The returned server is not kept; these tests read results from toasts, preferences and
		// started activities.
		StandIn.start();
		login = Robolectric.buildActivity(DeliversExecutiveLogin.class).setup().get();
	}

	private void logIn(String email, String password) {
		((EditText) login.findViewById(R.id.emailloginText)).setText(email);
		((EditText) login.findViewById(R.id.passwordloginText)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void emptyEmailAndShortPasswordAreRefusedWithoutRequest() {
		// An empty email is reported on the field itself, without a request.
		logIn("", "secret");
		assertEquals("Please enter email", ((EditText) login.findViewById(R.id.emailloginText)).getError().toString());
		// Two characters fall below the 3 to 16 range, so the password field gets the error.
		logIn("ravi@dealer-one.example", "ra");
		assertEquals("Password should be between 3 - 16 characters",
				((EditText) login.findViewById(R.id.passwordloginText)).getError().toString());
		// No dialog at all shows that neither attempt reached the request stage.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void noNetworkIsTold() throws Exception {
		StandIn.setNetwork(false);
		logIn("ravi@dealer-one.example", "ravi123");
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Please check your Internet Connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goodCredentialsOpenTheOrderList() throws Exception {
		logIn("ravi@dealer-one.example", "ravi123");
		// Login is stored once the request succeeds, so waiting on it places the checks after the
		// background reply.
		StandIn.waitFor(() -> Utilities.loadPref(login, "Login", null) != null);
		Intent next = StandIn.next(login, ScheduleOrdersActivity.class.getName());
		assertEquals("ravi@dealer-one.example", Utilities.loadPref(login, "Userid", null));
		ScheduleOrdersActivity list = Robolectric.buildActivity(ScheduleOrdersActivity.class, next).setup().get();
		// Three rows means the header plus this executive's two orders.
		StandIn.waitFor(() -> ((TableLayout) list.findViewById(R.id.schedule_orderList_Tbllyt)).getChildCount() == 3);
		assertEquals("Ravi Kumar", ((TextView) list.findViewById(R.id.excutiveName_txtvew)).getText().toString());
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		logIn("ravi@dealer-one.example", "wrong1");
		StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("login failed", ShadowToast.getTextOfLatestToast());
		// A failed login starts no activity.
		assertNull(StandIn.next(login, ScheduleOrdersActivity.class.getName()));
	}
}
