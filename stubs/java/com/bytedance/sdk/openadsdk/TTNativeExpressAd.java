// Stand-in for the Pangle ad SDK's TTNativeExpressAd: renders a plain grey "广告" banner.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

public class TTNativeExpressAd {
    private final Context context;
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;

    TTNativeExpressAd(Context context) {
        this.context = context;
    }

    /** Only one banner is served, so there is nothing to rotate. */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public DislikeInfo getDislikeInfo() {
        // Returns a fixed list of three words here, whereas the real SDK returns the words that
        // come with each served ad.
        return new DislikeInfo(Arrays.asList(
                new FilterWord("不感兴趣"), new FilterWord("重复出现"), new FilterWord("内容质量差")));
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        this.dislikeDialog = dialog;
    }

    /** Builds the banner view and hands it to onRenderSuccess (sizes in px). */
    public void render() {
        // Builds a local grey label rather than rendering the served ad creative as the real SDK
        // does.
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked(v, 0);
                if (dislikeDialog != null) dislikeDialog.show();
            }
        });
        if (listener != null)
            listener.onRenderSuccess(view, context.getResources().getDisplayMetrics().widthPixels, height);
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
