/*
 * Exposes map helpers to a Lua-scripted layer: route search against a directions web service,
 * encoded-polyline decoding, point-in-shape tests and distance measurement. searchRoutes checks
 * the Lua arguments and builds a Hashtable of query parameters through buildRouteParams and
 * encodeLocation. It hands that table to a DirectionsTask, which issues a GET through HttpClient
 * and turns the JSON reply into nested Lua tables of routes, legs and steps. A successful route
 * result calls the success Function directly, while every error path goes through notifyError,
 * which posts a message to the UI handler. containsLocation, decode and distanceBetween answer
 * synchronously.
 */
package app.tables;

import android.location.Location;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapApi 
{
	/**
	 * Error codes passed as the first callback argument (key0) by notifyError; reportStatusError
	 * maps several service statuses onto the same code.
	 */
	public static int STATUS_INVALID_REQUEST = 0;

	public static int STATUS_NOT_FOUND = 1;

	public static int STATUS_MAX_WAYPOINTS = 2;

	public static int STATUS_NETWORK_FAILURE = 3;

	public static int STATUS_UNKNOWN_ERROR = 4;

	/**
	 * Values of containsLocation's first argument that select the test: inside the shape, on or
	 * near its edges, or within a radius of the first location.
	 */
	public static int MODE_INSIDE = 0;
	public static int MODE_EDGE = 1;
	public static int MODE_RADIUS = 2;
	
	private static String TAG = "KonyMapUtils";
	
	public static void searchRoutes(Object[] params)
	{
		// params[0] is the request table and params[1] the success Function; any other shape
		// raises a Lua error instead of calling a callback.
		if ((params.length > 1) && ((params[0] instanceof LuaTable)) && ((params[1] instanceof Function)))
		{
			LuaTable inputParams = (LuaTable)params[0];

			Function failureCallback = null;
			// The failure callback is optional; when it is absent, notifyError drops every error
			// below without a trace.
			if ((params.length > 2) && (params[2] instanceof Function))
			{
				failureCallback = (Function)params[2];
			}
			// The network is checked before any parameter parsing, so with no connection even an
			// invalid request is reported as STATUS_NETWORK_FAILURE.
			boolean networkText = ArgChecker.isNetworkAvailable(3);
			if (!networkText)
			{
				notifyError(STATUS_NETWORK_FAILURE, "ROUTE_SEARCH_NETWORK_FAILURE", failureCallback);

				return;
			}
			Hashtable urlParams = buildRouteParams(inputParams, failureCallback);
			// A null map means buildRouteParams has already reported the reason, so no request is
			// sent.
			if (urlParams == null)
			{
				return;
			}
			new DirectionsTask(urlParams, (Function)params[1], failureCallback).execute();
		}
		else
		{
			throw new LuaError(100, "Error", "Invalid Number or Type of arguments to kony.map.searchRoutes()");
		}
	}
	
	/**
	 * Translates the Lua request table into the query parameter names the directions service
	 * expects, plus a directionServiceUrl entry that DirectionsTask.execute removes before
	 * sending. The build fails only when the URL, origin or destination is missing. Optional
	 * properties that are LuaNil.nil are left out, and list entries are sent as their text.
	 */
	private static Hashtable buildRouteParams(LuaTable props, Function errorCallback)
	{
		Hashtable params = new Hashtable();

		Object directionServiceUrl = props.getTable("directionServiceUrl");
		// The URL must be a Lua string; a number or a table is rejected the same way as a missing
		// value.
		if ((directionServiceUrl == LuaNil.nil) || (directionServiceUrl == null) || (!(directionServiceUrl instanceof String)))
		{
			notifyError(STATUS_INVALID_REQUEST, "Mandatory property directionServiceUrl is missing or Invalid", errorCallback);

			return null;
		}
		params.put("directionServiceUrl", directionServiceUrl);

		// Handling Origin
		Object origin = props.getTable("origin");
		String originStr = null;
		// A non-table origin, or a table with neither lat/lon nor address, leaves originStr null
		// and fails the request.
		if ((origin instanceof LuaTable))
		{
			originStr = encodeLocation((LuaTable)origin);
		}
		if (originStr == null)
		{
			notifyError(STATUS_INVALID_REQUEST, "Mandatory property origin is missing", errorCallback);

			return null;
		}
		params.put("origin", originStr);

		// Handling Destination
		Object source = props.getTable("destination");
		String sourceStr = null;
		if ((source instanceof LuaTable))
		{
			sourceStr = encodeLocation((LuaTable)source);
		}
		if (sourceStr == null)
		{
			notifyError(STATUS_INVALID_REQUEST, "Mandatory property source is missing", errorCallback);

			return null;
		}
		params.put("destination", sourceStr);	

		// Handling Transport mode
		Object travelMode = props.getTable("transportMode");
		// Any value other than the four supported modes, compared case-insensitively, becomes
		// driving. Accepted values keep their original case, so Walking is sent as Walking.
		if (travelMode != LuaNil.nil)
		{
			String travelModeStr = travelMode.toString();

			if ((!travelModeStr.equalsIgnoreCase("driving")) && (!travelModeStr.equalsIgnoreCase("walking")) && (!travelModeStr.equalsIgnoreCase("bicycling")) && (!travelModeStr.equalsIgnoreCase("transit")))
			{
				travelModeStr = "driving";
			}
			params.put("mode", travelModeStr);
		}

		// Handling WayPoints
		Object wayPoints = props.getTable("waypoints");
		if ((wayPoints instanceof LuaTable))
		{
			LuaTable waypointsTable = (LuaTable)wayPoints;
			String waypointStr = null;
			// Only the array part of the table is read. Entries that are not tables, or that
			// cannot be encoded, are skipped, so two valid waypoints among three entries give
			// a%7Cb. The separator is already percent-encoded because encodeLocation URL-encoded
			// each piece.
			for (int i = 0; i < waypointsTable.list.size(); i++)
			{
				if ((waypointsTable.list.get(i) instanceof LuaTable))
				{
					String tmpStr = encodeLocation((LuaTable)waypointsTable.list.get(i));

					if (tmpStr != null)
					{
						if (waypointStr == null)
						{
							waypointStr = tmpStr;
						}
						else
						{
							waypointStr = waypointStr + "%7C" + tmpStr;
						}
					}
				}
			}
			if ((waypointStr != null) && (waypointStr.length() > 0))
			{
				params.put("waypoints", waypointStr);
			}
		}
		
		// alternatives holds whatever CommonUtil.coerceValue yields for kind 0, and it is left out
		// when that is null.
		Object alternatives = CommonUtil.coerceValue(props.getTable("alternatives"), 0);
		if (alternatives != null)
		{
			params.put("alternatives", alternatives);
		}

		Object avoid = props.getTable("avoid");
		String avoidStr = null;
		// Avoid entries are joined with an encoded pipe, but each entry is not itself URL-encoded,
		// so its toString text goes into the query as is.
		if ((avoid instanceof LuaTable))
		{
			LuaTable avoidTable = (LuaTable)avoid;
			for (int i = 0; i < avoidTable.list.size(); i++)
			{
				if (avoidStr == null)
				{
					avoidStr = avoidTable.list.get(i).toString();
				}
				else {
					avoidStr = avoidStr + "%7C" + avoidTable.list.get(i);
				}
			}
			if ((avoidStr != null) && (avoidStr.length() > 0))
			{
				params.put("avoid", avoidStr);
			}
		}

		Object departureTime = props.getTable("departureTime");
		// Times are passed through as the raw Lua value, with no coercion or encoding.
		if (departureTime != LuaNil.nil)
		{
			params.put("departure_time", departureTime);
		}

		Object arrivalTime = props.getTable("arrivalTime");
		if (arrivalTime != LuaNil.nil)
		{
			params.put("arrival_time", arrivalTime);
		}
		
		Object language = props.getTable("language");
		if (language != LuaNil.nil)
		{
			// UTF-8 is a charset every Java platform must support, so the empty catch is not
			// expected to run; if it did, the parameter would simply be left out.
			try
			{
				params.put("language", URLEncoder.encode(language.toString(), "UTF-8"));
			}
			catch (UnsupportedEncodingException e){}
		}

		Object region = props.getTable("region");
		if (region != LuaNil.nil)
		{
			try
			{
				params.put("region", URLEncoder.encode(region.toString(), "UTF-8"));
			}
			catch (UnsupportedEncodingException e){}
		}
		
		Object transitMode = props.getTable("transitMode");
		if ((transitMode instanceof LuaTable))
		{
			LuaTable transitModeTable = (LuaTable)transitMode;
			String transitModeStr = null;
			for (int i = 0; i < transitModeTable.list.size(); i++)
			{
				if (transitModeStr == null)
				{
					transitModeStr = transitModeTable.list.get(i).toString();
				}
				else {
					transitModeStr = transitModeStr + "%7C" + transitModeTable.list.get(i);
				}
			}
			if ((transitModeStr != null) && (transitModeStr.length() > 0))
			{
				params.put("transit_mode", transitModeStr);
			}
		}
		
		Object transitRoutingPreference = props.getTable("transitRoutingPreference");
		if ((transitRoutingPreference instanceof LuaTable))
		{
			LuaTable transitRoutingPreferenceTable = (LuaTable)transitRoutingPreference;
			String transitRoutingPreferenceStr = null;
			for (int i = 0; i < transitRoutingPreferenceTable.list.size(); i++)
			{
				if (transitRoutingPreferenceStr == null)
				{
					transitRoutingPreferenceStr = transitRoutingPreferenceTable.list.get(i).toString();
				} else {
					// Unlike the other lists, this one is joined with a plain pipe and then
					// URL-encoded as a whole, which also turns each pipe into %7C; fewer_transfers
					// and less_walking become fewer_transfers%7Cless_walking.
					transitRoutingPreferenceStr = transitRoutingPreferenceStr + "|" + transitRoutingPreferenceTable.list.get(i);
				}
			}
			if ((transitRoutingPreferenceStr != null) && (transitRoutingPreferenceStr.length() > 0))
			{
				try
				{
					params.put("transit_routing_preference", URLEncoder.encode(transitRoutingPreferenceStr, "UTF-8"));
				}
				catch (UnsupportedEncodingException e){}
			}
		}
		
		// Credentials are forwarded unencoded under the keys key, clientID and signature.
		Object key = props.getTable("apiKey");
		if (key != LuaNil.nil)
		{
			params.put("key", key);
		}

		Object clientID = props.getTable("clientID");
		if (clientID != LuaNil.nil)
		{
			params.put("clientID", clientID);
		}

		Object signature = props.getTable("signature");
		if (signature != LuaNil.nil)
		{
			params.put("signature", signature);
		}
		return params;
	}
	
	/**
	 * Turns a location table into a URL-encoded query value, with lat and lon, when both are
	 * present, taking precedence over address. Lat 12.5 and lon 77.6 give 12.5,77.6, which encodes
	 * to 12.5%2C77.6, while an address of Main St gives Main+St. Returns null when neither form is
	 * present, and callers treat that as missing or skip the entry.
	 */
	private static String encodeLocation(LuaTable locationTable)
	{
		if (locationTable == null)
		{
			return null;
		}
		String encodedURL = null;

		Object lat = locationTable.getTable("lat");
		Object lon = locationTable.getTable("lon");
		if ((lat != LuaNil.nil) && (lon != LuaNil.nil))
		{
			encodedURL = lat.toString() + "," + lon.toString();
		}
		else
		{
			Object address = locationTable.getTable("address");
			if (address != LuaNil.nil)
			{
				encodedURL = address.toString();
			}
		}
		if (encodedURL == null)
		{
			return null;
		}
		try
		{
			return URLEncoder.encode(encodedURL, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {}
		return null;
	}
	
	// Decodes an encoded polyline string into a list of lat/lon tables
	public static LuaTable decodePolyline(String points)
	{
	    // Reads the string as pairs of variable-length values, latitude then longitude. Each value
	    // is a delta from the previous point in units of 0.00001 degrees, and each pair adds one
	    // {lat, lon} table of doubles. The input must be non-null and well formed; a string that
	    // ends in the middle of a value makes charAt throw.
	    int len = points.length();
	    int index = 0;
	    int lat = 0;
	    int lng = 0;
	    LuaTable polylineTable = new LuaTable();
	    while (index < len)
	    {
	    	int shift = 0;
	    	// result starts at 1 and each character adds its code minus 64 shifted into place. The
	    	// extra 1 and the 31 carried by every continuation chunk telescope away, so the sum
	    	// equals the plain 5-bit value. For A (65), b is 1 and result becomes 2, and the loop
	    	// stops because b is below 31.
	    	int result = 1;
	    	int b;
	    	do
	    	{
	    		b = points.charAt(index++) - '?' - 1;
	    		result += (b << shift);
	    		shift += 5;
	    	} while (b >= 31);
	    	// The low bit marks a negative value: an odd result becomes ~(result >> 1) and an even
	    	// one result >> 1. A gives 2 >> 1 = 1, a rise of 0.00001. @ gives b 0 and result 1,
	    	// which is odd, so its delta is -1. Decoding A@ yields one point with lat 0.00001 and
	    	// lon -0.00001.
	    	lat += (result & 0x1) != 0 ? (result >> 1 ^ 0xFFFFFFFF) : result >> 1;

	    	shift = 0;
	    	result = 1;
	    	do
	    	{
	    		b = points.charAt(index++) - '?' - 1;
	    		result += (b << shift);
	    		shift += 5;
	    	} while (b >= 31);
	    	lng += (result & 0x1) != 0 ? (result >> 1 ^ 0xFFFFFFFF) : result >> 1;

	    	LuaTable p = new LuaTable();
	    	// The running integer sums are converted to degrees only here, so rounding never
	    	// accumulates from one point to the next.
	    	double l1 = lat * 0.00001D;
	    	double l2 = lng * 0.00001D;
	    	p.setTable("lat", l1);
	    	p.setTable("lon", l2);
	    	polylineTable.list.add(p);
	    }
	    return polylineTable;
	}
	
	/**
	 * Posts a message with code 7 to the UI handler, holding the callback as its object and the
	 * result table under key0. This is the same message shape notifyError uses. Nothing is sent
	 * when there is no callback.
	 */
	public static void deliverResult(LuaTable result, Function callback)
	{
		if (callback == null)
		{
			return;
		}
		Message msg = Message.obtain();
		msg.what = 7;
		msg.obj = callback;
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("key0", result);
		msg.setData(bundle);
		KonyMain.getActContext();
		KonyMain.getUiHandler().sendMessage(msg);
	}

	/**
	 * Carries one route request through the HTTP client and converts its reply. The fields hold
	 * the query parameters and both callbacks, and createCopy shares them with the copy rather
	 * than duplicating them.
	 */
	private static class DirectionsTask extends BaseTask
	{
		public Hashtable params;
		public Function successCallback;
		public Function errorCallback;

		private DirectionsTask()
		{
		}

		public DirectionsTask(Hashtable params, Function succeessCallback, Function errorCallback)
		{
			this.params = params;
			this.successCallback = succeessCallback;
			this.errorCallback = errorCallback;
		}

		public void execute()
		{
			String msg = null;
			// Removing the URL leaves only query parameters in the table, so the iterator passed
			// to the client yields exactly the name/value pairs to send. The table is modified in
			// place.
			String url = (String)this.params.remove("directionServiceUrl");
			Hashtable headers = new Hashtable();
			headers.put("method", "get");
			// No request body is sent. The task passes itself so the client can report back
			// through execute(String, HashMap) or handle.
			HttpClient.getInstance().request(url, this.params.entrySet().iterator(), msg, headers, KonyMain.getVmHandler(), this);
		}

		@Override
		public void execute(String responseText, HashMap<String, Object> metaData)
		{
			// Without a success callback the reply is not parsed at all, so a failing status is
			// not reported to the error callback either.
			if (this.successCallback == null)
			{
				return;
			}
			// A null result means parseResponse got no text or has already notified the error
			// callback. Exceptions thrown by the Lua success callback are swallowed.
			Object r = parseResponse(responseText);
			try
			{
				if (r != null)
				{
					this.successCallback.execute(new Object[] { r });
				}
			}
			catch (Exception ex)
			{
			}
		}

		/**
		 * Maps the service reply to what the success callback receives. Status OK with routes
		 * gives a table of route tables. OK without a routes key, or ZERO_RESULTS, gives an empty
		 * Vector. Any other status, or malformed JSON, goes to the error callback and null is
		 * returned. An OK reply with an empty routes array gives an empty table, not a Vector.
		 */
		private Object parseResponse(String responseText)
		{
			if (responseText == null)
			{
				return null;
			}
			LuaTable finalResult = null;
			try
			{
				JSONObject root = new JSONObject(responseText);

				Object status = null;
				if (root.has("status"))
				{
					status = root.get("status");
				}
				if ((status != null) && (status.equals("OK")))
				{
					JSONArray routesArray = null;
					if (root.has("routes"))
					{
						routesArray = root.getJSONArray("routes");

						finalResult = new LuaTable();
					}
					else
					{
						status = "ZERO_RESULTS";
					}
					// Routes are built bottom-up: steps go into each leg, legs into the route, and
					// then summarizeLegs derives the totals from the finished legs.
					for (int i = 0; (routesArray != null) && (i < routesArray.length()); i++)
					{
						JSONObject routeObj = routesArray.getJSONObject(i);
						LuaTable route = parseRoute(routeObj);
						JSONArray legsArray = null;
						if (routeObj.has("legs"))
						{
							legsArray = routeObj.getJSONArray("legs");
						}
						LuaTable legs = new LuaTable();
						for (int j = 0; (legsArray != null) && (j < legsArray.length()); j++)
						{
							JSONObject legObj = legsArray.getJSONObject(j);
							LuaTable leg = parseLeg(legObj);
							JSONArray stepsArray = null;
							if (legObj.has("steps"))
							{
								stepsArray = legObj.getJSONArray("steps");
							}
							LuaTable steps = new LuaTable();
							for (int k = 0; (stepsArray != null) && (k < stepsArray.length()); k++)
							{
								JSONObject stepObj = stepsArray.getJSONObject(k);
								LuaTable step = parseStep(stepObj);
								steps.list.add(step);
							}
							leg.setTable("steps", steps);
							legs.list.add(leg);
						}
						route.setTable("legs", legs);
						summarizeLegs(route, legs);
						finalResult.list.add(route);
					}
				}
				if ((status != null) && (status.equals("ZERO_RESULTS")))
				{
					return new Vector();
				}
				else if ((status != null) && (status.equals("OK")))
				{
					return finalResult;
				}
				String msg = null;
				if (root.has("error_message"))
				{
					msg = root.getString("error_message");
				}
				// Reached only for statuses other than OK and ZERO_RESULTS, when finalResult is
				// still null, so the caller gets null after the error is queued.
				reportStatusError(status != null ? status.toString() : null, msg);
			}
			catch (JSONException je)
			{
				MapApi.notifyError(MapApi.STATUS_UNKNOWN_ERROR, je.getMessage(), this.errorCallback);

				return null;
			}
			return finalResult;
		}

		/**
		 * Keeps the step's polyline encoded under encodedPolylinePoints, unlike parseRoute, which
		 * decodes the overview; Lua code can decode it later with decode.
		 */
		private LuaTable parseStep(JSONObject stepObj) throws JSONException
		{
			LuaTable step = new LuaTable();
			parseLocations(stepObj, step);
			if (stepObj.has("html_instructions"))
			{
				step.setTable("instruction", stepObj.get("html_instructions"));
			}
			if (stepObj.has("travel_mode"))
			{
				step.setTable("transportMode", stepObj.get("travel_mode"));
			}
			if (stepObj.has("polyline"))
			{
				JSONObject polyObj = stepObj.getJSONObject("polyline");
				if (polyObj.has("points"))
				{
					step.setTable("encodedPolylinePoints", polyObj.getString("points"));
				}
			}
			return step;
		}

		/**
		 * Takes only the value member of the duration_in_traffic, arrival_time and departure_time
		 * objects. A missing value member throws JSONException, which parseResponse reports as
		 * STATUS_UNKNOWN_ERROR.
		 */
		private LuaTable parseLeg(JSONObject legObj) throws JSONException
		{
			LuaTable leg = new LuaTable();
			parseLocations(legObj, leg);
			if (legObj.has("duration_in_traffic"))
			{
				leg.setTable("durationInTraffic", legObj.getJSONObject("duration_in_traffic").get("value"));
			}
			if (legObj.has("arrival_time"))
			{
				leg.setTable("arrivalTime", legObj.getJSONObject("arrival_time").get("value"));
			}
			if (legObj.has("departure_time"))
			{
				leg.setTable("departureTime", legObj.getJSONObject("departure_time").get("value"));
			}
			if (legObj.has("start_address"))
			{
				leg.setTable("startAddress", legObj.get("start_address"));
			}
			if (legObj.has("end_address"))
			{
				leg.setTable("endAddress", legObj.get("end_address"));
			}
			return leg;
		}

		/**
		 * summarizeLegs later replaces the route-level start and end locations from parseLocations
		 * whenever the route has legs.
		 */
		private LuaTable parseRoute(JSONObject routeObj) throws JSONException
		{
			LuaTable route = new LuaTable();
			parseLocations(routeObj, route);
			if (routeObj.has("copyrights"))
			{
				route.setTable("copyrights", routeObj.get("copyrights"));
			}
			if (routeObj.has("warnings"))
			{
				route.setTable("warnings", routeObj.get("warnings"));
			}
			if (routeObj.has("overview_polyline"))
			{
				JSONObject polyObj = routeObj.getJSONObject("overview_polyline");
				if (polyObj.has("points"))
				{
					String polyPoints = polyObj.getString("points");

					LuaTable polylineTable = MapApi.decodePolyline(polyPoints);
					route.setTable("polylinePoints", polylineTable);
				}
			}
			return route;
		}

		/**
		 * Sets the route's startLocation from the first leg and its endLocation from the last. It
		 * also totals distance and duration over every leg that has them, so legs with distance
		 * 1200 and 800 give 2000.0. The casts require those leg values to be Doubles, as produced
		 * by coerceValue kind 1. A route with no legs keeps whatever parseLocations stored.
		 */
		private void summarizeLegs(LuaTable route, LuaTable legs)
		{
			if ((route == null) || (legs == null) || (legs.size() == 0))
			{
				return;
			}
			route.setTable("startLocation", ((LuaTable)legs.list.get(0)).getTable("startLocation"));
			route.setTable("endLocation", ((LuaTable)legs.list.get(legs.list.size() - 1)).getTable("endLocation"));
			double distance = 0.0D;
			double duration = 0.0D;
			for (int i = 0; i < legs.list.size(); i++)
			{
				LuaTable leg = (LuaTable)legs.list.get(i);
				if (leg.map.containsKey("distance"))
				{
					distance += ((Double)leg.map.get("distance")).doubleValue();
				}
				if (leg.map.containsKey("duration"))
				{
					duration += ((Double)leg.map.get("duration")).doubleValue();
				}
			}
			route.setTable("distance", Double.valueOf(distance));
			route.setTable("duration", Double.valueOf(duration));
		}

		/**
		 * Fills startLocation, endLocation, distance and duration on the given table, the same way
		 * for routes, legs and steps. Coordinates are stored as the string form of the JSON
		 * values. Distance and duration are coerced with kind 1 and skipped when that yields null.
		 */
		private void parseLocations(JSONObject obj, LuaTable table) throws JSONException
		{
			if ((obj == null) || (table == null))
			{
				return;
			}
			if (obj.has("start_location"))
			{
				JSONObject locObj = obj.getJSONObject("start_location");
				LuaTable location = new LuaTable();
				location.setTable("lat", locObj.get("lat").toString());
				location.setTable("lon", locObj.get("lng").toString());
				table.setTable("startLocation", location);
			}
			if (obj.has("end_location"))
			{
				JSONObject locObj = obj.getJSONObject("end_location");
				LuaTable location = new LuaTable();
				location.setTable("lat", locObj.get("lat").toString());
				location.setTable("lon", locObj.get("lng").toString());
				table.setTable("endLocation", location);
			}
			if (obj.has("distance"))
			{
				JSONObject distObj = obj.getJSONObject("distance");
				Object d = CommonUtil.coerceValue(distObj.get("value"), 1);
				if (d != null)
				{
					table.setTable("distance", d);
				}
			}
			if (obj.has("duration"))
			{
				JSONObject distObj = obj.getJSONObject("duration");
				Object d = CommonUtil.coerceValue(distObj.get("value"), 1);
				if (d != null)
				{
					table.setTable("duration", d);
				}
			}
		}

		/**
		 * Maps service status strings to the public STATUS_ codes. NOT_FOUND,
		 * MAX_WAYPOINTS_EXCEEDED and INVALID_REQUEST map directly, OVER_QUERY_LIMIT shares
		 * STATUS_MAX_WAYPOINTS, and REQUEST_DENIED shares STATUS_INVALID_REQUEST. Null,
		 * UNKNOWN_ERROR or any other string becomes STATUS_UNKNOWN_ERROR. The service's
		 * error_message, possibly null, is passed along as the text.
		 */
		private void reportStatusError(String status, String error)
		{
			if (status == null)
			{
				MapApi.notifyError(MapApi.STATUS_UNKNOWN_ERROR, error, this.errorCallback);
			}
			else if (status.equals("NOT_FOUND"))
			{
				MapApi.notifyError(MapApi.STATUS_NOT_FOUND, error, this.errorCallback);
			}
			else if (status.equals("MAX_WAYPOINTS_EXCEEDED"))
			{
				MapApi.notifyError(MapApi.STATUS_MAX_WAYPOINTS, error, this.errorCallback);
			}
			else if (status.equals("INVALID_REQUEST"))
			{
				MapApi.notifyError(MapApi.STATUS_INVALID_REQUEST, error, this.errorCallback);
			}
			else if (status.equals("OVER_QUERY_LIMIT"))
			{
				MapApi.notifyError(MapApi.STATUS_MAX_WAYPOINTS, error, this.errorCallback);
			}
			else if (status.equals("REQUEST_DENIED"))
			{
				MapApi.notifyError(MapApi.STATUS_INVALID_REQUEST, error, this.errorCallback);
			}
			else if (status.equals("UNKNOWN_ERROR"))
			{
				MapApi.notifyError(MapApi.STATUS_UNKNOWN_ERROR, error, this.errorCallback);
			}
			else
			{
				MapApi.notifyError(MapApi.STATUS_UNKNOWN_ERROR, error, this.errorCallback);
			}
		}

		@Override
		public void handle(int error, String errorText, HashMap<String, Object> metaData)
		{
			if (this.errorCallback != null)
			{
				MapApi.notifyError(MapApi.STATUS_UNKNOWN_ERROR, errorText, this.errorCallback);
			}
		}

		@Override
		public void fail(int status)
		{
		
		}

		@Override
		public BaseTask createCopy()
		{
			MapApi.DirectionsTask copy = new MapApi.DirectionsTask();
			copy.errorCallback = this.errorCallback;
			copy.params = this.params;
			copy.successCallback = this.successCallback;
			return copy;
		}

		@Override
		public Object clone()
				throws CloneNotSupportedException
		{
			return createCopy();
		}
	}
	
	/**
	 * Queues a code-7 message on the UI handler with the error callback as its object, the STATUS_
	 * code as a double under key0 and the text under key1. With no callback nothing is sent, which
	 * is how every optional failure callback is honoured.
	 */
	public static void notifyError(int errorCode, String errorMsg, Function errorCallback)
	{
		if (errorCallback == null)
		{
			return;
		}
		Message msg = Message.obtain();
		msg.what = 7;
		msg.obj = errorCallback;
		Bundle bundle = new Bundle(3);
		bundle.putDouble("key0", errorCode);
		bundle.putString("key1", errorMsg);
		msg.setData(bundle);
		KonyMain.getActContext();
		KonyMain.getUiHandler().sendMessage(msg);
	}
	
	/**
	 * Returns null for a null table, a missing lat or lon, or a value that coerceValue kind 1 does
	 * not turn into a number.
	 */
	public static LatLng toLatLng(LuaTable coordinates)
	{
		if (coordinates == null)
		{
			return null;
		}
		Object objLat = coordinates.getTable("lat");
		Object objLon = coordinates.getTable("lon");

		if ((objLat == LuaNil.nil) || (objLon == LuaNil.nil))
		{
			return null;
		}
		Double lat = null;
		Double lon = null;

		Object o1 = CommonUtil.coerceValue(objLat, 1);
		if (o1 != null)
		{
			lat = (Double)o1;
		}
		Object o2 = CommonUtil.coerceValue(objLon, 1);
		if (o2 != null)
		{
			lon = (Double)o2;
		}
		if ((lat == null) || (lon == null))
		{
			return null;
		}
		return new LatLng(lat.doubleValue(), lon.doubleValue());
	}

	/**
	 * Skips nil rows but keeps a null entry for any row that toLatLng rejects. Each non-nil row
	 * must be a table, or the cast throws ClassCastException.
	 */
	public static List<LatLng> toLatLngList(LuaTable coordinates)
	{
		if (coordinates == null)
		{
			return null;
		}
		List location = new ArrayList();
		for (Object tableRow : coordinates.list)
		{
			if (tableRow != LuaNil.nil)
			{
				location.add(toLatLng((LuaTable)tableRow));
			}
		}
		return location;
	}

	/**
	 * Takes a MODE_ value, a point table and a props table whose locations list defines the shape.
	 * A bad argument count or type raises a Lua error. An unusable point, a missing or empty
	 * locations list, or an unknown mode just returns false.
	 */
	public static boolean containsLocation(Object[] params)
	{
		boolean result = false;
		if (params.length < 3)
		{
			throw new LuaError(100, "Error", "Invalid Number of arguments to kony.map.containsLocation()");
		}
		int distanceType = -1;
		LuaTable location = null;
		LuaTable props = null;
		
		// distanceType stays -1 as the sentinel when the mode is not numeric. A fractional mode is
		// truncated by intValue, so 1.7 becomes MODE_EDGE.
		Object o1 = CommonUtil.coerceValue(params[0], 1);
		if (o1 != null)
		{
			distanceType = ((Double)o1).intValue();
		}

		if ((params[1] instanceof LuaTable))
		{
			location = (LuaTable)params[1];
		}
		if ((params[2] instanceof LuaTable))
		{
			props = (LuaTable)params[2];
		}
		if ((distanceType == -1) || (location == null) || (props == null))
		{
			throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.containsLocation()");
		}
		LatLng source = toLatLng(location);
		List polyline = null;
		Double tolerance = null;
		Object locations = props.getTable("locations");
		if (locations != LuaNil.nil)
		{
			polyline = toLatLngList((LuaTable)locations);
		}
		if ((source == null) || (polyline == null) || (polyline.size() == 0))
		{
			return false;
		}
		Object t = CommonUtil.coerceValue(props.getTable("tolerance"), 1);
		if (t != null)
		{
			tolerance = (Double)t;
		}
		if (distanceType == MODE_INSIDE)
		{
			if (tolerance != null)
			{
				result = GeoUtils.containsLocationWithTolerance(source, polyline, false, tolerance);
			}
			else
			{
				result = GeoUtils.containsLocation(source, polyline, false);
			}
		}
		else if (distanceType == MODE_EDGE)
		{
			// An exact edge hit is tried first; only on a miss is the near-edge test run, using
			// the tolerance when one was given.
			result = GeoUtils.isOnEdge(source, polyline, false);
			if (!result)
			{
				if (tolerance != null)
				{
					result = GeoUtils.isNearEdgeWithTolerance(source, polyline, false, tolerance);
				}
				else
				{
					result = GeoUtils.isNearEdge(source, polyline, false);
				}
			}
		}
		else if (distanceType == MODE_RADIUS)
		{
			// The first location is the circle's center
			Object radiusObj = CommonUtil.coerceValue(props.getTable("radius"), 1);
			// Only the first location is used, and without a radius the result stays false.
			// Location.distanceBetween returns metres, so a point 0.001 degrees of latitude from
			// the centre is about 111 m away and fails a radius of 100.
			if (radiusObj != null)
			{
				float[] distanceFromUserToMarker = new float[1];
				float radius = ((Double)radiusObj).floatValue();
				Location.distanceBetween(source.latitude, source.longitude, ((LatLng)polyline.get(0)).latitude, ((LatLng)polyline.get(0)).longitude, distanceFromUserToMarker);
				if (distanceFromUserToMarker[0] <= radius)
				{
					result = true;
				}
				else
				{
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Lua entry point for decodePolyline. The first argument is coerced with kind 2 and must come
	 * back as a String. An argument that does not coerce gives null rather than an error.
	 */
	public static LuaTable decode(Object[] params)
	{
		if (params.length > 0)
		{
			Object encodedPolylinePoints = CommonUtil.coerceValue(params[0], 2);
			if (encodedPolylinePoints != null)
			{
				String polyLine = (String)encodedPolylinePoints;
				return decodePolyline(polyLine);
			}
			return null;
		}
		throw new LuaError(100, "Error", "Invalid Number or Type of arguments to kony.map.decode()");
	}

	/**
	 * Returns the distance in metres between two lat/lon tables, computed by
	 * Location.distanceBetween and widened from float to Double. Tables that toLatLng rejects
	 * raise a Lua error, as do missing or non-table arguments.
	 */
	public static Double distanceBetween(Object[] params)
	{
		double result = 0.0D;

		if ((params.length > 1) && ((params[0] instanceof LuaTable)) && ((params[1] instanceof LuaTable)))
		{
			LatLng source = toLatLng((LuaTable)params[0]);
			LatLng destination = toLatLng((LuaTable)params[1]);
			if ((source == null) || (destination == null))
			{
				throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.distanceBetween()");
			}
			float[] distanceFromUserToMarker = new float[1];
			Location.distanceBetween(source.latitude, source.longitude, destination.latitude, destination.longitude, distanceFromUserToMarker);
			result = distanceFromUserToMarker[0];
		}
		else
		{
			throw new LuaError(100, "Error", "Invalid Number or Type of arguments to kony.map.distanceBetween()");
		}
		return Double.valueOf(result);
	}
}
