/*
 * Shows a caller-supplied View as the whole content of a Presentation window on a given Display,
 * keeps that window non-focusable and ignores the Back key.
 */
package cn.jalderen.smartplayerplugin;

import android.annotation.TargetApi;
import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

@TargetApi(20)
class MyPresentation extends Presentation {
    final View mView;

    public MyPresentation(Context context, Display display, View view) {
        super(context, display);
        mView = view;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mView);

        // Set again after setContentView, as in the constructor, so the window keeps
        // FLAG_NOT_FOCUSABLE and does not take input focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * The empty override replaces Dialog's default back handling, so Back never cancels this
     * presentation.
     */
    @Override
    public void onBackPressed() {

    }
}
