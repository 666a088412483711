/*
 * Builds a non-cancelable confirm dialog for a BusinessActivity. On confirm, it starts an order of
 * the kind saved in the OrderType preference. show must run before setTip, since it creates the
 * dialog and finds the views that setTip fills. show only returns the dialog; setTip is what
 * displays it. Either button dismisses the dialog.
 */
package com.pridelix.easyvideo.android.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pridelix.easyvideo.android.BusinessActivity;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.fragment.CarrierCheckDialog;
import com.pridelix.easyvideo.android.fragment.SubscriptionManager;
import com.pridelix.easyvideo.android.fragment.ToastHelper;
import com.pridelix.easyvideo.android.utils.NetworkUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;

public class OpenTipDialog {
    TextViewEx tipText;
    LinearLayout tipFrame;
    RelativeLayout progressFrame;

    BusinessActivity activity;
    Dialog dialog;
    String orderCode;

    ToastHelper toaster;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The order is acted on only when NetworkUtils reports type 0; any other type just
                // shows a toast. With type 0, internetOrder submits orderCode to the saved
                // InternetOrderUrl, messageOrder sends a subscription SMS, and any other or
                // missing type shows a toast.
                case R.id.commit:
                    int netType = NetworkUtils.getNetworkType(activity);
                    if (netType == 0) {
                        String businessType = PrefsUtils.getString("OrderType", activity, null);
                        if ("internetOrder".equals(businessType)) {
                            String subscribeUrl = PrefsUtils.getString("InternetOrderUrl", activity, null);
                            new CarrierCheckDialog(activity).submitBind(orderCode, subscribeUrl);
                        } else if ("messageOrder".equals(businessType)) {
                            new SubscriptionManager(activity, "").sendSubscribeSms();
                        } else {
                            toaster.showToast("当前手机号码所属的运营商不支持此业务");
                        }
                    } else {
                        toaster.showToast("如需订购/退订套餐，请切换到3G网络下\n进行操作");
                    }
                    // Reached after commit in every branch, including the toast-only ones.
                    dialog.dismiss();
                    break;

                case R.id.cancel:
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Keeps the activity and the order code for the click handler; the code is passed unchanged to
     * submitBind.
     */
    public Dialog show(BusinessActivity context, String code) {
        activity = context;
        this.orderCode = code;
        toaster = new ToastHelper(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new Dialog(activity, R.style.dialog_1);
        View layout = inflater.inflate(R.layout.subscribe_dialog_layout, null);

        this.tipText = (TextViewEx) layout.findViewById(R.id.unsubscribe);
        this.tipFrame = (LinearLayout)layout.findViewById(R.id.frame_tip);
        this.progressFrame = (RelativeLayout)layout.findViewById(R.id.frame_progress);

        Button commit = (Button) layout.findViewById(R.id.commit);
        Button cancel = (Button) layout.findViewById(R.id.cancel);

        commit.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);

        dialog.setContentView(layout);
        dialog.setCancelable(false);
        return dialog;

    }

    /**
     * Replaces every literal toReplace in text with type, so "Open toReplace" with type "X"
     * becomes "Open X". It then swaps the progress frame for the tip frame and shows the dialog.
     * text must not be null.
     */
    public void setTip(String text , String type){
        text = text.replace("toReplace",type);
        this.tipText.setText(text);
        this.tipFrame.setVisibility(View.VISIBLE);
        this.progressFrame.setVisibility(View.GONE);
        dialog.show();
    }


}
