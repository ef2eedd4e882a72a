package com.solrirel.common.securedsharedpreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SecuredSharedPreferencesTest
{
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void storesUnderHashedKeysEncodedAndReadsBack() throws Exception
	{
		SecuredSharedPreferences prefs = new SecuredSharedPreferences("P1");
		prefs.putString(mContext, "name", "Think");
		prefs.putInt(mContext, "level", 4);

		Map<String, ?> raw = mContext.getSharedPreferences("P1", 0).getAll();
		assertFalse(raw.containsKey("name"));
		assertTrue(raw.containsKey(SecuredSharedPreferences.getSecuredKey(mContext, "name")));
		assertFalse(raw.containsValue("Think"));
		assertEquals("Think", SecuredSharedPreferences.getString(mContext, "name"));
		assertEquals("4", SecuredSharedPreferences.getString(mContext, "level"));
		assertTrue(SecuredSharedPreferences.hasKeyExists(mContext, "level"));
	}

	@Test
	public void aKeyNeverStoredReadsAsNullAlsoOnFreshStorage() throws Exception
	{
		new SecuredSharedPreferences("P5");
		assertNull(SecuredSharedPreferences.getString(mContext, "name"));
		new SecuredSharedPreferences("P5").putString(mContext, "name", "Think");
		assertNull(SecuredSharedPreferences.getString(mContext, "other"));
		assertEquals("Think", SecuredSharedPreferences.getString(mContext, "name"));
	}

	@Test(expected = PreferenceHackedException.class)
	public void aValueChangedBehindItsBackIsDetected() throws Exception
	{
		SecuredSharedPreferences prefs = new SecuredSharedPreferences("P2");
		prefs.putInt(mContext, "hints", 3);
		mContext.getSharedPreferences("P2", 0).edit()
				.putString(SecuredSharedPreferences.getSecuredKey(mContext, "hints"), SecuredSharedPreferences.getCustomString("99")).commit();
		SecuredSharedPreferences.getString(mContext, "hints");
	}

	@Test
	public void checkAndUpgradeClearsOnlyTheVersionItNames() throws Exception
	{
		new SecuredSharedPreferences("P3").putString(mContext, "hints", "7");
		SecuredSharedPreferences.checkAndUpgrade(mContext, "Think1.40", "P3");
		assertEquals("7", SecuredSharedPreferences.getString(mContext, "hints"));

		SecuredSharedPreferences.checkAndUpgrade(mContext, "Think1.41", "P3");
		assertFalse(SecuredSharedPreferences.hasKeyExists(mContext, "hints"));
		assertEquals("Think1.41", SecuredSharedPreferences.getString(mContext, "VERSION_NO"));
	}

	@Test
	public void genericPreferencesKeepEachTypeAndResetOnTampering() throws Exception
	{
		final SharedPreferences raw = mContext.getSharedPreferences("P4", 0);
		GenericSecuredSharedPrefernce prefs = new GenericSecuredSharedPrefernce(mContext, "P4")
		{
			@Override
			public void reset()
			{
				raw.edit().clear().commit();
			}
		};
		assertEquals(5, prefs.getInt("missing", 5));
		assertEquals("none", prefs.getString("missing", "none"));
		prefs.setInt("i", 12);
		prefs.setLong("l", 1234567890123L);
		prefs.setBoolean("b", true);
		prefs.putString("s", "a b~c");
		assertEquals(12, prefs.getInt("i", 0));
		assertEquals(1234567890123L, prefs.getLong("l", 0));
		assertTrue(prefs.getBoolean("b", false));
		assertEquals("a b~c", prefs.getString("s", null));

		raw.edit().putString(GenericSecuredSharedPrefernce.getSecuredKey(mContext, "i"), "!!").commit();
		assertEquals(1, prefs.getInt("i", 1));
		assertFalse(raw.contains(GenericSecuredSharedPrefernce.getSecuredKey(mContext, "s")));
	}

	@Test
	public void sampleScreenStoresAndDecodesAndRefusesEmptyFields()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText key = (EditText) activity.findViewById(R.id.edit_key);
		EditText value = (EditText) activity.findViewById(R.id.edit_value);
		TextView keys = (TextView) activity.findViewById(R.id.key);
		TextView values = (TextView) activity.findViewById(R.id.value);

		key.setText("colour");
		activity.findViewById(R.id.set_values).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertTrue(activity.getSharedPreferences(".JUNE_PREFS", 0).getAll().isEmpty());

		value.setText("blue");
		activity.findViewById(R.id.set_values).performClick();
		assertEquals(2, activity.getSharedPreferences(".JUNE_PREFS", 0).getAll().size());
		assertEquals(2, keys.getText().toString().split("\n").length);
		assertFalse(values.getText().toString().contains("blue"));

		activity.findViewById(R.id.decode_values).performClick();
		assertTrue(values.getText().toString().startsWith("blue\n"));
	}
}
