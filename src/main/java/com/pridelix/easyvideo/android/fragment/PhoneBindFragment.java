/*
 * Runs a step of a BusinessActivity flow that binds a phone number: the user enters an 11-digit
 * number starting with 1, requests a verification code and confirms it. Requesting starts
 * SendVerifyCodeTask and a 60-second Timer whose ticks pass through the handler to count down on
 * the button. Confirming checks the inputs, requires the countdown to still be running, then runs
 * ValidateLoginTask behind a loading dialog. The task's reply returns to the same handler, which
 * shows either a failure dialog offering to go back to step 0 or to retry, or a success dialog
 * that finishes all activities and opens MenuActivity.
 */
package com.pridelix.easyvideo.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pridelix.easyvideo.android.BusinessActivity;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.BindUnicom;
import com.pridelix.easyvideo.android.task.SendVerifyCodeTask;
import com.pridelix.easyvideo.android.task.ValidateLoginTask;
import com.pridelix.easyvideo.android.utils.ActivityStack;
import com.pridelix.easyvideo.android.utils.NetworkUtils;
import com.pridelix.easyvideo.android.views.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneBindFragment extends Fragment {

    private BusinessActivity activity;
    private ToastHelper toaster;

    private EditText phoneInput;
    private EditText codeInput;
    private Button getCodeButton;
    private Button confirmButton;
    private CustomDialog dialog = null;
    private Dialog loadingDialog = null;
    /**
     * Seconds left on the resend countdown; confirm is refused unless it is above zero, and after
     * a countdown runs out on its own it ends at -1.
     */
    private int countdown = 0;
    /**
     * Eleven digits with a leading 1, matched against the whole trimmed input.
     */
    private final String phoneRegex = "1[0-9]{10}";
    private String phoneNumber;
    private String validateCode;
    /**
     * The button's normal label, restored whenever the countdown stops.
     */
    private String getCodeText = null;
    /**
     * At most one countdown timer exists; it is cancelled before a new one starts, on each reset
     * and in onDestroy.
     */
    private Timer timer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be a BusinessActivity; any other host throws ClassCastException here.
        activity = (BusinessActivity) getActivity();
        View rootView = inflater.inflate(R.layout.layout_step_two, null);
        toaster = new ToastHelper(activity);
        phoneInput = (EditText) rootView.findViewById(R.id.et_phone_number);
        codeInput = (EditText) rootView.findViewById(R.id.et_validation_number);
        getCodeButton = (Button) rootView
                .findViewById(R.id.btn_get_validate_number);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);

        TextView tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        confirmButton.setText("确定");
        // highlight the phrase "业务号码" in the tip text
        Pattern pattern = Pattern.compile("业务号码");
        String content = getResources().getString(
                R.string.login_validate_info);
        Matcher matcher = pattern.matcher(content);
        // If the string resource lacks the phrase, the tip keeps its layout text and nothing is
        // highlighted.
        if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            style.setSpan(new ForegroundColorSpan(Color.rgb(238, 0, 0)), start,
                    end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tipView.setText(style);
        }

        getCodeButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        loadingDialog = new Dialog(activity, R.style.dialog_1);
        loadingDialog.setContentView(R.layout.processing_dialog);
        // Not cancelable, so it stays up until the handler dismisses it on what 0 or 4.
        loadingDialog.setCancelable(false);
        getCodeText = activity.getString(R.string.get_validation_number);
        return rootView;
    }

    /**
     * Built when the fragment is constructed and bound to that thread's looper, so Timer ticks
     * from the timer's own thread update the button there. Message 0 carries a BindUnicom reply, 4
     * is a reply with no result, and 5 is a countdown tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    loadingDialog.dismiss();
                    showVerifyResult(null);
                    break;
                case 0:
                    loadingDialog.dismiss();
                    showVerifyResult((BindUnicom) msg.obj);
                    break;
                case 5:
                    // one tick of the resend countdown
                    if (countdown > 0) {
                        getCodeButton.setEnabled(false);
                        getCodeButton.setText(countdown + "秒后重试");
                    } else {
                        resetGetCodeButton();
                    }
                    // Decrementing after the display gives this trace from 60: the ticks show 60
                    // down to 1, the tick at 60 s sees 0 and resets the button, and this decrement
                    // then leaves -1.
                    countdown--;

                    break;
                default:
                    break;
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_get_validate_number:
                    // A new request starts a new countdown, so any code typed for the previous one
                    // is cleared.
                    codeInput.setText("");
                    String phoneNumInput = phoneInput.getText().toString();
                    if (isValidPhone(phoneNumInput)) {
                        // State -1 means no network, and the request is refused with a toast.
                        if (NetworkUtils.getNetworkState(activity) != -1) {
                            SendVerifyCodeTask task = new SendVerifyCodeTask(
                                    activity, phoneInput.getText().toString());
                            task.execute(new Void[0]);
                            // Cancelling first keeps two timers from ticking into the same
                            // counter.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            countdown = 60;
                            timer = new Timer();
                            // The first tick fires at once and then every 1000 ms on the Timer's
                            // thread; only the handler touches the views.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(5);
                                }
                            }, 0, 1000);
                        } else {
                            toaster.showToast("无网络，不能获取验证码");
                        }

                    } else {
                        toaster.showToast("请输入正确的号码");
                    }

                    break;
                case R.id.btn_confirm:
                    String phone = phoneInput.getText().toString();
                    String validation = codeInput.getText().toString();
                    // validateInput shows its own toast when it refuses.
                    if (validateInput(phone, validation)) {
                        phoneNumber = phone.trim();
                        validateCode = validation.trim();
                        // This stops and zeroes the countdown, so a second confirm without a new
                        // code is refused as expired.
                        resetGetCodeButton();
                        ValidateLoginTask task = new ValidateLoginTask(
                                activity, handler, phoneNumber, validateCode);
                        task.execute(new Void[0]);
                        loadingDialog.show();
                    }
                    break;
            }

        }
    };

    /**
     * Turns the validation reply into UI: null means the request failed, return code 1 means
     * success, and any other code is a failure; both dialogs fall back to fixed text when the
     * reply has no content.
     */
    private void showVerifyResult(BindUnicom bindUnicom) {
        if (bindUnicom != null) {
            if (bindUnicom.getReturnCode() != 1) {
                dialog = new CustomDialog.CustomDialogBuilder(activity)
                        .setTitle("验证失败")
                        .setIcon(R.drawable.auth_failure_icon)
                        .setTextSize(5)
                        .setMessage(TextUtils.isEmpty(bindUnicom.getContent()) ? "该号码未订购业务" : bindUnicom.getContent())
                        .setNegativeButton("立即订购", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Sends the host activity back to step 0 of its flow.
                                activity.showStep(0);
                            }
                        })
                        .setPositiveButton("重新验证", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Also stops the countdown, so a fresh code must be requested
                                // before confirming again.
                                resetCodeInput();
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            } else {
                dialog = new CustomDialog.CustomDialogBuilder(activity)
                        .setTitle("验证成功")
                        .setIcon(R.drawable.auth_success_icon)
                        .setTextSize(6)
                        .setMessage(TextUtils.isEmpty(bindUnicom.getContent()) ? "立即免流量享视频盛宴" : bindUnicom.getContent())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Clears the activity stack, then starts MenuActivity with the
                                // SendCarrierCheckMsg extra set to true.
                                ActivityStack.getInstance().finishAll();
                                Intent menuIntent = new Intent(activity, MenuActivity.class);
                                menuIntent.putExtra("SendCarrierCheckMsg", true);
                                activity.startActivity(menuIntent);
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
        } else {
            toaster.showToast("联网错误，请检查网络");
        }
    }

    /**
     * Needs more than 10 characters after trimming and a full match of phoneRegex, so only 11
     * digits with a leading 1 pass; surrounding spaces are allowed, while a 12-digit string fails
     * the full match.
     */
    private boolean isValidPhone(String input) {
        if (!TextUtils.isEmpty(input) && input.trim().length() > 10) {
            Pattern p = Pattern.compile(phoneRegex);
            Matcher m = p.matcher(input.trim());
            if (m.matches()) {
                return true;
            }
        }
        return false;
    }

    private boolean validateInput(String phone, String validation) {
        if (!isValidPhone(phone)) {
            toaster.showToast("请输入正确的号码");
            return false;
        }
        // Six or more trimmed characters pass; longer codes are not refused here.
        if (TextUtils.isEmpty(validation) || validation.trim().length() < 6) {
            toaster.showToast("请输入6位验证码");
            return false;
        }
        // the code is only accepted while the countdown is running
        if (countdown <= 0) {
            toaster.showToast("验证码已过期，请重新获取。");
            return false;
        }
        return true;
    }

    /**
     * Used by the retry dialog: clears the code box and stops the countdown; countdown is zeroed
     * only when a timer was running, and after a natural finish it stays at -1, which
     * validateInput also refuses.
     */
    public void resetCodeInput() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            countdown = 0;
        }
        codeInput.setText("");
        getCodeButton.setEnabled(true);
        getCodeButton.setText(getCodeText);
    }

    /**
     * Same as resetCodeInput except that the entered code is kept.
     */
    public void resetGetCodeButton() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            countdown = 0;
        }
        getCodeButton.setEnabled(true);
        getCodeButton.setText(getCodeText);
    }

    @Override
    public void onDestroy() {
        // The countdown must not keep ticking for a screen that is gone
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

}
