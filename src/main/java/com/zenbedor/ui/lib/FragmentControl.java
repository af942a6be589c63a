/*
 * Keeps a stack of tag and fragment pairs that mirrors the main activity's support FragmentManager
 * back stack for the main_frame container, so the app can tell which screen is on top. Showing a
 * fragment adds it in a transaction whose back-stack entry is named by its tag, then pushes it
 * onto the mirror. Closing or navigating pops back-stack entries first, then pops a matching
 * number of mirror entries, which resumes the newly exposed fragment or the main control. An empty
 * mirror means the main layer, "MainFragment", is on top. Each push and pop also updates the
 * exception handler's record of the top fragment.
 */
package com.zenbedor.ui.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwExceptionHandler;
import com.zenbedor.konking.MainActivity;
import com.zenbedor.konking.R;

import java.util.Stack;

public class FragmentControl {
    public static final String MAIN_FRAGMENT = "MainFragment";
    /**
     * Created eagerly when the class loads; every caller shares this one instance and its stack.
     */
    private static FragmentControl inst = new FragmentControl();
    static final String Tag = "FragmentControl";

    enum FragType {Type_Sub_Flag, Type_Main_Flag, Type_Content_Flag}

    /**
     * The top is the last element. Entries are added only by pushFragment and removed only in
     * popFragment, popAllFragment, init and realese, so they stay in step with the back stack only
     * when callers use this class.
     */
    Stack<Pair<String, Fragment>> fragmentStack = new Stack<>();
    private Bitmap defaultThumb = null;

    public static FragmentControl getInstance() {
        // Fails the debug check off the main thread, because the unsynchronized stack and fragment
        // transactions are only touched there.
        KwDebug.mustMainThread();
        return inst;
    }

    public void init() {
        LogMgr.d(Tag, "init");

        fragmentStack.clear();
    }

    public void realese() {
        LogMgr.d(Tag, "realese");

        fragmentStack.clear();
    }

    public boolean showMainFragAnimation(Fragment frag, String ftag, int animation) {
        // Any Throwable from the transaction is logged and turned into a false result, so callers
        // never see the exception.
        boolean ret = false;
        try {
            ret = showFragment(frag, ftag, FragType.Type_Main_Flag, animation);
        } catch (Throwable e) {
            LogMgr.e(Tag, "show main fragement error");
        }
        return ret;
    }

    public boolean showMainFrag(Fragment frag, String ftag) {
        boolean ret = false;
        try {
            ret = showFragment(frag, ftag, FragType.Type_Main_Flag, 0);
        } catch (Throwable e) {
            LogMgr.e(Tag, "show main fragement error");
        }
        return ret;
    }

    boolean showFragment(Fragment fragment, String fragTag, FragType type, int animation) {
        // Only BaseSwipeFragment instances are expected, because onKeyDown forwards keys only to
        // that type.
        KwDebug.classicAssert(fragment instanceof BaseSwipeFragment, "FragmentControl 没有继承basefragment");
        FragmentManager fm = MainActivity.getInstance().getSupportFragmentManager();
        String currenttag = getTopFragmentName();
        // Compares references, not string contents, so this skip only fires when the caller passes
        // the very same tag object that is on top.
        if (currenttag == fragTag) {
            return false;
        }
        FragmentTransaction ft = fm.beginTransaction();
        // Zero means no custom enter animation; the exit animation is always zero.
        if (animation != 0) {
            ft.setCustomAnimations(animation, 0);
        }
        ft.add(R.id.main_frame, fragment, fragTag);

        // With the stack [A, B] this hides A, the entry below the current top, before the new
        // fragment is pushed.
        if (fragmentStack.size() > 1) {
            ft.hide(fragmentStack.get(fragmentStack.size() - 2).second);//hide prev frag
        }

        ft.setTransition(0);
        // The tag becomes the back-stack entry name, which naviMainFragment and closeFragmentUp
        // later match with contains().
        ft.addToBackStack(fragTag);
        // The mirror is updated and the previous top paused right away, while the commit only
        // schedules the transaction to run later.
        pushFragment(fragment, fragTag);
        ft.commitAllowingStateLoss();

        return true;
    }

