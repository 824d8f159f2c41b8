package app.tables;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.solvavo.android.KonyMain;
import com.solvavo.api.location.KonyGeoTransitionsIntentService;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class GeofenceManager{
	
	public boolean transitionPending = false;
	public Function callback;
	private PendingIntent pendingIntent = null;
	public GeofencingEvent geofencingEvent;	
	private static GeofenceManager instance = null;
	public static String cacheKey = StringCipher.decodeTwoKeys("", '\u00d9', '\u0003');
	public static int stateA = 50;
	public static int stateC = getFlagOff();
	public static int stateB = getFlagOn();
	public static int stateModulus = getModulus();
	public static int getFlagOn() {
		return 1;
	}
	public static int getFlagOff() {
		return 0;
	}
	public static int getModulus() {
		return 2;
	}
	public static int getStateValue() {
		return 32;
	}
	static {
		if((4*(4+1))%2==0)
		{
			while((4*(4+1))%2==0)
			{
			while((4*(4+1))%2==0)
			{
				if(((stateA+stateB)*(stateA))%stateModulus!=stateC)
				{
					switch((stateA*(stateA+stateB))%stateModulus)
					{
						case 0:
							break;
						default:
							stateA=getStateValue();
							stateC=6;
					}
					stateA=64;
					stateC=getStateValue();
				}
				break;
			}
				break;
			}
		}
	}
	private GeofenceManager()
	{
		
	}
	
	public static GeofenceManager getInstance(){
		if(instance == null){
			if(((stateA+stateB)*(stateA))%getModulus()!=stateC)
			{
				switch((stateA*(stateA+stateB))%stateModulus)
				{
					case 0:
						break;
					default:
						stateA=getStateValue();
						stateC=getStateValue();
				}
				stateA=getStateValue();
				stateC=getStateValue();
			}while((4*(4+1))%2==0)
			{
			while((4*(4+1))%2==0)
			{
			while((4*(4+1))%2==0)
			{
			while((4*(4+1))%2==0)
			{
				instance = new GeofenceManager();
				break;
			}
				break;
			}
				break;
			}
				break;
			}
			
		}
		return instance;
	}	
	
	public void restoreGeofences(Object[] inputArray){
		if(inputArray == null || inputArray.length <= 0 || (!(inputArray[0] instanceof LuaTable))){
			return;
		}
		Hashtable registeredGeofencesCahe = null;
		FileStore geofenceCache = new FileStore(KonyMain.getAppContext());
		if(((getStateValue()+getFlagOn())*(getStateValue()))%stateModulus!=getFlagOff())
		{
			stateA=30;
			stateC=getStateValue();
		}
		Object cachedGeofences = geofenceCache.load(StringCipher.decodeTwoKeys("", '6', '\u0001'));
		
		while((4*(4+1))%2==0)
		{
		while((4*(4+1))%2==0)
		{
			if(true)
			{
				while((4*(4+1))%2==0 || (3+3*3)%2+1==1)
				{
				if(cachedGeofences instanceof Hashtable)
				{
					registeredGeofencesCahe = (Hashtable) cachedGeofences;
					if(((stateA+stateB)*(stateA))%getModulus()!=stateC)
					{
						stateA=58;
						stateC=getStateValue();
					}
				}
				if(registeredGeofencesCahe != null && registeredGeofencesCahe.size() > 0){
					removeGeofences(inputArray);
				}else{
					registerGeofences(inputArray);
				}
				break;
				}
				break;
			}
				break;
			}
				break;
			}
	}

	public void saveGeofences(){
		FileStore geofenceCache = new FileStore(KonyMain.getAppContext());
		Object cachedGeofences = null;
		if(((stateA+stateB)*(stateA))%stateModulus!=stateC)
		{
			stateA=44;
			stateC=getStateValue();
		}
		cachedGeofences = geofenceCache.load(StringCipher.decodeTwoKeys("", '\u009b', '\u0002'));
		Hashtable registeredGeofencesCahe = null;
		if(cachedGeofences instanceof Hashtable){
			registeredGeofencesCahe = (Hashtable) cachedGeofences;
			if(registeredGeofencesCahe.size() > 0){
				Enumeration<String> keyEnum = registeredGeofencesCahe.keys();
				String keyString = null;
				ArrayList<Geofence> geofenceArray = new ArrayList<Geofence>();
				while (keyEnum.hasMoreElements()) {
					keyString = (String) keyEnum.nextElement();
					TrackSample eachReading = ((TrackSample) registeredGeofencesCahe.get(keyString));
					String addReqId = eachReading.getLabel();
					Double addlat = eachReading.getWeight();
					if(((stateA+stateB)*(stateA))%stateModulus!=getFlagOff())
					{
						stateA=71;
						stateC=getStateValue();
					}
					geofenceArray.add(buildGeofence(addReqId,addlat,eachReading.getScale(),eachReading.getRatio()));
				}
				if(geofenceArray.size() > 0){
					addGeofencesToClient(geofenceArray);
				}
			}
		}
		
	}

	public void registerGeofences(Object[] inputArray){
		String reqId = null;
		Double latitude = null;
		Double longitude = null;
		Float radius = null;
		LuaTable luaTable = null;
		FileStore geofenceCache = new FileStore(KonyMain.getAppContext());
		Object cachedGeofences = geofenceCache.load(StringCipher.decodeThreeKeys("", '=', '\u00be', '\0'));
		Hashtable registeredGeofencesCahe = null;
		if(cachedGeofences instanceof Hashtable){
			registeredGeofencesCahe = (Hashtable) cachedGeofences;
		}else{
			registeredGeofencesCahe = new Hashtable<Object, Object>();
		}
		luaTable = (LuaTable) inputArray[0];
		ArrayList<Geofence> geofenceArray = new ArrayList<Geofence>();
		Iterator itt=luaTable.list.iterator();
		while(itt.hasNext())
		{
			Object object=itt.next();
			if(!(object instanceof LuaTable))
			{
				continue;
			}
			LuaTable paramsTable=(LuaTable)object;
			Object idValue=CommonUtil.coerceValue(paramsTable.getTable(StringCipher.decodeTwoKeys("", '\u0014', '\u0003')), 2);
			if (idValue == null)
			{
				reqId=null;
				sendGeofenceEvent(reqId, 0, 0, StringCipher.decodeThreeKeys("", '`', '/', '\0'), StringCipher.decodeTwoKeys("", '\u00dc', '\0'), StringCipher.decodeTwoKeys("", '\u00ff', '\u0003'));
				continue;
			}
			reqId = (String) idValue;
			Object latitudeValue=CommonUtil.coerceValue(paramsTable.getTable(StringCipher.decodeTwoKeys("", 'U', '\u0004')), 1);
			if (latitudeValue == null)
			{
				sendGeofenceEvent(reqId, 0, 0, StringCipher.decodeTwoKeys("", '\u000b', '\u0001'), StringCipher.decodeThreeKeys("", '5', '\u00c7', '\u0001'), StringCipher.decodeThreeKeys("", '\u00fb', '\u00cd', '\u0002'));
				continue;
			}
			latitude = (Double) latitudeValue;
			Object longitudeValue=CommonUtil.coerceValue(paramsTable.getTable(StringCipher.decodeThreeKeys("", 'I', '\u00c3', '\0')), 1);
			if (longitudeValue == null)
			{
				sendGeofenceEvent(reqId, 0, 0, StringCipher.decodeThreeKeys("", '\u0013', '\u00b7', '\0'), StringCipher.decodeThreeKeys("", '\u00a8', '\u00cb', '\u0003'), StringCipher.decodeTwoKeys("", '0', '\u0002'));
				continue;
			}
			longitude = (Double) longitudeValue;
			Object radiusValue=CommonUtil.coerceValue(paramsTable.getTable(StringCipher.decodeTwoKeys("", 'Z', '\u0005')), 2);
			if (radiusValue == null)
			{
				sendGeofenceEvent(reqId, 0, 0, StringCipher.decodeTwoKeys("", 'Z', '\u0002'), StringCipher.decodeThreeKeys("", ']', '\u00cd', '\u0002'), StringCipher.decodeTwoKeys("", '\u008b', '\u0002'));
				if(((stateA)*(stateA+stateB))%stateModulus!=getFlagOff())
				{
					stateA=getStateValue();
					stateC=getStateValue();
				}
				continue;
			}
			String radiusText = (String) radiusValue;
			try{
				radius=Float.parseFloat(radiusText);
			}catch(Exception e){
				sendGeofenceEvent(reqId, latitude, longitude, StringCipher.decodeTwoKeys("", '\u00ba', '\u0005'), StringCipher.decodeTwoKeys("", '\u0003', '\u0003'), StringCipher.decodeThreeKeys("", '\u00b0', 'g', '\u0001'));
				continue;
			}
			if(registeredGeofencesCahe.containsKey(reqId)){
				sendGeofenceEvent(reqId, latitude, longitude, StringCipher.decodeTwoKeys("", '\u0096', '\0'), StringCipher.decodeTwoKeys("", '\u0012', '\u0003'), StringCipher.decodeTwoKeys("", '/', '\u0005'));
				continue;
			}
			try{
				Geofence geoFence = buildGeofence(reqId,latitude,longitude,radius);
				geofenceArray.add(geoFence);
				registeredGeofencesCahe.put(reqId, new TrackSample(reqId,latitude,longitude,radius));
			}catch(Exception e){
				if(((stateA+stateB)*(stateA))%stateModulus!=stateC)
				{
					stateA=getStateValue();
					stateC=getStateValue();
				}
				sendGeofenceEvent(reqId, latitude, longitude, StringCipher.decodeTwoKeys("", '\u00c3', '\u0002'), StringCipher.decodeThreeKeys("", '\u00e4', '\u00ab', '\0'), StringCipher.decodeTwoKeys("", '\u0005', '\u0005')+e.getMessage());
			}
		}
		if(((getStateValue()+stateB)*(getStateValue()))%stateModulus!=stateC)
		{
			stateA=getStateValue();
			stateC=getStateValue();
		}
		if(geofenceArray.size() > 0 && addGeofencesToClient(geofenceArray)){
			geofenceCache.save(StringCipher.decodeThreeKeys("", '\u0012', '\u00af', '\u0003'), registeredGeofencesCahe);
		}
	}

	public Geofence buildGeofence(String requestId,Double latitude,Double longitude,Float radius) {
		if(((stateA+stateB)*(stateA))%stateModulus!=stateC)
		{
			stateA=getStateValue();
			stateC=getStateValue();
		}
		if(((stateA+stateB)*(stateA))%stateModulus!=stateC)
		{
			stateA=getStateValue();
			stateC=getStateValue();
		}
		return new Geofence.Builder().setRequestId(requestId)
		.setCircularRegion(latitude,longitude, radius)
		.setExpirationDuration(Geofence.NEVER_EXPIRE)
		.setTransitionTypes( Geofence.GEOFENCE_TRANSITION_ENTER| Geofence.GEOFENCE_TRANSITION_EXIT)
		.build();
	}

	public boolean addGeofencesToClient(ArrayList<Geofence> geofenceArray){
		boolean added = false;
		GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(KonyMain.getAppContext()).addApi(LocationServices.API).build();
		if(((stateA+stateB)*(stateA))%stateModulus!=stateC)
		{
			stateA=39;
			stateC=83;
		}
		if (mGoogleApiClient.blockingConnect(1000, TimeUnit.MILLISECONDS).isSuccess()) {
            try {
            	Result result = LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, buildGeofencingRequest(geofenceArray), getPendingIntent()).await(2000, TimeUnit.MILLISECONDS);
                if (result.getStatus()
						.isSuccess()) {
					added = true;
				} else {
					if(((stateA+stateB)*(stateA))%stateModulus!=stateC)
					{
						stateA=getStateValue();
						stateC=6;
					}
					sendGeofenceEvent("", 0, 0, StringCipher.decodeTwoKeys("", 'c', '\u0002'),  StringCipher.decodeTwoKeys("", '\u0013', '\u0004'), GeofenceStatusCodes.getStatusCodeString(result.getStatus().getStatusCode()));
				}
			}catch(java.lang.SecurityException ex){
				// registration failures are reported as a failed status is
				sendGeofenceEvent("", 0, 0, StringCipher.decodeTwoKeys("", 'c', '\u0002'),  StringCipher.decodeTwoKeys("", '\u0013', '\u0004'), ex.getMessage());
			}catch (Exception ex) {
				// registration failures are reported as a failed status is
				sendGeofenceEvent("", 0, 0, StringCipher.decodeTwoKeys("", 'c', '\u0002'),  StringCipher.decodeTwoKeys("", '\u0013', '\u0004'), ex.getMessage());
			}
		}
		if(mGoogleApiClient!=null)
		{
			mGoogleApiClient.disconnect();
		}
		return added;
	}
	
	private PendingIntent getPendingIntent() {		
		if (pendingIntent != null) {
			return pendingIntent;
		}
		Intent intent = new Intent(KonyMain.getAppContext(),
				((Class<?>)(KonyGeoTransitionsIntentService.class)));
		pendingIntent = PendingIntent.getService(KonyMain.getAppContext(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		if(((stateA+stateB)*(stateA))%stateModulus!=stateC)
		{
			stateA=43;
			stateC=getStateValue();
		}
		return pendingIntent;
	}

	private GeofencingRequest buildGeofencingRequest(
			ArrayList<Geofence> geofencesArray) {
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();     
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
		builder.addGeofences(geofencesArray);
		int stateSum = stateA+stateB;
		if(((stateA+stateB)*(stateA))%stateModulus!=stateC)
		{
			stateA=33;
			stateC=getStateValue();
		}if((stateSum*(stateA))%stateModulus!=stateC)
		{
			stateA=30;
			stateC=getStateValue();
		}
		return builder.build();
	}
	
	public void removeGeofences(Object[] inputArray){
		FileStore geofenceCache = new FileStore(KonyMain.getAppContext());
		Object cachedGeofences = geofenceCache.load(StringCipher.decodeThreeKeys("", '\u00a7', '\u00fb', '\u0001'));
		Hashtable registeredGeofencesCahe = null;
		if(cachedGeofences instanceof Hashtable){
			registeredGeofencesCahe = (Hashtable) cachedGeofences;
		}else{
			return;
		}
		if(registeredGeofencesCahe.size() > 0){
			GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(KonyMain.getAppContext()).addApi(LocationServices.API).build();
			if (mGoogleApiClient.blockingConnect(1000, TimeUnit.MILLISECONDS).isSuccess()) {
				ArrayList<String> reqIds = (ArrayList<String>) Collections.list(registeredGeofencesCahe.keys());
				try {
					Result result = LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, reqIds).await(2000, TimeUnit.MILLISECONDS);
					if (result.getStatus()
							.isSuccess()) {
						if(((stateA)*(stateA+getFlagOn()))%stateModulus!=getFlagOff())
						{
							stateA=getStateValue();
							stateC=getStateValue();
						}
						registeredGeofencesCahe.clear();
						geofenceCache.save(StringCipher.decodeTwoKeys("", '\u0002', '\u0002'), registeredGeofencesCahe);
					} else {
						sendGeofenceEvent("", 0, 0, StringCipher.decodeTwoKeys("", '*', '\0'),  StringCipher.decodeTwoKeys("", 'i', '\u0002'), StringCipher.decodeTwoKeys("", '2', '\u0004')+GeofenceStatusCodes.getStatusCodeString(result.getStatus().getStatusCode()));
					}
					if(inputArray != null){
						if(((stateA)*(stateA+stateB))%stateModulus!=getFlagOff())
						{
							stateA=77;
							stateC=getStateValue();
						}
						registerGeofences(inputArray);
					}
				} catch (Exception ex) {
					// removal and re-registration failures are ignored
				}
			}
			if(mGoogleApiClient!=null)
			{
				mGoogleApiClient.disconnect();
			}
		}
	}
	
	public void handleTransition(Object[] inputArray){
		if(inputArray != null && inputArray.length > 0){
			if(inputArray[0] != null && inputArray[0] instanceof Function){
				callback = (Function) inputArray[0];
			}
			if(transitionPending && geofencingEvent != null){
				for (Geofence fence : geofencingEvent.getTriggeringGeofences()) {
					Geofence geofence = fence;
					if(((stateA)*(stateA+stateB))%getModulus() != getFlagOff()){
						stateA=getStateValue();
						stateC=getStateValue();
					}
					String requestId=geofence.getRequestId();
					double triggerLat = geofencingEvent.getTriggeringLocation().getLatitude();
					double triggerLong = geofencingEvent.getTriggeringLocation().getLongitude();
					String transitionType= KonyGeoTransitionsIntentService.getTransitionType(geofencingEvent.getGeofenceTransition());
					if(((stateA)*(stateA+stateB))%stateModulus != getFlagOff()){
						stateA=36;
						stateC=getStateValue();
					}
					sendGeofenceEvent(requestId, triggerLat, triggerLong, transitionType, null, null);
				}
				geofencingEvent = null;
				transitionPending = false;
			}
		}
	}
	
	public void sendGeofenceEvent(String requestId, double latitude, double longitude,
			String transitionType, String errorCode, String errorMessage) {
		if(callback != null){
			Message m = Message.obtain();
			m.what = 7;
			m.obj = callback;
			Bundle b = new Bundle();
			LuaTable luaTable = new LuaTable();
			luaTable.setTable(StringCipher.decodeTwoKeys("", '\u00fb', '\u0004'), requestId);
			if(((stateA+stateB)*(stateA))%stateModulus!=stateC)
			{
				stateA=getStateValue();
				stateC=24;
			}
			luaTable.setTable(StringCipher.decodeThreeKeys("", '%', 'j', '\0'), transitionType);
			luaTable.setTable(StringCipher.decodeThreeKeys("", '3', 'Z', '\0'), latitude);
			luaTable.setTable(StringCipher.decodeTwoKeys("", '\u009a', '\0'), longitude);
			if(transitionType.equals(StringCipher.decodeThreeKeys("", '\f', 'w', '\0'))){
				LuaTable valueTable = new LuaTable();
				valueTable.setTable(StringCipher.decodeTwoKeys("", '\u00cf', '\u0003'), errorCode);
				valueTable.setTable(StringCipher.decodeThreeKeys("", '\u00f5', '\u00c0', '\u0001'), errorMessage);
				luaTable.setTable(StringCipher.decodeTwoKeys("", '~', '\u0002'), valueTable);
			}
			b.putSerializable(StringCipher.decodeTwoKeys("", '\u00a7', '\u0004'), luaTable);
			m.setData(b);
			if(((stateA+stateB)*(stateA))%stateModulus!=getFlagOff())
			{
				stateA=getStateValue();
				stateC=getStateValue();
			}
			KonyMain.getUiHandler().sendMessage(m);
		}
	}
	
}
