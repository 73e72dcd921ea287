/*
 * Loads string settings from an XML resource that is looked up by name and resource type, then
 * answers lookups with a default for missing keys. All parsing happens once, in the constructor.
 * Items outside any channel element go straight into values. Items inside the channel whose name
 * equals qdName are collected apart and merged last, so they win. A missing resource or a parse
 * error is logged and keeps whatever was read before it.
 */
package com.gardenia.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 读取 res/[path]/[config_xml_file].xml 中的 &lt;item name="键"&gt;值&lt;/item&gt;：
 * 先读最外层的，再用 &lt;channel name="渠道名"&gt; 里的覆盖它们
 */
public class BasicConfig {
	/**
	 * Filled only by the constructor; getString never changes it.
	 */
	private final Map<String, String> values = new HashMap<String, String>();

	public BasicConfig(Context context, String config_xml_file, String path) {
		this(context, config_xml_file, path, null);
	}

	public BasicConfig(Context context, String config_xml_file, String path, String qdName) {
		Map<String, String> channelValues = new HashMap<String, String>();
		// getIdentifier returns 0 when no such resource exists; openRawResource then throws and
		// the catch below logs it.
		int id = context.getResources().getIdentifier(config_xml_file, path, context.getPackageName());
		try {
			InputStream in = context.getResources().openRawResource(id);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				String channel = null;
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && "channel".equals(parser.getName())) {
						channel = parser.getAttributeValue(null, "name");
					} else if (event == XmlPullParser.END_TAG && "channel".equals(parser.getName())) {
						channel = null;
					} else if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
						String key = parser.getAttributeValue(null, "name");
						String value = parser.nextText().trim();
						if (channel == null) {
							values.put(key, value);
						} else if (channel.equals(qdName)) {
							channelValues.put(key, value);
						}
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("BasicConfig", "cannot read " + path + "/" + config_xml_file, e);
		}
		// Runs even after a failure, so channel items read before the error still override the
		// outer ones.
		values.putAll(channelValues);
	}

	public String getString(String key, String defaultValue) {
		String value = values.get(key);
		return value != null ? value : defaultValue;
	}
}