    void pushFragment(Fragment fragment, String fragTag) {
        // The outgoing screen is paused by calling onPause directly: the main control when the
        // stack is empty or topped by MainFragment, otherwise the current top fragment.
        if (isMainLayerShow()) {
            MainActivity.getInstance().getMainControl().onPause();
        } else {
            Fragment prevfrag = getTopFragment();
            if (prevfrag != null)
                prevfrag.onPause();
        }
        Pair<String, Fragment> obj = new Pair<String, Fragment>(fragTag, fragment);
        fragmentStack.push(obj);
        // Records which screen is on top for the exception handler, together with the time it
        // changed.
        KwExceptionHandler.topFragment = fragment.getClass().getName();
        KwExceptionHandler.topFragmentChangeTime = System.currentTimeMillis();

        LogMgr.d(Tag, "show fragment:" + fragment.getClass().getName());
    }

    public Fragment getFragment(String fragTag) {
        // Scans from bottom to top and returns the first match, so a duplicated tag yields the
        // lowest instance.
        for (int i = 0; i < fragmentStack.size(); i++) {
            Pair<String, Fragment> obj = fragmentStack.get(i);
            if (obj.first.equals(fragTag)) {
                return obj.second;
            }
        }
        return null;
    }

    public boolean naviFragment(String fragTag) {
        LogMgr.d(Tag, "naviMainFragment to: " + fragTag);
        boolean ret = false;
        try {
            if (MAIN_FRAGMENT.equals(fragTag)) {
                // Returning to the main layer pops everything; ret stays false on this path.
                clearBackStack();
            } else {
                ret = naviMainFragment(fragTag);
            }
        } catch (Exception e) {
            LogMgr.e(Tag, "naviMainFragment to:" + fragTag + "error!");
        }
        return ret;
    }

    private void clearBackStack() {
        FragmentManager fm = MainActivity.getInstance().getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        LogMgr.d(Tag, "clearBackStack count:" + count);
        if (count > 0) {
            // Popping the first entry inclusively removes every entry, after which the mirror is
            // simply cleared.
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            popAllFragment();
        }
    }

