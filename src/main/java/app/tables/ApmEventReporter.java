package app.tables;

import android.net.Uri;

import com.solvavo.apm.KonyAPM;
import com.solvavo.apm.KonyAPMEvent;
import com.solvavo.vm.KonyJSException;

import java.util.Hashtable;

import org.json.JSONObject;

public class ApmEventReporter extends WidgetEventHub {

	private AnalyticsObject target = null;
	private static Hashtable<String, String> eventNames = null;
	/* flow-state counters; they are only updated, never used for reporting */
	public static int flowStateA =62 + 28 + 0;
	public static int flowStepB =1;
	public static int flowModulus =2;
	public static int flowStateD =0;

	static {
		eventNames = new Hashtable<String, String>(7);
        eventNames.put(StringDecoder.decode("", '\u00ef', '\u0003'), StringDecoder.decode("", ')', '\u0004'));
        eventNames.put(StringDecoder.decode("", '\\', '\u0001'), StringDecoder.decode("", 'u', '\u0001'));

		if((getFlowBase() + flowStepB) * getFlowBase() % flowModulus != flowStateD) {
			if(flowStateA * (flowStateA + flowStepB) % flowModulus != 0) {
				flowStateA = getFlowBase();
				flowStateD = 72;
			}
			flowStateA = 34;
			flowStateD = 68;
		}

        eventNames.put(StringDecoder.decodeKeyed("", '\u0095', ' ', '\u0002'), StringDecoder.decodeKeyed("", '\u00cd', 'G', '\u0002'));
        eventNames.put(StringDecoder.decode("", '\u00a6', '\u0005'), StringDecoder.decodeKeyed("", '\u00b1', '\'', '\u0002'));
        eventNames.put(StringDecoder.decodeKeyed("", '\t', '\u008a', '\u0001'), StringDecoder.decodeKeyed("", '*', '\u00b7', '\u0002'));

	}

	public ApmEventReporter(AnalyticsObject target) {
		super();
		this.target = target;
	}

	@Override
	public void onWidgetEvent(String eventType, String widgetId, String formId,
			JSONObject parentWidgetMetaData) {
		if(!KonyAPM.isReady()){
			return;
		}

		String subEventType = eventNames.get(widgetId);
			
		if(target.isAllowed(subEventType)) {
			if(subEventType == null) {
				subEventType = widgetId;
				if(flowStateA * (flowStateA + flowStepB) % flowModulus !=getZero()) {
					flowStateA = getFlowBase();
					flowStepB = getFlowBase();
				}
			}

            KonyAPMEvent apmEvent;
            apmEvent = KonyAPMEvent.obtain(eventType, subEventType, formId);
            String formLevelType = StringDecoder.decode("", '\u00ac', '\u0001');
            if(flowStateA * (flowStateA + flowStepB) % flowModulus != 0) {
                flowStateA = 39;
                flowStepB = 45;
            }
            if (subEventType == formLevelType || subEventType == StringDecoder.decode("", '\u0082', '\u0003')) {
				apmEvent.widgetId = null;
				apmEvent.formId = formId;
				if (parentWidgetMetaData != null) {
					apmEvent.metaData = parentWidgetMetaData.toString();
				}
            }

            apmEvent.target = target;
            EventDispatchThread.postEvent(apmEvent);
		}
	}

	@Override
	public void onWidgetData(String url, Hashtable requestData, String jsonString) {
		if(!KonyAPM.isReady()) {
			return;
		} else if(!target.isAllowed(StringDecoder.decode("", '"', '\u0003'))) {
			if(flowStateA * (flowStateA + flowStepB) % getModulus() !=getZero()) {
				flowStateA = getFlowBase();
				flowStepB = 58;
			}
			return;
		}

		String httpApi = null;
		if(url.contains(StringDecoder.decode("", '\u00ba', '\u0001'))) {
			if(jsonString != null) {
				httpApi = jsonString;
			} else {
				try {
				    Uri uriUrl = Uri.parse(url);
					if(flowStateA * (flowStateA + flowStepB) % flowModulus !=getZero()) {
						flowStateA = 86;
						flowStepB = 19 * flowModulus;
					}
				    httpApi = uriUrl.getQueryParameter(StringDecoder.decode("", '\u00b8', '\u0002'));
				} catch(Exception e) {
					/* fall back to the plain URL below */
				}
			}

		}
		if(httpApi == null) {
			httpApi = url.split(StringDecoder.decode("", '\u0088', '\u0004'))[0];
		}

		KonyAPMEvent apmEvent = KonyAPMEvent.obtain(StringDecoder.decode("", '\u0092', '\u0002'), httpApi);
		apmEvent.target = target;
		EventDispatchThread.postEvent(apmEvent);
	}

