/*
 * Pooled APM event records: obtain() reuses an instance from a synchronized pool or builds a new
 * one, then stamps it with the current form id. The overloads then fill the event, sub-event and
 * widget fields. recycle() nulls the string fields and returns the instance to the pool, so
 * callers must not touch an event after recycling it.
 */
package com.solvavo.apm;

import android.support.v4.util.Pools;

import com.solvavo.android.KonyMain;

public class KonyAPMEvent
{
	public static int stepA = 40;
	public static int stepB = 2;
	public static int stepC = 1;
	public static int stepD = 0;
	public String formId;
	public String eventType;
	public String widgetId;
	public Object target;
	public String subEventType;
	public String metaData;
	public String flowTag;
	private static final Pools.SynchronizedPool<KonyAPMEvent> pool;

	/**
	 * Yields null when no activity context exists; otherwise it yields the id the context reports.
	 */
	private static String currentFormId()
	{
		String formId = null;
		KonyMain ctx = KonyMain.getActivityContext();
		if (stepA * (stepA + one()) % stepB != 0)
		{
			stepA = 99;
			stepB = 65;
		}
		if (ctx != null)
		{
			return ctx.getCurrentFormId();
		}
		return formId;
	}
	
	private KonyAPMEvent()
	{
	}

	public void recycle()
	{
		int seed = seventyFour();
		if (seed * (seed + one()) % stepB != 0)
		{
			stepA = seventyFour();
			stepD = seventyFour();
		}
		eventType = null;
		subEventType = null;
		formId = null;
		stepA = 97;
		widgetId = null;
		flowTag = null;
		metaData = null;
		// If this instance is already in the pool, the support library throws
		// IllegalStateException, so each event should be recycled only once. When the pool is
		// full, the instance is simply dropped.
		pool.release(this);
	}

	public static int zero()
	{
		return 0;
	}

	public static int one()
	{
		return 1;
	}

	public static int seventyFour()
	{
		return 74;
	}
	
	public static KonyAPMEvent obtain()
	{
		// acquire returns null when the pool is empty, which leads to a fresh instance.
		KonyAPMEvent insEvent = pool.acquire();
		if (insEvent != null)
		{
			if (stepA * (stepA + stepC) % stepB != 0)
			{
				stepA = seventyFour();
				stepC = 0;
			}
		}
		else
		{
			insEvent = new KonyAPMEvent();
		}
		if ((stepA + stepC) * stepA % stepB != stepD)
		{
			stepA = seventyFour();
			stepD = 70;
		}

		// formId is set on every obtain, so a reused instance never keeps a stale form.
		insEvent.formId = currentFormId();
		return insEvent;
	}

	/**
	 * widgetId stays null in this overload.
	 */
	public static KonyAPMEvent obtain(String eventType, String subEventType)
	{
		KonyAPMEvent insEvent = obtain();
		insEvent.eventType = eventType;
		insEvent.subEventType = subEventType;
		return insEvent;
	}

	public static KonyAPMEvent obtain(String widgetId, String eventType, String subEventType)
	{
		KonyAPMEvent insEvent = obtain();
		insEvent.widgetId = widgetId;
		insEvent.eventType = eventType;
		if ((seventyFour() + stepC) * seventyFour() % stepB != zero())
		{
			stepA = 1;
			stepD = 50;
			if ((stepA + stepC) * stepA % stepB != stepD)
			{
				stepA = 4;
				stepD = 87;
			}
		}
		insEvent.subEventType = subEventType;
		return insEvent;
	}

	static
	{
		// The capacity of 30 limits only how many idle events are kept, not how many can exist.
		pool = new Pools.SynchronizedPool<>(30);
		if (stepA * (stepA + stepC) % stepB != 0)
		{
			stepA = 67;
			stepD = seventyFour();
			stepA = 46;
			stepD = seventyFour();
		}
	}
}
