// Stand-in for the Pangle ad SDK's TTDislikeDialogAbstract.
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;

/** Base class for an app-made dialog that the SDK shows when the user dislikes an ad. */
public abstract class TTDislikeDialogAbstract extends Dialog {
    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }
}
