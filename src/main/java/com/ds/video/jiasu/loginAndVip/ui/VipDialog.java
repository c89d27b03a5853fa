/*
 * Non-cancellable dialog that offers to buy membership and, unless hideAd is set, to watch an ad
 * instead. The static show first checks UserManager and calls onAlreadyVip in place of opening the
 * dialog for members. onCreate inflates the layout and binds the views and click listeners, and
 * show() rebinds the views and reapplies the cancel flags. Tapping the ad, or closing while the ad
 * is offered, reports onDismissed; buying opens VipActivity or RegisterActivity and never calls
 * back.
 */
package com.ds.video.jiasu.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ds.video.jiasu.R;
import com.ds.video.jiasu.util.UserManager;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class VipDialog extends Dialog {
    /**
     * May be null for the click handlers, which check it, but the static show calls it directly
     * for members.
     */
    public VipDialogCallback callback;
    private QMUIAlphaImageButton adButton;
    private QMUIAlphaImageButton buyButton;
    private ImageView closeButton;
    private final boolean hideAd;

    public VipDialog(Context context, VipDialogCallback callback, boolean hideAd) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        this.hideAd = hideAd;
    }

    private void bindViews() {
        this.buyButton = findViewById(R.id.buy);
        this.adButton = findViewById(R.id.showAd);
        this.closeButton = findViewById(R.id.close);
        // Applied again on every show(), since show() calls bindViews after onCreate has already
        // run it.
        this.adButton.setVisibility(this.hideAd ? View.GONE : View.VISIBLE);
    }

    private void bindListeners() {
        this.adButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                VipDialog.this.onAdClicked(view);
            }
        });
        this.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                VipDialog.this.onBuyClicked(view);
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                VipDialog.this.onCloseClicked(view);
            }
        });
    }

    private void onAdClicked(View view) {
        VipDialogCallback vipDialogCallback = this.callback;
        if (vipDialogCallback != null) {
            vipDialogCallback.onDismissed();
        }
        dismiss();
    }

    private void onBuyClicked(View view) {
        // Logged-in users go to VipActivity; everyone else goes to registration, launched with
        // true.
        if (UserManager.getInstance().isLogin()) {
            getContext().startActivity(new Intent(getContext(), VipActivity.class));
        } else {
            RegisterActivity.launch(getContext(), true);
        }
        dismiss();
    }

    private void onCloseClicked(View view) {
        // With hideAd set, closing is silent; otherwise closing reports onDismissed, just like
        // choosing the ad.
        if (!this.hideAd) {
            VipDialogCallback vipDialogCallback = this.callback;
            if (vipDialogCallback != null) {
                vipDialogCallback.onDismissed();
            }
        }
        dismiss();
    }

    /**
     * Members never see the dialog: onAlreadyVip is called and nothing is shown.
     */
    public static void show(Context context, VipDialogCallback vipDialogCallback, boolean hideAd) {
        if (UserManager.getInstance().isVip()) {
            vipDialogCallback.onAlreadyVip();
        } else {
            new VipDialog(context, vipDialogCallback, hideAd).show();
        }
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.login_dialog_vip);
        setCanceledOnTouchOutside(false);
        bindViews();
        bindListeners();
    }

    @Override // android.app.Dialog
    public void show() {
        // On the first call super.show() runs onCreate, so the views exist before bindViews looks
        // them up.
        super.show();
        setCanceledOnTouchOutside(false);
        // Together with the outside-touch flag, this blocks the back key, so the dialog closes
        // only through its three buttons.
        setCancelable(false);
        bindViews();
    }
}
