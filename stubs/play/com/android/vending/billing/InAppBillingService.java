package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

// A stand-in for Google Play's in-app billing service, for Robolectric: the service of package com.android.vending
// that the billing library (4.0.0) binds with action com.android.vending.billing.InAppBillingService.BIND, answering
// the transactions of its interface com.android.vending.billing.IInAppBillingService. Only the calls this app's flows
// make: billing is supported; SKU details are those of the requested SKUs and type in stubs/play/catalogue.json; owned
// purchases: none, unless a test's own addPurchase call added one; a buy answers USER_CANCELED, as a user who cancels
// on Play's sheet; an acknowledgement answers OK. It holds no key: no purchase of it passes a signature check.
public class InAppBillingService extends Binder {

    static final List<String[]> purchases = new ArrayList<>();

    // As on a phone with Play: the package manager resolves the bind intent to this service and binding returns it.
    public static void install() {
        purchases.clear();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(service.getPackageName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind.setComponent(service), service, new InAppBillingService());
    }

    // An owned purchase of sku ("inapp" or "subs"), not yet acknowledged: only a test calls this.
    public static void addPurchase(String type, String sku) {
        purchases.add(new String[] {type, sku});
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 8 && code != 11 && code != 901 && code != 902) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.android.vending.billing.IInAppBillingService");
        data.readInt(); // the API version
        String packageName = data.readString();
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        try {
            if (code == 1) {
                // isBillingSupported(apiVersion, packageName, type)
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            } else if (code == 901) {
                // getSkuDetailsExtraParams(apiVersion, packageName, type, {ITEM_ID_LIST}, extraParams)
                String type = data.readString();
                data.readInt(); // 1: a bundle follows
                List<String> skus = Bundle.CREATOR.createFromParcel(data).getStringArrayList("ITEM_ID_LIST");
                JSONArray catalogue = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/play/catalogue.json")), "UTF-8"));
                ArrayList<String> details = new ArrayList<>();
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONObject sku = catalogue.getJSONObject(i);
                    if (sku.getString("type").equals(type) && skus.contains(sku.getString("productId"))) {
                        details.add(sku.toString());
                    }
                }
                answer.putStringArrayList("DETAILS_LIST", details);
            } else if (code == 11) {
                // getPurchasesExtraParams(apiVersion, packageName, type, continuationToken, extraParams)
                String type = data.readString();
                ArrayList<String> skus = new ArrayList<>();
                ArrayList<String> json = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                for (String[] purchase : purchases) {
                    if (purchase[0].equals(type)) {
                        skus.add(purchase[1]);
                        // Order id, token and a purchaseTime of 1 are fixed per SKU, where Play
                        // gives each purchase its own values.
                        json.add(new JSONObject().put("orderId", "GPA.0000-" + purchase[1]).put("packageName", packageName)
                                .put("productId", purchase[1]).put("purchaseTime", 1).put("purchaseState", 0)
                                .put("purchaseToken", "token-" + purchase[1]).put("acknowledged", false).toString());
                        signatures.add("");
                    }
                }
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", json);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            } else if (code == 8) {
                // getBuyIntentExtraParams(apiVersion, packageName, sku, type, developerPayload, extraParams)
                answer.putInt("RESPONSE_CODE", 1);
                answer.putString("DEBUG_MESSAGE", "User canceled.");
            }
            // 902: acknowledgePurchaseExtraParams(apiVersion, packageName, purchaseToken, extraParams): OK
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, such as a missing catalogue file, answers 6 (ERROR) in place of
            // what Play would answer.
            answer.putInt("RESPONSE_CODE", 6);
        }
        reply.writeNoException();
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }
}