    private boolean naviMainFragment(String fragTag) {
        FragmentManager fm = MainActivity.getInstance().getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();

        LogMgr.d(Tag, "naviMainFragment count:" + count + " ftag:" + fragTag);

        for (int i = 0; i < count; i++) {

            FragmentManager.BackStackEntry frag = fm.getBackStackEntryAt(i);
            // Matches the lowest back-stack entry whose name contains the tag, so a tag that is
            // part of a longer name also matches.
            if (frag != null && !TextUtils.isEmpty(fragTag) && frag.getName().contains(fragTag)) {
                if (i < (count - 1)) {
                    // Keeps the matched entry and pops everything above it. With 4 entries and a
                    // match at index 1, entries 2 and 3 go, and with a mirror of 4 this pops 4 - 1
                    // - 1 = 2 mirror entries.
                    fm.popBackStack(fm.getBackStackEntryAt(i + 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);//popback all frag
                    popFragment(fragmentStack.size() - i - 1);//pop
                }
                return true;
            }
        }

        return false;
    }

    void popFragment(int count) {
        LogMgr.d(Tag, "popFragment count:" + count);
        // Extra pops on an empty stack are only logged, so the loop never throws.
        for (int i = 0; i < count; i++) {
            if (fragmentStack.size() > 0) {
                Pair<String, Fragment> frag = fragmentStack.pop();
                LogMgr.d(Tag, "pop fragment:" + frag.first);
            } else {
                LogMgr.e(Tag, "pop fragment error");
            }
        }

        // After popping, the newly exposed screen is resumed directly, mirroring the pause done in
        // pushFragment.
        if (isMainLayerShow()) {
            MainActivity.getInstance().getMainControl().onResume();
            KwExceptionHandler.topFragment = MAIN_FRAGMENT;
        } else {
            Fragment prevFrag = getTopFragment();
            if (prevFrag != null) {
                prevFrag.onResume();
                KwExceptionHandler.topFragment = prevFrag.getClass().getName();
                KwExceptionHandler.topFragmentChangeTime = System.currentTimeMillis();
            }
        }
    }

    void popAllFragment() {
        LogMgr.d(Tag, "popAllFragment");
        fragmentStack.clear();
        // Unlike popFragment, nothing is resumed here.
        KwExceptionHandler.topFragment = MAIN_FRAGMENT;
    }

    public boolean closeFragment() {
        LogMgr.d(Tag, "closeFragment in");
        boolean ret = false;
        try {
            FragmentManager fm = MainActivity.getInstance().getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();

            LogMgr.d(Tag, "closeFragment count:" + count);

            if (count > 0) {
                // Pops only the newest entry, then removes one mirror entry to match.
                FragmentManager.BackStackEntry frag = fm.getBackStackEntryAt(count - 1);

                fm.popBackStack(frag.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                popFragment(1);
                ret = true;
            }
        } catch (Exception e) {
            LogMgr.e(Tag, "closeFragment error!");
        }
        return ret;
    }

    public boolean closeFragmentUp(String fragTag) {
        LogMgr.d(Tag, "closefragmentinclude to: " + fragTag);
        boolean ret = false;
        try {
            FragmentManager fm = MainActivity.getInstance().getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();

            for (int i = 0; i < count; i++) {
                FragmentManager.BackStackEntry frag = fm.getBackStackEntryAt(i);
                if (frag != null && !TextUtils.isEmpty(fragTag) && frag.getName().contains(fragTag)) {
                    if (i < (count - 1)) {
                        // Unlike naviMainFragment this pops the matched entry too. With 4 entries
                        // and a match at index 1, entries 1 to 3 go and popFragment gets 4 - 1 = 3
                        // when the mirror holds 4. A match on the top entry pops nothing but still
                        // returns true.
                        fm.popBackStack(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        // sync fragment stack
                        popFragment(fragmentStack.size() - i);//pop
                    }
                    ret = true;
                    break;
                }
            }
        } catch (Exception e) {
            LogMgr.w(Tag, "closefragmentinclude to: " + fragTag + "error!");
        }
        return ret;
    }

    public boolean isMainLayerShow() {
        final String strTag0 = getTopFragmentName();
        // True both for an empty stack and for an entry pushed under the MainFragment tag.
        return strTag0.equals(MAIN_FRAGMENT);
    }

    public Fragment getTopFragment() {
        try {
            if (fragmentStack.size() > 0) {
                return fragmentStack.get(fragmentStack.size() - 1).second;
            }
            // With an empty stack, the main control's current page counts as the top fragment.
            if (null != MainActivity.getInstance() && null != MainActivity.getInstance().getMainControl()) {
                return MainActivity.getInstance().getMainControl().getCurFrag();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public String getTopFragmentName() {
        if (fragmentStack.size() > 0) {
            return fragmentStack.get(fragmentStack.size() - 1).first;
        } else {
            return MAIN_FRAGMENT;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        Fragment topfrag = getTopFragment();
        if (null != topfrag) {
            // Other fragment types get no key events, and the event is reported as unhandled.
            if (topfrag instanceof BaseSwipeFragment) {
                ret = ((BaseSwipeFragment) topfrag).onKeyDown(keyCode, event);
            }
        }

        return ret;
    }

    public Bitmap getDefaultImage() {
        // Decoded once on first use and cached for later calls.
        if (null == defaultThumb) {
            defaultThumb = BitmapFactory.decodeResource(MainActivity.getInstance().getResources(), R.drawable.imageloading);
        }
        KwDebug.classicAssert(defaultThumb != null);
        return defaultThumb;
    }
}
