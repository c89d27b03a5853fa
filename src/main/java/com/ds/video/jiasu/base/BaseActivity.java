/*
 * Base screen whose onCreate sets the subclass layout, applies the optional light status bar and
 * swipe-right-to-close gesture, then calls initViews, in that order. It keeps at most one loading
 * dialog, shows tip dialogs that close themselves, caches view lookups by id, and on destroy
 * unregisters from EventBus if the subclass registered.
 */
package com.ds.video.jiasu.base;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set to the activity itself in onCreate, so it is null before super.onCreate has run.
     */
    protected Context context;
    private QMUITipDialog loadingDialog;
    /**
     * Created only when isSwipeBackEnabled returns true; otherwise it stays null and
     * dispatchTouchEvent skips it.
     */
    private GestureDetector swipeBack;
    /**
     * Raw map from Integer id to View, filled lazily by findViewCached.
     */
    private HashMap viewCache;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    protected boolean isStatusBarLightMode() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout is set before initViews so that subclasses can find their views there.
        setContentView(getLayoutId());
        if (isStatusBarLightMode()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
        if (isSwipeBackEnabled()) {
            // A swipe to the right closes the screen.
            swipeBack = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                    // The screen closes only after a drag of more than 200 px to the right that is
                    // faster across than up or down; e.g. 250 px with velocityX 1200 and velocityY
                    // 300 finishes, and a leftward swipe never does.
                    if (down != null && up.getX() - down.getX() > 200 && velocityX > Math.abs(velocityY)) {
                        finish();
                    }
                    return false;
                }
            });
        }
        initViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBack != null) {
            // Every touch goes to the detector first, but its result is ignored, so child views
            // still get the event through super.
            swipeBack.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        // The check leaves alone any screen that never called registerEventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void showLoading(String message) {
        // Any earlier loading dialog is dismissed first, so at most one is shown and the field
        // always points at the visible one.
        hideLoading();
        // create(false) makes the dialog non-cancelable, so it stays until hideLoading runs.
        loadingDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(message).create(false);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showHintTip(View view, String message) {
        showTip(view, message, QMUITipDialog.Builder.ICON_TYPE_NOTHING);
    }

    public void showWarningTip(View view, String message) {
        showTip(view, message, QMUITipDialog.Builder.ICON_TYPE_INFO);
    }

    public void showInfoTip(View view, String message) {
        showTip(view, message, QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
    }

    public void showErrorTip(View view, String message) {
        showTip(view, message, QMUITipDialog.Builder.ICON_TYPE_FAIL);
    }

    // A tip shows its message and goes away by itself after 1.5 s.
    private void showTip(View view, String message, int iconType) {
        final QMUITipDialog tip = new QMUITipDialog.Builder(this).setIconType(iconType).setTipWord(message).create();
        tip.show();
        // The 1500 ms dismissal is queued on the given view, not tracked by the activity.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                tip.dismiss();
            }
        }, 1500);
    }

    // Looks up views once and keeps them by id.
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        // A null from findViewById is stored too, but get returns null for it again, so a missing
        // id is looked up again on each call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
