/*
 * Holds one named section of key/value settings for a BaseConfig, stored in a map keyed by
 * lower-cased key name. The map is created on first add. Each SettingItem keeps a reference back
 * to its section plus an optional comment, and renders itself as "#"-prefixed comment lines
 * followed by "key  =  value". add returns an existing item instead of replacing it, so callers
 * fill in the value and comment through the item it returns. get and remove lower-case their
 * argument so they match keys stored by add.
 */
package com.zenbedor.base.config.basic;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingSection {
    final static class SettingItem {
        private final SettingSection mGroup;
        private String mKeyName;
        private String mStrValue;

        private String mComment; // comment lines written above the key
        /**
         * Items are created only through add, which passes an already lower-cased name; value and
         * comment start as null.
         */
        private SettingItem(SettingSection group, String keyName) {
            mGroup = group;
            mKeyName = keyName;
            mStrValue = null;
            mComment = null;
        }

        public SettingSection getGroup() {
            return mGroup;
        }

        public String getName() {
            return mKeyName;
        }

        /**
         * Lower-cases non-empty names but does not re-key the section's map, so the map entry
         * keeps the key it was added under.
         */
        public void setName(String name) {
            if (!TextUtils.isEmpty(name))
                mKeyName = name.toLowerCase();
            else
                mKeyName = name;
        }

        public String getValue() {
            return mStrValue;
        }

        public void setValue(String value) {
            mStrValue = value;
        }

        public void setComment(String comment) {
            mComment = comment;
        }

        public String getComment() {
            return mComment;
        }

        /**
         * Each comment line, split on LF or CRLF, becomes "#line\r\n". For example, comment
         * "a\nb", key "x" and value "1" give "#a\r\n#b\r\nx  =  1". A null or empty value leaves
         * "x  =  ", and nothing follows the value.
         */
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(mComment)) {
                String[] strs = mComment.split("\\n|\\r\\n");
                for (int i = 0; i < strs.length; ++i) {
                    builder.append("#");
                    builder.append(strs[i]);
                    builder.append("\r\n");
                }
            }
            builder.append(mKeyName);
            builder.append("  =  ");
            if (!TextUtils.isEmpty(mStrValue)) {
                builder.append(mStrValue);
            }
            return builder.toString();
        }
    }
    
    private final BaseConfig mConfig;
    private String mName;
    /**
     * Stays null until the first add; isEmpty treats null as empty.
     */
    private Map<String, SettingItem> mItems;

    public SettingSection(BaseConfig config, String name) {
        mItems = null;
        mConfig = config;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Only setName lower-cases the name; a name passed to the constructor keeps its case.
     */
    public void setName(String name) {
        if (!TextUtils.isEmpty(name))
            mName = name.toLowerCase();
        else
            mName = name;
    }

    public BaseConfig getConfig() {
        return mConfig;
    }

    public Map<String, SettingItem> items() {
        return mItems;
    }

    public boolean isEmpty() {
        return (mItems != null) ? mItems.isEmpty() : true;
    }

    /**
     * With a null or empty map this returns null without touching keyName; otherwise a null
     * keyName throws from toLowerCase.
     */
    public SettingItem get(String keyName) {
        if (mItems != null && mItems.size() > 0)
            return mItems.get(keyName.toLowerCase());
        return null;
    }

    public SettingItem remove(String keyName) {
        if (mItems != null && mItems.size() > 0) {
            return mItems.remove(keyName.toLowerCase());
        }
        return null;
    }

    /**
     * Looks the key up first, so adding "Host" after "host" returns the same item and keeps its
     * value and comment.
     */
    public SettingItem add(String keyName) {
        SettingItem item = null;
        if (mItems != null) {
            item = mItems.get(keyName.toLowerCase());
        } else {
            mItems = new HashMap<String, SettingItem>();
        }
        if (item == null) {
            item = new SettingItem(this, keyName.toLowerCase());
            mItems.put(keyName.toLowerCase(), item);
        }
        return item;
    }
}
