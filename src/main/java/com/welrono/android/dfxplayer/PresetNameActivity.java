package com.welrono.android.dfxplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welrono.android.dfxplayer.full.R;

/**
 * Asks for a preset name and returns it as the extra "preset_name". OK does nothing while the
 * field is empty.
 */
public class PresetNameActivity extends Activity implements View.OnClickListener
{
    private EditText nameField;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preset_name);
        nameField = (EditText) findViewById(R.id.preset_name);
        findViewById(R.id.preset_name_ok).setOnClickListener(this);
    }

    public void onClick(View v)
    {
        // Trimmed, so a name of only spaces counts as empty and keeps the screen open.
        String name = nameField.getText().toString().trim();
        if (name.isEmpty())
        {
            return;
        }
        // Callers start this screen with request code 1 and read the name from this extra.
        setResult(RESULT_OK, new Intent().putExtra("preset_name", name));
        finish();
    }
}
