package com.raldanex.pearbible.asv.lite;

import android.app.Activity;

/**
 * The about screen. BillingManager.showBuyDialog also shows its dialog when called from here,
 * since main is not resumed then.
 */
public class AboutActivity extends Activity
{
}
