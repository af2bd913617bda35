/*
 * An empty Activity subclass with no behavior of its own.
 */
package com.prinotix.tools.app2sd.activity;

import android.app.Activity;

public class QueryIntentActivity extends Activity {
}
