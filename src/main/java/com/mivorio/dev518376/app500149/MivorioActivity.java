/*
 * Subclasses answer the abstract questions, and the base wires the answers into the lifecycle.
 * onCreate applies detail theme overrides before the window exists, sets the content view, and
 * then turns on Up only when a parent screen is both reachable and loadable. onResume reports a
 * Shown event each time the screen comes to the front. An Up tap restarts the parent with the
 * screens above it cleared.
 */
package com.mivorio.dev518376.app500149;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: theme overrides for detail screens, the content view, the action bar with
 * Up to the parent screen, and the analytics report when a screen is shown.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /** Answers whether the parent screen can be reached with the theme the activity runs with. */
    public static class NavigationHelper {
        /** True when the entry name of the activity's theme contains themeName, ignoring case. */
        public boolean isParentReachable(Activity activity, String themeName) {
            try {
                // resolveThemeId gives 0 when the manifest names no theme; looking up entry 0
                // throws NotFoundException, so the answer is then false.
                String name = activity.getResources().getResourceEntryName(ThemeResolver.resolveThemeId(activity));
                // E.g. the entry AppTheme.NoActionBar with themeName noactionbar gives true.
                return name.toLowerCase().contains(themeName.toLowerCase());
            } catch (Resources.NotFoundException e) {
                return false;
            }
        }
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Detail subclasses override this to pick a different overrides style.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /** Called when the ads of the screen are to be loaded again; does nothing here. */
    public void onDelayedAdLoad() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // Applied before super.onCreate and with force true, so the overrides replace the
            // manifest theme's attributes before any view reads them.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (isToolbarEnabled() && actionBar != null) {
            // Both conditions must hold: the parent is reachable by theme, and a parent class
            // loads and is not this screen.
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable() && getParentClass() != null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackEvent(getActivityTypeForAnalytics(), "Shown", getActivityTitleForAnalytics());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button looks for a parent; any other item, or Up with no parent, goes to
        // super.
        Class<?> parent = item.getItemId() == android.R.id.home ? getParentClass() : null;
        if (parent != null) {
            // CLEAR_TOP removes the screens above a parent that is already in the task; finish
            // also ends this screen when the parent is new.
            startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    /** The first class of getParentClassNamesArray() that can be loaded and is not this screen. */
    private Class<?> getParentClass() {
        for (String name : getParentClassNamesArray()) {
            try {
                Class<?> cls = Class.forName(name);
                // This screen's own class is skipped, so a list that names it first falls through
                // to the next name.
                if (cls != getClass()) {
                    return cls;
                }
            } catch (ClassNotFoundException e) {
                // not a screen of this app; try the next one
            }
        }
        return null;
    }
}
