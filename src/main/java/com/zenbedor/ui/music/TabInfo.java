/*
 * Describes one tab by id, name, icon or key, and the class of its page fragment. createFragment
 * builds that fragment by reflection on first use and caches it. It passes the key to the fragment
 * types that accept one and sets the load flag on BaseFragment pages. Only id, name, icon and
 * notifyChange go into a Parcel, so every other field is lost across parceling.
 */
package com.zenbedor.ui.music;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.zenbedor.ui.common.IndicatorFragment;
import com.zenbedor.ui.lib.BaseFragment;
import com.zenbedor.ui.mine.MyMusicFragment;
import com.zenbedor.ui.radio.up.ChRadioMusicFragment;
import com.zenbedor.ui.search.SearchResultFragment;
import com.zenbedor.ui.user.CommentFragment;
import com.zenbedor.ui.user.UserMusicFragment;
import com.zenbedor.ui.video.upload.AnimHotFragment;

public class TabInfo implements Parcelable {

    /**
     * The creator reads parcels into IndicatorFragment.TabInfo objects, not into this class.
     */
    public static final Creator<IndicatorFragment.TabInfo> CREATOR = new Creator<IndicatorFragment.TabInfo>() {
        public IndicatorFragment.TabInfo createFromParcel(Parcel source) {
            return new IndicatorFragment.TabInfo(source);
        }

        public IndicatorFragment.TabInfo[] newArray(int size) {
            return new IndicatorFragment.TabInfo[size];
        }
    };
    private int id;
    private int icon;
    public String name = null;
    public boolean hasTips = false;
    public Fragment fragment = null;
    public boolean notifyChange = false;
    public String key = null;
    public boolean bneedloaddata = false;
    public Class fragmentClass = null;

    public TabInfo(int id, String name, int icon, Class fragmentClass) {
        this.name = name;
        this.id = id;
        this.icon = icon;
        this.fragmentClass = fragmentClass;
    }

    /**
     * This form sets no icon, so the icon stays 0.
     */
    public TabInfo(int id, String name, String key, Class fragmentClass) {
        this.name = name;
        this.id = id;
        this.key = key;
        this.fragmentClass = fragmentClass;
    }
    /**
     * Reads in the same order writeToParcel writes: id, name, icon, then notifyChange stored as an
     * int.
     */
    public TabInfo(Parcel source) {
        id = source.readInt();
        name = source.readString();
        icon = source.readInt();
        // Only the value 1 reads as true, and any other int reads as false.
        notifyChange = (source.readInt() == 1) ? true : false;
    }
    public TabInfo(int id, String name, Class fragmentClass) {
        this(id, name, 0, fragmentClass);
    }

    public TabInfo(int id, String name, boolean hasTips, Class fragmentClass) {
        this(id, name, 0, fragmentClass);
        this.hasTips = hasTips;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * The fragment is built only while none is cached. After that, later changes to key,
     * fragmentClass or bneedloaddata have no effect on the returned fragment.
     */
    public Fragment createFragment() {
        if (this.fragment == null)
            try {
                // Needs a public no-argument constructor on a Fragment subclass. Otherwise the
                // exception is caught, fragment stays null, and the next call tries again.
                fragment = (Fragment) fragmentClass.getConstructor().newInstance();
                // The key is passed only to the fragment types listed here, and any other class
                // never receives it.
                if (fragment instanceof SearchResultFragment) {
                    ((SearchResultFragment) fragment).setKey(key);
                } else if (fragment instanceof CommentFragment) {
                    ((CommentFragment) fragment).setKey(key);
                } else if (fragment instanceof AnimHotFragment) {
                    ((AnimHotFragment) fragment).setKey(key);
                } else if (fragment instanceof UserMusicFragment) {
                    ((UserMusicFragment) fragment).setKey(key);
                } else if (fragment instanceof MusicFragment) {
                    ((MusicFragment) fragment).setKey(key);
                } else if (fragment instanceof MusicLibFragment) {
                    ((MusicLibFragment) fragment).setKey(key);
                }else if (fragment instanceof MyMusicFragment) {
                    ((MyMusicFragment) fragment).setKey(key);
                }else if (fragment instanceof MusicListLibFragment) {
                    ((MusicListLibFragment) fragment).setKey(key);
                }else if (fragment instanceof ChRadioMusicFragment) {
                    ((ChRadioMusicFragment) fragment).setKey(key);
                }

                // bneedloaddata must be set before the first createFragment call to reach the
                // fragment.
                if (bneedloaddata && this.fragment instanceof BaseFragment) {
                    ((BaseFragment) this.fragment).bneedloaddata = true;
                }
            } catch (Exception e) {
                // Errors are only printed, so the caller may get null, or a fragment built before
                // a later step threw.
                e.printStackTrace();
            }
        return fragment;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // hasTips, key, bneedloaddata, fragment and fragmentClass are not written, so a rebuilt
        // tab gets their defaults.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(icon);
        dest.writeInt(notifyChange ? 1 : 0);
    }

}
