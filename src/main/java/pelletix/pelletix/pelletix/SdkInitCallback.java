/*
 * Receives the publisher SDK's init result: on success it replays the activity-create notification
 * through SdkHelper and then tells the optional InitListener; on failure it passes on the code and
 * message.
 */
package pelletix.pelletix.pelletix;

import android.app.Activity;
import android.os.Bundle;

import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.listener.InitListener;

public class SdkInitCallback extends CallBackListener {
  public final SdkHelper sdkHelper;
  public final Activity activity;
  public final Bundle bundle;
  public final InitListener listener;

  public SdkInitCallback(SdkHelper sdkHelper, Activity activity, Bundle bundle, InitListener listener) {
    this.sdkHelper = sdkHelper;
    this.activity = activity;
    this.bundle = bundle;
    this.listener = listener;
  }

  @Override
  public void onSuccess(Object result) {
    sdkHelper.notifyActivityCreate(activity, bundle);
    if (null != listener) {
      listener.success("publisher sdk init success");
    }
  }

  @Override
  public void onFaild(Object code, Object msg) {
    if (null != listener) {
      // code and msg must be Strings and code must parse as an int, otherwise this throws before
      // the listener is told.
      listener.failed(Integer.parseInt((String) code), (String) msg);
    }
  }
}
