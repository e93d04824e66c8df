/*
 * Turns results delivered to this receiver into listener events: a result code of 100 whose
 * "Action" int is 202 calls listener.a with CLICK, and 201 calls it with CLOSE. Other codes and
 * actions are ignored.
 */
package app.debug;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;

import com.criteo.publisher.m0.d;
import com.criteo.publisher.p_2;

public class CriteoResultReceiver extends ResultReceiver {

    @NonNull
    private final d listener;

    public CriteoResultReceiver(@NonNull Handler handler, @NonNull d listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Bundle.getInt returns 0 for a missing key, and 0 matches no case, so no event fires.
        if (resultCode == 100) {
            int eventCode = resultData.getInt("Action");
            switch (eventCode) {
                case 202:
                    listener.a(p_2.CLICK);
                    break;
                case 201:
                    listener.a(p_2.CLOSE);
                    break;
            }
        }
    }
}