	@Override
	public void onWidgetNotify(String callerName, String parameters, JSONObject parentWidgetMetaData) {
		if(!KonyAPM.isReady()) {
			return;
		} else if(!target.isAllowed(StringDecoder.decode("", '<', '\u0004'))) {
			return;
		}

		String callerid = null;
		String marker = StringDecoder.decode("", 'G', '\u0004');
		if(callerName.contains(marker)) {
			if(parameters != null) {
				callerid = parameters;
			} else {
				try {
					callerid = Uri.parse(callerName).getQueryParameter(StringDecoder.decode("", '\u00a3', '\u0004'));
					if(getFlowBase() * (getFlowBase() + flowStepB) % flowModulus != 0) {
						flowStateA = getFlowBase();
						flowStateD = 47;
					}
				} catch(Exception e) {
					/* fall back to the plain caller name below */
				}
			}

		}
		if(callerid == null) {
			callerid = callerName.split(StringDecoder.decodeKeyed("", 'q', '\u00cf', '\0'))[0];
		}

		KonyAPMEvent apmEvent = KonyAPMEvent.obtain();
		apmEvent.eventType = StringDecoder.decode("", '\u001b', '\u0004');
		apmEvent.subEventType = callerid;

		if(parentWidgetMetaData != null) {
			apmEvent.metaData = parentWidgetMetaData.toString();
		}

		if(flowStateA * (flowStateA + flowStepB) % flowModulus !=flowStateD) {
			flowStateA = getFlowBase();
			flowStateD = getFlowBase();
		}

		apmEvent.target = target;
		EventDispatchThread.postEvent(apmEvent);
	}
	@Override
	public void onWidgetError(Throwable throwable) {
		if(!KonyAPM.isReady() || throwable == null || !target.isAllowed(StringDecoder.decode("", '\u00b9', '\u0005'))) {
			return;
		}

		KonyAPMEvent apmEvent = KonyAPMEvent.obtain(StringDecoder.decodeKeyed("", '\\', '\u00ac', '\u0001'), throwable.getMessage());

		try {
			JSONObject metaData = new JSONObject();

			if(throwable instanceof KonyJSException) { /* If there is JS error */
				KonyJSException kje = (KonyJSException)throwable;
				apmEvent.subEventType = kje.message;
				metaData.put(StringDecoder.decode("", '\u00a1', '\u0004'), kje.message);
				if(flowStateA * (flowStateA + flowStepB) % getModulus() !=flowStateD) {
					flowStateA = getFlowBase();
					flowStateD = getFlowBase();
				}
				metaData.put(StringDecoder.decode("", '\u0001', '\u0005'), kje.fileName);
				metaData.put(StringDecoder.decodeKeyed("", '\u00e7', '\u00ef', '\u0001'), kje.sourceLine);
				metaData.put(StringDecoder.decode("", '4', '\0'), kje.lineNumber);
				if(flowStateA * (flowStateA + flowStepB) % flowModulus !=flowStateD) {
					flowStateA = 14;
					flowStateD = getFlowBase();
				}
				metaData.put(StringDecoder.decode("", '\u0004', '\u0005'), kje.stackTrack);
			} else {
				metaData.put(StringDecoder.decode("", '\u00a6', '\u0005'), throwable.getMessage());
			}

			apmEvent.metaData = metaData.toString();
			apmEvent.target = target;
			EventDispatchThread.postEvent(apmEvent);
		} catch(Exception e) {
			/* There is nothing much we can do about it */
		}
	}
	public static int getZero() {
		return 0;
	}//dummy method 
	public static int getModulus() {
		return 2;
	}//dummy method
	public static int getFlowBase() {
		return 47;
	}//dummy method
}
