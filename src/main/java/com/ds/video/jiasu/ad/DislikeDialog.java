/*
 * Builds the dislike dialog's content in code: a white vertical list with one text row per filter
 * word of the given DislikeInfo. A tap on a row reports that word to the listener, when one is
 * set, and dismisses the dialog. The listener is read at tap time, so setOnDislikeListener may be
 * called any time before the tap.
 */
package com.ds.video.jiasu.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

/**
 * Lists the ad's dislike reasons; picking one tells the listener and closes the dialog.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {
    private final DislikeInfo dislikeInfo;
    private OnDislikeListener onDislikeListener;

    public DislikeDialog(Activity activity, DislikeInfo dislikeInfo) {
        super(activity);
        this.dislikeInfo = dislikeInfo;
    }

    public void setOnDislikeListener(OnDislikeListener listener) {
        this.onDislikeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择不感兴趣的原因");
        // Converts 16 dp to pixels with the screen density, e.g. 48 px at density 3.0; the cast
        // truncates any fraction.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // With no info or no filter words, the dialog shows an empty list.
        if (dislikeInfo != null && dislikeInfo.getFilterWords() != null) {
            for (final FilterWord word : dislikeInfo.getFilterWords()) {
                TextView item = new TextView(getContext());
                item.setText(word.getName());
                item.setTextSize(16);
                item.setTextColor(Color.DKGRAY);
                item.setPadding(padding, padding, padding, padding);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is optional, so a tap without one only closes the dialog.
                        if (onDislikeListener != null) onDislikeListener.onSelected(word);
                        dismiss();
                    }
                });
                layout.addView(item);
            }
        }
        setContentView(layout);
    }

    public interface OnDislikeListener {
        void onSelected(FilterWord word);
    }
}
