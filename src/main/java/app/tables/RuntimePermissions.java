/*
 * Resolves a permission request value to the Android permission names the manifest declares, then
 * checks or requests them. A request value is either one of the REQUEST_* group codes or a bit
 * mask of PERMISSION_* flags. The manifest is read once, when the class is first loaded, and each
 * non-empty resolved array is cached per request value. Requests go out through ActivityCompat
 * under a request code held in pendingRequests, and onRequestPermissionsResult must be fed the
 * activity's results so the matching callback is removed and told PERMISSION_GRANTED or
 * PERMISSION_DENIED. requestPermission and ensurePermission block until then, while
 * requestPermissionAsync returns at once.
 */
package app.tables;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class RuntimePermissions
{
	/**
	 * Receives one of the status constants below; the async path may also receive
	 * GRANTED_NOT_REQUIRED or PERMISSION_DENIED posted on the VM handler.
	 */
	public static abstract interface PermissionCallback
	{
		public abstract void onResult(final int result);
	}

	// Lets a caller block until the permission result is delivered
	private static class PermissionWaiter
		implements RuntimePermissions.PermissionCallback
	{
		// Integer.MIN_VALUE while no result has arrived yet
		public int result = Integer.MIN_VALUE;

		/**
		 * Runs on whichever thread delivers onRequestPermissionsResult; being synchronized lets
		 * the store and notify pair with the wait loop in requestPermission, which rechecks result
		 * after every wakeup.
		 */
		public synchronized void onResult(final int result)
		{
			this.result = result;
			notify();
		}
	}

	/**
	 * Each flag is a single bit, so flags can be ORed together; for example PERMISSION_CAMERA |
	 * PERMISSION_RECORD_AUDIO = 260 resolves to both names in the default branch of
	 * getPermissionsForRequest.
	 */
	public static final int PERMISSION_READ_CALENDAR = 1;
	public static final int PERMISSION_WRITE_CALENDAR = 2;
	public static final int PERMISSION_CAMERA = 4;
	public static final int PERMISSION_READ_CONTACTS = 8;
	public static final int PERMISSION_WRITE_CONTACTS = 16;
	public static final int PERMISSION_GET_ACCOUNTS = 32;
	public static final int PERMISSION_FINE_LOCATION = 64;
	public static final int PERMISSION_COARSE_LOCATION = 128;
	public static final int PERMISSION_RECORD_AUDIO = 256;
	public static final int PERMISSION_READ_EXTERNAL_STORAGE = 512;
	public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1024;
	public static final int PERMISSION_READ_PHONE_STATE = 2048;
	/**
	 * PERMISSION_BITS and PERMISSION_NAMES are parallel arrays: index j pairs bit 1<<j with the
	 * name at j, so both must keep the same order and length.
	 */
	private static final int[] PERMISSION_BITS = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048 };

	private static final String[] PERMISSION_NAMES = { "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR", "android.permission.CAMERA", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE" };

	/**
	 * NO_REQUEST makes check and request report GRANTED_NOT_REQUIRED without asking the system.
	 * The group codes are matched in the switch before the mask branch, so a value such as 1001 is
	 * never read as a bit mask even though its bits overlap PERMISSION_* flags.
	 */
	public static final int NO_REQUEST = -1;
	public static final int REQUEST_LOCATION = 1001;
	public static final int REQUEST_CAMERA = 1003;
	public static final int REQUEST_CONTACTS = 1005;
	public static final int REQUEST_CALENDAR = 1007;
	public static final int REQUEST_STORAGE = 1009;
	public static final int REQUEST_PHONE = 1011;
	public static String LOG_TAG = "RuntimePermissions";
	/**
	 * Maps each in-flight request code to the callback awaiting it; an entry leaves only through
	 * onRequestPermissionsResult.
	 */
	private static Hashtable<Integer, PermissionCallback> pendingRequests = new Hashtable<Integer, PermissionCallback>();
	/**
	 * Created on first use; only non-null arrays are reused, so a request resolving to nothing is
	 * recomputed on every call.
	 */
	private static HashMap<Integer, String[]> permissionsByRequest;
	/**
	 * Initializers run top down, so PERMISSION_NAMES and PERMISSION_BITS are already set when
	 * these two calls run.
	 */
	private static ArrayList<String> requestedPermissions = getRequestedPermissions();
	private static HashMap<Integer, String> permissionNames = buildPermissionNameMap();
	/**
	 * Status values returned by check and request; PERMISSION_ERROR_CODE is the LuaError code
	 * thrown by ensurePermission.
	 */
	public static final int GRANTED_NOT_REQUIRED = 50000;
	public static final int PERMISSION_DENIED = 50001;
	public static final int PERMISSION_ERROR_CODE = 2300;
	public static final int PERMISSION_GRANTED = 50002;
	public static final int PERMISSION_PENDING = 50003;

	// Known runtime permissions that the manifest declares
	public static ArrayList<String> getRequestedPermissions()
	{
		// Keeps only names listed in PERMISSION_NAMES, in that array's order, and returns null if
		// the package lookup throws. Example: a manifest declaring CAMERA and INTERNET yields
		// [CAMERA].
		ArrayList<String> permissions = null;
		try
		{
			// 4096 is PackageManager.GET_PERMISSIONS
			String[] manifestPermissions = KonyMain.getActivityContext().getPackageManager().getPackageInfo(KonyMain.getActivityContext().getPackageName(), 4096).requestedPermissions;
			List<String> declared = Arrays.asList(manifestPermissions);
			permissions = new ArrayList<String>();
			for (String name : PERMISSION_NAMES)
				if (declared.contains(name))
					permissions.add(name);
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return permissions;
	}

	/**
	 * Maps each bit to the name at the same index, e.g. 64 to ACCESS_FINE_LOCATION.
	 */
	public static HashMap<Integer, String> buildPermissionNameMap()
	{
		HashMap<Integer, String> nameMap = new HashMap<Integer, String>();
		int count = PERMISSION_BITS.length;
		for (int j = 0; j < count; j++)
			nameMap.put(Integer.valueOf(PERMISSION_BITS[j]), PERMISSION_NAMES[j]);
		return nameMap;
	}

	/**
	 * Returns null when no permission of the request is declared; the returned array is the cached
	 * instance shared by all callers.
	 */
	private static String[] getPermissionsForRequest(final int request)
	{
		String[] permissions = null;

		if (permissionsByRequest == null)
			permissionsByRequest = new HashMap<Integer, String[]>(); 
		permissions = permissionsByRequest.get(Integer.valueOf(request));

		if (permissions == null)
		{
			ArrayList<String> list = new ArrayList<String>(3);

			switch (request)
			{
			case REQUEST_LOCATION:
				if (requestedPermissions.contains("android.permission.ACCESS_COARSE_LOCATION"))
					list.add("android.permission.ACCESS_COARSE_LOCATION");
				if (requestedPermissions.contains("android.permission.ACCESS_FINE_LOCATION"))
					list.add("android.permission.ACCESS_FINE_LOCATION");
				break;
			case REQUEST_CAMERA:
				if (requestedPermissions.contains("android.permission.CAMERA"))
					list.add("android.permission.CAMERA");
				break;
			case REQUEST_CONTACTS:
				if (requestedPermissions.contains("android.permission.READ_CONTACTS"))
					list.add("android.permission.READ_CONTACTS");
				if (requestedPermissions.contains("android.permission.WRITE_CONTACTS"))
					list.add("android.permission.WRITE_CONTACTS");
				if (requestedPermissions.contains("android.permission.GET_ACCOUNTS"))
					list.add("android.permission.GET_ACCOUNTS");
				break;
			case REQUEST_CALENDAR:
				if (requestedPermissions.contains("android.permission.READ_CALENDAR"))
					list.add("android.permission.READ_CALENDAR");
				if (requestedPermissions.contains("android.permission.WRITE_CALENDAR"))
					list.add("android.permission.WRITE_CALENDAR");
				break;
			case REQUEST_STORAGE:
				if (requestedPermissions.contains("android.permission.READ_EXTERNAL_STORAGE"))
					list.add("android.permission.READ_EXTERNAL_STORAGE");
				if (requestedPermissions.contains("android.permission.WRITE_EXTERNAL_STORAGE"))
					list.add("android.permission.WRITE_EXTERNAL_STORAGE");
				break;
			// Phone state is collected only when the manifest declares it.
			case REQUEST_PHONE:
				if (requestedPermissions.contains("android.permission.READ_PHONE_STATE"))
					list.add("android.permission.READ_PHONE_STATE");
				break;
			default:
				// Any other value is a mask of PERMISSION_* bits
				int count = PERMISSION_BITS.length;
				for (int j = 0; j < count; j++)
				{
					int bit = PERMISSION_BITS[j];
					// Example: request 6 (2 | 4), with WRITE_CALENDAR and CAMERA declared, yields
					// [WRITE_CALENDAR, CAMERA]; a set bit whose name the manifest lacks is
					// dropped.
					if (((request & bit) == bit) && (requestedPermissions.contains(PERMISSION_NAMES[j])))
						list.add(
							(String)permissionNames.get(Integer.valueOf(bit)));
				}
			}
			// An empty list leaves permissions null, which check and request treat as denied.
			if ((list != null) && (!list.isEmpty()))
			{
				permissions = new String[list.size()];
				list.toArray(permissions);
			}
			permissionsByRequest.put(Integer.valueOf(request), permissions);
		}
		return permissions;
	}

	/**
	 * Only a denied check leads to the blocking request, so GRANTED and GRANTED_NOT_REQUIRED
	 * return at once. Because requestPermission waits for onRequestPermissionsResult, the result
	 * must be delivered from another thread.
	 */
	public static int ensurePermission(final int request, final String message)
	{
		int result = checkPermission(request);

		if (result == 50001)
		{
			result = requestPermission(request);
			if (result == 50001)
				throw new LuaError(2300, "PermissionError", message);
		}

		return result;
	}

	/**
	 * Reports GRANTED only if every resolved name passes checkSelfPermission; the first name
	 * returning PackageManager.PERMISSION_DENIED (-1) ends the loop with DENIED.
	 */
	public static int checkPermission(final int request)
	{
		if (request == -1)
			return 50000;
		String[] permissions = getPermissionsForRequest(request);
		Context appContext = KonyMain.getAppContext();
		if ((permissions == null) || (appContext == null))
			return 50001;
		int result = 50002;
		if (permissions != null)
		{
			String[] checked = permissions;
			int count = checked.length;
			for (int k = 0; k < count; k++)
			{
				String name = checked[k];
				if (ActivityCompat.checkSelfPermission(appContext, name) == -1)
				{
					result = 50001;
					break;
				}
			}
		}
		return result;
	}

	// Asks for the permissions and blocks until the result arrives
	private static int requestPermission(final int request)
	{
		if (request == -1)
			return 50000;
		String[] permissions = getPermissionsForRequest(request);
		KonyMain activity = KonyMain.getActivityContext();

		if ((permissions != null) && (activity != null))
		{
			PermissionWaiter waiter = new PermissionWaiter();
			// The request code is the first unused value from the current number of pending
			// entries upward. A code is freed only when its result arrives.
			int requestCode = pendingRequests.size();
			// Example: with codes 0 and 2 pending, the search starts at 2, finds it taken and uses
			// 3.
			while (pendingRequests.containsKey(Integer.valueOf(requestCode)))
				requestCode++;
			pendingRequests.put(Integer.valueOf(requestCode), waiter);

			ActivityCompat.requestPermissions(activity, permissions, requestCode);

			synchronized (waiter)
			{
				// The Integer.MIN_VALUE sentinel guards against wakeups without a result; an
				// interrupt does not end the wait.
				while (waiter.result == Integer.MIN_VALUE)
					try
					{
						waiter.wait();
					}
					catch (InterruptedException e)
					{
					}
			}
			return waiter.result;
		}

		// Reached without asking the user when nothing is declared for the request or there is no
		// activity.
		return 50001;
	}

	/**
	 * Never calls the callback during this call: it runs later, either from
	 * onRequestPermissionsResult or as a Runnable posted to the VM handler.
	 */
	public static void requestPermissionAsync(final int request, final PermissionCallback callback)
	{
		if (request == -1)
		{
			final class NotifyGranted
				implements Runnable
			{
				public void run()
				{
					callback.onResult(50000);
				}
			}
			KonyMain.getVmHandler().post(new NotifyGranted());
			return;
		}
		String[] permissions = getPermissionsForRequest(request);
		KonyMain activity = KonyMain.getActivityContext();

		if ((permissions != null) && (activity != null))
		{
			// Uses the same code allocation and the same map as requestPermission, so sync and
			// async requests never share a code while pending.
			int requestCode = pendingRequests.size();
			while (pendingRequests.containsKey(Integer.valueOf(requestCode)))
				requestCode++;
			pendingRequests.put(Integer.valueOf(requestCode), callback);

			ActivityCompat.requestPermissions(activity, permissions, requestCode);
		}
		else
		{
			final class NotifyDenied
				implements Runnable
			{
				public void run()
				{
					callback.onResult(50001);
				}
			}
			KonyMain.getVmHandler().post(new NotifyDenied());
		}
	}

	private static int getGrantResult(final String[] permissions, final int[] grantResults)
	{
		// An empty grant array counts as denied; otherwise a single
		// PackageManager.PERMISSION_DENIED (-1) entry denies the whole request.
		if (grantResults.length == 0)
			return 50001;
		int result = 50002;
		int[] checked = grantResults;
		int count = checked.length;
		for (int k = 0; k < count; k++)
		{
			int grant = checked[k];
			if (grant == -1)
			{
				result = 50001;
				break;
			}
		}
		return result;
	}

	/**
	 * remove both finds the callback and frees its code for reuse; a code with no entry is
	 * ignored.
	 */
	public static void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		PermissionCallback callback = (PermissionCallback)pendingRequests.remove(Integer.valueOf(requestCode));

		if (callback != null)
			callback.onResult(getGrantResult(permissions, grantResults));
	}

	/**
	 * True only for the six group codes, not for NO_REQUEST, masks, or the codes passed to
	 * ActivityCompat, which count up from the pending count.
	 */
	public static boolean isRequestCode(final int code)
	{
		boolean flag;
		switch (code)
		{
		case REQUEST_LOCATION:
		case REQUEST_CAMERA:
		case REQUEST_CONTACTS:
		case REQUEST_CALENDAR:
		case REQUEST_STORAGE:
		case REQUEST_PHONE:
			flag = true;
			break;
		default:
			flag = false;
		}

		return flag;
	}
}
