/*
 * Collects feedback and posts it as a form. submit trims the content field and stops with a
 * warning tip when it is empty. Otherwise it shows the loading state and posts appid, content and
 * contact to api/feedback, then parses the reply as AdConfigModel. A code equal to SUCCESSCODE
 * toasts thanks and closes the screen. Any other code, or a network or parse error, hides the
 * loading state and shows an error tip on the top bar.
 */
package com.ds.video.jiasu.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ds.video.jiasu.R;
import com.ds.video.jiasu.ViewIds;
import com.ds.video.jiasu.base.BaseActivity;
import com.ds.video.jiasu.loginAndVip.model.AdConfigModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * Sends the feedback text and an optional contact to the account server (api/feedback).
 */
public final class FeedbackActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("意见反馈");
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        findViewCached(ViewIds.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                submit();
            }
        });
    }

    private void submit() {
        final QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(ViewIds.topBar);
        // Trimming makes input of only spaces count as empty, so it is rejected before any request
        // is made.
        String content = ((EditText) findViewCached(ViewIds.et_content)).getText().toString().trim();
        if (content.length() == 0) {
            showWarningTip(topBar, "请输入反馈内容");
            return;
        }
        showLoading("正在提交...");
        RxHttpFormParam request = RxHttp.postForm("api/feedback");
        request.add("appid", "YOUR_APP_ID");
        request.add("content", content);
        // The contact is trimmed but not checked, so an empty contact goes out as an empty field.
        request.add("contact", ((EditText) findViewCached(ViewIds.et_contact)).getText().toString().trim());
        // RxLife.toMain delivers the reply on the main thread and ties the subscription to this
        // activity, so the callbacks can touch views.
        request.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<AdConfigModel>() {
            @Override
            public final void accept(AdConfigModel model) {
                hideLoading();
                if (model.getCode() == AdConfigModel.SUCCESSCODE) {
                    Toast.makeText(FeedbackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // The server's msg is shown when present; an empty or null msg falls back to
                    // the generic retry text.
                    showErrorTip(topBar, TextUtils.isEmpty(model.getMsg()) ? "提交失败，请重试" : model.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                hideLoading();
                showErrorTip(topBar, "提交失败，请重试");
            }
        });
    }
}
