/*
 * Handles the startup inventory query by restoring purchases the user already owns. On failure it
 * only logs. On success it walks every product id and skips the test product. For each purchase
 * whose developer payload matches PayloadEncoder's encoding of the product id, it calls
 * onPurchaseComplete on the launcher and, when the native engine is initialised, marks that
 * product's preference as set.
 */
package com.welnerix.paperback.launcheractivity;

import android.util.Log;

import com.welnerix.paperback.billing.iab.BillingResult;
import com.welnerix.paperback.billing.iab.Inventory;
import com.welnerix.paperback.billing.iab.InventoryCallback;
import com.welnerix.paperback.billing.iab.Purchase;
import com.welnerix.paperback.util.PayloadEncoder;
import com.welnerix.paperback.nativeinterface.NativeInterface;

import java.util.List;

class InventoryListener implements InventoryCallback
{
    final BaseLauncherActivity launcher;

    InventoryListener(BaseLauncherActivity launcherContext)
    {
        launcher = launcherContext;
    }

    @Override
    public void onInventoryQueried(BillingResult result, Inventory inventory)
    {
        if(result.isFailure())
        {
            Log.e("PaperbackIAB", "Inventory query failed");
        }
        else
        {
            Log.d("PaperbackIAB", "Query inventory was successful.");
            List<String> productList = inventory.getProductIds();
            for(String productName : productList)
            {
                // ignore the test sku
                if(!productName.equals("android.test.purchased"))
                {
                    Purchase info = inventory.getPurchase(productName);
                    // Product ids without a purchase record are skipped.
                    if(info != null)
                    {
                        // A purchase whose payload differs is logged and not honoured.
                        if(PayloadEncoder.encode(productName).equals(info.getDeveloperPayload()))
                        {
                            launcher.onPurchaseComplete(productName);
                            // The pref is pushed as "pref_key_" + product with value "1", only
                            // when isEngineInitialised() returns true.
                            if(NativeInterface.isEngineInitialised())
                            {
                                NativeInterface.nativeOnPrefChanged("pref_key_" + productName, "1");
                            }
                        }
                        else
                        {
                            Log.e("PaperbackIAP", "payload mismatch " + info.toString());
                        }
                    }
                }
            }
        }
    }
}
