package avinash.dustbin.activity;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a location and sends it back through the ResultReceiver.
 */
public class FetchAddressIntentService extends IntentService {

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(Constants.RECEIVER);
        Location location = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);
        Bundle bundle = new Bundle();
        List<Address> addresses = null;
        try {
            addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            Log.e("Geocoder", "service not available", e);
        }
        if (addresses == null || addresses.isEmpty()) {
            bundle.putString(Constants.RESULT_MESSAGE_STRING, "No address found");
            receiver.send(Constants.FAILURE_RESULT, bundle);
            return;
        }
        Address address = addresses.get(0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(address.getAddressLine(i)).append("\n");
        }
        bundle.putParcelable(Constants.RESULT_ADDRESS_PARCEL, address);
        bundle.putString(Constants.RESULT_MESSAGE_STRING, text.toString().trim());
        receiver.send(Constants.SUCCESS_RESULT, bundle);
    }
}
