/*
 * Demonstrates the secured preferences with two edit fields, two labels and two buttons, all bound
 * to the ".JUNE_PREFS" file. The set button stores the typed pair through SecuredSharedPreferences
 * and then shows the raw stored entries, so the hashed keys and rotated values become visible. The
 * decode button reads the typed key back through the same class and shows the result beside the
 * stored keys.
 */
package com.solrirel.common.securedsharedpreferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

public class MainActivity extends Activity
{

	private EditText key = null;
	private EditText value = null;
	private TextView keyLabel = null;
	private TextView valueLabel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		key = (EditText) findViewById(R.id.edit_key);
		value = (EditText) findViewById(R.id.edit_value);
		
		keyLabel = (TextView) findViewById(R.id.key);
		valueLabel = (TextView) findViewById(R.id.value);
		
		// Called once here with the same file name that both listeners use.
		SecuredSharedPreferences.init(MainActivity.this, ".JUNE_PREFS");

		
		findViewById(R.id.set_values).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Both fields must be non-empty before trimming; a value made only of spaces
				// passes this test and is stored as an empty string.
				if (key.getText().length() > 0 && value.getText().length() > 0)
				{
					SecuredSharedPreferences sh = new SecuredSharedPreferences(".JUNE_PREFS");
					sh.putString(MainActivity.this, key.getText().toString().trim(), value.getText().toString().trim());
					checkValues();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle("You are Missing key or value");
					builder.create().show();
				}
			}
			// Reads the file directly, without decoding, and builds one line per entry; keys and
			// values come from the same iteration, so their lines align.
			private void checkValues()
			{
				SharedPreferences pref = getSharedPreferences(".JUNE_PREFS", MODE_PRIVATE);
				
				Map<String, String> allEntries = (Map<String, String>) pref.getAll();
				
				 String keys = "";
				 String values = "";
				
				for (String key : allEntries.keySet())
				{
					keys = keys + key + "\n";
					values = values + allEntries.get(key) + "\n";
				}
				SecuredSharedPreferences.debugLog("KEYS::", keys);
				SecuredSharedPreferences.debugLog("VALUES::", values);
		
				keyLabel.setText(keys);
				
				valueLabel.setText(values);

			}
		});
		
		
		
		
		findViewById(R.id.decode_values).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v){
				
			
				SharedPreferences pref = getSharedPreferences(".JUNE_PREFS", MODE_PRIVATE);
				
				Map<String, String> allEntries = (Map<String, String>) pref.getAll();
				
				 String keys = "";
				 String values = "";
				
				// For each stored entry, including the digest entry, the key typed in the field is
				// looked up again, so the same decoded text repeats once per entry.
				for (String key : allEntries.keySet())
				{
				
						keys = keys + key + "\n";
						try
						{
							// MainActivity.this.key reaches the EditText field because the loop
							// variable key shadows it.
							values = values + (new SecuredSharedPreferences(".JUNE_PREFS").getString(MainActivity.this, 
									MainActivity.this.key.getText().toString().trim())) + "\n";
						}
						catch (PreferenceHackedException e)
						{
							// A failed check shows a toast and leaves that line out of values,
							// while its key is still listed.
							Toast.makeText(MainActivity.this, "HACKED", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					
		
				}
				SecuredSharedPreferences.debugLog("KEYS::", keys);
				SecuredSharedPreferences.debugLog("VALUES::", values);
		
				keyLabel.setText(keys);
				
				valueLabel.setText(values);
				
				
				
			
				
				
			}

			
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
