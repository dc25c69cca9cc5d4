package com.ralrodor.sixyardline;

import android.app.Activity;
import android.os.Bundle;

public class Hellowkmg extends Activity
{
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // No content view is set, so the activity shows an empty window.
        super.onCreate(savedInstanceState);
    }
}
