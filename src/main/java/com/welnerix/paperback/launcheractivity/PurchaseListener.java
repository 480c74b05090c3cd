package com.welnerix.paperback.launcheractivity;

import android.util.Log;

import com.welnerix.paperback.billing.util.BillingResult;
import com.welnerix.paperback.billing.util.Purchase;
import com.welnerix.paperback.billing.util.PurchaseCallback;
import com.welnerix.paperback.common.PayloadEncoder;

/**
 * Handles purchase results; a null purchase only logs the result message.
 */
class PurchaseListener implements PurchaseCallback
{
    final BaseLauncherActivity launcher;

    PurchaseListener(BaseLauncherActivity launcherContext)
    {
        launcher = launcherContext;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase info)
    {
        if(info != null)
        {
            String product = info.getSku();
            // The test product goes to handlePurchase even when the result is a failure, before
            // any payload check.
            final boolean purchaseWasTest = info.getSku().equals("android.test.purchased");
            if(purchaseWasTest)
            {
                launcher.billingHelper.handlePurchase(info);
            }

            if(!result.isFailure())
            {
                Log.i("PaperbackIAP", info.toString());
                // Ads are disabled only when the developer payload matches the encoded product
                // name.
                if(PayloadEncoder.encode(product).equals(info.getDeveloperPayload()))
                {
                    launcher.onPurchaseComplete(product);
                }
                else
                {
                    Log.e("PaperbackIAP", "payload mismatch " + info.toString());
                }
            }
        }
        else
        {
            Log.i("PaperbackIAP", result.getMessage());
        }
    }
}
