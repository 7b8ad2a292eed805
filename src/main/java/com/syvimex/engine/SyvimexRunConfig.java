/*
 * Reads the SDK's settings XML resource into public maps that the rest of the SDK reads directly.
 * initFromXML walks the start tags in document order. Attr, server and product tags fill flat maps
 * keyed by their name attribute. Each thirdplatform or tracker tag opens a fresh params map that
 * the param tags after it fill, until the next such tag. A later tag with the same name replaces
 * the earlier entry.
 */
package com.syvimex.engine;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.syvimex.R;
import com.syvimex.utils.NotProguard;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The SDK's settings, read from res/xml/syvimex_config.xml: plain attributes, the servers by key,
 * the enabled third platforms and trackers with their params, and the product prices.
 */
public class SyvimexRunConfig implements NotProguard {

    private final Context context;
    public final Map<String, String> attributes = new HashMap<String, String>();
    public final Map<String, String> servers = new HashMap<String, String>();
    /**
     * Linked maps keep the XML order of platforms, trackers and prices; attributes and servers
     * keep no order.
     */
    public final Map<String, Map<String, String>> thirdPlatforms = new LinkedHashMap<String, Map<String, String>>();
    public final Map<String, Map<String, String>> trackers = new LinkedHashMap<String, Map<String, String>>();
    public final Map<String, String> prices = new LinkedHashMap<String, String>();

    public SyvimexRunConfig(Context context) {
        this.context = context;
    }

    public static SyvimexRunConfig initFromXML(Context context) {
        SyvimexRunConfig config = new SyvimexRunConfig(context);
        XmlResourceParser parser = context.getResources().getXml(R.xml.syvimex_config);
        try {
            // Holds the params map of the last thirdplatform or tracker tag; a param tag before
            // either of them finds it null, and the read fails.
            Map<String, String> params = null;
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                String name = parser.getAttributeValue(null, "name");
                if ("attr".equals(tag)) {
                    config.attributes.put(name, parser.getAttributeValue(null, "value"));
                } else if ("server".equals(tag)) {
                    config.servers.put(name, parser.getAttributeValue(null, "address"));
                } else if ("thirdplatform".equals(tag) || "tracker".equals(tag)) {
                    // A new map per owner, so params never leak from one platform or tracker to
                    // the next.
                    params = new HashMap<String, String>();
                    ("tracker".equals(tag) ? config.trackers : config.thirdPlatforms).put(name, params);
                } else if ("param".equals(tag)) {
                    params.put(name, parser.getAttributeValue(null, "value"));
                } else if ("product".equals(tag)) {
                    config.prices.put(name, parser.getAttributeValue(null, "price"));
                }
            }
        } catch (Exception e) {
            // Any parse error, including a param with no owner, surfaces as one unchecked
            // exception with the cause kept.
            throw new RuntimeException("Cannot read the Syvimex settings.", e);
        } finally {
            // The parser is closed on success and on failure alike.
            parser.close();
        }
        return config;
    }

    public String getExtraAttribute(String name) {
        return attributes.get(name);
    }

    public boolean enableCheckVersion() {
        // Only the exact string true enables the check; a missing attribute, or True, reads as
        // false.
        return "true".equals(attributes.get("checkVersion"));
    }

    public Context getContext() {
        return context;
    }
}
