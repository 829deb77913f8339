// Analytics stand-in: keeps the custom events (name, kind, properties, appkey) it is given in memory; tests read them with events().
package com.tencent.xinge.core.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Analytics {

	public static class Event {
		public final String kind;

		public final String name;

		public final Properties props;

		public final String appkey;

		Event(String kind, String name, Properties props, String appkey) {
			this.kind = kind;
			this.name = name;
			this.props = props;
			this.appkey = appkey;
		}
	}

	private static final List<Event> events = new ArrayList<Event>();

	private static synchronized void keep(String kind, String name, Properties props, String appkey) {
		Properties copy = new Properties();
		if (props != null) {
			copy.putAll(props);
		}
		events.add(new Event(kind, name, copy, appkey));
	}

	/**
	 * The context is ignored and nothing is sent: this stub only records the event in memory,
	 * whereas the real SDK reports custom events to its analytics service.
	 */
	public static void trackMtaCustomEvent(Context ctx, String name, Properties props) {
		keep("event", name, props, null);
	}

	public static void trackMtaCustomEvent(Context ctx, String name, Properties props, String appkey) {
		keep("event", name, props, appkey);
	}

	public static void trackMtaCustomBeginEvent(Context ctx, String name, Properties props) {
		keep("begin", name, props, null);
	}

	public static void trackMtaCustomEndEvent(Context ctx, String name, Properties props) {
		keep("end", name, props, null);
	}

	// 测试读取已收到事件的副本（清空用 clear()）
	public static synchronized List<Event> events() {
		return new ArrayList<Event>(events);
	}

	public static synchronized void clear() {
		events.clear();
	}
}
