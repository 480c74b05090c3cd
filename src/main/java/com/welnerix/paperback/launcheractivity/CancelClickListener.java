/*
 * Dialog button listener that only cancels the dialog it belongs to; showMessageDialog uses it for
 * its single button.
 */
package com.welnerix.paperback.launcheractivity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
    final BaseLauncherActivity launcher;

    CancelClickListener(BaseLauncherActivity launcherContext)
    {
        launcher = launcherContext;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }
}
