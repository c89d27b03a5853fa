/*
 * Shows a bundled text document chosen by the "type" extra, defaulting to 0. TITLES and TEXTS are
 * parallel arrays, so one index picks both the top-bar title and the raw resource. initViews reads
 * the whole resource into a byte buffer and shows it as UTF-8 text.
 */
package com.ds.video.jiasu.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ds.video.jiasu.R;
import com.ds.video.jiasu.ViewIds;
import com.ds.video.jiasu.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * One of the app's documents by "type": 0 privacy policy, 1 user agreement, 2 VIP agreement.
 */
public final class PrivacyActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    /**
     * The order must match TEXTS: the title at index i belongs to the document at TEXTS[i].
     */
    private static final String[] TITLES = {"隐私政策", "用户协议", "会员服务协议"};
    private static final int[] TEXTS = {R.raw.privacy_policy, R.raw.user_agreement, R.raw.vip_agreement};

    public static final class Companion {
        public void start(Context context, int type) {
            Intent intent = new Intent(context, PrivacyActivity.class);
            intent.putExtra("type", type);
            context.startActivity(intent);
        }

        private Companion() {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initViews() {
        int type = getIntent().getIntExtra("type", 0);
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle(TITLES[type]);
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        // Bytes are gathered first and decoded once at the end, so a multi-byte UTF-8 character
        // split across two 4096-byte reads still decodes correctly.
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // try-with-resources closes the stream both on success and on an IOException.
        try (InputStream in = getResources().openRawResource(TEXTS[type])) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // The document ships with the app; a read error leaves what was read.
        }
        ((TextView) findViewCached(ViewIds.tv_content)).setText(new String(text.toByteArray(), StandardCharsets.UTF_8));
    }
}
