/*
 * Exposes the kony.localAuthentication namespace; the three method names map by position to
 * execute's indices 0 to 2, each forwarding to the FingerprintAuthenticator instance for this
 * context.
 */
package app.tables;

import android.content.Context;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

public class LocalAuthLibrary
  implements Library
{
  private Context context;
  public static final String[] methodNames = {"getStatusForAuthenticationMode", "authenticate", "cancelAuthentication" };

  public String getNameSpace() {
    return "kony.localAuthentication";
  }

  public String[] getMethods() {
    return methodNames;
  }

  public LocalAuthLibrary(Context paramContext) {
    this.context = paramContext;
  }

  public final Object[] execute(int paramInt, Object[] paramArrayOfObject) {
    Object[] arrayOfObject = null;
    // Below API level 23 every call returns the single value 5008 without reaching the
    // authenticator.
    if (KonyMain.sdkVersion < 23) {
      return new Object[] { Integer.valueOf(5008) };
    }
    // Only getStatus yields a result; authenticate, cancel and any other index return null.
    switch (paramInt)
    {
    case 0:
      arrayOfObject = FingerprintAuthenticator.getInstance(this.context).getStatus(paramArrayOfObject);
      break;
    case 1:
      FingerprintAuthenticator.getInstance(this.context).authenticate2(paramArrayOfObject);
      break;
    case 2:
      FingerprintAuthenticator.getInstance(this.context).cancelAuthentication();
    }

    return arrayOfObject;
  }
}
