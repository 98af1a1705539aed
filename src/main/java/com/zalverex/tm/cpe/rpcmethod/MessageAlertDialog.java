/*
 * Shows an on-screen notification described by MessageNotifyArgs. showMessageDialog picks a
 * renderer by content type: text, APK and image messages inflate a layout, wire its controls to
 * cancelDialog, then create or reuse one system-alert Dialog through createPanelDialog and show
 * it, while a URL message opens a browser and shows no dialog. The notifyDialog and isNeedShow
 * fields are shared state: the dialog is created once per instance and later calls only swap its
 * content, and isNeedShow decides whether the timer thread started for display-only messages
 * dismisses it. Image messages load their picture on a static two-thread executor shared by every
 * instance and update the views from callbacks.
 */
package com.zalverex.tm.cpe.rpcmethod;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalverex.tm.cpe.R;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.SoftwaremoduleManager;
import com.zalverex.tm.cpe.core.manager.listener.DialogOperatorListener;
import com.zalverex.tm.cpe.monitor.monitortask.LoadImageAsyncTask;
import com.zalverex.tm.cpe.monitor.monitortask.LoadImageCallBack;
import com.zalverex.tm.cpe.tr069.cperpcmethod.MessageNotifyArgs;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MessageAlertDialog {
    private final static String TAG = "MessageAlertDialog";

    /**
     * Shared by all instances, so at most two image loads run at the same time across dialogs.
     */
    private static ScheduledThreadPoolExecutor SCHEDULED_THREADPOOL_EXECUTOR = (ScheduledThreadPoolExecutor) Executors
            .newScheduledThreadPool(2);

    /**
     * Created on the first show and then reused; later calls to createPanelDialog only replace its
     * content, so window gravity and size stay as first set.
     */
    private Dialog notifyDialog = null;

    private LinearLayout mMainPanel = null;

    private Button sureBtn = null;

    private ScrollTextView message;

    private TextView url;

    private LinearLayout imageLayout = null;

    /**
     * Total time in milliseconds the timer thread waits before closing a dialog; with sleepTime at
     * 1000 it polls ten times.
     */
    private long showTime = 10 * 1000;

    /**
     * True means the dialog stays until the user closes it; only the centered display-only text
     * path sets it false, which lets cancelThread dismiss it.
     */
    private boolean isNeedShow = true;

    private Context context;

    private MessageNotifyArgs mArgs;

    private LinearLayout mLinearLayout = null;

    private LayoutInflater inflater;

    private Animation animation;

    private TextView titleText;

    private ImageView imageView;

    private ProgressBar progressBar;

    private TextView imageLoadFaild;

    /**
     * Polling step of cancelThread, in milliseconds.
     */
    private long sleepTime = 1 * 1000;

    /**
     * May be null, and every use is null-checked; it is told about clicks on a loaded image and
     * about each dismissal, and it is handed to the APK install.
     */
    private DialogOperatorListener operatorListner;

    private SoftwaremoduleManager mSoftwaremoduleManager;

    /**
     * Null when built with the plain Context constructor, in which case clicking an APK link only
     * closes the dialog.
     */
    private CpeContext mContext;

    /**
     * Takes the Android context from the CPE context and keeps the listener, so APK installs and
     * listener callbacks are available.
     */
    public MessageAlertDialog(CpeContext mContext, MessageNotifyArgs mArgs,
            DialogOperatorListener operatorListner) {
        super();
        this.mContext = mContext;
        this.context = mContext.getAndroidContext();
        this.mArgs = mArgs;
        this.operatorListner = operatorListner;
    }

    public MessageAlertDialog(Context context, MessageNotifyArgs mArgs) {
        super();
        this.context = context;
        this.mArgs = mArgs;
    }

    public void showMessageDialog() {
        // Must be set before any renderer runs, since each one inflates its layout with it.
        inflater = LayoutInflater.from(context);
        int contentType = mArgs.getContentType();
        int messageType = mArgs.getMessageType();
        // content types: 1 text, 2 apk, 3 image, 4 url
        switch (contentType) {
        case 1:
            showText(mArgs, messageType);
            break;
        case 2:
            showApk(mArgs, messageType);
            break;
        case 3:
            showImage(mArgs, messageType);
            break;
        case 4:
            showUrl(mArgs, messageType);
            break;
        // Unknown content types show nothing; for message type 0 the timer thread still starts but
        // exits at once, unless an earlier centered text message on this instance left isNeedShow
        // false.
        default:
            break;
        }
        // display-only messages are dismissed automatically
        if (messageType == 0) {
            // The thread closes the dialog only when the renderer left isNeedShow false, which
            // happens just for centered text; other display-only messages stay up.
            cancelThread();
        }
    }

    private void showUrl(MessageNotifyArgs mArgs, int messageType) {
        // Opens the content as a link at once; no dialog is built and isNeedShow is not touched.
        openUrl(mArgs.getContent());
    }

    private void showImage(MessageNotifyArgs mArgs, int messageType) {
        isNeedShow = true;
        mMainPanel = (LinearLayout) inflater.inflate(R.layout.notify_message_image, null);
        this.mLinearLayout = (LinearLayout) mMainPanel.findViewById(R.id.notify_message_image);
        sureBtn = (Button) mMainPanel.findViewById(R.id.image_sure_button);
        // regist needs sureBtn, so it follows that lookup.
        regist();
        imageLayout = (LinearLayout) mMainPanel.findViewById(R.id.notyfy_image_layout);
        titleText = (TextView) mMainPanel.findViewById(R.id.image_title);
        imageView = (ImageView) mMainPanel.findViewById(R.id.notyfy_image);
        progressBar = (ProgressBar) mMainPanel.findViewById(R.id.notyfy_progressBar);
        imageLoadFaild = (TextView) mMainPanel.findViewById(R.id.load_fail);

        // The picture is fetched from the content, while the click target defaults to the same
        // content and is replaced by a trimmed targetUrl from the JSON extra; bad JSON or a
        // missing key keeps the default.
        String targetUrl = mArgs.getContent();
        String expandAttr = mArgs.getExpandAttr();
        if (expandAttr != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(expandAttr);
                targetUrl = json.getString("targetUrl").trim();

            } catch (Exception e) {
            }
        }

        final String targetFinal = targetUrl;
        // Runs the load on the shared executor with the image view as its target; one callback
        // then reveals either the image or the failure text.
        LoadImageAsyncTask asyncTask = new LoadImageAsyncTask(imageView, mArgs.getContent(), 4,
                true, null, new LoadImageCallBack() {
                    // Hides the progress bar, shows the image and makes it clickable: a click
                    // opens the target link, tells the listener, then closes the dialog.
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        imageLayout.setVisibility(View.VISIBLE);
                        imageLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openUrl(targetFinal);
                                if (operatorListner != null) {
                                    operatorListner.onClick();
                                }
                                cancelDialog();
                            }
                        });
                    }

                    @Override
                    public void onFaild() {
                        // Posted to the image view so the view changes run on that view's thread;
                        // a click on the failure text opens the target link and closes the dialog
                        // without notifying the listener.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageLoadFaild.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                imageLoadFaild.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openUrl(targetFinal);
                                        cancelDialog();
                                    }
                                });
                            }
                        });
                    }
                });

        asyncTask.executeOnExecutor(SCHEDULED_THREADPOOL_EXECUTOR);
        // The title is set while the image may still be loading; the progress bar stays until one
        // callback hides it.
        titleText.setText(mArgs.getTitle());
        animation = AnimationUtils.loadAnimation(context, R.anim.enteralpha);
        mLinearLayout.setAnimation(animation);
        // Image dialogs always ask for the centered layout, 400 by 300 pixels on first creation.
        notifyDialog = createPanelDialog(context, mMainPanel, null, "center");
        showDialog();
    }

    private void showApk(MessageNotifyArgs mArgs, int messageType) {
        isNeedShow = true;
        mMainPanel = (LinearLayout) inflater.inflate(R.layout.notify_message_with_url, null);
        this.mLinearLayout = (LinearLayout) mMainPanel.findViewById(R.id.notify_message_with_url);
        sureBtn = (Button) mMainPanel.findViewById(R.id.message_sure_button);
        url = (TextView) mMainPanel.findViewById(R.id.message_url);
        titleText = (TextView) mMainPanel.findViewById(R.id.message_title);
        regist();
        // The content fills the title line and the title fills the clickable link text; the
        // install later reads the title line back, so the content text is what it receives.
        titleText.setText(mArgs.getContent());
        url.setText(mArgs.getTitle());
        url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mContext != null) {
                    mSoftwaremoduleManager = mContext.getManager(SoftwaremoduleManager.class);
                    // The module id is the current time in milliseconds followed by
                    // MessageAlertDialog, so installs started in different milliseconds get
                    // different ids; the version is fixed at 1.0.
                    mSoftwaremoduleManager.install(String.valueOf(System.currentTimeMillis())
                            + "MessageAlertDialog", "1.0", titleText.getText()
                            .toString(), 1, false, false, operatorListner);
                }
                // The dialog closes whether or not an install was started.
                cancelDialog();
            }
        });
        animation = AnimationUtils.loadAnimation(context, R.anim.enteralpha);
        mLinearLayout.setAnimation(animation);
        notifyDialog = createPanelDialog(context, mMainPanel, null, "center");
        showDialog();
    }

    private void showText(MessageNotifyArgs mArgs, int messageType) {
        // Placement used when the extra omits or cannot supply a layout.
        String layout = "bottom";
        // Message type 0 is display-only; 1 shows an OK button. Other types show nothing.
        if (messageType == 0) {

            String expandAttr = mArgs.getExpandAttr();
            // Marquee repeat count used unless the extra gives scrollCount.
            int scrollCount = 2;
            if (expandAttr != null) {
                JSONObject json = null;
                try {
                    json = new JSONObject(expandAttr);
                    // Each key is read in its own try, so a missing layout still lets scrollCount
                    // apply, and the reverse.
                    try {
                        layout = json.getString("layout").trim();
                    } catch (Exception e) {
                    }
                    try {
                        scrollCount = json.getInt("scrollCount");
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }
            }

            // Any layout other than center, ignoring case, gives the bottom marquee strip, which
            // stays until tapped because isNeedShow is true.
            if (!layout.equalsIgnoreCase("center")) {
                isNeedShow = true;
                mMainPanel = (LinearLayout) inflater.inflate(R.layout.notify_message_bottom, null);
                mLinearLayout = (LinearLayout) mMainPanel.findViewById(R.id.no_button_layout);
                mLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelDialog();
                    }
                });
                titleText = (TextView) mMainPanel.findViewById(R.id.bottem_text);
                DisplayMetrics dm = new DisplayMetrics();
                dm = context.getResources().getDisplayMetrics();
                // The text view spans the full screen width, so the marquee runs across the whole
                // strip.
                titleText.setWidth(dm.widthPixels);
                titleText.setMarqueeRepeatLimit(scrollCount);

                // Leading blanks come before the title and content joined by a colon, so title
                // News and content Hi give the blanks followed by News:Hi.
                String content = "                                " + mArgs.getTitle() + ":"
                        + mArgs.getContent();
                TextPaint paint = titleText.getPaint();
                float len = paint.measureText(content);
                int i = 0;
                // Appends blanks until the measured width reaches the screen width; since the
                // width is measured before each append, the result ends one blank past the first
                // string that measured at least that wide, and text already wider is left as is.
                while (len < dm.widthPixels) {
                    len = paint.measureText(content);
                    content += " ";
                    i++;
                }
                titleText.setText(content);
            } else {
                // Centered display-only text is the one case the timer thread closes, after
                // showTime.
                isNeedShow = false;
                mMainPanel = (LinearLayout) inflater
                        .inflate(R.layout.notify_message_without_button, null);
                mLinearLayout = (LinearLayout) mMainPanel.findViewById(R.id.no_button_layout);
                mLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelDialog();
                    }
                });
                message = (ScrollTextView) mMainPanel.findViewById(R.id.messageId);
                message.setScrollText(mArgs.getContent());
                titleText = (TextView) mMainPanel.findViewById(R.id.message_title);
                titleText.setText(mArgs.getTitle());
            }
        } else if (messageType == 1) {
            // Message type 1 ignores the JSON extra, is always centered and closes through its OK
            // button.
            layout = "center";
            isNeedShow = true;
            mMainPanel = (LinearLayout) inflater.inflate(R.layout.notify_message, null);
            sureBtn = (Button) mMainPanel.findViewById(R.id.message_sure_button);
            mLinearLayout = (LinearLayout) mMainPanel.findViewById(R.id.notify_message);
            regist();
            message = (ScrollTextView) mMainPanel.findViewById(R.id.messageId);
            message.setScrollText(mArgs.getContent());
            titleText = (TextView) mMainPanel.findViewById(R.id.message_title);
            titleText.setText(mArgs.getTitle());
        } else {
            return;
        }
        // Each path reaching here has set mMainPanel and mLinearLayout; the fade-in animation is
        // attached before the dialog is shown.
        animation = AnimationUtils.loadAnimation(context, R.anim.enteralpha);
        mLinearLayout.setAnimation(animation);
        notifyDialog = createPanelDialog(context, mMainPanel, null, layout);
        showDialog();
    }

    /**
     * Makes the OK button close the dialog; callers must have looked up sureBtn first.
     */
    private void regist() {
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cancelDialog();
            }
        });
    }

    /**
     * Runs on a new thread so the caller is not blocked. It wakes every sleepTime until showTime
     * is used up, giving up as soon as isNeedShow is true, and dismisses only if isNeedShow is
     * still false at the end; with the defaults that is ten one-second sleeps. An interrupt ends a
     * sleep early but the remaining time still drops by a full step.
     */
    private void cancelThread() {
        new Thread() {
            @Override
            public void run() {
                long currentShowTime = showTime;
                while (currentShowTime > 0) {
                    if (isNeedShow) {
                        break;
                    }
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }
                    currentShowTime -= sleepTime;
                }
                if (!isNeedShow) {
                    cancelDialog();
                }
            }
        }.start();
    }

    /**
     * Requires notifyDialog to have been set by createPanelDialog; a dialog already visible is not
     * shown again.
     */
    private void showDialog() {
        if (!(notifyDialog.isShowing())) {
            notifyDialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists or it is hidden, so repeated taps, or the timer firing
     * after the user closed the dialog, have no effect.
     */
    public void cancelDialog() {
        if (notifyDialog != null && notifyDialog.isShowing()) {
            notifyDialog.dismiss();
            notifyDialog.cancel();
        }
    }

    private Dialog createPanelDialog(Context context, View panel, String title, String layout) {
        // A dialog from an earlier call is reused by swapping its content only; the layout
        // argument is not applied then.
        if (notifyDialog != null) {
            notifyDialog.setContentView(panel);
            return notifyDialog;
        } else {
            Dialog dialog = new Dialog(context, R.style.AppTheme) {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    // Pressing up while the OK button has focus moves focus to the link text when
                    // this instance has one, as the APK layout does; the key then gets default
                    // handling.
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (notifyDialog.getCurrentFocus() == sureBtn) {
                            if (url != null) {
                                url.requestFocus();
                            }
                        }
                        break;
                    default:
                        break;
                    }
                    return super.onKeyDown(keyCode, event);
                }
            };
            dialog.setContentView(panel);
            // Each dismissal reaches the listener's onDismiss before the image view's bitmap is
            // inspected.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (operatorListner != null) {
                        operatorListner.onDismiss();
                    }
                    if (imageView != null) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                        if (bitmapDrawable != null && bitmapDrawable.getBitmap().isRecycled()) {
                            bitmapDrawable.getBitmap().recycle();
                        }
                    }
                }
            });
            Window window = dialog.getWindow();
            WindowManager.LayoutParams panelParams = window.getAttributes();
            // Centered panels get a fixed 400 by 300 pixel window; others sit at the bottom, full
            // screen width and 80 pixels tall.
            if (layout.equalsIgnoreCase("center")) {
                window.setGravity(Gravity.CENTER);
                panelParams.width = 400;
                panelParams.height = 300;
            } else {
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                DisplayMetrics dm = new DisplayMetrics();
                dm = context.getResources().getDisplayMetrics();
                panelParams.width = dm.widthPixels;
                panelParams.height = 80;
            }
            // The system-alert window type with no token lets the panel appear without an owning
            // activity window; on Android this type needs the system alert window permission.
            panelParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            panelParams.token = null;
            panelParams.y = 0;
            panelParams.x = 0;
            panelParams.format = PixelFormat.TRANSLUCENT;
            window.setAttributes(panelParams);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            return dialog;
        }

    }

    private void openUrl(String url) {
        // The launch intent for the com.android.browser package only checks that it is installed;
        // if it is, the link opens in its BrowserActivity, otherwise in this app's WebViewActivity
        // with the link in the URL extra.
        Intent browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.browser");
        if (browserIntent != null) {
            Intent intent = new Intent();
            // The new-task flag is needed in both branches because the context may not be an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.setAction("com.zalverex.tm.cpe.rpcmethod.WebViewActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("URL", url);
            context.startActivity(intent);
        }
    }

}
