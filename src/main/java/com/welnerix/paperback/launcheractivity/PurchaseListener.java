/*
 * Handles the end of a purchase flow. A null purchase only logs the billing message. Otherwise, a
 * successful purchase whose developer payload equals PayloadEncoder's encoding of its product id
 * goes to onPurchaseComplete, and a mismatched one is only logged.
 */
package com.welnerix.paperback.launcheractivity;

import android.util.Log;

import com.welnerix.paperback.billing.iab.BillingResult;
import com.welnerix.paperback.billing.iab.Purchase;
import com.welnerix.paperback.billing.iab.PurchaseCallback;
import com.welnerix.paperback.util.PayloadEncoder;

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
            String product = info.getProductId();
            // The test product is consumed even when the result is a failure, before
            // any payload check.
            final boolean purchaseWasTest = info.getProductId().equals("android.test.purchased");
            if(purchaseWasTest)
            {
                // Consuming the test product through the launcher's shared BillingHelper makes it
                // purchasable again.
                launcher.billingHelper.consume(info);
            }

            if(!result.isFailure())
            {
                Log.i("PaperbackIAP", info.toString());
                // This is the same payload check InventoryListener applies to restored purchases.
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
